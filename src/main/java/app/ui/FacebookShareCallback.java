/*
 * Publish listener for Facebook shares. A success is logged, counted in analytics as a native
 * share success, then handed to the superclass; a failure message is logged and passed to the
 * superclass unchanged.
 */
package app.ui;

import ly.secret.android.facebooksdkhelper.listener.OnPublishListener;

class FacebookShareCallback extends OnPublishListener {
    final ShareDialogHelper host;

    FacebookShareCallback(ShareDialogHelper host) {
        this.host = host;
    }

    @Override
    public void a(Object result) {
        // The result is cast to String, so any other success type throws ClassCastException here.
        onShareSuccess((String) result);
    }

    @Override public void a(String message) {
        Logger.logVerbose("FacebookShare", "failure response: " + message);
        super.a(message);
    }
    
    public void onShareSuccess(String message) {
        Logger.logVerbose("FacebookShare", "success response: " + message);
        AnalyticsTracker.getInstance(host.context).trackEvent("Share via Facebook Native Success");
        super.a((Object) message);
    }
};

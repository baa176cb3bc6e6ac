// Stand-in for the Twitter SDK identity kit pieces missing from the tree (early Sdk/Kit SDK; not served): only the members this app calls.
package com.twitter.sdk.android.identity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.twitter.sdk.android.services.twitternetwork.TwitterAuthConfig;
import com.twitter.sdk.android.services.twitternetwork.TwitterAuthException;
import com.twitter.sdk.android.services.twitternetwork.TwitterAuthResponse;
import com.twitter.sdk.android.services.twitternetwork.TwitterAuthToken;

/** Single sign-on through the installed Twitter app's sign-on screen. */
class SSOAuthHandler extends AuthHandler {
    private static final ComponentName SSO_ACTIVITY =
            new ComponentName("com.twitter.android", "com.twitter.android.SingleSignOnActivity");

    SSOAuthHandler(TwitterAuthConfig authConfig, OnAuthCompleteListener listener, int requestCode) {
        super(authConfig, listener, requestCode);
    }

    /** Whether the Twitter app with its sign-on screen is installed. */
    static boolean isAvailable(Context context) {
        Intent intent = new Intent().setComponent(SSO_ACTIVITY);
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    @Override
    boolean start(Activity activity) {
        Intent intent = new Intent().setComponent(SSO_ACTIVITY);
        intent.putExtra("ck", authConfig.getConsumerKey());
        intent.putExtra("cs", authConfig.getConsumerSecret());
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            Util.logError("SSO activity not found", e);
            return false;
        }
    }

    @Override
    boolean handleResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            String token = data.getStringExtra("tk");
            String secret = data.getStringExtra("ts");
            String screenName = data.getStringExtra("screen_name");
            long userId = data.getLongExtra("user_id", 0L);
            listener.onSuccess(new TwitterAuthResponse(new TwitterAuthToken(token, secret), screenName, userId));
        } else if (data != null && data.getStringExtra("error") != null) {
            listener.onFailure(new TwitterAuthException(data.getStringExtra("error")));
        } else {
            listener.onFailure(new TwitterAuthException("Authorize failed."));
        }
        return true;
    }
}

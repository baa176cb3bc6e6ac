/*
 * On click, starts a Facebook login with the helper's native-share login callback, records an
 * analytics event, then closes the share dialog.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

class ShareFacebookListener implements View.OnClickListener {

	final ShareDialogHelper owner;
	final Dialog dialog;

	ShareFacebookListener(ShareDialogHelper owner, Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		owner.facebookHelper.login(owner.facebookNativeShare);
		AnalyticsTracker.getInstance(owner.context).trackEvent("Share via Facebook Native");
		dialog.dismiss();
	}
}

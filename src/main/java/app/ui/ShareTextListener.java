/*
 * On click, sends the helper's stored text, already quoted, and its URL by SMS through ChatUtils,
 * records an analytics event, then closes the dialog.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

class ShareTextListener implements View.OnClickListener {

	final ShareDialogHelper owner;
	final Dialog dialog;

	ShareTextListener(ShareDialogHelper owner, Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		ChatUtils.sendSms(owner.context, owner.shareText, owner.shareUrl);
		AnalyticsTracker.getInstance(owner.context).trackEvent("Share via Text");
		dialog.dismiss();
	}
}

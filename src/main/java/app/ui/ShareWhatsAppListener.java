/*
 * On click, records the analytics event first, then shares to WhatsApp or shows a toast when it is
 * missing, and closes the dialog.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

class ShareWhatsAppListener implements View.OnClickListener {

	final ShareDialogHelper owner;
	final Dialog dialog;

	ShareWhatsAppListener(ShareDialogHelper owner, Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		AnalyticsTracker.getInstance(owner.context).trackEvent("Share via WhatsApp");
		owner.shareToWhatsApp();
		dialog.dismiss();
	}
}

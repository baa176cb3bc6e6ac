/*
 * Click listener used for the Twitter option; it only dismisses the share dialog and shares
 * nothing.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

class ShareDismissListener implements View.OnClickListener {

	final ShareDialogHelper owner;
	final Dialog dialog;

	ShareDismissListener(ShareDialogHelper owner, Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}

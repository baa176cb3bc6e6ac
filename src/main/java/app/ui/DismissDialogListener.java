/*
 * Click listener whose only action on click is dismissing the dialog it was built with, so that
 * dialog must not be null.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import ly.secret.android.ui.MainActivity;

public class DismissDialogListener implements View.OnClickListener {

	final MainActivity activity;
	final Dialog dialog;

	public DismissDialogListener(MainActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}

/*
 * Click listener that, on click, passes its content id and dialog to the main activity's
 * blockAuthorDialog; it does not dismiss the dialog itself.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import ly.secret.android.ui.MainActivity;

public class BlockAuthorListener implements View.OnClickListener {

	final MainActivity activity;
	final String contentId;
	final Dialog dialog;

	public BlockAuthorListener(MainActivity activity, String contentId, Dialog dialog) {
		this.activity = activity;
		this.contentId = contentId;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		activity.blockAuthorDialog(contentId, dialog);
	}

}

/*
 * Dialog callback that, when onShow runs, blocks the stored author through the main activity and
 * then dismisses the stored dialog if one was given.
 */
package app.ui;

import android.app.Dialog;

import ly.secret.android.ui.MainActivity;

public class BlockAuthorConfirmAction extends DialogCallback {
	final MainActivity activity;
	final String authorId;
	final Dialog dialog;

	public BlockAuthorConfirmAction(MainActivity activity, String authorId, Dialog dialog) {
		this.activity = activity;
		this.authorId = authorId;
		this.dialog = dialog;
	}

	@Override
	public void onShow() {
		activity.blockAuthor(authorId);
		if (dialog != null)
			dialog.dismiss();
	}
}

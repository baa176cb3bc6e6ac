/*
 * Click listener that reports its content to the main activity with the reason "uninteresting",
 * then dismisses its dialog, which must not be null.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import ly.secret.android.ui.MainActivity;

public class ReportUninterestingListener implements View.OnClickListener {

	final MainActivity activity;
	final String contentId;
	final Dialog dialog;

	public ReportUninterestingListener(MainActivity activity, String contentId, Dialog dialog) {
		this.activity = activity;
		this.contentId = contentId;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		activity.reportContent(contentId, "uninteresting");
		dialog.dismiss();
	}

}

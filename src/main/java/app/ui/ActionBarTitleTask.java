/*
 * Runnable that, when run, sets the settings activity's action bar title to the string captured at
 * construction.
 */
package app.ui;

import ly.secret.android.ui.PhoenixSettingsActivity;

public class ActionBarTitleTask implements Runnable {

	final PhoenixSettingsActivity activity;
	final String title;

	public ActionBarTitleTask(PhoenixSettingsActivity activity, String title) {
		this.activity = activity;
		this.title = title;
	}

	@Override
	public void run() {
		activity.mActionBar.setTitle(title);
	}
}

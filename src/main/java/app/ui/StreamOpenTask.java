/*
 * Runnable that, when run, opens the captured stream by its Id through the app controller of the
 * listener's activity.
 */
package app.ui;

import ly.secret.android.model.Stream;
import ly.secret.android.ui.MainActivity;

public class StreamOpenTask implements Runnable {

	final MainActivity.MainApiListener holder;
	final Stream stream;

	public StreamOpenTask(MainActivity.MainApiListener holder, Stream stream) {
		this.holder = holder;
		this.stream = stream;
	}

	@Override
	public void run() {
		holder.activity.mAppController.openStream(stream.Id);
	}
}

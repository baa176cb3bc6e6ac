package ly.secret.android.ui;

import android.app.Activity;
import android.widget.ListView;

/**
 * Scrolls a list slowly downwards, as a moving backdrop. Scrolling stops at the end of the list or
 * when the activity finishes; resume() starts it again after the list's content changed.
 */
public class AutoScrollHelper implements Runnable {
    private static final int STEP_PX = 1;
    private static final long FRAME_MS = 40;

    private final Activity activity;
    private final ListView listView;
    private boolean running;

    public AutoScrollHelper(Activity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    public void start() {
        running = true;
        listView.postDelayed(this, FRAME_MS);
    }

    public void resume() {
        if (!running) {
            start();
        }
    }

    @Override
    public void run() {
        if (activity.isFinishing() || !listView.canScrollList(1)) {
            running = false;
            return;
        }
        listView.scrollListBy(STEP_PX);
        listView.postDelayed(this, FRAME_MS);
    }
}

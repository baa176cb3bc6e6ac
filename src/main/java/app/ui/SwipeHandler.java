/*
 * Handler that acts on the delayed timer message sent by SwipeTouchListener. On message 1337 it
 * makes the timer visible, gives the callback the target's timer view and starts the countdown.
 * SwipeCallback is the interface through which both classes drive the timer and finish a swipe.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

public class SwipeHandler extends Handler {

    private SwipeCallback callback;

    public SwipeHandler(Looper looper, SwipeCallback callback) {
        super(looper);
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages are handled on the looper passed to the constructor.
        switch (msg.what) {
            // delayed timer message posted by SwipeTouchListener on touch down
            case 1337: {
                // The touch listener puts the SwipeTarget in msg.obj, so this cast relies on that
                // sender.
                SwipeTouchListener.SwipeTarget target = (SwipeTouchListener.SwipeTarget) msg.obj;

                callback.setTimerVisible(true);
                callback.setTimerView(target.getTimerView());
                // The countdown starts with a null name.
                callback.startCountdown(target, null);
                break;
            }
            // All other message codes are ignored.
            default:
                break;
        }
    }

    public interface SwipeCallback {

        public void setTimerView(TextView view);

        public void setTimerVisible(boolean visible);

        public void startCountdown(SwipeTouchListener.SwipeTarget target, String name);

        public void finishSwipe();

        public boolean canDismiss();

    }
}

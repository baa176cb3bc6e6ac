/*
 * Lets a press and hold start a timer and a release finish the swipe. On touch down it queues
 * message 1337 on the SwipeHandler for 250 ms later, if the target allows a timer. Release or
 * cancel removes that message if it has not run yet. A release on any view other than the image
 * preview finishes the swipe when the callback allows dismissal. Because every
 * SwipeGestureListener callback returns false, the detector marks no event as handled and events
 * reach the switch.
 */
package app.ui;

import android.content.Context;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ly.secret.android.R;

public class SwipeTouchListener implements View.OnTouchListener {
    private GestureDetector gestureDetector;
    private GestureDetector.OnGestureListener gestureListener;
    private SwipeTarget timerTarget;
    private SwipeHandler.SwipeCallback swipeCallback;
    private float startX;
    private float startY;
    private int moveCount;
    private SwipeHandler swipeHandler;

    /**
     * Static, so each new listener overwrites the value for every instance.
     */
    private static int swipeThreshold;
    private float swipeDistance;
    private float swipeOffPathMax;

    private Context context;
    private View touchedView;

    public SwipeTouchListener(Context context, SwipeHandler.SwipeCallback swipeCallback, SwipeTarget timerTarget,
            SwipeHandler swipeHandler) {
        this.swipeCallback = swipeCallback;
        this.timerTarget = timerTarget;
        this.swipeHandler = swipeHandler;
        this.gestureListener = new SwipeGestureListener();
        this.context = context;
        // getDimensionPixelOffset reads each dimension as whole pixels, truncated to an int.
        this.swipeThreshold = context.getResources().getDimensionPixelOffset(R.dimen.swipe_threshold);
        this.swipeDistance = context.getResources().getDimensionPixelOffset(R.dimen.swipe_distance);
        this.swipeOffPathMax = context.getResources().getDimensionPixelOffset(R.dimen.swipe_off_path_max);

        gestureDetector = new GestureDetector(this.context, gestureListener);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Records the view of the latest event, since one listener can be attached to several
        // views.
        touchedView = v;

        if (gestureDetector.onTouchEvent(event)) {
            return true;
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = 0;
                    startY = 0;
                    moveCount = 0;

                    // start the timer after a short hold unless one is already pending
                    if (timerTarget.isTimerEnabled() && !swipeHandler.hasMessages(1337)) {
                        // The message carries the timer target, which SwipeHandler reads back from
                        // msg.obj; the timer appears after a 250 ms hold.
                        swipeHandler.sendMessageDelayed(
                                Message.obtain(swipeHandler, 1337, timerTarget), 250);
                    }

                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    startX = 0;
                    startY = 0;
                    // Removing the pending message means a release within 250 ms of touch down
                    // never shows the timer.
                    if (swipeHandler.hasMessages(1337)) {
                        swipeHandler.removeMessages(1337);
                    }

                    // A release on the image preview never finishes the swipe here. On any other
                    // view, finishing hides the timer and consumes the event, but only when
                    // canDismiss is true.
                    if (v.getId() != R.id.image_preview) {
                        if (swipeCallback.canDismiss()) {
                            swipeCallback.setTimerVisible(false);
                            swipeCallback.finishSwipe();
                            return true;
                        }
                    }
                    break;
            }
        }

        // Returning false leaves the event to the view's own handling.
        return false;
    }

    public interface SwipeTarget {
        public ImageView getImageView();

        public TextView getTimerView();

        public boolean isTimerEnabled();

    }

    /**
     * Gesture callbacks that handle nothing: each boolean method returns false and each void one
     * does nothing.
     */
    class SwipeGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    }

}

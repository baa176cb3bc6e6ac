/*
 * Turns a view's touch stream into horizontal pan, swipe and fling callbacks that subclasses
 * override. onTouch receives every event, handles the end of a pan itself and forwards the rest to
 * a GestureDetectorCompat, which calls back into this object's onScroll and onFling. onScroll
 * locks the shared direction field on the first movement past the distance threshold and then
 * reports pan steps; onTouch resets it to None on release or cancel and reports completion or
 * cancellation. Vertical pans go back to the view by returning false. setSize must be given the
 * view's real size before the completion test in onTouch is meaningful.
 */
package ly.secret.android.ui;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import ly.secret.android.utils.Log;

public abstract class SwipeDetector extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

    // Used to deterimne how the user is panning.
    public enum PanningDirection {
        /**
         * In onScroll, Blocked takes the default branch along with the two horizontal directions;
         * in onTouch it counts as an active pan, so a release or cancel reports onSwipeCancel.
         */
        None, LeftToRight, RightToLeft, Vertical, Blocked;
    }

    // Fields reflecting the last detected gesture.
    protected View view;
    protected MotionEvent firstEvent;
    protected MotionEvent lastEvent;
    protected float velocityX;
    protected float velocityY;
    /**
     * Both handlers compute these as latest event minus first event, so they give the total offset
     * from touch-down, not the step since the previous call.
     */
    protected float deltaX;
    protected float deltaY;
    /**
     * Only onScroll updates this; onFling leaves the previous value in place.
     */
    protected float distanceSquared;

    // State Fields
    public PanningDirection direction = PanningDirection.None;

    // Components
    public final GestureDetectorCompat gestureDetector;

    // Dependencies
    private final float thresholdSquared;
    /**
     * threshold and velocityThreshold are read only by onFling; thresholdSquared only by onScroll.
     */
    private float threshold;
    private float velocityThreshold;
    /**
     * These start at zero and stay so until setSize is called; with width zero, any nonzero deltaX
     * passes the ten percent completion test in onTouch.
     */
    private int viewWidth;
    private int viewHeight;
    private int halfWidth;
    private int halfHeight;

    /**
     * The thresholdSquared argument is squared again, so it acts as a plain distance: passing 10
     * stores 100, and onScroll then ignores moves shorter than 10 pixels from touch-down. The
     * setSize call passes the fields, which are still zero.
     */
    public SwipeDetector(Context context, float thresholdSquared, float threshold, float velocityThreshold) {
        this.gestureDetector = new GestureDetectorCompat(context, this);
        this.threshold = threshold;
        this.thresholdSquared = thresholdSquared * thresholdSquared;
        this.velocityThreshold = velocityThreshold;
        this.setSize(this.viewWidth, this.viewHeight);
    }

    /**
     * The halves use integer division, so a width of 1081 gives 540.
     */
    public void setSize(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.halfWidth = viewWidth / 2;
        this.halfHeight = viewHeight / 2;
    }

    /**
     * Horizontal is tested first and wins only when both |deltaX| and |velocityX| reach their
     * thresholds; otherwise the vertical pair has to pass the same two tests. Example with
     * threshold 100 and velocity threshold 200: dx -150 with vx -300 calls onSwipeLeft; dx 50, dy
     * -120 and vy -400 call onSwipeUp, because screen y grows downward. The result is whatever the
     * chosen callback returns, or false when nothing passes.
     */
    public boolean onFling(MotionEvent firstEvent, MotionEvent lastEvent, float velocityX, float velocityY) {
        boolean result = false;
        Log.verbose("SWIPE", "Flinging");

        if (this.gestureDetector != null) {
            this.firstEvent = firstEvent;
            this.lastEvent = lastEvent;
            this.velocityX = velocityX;
            this.velocityY = velocityY;
            this.deltaX = lastEvent.getX() - firstEvent.getX();
            this.deltaY = lastEvent.getY() - firstEvent.getY();
            Log.verbose("SwipeDetector", String.format("Swipe dx: %f dy: %f", deltaX, deltaY));

            if (Math.abs(this.deltaX) < this.threshold || Math.abs(velocityX) < this.velocityThreshold) {
                // Horizontal translation is insignificant. Check vertical.
                if (Math.abs(this.deltaY) < this.threshold || Math.abs(velocityY) < this.velocityThreshold) {
                    Log.verbose("SwipeDetector", "Swipe insignificant");
                }
                else if (this.deltaY < 0) {
                    result = this.onSwipeUp();
                }
                else {
                    result = this.onSwipeDown();
                }
            }
            else if (this.deltaX > 0) {
                // Translation right
                result = this.onSwipeRight();
            }
            else {
                // Translation left
                result = this.onSwipeLeft();
            }
        }

        return result;
    }

    /**
     * Reads the stored deltaX, so it reflects the latest onScroll or onFling, not any argument.
     */
    public boolean isMovingRight() {
        return deltaX > 0;
    }

    /**
     * Equal magnitudes count as not horizontal, so an exact diagonal locks Vertical.
     */
    public boolean isHorizontal(float x, float y) {
        return Math.abs(x) > Math.abs(y);
    }

    public boolean onScroll(MotionEvent firstEvent, MotionEvent lastEvent, float distanceX, float distanceY) {
        // Returns before touching any state when either event is missing.
        if (lastEvent == null || firstEvent == null) {
            return false;
        }
        this.firstEvent = firstEvent;
        this.lastEvent = lastEvent;

        boolean result = false;

        // Translated dx and dy
        deltaX = lastEvent.getX() - firstEvent.getX();
        deltaY = lastEvent.getY() - firstEvent.getY();

        // Compute total panning distance
        distanceSquared = deltaX * deltaX + deltaY * deltaY;

        // Ignore movements below the distance threshold
        if (distanceSquared < thresholdSquared) {
            Log.verbose("SWIPE", String.format("DISTANCE THRESHOLD NOT MET is %f vs %f", distanceSquared, thresholdSquared));
            return false;
        }

        // The direction is set only by the first scroll that passes the threshold. It stays fixed
        // until onTouch resets it on ACTION_UP or ACTION_CANCEL.
        switch (this.direction) {
            case Vertical:
                // Vertical panning is left to the view
                Log.verbose("SWIPE", "Panning Vertical");
                break;

            case None:
                // If we just started panning, figure out the direction
                if (!isHorizontal(deltaX, deltaY)) {
                    // This path leaves result false, and from now on onTouch hands MOVE and UP
                    // events to the view.
                    direction = PanningDirection.Vertical;
                    Log.verbose("SWIPE", "Panning from None to Vertical");
                    break;
                } else {
                    if (isMovingRight()) {
                        direction = PanningDirection.LeftToRight;
                    } else {
                        direction = PanningDirection.RightToLeft;
                    }
                    Log.verbose("SWIPE", String.format("Switched panning to: %s", direction));
                    // The call that locks a horizontal direction returns true but fires no pan
                    // callback; pan callbacks begin with the next scroll.
                    result = true;
                    break;
                }
            // Because deltaX is measured from touch-down, the net effect is: RightToLeft always
            // calls onPanBack; LeftToRight calls onPanForward for any nonzero deltaX and onPanBack
            // only at exactly zero; Blocked calls forward when deltaX > 0 and back otherwise.
            default:
                // Do the standard horizontal panning
                Log.verbose("SWIPE", "Doing horizontal drag");
                if (isMovingRight()) {
                    // Moving right
                    if (deltaX > 0 && direction == PanningDirection.RightToLeft) {
                        result = onPanBack();
                    } else {
                        result = onPanForward();
                    }
                } else {
                    // Moving left
                    if (deltaX < 0 && direction == PanningDirection.LeftToRight) {
                        result = onPanForward();
                    }
                    else {
                        result = onPanBack();
                    }
                }
            }
            return result;
    }

    // Swipe
    protected void onSwipeComplete() {}
    protected void onSwipeCancel() {}
    protected boolean onPanForward() { return false; }
    protected boolean onPanBack() { return false; }
    protected boolean onSwipeRight() {
        return false;
    }
    protected boolean onSwipeLeft() {
        return false;
    }
    protected boolean onSwipeUp() {
        return false;
    }
    protected boolean onSwipeDown() {
        return false;
    }

    /**
     * Stores the view for subclasses, then deals with pan endings before the detector sees the
     * event.
     */
    public boolean onTouch(View v, MotionEvent e) {
        boolean result = true;
        this.view = v;

        // Vertical MOVE and UP events skip the detector entirely, so onScroll and onFling never
        // run for them, and a vertically locked release never produces onSwipeUp or onSwipeDown.
        if (this.direction == SwipeDetector.PanningDirection.Vertical && (e.getAction() == MotionEvent.ACTION_MOVE || e.getAction() == MotionEvent.ACTION_UP)) {
            if(e.getAction() == MotionEvent.ACTION_UP) {
                this.direction = SwipeDetector.PanningDirection.None;
            }
            // We are in a vertically pan, so just return handling this to the
            // view at hand
            result = false;
        } else {
            // If we were panning right to left, check for the completion of that action.
            if (e.getAction() == MotionEvent.ACTION_UP) {
                if (this.direction == SwipeDetector.PanningDirection.RightToLeft) {
                    // Did we drag off a large portion of the screen?
                    if (Math.abs(deltaX) > viewWidth * .10f) {
                        this.onSwipeComplete();
                    } else {
                        // Cancel the action.
                        SwipeDetector.this.onSwipeCancel();
                    }
                    this.direction = SwipeDetector.PanningDirection.None;
                    // Returning here keeps this UP from reaching the detector, so no onFling
                    // follows a completed or cancelled pan.
                    return result;
                }
                else if (this.direction != SwipeDetector.PanningDirection.None) {
                    // Releasing any other pan cancels it
                    this.direction = SwipeDetector.PanningDirection.None;
                    SwipeDetector.this.onSwipeCancel();
                    return result;
                }
            } else if (e.getAction() == MotionEvent.ACTION_CANCEL) {
                // A cancelled pan ends as a released one that did not complete.
                if (this.direction != SwipeDetector.PanningDirection.None
                        && this.direction != SwipeDetector.PanningDirection.Vertical) {
                    SwipeDetector.this.onSwipeCancel();
                }
                // The reset happens before forwarding, so the detector handles the cancel with
                // direction already None.
                this.direction = SwipeDetector.PanningDirection.None;
            }

            // This call may run onScroll or onFling and change direction before the result below
            // is computed; for example, the MOVE that first locks Vertical returns false.
            boolean detected = this.gestureDetector.onTouchEvent(e);

            // Consume horizontal moves and events the detector handled.
            result = (this.direction != SwipeDetector.PanningDirection.Vertical && e.getAction() == MotionEvent.ACTION_MOVE) || detected;

        }

        return result;
    }
}

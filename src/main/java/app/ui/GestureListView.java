/*
 * List view that lets an optional gesture detector see each touch before normal list handling. The
 * detector gets events both while the list decides whether to intercept from its children and
 * while it handles its own touches.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

public class GestureListView extends ListView {

	private GestureDetector gestureDetector;

    public GestureListView(Context context) {
        super(context);
    }

    public GestureListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setGestureListener(GestureDetector gestureDetector) {
    	this.gestureDetector = gestureDetector;
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Because || short-circuits, when the detector reports an event consumed, the list's own
		// scrolling and click handling is skipped for that event.
		return (gestureDetector !=null ? gestureDetector.onTouchEvent(ev) : false) || super.onTouchEvent(ev);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A true from the detector here makes the list take the gesture away from its child views.
		return (gestureDetector !=null ? gestureDetector.onTouchEvent(ev) : false) || super.onInterceptTouchEvent(ev);
	}

}

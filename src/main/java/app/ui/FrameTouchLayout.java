/*
 * FrameLayout subclass. All three constructors pass straight to the parent, and its touch handler
 * hands each event back to FrameLayout.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class FrameTouchLayout extends FrameLayout {

	public FrameTouchLayout(Context context) {
		super(context);
	}

	public FrameTouchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FrameTouchLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}
}

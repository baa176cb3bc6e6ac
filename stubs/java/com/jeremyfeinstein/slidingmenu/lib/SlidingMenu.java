// Stand-in for SlidingMenu's interface (jfeinstein10 SlidingMenu; not served): only the members this app calls.
package com.jeremyfeinstein.slidingmenu.lib;

import android.view.MotionEvent;

/** The listener interfaces the app implements; the menu view itself is not used. */
public final class SlidingMenu {
    private SlidingMenu() {
    }

    /** Told when the menu has closed. */
    public interface OnClosedListener {
        void onClosed();
    }

    /** Gets the touch events that land on the menu's view. */
    public interface aux {
        void ˊ(MotionEvent event);
    }
}

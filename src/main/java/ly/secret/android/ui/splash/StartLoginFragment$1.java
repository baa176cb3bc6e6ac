/*
 * Consumes every touch on the login form's root view, so those touches stop at the form instead of
 * reaching views beneath it.
 */
package ly.secret.android.ui.splash;

import android.view.MotionEvent;
import android.view.View;

class StartLoginFragment$1 implements View.OnTouchListener {
    final StartLoginFragment fragment;

    StartLoginFragment$1(StartLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}

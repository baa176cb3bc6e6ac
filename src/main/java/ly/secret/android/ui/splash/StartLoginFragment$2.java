/*
 * Submits the login when the password keyboard's Done action fires.
 */
package ly.secret.android.ui.splash;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class StartLoginFragment$2 implements TextView.OnEditorActionListener {
    final StartLoginFragment fragment;

    StartLoginFragment$2(StartLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId,
                                  KeyEvent event) {
        // Other actions return false, so the keyboard's default handling still runs for them.
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            fragment.submitLogin();
            handled = true;
        }
        return handled;
    }
}

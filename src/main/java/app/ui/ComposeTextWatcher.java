/*
 * Puts the title bar into Compose mode once the watched text becomes non-empty; clearing the text
 * does not switch it back.
 */
package app.ui;

import android.text.Editable;

class ComposeTextWatcher extends TextWatcherAdapter {
    final TitleBarView titleBar;

    ComposeTextWatcher(TitleBarView titleBar) {
        this.titleBar = titleBar;

    }

    public void afterTextChanged(Editable s) {
        if (s.toString().length() == 0) {
                return;
                    }
            // actionBarMode must already be set by setupCustomActionBar, since equals is called on
            // it.
            if (!titleBar.actionBarMode.equals(TitleBarView.ActionBarMode.Compose)) {
            titleBar.setupCustomActionBar(TitleBarView.ActionBarMode.Compose, null, null, null);
                }
    }
}

/*
 * Callback for the one-time dismiss warning shown by TabSelection. When the dialog shows, it
 * records that the warning was seen and dismisses the open post. Hiding the dialog dismisses it.
 */
package app.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class DismissDialogCallback extends DialogCallback {
    final TabSelection streamView;
    final ChoiceDialog dialog;

    DismissDialogCallback(TabSelection streamView, ChoiceDialog dialog) {
        this.streamView = streamView;
        this.dialog = dialog;
    }

    @Override
    public void onShow() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.streamView.context).edit();
        editor.putBoolean("pref_dismiss_shown", true);
        // commit writes synchronously, so pref_dismiss_shown is stored before the item is
        // dismissed, and later onDismissClicked calls skip the dialog.
        editor.commit();
        this.streamView.dismissItem();
        super.onShow();
    }

    @Override
    public void onHide() {
        this.dialog.dismiss();
        super.onHide();
    }
}

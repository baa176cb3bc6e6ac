/*
 * Negative button of the new-device prompt: stores pref_sync_contacts as false and dismisses the
 * dialog.
 */
package ly.secret.android.ui.splash;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class StartLoginFragment$5 implements DialogInterface.OnClickListener {
    final StartLoginFragment fragment;
    final SharedPreferences settings;

    StartLoginFragment$5(StartLoginFragment fragment, SharedPreferences settings) {
        this.fragment = fragment;
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A refusal is recorded explicitly, unlike cancelling the dialog, which leaves the
        // preference untouched.
        settings.edit().putBoolean("pref_sync_contacts", false).commit();
        dialog.dismiss();
    }
}

/*
 * Positive button of the new-device prompt: stores pref_sync_contacts as true and dismisses the
 * dialog.
 */
package ly.secret.android.ui.splash;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class StartLoginFragment$4 implements DialogInterface.OnClickListener {
    final StartLoginFragment fragment;
    final SharedPreferences settings;

    StartLoginFragment$4(StartLoginFragment fragment, SharedPreferences settings) {
        this.fragment = fragment;
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // commit writes synchronously, so the preference is saved before the dialog goes away.
        settings.edit().putBoolean("pref_sync_contacts", true).commit();
        dialog.dismiss();
    }
}

/*
 * Closes SimpleDialog when its OK button is pressed, with no other result reported.
 */
package app.ui;

import android.view.View;

class OkClickListener implements View.OnClickListener {
    final SimpleDialog dialog;

    OkClickListener(SimpleDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}

/*
 * Handles ChoiceDialog's no button: flags the click so onDismiss skips onReset, calls onHide, then
 * dismisses.
 */
package app.ui;

import android.view.View;

class NoClickListener implements View.OnClickListener {
    final ChoiceDialog dialog;

    NoClickListener(ChoiceDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.clickedButton = true;
        dialog.callback.onHide();
        dialog.dismiss();
    }
}

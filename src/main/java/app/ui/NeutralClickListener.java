/*
 * Handles ChoiceDialog's neutral button: sets clickedButton first so onDismiss skips onReset,
 * calls onChange, then dismisses.
 */
package app.ui;

import android.view.View;

class NeutralClickListener implements View.OnClickListener {
    final ChoiceDialog dialog;

    NeutralClickListener(ChoiceDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.clickedButton = true;
        dialog.callback.onChange();
        dialog.dismiss();
    }
}

/*
 * Handles ChoiceDialog's yes button: flags the click so onDismiss skips onReset, reports onShow,
 * then dismisses the dialog.
 */
package app.ui;

import android.view.View;

class YesClickListener implements View.OnClickListener {
    final ChoiceDialog dialog;

    YesClickListener(ChoiceDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.clickedButton = true;
        dialog.callback.onShow();
        dialog.dismiss();
    }
}

/*
 * Links the post warning dialog back to PostComposer. With proceed false, the dialog's onShow
 * marks the warning confirmed and posts the current draft via doPost(null); onHide dismisses the
 * dialog.
 */
package app.ui;

class PostWarningCallback extends DialogCallback {
    final PostComposer composer;
    final boolean proceed;
    final ChoiceDialog warningDialog;

    PostWarningCallback(PostComposer composer, boolean proceed, ChoiceDialog warningDialog) {
        this.composer = composer;
        this.proceed = proceed;
        this.warningDialog = warningDialog;
    }

    @Override
    public void onShow() {
        if(!proceed) {
            composer.confirmedWarning = true;
            composer.doPost(null);
        }
    }
    @Override
    public void onHide() { warningDialog.dismiss(); }
}

/*
 * Confirms deletion of the post open in a TabSelection's details panel. On the positive button it
 * deletes the post through the app controller, removes it from SecretCache, refreshes the pager
 * and closes the details panel. The negative button dismisses the dialog.
 */
package app.ui;

import android.content.DialogInterface;

import ly.secret.android.model.SecretCache;

class DeletePostConfirmListener implements DialogInterface.OnClickListener {
    final TabSelection streamView;

    DeletePostConfirmListener(TabSelection streamView) {
        this.streamView = streamView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // The server delete, the local cache removal, the pager refresh and the details
                // dismissal run in that order, so the list redraws after the cache no longer holds
                // the post.
                this.streamView.streamManager.deleteSecret(this.streamView.details.getStreamId(), this.streamView.spaceId);
                SecretCache.deleteSecretLocally(this.streamView.getCurrentSpaceId(),
                        this.streamView.details.getStreamId());
                this.streamView.tabsPager.notifyDataChanged();
                this.streamView.details.onDismiss();

            case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();

            default:
        }
    }
}

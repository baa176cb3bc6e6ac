/*
 * Answers the yes/no dialog for deleting a comment. Yes asks AppController to delete the comment
 * in the adapter's selectedHolder, under that comment's own secretId. No dismisses the dialog, and
 * any other button does nothing.
 */
package app.ui;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
  final StreamItemAdapter adapter;

  DeleteConfirmListener(StreamItemAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    switch (which){
      case DialogInterface.BUTTON_POSITIVE:
        // selectedHolder is read when the button is pressed, so this is the holder whose overflow
        // menu was opened last.
        AppController.getInstance(adapter.activity).deleteComment(adapter.selectedHolder.comment.secretId, adapter.selectedHolder.comment);
        break;
      case DialogInterface.BUTTON_NEGATIVE:
        dialog.dismiss();
        break;
    }
  }
}

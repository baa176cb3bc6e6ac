/*
 * Keeps the compose holder's post button and remaining-character counter in step with the compose
 * text after each edit.
 */
package app.ui;

import android.text.Editable;
import android.view.View;

class CharacterCountWatcher extends TextWatcherAdapter {
  final StreamAdapter adapter;

  CharacterCountWatcher(StreamAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void afterTextChanged(Editable str) {
    // Empty text hides the counter and disables the post button in the disabled colour; nothing
    // happens if no compose holder is bound.
    if (str.toString().length() == 0) {
      if (adapter.composeHolder != null) {
        adapter.composeHolder.counterView.setVisibility(View.GONE);

        adapter.composeHolder.postButton.setEnabled(false);
        adapter.composeHolder.postButton.setTextColor(adapter.disabledTextColor);
      }
    } else {
      adapter.composeHolder.postButton.setEnabled(true);
      adapter.composeHolder.postButton.setTextColor(adapter.accentColor);

      // The length is read from the compose field itself, not from the edited text passed in.
      int length = adapter.composeHolder.composeEdit.getText().length();
      // The counter only shows in the last ten characters before 200: at 195 characters it reads
      // "5", and at 203 it reads "-3".
      if (length >= 190) {
        adapter.composeHolder.counterView.setVisibility(View.VISIBLE);
        adapter.composeHolder.counterView.setText(
            200 - length + "");
      } else {
        adapter.composeHolder.counterView.setVisibility(View.GONE);
      }
    }
  }
}

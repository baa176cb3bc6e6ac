/*
 * Reacts to edits in the compose field. An edit that starts on an empty field calls stopTyping
 * while the view is visible. Empty text shows the add-photo button in place of send. When the line
 * count changes, the compose bar is resized.
 */
package app.ui;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;

class InputTextWatcher extends TextWatcherAdapter {
	final MessagingView owner;

	InputTextWatcher(MessagingView owner) {
		this.owner = owner;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		super.beforeTextChanged(s, start, count, after);
		// Here s is the text before the edit, so this runs when an edit begins on an empty field.
		if (s.length() == 0 && owner.getVisibility() == View.VISIBLE) {
			owner.chatStore.stopTyping(owner.getConversationId());
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		super.afterTextChanged(s);
		if (s.length() == 0) {
			owner.sendButton.setVisibility(View.GONE);
			owner.addPhotoButton.setVisibility(View.VISIBLE);
		} else {
			owner.sendButton.setVisibility(View.VISIBLE);
			owner.addPhotoButton.setVisibility(View.GONE);
		}

		int lines = owner.composeText.getLineCount();
		// counter holds the last line count. The bar is resized only when the count changes,
		// not on every keystroke.
		if (lines != owner.counter) {
			owner.counter = lines;
			ViewGroup.LayoutParams params = owner.composeContainer.getLayoutParams();
			// getComposeBarHeight turns the new line count into a height, and requestLayout
			// applies it.
			params.height = ChatUtils.getComposeBarHeight(owner.context, lines);
			owner.composeContainer.requestLayout();
		}
	}
}

/*
 * Runnable that hides the owner's typing indicator only when it is visible and still shows
 * typingText, so any other text is left on screen.
 */
package app.ui;

import android.view.View;

class HideMatchingTask implements Runnable {
	final MessagingView owner;

	HideMatchingTask(MessagingView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.typingIndicator.getVisibility() == View.VISIBLE &&
		    owner.typingIndicator.getText() != null &&
		    owner.typingIndicator.getText().toString().equals(owner.typingText)) {
			owner.typingIndicator.setVisibility(View.GONE);
		}
	}
}

/*
 * Runnable that refreshes the countdown on one chat message row. It asks the owner's image loader
 * how much time remains for one image URL. While the value is zero or more, it shows the number on
 * the row's timer views. Once the value is negative, it hides those views and marks the cached
 * message with that URL as seen. In both cases it passes the value on to the expanded view's
 * timer.
 */
package app.ui;

import android.view.View;

import ly.secret.android.api.SecretApi;
import ly.secret.android.model.SecretCache;

class CountdownTask implements Runnable {
	final MessagingView owner;
	final String imageUrl;
	final ChatAdapter.MessageHolder views;

	CountdownTask(MessagingView owner, String imageUrl, ChatAdapter.MessageHolder views) {
		this.owner = owner;
		this.imageUrl = imageUrl;
		this.views = views;
	}

	@Override
	public void run() {
		int countdownVal = owner.imageLoader.getRemaining(imageUrl);
		Logger.logVerbose("s", "TICK!!! " + countdownVal);

		if (countdownVal < 0) {
			Logger.logVerbose("s", "HIDING");
			views.timerText.setVisibility(View.GONE);
			views.timerText.setText("");
			views.timerCircle.setVisibility(View.GONE);
			// Clearing the transient-state flag lets the list recycle this row again.
			views.rowView.setHasTransientState(false);

			// Only the first cached message with a matching URL is flagged, and the adapter is
			// told to refresh so that rows redraw with the new flag.
			for (SecretApi.ChatMessage message : SecretCache.getMessagesList(owner.getConversationId())) {
				if (imageUrl.equals(message.ImageUrl)) {
					message.ImageSeen = true;
					Logger.logVerbose("s", "OPTIMISTIC TRUE MARKING");
					owner.messageAdapter.notifyDataSetChanged();
					break;
				}
			}
		} else {
			views.timerText.setVisibility(View.VISIBLE);
			views.timerCircle.setVisibility(View.VISIBLE);
			views.timerText.setText(String.valueOf(countdownVal));
		}
		owner.expandView.updateTimer(countdownVal, imageUrl);
	}
}

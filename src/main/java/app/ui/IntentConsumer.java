/*
 * Single-method contract for objects that receive and handle an Android Intent.
 */
package app.ui;

import android.content.Intent;

public interface IntentConsumer {
	public void handleIntent(Intent intent);
}

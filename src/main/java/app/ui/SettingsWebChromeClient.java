/*
 * Reads script alerts as a boolean flag and console errors as a failure signal, and reports each
 * to static handlers on the settings activity. mBackPressCalled links the two: console errors
 * count only while it is set, and any alert clears it.
 */
package app.ui;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import ly.secret.android.ui.PhoenixSettingsActivity;

/**
 * Handles alerts and console messages coming from the settings web view.
 */
public class SettingsWebChromeClient extends WebChromeClient {
	final PhoenixSettingsActivity activity;

	public SettingsWebChromeClient(PhoenixSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		// Boolean.valueOf gives true only for the text "true" in any letter case; any other
		// message, including null, counts as rejected.
		boolean shouldChangeTitle = Boolean.valueOf(message);
		// The alert is confirmed without a dialog being shown, and returning true tells WebView
		// the alert was handled.
		result.confirm();
		if (!shouldChangeTitle) {
			PhoenixSettingsActivity.handleJsAlertRejected(activity);
		}
		activity.mBackPressCalled = false;
		return true;
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		// Every message is logged at every level; only the ERROR level can trigger the handler
		// below.
		Logger.logVerbose("SettingsWebView", "Webview console error: " + consoleMessage.messageLevel() + ": " + consoleMessage.message());
		if (activity.mBackPressCalled) {
			if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
					PhoenixSettingsActivity.handleConsoleError(activity);

			}
		}

		// After logging, the default result is returned.
		return super.onConsoleMessage(consoleMessage);
	}
}

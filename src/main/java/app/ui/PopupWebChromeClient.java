/*
 * Handles window-creation requests from a page by building a second WebView that runs JavaScript
 * and does not save passwords. That view is sized to fill the activity's container and added to
 * it, then handed back through the transport message. Console messages are swallowed.
 */
package app.ui;

import android.os.Message;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import ly.secret.android.ui.GenericWebViewActivity;

/**
 * Opens windows requested by the page in a popup web view added to the activity's container.
 */
public class PopupWebChromeClient extends WebChromeClient {
	final GenericWebViewActivity activity;

	public PopupWebChromeClient(GenericWebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		// Returning true marks every console message as handled, so none reach the default
		// handling.
		return true;
	}

	@Override
	public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		activity.mWebviewPop = new WebView(activity);
		activity.mWebviewPop.setVerticalScrollBarEnabled(false);
		activity.mWebviewPop.setHorizontalScrollBarEnabled(false);
		// Page loads in the popup are reported through the activity's own PageFinishWebViewClient.
		activity.mWebviewPop.setWebViewClient(activity.new PageFinishWebViewClient());
		activity.mWebviewPop.getSettings().setJavaScriptEnabled(true);
		activity.mWebviewPop.getSettings().setSavePassword(false);
		activity.mWebviewPop.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		activity.mContainer.addView(activity.mWebviewPop);
		// The new window is connected by setting the view on the WebViewTransport carried in
		// resultMsg and then sending that message; returning true tells WebView that a window was
		// created.
		WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
		transport.setWebView(activity.mWebviewPop);
		resultMsg.sendToTarget();
		return true;
	}
}

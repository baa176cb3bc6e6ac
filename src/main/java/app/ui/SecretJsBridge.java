/*
 * Receives named actions from page script through a JavaScript interface and forwards them to a
 * JsBridgeListener. callApi picks a branch by action name, parses the JSON params with the API
 * client's Gson and that action's type token, and passes the parsed fields to the matching
 * listener method.
 */
package app.ui;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import ly.secret.android.api.SecretJsApi;

/**
 * This class exists to give JS hooks a place to lie to get signals out of a web context
 */
public class SecretJsBridge {

	private String baseUrl;
	private JsBridgeListener listener;

	public SecretJsBridge(String baseUrl, JsBridgeListener listener) {
		this.baseUrl = baseUrl;
		this.listener = listener;
	}

	/**
	 * The javascript calls into this so the naming must be exactly the same
	 */
	@SuppressWarnings("unused")
	@JavascriptInterface
	public void callApi(String action, String params) {
		// Methods annotated with JavascriptInterface are called on a WebView background thread,
		// not the UI thread, so listener methods are reached from that thread.
		Logger.logVerbose("js_hook", "JS called  " + action + ", " + params);
		// A null or empty action is logged and ignored.
		if (TextUtils.isEmpty(action)) {
			Logger.logVerbose("js_hook", "empty action, doing nothing.");
			return;
		}

		// Unknown action names match no case and do nothing, and every known action also does
		// nothing when params is null or empty.
		switch (action) {
			case "setTitle": {
				if (!TextUtils.isEmpty(params)) {
					// The type token only supplies the generic SetTitle type for parsing; only its
					// title field is passed on.
					SecretJsApi.SetTitle settingsSetTitle = ChatUtils.getApiClient().fromJson(params, new SetTitleTypeToken(this).getType());
					listener.changeTitle(settingsSetTitle.title);
				}
			}

			break;
			case "createAccount": {
				if (!TextUtils.isEmpty(params)) {
					SecretJsApi.CreateAccount createAccount = ChatUtils.getApiClient().fromJson(params, new CreateAccountTypeToken(this).getType());
					// Only continueAction from the parsed object reaches the listener.
					listener.createAccount(createAccount.continueAction);
				}
			}

			break;
			case "openLink": {
				if (!TextUtils.isEmpty(params)) {
					SecretJsApi.OpenLink openlink = ChatUtils.getApiClient().fromJson(params, new OpenLinkTypeToken(this).getType());
					listener.openLink(openlink.link, openlink.deepLink);
				}
			}

			break;
			// Both invite names share one branch; findFriends takes no arguments, so non-empty
			// params only gate the call.
			case "inviteFriends":
			case "inviteCoworkers":
				if (!TextUtils.isEmpty(params)) {
					SecretJsApi.AddFriends addFriends = ChatUtils.getApiClient().fromJson(params, new AddFriendsTypeToken(this).getType());
					listener.findFriends();
				}
				break;
		}
	}

	/** CALL BACKS **/
	public interface JsBridgeListener {
		void changeTitle(String title);

		void createAccount(String continueAction);

		void openLink(String link, String deepLink);

		void findFriends();
	}
}

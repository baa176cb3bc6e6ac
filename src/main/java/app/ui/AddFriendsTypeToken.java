/*
 * Gson type token for SecretJsApi.AddFriends, used to parse invite parameters.
 */
package app.ui;

import ly.secret.android.api.SecretJsApi;

class AddFriendsTypeToken extends com.google.gson.reflect.TypeToken<SecretJsApi.AddFriends> {

	final SecretJsBridge bridge;

	AddFriendsTypeToken(SecretJsBridge bridge) {
		this.bridge = bridge;
	}
}

package app.ui;

import ly.secret.android.api.SecretJsApi;

/**
 * Supplies getType() for parsing AddFriends JSON; the bridge is only stored.
 */
class AddFriendsTypeToken extends TypeHolder<SecretJsApi.AddFriends> {

	final SecretJsBridge bridge;

	AddFriendsTypeToken(SecretJsBridge bridge) {
		this.bridge = bridge;
	}
}

package app.ui;

import ly.secret.android.api.SecretJsApi;

/**
 * Supplies getType() for parsing OpenLink JSON; the bridge is only stored.
 */
class OpenLinkTypeToken extends TypeHolder<SecretJsApi.OpenLink> {

    final SecretJsBridge bridge;

    OpenLinkTypeToken(SecretJsBridge bridge) {
        this.bridge = bridge;
    }
}

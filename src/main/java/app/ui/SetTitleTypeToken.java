package app.ui;

import ly.secret.android.api.SecretJsApi;

/**
 * Supplies getType() for parsing SetTitle JSON; the bridge is only stored.
 */
class SetTitleTypeToken extends TypeHolder<SecretJsApi.SetTitle> {

    final SecretJsBridge bridge;

    SetTitleTypeToken(SecretJsBridge bridge) {
        this.bridge = bridge;
    }
}

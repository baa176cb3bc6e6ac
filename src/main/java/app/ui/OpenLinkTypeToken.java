/*
 * Gson type token for SecretJsApi.OpenLink, used to parse openLink call parameters.
 */
package app.ui;

import com.google.gson.reflect.TypeToken;
import ly.secret.android.api.SecretJsApi;

class OpenLinkTypeToken extends TypeToken<SecretJsApi.OpenLink> {

    final SecretJsBridge bridge;

    OpenLinkTypeToken(SecretJsBridge bridge) {
        this.bridge = bridge;
    }
}

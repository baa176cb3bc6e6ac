/*
 * Gson type token for SecretJsApi.SetTitle, used to parse setTitle call parameters.
 */
package app.ui;

import com.google.gson.reflect.TypeToken;
import ly.secret.android.api.SecretJsApi;

class SetTitleTypeToken extends TypeToken<SecretJsApi.SetTitle> {

    final SecretJsBridge bridge;

    SetTitleTypeToken(SecretJsBridge bridge) {
        this.bridge = bridge;
    }
}

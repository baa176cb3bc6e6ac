/*
 * Gson type token for SecretJsApi.CreateAccount, used to parse createAccount call parameters.
 */
package app.ui;

import ly.secret.android.api.SecretJsApi;

class CreateAccountTypeToken extends com.google.gson.reflect.TypeToken<SecretJsApi.CreateAccount> {

    final SecretJsBridge bridge;

    CreateAccountTypeToken(SecretJsBridge bridge) {
        this.bridge = bridge;
    }
}

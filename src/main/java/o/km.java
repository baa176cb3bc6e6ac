package o;

import app.ui.Logger;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Reply hook SecretClient runs after every API call, before the caller's callback: it logs the
 * call's outcome.
 */
public class km {

    private static final String TAG = "ApiResponse";

    public void \u02ca(Object body, Response response) {
        if (response != null) {
            Logger.logVerbose(TAG, response.getStatus() + " " + response.getUrl());
        }
    }

    public void \u02ca(RetrofitError error) {
        if (error != null) {
            Response response = error.getResponse();
            Logger.logWarning(TAG, (response != null ? response.getStatus() + " " : "") + error.getUrl() + " " + error.getMessage());
        }
    }
}

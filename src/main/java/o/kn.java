package o;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;

import java.util.Collections;

import app.ui.AppConfig;
import app.ui.ChatUtils;
import ly.secret.android.api.SecretApi;
import ly.secret.android.api.SecretClient;
import ly.secret.android.api.SecretClientInterface;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

/**
 * Hands out the API client: SecretClient over a Retrofit RestAdapter at AppConfig's API base,
 * with an OkHttp client and the app's Gson (its field names come from the JSON-name annotations).
 * The client is built once per base URL.
 */
public class kn {

    private static kn sInstance;

    private final Context context;
    private SecretClientInterface client;
    private String clientBaseUrl;

    private kn(Context context) {
        this.context = context;
    }

    public static synchronized kn \u02ca(Context context) {
        if (sInstance == null) {
            sInstance = new kn(context.getApplicationContext());
        }
        return sInstance;
    }

    public synchronized SecretClientInterface \u02ca() {
        String baseUrl = AppConfig.getApiBaseUrl();
        if (client == null || !baseUrl.equals(clientBaseUrl)) {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(baseUrl)
                    .setClient(new OkClient(new OkHttpClient()))
                    .setConverter(new GsonConverter(ChatUtils.getApiClient()))
                    .build();
            client = new SecretClient(restAdapter.create(SecretApi.class), Collections.singletonList(new km()), context);
            clientBaseUrl = baseUrl;
        }
        return client;
    }
}

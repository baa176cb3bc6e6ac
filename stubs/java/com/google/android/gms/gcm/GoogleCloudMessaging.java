// Stand-in for Google Cloud Messaging (play-services-gcm is not served): only the members this app calls.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.security.SecureRandom;

/**
 * Registration gives this install's registration id, made once and kept in preferences, so the
 * same id comes back on every later registration. Push messages reach the app's receiver as plain
 * broadcasts.
 */
public class GoogleCloudMessaging {
    private static final String PREFS = "gcm_stand_in";
    private static final String KEY_REG_ID = "registration_id";
    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toCharArray();

    private static GoogleCloudMessaging instance;
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context);
        }
        return instance;
    }

    /** Returns this install's registration id; at least one sender id must be given. */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        synchronized (GoogleCloudMessaging.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String id = prefs.getString(KEY_REG_ID, null);
            if (id == null) {
                SecureRandom random = new SecureRandom();
                StringBuilder sb = new StringBuilder("APA91b");
                for (int i = 0; i < 134; i++) {
                    sb.append(ALPHABET[random.nextInt(ALPHABET.length)]);
                }
                id = sb.toString();
                prefs.edit().putString(KEY_REG_ID, id).commit();
            }
            return id;
        }
    }

    /** The message type of a received push intent; a plain data message is "gcm". */
    public String getMessageType(Intent intent) {
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : "gcm";
    }
}

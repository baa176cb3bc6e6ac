/*
 * Registers the device with GCM off the main thread using the sender ID held by GcmRegistry, and
 * stores the new ID in GcmRegistry's static field and in preferences. When the task finishes, each
 * registered listener receives the ID read back from preferences, which stays empty if nothing
 * valid was saved.
 */
package app.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

final class RegisterTask extends AsyncTask<Void, Void, String> {
        final Context context;

        RegisterTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... params) {
            String message = "";
            try {
                // Recreates the GCM instance if it is missing, because this task reads
                // GcmRegistry's static fields directly.
                if (GcmRegistry.gcmInstance == null) {
                    GcmRegistry.gcmInstance = GoogleCloudMessaging.getInstance(context);
                }
                GcmRegistry.registrationId = GcmRegistry.gcmInstance.register(GcmRegistry.senderId);
                message = "Device registered.";

                GcmRegistry.saveRegistration(context, GcmRegistry.registrationId);

            } catch (IOException e) {
                message = "Error :" + e.getMessage();
            }
            Logger.logVerbose("GcmUtil", "Registration: " + message);
            return message;
        }

        @Override
        protected void onPostExecute(String message) {
            // Runs on the main thread; iterating the shared list throws
            // ConcurrentModificationException if a listener adds or removes itself inside onDone.
            for (GcmRegistry.RegistrationListener rl : GcmRegistry.listeners) {
                rl.onDone(GcmRegistry.getStoredRegistrationId(context));
            }
        }
    }

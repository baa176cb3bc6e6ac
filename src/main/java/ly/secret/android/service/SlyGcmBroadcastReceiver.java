package ly.secret.android.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * This {@code WakefulBroadcastReceiver} takes care of creating and managing a partial wake lock
 * for your app.
 */
public class SlyGcmBroadcastReceiver extends WakefulBroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    // Explicitly specify that SlyGcmIntentService will handle the intent.
    ComponentName comp = new ComponentName(context.getPackageName(),
      SlyGcmIntentService.class.getName());
    // Start the service, keeping the device awake while it is launching.
    startWakefulService(context, (intent.setComponent(comp)));
    // Marks the broadcast as handled. The wake lock taken above is released by SlyGcmIntentService
    // when it finishes.
    setResultCode(Activity.RESULT_OK);
  }
}

package ly.secret.android.service;

import android.app.IntentService;
import android.content.Intent;

public class DiskPersistenceService extends IntentService {

  /**
   * Extra key that callers put on the intent sent to this service.
   */
  public static final String EXTRA_LOGGED_OUT_ONLY = "e_logged_out_only";

  public DiskPersistenceService() {
    super("DiskPersistenceService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
  }
}

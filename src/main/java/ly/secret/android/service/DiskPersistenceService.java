package ly.secret.android.service;

import android.app.IntentService;
import android.content.Intent;

import java.util.List;

import ly.secret.android.model.SecretCache;
import ly.secret.android.utils.DiskPersistenceUtil;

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
    // The logged-out feed (type 3) is what the splash loads back on its next start; the
    // notifications (type 4) are saved too unless only the logged-out state is asked for.
    List<Object> feed = SecretCache.getDataForFeedType(String.valueOf(3));
    if (!feed.isEmpty()) {
      DiskPersistenceUtil.saveSecrets(3, feed, this);
    }
    if (!intent.getBooleanExtra(EXTRA_LOGGED_OUT_ONLY, false) && !SecretCache.getAllNotifications().isEmpty()) {
      DiskPersistenceUtil.saveSecrets(4, new java.util.ArrayList<Object>(SecretCache.getAllNotifications()), this);
    }
  }
}

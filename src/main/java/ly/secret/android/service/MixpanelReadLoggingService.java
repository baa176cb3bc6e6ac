/*
 * Takes an intent carrying a parcelled session summary and a list of promos, and reports them on
 * the service's worker thread. It sends one "Session End" event, then one "Promo Seen" event per
 * promo, in list order. The tracker is obtained in onCreate, which runs before any intent is
 * handled.
 */
package ly.secret.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import ly.secret.android.model.Promo;
import ly.secret.android.model.SessionData;

import app.ui.AnalyticsTracker;

public class MixpanelReadLoggingService extends IntentService {

  private AnalyticsTracker mMixPanel;

  public static final String SESSION_DATA_EXTRA = "session_data_extra";
  public static final String PROMOS_EXTRA = "promo_extra";

  public MixpanelReadLoggingService() {
    super("MixpanelService");
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // The service has its context only from here on.
    mMixPanel = AnalyticsTracker.getInstance(this);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    Bundle bundle = intent.getExtras();
    // An intent with no extras is dropped and nothing is reported.
    if (bundle == null) return;
    SessionData sessionData = bundle.getParcelable(SESSION_DATA_EXTRA);
    List<Promo> promos = bundle.getParcelableArrayList(PROMOS_EXTRA);
    mMixPanel.trackWithProperties("Session End", AnalyticsTracker.sessionProperties(sessionData));
    for (Promo promo : promos) {
      mMixPanel.trackWithProperties("Promo Seen", AnalyticsTracker.promoProperties(promo));
    }
  }
}

/*
 * Identity kit for the SDK. Its preparation step tries to build an SSL socket factory pinned
 * through TwitterPinningInfoProvider, and its initialization does no work.
 */
package com.twitter.sdk.android.identity;

import com.twitter.sdk.android.Kit;
import com.twitter.sdk.android.Kit$InitializationStatus;
import com.twitter.sdk.android.Sdk;
import com.twitter.sdk.android.services.network.Net;
import com.twitter.sdk.android.services.network.NetworkUtils;

import javax.net.ssl.SSLSocketFactory;

public final class TwitterIdentity extends Kit
{
  private SSLSocketFactory sslSocketFactory;

  @Override
  public String getVersion()
  {
    return "1.1.6.19";
  }

  public static TwitterIdentity getInstance() {
    return Sdk.getKit(TwitterIdentity.class);
  }

  SSLSocketFactory getSslSocketFactory() {
    // Reading the factory while the kit is still PENDING throws. After preparation it may still be
    // null if building the factory failed.
    if (getInitializationStatus() == Kit$InitializationStatus.PENDING) {
      throw new IllegalStateException("TwitterIdentity is not initialized. Did you call Sdk.start with TwitterIdentity.class?");
    }
    return this.sslSocketFactory;
  }

  @Override
  protected boolean onPrepare()
  {
    try {
      this.sslSocketFactory = NetworkUtils.createSslSocketFactory(new TwitterPinningInfoProvider(getContext()));
      Util.log("Custom SSL pinning enabled");
    } catch (Exception e) {
      // A pinning failure is only logged, and preparation still reports success, leaving
      // sslSocketFactory null.
      Util.logError("Exception setting up custom SSL pinning", e);
    }
    return true;
  }

  @Override
  protected Object runInitialization() {
    return initialize();
  }

  protected Void initialize() {
    return null;
  }

  @Override
  protected Net getNet() {
    return super.getNet();
  }
}

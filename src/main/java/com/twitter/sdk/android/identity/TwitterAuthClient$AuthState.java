/*
 * Process-wide record of the one authorization allowed at a time, and of the handler that will
 * receive its activity result.
 */
package com.twitter.sdk.android.identity;

import android.app.Activity;

class TwitterAuthClient$AuthState
{
  private boolean inProgress;
  private AuthHandler handler;

  public static TwitterAuthClient$AuthState getInstance()
  {
    return TwitterAuthClient$AuthState$LazyHolder.INSTANCE;
  }

  public boolean begin(Activity activity, AuthHandler handler)
  {
    boolean started = false;
    if (!this.inProgress) {
      this.handler = handler;
      started = this.handler.start(activity);
      // A failed start leaves inProgress false, so a later begin may try again.
      if (started)
        this.inProgress = true;
    }
    else {
      Util.log("Authorize already in progress");
    }
    return started;
  }

  public void reset() {
    this.inProgress = false;
    this.handler = null;
  }

  public AuthHandler getHandler() {
    return this.handler;
  }
}

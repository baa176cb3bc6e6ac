/*
 * Base client for signing in with Twitter from an Activity; subclasses supply a request code and
 * the success and failure callbacks. authorize moves the work to the main thread and checks the
 * context. It then tries single sign-on first and falls back to OAuth, registering the chosen
 * handler in the shared AuthState. The hosting Activity must pass its results to onActivityResult,
 * which forwards them to that handler. The handler's outcome reaches the subclass through the
 * listener created in the constructor.
 */
package com.twitter.sdk.android.identity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.twitter.sdk.android.Sdk;
import com.twitter.sdk.android.services.twitternetwork.TwitterAuthConfig;
import com.twitter.sdk.android.services.twitternetwork.TwitterAuthException;
import com.twitter.sdk.android.services.twitternetwork.TwitterAuthResponse;

public abstract class TwitterAuthClient
{
  private final TwitterAuthConfig authConfig;
  private final OnAuthCompleteListener authListener;

  // Gives TwitterAuthClient$2 access to the private startAuthorization
  static void runStartAuthorization(TwitterAuthClient client, Context context)
  {
    client.startAuthorization(context);
  }

  public TwitterAuthClient(Context context, TwitterAuthConfig config)
  {
    this.authConfig = config;
    this.authListener = new TwitterAuthClient$1(this);
    Sdk.start(context, new TwitterIdentity());
  }

  public final void authorize(Context context)
  {
    if (Util.isMainThread()) {
      startAuthorization(context);
    } else {
      Util.postToMainThread(new TwitterAuthClient$2(this, context));
    }
  }

  private void startAuthorization(Context context) {
    // Only a live Activity can launch the sign-in flow. Other contexts and finishing activities
    // are logged and ignored, so no callback fires.
    if ((!(context instanceof Activity)) || 
      (((Activity)context).isFinishing())) {
      Util.logError("Context is not valid, check your Activity", null);
      return;
    }

    Activity activity = (Activity)context;
    // OAuth runs when SSO is unavailable or its handler fails to start. If another authorization
    // is already in progress, begin refuses the OAuth attempt as well.
    if (!tryStartSso(activity))
      startOAuth(activity);
  }

  private boolean tryStartSso(Activity activity)
  {
    boolean started = false;
    if (SSOAuthHandler.isAvailable((Context) activity)) {
      Util.log("Using SSO");
      started = TwitterAuthClient$AuthState.getInstance().begin(activity, new SSOAuthHandler(this.authConfig, this.authListener, getRequestCode()));
    }
    return started;
  }

  private boolean startOAuth(Activity activity)
  {
    Util.log("Using OAuth");
    return TwitterAuthClient$AuthState.getInstance().begin(activity, new OAuthHandler(this.authConfig, this.authListener, getRequestCode()));
  }

  public abstract int getRequestCode();

  public abstract void onAuthSuccess(TwitterAuthResponse paramTwitterAuthResponse);

  public abstract void onAuthFailure(TwitterAuthException paramTwitterAuthException);

  public final void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    Util.log("onActivityResult called with " + requestCode + " " + resultCode);
    AuthHandler handler = TwitterAuthClient$AuthState.getInstance().getHandler();
    // The handler is null before any begin and after a completion reset, so results arriving then
    // are only logged.
    if (handler == null) {
      Util.logError("Authorize not in progress", null);
    } else
      handler.handleResult(requestCode, resultCode, data);
  }
}

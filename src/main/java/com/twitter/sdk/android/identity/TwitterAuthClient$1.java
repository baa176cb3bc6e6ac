/*
 * Receives the outcome of an authorization attempt, clears the shared in-progress state, then
 * forwards the response or exception to the owning client's abstract callbacks.
 */
package com.twitter.sdk.android.identity;

import com.twitter.sdk.android.services.twitternetwork.TwitterAuthException;
import com.twitter.sdk.android.services.twitternetwork.TwitterAuthResponse;

class TwitterAuthClient$1
  implements OnAuthCompleteListener
{
  final TwitterAuthClient client;

  TwitterAuthClient$1(TwitterAuthClient paramTwitterAuthClient)
  {
    this.client = paramTwitterAuthClient;
  }

  @Override
  public void onSuccess(TwitterAuthResponse response)
  {
    Util.log("Authorization completed successfully");
    // Reset comes before the client callback, so a callback that calls authorize again is not
    // refused as already in progress.
    TwitterAuthClient$AuthState.getInstance().reset();
    this.client.onAuthSuccess(response);
  }

  @Override
  public void onFailure(TwitterAuthException e)
  {
    Util.log("Authorization completed with an error");
    TwitterAuthClient$AuthState.getInstance().reset();
    this.client.onAuthFailure(e);
  }
}

/*
 * Task that authorize posts when called off the main thread; it runs startAuthorization there
 * through the static bridge.
 */
package com.twitter.sdk.android.identity;

import android.content.Context;

class TwitterAuthClient$2
  implements Runnable
{
  final TwitterAuthClient client;
  final Context context;

  TwitterAuthClient$2(TwitterAuthClient paramTwitterAuthClient, Context paramContext)
  {
    this.client = paramTwitterAuthClient;
    this.context = paramContext;
  }

  @Override
  public void run()
  {
    TwitterAuthClient.runStartAuthorization(this.client, this.context);
  }
}

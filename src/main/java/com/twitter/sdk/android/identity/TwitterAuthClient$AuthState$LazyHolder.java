/*
 * Holds the single shared AuthState, created when this class is first loaded.
 */
package com.twitter.sdk.android.identity;

class TwitterAuthClient$AuthState$LazyHolder
{
  static final TwitterAuthClient$AuthState INSTANCE = new TwitterAuthClient$AuthState();
}

/*
 * Wraps a Retrofit callback so that success and failure both write a status under "e_s_c" and a
 * reason under "e_r_p" into the caller's bundle. It then runs the subclass hook and finally passes
 * that bundle to the optional completion listener. On success, a nonzero error code in the body
 * replaces the HTTP status, so a 200 whose body carries error 5 stores 5 plus its message.
 */
package ly.secret.android.service;

import android.os.Bundle;

import ly.secret.android.api.SecretApi;

import app.ui.Logger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class SlyCallback<T extends SecretApi.SlyResponse> implements Callback<T> {

  private Bundle mBundle;

  private SlyService.OnCompleteListener mListener;

  public SlyCallback(Bundle bundle, SlyService.OnCompleteListener listener) {
    this.mBundle = bundle;
    this.mListener = listener;
  }

  @Override
  public final void success(T slyResponse, Response httpResponse) {
    Logger.logVerbose("s", "Got 200 for " + httpResponse.getUrl());
    if (slyResponse.getErrorCode() != 0) {
      Logger.logVerbose("s", "But there was an error for " + httpResponse.getUrl() + ": " + slyResponse.getErrorCode() + " " + slyResponse.getErrorMessage());
      mBundle.putInt("e_s_c", slyResponse.getErrorCode());
      mBundle.putString("e_r_p", slyResponse.getErrorMessage());
    } else {
      mBundle.putInt("e_s_c", httpResponse.getStatus());
    }
    onSuccess(slyResponse, httpResponse);
    if (mListener != null) mListener.onComplete(mBundle);
  }

  @Override
  public final void failure(RetrofitError retrofitError) {
    // A failure with no HTTP response, such as a network error, leaves the bundle unchanged, but
    // the hook and the listener still run.
    if (retrofitError != null && retrofitError.getResponse() != null) {
      Logger.logVerbose("s", retrofitError.getResponse().getStatus() + ": " + retrofitError.getUrl() + " " + retrofitError.getResponse().getReason());
      mBundle.putInt("e_s_c", retrofitError.getResponse().getStatus());
      mBundle.putString("e_r_p", retrofitError.getResponse().getReason());
    }
    onFailure(retrofitError);
    if (mListener != null) mListener.onComplete(mBundle);
  }

  /**
   * Both hooks do nothing by default; a subclass overrides only the one it needs.
   */
  public void onSuccess(T slyResponse, Response httpResponse) {

  }

  public void onFailure(RetrofitError retrofitError) {

  }
}

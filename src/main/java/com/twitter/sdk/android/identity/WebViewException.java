/*
 * Exception that carries a WebView error code and failing URL, with the description as its
 * message.
 */
package com.twitter.sdk.android.identity;

class WebViewException extends Exception
{
  private final int errorCode;
  private final String failingUrl;

  public WebViewException(int errorCode, String description, String failingUrl)
  {
    super(description);
    this.errorCode = errorCode;
    this.failingUrl = failingUrl;
  }
}

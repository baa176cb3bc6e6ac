/*
 * A WebView subclass that only forwards the three standard view constructors to WebView, so
 * layouts can use it wherever a plain WebView fits.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class BasicWebView extends WebView {
    public BasicWebView(Context context) {
        super(context);
    }

    public BasicWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasicWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

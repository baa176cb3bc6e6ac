package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ly.secret.android.R;

/**
 * Shown in place of an empty list. Its children (include_empty_state) are the message
 * (empty_text) and the retry button (retry); while loading, the message says so and retry is
 * hidden.
 */
public class EmptyStateView extends FrameLayout {
    public EmptyStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EmptyStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyStateView(Context context) {
        super(context);
    }

    public void setEmptyText(String text) {
        ((TextView) findViewById(R.id.empty_text)).setText(text);
    }

    /**
     * An empty result: the message, with the retry button.
     */
    public void setMessage(String message) {
        setEmptyText(message);
        findViewById(R.id.retry).setVisibility(View.VISIBLE);
    }

    public void setLoading() {
        setEmptyText(LocalizedStrings.getInstance(getContext()).getString(R.string.loading));
        findViewById(R.id.retry).setVisibility(View.GONE);
    }
}

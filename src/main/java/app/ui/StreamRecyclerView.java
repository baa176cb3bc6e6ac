/*
 * Subclasses RecyclerView without adding behavior, forwarding only the three standard view
 * constructors so the layout can inflate it by its own class name.
 */
package app.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class StreamRecyclerView extends RecyclerView {
    public StreamRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StreamRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StreamRecyclerView(Context context) {
        super(context);
    }
}

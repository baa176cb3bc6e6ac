package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The panel under the karma count in the side menu; SpaceListView shows it when the karma
 * screen opens and hides it when that screen closes.
 */
public class KarmaView extends FrameLayout {
    public KarmaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public KarmaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KarmaView(Context context) {
        super(context);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}

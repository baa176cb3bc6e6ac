package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The commenter's avatar in a comment row (comment_row's comment_avatar); callers use it as a
 * plain ImageView.
 */
public class AvatarImageView extends ImageView {
    public AvatarImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarImageView(Context context) {
        super(context);
    }
}

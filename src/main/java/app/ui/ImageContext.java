package app.ui;

import android.content.Context;

/**
 * The context an image load runs in, handed to ImageLoader.with/load.
 */
public class ImageContext {
    final Context context;

    public ImageContext(Context context) {
        this.context = context;
    }
}

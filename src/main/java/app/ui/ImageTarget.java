/*
 * A Glide bitmap target: Glide asks getSize, which reports the two values of getTargetSize, then
 * hands the decoded bitmap to onBitmapLoaded.
 */
package app.ui;

import android.graphics.Bitmap;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

/**
 * Receives a loaded bitmap, decoded at the size getTargetSize asks for (the original size unless
 * overridden).
 */
public abstract class ImageTarget extends BaseTarget<Bitmap> {

    /**
     * Index 0 is the width and index 1 the height; subclasses override this to decode smaller.
     */
    protected int[] getTargetSize() {
        return new int[]{Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL};
    }

    public abstract void onBitmapLoaded(Bitmap bitmap, boolean fromCache);

    @Override
    public void getSize(SizeReadyCallback callback) {
        int[] size = getTargetSize();
        callback.onSizeReady(size[0], size[1]);
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
        // Glide's callback carries no cache flag here, so fromCache is always false.
        onBitmapLoaded(resource, false);
    }
}

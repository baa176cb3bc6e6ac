/*
 * Returns the input object itself, so decodeWithTransformation sees no new bitmap and keeps the
 * decoded one.
 */
package app.ui;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

final class IdentityTransformation extends BitmapTransformation 
{
    @Override
    public Bitmap transform(Bitmap toTransform, BitmapPool pool, int outWidth, int outHeight) 
    {
        return toTransform;
    }
}

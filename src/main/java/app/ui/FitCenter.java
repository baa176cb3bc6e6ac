/*
 * Scales a bitmap up or down to fit inside the requested box, keeping its aspect ratio. Sizes of
 * zero or below are rejected.
 */
package app.ui;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

final class FitCenter extends BitmapTransformation 
{
    @Override
    public Bitmap transform(Bitmap toTransform, BitmapPool pool, int outWidth, int outHeight) 
    {
        if (outWidth > 0 && outHeight > 0) 
        {
        	// ImageResizer.fitCenter takes a bitmap from the pool itself and allocates one when
        	// the pool returns none.
        	Bitmap croppedBitmap = ImageResizer.fitCenter (toTransform, pool, outWidth, outHeight);
            return croppedBitmap;
        } 
        throw new IllegalArgumentException("Cannot fit center image to within width=" + outWidth
                + " or height=" + outHeight);
    }
}

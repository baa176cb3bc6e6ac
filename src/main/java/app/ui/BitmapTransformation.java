/*
 * Defines the resize step applied to a decoded bitmap. Subclasses implement transform, and three
 * shared instances cover center cropping, fitting, and passing the bitmap through unchanged.
 */
package app.ui;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public abstract class BitmapTransformation 
{
	public static BitmapTransformation CENTER_CROP = new CenterCrop();
	public static BitmapTransformation FIT_CENTER = new FitCenter();
	public static BitmapTransformation IDENTITY = new IdentityTransformation();
	
    private final String identifier;

    public BitmapTransformation() 
    {
        // The identifier is the class's toString, such as "class app.ui.CenterCrop", so every
        // instance of one subclass shares it.
        identifier = getClass().toString();
    }

    public abstract Bitmap transform(Bitmap toTransform, BitmapPool pool, int outWidth, int outHeight);

    public String getIdentifier() 
    {
        return identifier;
    }

}

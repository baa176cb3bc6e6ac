/*
 * Decodes image streams into bitmaps and reshapes them. decodeWithTransformation borrows two 16 KB
 * byte buffers from a per-instance queue and copies the default decode options. A ResourceDecoder
 * then reads through a buffered stream, a BitmapTransformation is applied, and the intermediate
 * bitmap is handed back to the bitmap pool. The static helpers center crop, fit and orient bitmaps
 * by drawing through a Canvas with a matrix into a pooled or new bitmap. Buffers go back to the
 * queue after each decode, so repeated decodes reuse them instead of allocating.
 */
package app.ui;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Build;
import android.util.Log;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.Queue;

public class ImageResizer 
{
    /**
     * inMutable exists only from API 11; on older versions decoded bitmaps are left immutable.
     */
    private static final boolean mutableSupported = Build.VERSION.SDK_INT >= 11;
    /**
     * Shared by every decode on this instance; each access is guarded by synchronizing on the
     * queue itself.
     */
    private final Queue<byte[]> bufferPool = new LinkedList();
    private final BitmapPool bitmapPool;
    private final BitmapFactory.Options defaultOptions;
    
    /**
     * A null pool falls back to a new LruBitmapPool and null options to newDefaultOptions; the
     * no-argument constructor passes both as null.
     */
    @Deprecated
	public ImageResizer(BitmapPool bitmapPool, BitmapFactory.Options defaultOptions)
	{
		if (bitmapPool==null)
		{
			this.bitmapPool = new LruBitmapPool();
		}
		else
		{
			this.bitmapPool = bitmapPool;
		}
		
		if (defaultOptions==null)
		{
			this.defaultOptions = newDefaultOptions();
		}
		else
		{
			this.defaultOptions = defaultOptions;
		}
	}
	
	@TargetApi(11)
	public static BitmapFactory.Options newDefaultOptions()
	{
		// The defaults decode at full resolution (sample size 1) in ARGB_8888, with no density
		// scaling or dithering, so the decoded pixel size equals the source's.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inSampleSize = 1;
		
		if (mutableSupported)
		{
			// A mutable bitmap can be drawn into by a Canvas.
			options.inMutable = true;
		}
		
		return options;
	}
	
	public ImageResizer()
	{
		this(null, null);
	}

	public Bitmap decode(InputStream is, int outWidth, int outHeight, ResourceDecoder decoder) 
	{
		return decodeWithTransformation(is, outWidth, outHeight, decoder, BitmapTransformation.IDENTITY);
	}
	
    public Bitmap decodeWithTransformation(InputStream is, int outWidth, int outHeight, ResourceDecoder decoder, BitmapTransformation transformation) 
    {
        // One buffer backs the buffered stream and the other becomes the decoder's temporary
        // storage.
        byte[] bufferBytes = acquireBuffer();
        byte[] scaleBytes = acquireBuffer();
        
        // A fresh copy per call, so setting inTempStorage, or anything the decoder changes, never
        // touches defaultOptions.
        BitmapFactory.Options options = copyDefaultOptions();
        options.inTempStorage = scaleBytes;
        RecyclableBufferedInputStream bis = new RecyclableBufferedInputStream(is, bufferBytes);
        
        Bitmap downsampled = decoder.decode(bis, options, bitmapPool, outWidth, outHeight);
        // The transformation gets the same pool, so it can draw into a reused bitmap of the target
        // size.
        Bitmap transformed = transformation.transform(downsampled, bitmapPool, outWidth, outHeight);

        // Recycle the intermediate bitmap unless the pool takes it back
        if (downsampled != transformed && !bitmapPool.put(downsampled)) 
        {
            downsampled.recycle();
        }

        // If decode or transform throws, these lines are skipped and the buffers stay out of the
        // queue; later calls allocate new ones.
        releaseBuffer(bufferBytes);
        releaseBuffer(scaleBytes);
        
        return transformed;
    }
    
    private BitmapFactory.Options copyDefaultOptions() 
    {
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        copyOptions(defaultOptions, decodeOptions);
        return decodeOptions;
    }
	
	/**
	 * Takes a queued buffer, or allocates a 16 KB one when the queue is empty; the allocation
	 * happens outside the lock.
	 */
	private byte[] acquireBuffer()
	{
		byte[] buf;
        synchronized (bufferPool) 
        {
            buf = bufferPool.poll();
        }
        if (buf == null) 
        {
            buf = new byte[16 * 1024];
            if (Log.isLoggable("ImageResizer", Log.DEBUG)) 
            {
                Log.d("ImageResizer", "Created temp bytes");
            }
        }
        return buf;
    }
	
	private void releaseBuffer(byte[] buf)
	{
		synchronized (bufferPool) 
		{
            bufferPool.offer(buf);
        }
	}
	
	/**
	 * Copies only the fields the running API level has. Each level's method calls the lower one
	 * first, so on API 11 it copies the base fields, then inPreferQualityOverSpeed, then
	 * inMutable; inTempStorage is not copied.
	 */
	private static void copyOptions(BitmapFactory.Options in, BitmapFactory.Options out) 
	{
        if (Build.VERSION.SDK_INT >= 11) 
        {
            copyOptionsApi11(in, out);
        } 
        else if (Build.VERSION.SDK_INT >= 10) 
        {
            copyOptionsApi10(in, out);
        } 
        else 
        {
            copyOptionsBase(in, out);
        }
    }

    @TargetApi(11)
    private static void copyOptionsApi11(BitmapFactory.Options in, BitmapFactory.Options out) 
    {
        copyOptionsApi10(in, out);
        out.inMutable = in.inMutable;
    }

    @TargetApi(10)
    private static void copyOptionsApi10(BitmapFactory.Options in, BitmapFactory.Options out) 
    {
        copyOptionsBase(in, out);
        out.inPreferQualityOverSpeed = in.inPreferQualityOverSpeed;
    }

    private static void copyOptionsBase(BitmapFactory.Options in, BitmapFactory.Options out) 
    {
        out.inDensity = in.inDensity;
        out.inDither = in.inDither;
        out.inInputShareable = in.inInputShareable;
        out.inPreferredConfig = in.inPreferredConfig;
        out.inPurgeable = in.inPurgeable;
        out.inSampleSize = in.inSampleSize;
        out.inScaled = in.inScaled;
        out.inScreenDensity = in.inScreenDensity;
        out.inTargetDensity = in.inTargetDensity;
    }

	/**
	 * Scales toCrop so it covers width by height, centers it and cuts off the overflow. A null
	 * source gives null, and a source already at the target size is returned as is, leaving
	 * recycled unused.
	 */
	public static Bitmap centerCrop(Bitmap recycled, Bitmap toCrop, int width, int height) 
	{
        if (toCrop == null) 
        {
            return null;
        } 
        else if (toCrop.getWidth() == width && toCrop.getHeight() == height) 
        {
            return toCrop;
        }
        final float scale;
        float dx = 0, dy = 0;
        Matrix m = new Matrix();
        // Aspect ratios are compared by cross-multiplying. Example: 200x100 into 100x100 gives
        // 20000 > 10000, so scale = 100/100 = 1 and dx = (100 − 200) × 0.5 = −50, which keeps the
        // middle 100 columns.
        if (toCrop.getWidth() * height > toCrop.getHeight() * width) 
        {
            scale = (float) height / (float) toCrop.getHeight();
            dx = (width - toCrop.getWidth() * scale) * 0.5f;
        } 
        else 
        {
            scale = (float) width / (float) toCrop.getWidth();
            dy = (height - toCrop.getHeight() * scale) * 0.5f;
        }
        m.setScale(scale, scale);
        // Offsets are rounded to whole pixels, so dx -25 stays -25.
        m.postTranslate(Math.round(dx), Math.round(dy));

        final Bitmap result;
        // Without a pooled bitmap, a new one is made in the source's config, or in ARGB_8888 when
        // that config is null.
        if (recycled != null) 
        {
            result = recycled;
        } 
        else 
        {
            Bitmap.Config toCropConfig = toCrop.getConfig();
            result = Bitmap.createBitmap(width, height, toCropConfig != null ? toCropConfig : Bitmap.Config.ARGB_8888);
        }
        
        Canvas canvas = new Canvas(result);
        // Bitmap filtering smooths the scaled draw; anti-aliasing and dithering are also enabled.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
        
        canvas.drawBitmap(toCrop, m, paint);
        return result;
    }
	
	/**
	 * Scales by width when the source is relatively wider than the target, else by height, and
	 * recomputes the other side from the
	 * source aspect. Example: 200x100 asked for 50x80 gives scale 0.25 and a 50x25 result.
	 */
	public static Bitmap fitCenter(Bitmap toFit, BitmapPool pool, int width, int height) 
	{
        final float scale;
        if (toFit.getWidth() * height > toFit.getHeight() * width)
        {
            scale = width / (float) toFit.getWidth();
            height = Math.round(toFit.getHeight() * scale);
        }
        else
        {
            scale = height / (float) toFit.getHeight();
            width = Math.round(toFit.getWidth() * scale);
        }

        Bitmap.Config toFitConfig = toFit.getConfig();
        // The pooled bitmap must match the fitted size, which is smaller than requested on one
        // side unless the aspect ratios are equal.
        Bitmap toReuse = pool.get(width, height, toFitConfig != null ? toFitConfig : Bitmap.Config.ARGB_8888);
        
        Bitmap result;
        if (toReuse == null) 
        {
            result = Bitmap.createBitmap(width, height, toFitConfig != null ? toFitConfig : Bitmap.Config.ARGB_8888);
        }
        else
        {
        	result = toReuse;
        }
        
        Canvas canvas = new Canvas(result);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
        
        canvas.drawBitmap(toFit, matrix, paint);
        return result;
    }
	
	/**
	 * Returns the rotation each orientation value includes: 90, 180 or 270 degrees, with the
	 * listed flipped variants sharing their rotation. Any other value gives 0.
	 */
	public static int getExifOrientationDegrees(int exifOrientation) 
	{
        int rotationDegrees = 0;
        switch (exifOrientation) 
        {
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_TRANSPOSE:
                rotationDegrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                rotationDegrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                rotationDegrees = 270;
                break;
        }
        return rotationDegrees;
    }
	
	/**
	 * Builds a matrix for the orientation value, sizes the output from the transformed bounds and
	 * draws into it. Values without a case return the input bitmap itself. Cases 2, 5 and 7 add a
	 * horizontal mirror, scale(-1, 1), to no rotation, to 90 degrees and to −90 degrees.
	 */
	public static Bitmap applyExifOrientation(Bitmap toOrient, BitmapPool pool, int exifOrientation) 
	{
        final Bitmap result;
        final Matrix matrix = new Matrix();
        
        switch (exifOrientation) 
        {
        	case 2:
        		matrix.setScale(-1, 1);
        		break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case 5:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case 7:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return toOrient;
        }

        final RectF newRect = new RectF(0, 0, toOrient.getWidth(), toOrient.getHeight());
        // The matrix turns about the origin, so the bounds can go negative. Example: a 100x50
        // bitmap rotated 90 degrees maps to left −50, top 0, right 0, bottom 100, giving a 50x100
        // output.
        matrix.mapRect(newRect);
        final int newWidth = Math.round(newRect.width());
        final int newHeight = Math.round(newRect.height());

        final Bitmap toReuse = pool.get(newWidth, newHeight, toOrient.getConfig());
        
        if (toReuse == null) 
        {
            result = Bitmap.createBitmap(newWidth, newHeight, toOrient.getConfig());
        } 
        else 
        {
            result = toReuse;
        }
        
        // Applied after sizing to move the drawn image back to the origin; in the example above,
        // left −50 becomes a shift of +50.
        matrix.postTranslate(-newRect.left, -newRect.top);
        
        Canvas canvas = new Canvas(result);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
        
		canvas.drawBitmap(toOrient, matrix, paint);
        return result;
    }
}

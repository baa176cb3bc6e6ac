/*
 * Runs image effects on bitmaps through one lazily created instance that owns the RenderScript
 * context. The constructor creates the blur script and then the brightness script. If creation
 * throws, the error is logged and any script not yet created stays null. Each effect method then
 * falls back to an unblurred, immutable ARGB_8888 copy of its input. Otherwise it wraps the input
 * in an allocation, runs its script into an output allocation of the same type, and copies the
 * pixels into a fresh bitmap.
 */
package ly.secret.android.ui.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

import ly.secret.android.R;
import ly.secret.android.ScriptC_brightness;
import ly.secret.android.utils.Log;
import ly.secret.android.utils.Util;

/**
 * Keeps one RenderScript context plus a blur script and a brightness script. Both effect methods
 * return a new ARGB_8888 bitmap the size of the input; a failed blur logs and gives null.
 */
public class ImageEffects {

    private static ImageEffects instance;
    private Context context;
    private ScriptIntrinsicBlur blurScript;
    private ScriptC_brightness brightnessScript;
    private RenderScript renderScript;

    /**
     * The first call creates the instance, and the context passed then is the one kept; contexts
     * passed on later calls are ignored.
     */
    public static ImageEffects getInstance(Context context) {
        if (instance == null) {
            instance = new ImageEffects(context);
        }
        return instance;
    }

    private ImageEffects(Context context) {
        this.context = context;
        renderScript = Util.getRenderScript(context);

        try {
            // U8_4 is four unsigned bytes per pixel, the same layout as an ARGB_8888 bitmap.
            blurScript = ScriptIntrinsicBlur.create(renderScript,
                    Element.U8_4(renderScript));

            // Set up the brightness script
            brightnessScript = new ScriptC_brightness(renderScript, context.getResources(),
                    R.raw.brightness);

        } catch (Exception e) {
            Log.error("ImageEffects", "Failed to initialize scripts", e);
        }
    }

    public Bitmap blurBitmap(Bitmap image, float radius) {
        try {
            // Without a blur script the caller gets an unblurred immutable copy. Any exception
            // while blurring, including a null image reaching image.copy, is logged and yields
            // null.
            if (blurScript == null) {
                return image.copy(Bitmap.Config.ARGB_8888, false);
            }

            Bitmap outBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(),
                    Bitmap.Config.ARGB_8888);

            Allocation inAllocation = Allocation.createFromBitmap(renderScript, image,
                    Allocation.MipmapControl.MIPMAP_NONE, 1);
            // The output allocation reuses the input's type, so its size and element match the
            // source and copyTo fills outBitmap exactly.
            Allocation outAllocation = Allocation.createTyped(renderScript, inAllocation.getType());
            // ScriptIntrinsicBlur accepts only radii above 0 and up to 25; any other value throws,
            // and the catch below turns that into a null result.
            blurScript.setRadius(radius);
            blurScript.setInput(inAllocation);
            blurScript.forEach(outAllocation);
            outAllocation.copyTo(outBitmap);
            return outBitmap;
        } catch (Exception e) {
            Log.error("ImageEffects", "Failed to blur bitmap", e);
            return null;
        }
    }

    public Bitmap adjustBrightness(Bitmap image, float brightness) {
        // Unlike blurBitmap, this method has no catch, so a null image or a RenderScript error
        // reaches the caller instead of becoming null.
        if (brightnessScript == null) {
            return image.copy(Bitmap.Config.ARGB_8888, false);
        }
        Bitmap outBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(),
                Bitmap.Config.ARGB_8888);

        Allocation inAllocation = Allocation.createFromBitmap(renderScript, image,
                Allocation.MipmapControl.MIPMAP_NONE, 1);
        Allocation outAllocation = Allocation.createTyped(renderScript, inAllocation.getType());
        // All script globals are set before runBrightness, which receives the same two
        // allocations; copyTo then moves the result into outBitmap.
        brightnessScript.setInput(inAllocation);
        brightnessScript.setOutput(outAllocation);
        brightnessScript.setScript(brightnessScript);
        brightnessScript.setBrightness(brightness);
        brightnessScript.runBrightness(inAllocation, outAllocation);
        outAllocation.copyTo(outBitmap);
        return outBitmap;
    }


}

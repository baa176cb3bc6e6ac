// Stand-in for the RenderScript support library (android.support.v8.renderscript; not served): plain Java in place of the native runtime, only the members this app calls.
package android.support.v8.renderscript;

import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

/**
 * A script compiled from RenderScript source. The stand-in cannot run compiled kernels: exported
 * variables are kept, and a kernel launch copies the input cells to the output unchanged, except
 * that the script named "brightness" scales each pixel's colour channels by its float variable.
 */
public class ScriptC extends Script {
    private final Map<Integer, Object> vars = new HashMap<Integer, Object>();
    private final String name;

    protected ScriptC(RenderScript rs, Resources resources, int resourceId) {
        name = resources.getResourceEntryName(resourceId);
    }

    /** Sets an exported allocation variable. */
    protected void setVar(int index, Allocation value) {
        vars.put(index, value);
    }

    /** Sets an exported script variable. */
    protected void setVar(int index, Script value) {
        vars.put(index, value);
    }

    /** Sets an exported float variable. */
    protected void setVar(int index, float value) {
        vars.put(index, value);
    }

    /** Launches kernel slot over ain into aout. */
    protected void forEach(int slot, Allocation ain, Allocation aout, Object usrData, Script.LaunchOptions sc) {
        if (ain == null || aout == null) {
            throw new RSRuntimeException("Script objects for forEach must not be null");
        }
        System.arraycopy(ain.pixels, 0, aout.pixels, 0, Math.min(ain.pixels.length, aout.pixels.length));
        if ("brightness".equals(name)) {
            for (Object value : vars.values()) {
                if (value instanceof Float) {
                    scale(aout.pixels, (Float) value);
                }
            }
        }
    }

    /** Multiplies red, green and blue by factor (clamped to 0..255); alpha is kept. */
    private static void scale(int[] pixels, float factor) {
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = (c & 0xFF000000) | channel(c >> 16, factor) << 16 | channel(c >> 8, factor) << 8 | channel(c, factor);
        }
    }

    private static int channel(int c, float factor) {
        return Math.max(0, Math.min(255, Math.round((c & 0xFF) * factor)));
    }
}

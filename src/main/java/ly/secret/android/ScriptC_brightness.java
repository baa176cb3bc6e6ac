/*
 * Wraps a compiled RenderScript brightness script. The constructor loads the script from a
 * resource id and looks up the element types that later checks compare against. The setters push
 * values into the script's numbered global slots, and the run methods check both allocations
 * before launching kernel 0 over them.
 */
package ly.secret.android;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;
import android.support.v8.renderscript.Type;

// Helps us set brightness values on images
public class ScriptC_brightness extends ScriptC {

    private Allocation inputAllocation;
    private Allocation outputAllocation;
    private Element u8x4Element;
    private Element float32Element;
    private Element allocationElement;
    private Element scriptElement;
    private Script scriptParam;
    private float brightness;

    /**
     * The element lookups happen once here, so each run compares against the same objects instead
     * of recreating them.
     */
    public ScriptC_brightness(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        allocationElement = Element.ALLOCATION(rs);
        scriptElement = Element.SCRIPT(rs);
        float32Element = Element.F32(rs);
        u8x4Element = Element.U8_4(rs);
    }

    /**
     * Slot indexes 0 to 3 must match the order of the script's exported globals. Each setter
     * writes to the script first and then mirrors the value in a field, and synchronized keeps
     * that pair together across threads.
     */
    public synchronized void setInput(Allocation aIn) {
        setVar(0, aIn);
        inputAllocation = aIn;
    }

    public synchronized void setOutput(Allocation aOut) {
        setVar(1, aOut);
        outputAllocation = aOut;
    }

    public synchronized void setScript(Script s) {
        setVar(2, s);
        scriptParam = s;
    }

    public synchronized void setBrightness(float v) {
        setVar(3, v);
        brightness = v;
    }

    /**
     * Null launch options run the kernel over the whole allocation.
     */
    public void runBrightness(Allocation ain, Allocation aout) {
        runBrightnessWithOptions(ain, aout, null);
    }

    public void runBrightnessWithOptions(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        // Both allocations must hold 4-channel unsigned-byte elements, such as RGBA pixels.
        if (!ain.getType().getElement().isCompatible(u8x4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        if (!aout.getType().getElement().isCompatible(u8x4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;
        t0 = ain.getType();
        t1 = aout.getType();
        // The shapes must match exactly: for example, a 640x640 input with a 640x480 output fails
        // on Y before any kernel runs.
        if ((t0.getCount() != t1.getCount()) || (t0.getX() != t1.getX()) ||
                (t0.getY() != t1.getY()) || (t0.getZ() != t1.getZ()) ||
                (t0.hasFaces() != t1.hasFaces()) || (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between input and output parameters!");
        }
        // Launches kernel slot 0 with no user-data allocation.
        forEach(0, ain, aout, null, sc);
    }

}

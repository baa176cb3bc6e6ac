// Stand-in for the RenderScript support library (android.support.v8.renderscript; not served): plain Java in place of the native runtime, only the members this app calls.
package android.support.v8.renderscript;

import android.content.Context;

/** A RenderScript context; scripts here run in plain Java on the calling thread. */
public class RenderScript {
    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }
}

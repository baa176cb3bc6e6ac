// Stand-in for the RenderScript support library (android.support.v8.renderscript; not served): plain Java in place of the native runtime, only the members this app calls.
package android.support.v8.renderscript;

/** A RenderScript error at run time. */
public class RSRuntimeException extends RuntimeException {
    public RSRuntimeException(String message) {
        super(message);
    }
}

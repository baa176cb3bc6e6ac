// Stand-in for the RenderScript support library (android.support.v8.renderscript; not served): plain Java in place of the native runtime, only the members this app calls.
package android.support.v8.renderscript;

/** Base of all scripts. */
public class Script {
    Script() {
    }

    /** Limits a launch to part of an allocation; a launch here always covers all of it. */
    public static final class LaunchOptions {
    }
}

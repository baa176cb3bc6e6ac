// Stand-in for the RenderScript support library (android.support.v8.renderscript; not served): plain Java in place of the native runtime, only the members this app calls.
package android.support.v8.renderscript;

/** The type of one cell of an Allocation. */
public class Element {
    enum Kind { F32, ALLOCATION, SCRIPT, U8_4 }

    private final Kind kind;

    private Element(Kind kind) {
        this.kind = kind;
    }

    /** 32-bit float. */
    public static Element F32(RenderScript rs) {
        return new Element(Kind.F32);
    }

    /** An allocation object. */
    public static Element ALLOCATION(RenderScript rs) {
        return new Element(Kind.ALLOCATION);
    }

    /** A script object. */
    public static Element SCRIPT(RenderScript rs) {
        return new Element(Kind.SCRIPT);
    }

    /** Four unsigned 8-bit channels, a pixel. */
    public static Element U8_4(RenderScript rs) {
        return new Element(Kind.U8_4);
    }

    /** Whether this element has the same layout as another. */
    public boolean isCompatible(Element other) {
        return other != null && kind == other.kind;
    }
}

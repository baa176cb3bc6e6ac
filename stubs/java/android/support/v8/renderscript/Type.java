// Stand-in for the RenderScript support library (android.support.v8.renderscript; not served): plain Java in place of the native runtime, only the members this app calls.
package android.support.v8.renderscript;

/** The shape of an Allocation: its element and its X and Y size. */
public class Type {
    private final Element element;
    private final int x;
    private final int y;

    Type(Element element, int x, int y) {
        this.element = element;
        this.x = x;
        this.y = y;
    }

    public Element getElement() {
        return element;
    }

    /** Cells in all. */
    public int getCount() {
        return x * Math.max(y, 1);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /** Always 0 here. */
    public int getZ() {
        return 0;
    }

    /** Never here. */
    public boolean hasFaces() {
        return false;
    }

    /** Never here. */
    public boolean hasMipmaps() {
        return false;
    }
}

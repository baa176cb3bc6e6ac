// Stand-in for the RenderScript support library (android.support.v8.renderscript; not served): plain Java in place of the native runtime, only the members this app calls.
package android.support.v8.renderscript;

/** A blur of a pixel allocation: here a two-pass box blur with the given radius. */
public class ScriptIntrinsicBlur extends Script {
    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        if (!e.isCompatible(Element.U8_4(rs))) {
            throw new RSRuntimeException("Unsupported element type.");
        }
        return new ScriptIntrinsicBlur();
    }

    /** Radius in pixels, over 0 and at most 25. */
    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            throw new RSRuntimeException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    public void setInput(Allocation ain) {
        this.input = ain;
    }

    /** Blurs the input into aout, which must have the same size. */
    public void forEach(Allocation aout) {
        int w = input.getType().getX();
        int h = Math.max(input.getType().getY(), 1);
        if (aout.getType().getX() != w || Math.max(aout.getType().getY(), 1) != h) {
            throw new RSRuntimeException("Dimension mismatch between input and output parameters!");
        }
        int r = Math.round(radius);
        int[] tmp = new int[w * h];
        boxPass(input.pixels, tmp, w, h, r, true);
        boxPass(tmp, aout.pixels, w, h, r, false);
    }

    /** Averages each channel over 2r+1 cells along rows (horizontal) or columns, edges clamped. */
    private static void boxPass(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            long a = 0, red = 0, g = 0, b = 0;
            for (int k = -r; k <= r; k++) {
                int c = src[index(line, clamp(k, len), w, horizontal)];
                a += c >>> 24; red += (c >> 16) & 0xFF; g += (c >> 8) & 0xFF; b += c & 0xFF;
            }
            for (int i = 0; i < len; i++) {
                dst[index(line, i, w, horizontal)] = (int) ((a / window) << 24 | (red / window) << 16 | (g / window) << 8 | (b / window));
                int out = src[index(line, clamp(i - r, len), w, horizontal)];
                int in = src[index(line, clamp(i + r + 1, len), w, horizontal)];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
                g += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
                b += (in & 0xFF) - (out & 0xFF);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }
}

/*
 * A mutable two-component float vector with strictfp arithmetic. addVector and the methods ending
 * in Self change this vector and return it for chaining. negate, scaled, normalized and copy build
 * new vectors and leave this one as it is.
 */
package app.ui;

public strictfp class Vector2f {
    public float x;
    public float y;

    public Vector2f() {
    }


    public float getX() {
        return x;
    }


    public float getY() {
        return y;
    }

    public Vector2f(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vector2f negate() {
        return new Vector2f(-x, -y);
    }

    public Vector2f addVector(Vector2f other) {
        x += other.getX();
        y += other.getY();
        return this;
    }

    public Vector2f scaleSelf(float factor) {
        x *= factor;
        y *= factor;
        return this;
    }

    public Vector2f scaled(float factor) {
        return new Vector2f(x * factor, y * factor);
    }

    /**
     * A zero-length vector is returned unchanged, which avoids dividing by zero. For example, (3,
     * 4) has length 5 and becomes (0.6, 0.8).
     */
    public Vector2f normalizeSelf() {
        float curLength = length();

        if (curLength == 0) {
            return this;
        }

        x /= curLength;
        y /= curLength;

        return this;
    }

    public Vector2f normalized() {
        Vector2f v = copy();
        v.normalizeSelf();
        return v;
    }

    public float lengthSquared() {
        return x * x + y * y;
    }

    public float length() {
        return (float) Math.sqrt(lengthSquared());
    }

    public Vector2f copy() {
        return new Vector2f(x, y);
    }

    public String toString() {
        return "[Vector2f " + x + "," + y + " (" + length() + ")]";
    }
    @Override
    public int hashCode() {
        // Truncates each component to int, so vectors that differ only in their fractions, such as
        // (1.2, 5) and (1.9, 5), share a hash while staying unequal.
        return ((int)x)*997 ^ ((int)y)*991;
    }
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Vector2f)) {
            return false;
        }
        Vector2f otherVector = (Vector2f) other;
        // Uses float ==, so 0.0 equals -0.0, and a NaN component never equals anything, itself
        // included.
        return otherVector.x == x && otherVector.y == y;
    }

}

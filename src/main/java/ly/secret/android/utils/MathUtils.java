/*
 * Euclid's recursive greatest common divisor; gcd(12, 8) returns 4.
 */
package ly.secret.android.utils;

public class MathUtils {
	public static int gcd(int p, int q) {
		if (q == 0)
			return p;
		else
			return gcd(q, p % q);
	}
}

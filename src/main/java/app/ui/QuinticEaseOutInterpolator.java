/*
 * Quintic ease-out: t = 0.5 gives 1 + (-0.5)^5 = 0.96875.
 */
package app.ui;

import android.view.animation.Interpolator;

public final class QuinticEaseOutInterpolator implements Interpolator {
   public float getInterpolation(float t) {
      t -= 1.0F;
      return 1.0F + t * t * t * t * t;
   }
}

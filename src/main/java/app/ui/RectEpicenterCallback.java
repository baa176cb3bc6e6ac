package app.ui;

import android.graphics.Rect;
import android.transition.Transition;

/**
 * Epicenter callback that holds a fixed {@link Rect}.
 */
final class RectEpicenterCallback extends Transition.EpicenterCallback {
  final Rect epicenter;

  RectEpicenterCallback(Rect epicenter) {
    this.epicenter = epicenter;
  }

  @Override
  public Rect onGetEpicenter(Transition transition) {
    // Always the same Rect instance, so later changes to it show in every transition.
    return epicenter;
  }
}

/*
 * A LinearLayout that paints a black rounded rectangle at alpha 150 of 255 across its full
 * measured size before drawing its children; Coachmarks uses it as the dimming overlay.
 */
package ly.secret.android.ui.coachmarks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.LinearLayout;

public class TransparentPanel extends LinearLayout {

  private Paint paint;

  public TransparentPanel(Context context) {
    super(context);
    initPaint();
  }

  private void initPaint() {
    paint = new Paint();
    paint.setARGB(150, 0, 0, 0);
  }

  public void setInnerPaint(Paint p) {
    // Replaces the default paint; the new paint is used from the next draw.
    this.paint = p;
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    RectF rect = new RectF();
    rect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
    // Drawn before super.dispatchDraw so any children appear on top of the tint.
    canvas.drawRoundRect(rect, 5, 5, paint);
    super.dispatchDraw(canvas);
  }
}

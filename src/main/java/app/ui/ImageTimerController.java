/*
 * Drives an overlay view that shows another ImageView's bitmap together with a countdown.
 * showImage reveals the overlay, setTimerTag picks which timer id it follows, and updateTimer
 * refreshes the number or, once that timer goes negative, hides both timer and overlay.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ly.secret.android.R;

public class ImageTimerController {
    private View root;
    private ImageView image;
    private TextView timerText;
    private View timerContainer;
    private String timerTag;

    public ImageTimerController(View v) {
        root = v;
        image = (ImageView) v.findViewById(R.id.expandable_imageview_image);
        timerText = (TextView) v.findViewById(R.id.timer_text);
        timerContainer = v.findViewById(R.id.timer_container);
    }

    public void showImage(ImageView i, String timerId) {
        // No drawable means nothing to show, so the overlay stays as it is; a drawable that is not
        // a BitmapDrawable fails the cast below.
        if (i.getDrawable() == null) {
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) i.getDrawable()).getBitmap();
        root.setVisibility(View.VISIBLE);
        image.setImageBitmap(bitmap);
    }

    public void hide() {
        root.setVisibility(View.GONE);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        root.setOnClickListener(clickListener);
    }

    public boolean isVisible() {
        return root.getVisibility() == View.VISIBLE;
    }

    public void updateTimer(int expiry, String timerId) {
        if (timerContainer == null) {
            return;
        }
        // Updates for other timer ids, or any update before a tag is set, are ignored; for
        // example, with tag a, expiry 5 shows 5 and expiry -1 hides everything.
        if (timerTag != null && timerTag.equals(timerId)) {
            if (expiry < 0) {
                timerContainer.setVisibility(View.GONE);
                hide();
            } else {
                timerContainer.setVisibility(View.VISIBLE);
                if (timerText != null) {
                    timerText.setText(String.valueOf(expiry));
                }
            }
        }
    }

    public void setTimerTag(String timerTag) {
        this.timerTag = timerTag;
    }

    public void hideTimer() {
        if (timerContainer != null) {
            timerContainer.setVisibility(View.GONE);
        }
    }
}

/*
 * Click handler that cancels a CropImage screen; it sets RESULT_CANCELED before finishing, so the
 * starting activity gets a cancel instead of a crop result.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import ly.secret.android.ui.crop.CropImage;

public class CropCancelListener implements View.OnClickListener {
    final CropImage cropActivity;

    public CropCancelListener(CropImage cropActivity) {
        this.cropActivity = cropActivity;
    }

    @Override
    public void onClick(View v) {
        this.cropActivity.setResult(Activity.RESULT_CANCELED);
        this.cropActivity.finish();
    }
}

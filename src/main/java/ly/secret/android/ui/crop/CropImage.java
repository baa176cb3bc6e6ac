package ly.secret.android.ui.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the image at "image-path" to the aspectX:aspectY ratio around its centre, scales it to
 * outputX by outputY (scaling up only with "scaleUpIfNeeded"), and writes it back as a JPEG over
 * the same file. The result carries "image-path"; an unreadable image cancels.
 */
public class CropImage extends Activity {
    public static final String IMAGE_PATH = "image-path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent request = getIntent();
        String imagePath = request.getStringExtra(IMAGE_PATH);
        Bitmap source = imagePath == null ? null : BitmapFactory.decodeFile(imagePath);
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        int aspectX = request.getIntExtra("aspectX", 0);
        int aspectY = request.getIntExtra("aspectY", 0);
        int width = source.getWidth();
        int height = source.getHeight();
        // The largest centred rectangle of the requested ratio; no ratio keeps the whole image.
        if (aspectX > 0 && aspectY > 0) {
            if (width * aspectY > height * aspectX) {
                width = height * aspectX / aspectY;
            } else {
                height = width * aspectY / aspectX;
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                (source.getHeight() - height) / 2, width, height);

        int outputX = request.getIntExtra("outputX", 0);
        int outputY = request.getIntExtra("outputY", 0);
        boolean scaleUp = request.getBooleanExtra("scaleUpIfNeeded", false);
        if (outputX > 0 && outputY > 0 && (scaleUp || (outputX <= width && outputY <= height))) {
            cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        }

        try {
            FileOutputStream out = new FileOutputStream(imagePath);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        Intent result = new Intent();
        result.putExtra(IMAGE_PATH, imagePath);
        setResult(RESULT_OK, result);
        finish();
    }
}

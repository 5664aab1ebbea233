/*
 * Stand-in for eu.janmuller.android.simplecropimage.CropImage (simple-crop-image-lib, not served):
 * an Activity with no UI. It reads the JPEG at the "image-path" extra, cuts the largest centred
 * area of the aspect "aspectX":"aspectY", scales it (when "scale" is true) to fit within
 * "mOutputX" x "mOutputY" keeping that aspect, writes it back over the same path and returns
 * RESULT_OK with "image-path". Failure returns RESULT_CANCELED.
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {

    private static final String TAG = "CropImage";

    private static final String IMAGE_PATH = "image-path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String path = intent.getStringExtra(IMAGE_PATH);
        boolean scale = intent.getBooleanExtra("scale", false);
        int aspectX = intent.getIntExtra("aspectX", 0);
        int aspectY = intent.getIntExtra("aspectY", 0);
        int outputX = intent.getIntExtra("mOutputX", 0);
        int outputY = intent.getIntExtra("mOutputY", 0);

        if (path != null && crop(path, scale, aspectX, aspectY, outputX, outputY)) {
            setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, path));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private boolean crop(String path, boolean scale, int aspectX, int aspectY,
                         int outputX, int outputY) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            Log.w(TAG, "cannot decode " + path);
            return false;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if (aspectX > 0 && aspectY > 0) {
            // Largest area of aspectX:aspectY inside the image.
            if ((long) width * aspectY > (long) height * aspectX) {
                cropWidth = (int) ((long) height * aspectX / aspectY);
            } else {
                cropHeight = (int) ((long) width * aspectY / aspectX);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2,
                (height - cropHeight) / 2, cropWidth, cropHeight);

        Bitmap result = cropped;
        if (scale && outputX > 0 && outputY > 0) {
            float factor = Math.min((float) outputX / cropWidth, (float) outputY / cropHeight);
            int targetWidth = Math.max(1, Math.round(cropWidth * factor));
            int targetHeight = Math.max(1, Math.round(cropHeight * factor));
            result = Bitmap.createScaledBitmap(cropped, targetWidth, targetHeight, true);
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return result.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + path, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}

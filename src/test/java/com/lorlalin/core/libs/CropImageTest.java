package com.lorlalin.core.libs;

import com.lorlalin.core.app.TacitApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.EditFeatureActivity;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import eu.janmuller.android.simplecropimage.CropImage;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageTest {

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /** A picture picked for a special is cropped to 3:2 within 500 px and shown from the returned path. */
    @Test
    public void pickedPhotoIsCroppedAndShown() throws Exception {
        AppHarness.startApp(TacitApp.class);
        EditFeatureActivity screen = Robolectric.buildActivity(EditFeatureActivity.class,
                new Intent().putExtra(EditFeatureActivity.EXTRA_RESTAURANT_ID, 1)).setup().get();
        ShadowActivity shadow = shadowOf(screen);

        new EditFeatureActivity.FeatureAction().onClick(screen, null, DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadow.getNextStartedActivity();
        File picked = new File(screen.getCacheDir(), "picked.jpg");
        Bitmap photo = Bitmap.createBitmap(1200, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent cropIntent = shadow.getNextStartedActivity();
        assertEquals(CropImage.class.getName(), cropIntent.getComponent().getClassName());
        Activity crop = Robolectric.buildActivity(CropImage.class, cropIntent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        String path = result.getStringExtra("image-path");
        assertEquals(cropIntent.getStringExtra("image-path"), path);
        shadow.receiveResult(cropIntent, Activity.RESULT_OK, result);

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        assertEquals(500, bounds.outWidth);
        assertEquals(333, bounds.outHeight);
        final ImageView image = screen.findViewById(R.id.feature_image);
        assertTrue(AppHarness.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 500, 10000));
    }
}

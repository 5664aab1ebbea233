/*
 * Checks that a gallery photo chosen for the avatar is cropped, uploaded and kept. The test plays
 * the system's part: it takes each intent that the landing activity starts from its shadow and
 * answers it with receiveResult. First it answers the pick with a JPEG written to the cache
 * directory. Then it answers the crop with whatever result the built CropImage activity set.
 * Native graphics mode lets Bitmap make and compress real pixels. Success is checked on the app's
 * own customer and again on the customer that a new sign-in returns.
 */
package com.lorlalin.core.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.LandingActivityMaegan;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.fragments.LeftSlideFragment;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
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
public class AvatarTest {
    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /** A photo picked from the gallery through the drawer's camera icon is cropped and held by the server as the avatar. */
    @Test
    public void pickedPhotoIsUploadedAsTheAvatar() throws Exception {
        TacitApp app = CustomerApp.startSignedIn();
        LandingActivityMaegan landing = Robolectric.buildActivity(LandingActivityMaegan.class).setup().get();
        ShadowActivity shadow = shadowOf(landing);
        // The drawer menu is the fragment in nav_view; its edit-profile icon opens the chooser
        // that is later found under the PICTURE tag.
        LeftSlideFragment menu = (LeftSlideFragment) landing.getSupportFragmentManager().findFragmentById(R.id.nav_view);
        menu.getView().findViewById(R.id.edit_profile_icon).performClick();
        // The short idle lets the chooser be added before it is looked up by tag.
        AppHarness.idleFor(100);
        AlertFragment chooser = (AlertFragment) landing.getSupportFragmentManager().findFragmentByTag("PICTURE");
        chooser.onClick(chooser.getDialog(), 1); // the gallery item

        // The next started intent must be ACTION_PICK, which shows that item 1 led to a gallery
        // pick.
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(landing.getCacheDir(), "picked.jpg");
        // A 400 by 600 blue image saved as a JPEG at quality 90 gives the crop screen a real file
        // to read through the file Uri.
        Bitmap photo = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent cropIntent = shadow.getNextStartedActivity();
        assertEquals(CropImage.class.getName(), cropIntent.getComponent().getClassName());
        // setup runs CropImage on the app's own intent; its result code and intent are then handed
        // back to the landing activity, as if the crop screen had closed.
        Activity crop = Robolectric.buildActivity(CropImage.class, cropIntent).setup().get();
        shadow.receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // the upload sets the avatar's address on the customer when the server took it
        assertTrue(AppHarness.idleUntil(() -> !app.getCustomerManager().getCustomer().getAvatarUrl().isEmpty(), 10000));
        // A new sign-in reads the customer back from the server, so this checks that the address
        // was stored there and not only locally.
        assertFalse(CustomerApp.serverCustomer().getAvatarUrl().isEmpty());
    }
}

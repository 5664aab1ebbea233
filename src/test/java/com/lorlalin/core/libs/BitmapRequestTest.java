/*
 * Checks that a BitmapRequest built from an AssetFileDescriptor over a freshly written PNG decodes
 * a bitmap and closes that descriptor afterwards.
 */
package com.lorlalin.core.libs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.requests.bitmap.BitmapRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BitmapRequestTest {

    /** A bitmap read from a file descriptor leaves the file closed once it is decoded. */
    @Test
    public void bitmapFromADescriptorClosesItsFile() throws Exception {
        File png = File.createTempFile("dot", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 2x2 ARGB image written as PNG gives the decoder real file content; the quality
            // argument has no effect on lossless PNG.
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ParcelFileDescriptor file = ParcelFileDescriptor.open(png, ParcelFileDescriptor.MODE_READ_ONLY);
        // Offset 0 with UNKNOWN_LENGTH makes the asset descriptor cover the whole file.
        BitmapRequest request = BitmapRequest.fromAssetFileDescriptor(new AssetFileDescriptor(file, 0, AssetFileDescriptor.UNKNOWN_LENGTH));
        assertNotNull(request.execute(RequestContext.createDefaultContext(RuntimeEnvironment.getApplication(), request)));
        // valid() turns false once the descriptor is closed, so the request itself must close the
        // file it was given.
        assertFalse(file.getFileDescriptor().valid());
    }
}

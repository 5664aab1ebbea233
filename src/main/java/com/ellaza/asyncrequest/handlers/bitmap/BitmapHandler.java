/*
 * Decodes the stream of an HTTP result into a Bitmap inside a BitmapResult, and can downsample it
 * toward a preferred size. With no positive preferred dimension it decodes in one pass. Otherwise
 * it reads only the bounds, picks a sample size, rewinds the stream and decodes again. Decode
 * failures become a ResponseError, and the raw result is closed on every path.
 */
package com.ellaza.asyncrequest.handlers.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.ResultHandler;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;
import com.ellaza.asyncrequest.requests.http.HttpResult;
import com.ellaza.asyncrequest.result.BitmapResult;

import java.io.BufferedInputStream;
import java.io.IOException;

public class BitmapHandler implements ResultHandler<HttpResult, BitmapResult> {

    /**
     * Zero or negative means no limit on that axis; the no-arg constructor leaves both at 0, which
     * turns downsampling off.
     */
    private int mPreferedWidth;
    private int mPreferedHeight;

    public BitmapHandler() {

    }

    public BitmapHandler(int preferedWidth, int preferedHeight) {
        this.mPreferedWidth = preferedWidth;
        this.mPreferedHeight = preferedHeight;
    }

    @Override
    public BitmapResult handle(@NonNull RequestContext rCtx, HttpResult rawResult) throws ResponseError, RequestCanceledException {

        try {
            // Buffered so the stream supports the mark and reset that the two-pass decode needs.
            BufferedInputStream inStream = new BufferedInputStream(rawResult.getStream());
            Bitmap bitmap;
            if (mPreferedWidth <= 0 && mPreferedHeight <= 0) {
                bitmap = BitmapFactory.decodeStream(inStream);
            } else {
                // Read only the image bounds first, then rewind and decode with a sample size
                inStream.mark(Integer.MAX_VALUE);
                BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                bmpFactoryOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inStream, null, bmpFactoryOptions);
                // Actual size divided by preferred size, rounded up; e.g. a 1000 px wide image
                // with preferred width 300 gives ceil(3.33) = 4. A non-positive preference yields
                // 1, so that axis never constrains the result.
                int heightRatio = mPreferedHeight > 0 ? (int) Math.ceil((float)bmpFactoryOptions.outHeight / (float)mPreferedHeight) : 1;
                int widthRatio = mPreferedWidth > 0 ? (int) Math.ceil((float)bmpFactoryOptions.outWidth / (float)mPreferedWidth) : 1;
                if (heightRatio > 1 || widthRatio > 1) {
                    // The larger ratio wins so both dimensions fit their preference; if neither
                    // exceeds 1, inSampleSize keeps its default and the image decodes at full
                    // size.
                    if (heightRatio > widthRatio) {
                        bmpFactoryOptions.inSampleSize = heightRatio;
                    } else {
                        bmpFactoryOptions.inSampleSize = widthRatio;
                    }
                }
                bmpFactoryOptions.inJustDecodeBounds = false;
                try {
                    // Rewinds to the mark so the second decode starts from the first byte.
                    inStream.reset();
                } catch (IOException e) {
                    throw new ResponseError(e);
                }
                bitmap = BitmapFactory.decodeStream(inStream, null, bmpFactoryOptions);
            }

            // decodeStream returns null for data it cannot decode, and that is turned into an
            // error.
            if (bitmap != null) {
                return new BitmapResult(bitmap);
            } else {
                throw new ResponseError("Cannot decode bitmap stream");
            }
        } catch (ResponseError e) {
            // Rethrown as is so the generic catch below does not wrap it again.
            throw e;
        } catch (Exception e) {
            throw new ResponseError(e);
        } finally {
            try {
                // A close failure is only printed, so it never replaces the result or an error
                // already leaving.
                rawResult.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

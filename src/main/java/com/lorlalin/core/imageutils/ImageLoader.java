package com.lorlalin.core.imageutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into ImageViews off the main thread. A loaded image is kept in a memory
 * cache and its download in a file cache (in the app's cache directory), both shared by every
 * loader. When an ImageView is given another URL before an earlier load finishes, the earlier
 * image is not shown in it.
 * <p>
 * While an image loads, and when it cannot be loaded, the view shows the placeholder resource
 * given to the constructor; with no placeholder it is cleared while loading. A loader made with
 * keepImageWhileLoading true leaves the view's current image in place instead.
 */
public class ImageLoader {

    private static final String TAG = ImageLoader.class.getSimpleName();
    private static final int CONNECT_TIMEOUT_MS = 30000;
    private static final int READ_TIMEOUT_MS = 30000;

    /** The memory cache uses an eighth of the heap, counted in kilobytes. */
    private static final LruCache<String, Bitmap> sMemoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(5);
    /** The URL each view should show last. */
    private static final Map<ImageView, String> sImageViews =
            Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    private final File mCacheDir;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mStubId;
    private final boolean mKeepImageWhileLoading;

    public ImageLoader(Context context) {
        this(context, 0, false);
    }

    public ImageLoader(Context context, int stubId) {
        this(context, stubId, false);
    }

    public ImageLoader(Context context, boolean keepImageWhileLoading) {
        this(context, 0, keepImageWhileLoading);
    }

    private ImageLoader(Context context, int stubId, boolean keepImageWhileLoading) {
        mCacheDir = new File(context.getApplicationContext().getCacheDir(), "images");
        mCacheDir.mkdirs();
        mStubId = stubId;
        mKeepImageWhileLoading = keepImageWhileLoading;
    }

    public void DisplayImage(String url, ImageView imageView) {
        sImageViews.put(imageView, url);
        Bitmap bitmap = sMemoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        sExecutor.submit(new PhotoLoader(url, imageView));
        if (!mKeepImageWhileLoading) {
            if (mStubId != 0) {
                imageView.setImageResource(mStubId);
            } else {
                imageView.setImageDrawable(null);
            }
        }
    }

    /**
     * The image from the file cache, or downloaded into it first. Null when it cannot be
     * downloaded or decoded.
     */
    private Bitmap getBitmap(String url) {
        File file = new File(mCacheDir, String.valueOf(url.hashCode()));
        if (file.exists()) {
            Bitmap cached = BitmapFactory.decodeFile(file.getPath());
            if (cached != null) {
                return cached;
            }
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            InputStream is = connection.getInputStream();
            OutputStream os = new FileOutputStream(file);
            Utils.CopyStream(is, os);
            os.close();
            is.close();
            connection.disconnect();
            return BitmapFactory.decodeFile(file.getPath());
        } catch (Exception e) {
            Log.w(TAG, "Cannot load image " + url, e);
            return null;
        }
    }

    /**
     * True when the view has been given another URL since this load started.
     */
    private boolean imageViewReused(String url, ImageView imageView) {
        String latest = sImageViews.get(imageView);
        return latest == null || !latest.equals(url);
    }

    private class PhotoLoader implements Runnable {
        private final String mUrl;
        private final ImageView mImageView;

        PhotoLoader(String url, ImageView imageView) {
            mUrl = url;
            mImageView = imageView;
        }

        @Override
        public void run() {
            if (imageViewReused(mUrl, mImageView)) {
                return;
            }
            final Bitmap bitmap = getBitmap(mUrl);
            if (bitmap != null) {
                sMemoryCache.put(mUrl, bitmap);
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (imageViewReused(mUrl, mImageView)) {
                        return;
                    }
                    if (bitmap != null) {
                        mImageView.setImageBitmap(bitmap);
                    } else if (mStubId != 0) {
                        mImageView.setImageResource(mStubId);
                    }
                }
            });
        }
    }
}

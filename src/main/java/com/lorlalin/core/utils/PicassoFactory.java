/*
 * Builds a Picasso instance and installs it as the global singleton. The instance has debug
 * indicators and logging on, a UrlConnectionDownloader, an LRU memory cache of
 * ConfigConstants.MAX_MEMORY_CACHE_SIZE and RGB_565 bitmaps. setUp must run before Picasso's
 * default instance is first requested.
 */
package com.lorlalin.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

public class PicassoFactory {

    private static Picasso getPicasso(Context context) {
        Picasso.Builder builder = new Picasso.Builder(context).indicatorsEnabled(true).loggingEnabled(true);
        UrlConnectionDownloader downloader = new UrlConnectionDownloader(context);
        builder.downloader(downloader);
        builder.memoryCache(new LruCache(ConfigConstants.MAX_MEMORY_CACHE_SIZE));
        builder.defaultBitmapConfig(Bitmap.Config.RGB_565);
        return builder.build();
    }

    public static void setUp(@NonNull Context context) {
        Picasso.setSingletonInstance(getPicasso(context));
    }

}

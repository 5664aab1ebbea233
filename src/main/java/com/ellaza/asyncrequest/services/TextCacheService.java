/*
 * Caches a single String in the file given at construction, storing, loading and deleting it
 * through DiskCacheUtils; it is looked up in a request context under NAME.
 */
package com.ellaza.asyncrequest.services;

import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.RequestService;
import com.ellaza.asyncrequest.util.DiskCacheUtils;

import java.io.File;

/**
 * This class helps to cache {@link String} objects. All data is stored in file.
 */
public class TextCacheService implements RequestService {

    public static final String NAME = "services.TextCacheService";

    private File mCacheFile;

    public TextCacheService(File cacheFile) {
        mCacheFile = cacheFile;
    }

    public String loadTextFromCache() {
        // The cast assumes the file was written by storeTextInCache; other data there would cause
        // a ClassCastException.
        return (String) DiskCacheUtils.loadDataFromCache(mCacheFile);
    }

    public void storeTextInCache(String text) {
        DiskCacheUtils.storeDataInCache(mCacheFile, text);
    }

    public void remove() {
        DiskCacheUtils.removeDataInCache(mCacheFile);
    }

    @Override
    @NonNull
    public String getName() {
        return NAME;
    }
}

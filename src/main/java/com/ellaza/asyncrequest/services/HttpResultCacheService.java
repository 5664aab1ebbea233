/*
 * Caches one HTTP result in the file given at construction. Storing turns the result into a
 * serializable HttpResultData snapshot and hands it to DiskCacheUtils. Loading reads that snapshot
 * back and rebuilds an HttpResult from it, and remove deletes it.
 */
package com.ellaza.asyncrequest.services;

import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.RequestService;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;
import com.ellaza.asyncrequest.requests.http.HttpResult;
import com.ellaza.asyncrequest.util.DiskCacheUtils;

import java.io.File;

/**
 * This class helps to cache {@link HttpResult}. All data is stored in file.
 */
public class HttpResultCacheService implements RequestService {

    public static final String NAME = "services.HttpResultCacheService";

    private File mCacheFile;

    public HttpResultCacheService(File cacheFile) {
        mCacheFile = cacheFile;
    }

    public HttpResult loadHttpResultFromCache() {
        // The loaded object is used as an HttpResultData directly, so the file must hold data
        // written by storeHttpResultInCache.
        HttpResultData hrd = DiskCacheUtils.loadDataFromCache(mCacheFile);
        return hrd.toHttpResult();
    }

    public void storeHttpResultInCache(HttpResult httpResult) throws ResponseError, RequestCanceledException {
        // HttpResultData.from reads code, headers and content here, so errors raised while reading
        // the live result reach the caller.
        DiskCacheUtils.storeDataInCache(mCacheFile, HttpResultData.from(httpResult));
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

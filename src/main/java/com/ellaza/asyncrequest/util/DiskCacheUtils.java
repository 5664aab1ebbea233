package com.ellaza.asyncrequest.util;

import android.os.Bundle;
import android.util.Log;

import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.RequestExecutor;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;
import com.ellaza.asyncrequest.executors.ThreadExecutor;
import com.ellaza.asyncrequest.requests.task.TaskRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * <p>
 * Utility class for easy using request/response objects in cache.
 */
public final class DiskCacheUtils {
    private static final String TAG = DiskCacheUtils.class.getSimpleName();
    public static final String TEMP_FILE_EXT = ".tmp";

    /**
     * Thrown by loadDataFromCacheAsync whenever loading yields null: missing file, read error, or
     * a stored null object.
     */
    public static class CacheFileNotFoundException extends RuntimeException {}

    /**
     * Both async methods run their tasks on this one shared executor instance.
     */
    private static final RequestExecutor sExecutor = ThreadExecutor.getInstance();

    /**
     * Stores data object to cache file as serializable object.
     *
     * @param cacheFile cache file to store data
     * @param data      data object to store
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static void storeDataInCache(File cacheFile, Object data) {
        // Data goes to a sibling temp file first and is renamed over cacheFile only after a
        // complete write, so an interrupted write leaves the previous cache file untouched.
        // IOExceptions are caught and logged here, never thrown to the caller.
        File tmpFile = new File(cacheFile.getPath() + TEMP_FILE_EXT);
        FileOutputStream fos = null;
        // Appends further .tmp suffixes until the name is unused, e.g. if data.bin.tmp exists the
        // temp file becomes data.bin.tmp.tmp.
        synchronized (DiskCacheUtils.class) {
            while (tmpFile.exists()) tmpFile = new File(tmpFile.getPath() + TEMP_FILE_EXT);
            try {
                tmpFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            fos = new FileOutputStream(tmpFile);
            ObjectOutputStream os = new ObjectOutputStream(new BufferedOutputStream(fos));
            os.writeObject(data);
            os.flush();
            os.close();
            fos.close();
            // Nulled so the finally block does not close the stream a second time.
            fos = null;
            // Shares the class lock with the open in loadDataFromCache, so a reader never opens
            // cacheFile while the rename replaces it.
            synchronized (DiskCacheUtils.class) {
                if (!new File(tmpFile.getPath()).renameTo(cacheFile)) Log.d(DiskCacheUtils.class.getSimpleName(), "Cannot rename file");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // After a successful rename the temp path no longer exists, so this only removes a
            // temp file left behind by a failed write or rename.
            tmpFile.delete();
        }
    }

    /**
     * Asynchronously stores data object to cache file as serializable object.<br/>
     * As result this method return AsyncResult object with <b>boolean</b> flag,
     * which is <b>true</b> once the store attempt has finished.
     *
     * @param cacheFile cache file to store data
     * @param data      data object to store
     * @return AsyncResult object
     * @see AsyncResult
     */
    public static AsyncResult<Boolean> storeDataInCacheAsync(final File cacheFile,
                                                             final Object data) {
        // Resolves to true even when nothing was stored, because storeDataInCache only logs its
        // failures.
        TaskRequest<Boolean> task = new TaskRequest<Boolean>() {
            @Override
            public Boolean executeTask(RequestContext ctx, Bundle args) throws ResponseError,
                    RequestCanceledException {
                storeDataInCache(cacheFile, data);
                return true;
            }
        };
        return ExecutorUtils.execute(sExecutor, task);
    }

    /**
     * Loads data object from cache file as serializable object.
     *
     * @param cacheFile cache file to load data from
     * @param <T>       type of data object
     * @return data object if file exists and loaded successfully, null otherwise
     */
    public static <T> T loadDataFromCache(File cacheFile) {
        // Returns null instead of throwing when the file is missing, cannot be read or holds an
        // incompatible class.
        FileInputStream fis = null;
        synchronized (DiskCacheUtils.class) {
            if (cacheFile.exists()) try {
                fis = new FileInputStream(cacheFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        ObjectInputStream is;
        if (fis != null) {
            is = null;
            try {
                is = new ObjectInputStream(new BufferedInputStream(fis));
                @SuppressWarnings("unchecked") final T data = (T) is.readObject();
                return data;
            } catch (InvalidClassException e) {
                Log.d(TAG, "loadDataFromCache: wrong");
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close(fis, is);
            }
        }
        return null;
    }

    /**
     * fis must be non-null. Closing is also closes fis, and closing an already closed
     * FileInputStream again is harmless.
     */
    protected static void close(FileInputStream fis, ObjectInputStream is) {
        if (is != null) try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asynchronously loads data object from cache file as serializable object.<br/>
     * If no data could be loaded, then <b>CacheFileNotFoundException</b> generated.
     *
     * @param cacheFile cache file to load data from
     * @param listener  response listener for catching generated result
     * @param <T>       type of data object
     * @return AsyncResult object
     * @see CacheFileNotFoundException
     */
    public static <T> AsyncResult<T> loadDataFromCacheAsync(final File cacheFile,
                                                            ResponseListener<T> listener) {
        TaskRequest<T> task = new TaskRequest<T>() {
            @Override
            public T executeTask(RequestContext ctx, Bundle args) throws ResponseError,
                    RequestCanceledException {
                // A null result becomes an error response, so a cached null object looks the same
                // as a missing file.
                T data = loadDataFromCache(cacheFile);
                if (data != null) return data;
                throw new CacheFileNotFoundException();
            }
        };
        return ExecutorUtils.execute(sExecutor, task, listener);
    }

    /**
     * Removes data object from cache by deleting the cache file.
     *
     * @param cacheFile cache file to remove data from
     */
    public static void removeDataInCache(File cacheFile) {
        cacheFile.delete();
    }

    private DiskCacheUtils() {
    }
}

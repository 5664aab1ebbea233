/*
 * Downloads image files over HTTP with OkHttp into the cache manager's picture directory, and can
 * empty that directory again. loadSource turns each file name into one or two URLs through
 * ImageUtils, chosen by the picture group. It then downloads each URL in turn on the calling
 * thread. A failed download is logged and skipped, so the rest of the list still runs.
 */
package com.lorlalin.core.new_arch.data.source;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.webkit.URLUtil;

import com.lorlalin.core.managers.CacheManager;
import com.lorlalin.core.utils.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImageLoaderSource {
    private final CacheManager mCacheManager;
    private final Context mContext;

    /**
     * One client is built in the constructor and reused for every download this instance makes.
     */
    OkHttpClient mClient;

    public ImageLoaderSource(CacheManager manager) {
        mCacheManager = manager;
        mContext = mCacheManager.getManagerContext().getAppContext();

        mClient = new OkHttpClient();
    }


    /**
     * Blocks until every request has finished and returns true whatever happened to the individual
     * downloads; an empty list makes no requests. Menu items and menu/group pictures fetch two
     * suffixed variants per name, events and logo/bag fetch one, and any other picType fetches
     * nothing.
     */
    public boolean loadSource(@NonNull List<String> listFiles, int picType) {
        for (String fileName : listFiles) {
            switch (picType) {
                case PicGroup.PIC_MENU_ITEMS:
                    loadUrl(ImageUtils.makeImageUrl(mContext, fileName, "_D@2X"));
                    loadUrl(ImageUtils.makeImageUrl(mContext, fileName, "_L@2X"));
                    break;
                case PicGroup.PIC_MENU_AND_MENU_ITEM_GROUPS:
                    loadUrl(ImageUtils.makeImageUrl(mContext, fileName));
                    loadUrl(ImageUtils.makeImageUrl(mContext, fileName, "@2X"));
                    break;
                case PicGroup.PIC_MENU_EVENTS:
                    loadUrl(ImageUtils.makeImageUrl(mContext, fileName, "_T@2X"));
                    break;
                case PicGroup.PIC_LOGO_AND_BAG:
                    loadUrl(ImageUtils.makeImageUrl(mContext, fileName, "@2X"));
                    break;
                default:
            }

        }
        return true;
    }

    /**
     * Catches every exception from the download and logs its message, so one bad URL does not stop
     * the loop in loadSource.
     */
    private void loadUrl(String urlFile){
        try {
            downloadFileSync(urlFile);
        } catch (Exception e) {
            Log.e("Error eer: ", e.getMessage());
        }
    }

    /**
     * Deletes only the direct children of the picture directory and leaves the directory itself in
     * place.
     */
    public void deleteFolder(){
        File picDir = mCacheManager.getPicDir();
        if (picDir.isDirectory()) {
            String[] children = picDir.list();
            for (String child : children) {
                new File(picDir, child).delete();
            }
        }
    }

    private void downloadFileSync(String url) throws Exception {

        Request request = new Request.Builder().url(url).build();
        Response response = mClient.newCall(request).execute();

        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Failed to download file: " + response);
        }
        // The local name is guessed from the URL, so two URLs that yield the same name overwrite
        // the same cached file.
        File file = mCacheManager.getPicFile(URLUtil.guessFileName(url, null, null));
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(response.body().bytes());
        } catch (IOException e) {
            // Removes the partly written file before rethrowing, so a failed read does not leave a
            // truncated image in the cache.
            file.delete();
            throw e;
        } finally {
            fos.close();
        }

    }

}

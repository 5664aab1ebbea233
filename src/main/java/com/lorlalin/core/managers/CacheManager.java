/*
 * Keeps two per-environment directories: a cache directory under the app's cache storage and a
 * picture directory under its files storage. Cache file names are built from a class's lowercased
 * simple name, optional "_"-joined ids and a ".cache" suffix, so every getCacheFile variant and
 * getCacheFilesByFilterName agree on one naming scheme. cleanUpCache trims the cache directory by
 * total size, while cleanCache hands each file to DiskCacheUtils. The manager also holds one
 * OrderMenuItem that getExtraOrderMenuItem hands out once.
 */
package com.lorlalin.core.managers;

import android.support.annotation.NonNull;
import android.util.Log;

import com.ellaza.asyncrequest.util.DiskCacheUtils;
import com.lorlalin.core.api.model.Identifiable;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.app.ManagerContext;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

public class CacheManager extends BaseManager {

    private static final String TAG = CacheManager.class.getSimpleName();

    private File mCacheDir;

    private File mPicDir;

    public CacheManager(ManagerContext context) {
        super(context);

        // Resolves to <cache dir>/<lowercased env config path>/mc, so each environment keeps
        // separate cache files.
        mCacheDir = new File(new File(
                context.getAppContext().getCacheDir(),                                                  // Device storage - cache dir
                getManagerContext().getSettings().getEnvConfigPath().toString().toLowerCase()),         // environment dir
                "mc");
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }

        // Pictures are kept in the files dir, since Android may remove files from the cache dir
        mPicDir = new File(new File(
                context.getAppContext().getFilesDir(),                                                  // Device storage - files dir
                getManagerContext().getSettings().getEnvConfigPath().toString().toLowerCase()),         // environment dir
                "pic");                                                                                 // pic - picture dir
        if (!mPicDir.exists()) {
            mPicDir.mkdirs();
        }
    }

    /**
     *  Keeps cache files, counted from the most recently modified, until their total size exceeds
     *  the given limit, and deletes the rest together with all ".tmp" files.
     *
     * @param maxCacheSize max total size of the kept cache files, in bytes
     */
    public void cleanUpCache(final long maxCacheSize) {

        try {
            final long now = System.currentTimeMillis();

            File[] files = mCacheDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isFile();
                }
            });

            // listFiles returns null when the directory cannot be read, and both null and empty
            // skip the work and the timing log.
            if (files != null && files.length > 0) {

                // Sorts newest first by lastModified, and compares by sign so the long difference
                // is never cut down to an int.
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File lhs, File rhs) {
                        long diff = rhs.lastModified() - lhs.lastModified();
                        return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
                    }
                });

                long totalSize = 0;
                for (File file : files) {
                    // Files are kept while the running total is still within the limit, so the
                    // kept total can pass it by one file. Example with a limit of 100 and
                    // newest-first sizes 60, 50, 30: the 60 is kept (0 <= 100, total 60), the 50
                    // is kept (60 <= 100, total 110), and the 30 is deleted because 110 > 100. A
                    // ".tmp" file is deleted whatever the total.
                    if (totalSize <= maxCacheSize && !file.getName().endsWith(".tmp")) {
                        totalSize += file.length();
                    } else {
                        boolean deleted = file.delete();
                        if (!deleted) {
                            // a file that could not be deleted still takes space
                            totalSize += file.length();
                        }
                    }
                }
                Log.d(getClass().getSimpleName(), "Cache cleaning has taken " + (System.currentTimeMillis() - now) + " msecs");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes every regular file in the cache directory to DiskCacheUtils regardless of age or
     * size. Subdirectories are skipped by the filter, and exceptions are printed rather than
     * thrown.
     */
    public void cleanCache() {

        try {
            final long now = System.currentTimeMillis();

            File[] files = mCacheDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isFile();
                }
            });

            if (files != null && files.length > 0) {
                for (File file : files) {
                    DiskCacheUtils.removeDataInCache(file);
                }
                Log.d(getClass().getSimpleName(), "Cache cleaning has taken " + (System.currentTimeMillis() - now) + " msecs");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public File getCacheFile(String filename) {
        final String cacheFilePath = filename + ".cache";

        // Recreates the directory in case it was removed after construction, so callers can write
        // to the returned file.
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }

        return new File(mCacheDir, cacheFilePath);
    }

    /**
     * Example: getCacheFile(Foo.class, 3, 7) gives "foo_3_7.cache", and with no ids it gives
     * "foo.cache".
     */
    public File getCacheFile(Class<?> clazz, int... ids) {
        StringBuilder filename = formMainPart(clazz);

        if (ids != null && ids.length > 0) {
            for (int id : ids) {
                filename.append("_");
                filename.append(id);
            }
        }
        return getCacheFile(filename.toString());
    }

    public File[] getCacheFilesByFilterName(Class<?> clazz) {
        final StringBuilder filename = formMainPart(clazz);
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }
        // Matches by prefix only, so "foo" also matches "foobar_1.cache". The result is null if
        // the listing fails.
        return mCacheDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(filename.toString());
            }
        });
    }

    @NonNull
    private StringBuilder formMainPart(Class<?> clazz) {
        StringBuilder filename = new StringBuilder();
        // Array classes are named after their element type, so Foo[].class gives "foo_list".
        if (clazz.isArray()) {
            filename.append(
                    clazz.getComponentType().getSimpleName().toLowerCase()
            );
            filename.append("_list");
        } else {
            filename.append(clazz.getSimpleName().toLowerCase());
        }
        return filename;
    }

    public File getCacheFileWithString(Class<?> clazz, String... ids) {
        StringBuilder filename = formMainPart(clazz);

        if (ids != null && ids.length > 0) {
            for (String id : ids) {
                filename.append("_");
                filename.append(id);
            }
        }
        return getCacheFile(filename.toString());
    }

    public <T extends Identifiable> File getCacheFile(T obj) {
        // Uses the object's runtime class, so a subclass instance gets a file under its own
        // lowercased name.
        return getCacheFile(obj.getClass(), obj.getId());
    }

    /**
     * Unlike cache files, picture names are used as given, with no suffix added.
     */
    public File getPicFile(String filename) {
        if (!mPicDir.exists()) {
            mPicDir.mkdirs();
        }
        return new File(mPicDir, filename);
    }

    public File getPicDir() {
        return mPicDir;
    }

    /**
     * Public, so code reading the field directly sees the item without clearing it.
     */
    public OrderMenuItem extraOrderMenuItem;

    public void storeExtraOrderMenuItem(final OrderMenuItem orderMenuItem) {
        extraOrderMenuItem = orderMenuItem;
    }

    /**
     * One-shot handoff: returns the stored item and clears it, so a second call returns null until
     * something is stored again.
     */
    public OrderMenuItem getExtraOrderMenuItem() {
        final OrderMenuItem returnOrderMenuItem = extraOrderMenuItem;
        storeExtraOrderMenuItem(null);
        return returnOrderMenuItem;
    }
}

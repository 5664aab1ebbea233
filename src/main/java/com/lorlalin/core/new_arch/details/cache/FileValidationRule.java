/*
 * Judges a cache file fresh while its last modification is recent enough.
 */
package com.lorlalin.core.new_arch.details.cache;

import java.io.File;

public class FileValidationRule implements CacheValidationRule {
    private final long mCacheExpirationDelay;
    private final File mCacheFile;

    public FileValidationRule(File cacheFile, long cacheExpirationDelay) {
        mCacheExpirationDelay = cacheExpirationDelay;
        mCacheFile = cacheFile;
    }

    @Override
    public boolean isValid() {
        // A missing file reports 0 and fails; with delay 60000, a file modified 30 seconds ago
        // passes.
        return mCacheFile.lastModified() > (System.currentTimeMillis() - mCacheExpirationDelay);
    }
}

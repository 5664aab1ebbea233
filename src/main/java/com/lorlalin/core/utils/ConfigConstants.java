/*
 * Sets cache limits: 40 MB on disk, and a quarter of the maximum heap in memory.
 */
package com.lorlalin.core.utils;

public class ConfigConstants {

    private static final int MAX_HEAP_SIZE = (int) Runtime.getRuntime()
        .maxMemory();

    public final static int MAX_DISK_CACHE_SIZE = 40 * ByteConstants.MB;

    public final static int MAX_MEMORY_CACHE_SIZE = MAX_HEAP_SIZE / 4;

}

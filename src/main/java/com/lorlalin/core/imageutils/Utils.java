/*
 * Copies every byte from an input stream to an output stream in 1024-byte chunks until read
 * returns -1. Any failure is wrapped in a RuntimeException, and neither stream is closed or
 * flushed.
 */
package com.lorlalin.core.imageutils;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class containing some static utility methods.
 */
public class Utils {

    public static void CopyStream(InputStream inputStream, OutputStream outputStream) {
        final int bufferSize = 1024;

        try {
            final byte bytes[] = new byte[bufferSize];
            for (;;) {
                int count = inputStream.read(bytes, 0, bufferSize);
                if (count == -1)
                    break;
                outputStream.write(bytes, 0, count);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}

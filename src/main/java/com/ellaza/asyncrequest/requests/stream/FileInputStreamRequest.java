/*
 * Opens a local file as a FileInputStream when the request executes. fromFile, also reached from
 * fromFilePath, which wraps the path in a File, rejects null and stores the File as a Serializable
 * under KEY_FILE in the argument Bundle; execute reads it back and opens the stream. A missing or
 * unopenable file prints its stack trace and becomes a ResponseError. The stream is returned open,
 * so the receiver must close it.
 */
package com.ellaza.asyncrequest.requests.stream;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.Request;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class FileInputStreamRequest extends Request<FileInputStream> {

    public FileInputStreamRequest() {
    }

    public static FileInputStreamRequest fromFilePath(String filePath) {
        return fromFile(new File(filePath));
    }

    public static FileInputStreamRequest fromFile(File file) {
        if (file == null) {
            throw new IllegalArgumentException();
        }
        final FileInputStreamRequest request = new FileInputStreamRequest();
        request.getRequestArguments().putSerializable(KEY_FILE, file);
        return request;
    }

    @Override
    public FileInputStream execute(@NonNull RequestContext rCtx) throws ResponseError, RequestCanceledException {
        final Bundle args = getRequestArguments();
        final File file = (File) args.getSerializable(KEY_FILE);
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new ResponseError(e);
        }
    }

    private static final String KEY_FILE = "FILE";
}

/*
 * Gives access to one HTTP response and caches its body, since the underlying stream can be read
 * only once. Subclasses supply the code, headers and raw stream; getContent and getString read
 * that stream on first use and keep the bytes or the decoded text. Later calls in the other form
 * are served from whichever cache already exists, so these methods read the stream at most once.
 */
package com.ellaza.asyncrequest.requests.http;

import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;
import com.ellaza.asyncrequest.util.CommonUtils;
import com.ellaza.asyncrequest.util.DebugUtils;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

public abstract class HttpResult implements Closeable, DebugUtils.Debuggable {

    /**
     * Raw body bytes, filled either from the stream or by re-encoding mTextContent.
     */
    private byte[] mContent;
    /**
     * Decoded text; mTextCharset holds the charset it was decoded with and stays null until text
     * has been read once.
     */
    private String mTextContent;
    private String mTextCharset;

    public abstract int getCode() throws ResponseError, RequestCanceledException;
    public abstract InputStream getStream() throws ResponseError, RequestCanceledException ;
    public abstract Map<String, String> getHeaders() throws ResponseError, RequestCanceledException;

    public byte[] getContent() throws ResponseError, RequestCanceledException {
        if (mContent == null) {
            readContent();
        }
        return mContent;
    }

    /**
     * Decodes again only when the charset differs from the cached one; asking for UTF-8 twice
     * reads once.
     */
    public String getString(String charsetName) throws ResponseError, RequestCanceledException {
        if (mTextCharset == null || !mTextCharset.equals(charsetName)) {
            readText(charsetName);
        }
        return mTextContent;
    }

    public String getString() throws ResponseError, RequestCanceledException {
        return getString("UTF-8");
    }

    /**
     * Once text has been decoded the stream is used up, so the bytes are rebuilt by encoding the
     * text with that same charset instead of reading again.
     */
    private void readContent() throws ResponseError, RequestCanceledException {
        if (mTextCharset == null) {
            try {
                mContent = CommonUtils.streamToBytes(getStream());
            } catch (IOException e) {
                throw new ResponseError(e);
            }
        } else {
            try {
                mContent = mTextContent.getBytes(mTextCharset);
            } catch (UnsupportedEncodingException e) {
                throw new ResponseError(e);
            }
        }
    }

    private void readText(String charsetName) throws ResponseError, RequestCanceledException {
        // On a charset switch, the cached text is first turned back into bytes with the old
        // charset, and those bytes are then decoded with the new one.
        if (mTextCharset != null && mContent == null) {
            readContent();
        }
        InputStream inputStream = null;
        if (mContent == null) {
            inputStream = getStream();
        } else {
            inputStream = new ByteArrayInputStream(mContent);
        }
        try {
            Scanner scanner = new Scanner(inputStream, charsetName);
            // The \A delimiter makes the whole input one token. An empty body has no token and
            // yields an empty string.
            scanner.useDelimiter("\\A");
            mTextContent = scanner.hasNext() ? scanner.next() : "";
            mTextCharset = charsetName;
        } finally {
            // The stream is closed after decoding, whether it came from the response or from the
            // cached bytes.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public String getDebugTag() {
        return "HttpResult";
    }

    @Override
    public boolean isDebugEnabled() {
        return true;
    }

    @Override
    public String toString() {
        // Reads headers, body text and code, so calling it pulls the stream into the text cache;
        // any failure yields the exception's message instead.
        String toStr;
        try {
            Map<String, String> headers = getHeaders();
            String body = getString();
            if (body != null && body.length() > 512) {
                body = body.substring(0, 512) + "...";
            }
            toStr = String.format(
                    Locale.getDefault(),
                    "HttpResult[code=%d, body=%s, headers=%s]",
                    getCode(), body, headers);
        } catch (Exception e) {
            e.printStackTrace();
            toStr = e.getMessage();
        }
        return toStr;
    }
}

/*
 * Serializable snapshot of an HTTP result's status code, headers and body bytes, so a response can
 * be written to disk and replayed later. from pulls all three values out of a live HttpResult at
 * once. toHttpResult wraps the stored values in a new HttpResult that answers from memory.
 */
package com.ellaza.asyncrequest.services;

import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;
import com.ellaza.asyncrequest.requests.http.HttpResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Map;

final class HttpResultData implements Serializable {

    private int mCode;

    private Map<String, String> mHeaders;

    private byte[] mContent;

    static HttpResultData from(HttpResult httpResult) throws ResponseError, RequestCanceledException {
        HttpResultData hrd = new HttpResultData();
        hrd.mCode = httpResult.getCode();
        hrd.mHeaders = httpResult.getHeaders();
        // The whole body is read into memory here, which is why from can throw the same errors as
        // the live result.
        hrd.mContent = httpResult.getContent();
        return hrd;
    }

    public HttpResult toHttpResult() {
        return new HttpResult() {

            @Override
            public int getCode() throws ResponseError, RequestCanceledException {
                return mCode;
            }

            @Override
            public Map<String, String> getHeaders() throws ResponseError, RequestCanceledException {
                return mHeaders;
            }

            @Override
            public InputStream getStream() throws ResponseError, RequestCanceledException {
                // Each call returns a fresh stream over the same stored bytes, so the body can be
                // read more than once.
                return new ByteArrayInputStream(mContent);
            }

            @Override
            public void close() throws IOException {
            }
        };
    }
}

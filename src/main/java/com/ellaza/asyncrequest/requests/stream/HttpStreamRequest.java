/*
 * Fetches a URI over HTTP and returns the response body as a stream. fromUri rejects null and
 * stores the Uri under KEY_URI in the argument Bundle; execute reads it back, creates a fresh
 * HttpRequest from the Apache-client factory, runs it through the request context and hands back
 * the result's stream. The status code is not checked, so whatever body the server sends is
 * returned.
 */
package com.ellaza.asyncrequest.requests.stream;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.Request;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;
import com.ellaza.asyncrequest.requests.http.HttpApacheClientRequest;
import com.ellaza.asyncrequest.requests.http.HttpRequest;
import com.ellaza.asyncrequest.requests.http.HttpRequestFactory;
import com.ellaza.asyncrequest.requests.http.HttpResult;

import java.io.InputStream;

public class HttpStreamRequest extends Request<InputStream> {
    private static final HttpRequestFactory REQUEST_FACTORY = HttpApacheClientRequest.REQUEST_FACTORY;

    public HttpStreamRequest() {
    }

    private HttpStreamRequest(Uri uri) {
        if (uri == null) {
            throw new IllegalArgumentException();
        }
        final Bundle arguments = getRequestArguments();
        arguments.putParcelable(KEY_URI, uri);
    }

    public static HttpStreamRequest fromUri(Uri uri) {
        return new HttpStreamRequest(uri);
    }

    @Override
    public InputStream execute(@NonNull RequestContext rCtx) throws ResponseError, RequestCanceledException {
        final Bundle args = getRequestArguments();
        final Uri uri = args.getParcelable(KEY_URI);

        // A new HttpRequest is made on every execute, so no connection state is shared between
        // runs of this request.
        final HttpRequest httpRequest = REQUEST_FACTORY.createHttpRequest();
        httpRequest.setUri(uri);
        final HttpResult httpResult = httpRequest.execute(rCtx);
        return httpResult.getStream();
    }

    private static final String KEY_URI = "URI";
}

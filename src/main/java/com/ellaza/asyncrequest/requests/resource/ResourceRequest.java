/*
 * Abstract base for requests that carry a Uri, kept as a Parcelable under one key in the
 * request-argument Bundle so the constructor, getUri and setUri all read and write the same entry.
 */
package com.ellaza.asyncrequest.requests.resource;

import android.net.Uri;
import android.os.Bundle;

import com.ellaza.asyncrequest.Request;

public abstract class ResourceRequest<T> extends Request<T>
        implements ResourceTypes {
    private static final String PARAM_URI = "URI";

    public ResourceRequest() {
    }

    protected ResourceRequest(Uri uri) {
        Bundle args = getRequestArguments();
        args.putParcelable(PARAM_URI, uri);
    }

    public Uri getUri() {
        return getRequestArguments().getParcelable(PARAM_URI);
    }

    public void setUri(Uri uri) {
        getRequestArguments().putParcelable(PARAM_URI, uri);
    }
}

/*
 * Abstract unit of work that produces a result from a RequestContext and can carry a Bundle of
 * arguments through a Parcel. Subclasses implement execute. A parcel holds only the concrete class
 * and the argument bundle, and reading it back builds a new instance of that class.
 */
package com.ellaza.asyncrequest;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;
import com.ellaza.asyncrequest.util.ParcelUtils;

public abstract class Request<T> implements Parcelable {
    /**
     * Shared request whose execute always returns null; empty() hands it out under any type
     * parameter.
     */
    private static final Request<Object> EMPTY_REQUEST = new Request<Object>() {
        @Override
        public Object execute(@NonNull RequestContext rCtx) throws ResponseError, RequestCanceledException {
            return null;
        }
    };

    private Bundle mRequestArguments;

    public static <T> Request<T> empty() {
        return (Request<T>) EMPTY_REQUEST;
    }

    /**
     * Lets callers test for arguments without the allocation that getRequestArguments would cause.
     */
    public boolean hasRequestArguments() {
        return mRequestArguments != null;
    }

    @NonNull
    public Bundle getRequestArguments() {
        if (mRequestArguments == null) {
            mRequestArguments = new Bundle();
        }
        return mRequestArguments;
    }

    public abstract T execute(@NonNull RequestContext rCtx) throws ResponseError, RequestCanceledException;

    /**
     * Does nothing by default; subclasses may override it to stop work in progress.
     */
    public void cancel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeClass(getClass(), dest);
        dest.writeBundle(mRequestArguments);
    }

    public static final Creator<? extends Request<?>> CREATOR = new Creator<Request<?>>() {
        public Request<?>[] newArray(int size) {
            return new Request[size];
        }

        public Request<?> createFromParcel(Parcel source) {
            Class<?> rClass = ParcelUtils.readClass(source, Request.class.getClassLoader());
            Request<?> request;

            try {
                // newInstance needs an accessible no-argument constructor on the parceled class,
                // and any state outside the argument bundle starts at its defaults. Either
                // reflection failure is rethrown unchecked.
                request = (Request<?>) rClass.newInstance();

            } catch (InstantiationException e) {
                throw new RuntimeException(e);

            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }

            request.mRequestArguments = source.readBundle(Request.class.getClassLoader());
            return request;
        }
    };
}

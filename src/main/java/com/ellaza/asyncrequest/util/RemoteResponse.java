/*
 * Carries a Response across a Parcel. writeToParcel writes the error first and, only when it is
 * null, the result value, plus the element class when the result is a Parcelable array. The
 * private Parcel constructor, reached through CREATOR, reads the same fields in the same order and
 * rebuilds either an error Response or a result Response.
 */
package com.ellaza.asyncrequest.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.errors.ResponseError;

import java.lang.reflect.Array;

public class RemoteResponse implements Parcelable {
    private Response mResponse;

    public RemoteResponse(Response response) {
        mResponse = response;
    }

    @SuppressWarnings("unchecked")
    private RemoteResponse(Parcel source) {
        ClassLoader classLoader = getClass().getClassLoader();
        ResponseError error = source.readParcelable(classLoader);

        if (error == null) {
            Object result = source.readValue(classLoader);

            // readValue returns a plain Parcelable[] for a written Parcelable array, so the
            // element class that writeToParcel appended after the value is read next and used to
            // rebuild a correctly typed array.
            if (result instanceof Parcelable[]) {
                Class<?> arrClazz = ParcelUtils.readClass(source, classLoader);
                Parcelable[] arr = (Parcelable[])result;
                // Example: a written Foo[] of length 3 comes back as Parcelable[3]; a new Foo[3]
                // is created and filled by arraycopy, so callers can cast the result to Foo[].
                Parcelable[] typedArr = (Parcelable[])Array.newInstance(arrClazz, arr.length);
                System.arraycopy(arr, 0, typedArr, 0, arr.length);
                mResponse = Response.fromResult(typedArr);
            } else {
                mResponse = Response.fromResult(result);
            }
        } else {
            mResponse = Response.fromError(error);
        }
    }

    @SuppressWarnings("unchecked")
    public <E> Response<E> getResponse() {
        return mResponse;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null error marks a result response.
        ResponseError error = mResponse.getError();
        dest.writeParcelable(error, flags);
        if (error == null) {
            Object result = mResponse.getResult();
            dest.writeValue(result);
            if (result instanceof Parcelable[]) {
                Parcelable[] arr = (Parcelable[])result;
                // The component type is written only for Parcelable arrays, which matches the
                // instanceof test the reading constructor uses.
                ParcelUtils.writeClass(arr.getClass().getComponentType(), dest);
            }
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<RemoteResponse> CREATOR = new Parcelable.Creator<RemoteResponse>() {
        @Override
        public RemoteResponse[] newArray(int size) {
            return new RemoteResponse[size];
        }

        @Override
        public RemoteResponse createFromParcel(Parcel source) {
            return new RemoteResponse(source);
        }
    };
}

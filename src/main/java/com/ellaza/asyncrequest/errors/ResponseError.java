/*
 * Makes request errors Parcelable Exceptions. writeToParcel stores the concrete class and then the
 * message. CREATOR reads the class back, builds it by reflection through its public String
 * constructor, and then calls readFromParcel so a subclass can read fields it wrote after the
 * message. Any reflection failure is rethrown as a RuntimeException.
 */
package com.ellaza.asyncrequest.errors;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellaza.asyncrequest.util.ParcelUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Base error class representing every issue which could occur on
 * the way of a request.
 */
public class ResponseError extends Exception implements Parcelable {
    private static final long serialVersionUID = 1L;
    /**
     * A shared instance with a null message, made through the private no-argument constructor.
     */
    public static final ResponseError UNKNOWN = new ResponseError();

    private ResponseError() {
    }

    public ResponseError(String message) {
        super(message);
    }

    /**
     * Only the message is copied; the throwable is not kept as the cause.
     */
    public ResponseError(Throwable throwable) {
        this(throwable.getMessage());
    }

    public static final Creator<ResponseError> CREATOR = new Creator<ResponseError>() {
        @Override
        public ResponseError createFromParcel(Parcel source) {
            // Here getClass is the anonymous Creator's class, and its loader resolves the stored
            // class.
            Class<ResponseError> cls = ParcelUtils.readClass(source, getClass().getClassLoader());
            try {
                String msg = source.readString();
                // A subclass sent through a Parcel needs a public constructor taking one String;
                // otherwise NoSuchMethodException surfaces as a RuntimeException.
                Constructor<ResponseError> constructor = cls.getConstructor(String.class);
                ResponseError rError = constructor.newInstance(msg);
                rError.readFromParcel(source);
                return rError;
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public ResponseError[] newArray(int size) {
            return new ResponseError[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeClass(getClass(), dest);
        dest.writeString(getMessage());
    }

    protected void readFromParcel(Parcel source) {
    }


}

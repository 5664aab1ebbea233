/*
 * Parcelable base for result handlers. The parcel carries the concrete class, and CREATOR rebuilds
 * an instance of that class through its no-argument constructor. It then lets the new instance
 * read any further fields with readFromParcel.
 */
package com.ellaza.asyncrequest.handlers;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellaza.asyncrequest.ResultHandler;
import com.ellaza.asyncrequest.util.ParcelUtils;

public abstract class RemoteHandler<T, R> implements ResultHandler<T, R>,  Parcelable{

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Subclasses that write extra fields must call this first, because createFromParcel reads the
     * class before calling readFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeClass(getClass(), dest);
    }

    protected void readFromParcel(Parcel source){}

    public static final Parcelable.Creator<RemoteHandler> CREATOR
            = new Parcelable.Creator<RemoteHandler>() {
        @Override
        public RemoteHandler[] newArray(int size) {
            return new RemoteHandler[size];
        }

        @Override
        public RemoteHandler createFromParcel(Parcel source) {
            // The class is resolved with the class loader of RemoteHandler.
            Class<?> rClass = ParcelUtils.readClass(source, RemoteHandler.class.getClassLoader());
            try {
                // Requires a no-argument constructor that newInstance can reach; instantiation
                // failures are rethrown as RuntimeException.
                RemoteHandler handler = (RemoteHandler) rClass.newInstance();
                handler.readFromParcel(source);
                return handler;
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    };
}

/*
 * Base for model objects that travel through Android Parcels. Writing stores the concrete class
 * first and then lets the subclass write its state through a Persister backed by the parcel.
 * CREATOR reads the class back, creates an instance with its no-argument constructor and lets it
 * restore the values in the same order. Subclasses therefore need an accessible no-argument
 * constructor and matching persist and restore sequences.
 */
package com.ellaza.asyncrequest.storage;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellaza.asyncrequest.util.ParcelUtils;

/**
 * Base class for model objects. Makes state preservation across application layers and different components easy.
 */
public abstract class ModelObject implements Parcelable, Persistable {

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The class is written first because CREATOR must know which subclass to instantiate
        // before it reads any state.
        ParcelUtils.writeClass(getClass(), dest);
        persist(new PersisterWrapper(dest));
    }

    public static final Parcelable.Creator<ModelObject> CREATOR = new Parcelable.Creator<ModelObject>() {

        @Override
        public ModelObject createFromParcel(Parcel source) {
            Class<? extends ModelObject> clazz = ParcelUtils.readClass(source, ModelObject.class.getClassLoader());
            try {
                ModelObject modelObject = clazz.newInstance();
                modelObject.restore(new PersisterWrapper(source));
                return modelObject;
            } catch (InstantiationException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }

        @Override
        public ModelObject[] newArray(int size) {
            return new ModelObject[size];
        }
    };

    private static final class PersisterWrapper implements Persister {

        private Parcel mParcel;

        PersisterWrapper(Parcel parcel) {
            mParcel = parcel;
        }

        @Override
        public int readInt() {
            return mParcel.readInt();
        }

        @Override
        public void writeInt(int value) {
            mParcel.writeInt(value);
        }
    }
}

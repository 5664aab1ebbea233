/*
 * Carries a parcelable piece of behaviour that a controller fragment can run against its activity,
 * target fragment and itself. Callers fill a lazily created Bundle of typed parameters through
 * chained setParam calls, and the subclass reads them back in onAction. Parceling writes the
 * concrete class and then the Bundle. CREATOR reads the class, builds it through its no-argument
 * constructor and hands the rest of the parcel to init, so subclasses must read extra fields in
 * the order they write them.
 */
package com.lorlalin.core.fragments.actions;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.lorlalin.core.activities.BaseActivity;

public abstract class BaseFragmentAction<A extends BaseActivity, F extends Fragment> implements Parcelable {
    private Bundle mParams;

    /**
     * The casts to A and F are unchecked and erased, so a wrong activity or fragment type surfaces
     * as a ClassCastException in the subclass's onAction bridge. It is caught and only printed, so
     * the action quietly does nothing. A ClassCastException thrown from inside onAction itself is
     * swallowed the same way.
     */
    public final void performAction(BaseActivity activity, Fragment targetFragment, Fragment fragment, Bundle args) {
        try {
            onAction((A) activity, targetFragment, (F) fragment, args);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    public abstract void onAction(A activity, Fragment targetFragment, F fragment, Bundle args);

    /**
     * Each setter returns this so parameters can be chained, and writing an existing key replaces
     * its value.
     */
    public BaseFragmentAction<A,F> setParam(String key, String value) {
        getParams().putString(key, value);
        return this;
    }

    /**
     * Missing keys give the Bundle defaults: null here and from the Parcelable and Bundle getters,
     * 0 from getIntParam, false from getBoolParam and 0.0 from getDoubleParam.
     */
    public String getStringParam(String key) {
        return getParams().getString(key);
    }

    public BaseFragmentAction<A,F> setParam(String key, int value) {
        getParams().putInt(key, value);
        return this;
    }

    public int getIntParam(String key) {
        return getParams().getInt(key);
    }

    public boolean getBoolParam(String key) {
        return getParams().getBoolean(key);
    }
    public BaseFragmentAction<A,F> setParam(String key, double value) {
        getParams().putDouble(key, value);
        return this;
    }

    public BaseFragmentAction<A,F> setParam(String key, boolean value) {
        getParams().putBoolean(key, value);
        return this;
    }

    public double getDoubleParam(String key) {
        return getParams().getDouble(key);
    }

    public BaseFragmentAction<A,F> setParam(String key, Parcelable value) {
        getParams().putParcelable(key, value);
        return this;
    }

    public <T extends Parcelable> T getParcelableParam(String key) {
        return getParams().getParcelable(key);
    }

    public BaseFragmentAction<A,F> setParam(String key, Bundle value) {
        getParams().putBundle(key, value);
        return this;
    }

    public Bundle getBundleParam(String key) {
        return getParams().getBundle(key);
    }

    /**
     * Created on first use, so an action built without parameters, or read back from a parcel that
     * held a null Bundle, still answers the getters.
     */
    private Bundle getParams() {
        if (mParams == null) {
            mParams = new Bundle();
        }
        return mParams;
    }



    /**
     * Called by CREATOR right after the no-argument constructor, it must consume exactly what
     * writeToParcel wrote after the class, in the same order. The concrete class's loader is used
     * so the Bundle can hold that class's own parcelables.
     */
    protected void init(Parcel source) {
        mParams = source.readBundle(getClass().getClassLoader());
    }



    @Override
    @SuppressWarnings("unchecked")
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // the concrete class is written first so CREATOR can instantiate it
        dest.writeSerializable(getClass());
        dest.writeBundle(mParams);
    }

    /**
     * One creator serves every subclass, because the first value read is the concrete class. A
     * subclass without an accessible no-argument constructor fails here, with the reflection error
     * wrapped in a RuntimeException.
     */
    public final static Parcelable.Creator<BaseFragmentAction<?,?>> CREATOR = new Creator<BaseFragmentAction<?,?>>() {

        @Override
        public BaseFragmentAction<?,?> createFromParcel(Parcel source) {
            Class<BaseFragmentAction<?,?>> clazz = (Class<BaseFragmentAction<?, ?>>) source.readSerializable();
            try {
                BaseFragmentAction<?,?> action = clazz.newInstance();
                action.init(source);
                return action;
            } catch (InstantiationException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }

        @Override
        public BaseFragmentAction<?,?>[] newArray(int size) {
            return new BaseFragmentAction[size];
        }
    };
}

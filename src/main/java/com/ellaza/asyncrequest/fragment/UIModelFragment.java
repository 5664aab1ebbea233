/*
 * Keeps a Bundle of UI values in a fragment without a view that is attached to an activity under
 * its class name. modelForActivity finds that fragment or adds one. putInt and getInt read and
 * write a Bundle that is created on first use. The Bundle is written to and read back from the
 * instance state, and subclasses can read further state in onRestoreInstanceState.
 */
package com.ellaza.asyncrequest.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class UIModelFragment extends Fragment {

    private static final String KEY_UI_MODEL_BUNDLE = "UI_MODEL_BUNDLE";

    private Bundle mUIModel;

    /**
     * The tag is the class name, so each activity holds one model per class. The class needs a
     * no-argument constructor that newInstance can reach; instantiation failures are printed and
     * rethrown as RuntimeException.
     */
    public static <T extends UIModelFragment> T modelForActivity(
            FragmentActivity activity, Class<T> clazz) {
        T fragment;
        String tag = clazz.getName();

        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        // Unchecked cast: the fragment found under the class name is assumed to be of that class.
        fragment = (T) fragmentManager.findFragmentByTag(tag);
        if(fragment != null) return fragment;

        try {
            fragment = clazz.newInstance();
            // pending transactions are run at once, so a later lookup by tag finds the fragment.
            fragmentManager.beginTransaction().add(fragment, tag).commit();
            fragmentManager.executePendingTransactions();
            return fragment;
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onRestoreInstanceState is only called when saved state exists, after the model Bundle
        // has been restored.
        if (savedInstanceState != null) {
            mUIModel = savedInstanceState.getBundle(KEY_UI_MODEL_BUNDLE);

            onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Nothing is saved if no value was ever put or read.
        if (mUIModel != null) {
            outState.putBundle(KEY_UI_MODEL_BUNDLE, mUIModel);
        }
    }

    public void onRestoreInstanceState(Bundle inState) {

    }

    /**
     * A missing key yields 0, the default for Bundle.getInt.
     */
    public int getInt(String key) {
        return getUIModel().getInt(key);
    }

    public void putInt(String key, int value) {
        getUIModel().putInt(key, value);
    }

    private Bundle getUIModel() {
        if (mUIModel == null)
            mUIModel = new Bundle();
        return mUIModel;
    }

}

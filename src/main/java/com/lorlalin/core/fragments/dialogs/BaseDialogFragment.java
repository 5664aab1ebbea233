/*
 * Base dialog fragment that gives subclasses typed parameter storage, a callback lookup, and show
 * and dismiss paths that allow state loss. All typed setters and getters go through a nested
 * Bundle kept inside the fragment's arguments, so the values survive recreation along with the
 * arguments. An action and a target fragment are kept alongside those values. Callers must call
 * setArguments before any setParam, setAction or getter, because each of them reads
 * getArguments(). Every show variant commits with commitAllowingStateLoss. Both dismiss paths
 * record a UI interaction time on the host activity before closing.
 */
package com.lorlalin.core.fragments.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ellaza.asyncrequest.util.ParcelUtils;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.fragments.actions.BaseFragmentAction;

import java.io.Serializable;

public class BaseDialogFragment extends DialogFragment implements Consts, ActivityNav.ActivityStarter {
    public static final String PARAM_TRACKABLE_NAME = "BaseDialogFragment.TRACKABLE_NAME";
    /**
     * Arguments key for the nested parameter Bundle; because params live in their own Bundle,
     * their keys cannot collide with other argument keys.
     */
    private static final String KEY_PARAMS = "BaseDialogFragment.PARAMS";
    /**
     * Arguments key for the action, which is stored directly in the arguments rather than in the
     * params Bundle.
     */
    private static final String KEY_ACTION = "BaseDialogFragment.ACTION";

    /**
     * Unchecked cast: it throws ClassCastException if the host is not a BaseActivity, and it
     * yields null when the fragment is detached.
     */
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * Looks on the target fragment first, then on the host activity, and returns null if neither
     * implements clazz. For example, a target that does not implement it plus an activity that
     * does yields the activity. isInstance is false for null, so a missing target or activity
     * simply falls through.
     */
    protected <T> T getCallback(Class<T> clazz) {
        Fragment targetFr = getTargetFragment();
        T callback = null;
        if (clazz.isInstance(targetFr)) {
            callback = clazz.cast(targetFr);
        } else {
            FragmentActivity activity = getActivity();
            if (clazz.isInstance(activity)) {
                callback = clazz.cast(activity);
            }
        }
        return callback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context == null) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Both ActivityStarter methods delegate to the host BaseActivity, so they only work while the
     * fragment is attached.
     */
    @Override
    public Intent createIntent(Class<?> activityClass) {
        return getBaseActivity().createIntent(activityClass);
    }

    @Override
    public void overridePendingTransition(int enterResAnim, int exitResAnim) {
        getBaseActivity().overridePendingTransition(enterResAnim, exitResAnim);
    }

    /**
     * Every setter returns this, so calls can be chained after construction, e.g. f.setParam("a",
     * 1).setParam("b", true).
     */
    public BaseDialogFragment setParam(String key, String value) {
        getParams().putString(key, value);
        return this;
    }

    public String getStringParam(String key) {
        return getParams().getString(key);
    }

    public BaseDialogFragment setParam(String key, boolean value) {
        getParams().putBoolean(key, value);
        return this;
    }

    /**
     * Missing keys fall back to Bundle defaults: false here, 0 for ints, 0.0 for doubles and null
     * for the object getters.
     */
    public boolean getBoolParam(String key) {
        return getParams().getBoolean(key);
    }

    public BaseDialogFragment setParam(String key, int value) {
        getParams().putInt(key, value);
        return this;
    }

    public int getIntParam(String key) {
        return getParams().getInt(key);
    }

    public BaseDialogFragment setParam(String key, double value) {
        getParams().putDouble(key, value);
        return this;
    }

    public double getDoubleParam(String key) {
        return getParams().getDouble(key);
    }

    public BaseDialogFragment setParam(String key, Parcelable value) {
        getParams().putParcelable(key, value);
        return this;
    }

    public <T extends Parcelable> T getParcelableParam(String key) {
        return getParams().getParcelable(key);
    }

    public BaseDialogFragment setSerializableParam(String key, Serializable value) {
        getParams().putSerializable(key, value);
        return this;
    }

    public Serializable getSerializableParam(String key) {
        return getParams().getSerializable(key);
    }

    /**
     * Enums go through ParcelUtils in both directions; pair this getter with setParam(key, enum)
     * rather than raw Bundle calls.
     */
    public <E extends Enum> E getEnumParam(Class<E> enumClazz, String key) {
        return ParcelUtils.getEnum(enumClazz, getParams(), key);
    }

    public <E extends Enum> BaseDialogFragment setParam(String key, E value) {
        ParcelUtils.putEnum(getParams(), key, value);
        return this;
    }

    /**
     * Creates the nested params Bundle on first use and stores it back into the arguments, so
     * later calls get the same instance. Throws if setArguments was never called, because
     * getArguments() is then null.
     */
    private Bundle getParams() {
        Bundle bundle = getArguments().getBundle(KEY_PARAMS);
        if (bundle == null) {
            bundle = new Bundle();
            getArguments().putBundle(KEY_PARAMS, bundle);
        }
        return bundle;
    }

    /**
     * The request code is fixed at 0. Subclasses override this with a covariant return type so
     * chaining keeps their type.
     */
    public BaseDialogFragment setTargetFragment(Fragment fragment) {
        setTargetFragment(fragment, 0);
        return this;
    }

    public BaseFragmentAction<?, ?> getAction() {
        // Returns null if no action was ever set.
        return getArguments().getParcelable(KEY_ACTION);
    }

    public BaseDialogFragment setAction(BaseFragmentAction<?, ?> action) {
        getArguments().putParcelable(KEY_ACTION, action);
        return this;
    }

    /**
     * Also sets the target fragment, so getCallback finds it before falling back to the activity.
     */
    public BaseDialogFragment setAction(Fragment target, BaseFragmentAction<?, ?> action) {
        setTargetFragment(target);
        getArguments().putParcelable(KEY_ACTION, action);
        return this;
    }

    @Override
    public void dismiss() {
        // Goes straight to super.dismissAllowingStateLoss rather than this class's override, so
        // the interaction time is recorded only once per dismiss.
        BaseActivity.updateUIInteractionTime(getActivity());
        // Always dismiss allowing state loss
        super.dismissAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        BaseActivity.updateUIInteractionTime(getActivity());
        super.dismissAllowingStateLoss();
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // Replaces the framework show so that the add is committed with commitAllowingStateLoss,
        // which does not throw when the host state is already saved.
        final FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        transaction.add(this, tag);
        // Returns the commit identifier from commitAllowingStateLoss.
        return transaction.commitAllowingStateLoss();
    }

    public void show(FragmentActivity fragmentActivity, String tag) {
        show(fragmentActivity.getSupportFragmentManager(), tag);
    }

    /**
     * Uses the fixed tag "ALERT", the same tag as show(FragmentManager).
     */
    public void show(FragmentActivity fragmentActivity) {
        show(fragmentActivity.getSupportFragmentManager(), "ALERT");
    }

    public void show(FragmentManager fragmentManager) {
        // A destroyed manager makes this return without showing anything; the other show overloads
        // do not make this check.
        if (fragmentManager.isDestroyed()) return;
        show(fragmentManager, "ALERT");
    }

}

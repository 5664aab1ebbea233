/*
 * Supplies shared behaviour for the app's fragments: typed access to the host activity, a nested
 * params bundle inside the arguments, a parcelable action run through performAction, headless
 * data-controller fragments, and routing of activity results through nested fragments. A nested
 * fragment's startActivityForResult climbs to its BaseFragment parent, which records the child's
 * index in its child FragmentManager and starts the activity itself. onActivityResult then hands
 * the result back to the child at that index and clears it. The pending index is kept across
 * recreation through the saved instance state.
 */
package com.lorlalin.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.fragments.actions.BaseFragmentAction;
import com.lorlalin.core.fragments.controllers.DataControllerFragment;

import java.util.UUID;

/**
 * Base super class for all fragments. Holds helper functional - parameters, callback etc
 */

public abstract class BaseFragment<T extends BaseActivity> extends Fragment implements Consts, ActivityNav.ActivityStarter {

    private static final String KEY_PARAMS = "BaseFragment.PARAMS";
    private static final String KEY_ACTION = "BaseFragment.ACTION";
    private static final String KEY_FRAGMENT_INDEX = "BaseFragment.FRAGMENT_INDEX";

    /**
     * -1 means no child is waiting for a result; any other value is a position in
     * getChildFragmentManager().getFragments().
     */
    private int mFragmentIndex = -1;

    /**
     * Gives every fragment an arguments bundle from construction, which getParams, getAction and
     * setAction rely on.
     */
    public BaseFragment() {
        setArguments(new Bundle());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mFragmentIndex = savedInstanceState.getInt(KEY_FRAGMENT_INDEX, -1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a pending index is saved; with none, onCreate falls back to -1.
        if (mFragmentIndex != -1) {
            outState.putInt(KEY_FRAGMENT_INDEX, mFragmentIndex);
        }
    }

   	@SuppressWarnings("unchecked")
	public T getBaseActivity(){
		return (T) getActivity();
	}

	@Override
	public Intent createIntent(Class<?> clazz) {
		return getBaseActivity().createIntent(clazz);
	}
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        getBaseActivity().overridePendingTransition(enterAnim, exitAnim);
    }

	// Parameters support
    public BaseFragment setParam(String key, String value){
        getParams().putString(key, value);
        return this;
    }

    public String getStringParam(String key){
        return getParams().getString(key);
    }

    public BaseFragment setParam(String key, boolean value){
        getParams().putBoolean(key, value);
        return this;
    }

    public boolean getBoolParam(String key){
        return getParams().getBoolean(key);
    }

    public BaseFragment setParam(String key, int value){
        getParams().putInt(key, value);
        return this;
    }

    public int getIntParam(String key){
        return getParams().getInt(key);
    }

    public BaseFragment setParam(String key, double value){
        getParams().putDouble(key, value);
        return this;
    }

    public double getDoubleParam(String key){
        return getParams().getDouble(key);
    }

    public BaseFragment setParam(String key, Parcelable value){
        getParams().putParcelable(key, value);
        return this;
    }

    public <P extends Parcelable>  P getParcelableParam(String key){
        return getParams().getParcelable(key);
    }

    /**
     * Creates and stores the nested bundle on first use, so getters for keys never set return
     * Bundle defaults: null, false, 0 or 0.0.
     */
    private Bundle getParams(){
        Bundle params = getArguments().getBundle(KEY_PARAMS);
        if (params == null){
            params = new Bundle();
            getArguments().putBundle(KEY_PARAMS, params);
        }
        return params;
    }


    /**
     * Uses request code 0 and returns this for chaining.
     */
    public BaseFragment setTargetFragment(Fragment fragment){
        setTargetFragment(fragment, 0);
        return this;
    }

    public BaseFragmentAction<?,?> getAction(){
        return getArguments().getParcelable(KEY_ACTION);
    }

    public BaseFragment setAction(BaseFragmentAction<?,?> value){
        getArguments().putParcelable(KEY_ACTION, value);
        return this;
    }

    /**
     * Records UI interaction, then runs the stored action with the target fragment, this fragment
     * and args; nothing happens when detached or when no action is set.
     */
    protected void performAction(Bundle args){
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.updateUIInteractionTime();
            BaseFragmentAction<?,?> fAction = getAction();
            if (fAction != null){
                fAction.performAction(baseActivity, getTargetFragment(), this, args);
            }
        }
    }

    public void onCallback(){

    }

    protected <C extends DataControllerFragment> C createDataController(Class<C> dcClazz) {
        // A random UUID tag keeps each controller fragment under a distinct tag in the
        // FragmentManager.
        String tag = UUID.randomUUID().toString();
        FragmentManager cfm = getFragmentManager();
        try {
            C dcFragment = dcClazz.newInstance();
            dcFragment.setTargetFragment(this);
            cfm.beginTransaction().add(dcFragment, tag).commitAllowingStateLoss();
            // Should make sure that fragment is added to FragmentManager before we proceed initialization
            cfm.executePendingTransactions();
            return dcFragment;
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
            // Reflection failures, such as a class without an accessible no-argument constructor,
            // are rethrown unchecked.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Called by a child fragment; records the child's position in this fragment's child list
     * before starting, and throws if the child is not in that list.
     */
    public void startActivityForResult(Intent intent, int requestCode, BaseFragment childFragment) {
        FragmentManager fm = getChildFragmentManager();
        mFragmentIndex = fm.getFragments().indexOf(childFragment);
        if (mFragmentIndex == -1){
            throw new RuntimeException("Child fragment is not attached to FragmentManager");
        }
        // Calls the superclass version directly, so the override below is skipped and the request
        // is not passed further up.
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // A top-level fragment starts the activity itself; a nested one delegates to its
        // BaseFragment parent, and any other parent type throws.
        Fragment parentFragment = getParentFragment();
        if (parentFragment == null){
            super.startActivityForResult(intent, requestCode);
        } else {
            if (parentFragment instanceof BaseFragment){
                ((BaseFragment) parentFragment).startActivityForResult(intent, requestCode, this);
            } else {
                throw new RuntimeException("Nested fragments don't support startActivityForResult call");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseActivity.updateUIInteractionTime(getActivity());

        if (mFragmentIndex == -1){
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            // The index is cleared before dispatch so the next result with no pending child goes
            // to super; an index of 2, for example, sends this result to the third child fragment.
            int fIndex = mFragmentIndex;
            FragmentManager fm = getChildFragmentManager();
            mFragmentIndex = -1;
            Fragment fragment = fm.getFragments().get(fIndex);
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Empty hook that subclasses can override.
     */
    public void setTitle(String title) {
    }
}

/*
 * Base for headless controller fragments that run a flow for a screen, deliver its outcome and
 * then remove themselves. Top-level instances are retained across configuration changes. Results
 * go out through performAction. The Bundle variant leaves dispatch to the superclass and then
 * removes this fragment from whichever manager holds it. The deprecated variant dispatches to an
 * attached action or an ActionHandler, then removes itself from the target's child manager or its
 * own.
 */
package com.lorlalin.core.fragments.controllers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.fragments.BaseFragment;
import com.lorlalin.core.fragments.actions.BaseFragmentAction;

import java.util.List;

public class DataControllerFragment extends BaseFragment<BaseActivity> implements Consts {

    public static final String ACTION_CANCELED = "DataControllerFragment.ACTION_CANCELED";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Only top-level fragments can be retained, so a nested controller keeps the normal
        // lifecycle.
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Fragment targetFragment = getTargetFragment();
        
        // A target that is no longer added cannot be saved as a reference, so it is dropped before
        // the state is written.
        if(targetFragment != null && !targetFragment.isAdded()) {
            setTargetFragment(null);
        }
        
        super.onSaveInstanceState(outState);
    }
    

    @Override
    public void onDetach() {
        final BaseActivity baseActivity = getBaseActivity();
        // The activity can already be null here, hence the check.
        if (baseActivity != null) {
            baseActivity.updateUIInteractionTime();
        }
        
        super.onDetach();
    }
    
    @Deprecated
    protected void performAction(final String requestAction, final String responseAction, final Bundle args) {
        performAction(requestAction, responseAction, args, true);
    }
    
    @Deprecated
    protected void performAction(final String requestAction, final String responseAction, final Bundle args, boolean finish) {
        BaseFragmentAction<?, ?> fAction = getAction();
        
        Fragment targetFragment = getTargetFragment();
        FragmentActivity activity = getActivity();
        
        // Only the first receiver found gets the call: an attached action, then the target
        // fragment, then the activity. With none, the call is dropped, but removal still happens.
        if(fAction != null) {
            fAction.performAction(getBaseActivity(), getTargetFragment(), this, args);
        } else if(targetFragment instanceof ActionHandler) {
            ((ActionHandler) targetFragment).onDataControllerAction(this, requestAction, responseAction, args);
        } else if (activity instanceof ActionHandler) {
            ((ActionHandler) activity).onDataControllerAction(this, requestAction, responseAction, args);
        }
        
        // Passing finish as false keeps the controller alive for further calls.
        if(!finish || activity == null ) {
            return;
        }

        // With a target, removal goes through the target's child manager; otherwise it goes
        // through this fragment's own manager.
        FragmentManager fm = targetFragment == null ? getFragmentManager() : targetFragment.getChildFragmentManager();
        
        if(fm != null) {
            fm.beginTransaction()
                    .remove(this)
                    .commitAllowingStateLoss();
            
            // Applies the removal now instead of on a later pass. commitAllowingStateLoss lets it
            // go through even after the state has been saved.
            fm.executePendingTransactions();
        }
    }

    @Override
    protected void performAction(final Bundle args) {
        super.performAction(args);

        // remove this controller from whichever manager holds it
        FragmentManager fm = getFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        FragmentTransaction ft = null;

        // The fragment's own manager is checked first, then the target's child manager; if neither
        // lists this fragment, nothing is removed.
        if (fragments != null && fragments.contains(this)) {
            ft = fm.beginTransaction();
        } else {

            Fragment targetFragment = getTargetFragment();
            if (targetFragment != null) {
                fm = targetFragment.getChildFragmentManager();
                fragments = fm.getFragments();
                if (fragments != null && fragments.contains(this)) {
                    ft = fm.beginTransaction();
                }
            }
        }

        if (ft != null) {
            ft.remove(this).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
    }

    @Override
    public BaseActivity getBaseActivity() {
        // Null while detached.
        return (BaseActivity) getActivity();
    }
    
    
    /**
     * Receiver for the deprecated performAction when no action is attached.
     */
    @Deprecated
    public interface ActionHandler {
        
        void onDataControllerAction(DataControllerFragment controller, String requestAction, String responseAction, Bundle args);
    
    }
}

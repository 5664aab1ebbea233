/*
 * Starts an activity for a result from a fragment with no view, then hands the result to an
 * optional action. A caller builds it with newInstance, may chain setAnimType and
 * setTargetFragment, and then calls start to add it to the activity. onCreate launches the intent
 * once, guarded by a flag kept in the arguments. onActivityResult removes the fragment and gives
 * the action a Bundle holding the request code, result code and data, built by
 * ActivityResultAction.createArgs. Subclasses of ActivityResultAction get those values back as
 * typed parameters. setAnimType writes into the arguments, so it must run before onCreate reads
 * them.
 */
package com.lorlalin.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.fragments.actions.BaseFragmentAction;

public class StartActivityForResultFragment extends BaseFragment<BaseActivity> {

    private static final String KEY_INTENT = "INTENT";
    private static final String KEY_REQUEST_CODE = "REQUEST_CODE";
    private static final String KEY_ANIM_TYPE = "ANIM_TYPE";
    private static final String KEY_STARTED = "STARTED";

    /**
     * Request code used by the two shorter newInstance overloads when the caller gives none.
     */
    private static final int REQUEST_CODE_START_ACTIVITY = 0;

    public static abstract class ActivityResultAction<A extends BaseActivity> extends BaseFragmentAction<A, StartActivityForResultFragment> {

        public static final String KEY_REQUEST_CODE = "REQUEST_CODE";
        public static final String KEY_RESULT_CODE = "RESULT_CODE";
        private static final String KEY_DATA = "DATA";

        @Override
        public final void onAction(A activity, Fragment targetFragment, StartActivityForResultFragment fragment, Bundle args) {
            // Reads the keys written by createArgs, so the two must stay in step; onAction is
            // final so subclasses only implement the typed onActivityResult.
            int requestCode = args.getInt(KEY_REQUEST_CODE);
            int resultCode = args.getInt(KEY_RESULT_CODE);
            Intent data = args.getParcelable(KEY_DATA);
            onActivityResult(activity, targetFragment, fragment, requestCode, resultCode, data);
        }

        public abstract void onActivityResult(A activity, Fragment targetFragment, StartActivityForResultFragment fragment, int requestCode, int resultCode, Intent data);

        public static Bundle createArgs(int requestCode, int resultCode, Intent data) {
            Bundle args = new Bundle();
            args.putInt(KEY_REQUEST_CODE, requestCode);
            args.putInt(KEY_RESULT_CODE, resultCode);
            // A null data Intent is stored as null and comes back as null from getParcelable in
            // onAction.
            args.putParcelable(KEY_DATA, data);
            return args;
        }
    }

    public static StartActivityForResultFragment newInstance(Intent intent) {
        return newInstance(intent, REQUEST_CODE_START_ACTIVITY, null);
    }

    public static StartActivityForResultFragment newInstance(Intent intent, BaseFragmentAction<?, ?> action) {
        return newInstance(intent, REQUEST_CODE_START_ACTIVITY, action);
    }

    public static StartActivityForResultFragment newInstance(Intent intent, int requestCode, BaseFragmentAction<?, ?> action) {
        StartActivityForResultFragment fragment = new StartActivityForResultFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_INTENT, intent);
        args.putInt(KEY_REQUEST_CODE, requestCode);
        fragment.setArguments(args);
        // Without an action the fragment still starts the activity, and on return it only removes
        // itself.
        if (action != null) {
            fragment.setAction(action);
        }
        return fragment;
    }
    
    /**
     * Sets the anim type for the started Activity
     */
    public StartActivityForResultFragment setAnimType(ActivityNav.AnimType type) {
        // Stores the enum ordinal, which onCreate maps back through values(), so the order of the
        // AnimType constants decides which animation is read back.
        getArguments().putInt(KEY_ANIM_TYPE, type.ordinal());
        return this;
    }

    @Override
    public StartActivityForResultFragment setTargetFragment(Fragment fragment) {
        super.setTargetFragment(fragment);
        return this;
    }

    public void start(FragmentActivity activity) {
        // Added with no container and no tag, so the fragment has no view; commitAllowingStateLoss
        // lets this run after the activity saved its state, at the cost of the transaction
        // possibly being lost.
        activity
                .getSupportFragmentManager().beginTransaction()
                .add(this, null)
                .commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance keeps its arguments and action across configuration changes instead
        // of being rebuilt.
        setRetainInstance(true);

        Bundle args = getArguments();
        Intent intent = args.getParcelable(KEY_INTENT);
        int requestCode = args.getInt(KEY_REQUEST_CODE);
        
        // Default is used when setAnimType was never called.
        ActivityNav.AnimType type = ActivityNav.AnimType.Default;
        if (args.containsKey(KEY_ANIM_TYPE)) {
            type = ActivityNav.AnimType.values()[args.getInt(KEY_ANIM_TYPE)];
        }

        if (!args.getBoolean(KEY_STARTED)) {
            // The arguments are kept when the process is killed: a restored fragment finds the
            // activity already open, and its result comes back to this restored fragment.
            args.putBoolean(KEY_STARTED, true);
            ActivityNav.applyAnimAndStartActivityForResult(this, intent, requestCode, type);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The fragment removes itself before running the action, but the action still receives
        // this instance as a parameter.
        getActivity().getSupportFragmentManager().beginTransaction()
                .remove(this)
                .commitAllowingStateLoss();

        BaseFragmentAction<?, ?> action = getAction();
        if (action != null) {
            action.performAction(
                    getBaseActivity(), getTargetFragment(), StartActivityForResultFragment.this, 
                    ActivityResultAction.createArgs(requestCode, resultCode, data));
        }
    }
}

/*
 * Abstract progress dialog that reads its cancel behaviour and accent color from arguments, and
 * tells the host BaseActivity when it appears and goes away. onAttach hides the keyboard and
 * reports the fragment as shown; onDetach reports it as dismissed. Cancelling notifies a Callback
 * on the target fragment or the activity, and finishes the activity if setFinishOnCalcel was
 * called.
 */
package com.lorlalin.core.fragments.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.utils.Utils;

public abstract class BaseProgressFragment extends BaseDialogFragment {
    private static final String KEY_CANCELABLE = "CANCELABLE";
    private static final String KEY_FINISH_ON_CANCEL = "FINISH_ON_CANCEL";
    private static final String KEY_COLOR = "COLOR";

    protected int mAccentColor;

    /**
     * Sets KEY_CANCELABLE as well, because onCancel, and therefore the finish, only runs when the
     * dialog is cancelable. Requires arguments to be set first.
     */
    public BaseProgressFragment setFinishOnCalcel() {
        getArguments().putBoolean(KEY_CANCELABLE, true);
        getArguments().putBoolean(KEY_FINISH_ON_CANCEL, true);
        return this;
    }

    @Override
    public BaseProgressFragment setTargetFragment(Fragment target) {
        return (BaseProgressFragment) super.setTargetFragment(target);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The accent color defaults to 0 when the key is absent.
            mAccentColor = bundle.getInt(KEY_COLOR, 0);
        }

        // Only a fresh creation applies the cancelable flag. When restored from saved state, the
        // dialog dismisses itself, so the progress dialog does not come back after recreation.
        if (savedInstanceState == null) {
            setCancelable(bundle != null && bundle.getBoolean(KEY_CANCELABLE));
        } else {
            dismiss();
        }
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Utils.hideKeyboard(activity);
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).onProgressFragmentShown(this);
        }
    }

    public void onDetach() {
        FragmentActivity activity = getActivity();
        super.onDetach();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).onProgressFragmentDismissed(this);
        }
    }

    protected abstract void customLoadingAnim(ImageView imageView, int mAccentColor, int mSecondColor);

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Fragment targetFr = getTargetFragment();
        // The target fragment takes priority; the activity is only tried when the target does not
        // implement Callback.
        if (targetFr instanceof Callback) {
            ((Callback) targetFr).onCancel(this);
        } else {
            Activity activity = getActivity();
            if (activity instanceof Callback) {
                ((Callback) activity).onCancel(this);
            }
        }

        // Runs after the callback, so the callback is notified before the activity finishes.
        if (getArguments().getBoolean(KEY_FINISH_ON_CANCEL)) {
            getActivity().finish();
        }
    }

    public interface Callback {
        void onCancel(BaseProgressFragment dlg);
    }
}

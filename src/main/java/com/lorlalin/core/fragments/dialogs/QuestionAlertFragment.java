/*
 * A two-button yes/no alert built on AlertFragment. A button press is reported to a Callback: the
 * target fragment if it implements Callback, otherwise the host activity. The press is then passed
 * to the base class.
 */
package com.lorlalin.core.fragments.dialogs;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.lorlalin.core.R;
import com.lorlalin.core.app.Consts;

public class QuestionAlertFragment extends AlertFragment implements Consts {

    /**
     * A color of 0 means no accent color is set, so the base default stays.
     */
    public static QuestionAlertFragment newInstance(String msg, String positiveBtnText, String negativeBtnText) {
        return newInstance(msg, positiveBtnText, negativeBtnText, 0);
    }

    public static QuestionAlertFragment newInstance(String msg, String positiveBtnText, String negativeBtnText, int color) {
        QuestionAlertFragment fragment = new QuestionAlertFragment();
        init(fragment, null, msg);
        fragment.setPositiveButtonText(positiveBtnText);
        fragment.setNegativeButtonText(negativeBtnText);
        fragment.setNegativeButtonBackground(R.drawable.alert_negative_button);
        fragment.setPositiveButtonBackground(R.drawable.alert_positive_button);
        if (color != 0)fragment.setAccentColor(color);
        fragment.setDisplayCloseIcon(false);
        return fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Other button values skip the callbacks and go straight to the base handler.
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                // The target fragment takes precedence, and the activity is asked only when the
                // target is not a Callback. If neither is one, nobody is notified, but the base
                // onClick still runs.
                Fragment fragment = getTargetFragment();
                if (fragment instanceof Callback) {
                    ((Callback) fragment).onCancel(this);
                } else {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof Callback) {
                        ((Callback) activity).onCancel(this);
                    }
                }
                break;
            case DialogInterface.BUTTON_POSITIVE:
                fragment = getTargetFragment();
                if (fragment instanceof Callback) {
                    ((Callback) fragment).onPositiveChosen(this);
                } else {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof Callback) {
                        ((Callback) activity).onPositiveChosen(this);
                    }
                }
                break;
        }
        super.onClick(dialog, which);
    }

    public interface Callback {
        void onPositiveChosen(QuestionAlertFragment alertFragment);

        void onCancel(QuestionAlertFragment alertFragment);
    }
}

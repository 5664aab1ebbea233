/*
 * Asks for a tip amount through three percentage buttons and an editable amount field, built on
 * QuestionAlertFragment's alert dialog. Pressing a button computes subtotal times percentage over
 * 100 and writes the result into the field. Typing into the field clears the button highlight. The
 * positive button parses the field and reports the amount, neutral reports 0, and negative reports
 * a cancel. Each report goes to the target fragment when it implements Callback, and otherwise to
 * the host activity. The selected button id survives recreation through the saved instance state.
 */
package com.lorlalin.core.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorlalin.core.R;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.utils.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TipAmountChooserFragment extends QuestionAlertFragment implements Consts, View.OnClickListener {

    /**
     * Configures the base alert's title, layout, button texts and header, then adds the subtotal
     * and options to the arguments bundle, which must already exist here. tipOptions needs at
     * least three entries, because onCreateDialog and onClick read indexes 0 to 2.
     */
    public static TipAmountChooserFragment newInstance(double subtotal, double[] tipOptions, Resources res) {
        TipAmountChooserFragment f = new TipAmountChooserFragment();
        init(f, res.getString(R.string.title_choose_tip_amount), null);
        f.setViewId(R.layout.dialog_view_tip_chooser);
        f.setPositiveButtonText(res.getString(R.string.ok));
        f.setNeutralButtonText(res.getString(R.string.no_thanks));
        f.setDisplayCloseIcon(true);
        f.setHeaderColorRed(true);
        f.getArguments().putDouble(KEY_SUBTOTAL, subtotal);
        f.getArguments().putDoubleArray(KEY_TIP_OPTIONS, tipOptions);
        return f;
    }

    private static final String KEY_SUBTOTAL = "SUBTOTAL";
    private static final String KEY_TIP_OPTIONS = "TIP_OPTIONS";
    private static final String KEY_SELECTED_TIP_OPTION = "SELECTED_TIP_OPTION";
    /**
     * Button ids in the same order as the tipOptions array, so index i pairs a button with its
     * percentage.
     */
    private static int[] sTipOptionButtonIds = {
            R.id.btn_first_tip_option,
            R.id.btn_second_tip_option,
            R.id.btn_third_tip_option
    };

    private EditText mTipAmountTxt;
    /**
     * The second option starts selected when there is no saved state.
     */
    private int mSelectedTipOption = R.id.btn_second_tip_option;
    /**
     * Holds only the visible buttons. Hidden options have no entry, so a lookup returns null and
     * the loops skip them.
     */
    private Map<Integer, Button> mTipOptionButtons = new HashMap<Integer, Button>();
    private double[] mTipOptions;
    private double mSubtotal;
    /**
     * Set to false while onClick writes the field, so the text watcher does not clear the
     * selection it just made.
     */
    private boolean mUserChanges = true;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CustomAlertDialog d = (CustomAlertDialog) super.onCreateDialog(savedInstanceState);
        View view = d.getContentView();
        Bundle args = getArguments();
        mSubtotal = args.getDouble(KEY_SUBTOTAL);
        mTipOptions = args.getDoubleArray(KEY_TIP_OPTIONS);

        if (savedInstanceState != null) {
            mSelectedTipOption = savedInstanceState.getInt(KEY_SELECTED_TIP_OPTION);
        }
        // Cleared so that a rebuilt dialog does not keep buttons from an earlier view.
        mTipOptionButtons.clear();

        double tipAmount = 0;
        // Options of 0 or less hide their button. For example, with subtotal 40, options {10, 15,
        // 20} and the second option selected, the amount is 40 * 15 / 100 = 6.0, shown as "6.00".
        for (int i = 0; i < 3; i++) {
            int btnId = sTipOptionButtonIds[i];
            double tipOption = mTipOptions[i];
            Button btn = (Button)view.findViewById(btnId);

            if (tipOption > 0.0) {
                btn.setOnClickListener(this);
                btn.setText(Utils.formatPercent(tipOption));

                btn.setSelected(mSelectedTipOption == btnId);
                if (btn.isSelected())
                    tipAmount = (mSubtotal * tipOption)/100.0;

                mTipOptionButtons.put(btnId, btn);
            } else {
                btn.setVisibility(View.GONE);
            }
        }

        mTipAmountTxt = (EditText) view.findViewById(R.id.txt_amount);
        // Locale.US guarantees a '.' decimal separator, so Double.parseDouble can read the text
        // back when the positive button is pressed.
        mTipAmountTxt.setText(String.format(Locale.US, "%.2f", tipAmount));
        mTipAmountTxt.setSelection(mTipAmountTxt.getText().length());

        mTipAmountTxt
                .addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // An edit made by the user means the amount no longer matches a
                        // percentage, so every visible button is shown unselected.
                        if(mUserChanges){
                            for (int i = 0; i < 3; i++) {
                                int btnId = sTipOptionButtonIds[i];
                                Button btn = mTipOptionButtons.get(btnId);
                                if (btn != null) {
                                    btn.setSelected(false);
                                }
                            }
                        }
                    }
                });

        d.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        return d;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SELECTED_TIP_OPTION, mSelectedTipOption);
    }

    /**
     * Handles a tap on a percentage button. The percentage product is divided by 100 only when
     * formatted: subtotal 52.30 with option 20 gives 1046.0, written as "10.46".
     */
    public void onClick(View v) {
        mSelectedTipOption = v.getId();
        double tipAmount = 0;
        for (int i = 0; i < 3; i++) {
            int btnId = sTipOptionButtonIds[i];
            Button btn = mTipOptionButtons.get(btnId);
            if (btn != null) {
                btn.setSelected(mSelectedTipOption == btnId);
                if (btn.isSelected()) {
                    tipAmount = (mSubtotal * mTipOptions[i]);
                }
            }
        }
        // The flag is lowered around setText so the watcher keeps the new selection, and raised
        // again so later typing still clears it.
        mUserChanges = false;
        mTipAmountTxt.setText(String.format(Locale.US, "%.2f", tipAmount/100.0));
        mUserChanges = true;
        mTipAmountTxt.setSelection(mTipAmountTxt.getText().length());
        mTipAmountTxt.clearFocus();
    }

    /**
     * Notifies the target fragment when it implements Callback, and falls back to the host
     * activity otherwise.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Neutral ("no thanks") reports a tip of 0.
        switch (which) {
            case DialogInterface.BUTTON_NEUTRAL:
                Fragment fragmentNeutral = getTargetFragment();
                if (fragmentNeutral instanceof Callback) {
                    ((Callback)fragmentNeutral).onTipAmountChosen(this, 0);
                } else {
                    FragmentActivity activityNeutral = getActivity();
                    if (activityNeutral instanceof Callback) {
                        ((Callback)activityNeutral).onTipAmountChosen(this, 0);
                    }
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                Fragment fragmentNegative = getTargetFragment();
                if (fragmentNegative instanceof TipAmountChooserFragment.Callback) {
                    ((TipAmountChooserFragment.Callback)fragmentNegative).onCancel(this);
                } else {
                    FragmentActivity activityNegative = getActivity();
                    if (activityNegative instanceof TipAmountChooserFragment.Callback) {
                        ((TipAmountChooserFragment.Callback)activityNegative).onCancel(this);
                    }
                }
                break;
            case DialogInterface.BUTTON_POSITIVE:
                String tipAmountStr = mTipAmountTxt.getText().toString();
                // An empty field, a value that does not parse, or a negative amount returns before
                // super.onClick, so the base class's positive-button handling does not run for
                // that input.
                if (TextUtils.isEmpty(tipAmountStr)) {
                    return;
                }

                double tipAmount;
                try {
                    tipAmount = Double.parseDouble(tipAmountStr);
                } catch (NumberFormatException e) {
                    return;
                }
                if (tipAmount >= 0) {
                    Fragment fragmentPositive = getTargetFragment();
                    if (fragmentPositive instanceof Callback) {
                        ((Callback)fragmentPositive).onTipAmountChosen(this, tipAmount);
                    } else {
                        FragmentActivity activityPositive = getActivity();
                        if (activityPositive instanceof Callback) {
                            ((Callback)activityPositive).onTipAmountChosen(this, tipAmount);
                        }
                    }
                } else {
                    return;
                }
        }
        // Reached by neutral, negative, other button codes and a valid positive amount, after the
        // callback has been told.
        super.onClick(dialog, which);
    }

    public interface Callback {
        void onTipAmountChosen(TipAmountChooserFragment f, double tipAmount);
        void onCancel(TipAmountChooserFragment f);
    }
}

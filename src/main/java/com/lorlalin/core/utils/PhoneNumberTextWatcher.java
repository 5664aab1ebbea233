package com.lorlalin.core.utils;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Formats a phone number field as it is typed: the digits are grouped 3-3-4 with '-' between the
 * groups, so ten digits read 999-999-9999 (12 characters). A separator appears once the digit
 * after it is typed, so deleting the last digit of a group also removes its separator.
 * <p>
 * Given an activity, the watcher also hides the keyboard when a complete number has been entered.
 */
public class PhoneNumberTextWatcher implements TextWatcher {

    private static final int FORMATTED_LENGTH = 12;

    private final Activity mActivity;
    private boolean mFormatting;

    public PhoneNumberTextWatcher() {
        this(null);
    }

    public PhoneNumberTextWatcher(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Replacing the text below calls this watcher again.
        if (mFormatting) {
            return;
        }
        mFormatting = true;
        StringBuilder formatted = new StringBuilder();
        int digits = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isDigit(c)) {
                if (digits == 3 || digits == 6) {
                    formatted.append('-');
                }
                formatted.append(c);
                digits++;
            }
        }
        if (!formatted.toString().contentEquals(s)) {
            s.replace(0, s.length(), formatted);
        }
        mFormatting = false;

        if (mActivity != null && s.length() == FORMATTED_LENGTH) {
            View focus = mActivity.getCurrentFocus();
            if (focus != null) {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }
}

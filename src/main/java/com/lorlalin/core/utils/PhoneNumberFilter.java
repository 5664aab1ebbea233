package com.lorlalin.core.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter for phone number fields: only digits and the '-' separators of the
 * 999-999-9999 format get through; any other character typed or pasted is dropped.
 */
public class PhoneNumberFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder(end - start);
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.isDigit(c) || c == '-') {
                kept.append(c);
            }
        }
        // null keeps the source as it is.
        return kept.length() == end - start ? null : kept;
    }
}

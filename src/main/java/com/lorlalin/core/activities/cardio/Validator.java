/*
 * Text watcher and input filter that also reports its value, validity and completeness.
 */
package com.lorlalin.core.activities.cardio;

import android.text.InputFilter;
import android.text.TextWatcher;

interface Validator extends TextWatcher, InputFilter {

    String getValue();

    boolean isValid();

    boolean hasFullLength();

}

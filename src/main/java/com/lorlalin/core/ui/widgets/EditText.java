package com.lorlalin.core.ui.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.lorlalin.core.ui.FontFactory;

/**
 * EditText drawn in one of the app's fonts. The font comes from FontFactory by the fontType
 * attribute (a FontFactory type code), and is the edit text font when the attribute is absent.
 */
public class EditText extends AppCompatEditText {

    public EditText(Context context) {
        super(context);
        TextView.applyFont(this, null, 0, FontFactory.FONT_EDIT_TEXT);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView.applyFont(this, attrs, 0, FontFactory.FONT_EDIT_TEXT);
    }

    public EditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TextView.applyFont(this, attrs, defStyleAttr, FontFactory.FONT_EDIT_TEXT);
    }
}

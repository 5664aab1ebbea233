package com.lorlalin.core.ui.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.lorlalin.core.ui.FontFactory;

/**
 * Button drawn in one of the app's fonts. The font comes from FontFactory by the fontType
 * attribute (a FontFactory type code), and is the main text font when the attribute is absent.
 */
public class Button extends AppCompatButton {

    public Button(Context context) {
        super(context);
        TextView.applyFont(this, null, 0, FontFactory.FONT_MAIN_TEXT);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView.applyFont(this, attrs, 0, FontFactory.FONT_MAIN_TEXT);
    }

    public Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TextView.applyFont(this, attrs, defStyleAttr, FontFactory.FONT_MAIN_TEXT);
    }
}

package com.lorlalin.core.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.lorlalin.core.R;
import com.lorlalin.core.ui.FontFactory;

/**
 * EditText drawn in one of the app's fonts. The font comes from FontFactory by the fontType
 * attribute (a FontFactory type code), and is the edit text font when the attribute is absent.
 */
public class EditText extends AppCompatEditText {

    public EditText(Context context) {
        super(context);
        init(context, null, 0);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public EditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // The layout editor has no app assets to load fonts from.
        if (isInEditMode()) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypefaceView, defStyleAttr, 0);
        int fontType = a.getInt(R.styleable.TypefaceView_fontType, FontFactory.FONT_EDIT_TEXT);
        a.recycle();
        // The style set by android:textStyle is kept on top of the new font.
        Typeface current = getTypeface();
        setTypeface(FontFactory.getInstance().getTypeface(context, fontType), current != null ? current.getStyle() : Typeface.NORMAL);
    }
}

package com.lorlalin.core.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.lorlalin.core.R;
import com.lorlalin.core.ui.FontFactory;

/**
 * TextView drawn in one of the app's fonts. The font comes from FontFactory by the fontType
 * attribute (a FontFactory type code), and is the main text font when the attribute is absent;
 * setFont changes it later.
 */
public class TextView extends AppCompatTextView {

    public TextView(Context context) {
        super(context);
        applyFont(this, null, 0, FontFactory.FONT_MAIN_TEXT);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(this, attrs, 0, FontFactory.FONT_MAIN_TEXT);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(this, attrs, defStyleAttr, FontFactory.FONT_MAIN_TEXT);
    }

    /**
     * Draws the view's text in the font its fontType attribute names, or in defaultFontType
     * without the attribute; Button and EditText use it too.
     */
    static void applyFont(android.widget.TextView view, AttributeSet attrs, int defStyleAttr, int defaultFontType) {
        // The layout editor has no app assets to load fonts from.
        if (view.isInEditMode()) {
            return;
        }
        Context context = view.getContext();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypefaceView, defStyleAttr, 0);
        int fontType = a.getInt(R.styleable.TypefaceView_fontType, defaultFontType);
        a.recycle();
        // The style set by android:textStyle is kept on top of the new font.
        Typeface current = view.getTypeface();
        view.setTypeface(FontFactory.getInstance().getTypeface(context, fontType), current != null ? current.getStyle() : Typeface.NORMAL);
    }

    /**
     * Draws the text in the font at the given asset path, such as the path a font string
     * resource holds.
     */
    public void setFont(String fontPath) {
        setTypeface(FontFactory.getInstance().getTypeface(getContext(), fontPath));
    }
}

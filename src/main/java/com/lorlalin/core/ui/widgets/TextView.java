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
        init(context, null, 0);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // The layout editor has no app assets to load fonts from.
        if (isInEditMode()) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypefaceView, defStyleAttr, 0);
        int fontType = a.getInt(R.styleable.TypefaceView_fontType, FontFactory.FONT_MAIN_TEXT);
        a.recycle();
        // The style set by android:textStyle is kept on top of the new font.
        Typeface current = getTypeface();
        setTypeface(FontFactory.getInstance().getTypeface(context, fontType), current != null ? current.getStyle() : Typeface.NORMAL);
    }

    /**
     * Draws the text in the font at the given asset path, such as the path a font string
     * resource holds.
     */
    public void setFont(String fontPath) {
        setTypeface(FontFactory.getInstance().getTypeface(getContext(), fontPath));
    }
}

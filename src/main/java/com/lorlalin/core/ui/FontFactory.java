package com.lorlalin.core.ui;

import android.content.Context;
import android.graphics.Typeface;

import com.lorlalin.core.R;
import com.lorlalin.core.app.Consts;

import java.util.HashMap;
import java.util.Map;

/**
 * Font fabric
 */
public final class FontFactory implements Consts {

    /**
     * Type codes for getTypeface(Context, int); each one maps to an asset path held in a string
     * resource.
     */
    public static final int FONT_EDIT_TEXT = 1;
    public static final int FONT_MAIN_TEXT = 2;
    public static final int FONT_MAIN_TEXT_BOLD = 3;
    public static final int FONT_HANDWRITTEN = 4;
    public static final int FONT_MAIN_TEXT_LIGHT = 5;

    // Singleton instance
    private static FontFactory sInstance = new FontFactory();

    /**
     * Get fonts factory instance
     *
     * @return instance
     */
    public static FontFactory getInstance() {
        return sInstance;
    }

    private Map<String, Typeface> mCache = new HashMap<String, Typeface>();

    /**
     * Constructor of fonts map
     */
    private FontFactory() {
    }

    /**
     * Get cached typeface by type or create new if it's not yet
     *
     * @param appContext application context usually {@link android.app.Activity#getApplicationContext()}
     * @param type       of typeface {@link FontFactory#FONT_EDIT_TEXT}, {@link FontFactory#FONT_MAIN_TEXT}, {@link FontFactory#FONT_HANDWRITTEN}
     * @return typeface instance
     */
    public Typeface getTypeface(Context appContext, int type) {
        switch (type) {
            case FONT_EDIT_TEXT:
                return getTypeface(appContext, appContext.getString(R.string.fontEditText));
            case FONT_MAIN_TEXT:
                return getTypeface(appContext, appContext.getString(R.string.fontMainText));
            case FONT_MAIN_TEXT_BOLD:
                return getTypeface(appContext, appContext.getString(R.string.fontMainTextBold));
            case FONT_HANDWRITTEN:
                return getTypeface(appContext, appContext.getString(R.string.fontHandwritten));
            case FONT_MAIN_TEXT_LIGHT:
                return getTypeface(appContext, appContext.getString(R.string.fontLightText));
        }
        // Any other type code gives null.
        return null;
    }

    /**
     * Get cached typeface by name or create new if it's not yet
     *
     * @param context application context usually {@link android.app.Activity#getApplicationContext()}
     * @param name    of typeface
     * @return Typeface instance
     */
    public synchronized Typeface getTypeface(Context context, String name) {
        // Cached by asset path, so each font file is loaded once and the same Typeface is shared.
        // synchronized keeps the HashMap consistent across threads.
        Typeface typeface = mCache.get(name);
        if (typeface == null) {
            // Loaded from the application context's assets. A failed load caches nothing, so the
            // next call tries again.
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), name);
            mCache.put(name, typeface);
        }
        return typeface;
    }
}

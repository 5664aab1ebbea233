/*
 * Data binding adapters that tint views with a brand color given as a color string, falling back
 * to a default when the string is missing or cannot be parsed. Most adapters run the string
 * through getColor, which returns null on null, empty or invalid input, then pick the fallback and
 * apply the result as a background, tint, text color or color filter. Drawables are mutated before
 * tinting so that the change stays on this view. The overloads share attribute names and are told
 * apart by the bound view type and by which attributes the layout sets.
 */
package com.lorlalin.core.new_arch.binding;

import android.content.Context;
import android.content.res.ColorStateList;
import android.databinding.BindingAdapter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lorlalin.core.R;
import com.lorlalin.core.ui.widgets.TextView;
import com.lorlalin.core.utils.ActivityUtils;

public class BrandBinding {

    private static final String TAG = BrandBinding.class.getSimpleName();

    /**
     * A plain static helper rather than an adapter; it only delegates to ActivityUtils.
     */
    public static boolean isUseCampusesOrBrands(Context context){
        return ActivityUtils.isUseCampusesOrBrands(context);
    }

    @BindingAdapter({"brandColor", "brandColorDefault"})
    public static void setBrandColor(FloatingActionButton view,
                                     String color,
                                     @ColorRes int defaultColor){
        // A null result from getColor is what selects defaultColor.
        Integer colorToImplement = getColor(color);
        // A one-entry ColorStateList holding the resolved color; it is applied as the background
        // tint rather than replacing the button's background.
        ColorStateList brandColor = new ColorStateList(
                new int[][]{ new int[]{ 0}},
                new int[]{colorToImplement != null ? colorToImplement : defaultColor});
        view.setBackgroundTintList(brandColor);
    }
    @BindingAdapter({"brandColor", "brandColorDefault"})
    public static void setBrandColor(Button view,
                                     String color,
                                     @ColorRes int defaultColor){
        Integer colorToImplement = getColor(color);
        // defaultColor is used as-is as an ARGB value, not looked up as a resource, so the binding
        // must supply a resolved color.
        int brandColor = colorToImplement != null ? colorToImplement : defaultColor;
        view.setBackgroundColor(brandColor);
    }
    @BindingAdapter({"brandColor", "brandColorDefault"})
    public static void setBrandColor(ProgressBar view,
                                     String color,
                                     int defaultColor) {
        Integer colorToImplement = getColor(color);
        int brandColor = colorToImplement != null ? colorToImplement : defaultColor;
        // mutate() before setColorFilter keeps the filter off other progress bars that share the
        // same indeterminate drawable state; SRC_ATOP recolors only the drawable's opaque pixels.
        view.getIndeterminateDrawable().mutate()
                .setColorFilter(brandColor, PorterDuff.Mode.SRC_ATOP);
    }

    @BindingAdapter({"brandColor"})
    public static void setBrandColor(ProgressBar view,
                                     @ColorRes int brandColor) {
        // This single-attribute form skips string parsing and applies the given int directly as
        // the filter color.
        view.getIndeterminateDrawable().mutate()
                .setColorFilter(brandColor, PorterDuff.Mode.SRC_ATOP);
    }


    @BindingAdapter({"brandColor", "brandColorDefault"})
    public static void setBrandColor(ImageView view,
                                     String color,
                                     @ColorRes int defaultColor){
        Integer colorToImplement = getColor(color);
        int brandColor = colorToImplement != null ? colorToImplement : defaultColor;
        Drawable drawable = view.getDrawable();
        // Views with no image set are left untouched instead of throwing.
        if (drawable != null) {
            drawable.mutate();
            DrawableCompat.setTint(drawable, brandColor);
            DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @BindingAdapter({"brandColorBack", "brandColorDefault"})
    public static void setBrandColorBackGround(ImageView view,
                                     String color,
                                     @ColorRes int defaultColor){
        Integer colorToImplement = getColor(color);
        int brandColor = colorToImplement != null ? colorToImplement : defaultColor;
        // Same tinting as the image variant above, but on the background drawable, bound through
        // brandColorBack.
        Drawable drawable = view.getBackground();
        if (drawable != null) {
            drawable.mutate();
            DrawableCompat.setTint(drawable, brandColor);
            DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @BindingAdapter({"brandColor", "brandColorDefault", "brandIcon"})
    public static void setBrandColorIcon(FrameLayout view,
                                         String color,
                                         @ColorRes int defaultColor,
                                         Drawable drawAble){
        Integer colorToImplement = getColor(color);
        int brandColor = colorToImplement != null ? colorToImplement : defaultColor;
        // brandIcon must be non-null; it is mutated and wrapped for DrawableCompat tinting, and
        // the wrapped result is what becomes the background.
        drawAble.mutate();
        drawAble = DrawableCompat.wrap(drawAble);
        DrawableCompat.setTint(drawAble, brandColor);
        DrawableCompat.setTintMode(drawAble, PorterDuff.Mode.SRC_ATOP);
        view.setBackground(drawAble);
    }

    @BindingAdapter({"brandColor", "brandColorDefault"})
    public static void setBrandColor(View view,
                                     String color,
                                     @ColorRes int defaultColor){
        Integer colorToImplement = getColor(color);
        int brandColor = colorToImplement != null ? colorToImplement : defaultColor;
        view.setBackgroundColor(brandColor);
    }

    /**
     * The custom TextView widget and the framework TextView each have their own adapter with the
     * same body.
     */
    @BindingAdapter({"brandColorText", "brandColorDefault"})
    public static void setBrandColor(TextView view,
                                     String color,
                                     int defaultColor) {
        Integer colorToImplement = getColor(color);
        int brandColor = colorToImplement != null ? colorToImplement : defaultColor;
        view.setTextColor(brandColor);
        // getCompoundDrawables returns four slots (left, top, right, bottom); empty slots are null
        // and skipped, and each icon that is present is filtered to match the text color.
        Drawable[] drawables = view.getCompoundDrawables();
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawable.mutate().setColorFilter(brandColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }


    @BindingAdapter({"brandColorText", "brandColorDefault"})
    public static void setBrandColor(android.widget.TextView view,
                                     String color,
                                     int defaultColor) {
        Integer colorToImplement = getColor(color);
        int brandColor = colorToImplement != null ? colorToImplement : defaultColor;
        view.setTextColor(brandColor);
        Drawable[] drawables = view.getCompoundDrawables();
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawable.mutate().setColorFilter(brandColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @BindingAdapter({"brandColor", "brandColorDefault", "isNotWork"})
    public static void setBrandColor(TextView view,
                                     String color,
                                     int defaultColor,
                                     boolean isNotWork) {
        int brandColor;
        // When isNotWork is true, the string and the default are ignored and R.color.red is
        // resolved from the view's context; the compound drawables below follow whichever color
        // was chosen.
        if (isNotWork) {
            brandColor = ContextCompat.getColor(view.getContext(), R.color.red);
        } else {
            Integer colorToImplement = getColor(color);
            brandColor = colorToImplement != null ? colorToImplement : defaultColor;
        }
        view.setTextColor(brandColor);
        Drawable[] drawables = view.getCompoundDrawables();
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawable.mutate().setColorFilter(brandColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @BindingAdapter({"brandColorBack", "brandColorDefault"})
    public static void setBrandColorBack(TextView view,
                                         String color,
                                         int defaultColor){
        Integer colorToImplement = getColor(color);
        int brandColor = colorToImplement != null ? colorToImplement : defaultColor;
        // Requires a background drawable on the TextView; if getBackground() returned null, this
        // call would throw.
        view.getBackground().mutate().setColorFilter(brandColor, PorterDuff.Mode.SRC_ATOP);
    }

    @BindingAdapter({"brandColorBack", "brandColorDefault"})
    public static void setBrandColorBack(Toolbar view,
                                         String color,
                                         int defaultColor){
        Integer colorToImplement = getColor(color);
        int brandColor = colorToImplement != null ? colorToImplement : defaultColor;
        view.setBackgroundColor(brandColor);
    }

    @BindingAdapter({"brandColorBack"})
    public static void setBrandColorBack(Toolbar view,
                                         int defaultColor){
        // In this int-only form the value is applied directly, with no parsing or fallback.
        view.setBackgroundColor(defaultColor);
    }

    @BindingAdapter({"brandColorBack", "brandColorDefault", "isTransparentBackground"})
    public static void setBrandColorBack(Toolbar view,
                                         String color,
                                         int defaultColor,
                                         boolean isTransparentBackground){
        // The color is set first so that the alpha is applied to the background that
        // setBackgroundColor leaves behind; alpha 0 keeps the drawable in place but draws nothing.
        setBrandColorBack(view, color, defaultColor);
        if (isTransparentBackground) {
            Drawable drawableBack = view.getBackground();
            if (drawableBack != null) {
                drawableBack.setAlpha(0);
            }
        }
    }

    @BindingAdapter({"brandColorBack", "brandColorDefault", "isUseTransparent"})
    public static void setBrandColorBack(Toolbar view,
                                         int color,
                                         int defaultColor,
                                         boolean isUseTransparent){
        // When isUseTransparent is false, the toolbar background is not touched at all; when true,
        // a color of 0 counts as unset, so color 0 with default 0xFF202020 gives 0xFF202020, while
        // any nonzero color is used as given.
        if(isUseTransparent){
            int brandColor = color != 0 ? color : defaultColor;
            view.setBackgroundColor(brandColor);
        }
    }

    /**
     * Parses with Color.parseColor, so "#FF0000" gives 0xFFFF0000; null or empty input returns
     * null without parsing, and strings that parseColor rejects are caught and also return null,
     * so callers need only a null check.
     */
    public static Integer getColor(String colorForImplement){
        try{
            return colorForImplement != null && !colorForImplement.isEmpty() ?
                    Color.parseColor(colorForImplement) : null;
        }catch (IllegalArgumentException | StringIndexOutOfBoundsException exception){
            return null;
        }
    }
}

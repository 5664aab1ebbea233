/*
 * Gives buttons a rounded background whose look depends on pressed and enabled state, tinted with
 * either a restaurant's accent color or the brand's active color. Each method loads one resource
 * twice: one copy stays fully opaque and one is faded. Both copies go into a StateListDrawable,
 * which becomes the button's background. The two bottom-button methods also set the button's width
 * to a share of the display width.
 */
package com.lorlalin.core.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.ViewGroup;
import android.widget.Button;

import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Restaurant;

public class StyleUtils {

	/**
	 * Tints both copies with the accent color that Utils derives for the given restaurant.
	 */
	public static void setStyleToBottomButtons(final Context ctx, Button button, Restaurant restaurant) {
		Drawable icMainColorBg = ctx.getResources().getDrawable(R.drawable.order_button_round);
		if (icMainColorBg != null) {
			// mutate() gives this drawable its own state, so the color filter does not also tint
			// other drawables loaded from the same resource.
			icMainColorBg.mutate();
			icMainColorBg.setColorFilter(new PorterDuffColorFilter(Utils.getAccentColor(ctx, restaurant),PorterDuff.Mode.SRC_IN));
		}

		Drawable icMainColorBgDisabled = ctx.getResources().getDrawable(R.drawable.order_button_round);
		if (icMainColorBgDisabled != null) {
			icMainColorBgDisabled.mutate();
			icMainColorBgDisabled.setColorFilter(new PorterDuffColorFilter(Utils.getAccentColor(ctx, restaurant),PorterDuff.Mode.SRC_IN));
			// Alpha 90 out of 255 leaves this copy about 35% opaque. It is used as the pressed and
			// disabled look.
			icMainColorBgDisabled.setAlpha(90);
		}

		// A StateListDrawable uses the first entry whose state set matches, so the pressed and
		// disabled entries must be added before the normal ones.
		StateListDrawable stld = new StateListDrawable();
		stld.addState(new int[] { android.R.attr.state_pressed }, icMainColorBgDisabled);

		stld.addState(new int[] { -android.R.attr.state_enabled }, icMainColorBgDisabled);

		stld.addState(new int[] { -android.R.attr.state_pressed }, icMainColorBg);
		stld.addState(new int[] { android.R.attr.state_enabled }, icMainColorBg);
		button.setBackgroundDrawable(stld);

		int w = Utils.getDisplayWidth(ctx);
		// The button must already have layout params, or the width assignment below throws a
		// NullPointerException.
		ViewGroup.LayoutParams params = button.getLayoutParams();
		// The width is truncated to an int: a 1080 px display gives 658.8, stored as 658.
		params.width = (int) (w * 0.61);
		button.setLayoutParams(params);

	}

	/**
	 * Works the same as the restaurant overload, but tints with the brand's active color and does
	 * not depend on a restaurant.
	 */
	public static void setStyleToBottomButtons(final Context ctx, Button button) {
		Drawable icMainColorBg = ctx.getResources().getDrawable(R.drawable.order_button_round);
		if (icMainColorBg != null) {
			icMainColorBg.mutate();
			icMainColorBg.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(ctx),PorterDuff.Mode.SRC_IN));
		}

		Drawable icMainColorBgDisabled = ctx.getResources().getDrawable(R.drawable.order_button_round);
		if (icMainColorBgDisabled != null) {
			icMainColorBgDisabled.mutate();
			icMainColorBgDisabled.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(ctx),PorterDuff.Mode.SRC_IN));
			icMainColorBgDisabled.setAlpha(90);
		}

		StateListDrawable stld = new StateListDrawable();
		stld.addState(new int[] { android.R.attr.state_pressed }, icMainColorBgDisabled);

		stld.addState(new int[] { -android.R.attr.state_enabled }, icMainColorBgDisabled);

		stld.addState(new int[] { -android.R.attr.state_pressed }, icMainColorBg);
		stld.addState(new int[] { android.R.attr.state_enabled }, icMainColorBg);
		button.setBackgroundDrawable(stld);

		int w = Utils.getDisplayWidth(ctx);
		ViewGroup.LayoutParams params = button.getLayoutParams();
		params.width = (int) (w * 0.61);
		button.setLayoutParams(params);

	}

	/**
	 * Uses a separate highlighted resource for the faded state, left untinted, and does not change
	 * the button's width.
	 */
	public static void setStyleToBottomRoundButtons(Context ctx, Button button, Restaurant restaurant) {
		Drawable icMainColorBg = ctx.getResources().getDrawable(R.drawable.rounded_corner_barcolor_bg);
		if (icMainColorBg != null) {
			icMainColorBg.setColorFilter(new PorterDuffColorFilter(Utils.getAccentColor(ctx, restaurant),  PorterDuff.Mode.SRC_IN));
		}

		Drawable icMainColorBgDisabled = ctx.getResources().getDrawable(R.drawable.rounded_corner_barcolor_bg_highlighted);
		icMainColorBgDisabled.mutate();

		icMainColorBgDisabled.setAlpha(90);

		StateListDrawable stld = new StateListDrawable();
		stld.addState(new int[] { android.R.attr.state_pressed }, icMainColorBgDisabled);

		stld.addState(new int[] { -android.R.attr.state_enabled }, icMainColorBgDisabled);

		stld.addState(new int[] { -android.R.attr.state_pressed }, icMainColorBg);
		stld.addState(new int[] { android.R.attr.state_enabled }, icMainColorBg);
		button.setBackgroundDrawable(stld);
	}
}

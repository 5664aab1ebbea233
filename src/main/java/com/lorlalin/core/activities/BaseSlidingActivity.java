/*
 * Gives an activity a sliding menu by forwarding the SlidingActivityBase calls to a
 * SlidingActivityHelper that onCreate creates. The other overrides use slidingHelper or
 * slidingMenu, so onCreate must run first. The menu starts in left mode with touch sliding off,
 * and a right secondary menu is added only when a subclass makes isRightSlideEnable return true.
 * Views passed to setContentView are also registered with the helper, and findViewById falls back
 * to the helper's views when the activity finds none for an id.
 */
package com.lorlalin.core.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;
import com.lorlalin.core.R;
import com.lorlalin.core.utils.Utils;

public abstract class BaseSlidingActivity extends BaseActivity implements
		SlidingActivityBase {

	public static final String ACTION_LEFT_MENU_UPDATED = "BaseActivity.LEFT_MENU_UPDATED";

	private SlidingActivityHelper slidingHelper;
	private SlidingMenu slidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The helper must exist before getSlidingMenu and setBehindContentView below, since both
		// delegate to it.
		slidingHelper = new SlidingActivityHelper(this);
		slidingHelper.onCreate(savedInstanceState);

		// customize sliding menu
		slidingMenu = getSlidingMenu();
		if (isRightSlideEnable()) {
			slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
		} else {
			slidingMenu.setMode(SlidingMenu.LEFT);
		}

		// Touch sliding is off; toggle, showMenu or showSecondaryMenu can still open the menus.
		slidingMenu.setSlidingEnabled(false);

		// left menu width is the display width divided by 1.28
		int width = (int) (Utils.getDisplayWidth(this) / 1.28);
		// For example, a 1080-pixel display gives 1080 / 1.28 = 843.75, which the int cast
		// truncates to 843.
		slidingMenu.setBehindWidth(width);
		slidingMenu.setSecondaryMenuWidthRes(R.dimen.sliding_menu_right_width);
		slidingMenu.setFadeDegree(1.0f);

		// menu_frame becomes the left menu through the overload chain that ends in the helper.
		setBehindContentView(R.layout.menu_frame);
		if (isRightSlideEnable()) {
			slidingMenu.setSecondaryMenu(R.layout.content_frame);
			slidingMenu.setSecondaryShadowDrawable(R.drawable.shadowright);
			slidingMenu.setSecondaryOnOpenListner(new SlidingMenu.OnOpenListener() {
				@Override
				public void onOpen() {
				}
			});
		}
	}

	/**
	 * Subclasses return true for LEFT_RIGHT mode and a right menu; onCreate reads it twice, so it
	 * should not change between calls.
	 */
	protected boolean isRightSlideEnable() {
		return false;
	}

	protected boolean isRightSlideEnable2() {
		return true;
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		slidingHelper.onPostCreate(savedInstanceState);
	}

	@Override
	public View findViewById(int id) {
		// Views inside the menus are found through the helper when the activity content lacks the
		// id.
		View v = super.findViewById(id);
		if (v != null)
			return v;
		return slidingHelper.findViewById(id);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (slidingMenu.isMenuShowing()
				|| slidingMenu.isSecondaryMenuShowing()) {
			slidingMenu.showContent(false);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void setContentView(int id) {
		// Inflated with no parent, then made to fill the window by the one-view overload.
		setContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setContentView(View v) {
		setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View v, ViewGroup.LayoutParams params) {
		super.setContentView(v, params);
		slidingHelper.registerAboveContentView(v, params);
	}

	@Override
	public void setBehindContentView(int id) {
		setBehindContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setBehindContentView(View v) {
		setBehindContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
		// Unlike setContentView, the behind view is not passed to super; only the helper receives
		// it.
		slidingHelper.setBehindContentView(v, params);
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return slidingHelper.getSlidingMenu();
	}

	@Override
	public void toggle() {
		slidingHelper.toggle();
	}

	@Override
	public void showContent() {
		slidingHelper.showContent();
	}

	@Override
	public void showMenu() {
		slidingHelper.showMenu();
	}

	@Override
	public void showSecondaryMenu() {
		slidingHelper.showSecondaryMenu();
	}

	@Override
	public void setSlidingActionBarEnabled(boolean enabled) {
		slidingHelper.setSlidingActionBarEnabled(enabled);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The helper sees the key first; the activity handles it only when the helper returns
		// false.
		boolean handled = slidingHelper.onKeyUp(keyCode, event);
		if (handled)
			return handled;
		return super.onKeyUp(keyCode, event);
	}
}

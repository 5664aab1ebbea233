/*
 * Hosts the item options flow in a non-cancelable MenuItemOptionsDialog shown over the activity
 * and holds the order item being edited for its pages through OrderHolder. The order item comes
 * from the intent extra, with the cache manager as fallback, and the activity finishes when
 * neither has one. Page callbacks such as addFragment, removeSizeOptions and confirm are forwarded
 * to the dialog only once it exists. Results from other activities are merged into the held item
 * and then confirmed. When the launching request code asks for it, the chosen item is sent back as
 * the result and also stored in the cache.
 */
package com.lorlalin.core.options.tile;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.fragments.OrderHolder;
import com.lorlalin.core.fragments.TextAreaFragment;
import com.lorlalin.core.options.PageEnum;
import com.lorlalin.core.utils.Utils;

public class MenuItemOptionsTileActivity extends BaseActivity implements
        OrderHolder,
        TextAreaFragment.Callback,
        MenuItemOptionsFragment.MenuItemOptionsFragmentListener,
        MenuItemOptionsDialog.MenuItemOptionsInteraction{

	private static final String TAG = MenuItemOptionsTileActivity.class.getSimpleName();

	/**
	 * No flags.
	 */
	public static final int FLAG_NONE = 0;

	/**
	 * Options fragment configured for browsing.
	 */
	public static final int FLAG_BROWSE_ONLY = 1;

	/**
	 * Flag bits are read from the FLAGS extra and passed to the dialog unchanged.
	 */
	public static final int FLAG_HIDE_ITEM_DETAILS = 32;

	/**
	 * Null until showDialog runs, and each forwarding method does nothing while it is null.
	 */
	private MenuItemOptionsDialog optionsDialog;

	private MenuItem mMenuItem;
	private OrderMenuItem mOrderItem;
	private Restaurant mRestaurant;
	private int mMenuType;
	private int mOptionNum;
	private int mFlags;
	/**
	 * Read from the RESTAURANT_ID extra and defaults to REQUEST_CODE_CHOOSE_OPTIONS;
	 * onSelectItemSize uses it to decide whether to return a result.
	 */
	private int mRequestCode;
	private int mExtraPageType;

	public void addFragment(int requestCode, Restaurant restaurant, int menuType,
							MenuItem menuItem, PageEnum.PageType optionType,
							Integer optionNum, OrderMenuItem orderMenuItem, boolean browseOnly,
							boolean updating, boolean sizeOptions) {

		if (optionsDialog != null) {
			optionsDialog.addFragment(requestCode, restaurant, menuType, menuItem, optionType,
					optionNum, orderMenuItem, browseOnly, updating, sizeOptions);
		}
	}

	/**
	 * Drops the dialog's size-option pages and removes the matching option from the held order
	 * item, but only while the dialog exists.
	 */
	public void removeSizeOptions(OrderMenuItem item) {
		if (optionsDialog != null) {
			optionsDialog.removeSizeOptions();
			mOrderItem.removeOptionById(item);
		}
	}

	@Override
	public void shakeDialog() {
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.dialog_shake);
		View dialogView = getOptionsDialog().getView();

		// The dialog may not have created its view yet, in which case no shake is shown.
		if (dialogView != null) {
			dialogView.startAnimation(shake);
		}
	}

	@Override
	public Restaurant provideRestaurant() {
		return getRestaurant();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate: ");

		Intent intent = getIntent();
		mRestaurant = intent.getParcelableExtra("restaurant");
		mMenuType = intent.getIntExtra("menuType", 0);
		mOrderItem = intent.getParcelableExtra("orderItem");
		// Set before the cache fallback below, so the view model receives the intent extra exactly
		// as delivered.
		mViewModel = obtainViewModel();
		mViewModel.setOrderItem(mOrderItem);

		if (mOrderItem == null) {
			mOrderItem = getCacheManager().getExtraOrderMenuItem();
		}

		// With no order item from either the intent or the cache, the activity closes without
		// showing the dialog.
		if (mOrderItem == null) {
			finish();
			return;
		}

		mMenuItem = intent.getParcelableExtra("menuItem");
		mFlags = intent.getIntExtra("FLAGS", FLAG_NONE);
		mOptionNum = intent.getIntExtra("optionNumber", 0);
		mRequestCode = intent.getIntExtra("RESTAURANT_ID", REQUEST_CODE_CHOOSE_OPTIONS);
		// Defaults to -1 when the extra is absent.
		mExtraPageType = getIntent().getIntExtra("pageType", -1);

		showDialog();
	}


	private DetailViewModel mViewModel;

	public DetailViewModel obtainViewModel() {
		ViewModelFactory factory = ViewModelFactory.Companion.getInstance(getApplication());
		// Scoped to this activity, so the same view model instance is returned after a
		// configuration change.
		return ViewModelProviders.of(this, factory).get(DetailViewModel.class);
	}

	public Restaurant getRestaurant() {
		return mRestaurant;
	}

	public int getMenuType() {
		return mMenuType;
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		final int itemId = item.getItemId();
		// Home closes the activity, and the confirm menu entry delegates to the dialog with
		// noThanks unset.
		if (itemId == android.R.id.home) {
			finish();
			return true;
		} else if (itemId == R.id.options_confirm) {
			confirm(false);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void confirm(boolean noThanksIsChecked) {
		if (optionsDialog != null) {
			optionsDialog.confirm(noThanksIsChecked);
		}
	}

	@Override
	public OrderMenuItem getOrderItem() {
		return mOrderItem;
	}

	@Override
	public void setOrderItem(OrderMenuItem orderItem) {
		mOrderItem = orderItem;
	}

	/*
	 *  Special instructions call back.
	 */
	@Override
	public void onTextChanged(TextAreaFragment fragment, String text) {
		// Special instructions are written directly onto the held order item.
		mOrderItem.setSpecialInstructions(text);
	}

	/*
	 * Analytics.
	 */
	@Override
	public String getTrackableName() {
		return "MenuItemOptions";
	}

	@Override
	public void setTitle(CharSequence title){
		super.setTitle(title);
	}

	public MenuItemOptionsDialog getOptionsDialog(){
		return optionsDialog;
	}

	void showDialog() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Any fragment already tagged "dialog" is removed first, so only one options dialog is
		// ever shown.
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");

		if (prev != null) {
			ft.remove(prev);
		}

		ft.addToBackStack(null);

		// Create and show the dialog.
		int color = Utils.getAccentColor(this, mRestaurant);
		optionsDialog = MenuItemOptionsDialog.newInstance(
				mRestaurant, mMenuType,mOrderItem, mMenuItem, mFlags,
				mExtraPageType, mOptionNum, color);
		optionsDialog.setBaseActivity(this);
		// Back presses and outside touches cannot dismiss the dialog, so it closes only through
		// its own flow.
		optionsDialog.setCancelable(false);
		optionsDialog.show(ft, "dialog");

	}

	@Override
	protected void onResume() {
		super.onResume();

		// retrieve any extra order item
		Intent intent = getIntent();
		// Whenever the intent carries this extra, the held item is reloaded from it (or from the
		// cache) on each resume.
		if (intent.hasExtra("orderItem")) {
			mOrderItem = intent.getParcelableExtra("orderItem");
			if (mOrderItem == null) {
				mOrderItem = getCacheManager().getExtraOrderMenuItem();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results without data are ignored.
		if (data == null && resultCode == 10242) {
			return;
		}
		if(data == null ){
			return;
		}
		// A result code of 10242 refreshes the dialog with the returned menu item and order item
		// instead of confirming.
		if (resultCode == 10242) {
			OrderMenuItem orderItem =  data.getParcelableExtra("orderItem");
			if (orderItem == null) {
				orderItem = getCacheManager().getExtraOrderMenuItem();
			}

			data.getIntExtra("num", 0);
			MenuItem menuItem = data.getParcelableExtra("menuItem");

			if (optionsDialog != null) {
				optionsDialog.update(menuItem, orderItem);
			}
		} else{

		OrderMenuItem orderItem =  data.getParcelableExtra("orderItem");
		if (orderItem == null) {
			orderItem = getCacheManager().getExtraOrderMenuItem();
		}

		if (orderItem != null) {
			// find the matching order menu item
			boolean found = false;
			if(mOrderItem.getAllOptions() != null) {
				for (int i = 0; i < mOrderItem.getAllOptions().size(); i++) {
					if (mOrderItem.getAllOptions().get(i).getMenuItemId() == orderItem.getMenuItemId()) {
						mOrderItem.getAllOptions().get(i).setOptions(orderItem.getAllOptions());
						found = true;
						break;
					}
				}
			}
			if(!found){
				mOrderItem = orderItem;
			}

		}
			// Confirm runs for every other result that carries data, even when no order item was
			// returned.
			if (optionsDialog != null) {
				optionsDialog.confirm(false);
			}


		}

	}

	@Override
	public void onSelectItemSize(OrderMenuItem orderItem) {
		// only return the item when the launching request code asks for it
		if(mRequestCode == REQUEST_CODE_EDIT_OPTION) {
			returnToMainDetailActivity(orderItem);
		}
	}

	/**
	 * Sends the order menu item back to the calling activity.
	 */
	protected void returnToMainDetailActivity(OrderMenuItem orderItem) {
		// The item travels both as an extra and through the cache, so a caller can fall back to
		// the cache when the extra is missing.
		Intent intent = new Intent();
		intent.putExtra("orderItem", (Parcelable) orderItem);
		getCacheManager().storeExtraOrderMenuItem(orderItem);
		setResult(RESULT_OK, intent);
		finish();
	}

}

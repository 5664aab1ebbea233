/*
 * Connects a restaurant screen's activity to ordering, menu navigation and the floating
 * order-count bubble. The constructor subscribes to navigation commands from the detail view
 * model, and each command is turned into an activity start, a dialog or a MenuCommand. The
 * activity must forward its lifecycle, menu and touch callbacks in order: onCreate fills the
 * shared UIModelFragment from the intent, onPostCreate builds the bubble overlay, onResume and
 * onPause start and stop the inactivity timer, and onDestroy unregisters the restaurant broadcast.
 * MenuCommand objects are parcelled into picker and data-controller fragments, then read back in
 * the callbacks and performed again with the chosen menu type.
 */
package com.lorlalin.core.activities;

import android.arch.lifecycle.Observer;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Pair;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.util.CommonUtils;
import com.ellaza.asyncrequest.util.ResponseHandler;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.order.OrderActivity;
import com.lorlalin.core.api.model.Address;
import com.lorlalin.core.api.model.MenuItemDetails;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.RestaurantDiscount;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.fragments.actions.BaseFragmentAction;
import com.lorlalin.core.fragments.controllers.AppVerController;
import com.lorlalin.core.fragments.controllers.BarcodeController;
import com.lorlalin.core.fragments.controllers.DataControllerFragment;
import com.lorlalin.core.fragments.controllers.OrderDataController;
import com.lorlalin.core.fragments.controllers.ShareWithFriendsController;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragment;
import com.lorlalin.core.fragments.dialogs.OrderTypePickerFragment;
import com.lorlalin.core.fragments.dialogs.QuestionAlertFragment;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.new_arch.ViewModelInjection;
import com.lorlalin.core.new_arch.details.DetailNavigator;
import com.lorlalin.core.new_arch.details.DetailViewModel;
import com.lorlalin.core.new_arch.details.TransitionHelper;
import com.lorlalin.core.new_arch.menu.MenuActivityNew;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BaseRestaurantDelegate implements  Consts, OrderTypePickerFragment.Callback, EditTextDialogFragment.Callback, DetailNavigator
{
	public final static String RESTAURANT_ID_EXTRA = "restaurant_id_extra";
	protected final static int MENU_ACTION_SEARCH = 1;
	protected final static int MENU_ACTION_VIEW_MENU = 2;
	private final static String FTAG_ORDER_TYPE_PICKER = "BaseSlideActivity.OrderTypePicker";
	private final static String FTAG_CHANGE_RESTAURANT = "BaseSlideActivity.CHANGE_RESTAURANT";
	private final static String REQUEST_ACTION_SEARCH_MENU_ITEMS = "BaseSlideActivity.SEARCH_MENU_ITEMS";
	private final static String REQUEST_ACTION_VIEW_MENU_ITEMS = "BaseSlideActivity.VIEW_MENU_ITEMS";
	private final static String KEY_MENU_COMMAND = "BaseSlideActivity.KEY_MENU_COMMAND";

    /**
     * Per-activity model that holds the restaurant, menu type and browse-only flag; getRestaurant,
     * getMenuType and isBrowseOnly all read from it.
     */
    private UIModelFragment mUIModel;

    /**
     * Time of the last user activity or shake, in milliseconds; showOrdersCount shakes the bubble
     * again only once more than 5000 ms have passed since this time.
     */
    private long mActivityTime;

    /**
     * Listener of the running add-to-order slide; it is non-null only while an animation is
     * pending, and it is cleared once the add has been completed, so the add never runs twice.
     */
    private Animation.AnimationListener mAddToOrderAnimListener;
    /**
     * While true, dispatchTouchEvent swallows every touch so the user can't act until the flying
     * bubble lands.
     */
    private boolean mIsAddItemAnimInProgress;
    /**
     * When true, restaurant and menu type are not required from the intent, and the counter,
     * order-expiry and touch logic are all skipped.
     */
    private final boolean mIsDoNotCheckRestaurantData;
    private BaseActivity mBaseActivity;
	/**
	 * Selects the view the bubble overlay is attached to: R.id.root_layout when true, otherwise
	 * the window's content view.
	 */
	private boolean mDisplayAsNotFullScreen;
    /**
     * Persistent badge showing the number of items in the order; it stays null until
     * prepareOrderItemsCounter runs, and showOrdersCount returns early while it is null.
     */
    private TextView mOrderItemsCountView;
    /**
     * Second bubble from the same layout, stacked over the badge; it is tinted and animated from
     * the tapped item to the badge during add-to-order.
     */
    private TextView mBubbleView;
    private Handler mHandler;
    /**
     * Restaurant set only by the old compatibility command; startMenu passes it as the
     * "restaurant" extra, separately from the UI model's restaurant.
     */
    private Restaurant mRestaurant;
    /**
     * Ids of free menu items whose details have already been requested; entries are never removed,
     * so each id is loaded at most once per delegate.
     */
    private ArrayList<Integer> mLoadingMenuItemIds = new ArrayList<>();

    /**
     * Posted 5000 ms after user activity; it refreshes the order count, and that refresh may shake
     * the bubble and post this runnable again, so the shake repeats while the user is idle.
     */
    private final Runnable mInactivityRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mBaseActivity.isFinishing()) {
                updateOrderCount();
            }
        }
    };

    /**
     * Receives local restaurant updates and applies one only when its id matches the restaurant
     * already held; updates are ignored until a restaurant is present.
     */
    private BroadcastReceiver mRestaurantListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Restaurant restaurant = intent.getParcelableExtra("restaurant");

            if (getRestaurant() == null)
                return;

            if (getRestaurant().getId() == restaurant.getId())
                onRestaurantUpdated(restaurant);
        }
    };

	/**
	 * Used for embedded screens: it skips no restaurant checks and seeds the UI model directly
	 * with the given restaurant and menu type 0, so the intent is not required.
	 */
	public BaseRestaurantDelegate(BaseActivity baseActivity, Restaurant restaurant, boolean displayAsNotFullScreen)
	{
		// The chained constructor stores the activity and subscribes to navigation before the UI
		// model is fetched here.
		this(baseActivity, false);
		mDisplayAsNotFullScreen = displayAsNotFullScreen;
		mUIModel = UIModelFragment.modelForActivity(mBaseActivity, UIModelFragment.class);
		mUIModel.restaurant = restaurant;
		mUIModel.menuType = 0;
	}

	/**
	 * If the activity is already destroyed, it is finished and the method returns before the
	 * handler is created or any navigation command is observed.
	 */
	public BaseRestaurantDelegate(BaseActivity baseActivity, boolean isDoNotCheckRestaurantData)
	{
		mBaseActivity = baseActivity;
		mIsDoNotCheckRestaurantData = isDoNotCheckRestaurantData;

		if ((mBaseActivity != null) && (mBaseActivity.isDestroyed()))
		{
			mBaseActivity.finish();
			return;
		}

		mHandler = new Handler();

		// The observers are bound to the activity's lifecycle, so commands arrive only while it is
		// active and stop when it is destroyed.
		subscribeToNavigationChanges(ViewModelInjection.provideDetailViewModel(mBaseActivity, mBaseActivity.getTacitApp()));
	}

	public void onCreate(Bundle savedInstanceState) {
		// Fetched again here because the two-argument constructor leaves it unset.
		mUIModel = UIModelFragment.modelForActivity(mBaseActivity, UIModelFragment.class);

		Intent intent = mBaseActivity.getIntent();
		if (mIsDoNotCheckRestaurantData==false)
		{
			// menuType and browseOnly come from the intent only on first creation. On recreation
			// they are restored by UIModelFragment.onRestoreInstanceState.
			if (savedInstanceState == null) {
				mUIModel.menuType = intent.getIntExtra("menuType", -1);
				mUIModel.browseOnly = intent.getBooleanExtra("isBrowseOnly", false);
				if (mUIModel.menuType == -1)
					throw new RuntimeException(mBaseActivity.getString(R.string.msg_exception_menutype_extra_is_required));
			}

			// The restaurant is read on every creation, including recreation, because
			// UIModelFragment does not save it in its bundle.
			mUIModel.restaurant = intent.getParcelableExtra("restaurant");
			if (mUIModel.restaurant == null)
			{
				Bundle bundle = intent.getExtras();
				if (bundle != null)
				{
					// With only an id extra, an empty Restaurant is created so the null check
					// below passes; its data is expected to arrive later through
					// onRestaurantUpdated.
					if (bundle.containsKey(RESTAURANT_ID_EXTRA))
					{
						mUIModel.restaurant = new Restaurant();
					}
				}
			}
			if (mUIModel.restaurant == null)
				throw new RuntimeException(mBaseActivity.getString(R.string.msg_exception_restaurant_extra_is_required));
		}

		// Registered even when restaurant checks are disabled; onDestroy unregisters it.
		mBaseActivity.registerLocalReceiver(mRestaurantListener, new IntentFilter("com.lorlalin.core.managers.RESTAURANT_UPDATED"));
	}

	/**
	 * Builds the bubble overlay once, after the activity's views exist, then shows the current
	 * count.
	 */
	public void onPostCreate()
	{
		if (mIsDoNotCheckRestaurantData==false)
		{
			if (mOrderItemsCountView==null)
				prepareOrderItemsCounter();
			updateOrderCount();
		}
	}

	public void onResume()
	{
		if (mIsDoNotCheckRestaurantData==false)
		{
			// Runs only once the restaurant's full info is loaded; see checkIfOrderExpired.
			checkIfOrderExpired();
			// With items in the order, the inactivity timer is restarted so the bubble shakes
			// after 5 s of idleness.
			if (shakeOrderBubble())
				handleUserActivity();
			mBaseActivity.invalidateOptionsMenu();
		}
	}

	/**
	 * Routes each command from the detail view model to the matching handler; the four order-flow
	 * commands carry a restaurant id and delivery types, and all of them end in startMenu.
	 */
	private void subscribeToNavigationChanges(DetailViewModel viewModel)
	{
		viewModel.getStartOrderFlow().observe(mBaseActivity, new Observer<Void>() {
			@Override
			public void onChanged(@Nullable Void aVoid) {
				BaseRestaurantDelegate.this.onStartOrderFlow();
			}
		});
		viewModel.getStartShareWithFriendFlow().observe(mBaseActivity, new Observer<Restaurant>() {
			@Override
			public void onChanged(@Nullable Restaurant restaurant) {
				onShareWithFriend(restaurant);
			}
		});
		viewModel.getShowMapFlowCommand().observe(mBaseActivity, new Observer<Restaurant>() {
			@Override
			public void onChanged(@Nullable Restaurant restaurant) {
				onMapShow(restaurant);
			}
		});
		viewModel.getStartBrowseAllFlowOrderFlowCommand().observe(mBaseActivity, new Observer<Pair<Integer, Integer[]>>() {
			@Override
			public void onChanged(@Nullable Pair<Integer, Integer[]> integerPair) {
				BaseRestaurantDelegate.this.onStartBrowseAllFlow(integerPair.first, integerPair.second);
			}
		});
		viewModel.getStartDeliveryFlowOrderFlowCommand().observe(mBaseActivity, new Observer<Pair<Integer, Integer[]>>() {
			@Override
			public void onChanged(@Nullable Pair<Integer, Integer[]> integerPair) {
				BaseRestaurantDelegate.this.onStartDeliveryFlow(integerPair.first, integerPair.second);
			}
		});
		viewModel.getStartDineInFlowOrderFlowCommand().observe(mBaseActivity, new Observer<Pair<Integer, Integer[]>>() {
			@Override
			public void onChanged(@Nullable Pair<Integer, Integer[]> integerPair) {
				BaseRestaurantDelegate.this.onStartDineInFlow(integerPair.first, integerPair.second);
			}
		});
		viewModel.getStartTakeOutFlowOrderFlowCommand().observe(mBaseActivity, new Observer<Pair<Integer, Integer[]>>() {
			@Override
			public void onChanged(@Nullable Pair<Integer, Integer[]> integerPair) {
				BaseRestaurantDelegate.this.onStartTakeOutFlow(integerPair.first, integerPair.second);
			}
		});
		viewModel.getCallRestaurantFlowCommand().observe(mBaseActivity, new Observer<Address>() {
			@Override
			public void onChanged(@Nullable Address address) {
				BaseRestaurantDelegate.this.onCallRestaurant(address);
			}
		});
		viewModel.getStartSearchMenuFlowCommand().observe(mBaseActivity, new Observer<Address>() {
			@Override
			public void onChanged(@Nullable Address address) {
				onStartSearchMenu();
			}
		});
		viewModel.getStartFeedBackFlowCommand().observe(mBaseActivity, new Observer<Restaurant>() {
			@Override
			public void onChanged(@Nullable Restaurant restaurant) {
				BaseRestaurantDelegate.this.onStartFeedbackFlow(restaurant);
			}
		});
		viewModel.getStartSignInFlowCommand().observe(mBaseActivity, new Observer<Void>() {
			@Override
			public void onChanged(@Nullable Void aVoid) {
				BaseRestaurantDelegate.this.onStartSignInFlow();
			}
		});
		viewModel.getStartPayFlowCommand().observe(mBaseActivity, new Observer<Void>() {
			@Override
			public void onChanged(@Nullable Void aVoid) {
				BaseRestaurantDelegate.this.onStartPayFlow();
			}
		});
			// Sets both the UI model's restaurant and mRestaurant, the only place mRestaurant is
			// assigned.
			viewModel.getOldCompatabilityFlowCommand().observe(mBaseActivity, new Observer<Restaurant>()
			{
				@Override
				public void onChanged(@Nullable Restaurant restaurant)
				{
				BaseRestaurantDelegate.this.setRestaurant(restaurant);
				mRestaurant = restaurant;
			}
		});
	}

	private void onCallRestaurant(Address address)
	{
		Utils.makeCall(mBaseActivity, address);
	}

	private void onMapShow(Restaurant restaurant)
	{
		Utils.navigateToRestaurant(mBaseActivity, restaurant);
	}

	/**
	 * Maps delivery types to a menu type: 1 and 2 stay as they are, 3 and 4 both map to 3, and
	 * anything else maps to 0. Duplicates merge in the set, so three or more distinct results give
	 * 0 (browse all), and otherwise the single value, or whichever of two the set yields first, is
	 * used. For example, {4, 3} gives {3}, which becomes 3, while {1, 2, 4} gives {1, 2, 3}, which
	 * becomes 0.
	 */
	private Integer convertToMenuType(Integer[] deliveryTypes)
    {
        Set<Integer> types = new HashSet<>();
        for(Integer deliveryType : deliveryTypes) {
            if (deliveryType.equals(1)) {
                types.add(1);
            } else if (deliveryType.equals(2)) {
                types.add(2);
            } else if (deliveryType.equals(4)) {
                types.add(3);
            } else if (deliveryType.equals(3)) {
                types.add(3);
            } else {
                types.add(0);
            }
        }
        return types.size() >=3 ? 0 : types.iterator().next();
    }

    @Override
	public void onStartBrowseAllFlow(Integer restaurantId, Integer[] deliveryTypes)
    {
        startMenu(restaurantId, deliveryTypes);
    }

	@Override
	public void onStartDeliveryFlow(Integer restaurantId, Integer[] deliveryTypes)
    {
        startMenu(restaurantId, deliveryTypes);
    }

	@Override
	public void onStartTakeOutFlow(Integer restaurantId, Integer[] deliveryTypes)
    {
        startMenu(restaurantId, deliveryTypes);
    }

	@Override
	public void onStartDineInFlow(Integer restaurantId, Integer[] deliveryTypes)
    {
        startMenu(restaurantId, deliveryTypes);
    }

	@Override
	public void onStartPayFlow()
	{
		mBaseActivity.createDataController(BarcodeController.class).showBarcode();
	}

	@Override
	public void onShareWithFriend(Restaurant restaurant)
	{
		mBaseActivity.createDataController(ShareWithFriendsController.class).gotoShareWithFriends(restaurant);
	}

	@Override
	public void onStartSearchMenu()
	{
		performMenuCommand(prepareCommand(new SearchMenuCommand(getMenuType())));
	}

	@Override
	public void onStartSignInFlow()
    {
        ActivityNav.applyAnimAndStartActivityForResult(
                mBaseActivity,
                new Intent(mBaseActivity, SignInActivity.class),
                112,
                ActivityNav.AnimType.SlideFromBottomToTop);
    }

	@Override
	public void onStartFeedbackFlow(Restaurant restaurant)
	{
		ActivityNav.gotoRestaurantFeedback(mBaseActivity, restaurant);
	}

	@Override
	public void onStartOrderFlow()
	{
		showOrder(getMenuType(),false,false);
	}

    /**
     * Launches the new menu screen with a shared-element transition, passing the restaurant, the
     * derived menu type and the raw delivery types.
     */
    private void startMenu(Integer restaurantId, Integer[] deliveryTypes)
    {
        Intent intent = new Intent(mBaseActivity, MenuActivityNew.class);
        // Intent extras need a primitive int[], so the Integer[] is unboxed element by element.
        int [] types = new int[deliveryTypes.length];
        for(int i = 0; i < deliveryTypes.length; ++i) {
            types[i] = deliveryTypes[i];
        }
        Integer deliveryType = convertToMenuType(deliveryTypes);
        intent.putExtra("restaurant", (Parcelable) mRestaurant);
        intent.putExtra("menuType", deliveryType);
        intent.putExtra(RESTAURANT_ID_EXTRA, restaurantId);
        Restaurant restaurant = getRestaurant();
        // Without a restaurant, an empty last-update time is sent, and the brand and in-restaurant
        // flag extras are omitted.
        String lastUpdateTime = restaurant==null ? "" : restaurant.getLastUpdatedDatetime();
        intent.putExtra("restaurant_last_update_time", lastUpdateTime);
        intent.putExtra("delivery_types_extra", types);
        if (restaurant != null) {
            intent.putExtra("company_brand_extra", (Parcelable) restaurant.getCompanyBrand());
            intent.putExtra("in_restaurant_order_flag_extra", restaurant.getPreferences().getInRestaurantOrderFlag());
        }
        transitionTo(intent);
    }

    /**
     * The true argument and the participant list come from TransitionHelper; the resulting options
     * bundle animates shared views into the started activity.
     */
    void transitionTo(Intent i) {
        //noinspection unchecked
        android.support.v4.util.Pair<View, String>[] pairs = TransitionHelper.createSafeTransitionParticipants(mBaseActivity, true);
        mBaseActivity.startActivity(i, ActivityOptionsCompat.makeSceneTransitionAnimation(mBaseActivity, pairs).toBundle());
    }

    /**
     * Holds the state shared across the delegate's methods; only menuType and browseOnly survive
     * recreation through the bundle, and restaurant is reloaded from the intent in onCreate.
     */
    public static final class UIModelFragment extends com.ellaza.asyncrequest.fragment.UIModelFragment
	{
		private final static String KEY_MENU_TYPE = "MENU_TYPE";
		private final static String KEY_BROWSE_ONLY = "BROWSE_ONLY";
		boolean browseOnly;
		Restaurant restaurant;
        /**
         * Defaults to -1; onCreate treats -1 from the intent as a required extra that is missing.
         */
        int menuType = -1;

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// Only menuType and browseOnly are written to the bundle here. On restore a missing key
			// reads back as 0 or false.
			outState.putInt(KEY_MENU_TYPE, menuType);
			outState.putBoolean(KEY_BROWSE_ONLY, browseOnly);
		}

		@Override
		public void onRestoreInstanceState(Bundle inState) {
			super.onRestoreInstanceState(inState);
			// getInt and getBoolean return 0 and false for keys that are not present in the
			// bundle.
			menuType = inState.getInt(KEY_MENU_TYPE);
			browseOnly = inState.getBoolean(KEY_BROWSE_ONLY);
		}
	}

	/**
	 * Completes any in-flight add-to-order at once, so the item is added even though the animation
	 * never finishes, then cancels the inactivity runnable and every other pending callback.
	 */
	public void onPause()
	{
        // Calling onAnimationEnd nulls the listener, so the real end event that may follow does
        // nothing.
        if (mAddToOrderAnimListener!=null)
		    mAddToOrderAnimListener.onAnimationEnd(null);
        mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Returning true consumes the event; false lets the activity dispatch it normally.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (mIsDoNotCheckRestaurantData)
            return false;

        if (mIsAddItemAnimInProgress) {
            return true;
        }

        // With a non-empty order, lifting a finger restarts the 5 s idle timer, and any other
        // action cancels it, so the bubble doesn't shake during a gesture.
        if (shakeOrderBubble()) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                handleUserActivity();
            } else {
                mHandler.removeCallbacksAndMessages(null);
            }
        }

        return false;
    }

	/**
	 * The search menu is added only in the old browsing mode, with its icon replaced; the method
	 * always returns false.
	 */
	public boolean onCreateOptionsMenu(Menu menu)
	{
		if (mBaseActivity.getTacitApp().IsNewSearchBrowsing == false) {
			mBaseActivity.getMenuInflater().inflate(R.menu.activity_restaurant_search, menu);
			MenuItem searchItem = menu.findItem(R.id.right_slide_item);
			searchItem.setIcon(R.drawable.ic_right_menu);
		}
		return false;
	}

	/**
	 * Refreshing the badge here lets invalidateOptionsMenu, the old-mode path of updateOrderCount,
	 * update the count.
	 */
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (!(mBaseActivity instanceof DineInOrderActivity))
			showOrdersCount();
		return true;
	}
	
	/**
	 * Home finishes the activity and the right slide item opens the order; every item is reported
	 * as handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == android.R.id.home)
			mBaseActivity.finish();
		else if ( id == R.id.right_slide_item)
			showOrder(getMenuType(),false,false);
		return true;
	}

    /**
     * Replaces the held restaurant, keeping the previously selected discount when the old
     * restaurant's full info was loaded and the new one has a discount with the same id.
     */
    public void onRestaurantUpdated(Restaurant restaurant) {
        // The old discount is captured before the restaurant is replaced, because the assignment
        // below overwrites it.
        RestaurantDiscount discount = mUIModel.restaurant != null && mUIModel.restaurant.isAllInfoLoaded() ? mUIModel.restaurant.getRestaurantDiscount() : null;
        mUIModel.restaurant = restaurant;
        // Discounts that include a free menu item have that item's details loaded and stored in
        // the cache in the background.
        for (RestaurantDiscount rd : restaurant.getDiscounts()) {
            if (discount!=null && rd.getId() == discount.getId()) {
                restaurant.setRestaurantDiscount(rd);
            }
            // download an item data
            int freeMenuItemId = rd.getFreeMenuItemId();
            // The id is recorded before the request starts, so repeated updates while it loads
            // don't request it again.
            if (!mLoadingMenuItemIds.contains(freeMenuItemId) && rd.freeMenuItem()) {
                mLoadingMenuItemIds.add(freeMenuItemId);
                mBaseActivity.getRestaurantManager().loadMenuItemDetails(restaurant, freeMenuItemId, new ResponseHandler<MenuItemDetails>() {
                    @Override
                    protected void onSuccess(RequestContext context, MenuItemDetails menuItem) {
                        mBaseActivity.storeMenuItemInCacheAsync(menuItem);
                    }
                });
            }
        }
    }

    public void onDestroy() {
        mBaseActivity.unregisterLocalReceiver(mRestaurantListener);
    }
	
    /**
     * The expiry check runs only once full restaurant info has loaded.
     */
    protected void checkIfOrderExpired() {
        Restaurant restaurant = getRestaurant();
        OrderServiceManager orderManager = mBaseActivity.getOrderManager();
        if (restaurant.isAllInfoLoaded())
            orderManager.checkIfOrderExpired(restaurant);
    }

	public void createTableSeating()
	{
		createTableSeating(ActivityNav.AnimType.SlideFromRightToLeft);
	}

	/**
	 * Starts table seating for dine-in (menu type 3). If another restaurant already holds such an
	 * order, a confirmation dialog is shown instead; accepting it clears the order and retries
	 * through onPositiveChosen.
	 */
	public void createTableSeating(ActivityNav.AnimType animType)
	{
		OrderServiceManager orderManager = mBaseActivity.getOrderManager();
		Restaurant restaurant = getRestaurant();

		if (orderManager.hasAnotherRestaurantOrder(restaurant, 3))
		{
			mBaseActivity.showAnotherRestaurantDialog(
					orderManager.getRestaurantName(), restaurant.getName(), getAccentColor(),
					orderManager.getCurrentMenuType(), 3,
					FTAG_CHANGE_RESTAURANT);
			return;
		}
		mBaseActivity.createTableSeating(restaurant, animType);
	}

	/**
	 * Each addToOrder overload forwards to the activity with the current restaurant and menu type.
	 */
	public void addToOrder(com.lorlalin.core.api.model.MenuItem menuItem, OrderMenuItem orderItem, View invokerView)
    {
        mBaseActivity.addToOrder(getRestaurant(), getMenuType(), menuItem, orderItem, invokerView);
    }

	public void addToOrder(com.lorlalin.core.api.model.MenuItem menuItem, int quantity, View invokerView)
	{
		mBaseActivity.addToOrder(
				getRestaurant(), getMenuType(),
				menuItem, quantity, invokerView);
	}

	public void addToOrder(com.lorlalin.core.api.model.MenuItem menuItem, OrderMenuItem orderItem, View invokerView, boolean withAnim)
	{
		mBaseActivity.addToOrder(getRestaurant(), getMenuType(), menuItem, orderItem, invokerView, withAnim);
	}

	public void addToOrder(BaseActivity.PendingOrderItem pendingOrderItem)
	{
		mBaseActivity.addToOrder(getRestaurant(), getMenuType(), pendingOrderItem);
	}

    @Override
    public void onPositiveChosen(EditTextDialogFragment editTextDialogFragment) {

    }

    @Override
    public void onCancel(EditTextDialogFragment editTextDialogFragment) {

    }

    /**
     * Handles only the change-restaurant dialog: it drops the cached order and retries seating
     * with the default slide-from-right animation. It returns whether the dialog was handled.
     */
    public boolean onPositiveChosen(QuestionAlertFragment fragment)
	{
		boolean condition = FTAG_CHANGE_RESTAURANT.equals(fragment.getTag());
		if (condition) {
			mBaseActivity.getOrderManager().removeOrderFromCache();
			createTableSeating();
		}
		return condition;
	}

	/**
	 * Returns false for the change-restaurant dialog and true for any other tag.
	 */
	public boolean onCancel(QuestionAlertFragment fragment)
	{
		boolean condition = !FTAG_CHANGE_RESTAURANT.equals(fragment.getTag());
		if (condition) {
			return true;
		}
		return false;
	}

	/**
	 * Animates the bubble from the tapped item's window position to the badge, and completes the
	 * add when the slide ends. Without a tap location or bubble view, the add completes at once.
	 */
	public void onAddToOrderAnimationStarted(final BaseActivity.PendingOrderItem pendingOrderItem, final Restaurant restaurant, final int menuType) {
        int[] locInWindow = pendingOrderItem.getLocIntWindows();
        final OrderMenuItem orderItem = pendingOrderItem.getOrderItem();
        if (locInWindow != null && mBubbleView!=null) {
			int[] location = new int[2];
            mBubbleView.getLocationInWindow(location);

            Display display = mBaseActivity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            mBubbleView.setText(Integer.toString(pendingOrderItem.getQuantity()));

            AnimationSet animSet = new AnimationSet(true);
            animSet.setFillEnabled(true);
            animSet.setInterpolator(new DecelerateInterpolator());

            // Offsets from the bubble's window position to the tap point, shifted by half the
            // bubble size so the bubble's centre starts under the finger.
            float x = (float) locInWindow[0] - location[0] - (mBubbleView.getWidth() / 2);
            float y = (float) locInWindow[1] - location[1] - (mBubbleView.getHeight() / 2);

            AlphaAnimation beforeSlideUpAnim = new AlphaAnimation(0.f, 1.f);
            beforeSlideUpAnim.setDuration(200);
            animSet.addAnimation(beforeSlideUpAnim);
            // Slides from that offset back to the bubble's own position (relative offset 0).
            TranslateAnimation slideUpAnim = new TranslateAnimation(
                    Animation.ABSOLUTE, x,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, y,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            // Duration scales with vertical distance against screen height, with a floor of 512
            // ms; for example, y = 1600 on a 2000 px screen gives 1024 × 0.8 ≈ 819 ms, while y =
            // 600 gives 307, raised to 512.
            slideUpAnim.setDuration(Math.max((long) (1024 * y / size.y), 512));
            slideUpAnim.setStartOffset(200);
            animSet.addAnimation(slideUpAnim);

            // Fade-in lasts 200 ms, the slide starts after it, and this 500 ms fade-out starts
            // once the slide has finished.
            AlphaAnimation afterSlideUpAnim = new AlphaAnimation(1.f, 0.f);
            afterSlideUpAnim.setDuration(500);
            afterSlideUpAnim.setStartOffset(200 + slideUpAnim.getDuration());
            animSet.addAnimation(afterSlideUpAnim);

            // The listener is kept in a field so onPause can end the animation early.
            slideUpAnim.setAnimationListener(mAddToOrderAnimListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Guards against a second completion when onPause has already ended it.
                    if (mAddToOrderAnimListener == null) {
                        return;
                    }
                    mBaseActivity.completeOrderItemAdding(orderItem, restaurant, menuType);
                    mAddToOrderAnimListener = null;
                    mIsAddItemAnimInProgress = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // Any previous animation is cleared before the in-progress flag blocks touches and the
            // new set starts.
            mBubbleView.clearAnimation();
            mIsAddItemAnimInProgress = true;
            mBubbleView.startAnimation(animSet);
        } else {
            mBaseActivity.completeOrderItemAdding(orderItem, restaurant, menuType);
        }
    }

	/**
	 * Menu types seen in the code are 0 (browse all or undecided), 1, 2 and 3 (dine-in).
	 */
	public int getMenuType()
	{
		return mUIModel.menuType;
	}

	public void setMenuType(int menuType) {
		mUIModel.menuType = menuType;
	}

    public boolean isBrowseOnly()
    {
        return mUIModel.browseOnly;
    }

    /**
     * Runs the command against the current restaurant; prepareCommand is an overridable hook that
     * returns the command unchanged here.
     */
    public void performMenuCommand(MenuCommand menuCommand)
	{
		menuCommand.perform(mBaseActivity, getRestaurant());
	}

    public MenuCommand prepareCommand(MenuCommand menuCommand)
    {
        return menuCommand;
    }

    /**
     * Resumes a parcelled MenuCommand after the delivery-menu check of OrderDataController. The
     * take-out response reruns it as menu type 1 and view-delivery as type 2, while delivery opens
     * the delivery menu of the restaurant in args. It returns false for both known request actions
     * and true for any other.
     */
    public boolean onDataControllerAction(DataControllerFragment fragment, String requestAction, String responseAction, Bundle args)
	{
		if (REQUEST_ACTION_SEARCH_MENU_ITEMS.equals(requestAction))
		{
			if (!"DataControllerFragment.ACTION_CANCELED".equals(responseAction))
			{
				MenuCommand menuCommand = (MenuCommand)
                        fragment.getParcelableParam(KEY_MENU_COMMAND);
				// Turned off so the rerun doesn't show the address picker again.
				menuCommand.displayAddressPicker = false;
				if ("OrderDataController.TAKE_OUT_MENU".equals(responseAction))
				{
					menuCommand.menuType = 1;
					performMenuCommand(menuCommand);
				}
				else if ("OrderDataController.VIEW_DELIVERY_MENU".equals(responseAction))
				{
					menuCommand.menuType = 2;
					performMenuCommand(menuCommand);
				}
				else if ("OrderDataController.DELIVERY_MENU".equals(responseAction))
				{
					Restaurant restaurant = args.getParcelable("OrderDataController.RESTAURANT");
					ActivityNav.gotoRestaurantMenuType(mBaseActivity, restaurant, 2);
				}
			}
			return false;
		}
		else if (REQUEST_ACTION_VIEW_MENU_ITEMS.equals(requestAction))
		{
			if (!"DataControllerFragment.ACTION_CANCELED".equals(responseAction))
			{
				MenuCommand menuCommand = (MenuCommand)
						fragment.getParcelableParam(KEY_MENU_COMMAND);
				menuCommand.displayAddressPicker = false;
				if ("OrderDataController.TAKE_OUT_MENU".equals(responseAction))
				{
					menuCommand.menuType = 1;
					performMenuCommand(menuCommand);
				}
				else if ("OrderDataController.VIEW_DELIVERY_MENU".equals(responseAction))
				{
					menuCommand.menuType = 2;
					performMenuCommand(menuCommand);
				}
				else if ("OrderDataController.DELIVERY_MENU".equals(responseAction))
				{
					Restaurant restaurant = args.getParcelable("OrderDataController.RESTAURANT");
					ActivityNav.gotoRestaurantMenuType(mBaseActivity, restaurant, 2);
				}
			}
			return false;
		}
		// The search and view branches are identical; the request action only records which
		// command started the check.
		return true;
	}

	/**
	 * Changes the order manager's menu type if needed, then opens the order screen unless the
	 * activity already is one. The menu type sent to gotoOrder comes from the order manager, not
	 * from the argument.
	 */
	public void showOrder(int menuType, boolean forceTimePickerDisplay, boolean forceAddressPickerDispaly)
    {
		setMenuTypeToNew(menuType);
		final Class<? extends BaseActivity> clazz = mBaseActivity.getClass();
        if (!clazz.equals(OrderActivity.class) && !clazz.equals(DineInOrderActivity.class))
        {
			ActivityNav.gotoOrder(mBaseActivity, getRestaurant(), mBaseActivity.getOrderManager().getMenuType(getRestaurant()), forceTimePickerDisplay, forceAddressPickerDispaly, mBaseActivity.mTacitApp.getOrderActivityClass());
		}
    }

	/**
	 * A non-zero type that differs from the current one becomes current and clears the minimum
	 * target time; 0 never changes the current type.
	 */
	private void setMenuTypeToNew(int menuType)
	{
		if ((mBaseActivity.getOrderManager().getCurrentMenuType() != menuType) && (menuType != 0))
        {
            // clear min order time to calculate it new due changing menu type
            mBaseActivity.getOrderManager().setCurrentMenuType(menuType);
			mBaseActivity.getOrderManager().setMinTargetTime(null);
        }
	}

	/**
	 * The picker tagged FTAG_ORDER_TYPE_PICKER carries the parcelled MenuCommand, which is rerun
	 * with the chosen type; pickers with other tags go to the activity.
	 */
	@Override
	public void onOrderTypeChosen(OrderTypePickerFragment fragment, int menuType)
	{
		if (FTAG_ORDER_TYPE_PICKER.equals(fragment.getTag()))
		{
			MenuCommand menuCommand = (MenuCommand)
					fragment.getParcelableParam(KEY_MENU_COMMAND);
			menuCommand.menuType = menuType;
			performMenuCommand(menuCommand);
		}
		else
		{
			mBaseActivity.onOrderTypeChosenDelegate(fragment, menuType);
		}
	}

	@Override
	public void onCancel(OrderTypePickerFragment fragment)
	{
		mBaseActivity.onCancel(fragment);
	}

	public Restaurant getRestaurant()
	{
		return mUIModel.restaurant;
	}

	public void setRestaurant(Restaurant restaurant)
	{
		mUIModel.restaurant = restaurant;
	}

	/**
	 * Overlays a wrapper frame on the chosen root view, with the badge and the animated bubble
	 * stacked in it near the top right.
	 */
	private void prepareOrderItemsCounter() {
        ViewGroup view = mDisplayAsNotFullScreen ? (ViewGroup) mBaseActivity.findViewById(R.id.root_layout) : (ViewGroup) mBaseActivity.findViewById(android.R.id.content);
        FrameLayout wrapperView = new FrameLayout(mBaseActivity);
        wrapperView.setClipChildren(false);
        view.addView(wrapperView);
        // Both views come from the same bubble layout and are given distinct ids.
        mOrderItemsCountView = (TextView)mBaseActivity.getLayoutInflater().inflate(R.layout.bubble_layout, wrapperView, false);
        mOrderItemsCountView.setId(R.id.order_items_count);
        mBubbleView = (TextView)mBaseActivity.getLayoutInflater().inflate(R.layout.bubble_layout, wrapperView, false);
        mBubbleView.setId(R.id.bubble);

        // SDK client builds use dark red, the named app keeps the layout's colour, and any other
        // app uses the restaurant's accent colour, or the brand colour when there is no
        // restaurant.
        String sdkClientAppName = mBaseActivity.getAppSettings().getSdkClientAppName();
        if (sdkClientAppName!=null && !sdkClientAppName.isEmpty())
            setCountBubbleColor(ContextCompat.getColor(mBaseActivity, android.R.color.holo_red_dark));
        else if (!mBaseActivity.getTacitApp().getName().equals("maegan"))
        {
            int brandActiveColor = getRestaurant()!=null ? Utils.getAccentColor(mBaseActivity, getRestaurant()) : Utils.getBrandActiveColor(mBaseActivity);
            setCountBubbleColor( brandActiveColor );
        }

        // Clipping is disabled on both frames so the bubble stays visible while it flies in from
        // outside them.
        FrameLayout bubbleWrapper = new FrameLayout(wrapperView.getContext());
        bubbleWrapper.setClipChildren(false);
        bubbleWrapper.addView(mOrderItemsCountView);
        bubbleWrapper.addView(mBubbleView);


        Display display = mBaseActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        FrameLayout.LayoutParams mlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mlp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        mlp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        mlp.topMargin = Utils.dpToPx(mBaseActivity, 8);
        // The left margin is screen width minus 23 dp, which puts the bubble 23 dp from the right
        // edge.
        mlp.leftMargin = size.x - Utils.dpToPx(mBaseActivity, 23); // from right side
        bubbleWrapper.setLayoutParams(mlp);

        wrapperView.addView(bubbleWrapper, mlp);
    }

    /**
     * Only the animated bubble is tinted; SRC_IN keeps the drawable's shape and alpha but replaces
     * its colour.
     */
    private void setCountBubbleColor(int color) {
        Drawable bubbleDrawable = mBubbleView.getBackground();
        bubbleDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        mBubbleView.setBackground(bubbleDrawable);
    }

    /**
     * Shows the item count, or hides the badge (INVISIBLE, keeping its layout) and cancels the
     * idle timer when the order is empty.
     */
    private void showOrdersCount() {
        if (mOrderItemsCountView==null) return;

        int ordersCount = mBaseActivity.getOrderManager().getOrderItemsCount(getRestaurant());

        if (ordersCount > 0) {
            mOrderItemsCountView.setVisibility(View.VISIBLE);
            mOrderItemsCountView.setText(String.valueOf(ordersCount));

            if (shakeOrderBubble()) {
                long now = System.currentTimeMillis();
                // The bubble shakes at most once per 5 s; each shake resets the activity time and
                // schedules the next check.
                if (now - mActivityTime > 5000) {
                    Animation shakeAnim = AnimationUtils.loadAnimation(mBaseActivity, R.anim.shake);
                    mOrderItemsCountView.startAnimation(shakeAnim);
                    mActivityTime = now;
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.postDelayed(mInactivityRunnable, 5000);
                }
            }
        } else {
            mOrderItemsCountView.setVisibility(View.INVISIBLE);
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * In new browsing mode, the detail screen shows the count only when the restaurant has no
     * in-restaurant ordering, the menu type is neither 0 nor 3, or the user is checked in. Old
     * mode invalidates the options menu, and onPrepareOptionsMenu then shows the count.
     */
    public void updateOrderCount() {
        if (mBaseActivity.getTacitApp().IsNewSearchBrowsing) {
            if (mBaseActivity instanceof RestaurantDetailActivity) {
                if (!getRestaurant().getPreferences().getInRestaurantOrderFlag()
                        || (getMenuType() != 0 && getMenuType() != 3)
                        || mBaseActivity.getOrderManager().isCheckedIn(getRestaurant())
                        ) {
                    if (!(mBaseActivity instanceof DineInOrderActivity))
                        showOrdersCount();
                }
            } else {
                if (!(mBaseActivity instanceof DineInOrderActivity))
                    showOrdersCount();
            }
        } else
        {
            mBaseActivity.invalidateOptionsMenu();
        }
    }

	/**
	 * After the activity handles the order change, the idle timer restarts unless a progress
	 * indicator is showing, and the badge is refreshed.
	 */
	public void onOrderChanged(Intent intent)
	{
		mBaseActivity.parentActionOrderChange(intent);
        if (!mBaseActivity.isProgressShown())
            handleUserActivity();

        updateOrderCount();
	}

	protected int getPrimaryColor()
	{
		return mBaseActivity.getPrimaryColor(getRestaurant());
	}

	public int getAccentColor() {
        return mBaseActivity.getAccentColor(getRestaurant());
    }

    /**
     * True whenever the current restaurant's order has at least one item; it gates shaking and the
     * idle timer.
     */
    protected boolean shakeOrderBubble() {
        return mBaseActivity.getOrderManager().getOrderItemsCount(getRestaurant()) > 0;
    }

    /**
     * Records the activity time and posts the inactivity runnable 5000 ms later, replacing every
     * pending callback.
     */
    private void handleUserActivity() {
        mActivityTime = System.currentTimeMillis();
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(mInactivityRunnable, 5000);
    }

    /**
     * A parcelable menu request that fragments can carry and return. The parcel holds the action
     * id first, then menuType, displayAddressPicker and membershipCodeEntered, with booleans
     * written as 1 or 0.
     */
    public static abstract class MenuCommand implements Parcelable
    {
        /**
         * Changed in place by pickers and controllers before the command is performed again.
         */
        int menuType;
        public boolean displayAddressPicker;
        boolean membershipCodeEntered;

        MenuCommand(int menuType)
        {
            this.menuType = menuType;
        }

        /**
         * Reads the three fields after CREATOR has already consumed the action id.
         */
        MenuCommand(Parcel in)
        {
            menuType = in.readInt();
            displayAddressPicker = in.readInt()>0;
            membershipCodeEntered = in.readInt() > 0;
        }

        abstract int getMenuAction();

        public abstract void perform(BaseActivity activity, Restaurant restaurant);

        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeInt(getMenuAction());
            dest.writeInt(menuType);
            dest.writeInt(displayAddressPicker ? 1: 0);
            dest.writeInt(membershipCodeEntered ? 1: 0);
        }

        /**
         * Reads the leading action id to choose the subclass; any other id throws.
         */
        public static final Creator<MenuCommand> CREATOR = new Creator<MenuCommand>()
        {
            public MenuCommand createFromParcel(Parcel in)
            {
                switch (in.readInt())
                {
                    case MENU_ACTION_SEARCH:
                        return new SearchMenuCommand(in);
                    case MENU_ACTION_VIEW_MENU:
                        return new ViewMenuCommand(in);
                }

                throw new RuntimeException();
            }

            public MenuCommand[] newArray(int size)
            {
                return new ViewMenuCommand[size];
            }
        };
    }

    /**
     * Opens menu-item search. When the type is 0 it asks for an order type, and delivery (type 2)
     * first passes the OrderDataController check.
     */
    public static class SearchMenuCommand extends MenuCommand
	{
        public SearchMenuCommand(int menuType)
		{
            super(menuType);
        }

        SearchMenuCommand(Parcel in)
		{
            super(in);
        }

		@Override
        int getMenuAction()
		{
            return MENU_ACTION_SEARCH;
        }

		@Override
        public void perform(BaseActivity activity, Restaurant restaurant)
		{
			OrderServiceManager orderManager = activity.getOrderManager();

			// An obsolete app version for this menu type shows an alert and stops.
			if (Utils.isObsoleteAppVer(activity, restaurant, menuType))
			{
				activity.createDataController(AppVerController.class).
						showObsoleteAppVerAlert(restaurant, menuType);
				return;
			}

			List<Integer> menuTypes = orderManager.getAvailableMenuTypes(restaurant);

			// With several available types the picker is shown with this command attached, to be
			// resumed in onOrderTypeChosen; with one type it is used directly; with none, menuType
			// stays 0.
			if (menuType == 0)
			{
				if (menuTypes.size() > 1)
				{
					OrderTypePickerFragment.newInstance(
                            new ArrayList<>(menuTypes),
							restaurant.getPreferences().getInRestaurantOrderFlag())
							.setParam(KEY_MENU_COMMAND, this).show(activity, FTAG_ORDER_TYPE_PICKER);
					return;
				}
                else if (menuTypes.size() == 1)
                {
                    menuType = menuTypes.get(0);
                }
			}

			if (menuType == 2)
			{
				OrderDataController orderDataController = activity.createOrderDataController(restaurant);
				orderDataController.setParam(KEY_MENU_COMMAND, this);
				// When the check fails, the controller reports back through onDataControllerAction
				// with the search request action.
				if (!orderDataController.canViewDeliveryMenu(REQUEST_ACTION_SEARCH_MENU_ITEMS, displayAddressPicker)) {
			        return;
                }
			}
			ActivityNav.gotoMenuItemSearch(activity, restaurant, menuType);
        }
    }

    /**
     * Opens the restaurant menu; it follows the same steps as search, but first confirms clearing
     * an order of another type when the restaurant requires that.
     */
    public static class ViewMenuCommand extends MenuCommand
	{
        public ViewMenuCommand(int menuType)
		{
            super(menuType);
        }

        ViewMenuCommand(Parcel in)
		{
            super(in);
        }

        @Override
        int getMenuAction()
		{
            return MENU_ACTION_VIEW_MENU;
        }

        /**
         * Does nothing when the activity is already a MenuActivity.
         */
        @Override
		public void perform(final BaseActivity activity, final Restaurant restaurant)
		{
			// nothing to do when already in MenuActivity
			if (activity instanceof MenuActivity) return;

			final OrderServiceManager orderManager = activity.getOrderManager();

				// Switching to a type the restaurant clears on, while a non-empty order has a
				// different type, needs confirmation first.
				if (restaurant.isClearOnSwitch(menuType) && orderManager.getCurrentMenuType() != menuType &&
						orderManager.getOrderItemsCount() > 0)
				{
					String msg = generateMessage(activity, restaurant, orderManager, menuType);

					AlertFragment.newInstance(msg)
							.setAction(new BaseFragmentAction<BaseActivity, Fragment>()
							{
								@Override
								public void onAction(BaseActivity actionActivity,
													 Fragment targetFragment,
													 Fragment fragment,
													 Bundle args)
								{
									// Once the cache is cleared the order is empty, so the rerun
									// skips this branch and goes on to navigation.
									orderManager.clearOrderCache();
									ViewMenuCommand.this.perform(activity, restaurant);
								}
							}).show(activity.getSupportFragmentManager());
				}
				else
				{
					if (Utils.isObsoleteAppVer(activity, restaurant, menuType))
					{
						activity.createDataController(AppVerController.class).
								showObsoleteAppVerAlert(restaurant, menuType);
						return;
					}

					List<Integer> menuTypes = orderManager.getAvailableMenuTypes(restaurant);

					// The same type selection as SearchMenuCommand: a picker for several types,
					// the only type for one, and 0 left as is for none.
					if (menuType == 0)
					{
						if (menuTypes.size() > 1)
						{
							OrderTypePickerFragment.newInstance(
                                    new ArrayList<>(menuTypes),
									restaurant.getPreferences().getInRestaurantOrderFlag())
									.setParam(KEY_MENU_COMMAND, this).show(activity, FTAG_ORDER_TYPE_PICKER);
							return;
						}
                        else if (menuTypes.size() == 1)
                        {
                            menuType = menuTypes.get(0);
                        }
					}

					if (menuType == 2)
					{
						OrderDataController orderDataController = activity.createOrderDataController(restaurant);
						orderDataController.setParam(KEY_MENU_COMMAND, this);
						// A failed check resumes later through onDataControllerAction with the
						// view request action.
						if (!orderDataController.canViewDeliveryMenu(REQUEST_ACTION_VIEW_MENU_ITEMS, displayAddressPicker)) {
							// check if address was entered
							return;
						}
					}
					ActivityNav.gotoRestaurantMenu(activity, restaurant, menuType);
				}
		}

		/**
		 * Builds the switch warning: type 1 selects the pick-up strings and any other type the
		 * delivery ones, for both the new type and the current order's type.
		 */
		private String generateMessage(Context context,
									   Restaurant restaurant,
									   OrderServiceManager orderManager,
									   int menuType)
		{
			String started = (menuType == 1 ?
									context.getString(R.string.msg_switch_a_pick_up):
									context.getString(R.string.msg_switch_a_delivery_up));
			String oldType = (orderManager.getCurrentMenuType() == 1 ?
									context.getString(R.string.msg_switch_pick_up):
									context.getString(R.string.msg_switch_delivery_up));
			String forReason = (menuType == 1 ?
									context.getString(R.string.msg_switch_for_pick_up):
									context.getString(R.string.msg_switch_for_delivery_up));

		return context.getString(R.string.msg_switch_menu_type,
								started, restaurant.getName(),
								oldType, forReason);
		}
	}


}

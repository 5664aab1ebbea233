/*
 * Shows one restaurant's details. It reads a Restaurant parcelable from the launching intent,
 * places a DetailFragment in the detail_fl container and gets a DetailViewModel through a factory.
 * The view model exposes observable commands, and subscribeToNavigationChanges turns each emission
 * into an action: opening the menu, calling, showing a map, sharing, sign-in, feedback, search or
 * the barcode. All four ordering commands end in startMenu. It packs the restaurant and a menu
 * type worked out from delivery codes into an intent for MenuActivityNew and starts it with a
 * shared-element transition. The card, discount and specials controllers are built lazily and
 * share the view model's observable restaurant.
 */
package com.lorlalin.core.new_arch.details;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseRestaurantActivity;
import com.lorlalin.core.activities.SignInActivity;
import com.lorlalin.core.api.model.Address;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.app.ManagerContext;
import com.lorlalin.core.fragments.CardFragment;
import com.lorlalin.core.fragments.DiscountFragment;
import com.lorlalin.core.fragments.controllers.BarcodeController;
import com.lorlalin.core.fragments.controllers.ShareWithFriendsController;
import com.lorlalin.core.fragments.dialogs.BarcodeDialog;
import com.lorlalin.core.new_arch.ViewModelFactory;
import com.lorlalin.core.new_arch.details.controller.CardFragmentController;
import com.lorlalin.core.new_arch.details.controller.DiscountFragmentController;
import com.lorlalin.core.new_arch.details.controller.SpecialsFragmentController;
import com.lorlalin.core.new_arch.menu.MenuActivityNew;
import com.lorlalin.core.utils.ActivityUtils;
import com.lorlalin.core.utils.ImageUtils;
import com.lorlalin.core.utils.Utils;

import java.util.HashSet;
import java.util.Set;

/**
 * Acts as the navigator for the view model's commands, the barcode dialog's listener and the
 * detail fragment's source of controllers.
 */
public class DetailActivity extends BaseRestaurantActivity implements DetailNavigator,
        BarcodeDialog.onBarcodeInterAction, DetailFragment.OnFragmentDetailInteractionListener {


    /**
     * Set in onCreate, but each controller getter also fetches it when it is still null, so those
     * getters do not depend on onCreate having reached that assignment.
     */
    DetailViewModel mDetailViewModel;

    /**
     * Taken from the "restaurant" intent extra. startMenu reads its brand and preferences
     * directly, so it must be non-null whenever a menu flow starts.
     */
    private Restaurant mRestaurant;
    private CardFragmentController mCardsController;
    private DiscountFragmentController mDiscountController;
    private SpecialsFragmentController mSpecialEventController;


    /**
     * ViewModelProviders scopes the model to the activity, so repeated calls for the same activity
     * return one instance, and that instance survives configuration changes.
     */
    @NonNull
    public static DetailViewModel obtainViewModel(FragmentActivity activity, ManagerContext mangerContext) {
        // Use a Factory to inject dependencies into the ViewModel
        ViewModelFactory factory = ViewModelFactory.getInstance(activity.getApplication(), mangerContext);
        return ViewModelProviders.of(activity, factory).get(DetailViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        // Holds back the entering shared-element transition until
        // supportStartPostponedEnterTransition is called, so it does not animate against content
        // that is not yet laid out.
        supportPostponeEnterTransition();

        // Must come before findOrCreateViewFragment, because a newly created fragment is built
        // from mRestaurant.
        mRestaurant = getIntent().getParcelableExtra("restaurant");
        // Set up the detail
        DetailFragment detailFragment = findOrCreateViewFragment();
        // Runs on every create; when the fragment manager has already restored a fragment in the
        // container, that same instance is put back rather than a new one.
        ActivityUtils.replaceFragmentInActivity(getSupportFragmentManager(), detailFragment, R.id.detail_fl);

        mDetailViewModel = obtainViewModel(this, getManagerContext());

        // Observers are bound to this activity's lifecycle, so commands reach the handlers only
        // while it is active, and the observers go away when it is destroyed.
        subscribeToNavigationChanges(mDetailViewModel);


    }

    private void subscribeToNavigationChanges(DetailViewModel viewModel) {
        // The Void payload carries nothing; the emission itself is the trigger.
        viewModel.getStartOrderFlow().observe(this, new Observer<Void>() {
            @Override
            public void onChanged(@Nullable Void aVoid) {
                onStartOrderFlow();
            }
        });

        viewModel.getStartShareWithFriendFlow().observe(this, new Observer<Restaurant>() {
            @Override
            public void onChanged(@Nullable Restaurant restaurant) {
                onShareWithFriend(restaurant);
            }
        });

        viewModel.getShowMapFlowCommand().observe(this, new Observer<Restaurant>() {
            @Override
            public void onChanged(@Nullable Restaurant restaurant) {
                onMapShow(restaurant);
            }
        });

        // In each ordering pair, first is the restaurant id and second is the array of delivery
        // codes that startMenu turns into a menu type.
        viewModel.getStartBrowseAllFlowOrderFlowCommand().observe(this, new Observer<Pair<Integer, Integer[]>>() {
            @Override
            public void onChanged(@Nullable Pair<Integer, Integer[]> integerPair) {
                onStartBrowseAllFlow(integerPair.first, integerPair.second);
            }
        });

        viewModel.getStartDeliveryFlowOrderFlowCommand().observe(this, new Observer<Pair<Integer, Integer[]>>() {
            @Override
            public void onChanged(@Nullable Pair<Integer, Integer[]> integerPair) {
                onStartDeliveryFlow(integerPair.first, integerPair.second);
            }
        });

        viewModel.getStartDineInFlowOrderFlowCommand().observe(this, new Observer<Pair<Integer, Integer[]>>() {
            @Override
            public void onChanged(@Nullable Pair<Integer, Integer[]> integerPair) {
                onStartDineInFlow(integerPair.first, integerPair.second);
            }
        });

        viewModel.getStartTakeOutFlowOrderFlowCommand().observe(this, new Observer<Pair<Integer, Integer[]>>() {
            @Override
            public void onChanged(@Nullable Pair<Integer, Integer[]> integerPair) {
                onStartTakeOutFlow(integerPair.first, integerPair.second);
            }
        });

        viewModel.getCallRestaurantFlowCommand().observe(this, new Observer<Address>() {
            @Override
            public void onChanged(@Nullable Address address) {
                onCallRestaurant(address);
            }
        });

        // The Address value is ignored; only the fact that the command fired matters.
        viewModel.getStartSearchMenuFlowCommand().observe(this, new Observer<Address>() {
            @Override
            public void onChanged(@Nullable Address address) {
                onStartSearchMenu();
            }
        });

        viewModel.getStartFeedBackFlowCommand().observe(this, new Observer<Restaurant>() {
            @Override
            public void onChanged(@Nullable Restaurant restaurant) {
                onStartFeedbackFlow(restaurant);
            }
        });

        viewModel.getStartSignInFlowCommand().observe(this, new Observer<Void>() {
            @Override
            public void onChanged(@Nullable Void aVoid) {
                onStartSignInFlow();
            }
        });

        viewModel.getStartPayFlowCommand().observe(this, new Observer<Void>() {
            @Override
            public void onChanged(@Nullable Void aVoid) {
                onStartPayFlow();
            }
        });

        // The restaurant is stored before styling, because setActionBarCustomStyle reads it back
        // through getRestaurant().
        viewModel.getOldCompatabilityFlowCommand().observe(this, new Observer<Restaurant>() {
            @Override
            public void onChanged(@Nullable Restaurant restaurant) {
                setRestaurant(restaurant);
                setActionBarCustomStyle();
            }
        });
    }

    /**
     * The order icon first gets a listener that opens the order. With the in-restaurant flag on, a
     * NONE or DINE_IN menu type and no check-in, it becomes a 45 by 45 dp dine-in icon that opens
     * table seating instead. If the diner is already checked in, it shrinks to 30 dp high by 17 dp
     * wide and keeps the open-order click. If neither case applies and the brand has a
     * shopping-bag image, the brand icon replaces it.
     */
    private void setActionBarCustomStyle() {
        ImageView orderIcon = (ImageView)findViewById(R.id.order_icon_detailes);
        if (orderIcon != null) {
            orderIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOrder(getMenuType(), false, false);
                }
            });
        }

        // Returns before the layout params are read when the layout has no order icon.
        if (orderIcon == null) {
            return;
        }
        // The cast requires the icon's parent to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) orderIcon.getLayoutParams();

        if ((getRestaurant().getPreferences().getInRestaurantOrderFlag()) && (getMenuType() == MENU_TYPE_NONE || getMenuType() == MENU_TYPE_DINE_IN) &&
                !getOrderManager().isCheckedIn(getRestaurant())) {

            orderIcon.setVisibility(View.VISIBLE);
            params.height = Utils.dpToPx(this, 45);
            params.width = Utils.dpToPx(this, 45);
            orderIcon.setLayoutParams(params);
            orderIcon.setImageResource(R.drawable.ic_dine_in);
            orderIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Replaces the open-order listener set above, so a tap starts table seating.
                    createTableSeating(ActivityNav.AnimType.SlideFromBottomToTop);
                }
            });
        }
        else if ((getRestaurant().getPreferences().getInRestaurantOrderFlag()) && (getMenuType() == MENU_TYPE_DINE_IN || getMenuType() == MENU_TYPE_NONE
                ) && getOrderManager().isCheckedIn (getRestaurant()))

        {
            // No new listener is set here, so a tap still opens the order through the first
            // listener.
            orderIcon.setImageResource(R.drawable.dine_in);
            params.height = Utils.dpToPx(this, 30);
            params.width = Utils.dpToPx(this, 17);
            orderIcon.setLayoutParams(params);
        }
        else if (getRestaurant().getCompanyBrand() != null && ImageUtils.getImage2XFullPath(this, getRestaurant().getCompanyBrand
                ().getShoppingBagImageLink()) != null) {

            ImageView brandIcon = (ImageView)findViewById(R.id.brand_icon_detailes);

            brandIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOrder(getMenuType(), false, false);
                }
            });

            brandIcon.setVisibility(View.VISIBLE);
            orderIcon.setVisibility(View.GONE);

            // Picasso loads the image asynchronously. The icon is already visible, so it stays
            // empty until the load finishes.
            Picasso.with(this)
                    .load(ImageUtils.getImage2XFullPath(this, getRestaurant().getCompanyBrand().getShoppingBagImageLink())).into (brandIcon);
        }

    }


    private void onCallRestaurant(Address address) {
        Utils.makeCall(this, address);
    }


    private void onMapShow(Restaurant restaurant) {
        Utils.navigateToRestaurant(this, restaurant);
    }


    /**
     * Reuses a fragment already attached to detail_fl, for example after the activity is
     * recreated; otherwise it creates one from mRestaurant.
     */
    @NonNull
    private DetailFragment findOrCreateViewFragment() {
        int resId = getIntent().getIntExtra("RESTAURANT_ID", -1);

        DetailFragment detailFragment =
                (DetailFragment) getSupportFragmentManager().findFragmentById(R.id.detail_fl);
        if (detailFragment == null) {
            // Create the fragment
            detailFragment = DetailFragment.newInstance(mRestaurant);
        }
        return detailFragment;
    }

    @Override
    public String getTrackableName() {
        // A fixed name, so tracking stays the same however the class is named.
        return "DetailActivity";
    }


    @Override
    public void onStartBrowseAllFlow(Integer restauranatId, Integer[] delivery) {
        startMenu(restauranatId, delivery);
    }

    /**
     * Builds the menu screen's intent. Note that the restaurant extra comes from getRestaurant(),
     * while the brand and the in-restaurant flag come from mRestaurant.
     */
    private void startMenu(Integer restaurantId, Integer[] delivery) {
        Intent intent = new Intent(this, MenuActivityNew.class);

        // Intent extras take a primitive int[], so the boxed codes are copied one by one; with a
        // delivery of {1, 2}, deliveryTypes becomes [1, 2].
        int[] deliveryTypes = new int[delivery.length];
        for (int i = 0; i < delivery.length; i++) {
            deliveryTypes[i] = delivery[i].intValue();
        }


        Integer deliveryType = convertToMenuType(delivery);

        intent.putExtra("restaurant", (Parcelable) getRestaurant());
        intent.putExtra("menuType", deliveryType);
        intent.putExtra("restaurant_id_extra", restaurantId);
        // An empty string stands in when no restaurant has been set yet, so the extra is always
        // present.
        String restaurantLastUpdateTime = getRestaurant() == null ? "" : getRestaurant().getLastUpdatedDatetime() ;
        intent.putExtra("restaurant_last_update_time", restaurantLastUpdateTime);
        intent.putExtra("delivery_types_extra", deliveryTypes);
        intent.putExtra("company_brand_extra", (Parcelable) mRestaurant.getCompanyBrand());
        intent.putExtra("in_restaurant_order_flag_extra", mRestaurant.getPreferences().getInRestaurantOrderFlag());
        transitionTo(intent);

    }

    void transitionTo(Intent i) {
        // The pairs supply the shared views, and makeSceneTransitionAnimation uses them to animate
        // into the menu screen.
        android.support.v4.util.Pair<View, String>[] pairs = TransitionHelper.createSafeTransitionParticipants(this, true);
        ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                pairs);

        startActivity(i, transitionActivityOptions.toBundle());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the order count reflects changes made elsewhere,
        // such as items added in the menu.
        updateOrderCount();

    }


    /**
     * Codes map as follows: 1 to take-out, 2 to delivery, 3 and 4 to dine-in, any other to none.
     * The set drops duplicates, so {3, 4} gives only DINE_IN. With three or more distinct types,
     * for example {1, 2, 5}, the result is NONE. With exactly two, such as {1, 2}, the answer is
     * whichever the HashSet returns first. An empty array leaves the set empty, and
     * iterator().next() then throws NoSuchElementException.
     */
    private Integer convertToMenuType(Integer[] delivery) {
        Set<Integer> types = new HashSet<>();
        for (Integer deliveryType : delivery) {

            if (deliveryType.equals(1)) {
                types.add(MENU_TYPE_TAKE_OUT);
            } else if (deliveryType.equals(2)) {
                types.add(MENU_TYPE_DELIVERY);
            }
            else if (deliveryType.equals(4)) {
                types.add(MENU_TYPE_DINE_IN);
            }
            else if (deliveryType.equals(3)) {

                types.add(MENU_TYPE_DINE_IN);
            }
            else {

                types.add(MENU_TYPE_NONE);
            }
        }

        // three or more types map to 0: all_menu
        if (types.size() >= 3) {
            return MENU_TYPE_NONE;
        }

        return types.iterator().next();

    }

    // Navigation
    @Override
    public void onStartDeliveryFlow(Integer restaurantId, Integer[] delivery) {
        startMenu(restaurantId, delivery);
    }


    @Override
    public void onStartTakeOutFlow(Integer restaurantId, Integer[] delivery) {
        startMenu(restaurantId, delivery);
    }

    @Override
    public void onStartDineInFlow(Integer restaurantId, Integer[] delivery) {
        startMenu(restaurantId, delivery);
    }

    @Override
    public void onStartPayFlow() {
        // createDataController is given the controller class and returns a BarcodeController that
        // shows the barcode.
        createDataController(BarcodeController.class).showBarcode();
    }

    @Override
    public void onShareWithFriend(Restaurant restaurant) {
        createDataController(ShareWithFriendsController.class).gotoShareWithFriends(restaurant);
    }

    // from DetailNavigator
    @Override
    public void onStartSearchMenu() {
        // The search command carries the current menu type, so the search matches the menu that is
        // active.
        performMenuCommand(prepareCommand(new SearchMenuCommand(getMenuType())));
    }

    //from DetailNavigator
    @Override
    public void onStartSignInFlow() {
        // The result of the sign-in screen comes back with request code 112.
        ActivityNav.applyAnimAndStartActivityForResult(this, new Intent(this, SignInActivity.class),
                112, ActivityNav.AnimType.SlideFromBottomToTop);
    }

    //from DetailNavigator
    @Override
    public void onStartFeedbackFlow(Restaurant restaurant) {
        // Passes the restaurant from the command, not the stored one, to the feedback screen.
        ActivityNav.gotoRestaurantFeedback(this, restaurant);
    }


    // called from navigation
    @Override
    public void onStartOrderFlow() {
        // Uses the current menu type, the same as the order icon's click.
        showOrder(getMenuType(), false, false);
    }

    // from barcode Dialog
    @Override
    public void onBarcodeDone() {

    }

    @Override
    public void fragmentViewCreated() {

    }

    /**
     * Creates the controller once and caches it, so every caller shares one instance bound to the
     * view model's observable restaurant, customer repository and settings.
     */
    @Override
    public CardFragment.CardFragmentListener getCardsController() {
        if (mDetailViewModel == null) {
            mDetailViewModel = obtainViewModel(this, getManagerContext());
        }
        if (mCardsController == null) {
            mCardsController = new CardFragmentController(this, this.mDetailViewModel.getObservableRestaurantOld(), this.mDetailViewModel.getCustomerRepository(),
                    this.mDetailViewModel.getSettings());
        }
        return mCardsController;
    }

    @Override
    public DiscountFragment.DiscountFragmentListener getDiscountController() {
        // Gets the view model lazily here as well, because this getter may be reached while the
        // field is still null.
        if (mDetailViewModel == null) {
            mDetailViewModel = obtainViewModel(this, getManagerContext());
        }
        if (mDiscountController == null) {
            // Unlike the cards controller, this one is not given the settings.
            mDiscountController = new DiscountFragmentController(this, this.mDetailViewModel.getObservableRestaurantOld(), this.mDetailViewModel.getCustomerRepository());
        }
        return mDiscountController;
    }

    @Override
    public SpecialsFragmentController getSpecialEventController() {
        if (mDetailViewModel == null) {
            mDetailViewModel = obtainViewModel(this, getManagerContext());
        }
        if (mSpecialEventController == null) {
            // Needs only the observable restaurant; it is cached in the same way as the other two
            // controllers.
            mSpecialEventController = new SpecialsFragmentController(this, this.mDetailViewModel.getObservableRestaurantOld());
        }
        return mSpecialEventController;

    }


    @Override
    public ManagerContext getManagerContext() {
        // The manager context given to the view model factory is the object from getTacitApp.
        return getTacitApp();
    }
}

/*
 * Builds the landing screen's fragments and presenters in one of two layouts, chosen by
 * ActivityUtils.isLandingSingleFragment. The single layout reuses or adds one all-restaurants
 * fragment in main_layout. The tabbed layout creates all, pick-up and delivery fragments at pager
 * indexes 0, 1 and 2, each with its own page presenter, and points every fragment at one main
 * presenter that routes by page. create() runs setup at once, so the getters return results as
 * soon as it returns. The activity serves as the main presenter's view.
 */
package com.lorlalin.core.activities.landing.new_vision;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.landing.new_vision.pages.AllRestaurantsFragment;
import com.lorlalin.core.activities.landing.new_vision.pages.AllRestaurantsPresenter;
import com.lorlalin.core.activities.landing.new_vision.pages.BaseRestaurantsListFragment;
import com.lorlalin.core.activities.landing.new_vision.pages.DeliveryRestaurantsFragment;
import com.lorlalin.core.activities.landing.new_vision.pages.DeliveryRestaurantsPresenter;
import com.lorlalin.core.activities.landing.new_vision.pages.PickUpRestaurantsFragment;
import com.lorlalin.core.activities.landing.new_vision.pages.PickUpRestaurantsPresenter;
import com.lorlalin.core.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public class LandingMvpController {
    private final LandingBetterActivity activity;

    /**
     * Null until the first fragment is added; each fragment's position is its page index.
     */
    @Nullable
    private List<PagerAdaptedFragment> pagerFragments;

    private LandingBetterMainPresenter mainPresenter;
    private AllRestaurantsPresenter allRestaurantsPresenter;

    private LandingMvpController(@NonNull LandingBetterActivity activity) {
        this.activity = activity;
    }

    public static LandingMvpController create(
            @NonNull LandingBetterActivity activity) {
        // The constructor is private, so every controller comes through here and is set up before
        // anyone can use it.
        LandingMvpController landingMvpController = new LandingMvpController(activity);
        landingMvpController.setupPages();
        return landingMvpController;
    }

    public LandingBetterMainPresenter getLandingMainPresenter() {
        return mainPresenter;
    }

    @Nullable
    public List<PagerAdaptedFragment> getFragments() {
        return pagerFragments;
    }

    private void setupPages() {
        if (ActivityUtils.isLandingSingleFragment(activity)) {
            setupSingleFragmentLayout();
        } else {
            setupTabbedLayout();
        }
    }

    /**
     * Pick-up and delivery presenters are not created here, so the main presenter treats those
     * tabs as absent.
     */
    private void setupSingleFragmentLayout() {
        allRestaurantsPresenter = createAllRestaurantsPresenter(getOrCreateAllRestaurantsFragment());
        mainPresenter = new LandingBetterMainPresenter(activity.getString(R.string.header),
                activity.getTacitApp(),
                activity);
        mainPresenter.setAllRestaurantsPresenter(allRestaurantsPresenter);
    }

    private void setupTabbedLayout() {
        AllRestaurantsFragment allFragment = createAllRestaurantsFragment();
        allRestaurantsPresenter = createAllRestaurantsPresenter(allFragment);
        PickUpRestaurantsFragment pickUpRestaurantsFragment = createPickUpFragment();
        PickUpRestaurantsPresenter pickUpPresenter = createPickUpPresenter(pickUpRestaurantsFragment);
        DeliveryRestaurantsFragment deliveryRestaurantsFragment = createDeliveryFragment();
        DeliveryRestaurantsPresenter deliveryPresenter = createDeliveryPresenter(deliveryRestaurantsFragment);

        // Built after the page presenters so they can be handed to it. The fragments receive the
        // main presenter, which sends their calls on to the matching page presenter by index.
        mainPresenter = new LandingBetterMainPresenter(activity.getString(R.string.header),
                activity.getTacitApp(),
                activity);
        allFragment.setPresenter(mainPresenter);
        pickUpRestaurantsFragment.setPresenter(mainPresenter);
        deliveryRestaurantsFragment.setPresenter(mainPresenter);
        mainPresenter.setAllRestaurantsPresenter(allRestaurantsPresenter);
        mainPresenter.setPickUpPresenter(pickUpPresenter);
        mainPresenter.setDeliveryPresenter(deliveryPresenter);
    }

    @NonNull
    private PickUpRestaurantsPresenter createPickUpPresenter(PickUpRestaurantsFragment pickUpRestaurantsFragment) {
        return new PickUpRestaurantsPresenter(activity.getTacitApp(),
                pickUpRestaurantsFragment);
    }

    @NonNull
    private DeliveryRestaurantsPresenter createDeliveryPresenter(DeliveryRestaurantsFragment deliveryRestaurantsFragment) {
        return new DeliveryRestaurantsPresenter(activity.getTacitApp(),
                deliveryRestaurantsFragment);
    }

    /**
     * Stores the presenter in its field as well as returning it.
     */
    private AllRestaurantsPresenter createAllRestaurantsPresenter(BaseRestaurantsListFragment baseRestaurantsListFragment) {
        allRestaurantsPresenter = new AllRestaurantsPresenter(activity.getTacitApp(),
                baseRestaurantsListFragment);
        return allRestaurantsPresenter;
    }

    @NonNull
    private AllRestaurantsFragment getOrCreateAllRestaurantsFragment() {
        // Reuses an all-restaurants fragment the fragment manager already holds in main_layout and
        // adds a new one only when none is there; the cast expects that container to hold this
        // fragment type.
        AllRestaurantsFragment fragment = (AllRestaurantsFragment) findFragmentById(R.id.main_layout);
        if (fragment == null) {
            // Create the fragment
            fragment = AllRestaurantsFragment.newInstance();
            ActivityUtils.addFragmentToActivity(fragmentManager(),
                    fragment, R.id.main_layout);
        }
        addPagerFragment(0, fragment);
        return fragment;
    }

    @NonNull
    private AllRestaurantsFragment createAllRestaurantsFragment() {
        AllRestaurantsFragment fragment = AllRestaurantsFragment.newInstance();
        addPagerFragment(0, fragment);
        return fragment;
    }

    @NonNull
    private PickUpRestaurantsFragment createPickUpFragment() {
        PickUpRestaurantsFragment fragment = PickUpRestaurantsFragment.newInstance();
        addPagerFragment(1, fragment);
        return fragment;
    }

    @NonNull
    private DeliveryRestaurantsFragment createDeliveryFragment() {
        DeliveryRestaurantsFragment fragment = DeliveryRestaurantsFragment.newInstance();
        addPagerFragment(2, fragment);
        return fragment;
    }

    /**
     * List.add at an index needs that index to be at most the current size, so fragments must be
     * added in order 0, 1, 2; otherwise it throws IndexOutOfBoundsException.
     */
    private void addPagerFragment(int index, PagerAdaptedFragment fragment) {
        if (pagerFragments == null)
            pagerFragments = new ArrayList<>();
        pagerFragments.add(index, fragment);
    }

    private Fragment findFragmentById(int fragmentId) {
        return fragmentManager().findFragmentById(fragmentId);
    }

    private FragmentManager fragmentManager() {
        return activity.getSupportFragmentManager();
    }
}

/*
 * Builds the landing screen's pages and presenters for a LandingBetterActivity. Settings choose
 * between two layouts: a single AllRestaurantsFragment in main_layout, or an ordered page list
 * built from a list of page classes. Each page reuses a fragment of that exact class already held
 * by the activity's FragmentManager, or else creates a new one. The page is inserted into
 * mFragments at its position and, except the cards page, gets its own presenter registered on the
 * shared LandingBetterMainPresenter. Callers read the list and main presenter after create; the
 * switch and hide methods later rewrite the list's third slot.
 */
package com.lorlalin.core.new_arch.landing;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.Settings;
import com.lorlalin.core.new_arch.details.DetailFragment;
import com.lorlalin.core.new_arch.landing.pages.AllRestaurantsFragment;
import com.lorlalin.core.new_arch.landing.pages.AllRestaurantsPresenter;
import com.lorlalin.core.new_arch.landing.pages.BaseRestaurantsListFragment;
import com.lorlalin.core.new_arch.landing.pages.CardsFragment;
import com.lorlalin.core.new_arch.landing.pages.CardsPresenter;
import com.lorlalin.core.new_arch.landing.pages.DeliveryRestaurantsFragment;
import com.lorlalin.core.new_arch.landing.pages.DeliveryRestaurantsPresenter;
import com.lorlalin.core.new_arch.landing.pages.DineInRestaurantsFragment;
import com.lorlalin.core.new_arch.landing.pages.DineInRestaurantsPresenter;
import com.lorlalin.core.new_arch.landing.pages.OffersFragment;
import com.lorlalin.core.new_arch.landing.pages.OffersPresenter;
import com.lorlalin.core.new_arch.landing.pages.PickUpRestaurantsFragment;
import com.lorlalin.core.new_arch.landing.pages.PickUpRestaurantsPresenter;
import com.lorlalin.core.new_arch.my_cards.MyCardsFragment;
import com.lorlalin.core.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public class LandingMvpController {

    /**
     * Supplies the app object, the campus/brand flag and the FragmentManager used for every
     * lookup.
     */
    private final LandingBetterActivity mActivity;

    private final Settings mSettings;

    /**
     * Pages in display order; it stays null until the first addFragment, so it is still null after
     * createPages on an empty class list.
     */
    @Nullable
    private List<LandingFragment> mFragments;

    /**
     * Built in both branches of initPages, before any page presenter is registered on it.
     */
    private LandingBetterMainPresenter mLandingMainPresenter;

    /**
     * Overwritten each time an all-restaurants page is added, including from
     * switchToRestaurantList.
     */
    private AllRestaurantsPresenter mAllRestaurantsPresenter;

    private LandingMvpController(@NonNull LandingBetterActivity fragmentActivity, Settings settings) {
        mActivity = fragmentActivity;
        mSettings = settings;
    }

    /**
     * The controller is usable only after initPages has filled in the presenters.
     */
    public static LandingMvpController create(@NonNull LandingBetterActivity fragmentActivity, List<Class<? extends LandingFragment>> pages, Settings settings) {
        // initPages runs before the instance is returned, so the getters see the main presenter
        // already built.
        LandingMvpController landingMvpController = new LandingMvpController(fragmentActivity, settings);
        landingMvpController.initPages(pages);
        return landingMvpController;
    }

    public LandingBetterMainPresenter getLandingMainPresenter() {
        return mLandingMainPresenter;
    }

    @Nullable
    public List<LandingFragment> getFragments() {
        return mFragments;
    }

    private void initPages(List<Class<? extends LandingFragment>> pages) {

        // In single mode the page classes are ignored entirely.
        if (mSettings.isSingleFragment()) {
            createSingleElement();
        } else {
            createMultipleElements(pages);
        }
    }

    /**
     * The fragment sits at index 0 and is linked only through its AllRestaurantsPresenter; unlike
     * the multi-page path, the fragment is not given the main presenter.
     */
    private void createSingleElement() {
        AllRestaurantsFragment allRestaurantsFragment = findOrCreateAllRestaurantsForSingleFragment();
        mAllRestaurantsPresenter = createAllRestaurantsPresenter(allRestaurantsFragment);
        mLandingMainPresenter = new LandingBetterMainPresenter(mActivity.getTacitApp(), ActivityUtils.isUseCampusesOrBrands(mActivity), mActivity);
        mLandingMainPresenter.setAllRestaurantPresenter(mAllRestaurantsPresenter);
    }

    private void createMultipleElements(List<Class<? extends LandingFragment>> pages) {
        mLandingMainPresenter = new LandingBetterMainPresenter(mActivity.getTacitApp(), ActivityUtils.isUseCampusesOrBrands(mActivity), mActivity);
        createPages(pages);
    }

    /**
     * The position advances for every entry, matched or not, and addFragment inserts at that
     * index, so an unmatched class leaves a gap that makes a later ArrayList.add throw
     * IndexOutOfBoundsException.
     */
    public void createPages(List<Class<? extends LandingFragment>> pageClasses) {
        int position = 0;

        for (Class<? extends LandingFragment> pageClass : pageClasses) {

            // isAssignableFrom is true when pageClass is the named class or one of its supertypes,
            // so the branch order decides which page a shared supertype yields; for example,
            // [AllRestaurantsFragment, OffersFragment] gives positions 0 and 1.
            if (pageClass.isAssignableFrom(AllRestaurantsFragment.class)) {
                addAllRestaurantPage(position);
            }else if (pageClass.isAssignableFrom(PickUpRestaurantsFragment.class)) {
                addPickUpRestaurantFragment(position);
            }else if (pageClass.isAssignableFrom(DeliveryRestaurantsFragment.class)) {
                addDeliveryRestaurant(position);
            }else if (pageClass.isAssignableFrom(OffersFragment.class)) {
                addOffer(position);
            }else if (pageClass.isAssignableFrom(MyCardsFragment.class)) {
                addCards(position);
            }else if (pageClass.isAssignableFrom(DineInRestaurantsFragment.class)) {
                addDineInRestaurantFragment(position);
            }
            position++;
        }

    }

    /**
     * Only the fragment is placed in the list; no presenter is created or registered for the cards
     * page.
     */
    private void addCards(int position) {
        findOrCreateCardsFragment(position);
    }

    private void addOffer(int position) {
        OffersFragment fragment = findOrCreateOffersFragment(position);
        OffersPresenter fragmentPresenter = createOffersPresenter(fragment);
        // The page talks to the shared main presenter, while its own presenter is reached through
        // the main presenter's setter below.
        fragment.setPresenter(mLandingMainPresenter);
        mLandingMainPresenter.setOffersPresenter(fragmentPresenter);
    }

    private void addDeliveryRestaurant(int position) {
        DeliveryRestaurantsFragment fragment = findOrCreateDeliveryRestaurantsFragment(position);
        DeliveryRestaurantsPresenter fragmentPresenter = new DeliveryRestaurantsPresenter(mActivity.getTacitApp(), fragment);
        fragment.setPresenter(mLandingMainPresenter);
        mLandingMainPresenter.setDeliveryPresenter(fragmentPresenter);
    }

    private void addPickUpRestaurantFragment(int position) {
        PickUpRestaurantsFragment fragment = findOrCreatePickUpRestaurantsFragment(position);
        PickUpRestaurantsPresenter fragmentPresenter = new PickUpRestaurantsPresenter(mActivity.getTacitApp(), fragment);
        fragment.setPresenter(mLandingMainPresenter);
        mLandingMainPresenter.setPickUpPresenter(fragmentPresenter);
    }

    private void addDineInRestaurantFragment(int position) {
        DineInRestaurantsFragment fragment = findOrCreateDineInRestaurantsFragment(position);
        DineInRestaurantsPresenter fragmentPresenter = new DineInRestaurantsPresenter(mActivity.getTacitApp(), fragment);
        fragment.setPresenter(mLandingMainPresenter);
        mLandingMainPresenter.setDineInPresenter(fragmentPresenter);
    }

    private void addAllRestaurantPage(int position) {
        // Also called by switchToRestaurantList with the list size as position, which appends the
        // page.
        AllRestaurantsFragment fragment = findOrCreateAllRestaurantsForMultipleFragment(position);
        mAllRestaurantsPresenter = createAllRestaurantsPresenter(fragment);
        fragment.setPresenter(mLandingMainPresenter);
        mLandingMainPresenter.setAllRestaurantPresenter(mAllRestaurantsPresenter);
    }

    @NonNull
    private OffersPresenter createOffersPresenter(OffersFragment offersFragment) {
        return new OffersPresenter(offersFragment);
    }

    @NonNull
    private CardsPresenter createCardsPresenter(CardsFragment cardsFragment) {
        return new CardsPresenter(cardsFragment);
    }

    private AllRestaurantsPresenter createAllRestaurantsPresenter(BaseRestaurantsListFragment listFragment) {
        // Assigns the field as a side effect as well as returning it; callers store the same
        // object again.
        mAllRestaurantsPresenter = new AllRestaurantsPresenter(mActivity.getTacitApp(), listFragment);
        return mAllRestaurantsPresenter;
    }

    @NonNull
    private AllRestaurantsFragment findOrCreateAllRestaurantsForSingleFragment() {
        // The cast requires that whatever occupies main_layout is an AllRestaurantsFragment.
        AllRestaurantsFragment allRestaurantsFragment =
                (AllRestaurantsFragment) getFragmentById(R.id.main_layout);

        if (allRestaurantsFragment == null) {
            // Create the fragment
            allRestaurantsFragment = AllRestaurantsFragment.newInstance();
            // Only this single-mode path attaches a new fragment to the activity; the multi-page
            // finders just put new fragments into the list.
            ActivityUtils
                    .addFragmentToActivity(getSupportFragmentManager(), allRestaurantsFragment, R.id.main_layout);
        }
        // Index 0 is used because single mode has exactly this one page.
        addFragment(0, allRestaurantsFragment);
        return allRestaurantsFragment;
    }

    @NonNull
    private AllRestaurantsFragment findOrCreateAllRestaurantsForMultipleFragment(int position) {
        // Lookup is by exact class over all fragments the manager holds, so a restored instance is
        // reused instead of duplicated.
        AllRestaurantsFragment allRestaurantsFragment = (AllRestaurantsFragment) getFragmentPosition(AllRestaurantsFragment.class);

        if (allRestaurantsFragment == null) {
            // Create the fragment
            allRestaurantsFragment = AllRestaurantsFragment.newInstance();
        }

        addFragment(position, allRestaurantsFragment);

        return allRestaurantsFragment;
    }

    private OffersFragment findOrCreateOffersFragment(int position) {
        OffersFragment offersFragment = (OffersFragment) getFragmentPosition(OffersFragment.class);

        if (offersFragment == null) {
            // Create the fragment
            offersFragment = OffersFragment.newInstance();
        }

        addFragment(position, offersFragment);

        return offersFragment;
    }

    private MyCardsFragment findOrCreateCardsFragment(int position) {
        MyCardsFragment cardsFragment = (MyCardsFragment) getFragmentPosition(MyCardsFragment.class);

        if (cardsFragment == null) {
            // Create the fragment
            cardsFragment = MyCardsFragment.newInstance(false, false);
        }

        addFragment(position, cardsFragment);

        return cardsFragment;
    }

    @NonNull
    private PickUpRestaurantsFragment findOrCreatePickUpRestaurantsFragment(int position) {
        PickUpRestaurantsFragment fragment = (PickUpRestaurantsFragment) getFragmentPosition(PickUpRestaurantsFragment.class);

        if (fragment == null) {
            // Create the fragment
            fragment = PickUpRestaurantsFragment.newInstance();
        }

        addFragment(position, fragment);

        return fragment;
    }

    @NonNull
    private DeliveryRestaurantsFragment findOrCreateDeliveryRestaurantsFragment(int position) {
        DeliveryRestaurantsFragment fragment = (DeliveryRestaurantsFragment) getFragmentPosition(DeliveryRestaurantsFragment.class);

        if (fragment == null) {
            // Create the fragment
            fragment = DeliveryRestaurantsFragment.newInstance();
        }

        addFragment(position, fragment);

        return fragment;
    }

    @NonNull
    private DineInRestaurantsFragment findOrCreateDineInRestaurantsFragment(int position) {
        DineInRestaurantsFragment fragment = (DineInRestaurantsFragment) getFragmentPosition(DineInRestaurantsFragment.class);

        if (fragment == null) {
            // Create the fragment
            fragment = DineInRestaurantsFragment.newInstance();
        }

        addFragment(position, fragment);

        return fragment;
    }

    /**
     * The list is created lazily; add(position, ...) shifts later elements right and requires
     * position to be at most the current size.
     */
    private void addFragment(int position, LandingFragment fragment) {
        if (mFragments == null) {
            mFragments = new ArrayList<>();
        }
        mFragments.add(position, fragment);
    }

    private Fragment getFragmentById(int viewId) {
        return getSupportFragmentManager().findFragmentById(viewId);
    }

    private Fragment getFragmentByViewPagerPosition(int position) {
        // Builds the tag format FragmentPagerAdapter gives its fragments: the prefix, the pager
        // view id and the item position.
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
    }

    private Fragment getFragmentPosition(Class<? extends LandingFragment> classType) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        // getFragments can return null in older support libraries, which then counts as no match.
        if (fragments != null) {
            for (Fragment fragment: fragments) {
                // Exact class equality, so an instance of a subclass is not matched.
                if (fragment.getClass() == classType) {
                    return fragment;
                }
            }
        }

        return null;
    }

    private FragmentManager getSupportFragmentManager() {
        return mActivity.getSupportFragmentManager();
    }

    public void switchToSingleRestaurant(Restaurant restaurant) {
        // Created before the check below, so it is discarded when the list is left unchanged.
        DetailFragment fragment = DetailFragment.newInstance(restaurant, true);

        // Skips the change when the third page is already a DetailFragment for a restaurant with
        // the same id; otherwise, with 2 pages the detail page is appended as index 2, and with 3
        // pages it goes to index 3.
        if (mFragments != null && (mFragments.size() != 3 || !(mFragments.get(2) instanceof DetailFragment) || ((DetailFragment)mFragments.get(2)).getInitialRestaurantData().getId() != restaurant.getId())) {
            mFragments.add(fragment);

            // drop the previous page at index 2 if there was one
            if (mFragments.size() == 4) {
                // With 4 pages the old third page is removed, so the detail page moves to index 2
                // and the list is back to 3.
                mFragments.remove(2);
            }
        }
    }

    public void hideRestaurantList() {
        // Only a 3-page list changes, losing its third page; other sizes are left as they are.
        if (mFragments != null && mFragments.size() != 2) {
            // drop the page at index 2 if it exists
            if (mFragments.size() == 3) {
                mFragments.remove(2);
            }
        }
    }

    public void switchToRestaurantList() {
        // Acts unless the third page is already an AllRestaurantsFragment. The appended page may
        // be a restored instance and gets a fresh presenter registered on the main presenter.
        if (mFragments != null && (mFragments.size() != 3 || !(mFragments.get(2) instanceof AllRestaurantsFragment))) {
            addAllRestaurantPage(mFragments.size());

            // Same trim as the detail switch: from 4 pages, the old third page is dropped and the
            // list page takes index 2.
            if (mFragments.size() == 4) {
                mFragments.remove(2);
            }
        }
    }
}

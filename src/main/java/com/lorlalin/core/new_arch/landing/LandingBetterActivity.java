/*
 * Wires the landing layout to LandingMvpController and its main presenter. onCreate builds the
 * controller from the page classes and then either shows the pager with its tabs or hides both for
 * single-fragment mode. onResume registers a connectivity receiver and starts the presenter, and
 * onPause undoes both. The presenter answers through the view methods to navigate, toggle loading
 * or swap pages. A swap changes the controller's page list, which the pager adapter reads
 * directly, and then notifies the adapter. The pick-up and delivery tab choices are kept in two
 * flags so they can be applied again after each swap.
 */
package com.lorlalin.core.new_arch.landing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.activities.BrandsActivity;
import com.lorlalin.core.activities.ProfileActivity;
import com.lorlalin.core.activities.SignInActivity;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.app.ManagerContext;
import com.lorlalin.core.fragments.CardFragment;
import com.lorlalin.core.fragments.DiscountFragment;
import com.lorlalin.core.managers.datasource.CompassDataWrapper;
import com.lorlalin.core.managers.datasource.LoadDataCallback;
import com.lorlalin.core.new_arch.ViewModelInjection;
import com.lorlalin.core.new_arch.details.DetailFragment;
import com.lorlalin.core.new_arch.details.DetailViewModel;
import com.lorlalin.core.new_arch.details.controller.CardFragmentController;
import com.lorlalin.core.new_arch.details.controller.DiscountFragmentController;
import com.lorlalin.core.new_arch.details.controller.SpecialsFragmentController;
import com.lorlalin.core.new_arch.landing.pages.AllRestaurantsFragment;
import com.lorlalin.core.new_arch.landing.pages.BaseRestaurantsListContract;
import com.lorlalin.core.new_arch.landing.pages.BaseRestaurantsListFragment;
import com.lorlalin.core.new_arch.landing.pages.DeliveryRestaurantsFragment;
import com.lorlalin.core.new_arch.landing.pages.DineInRestaurantsFragment;
import com.lorlalin.core.new_arch.landing.pages.OffersFragment;
import com.lorlalin.core.new_arch.landing.pages.PickUpRestaurantsFragment;
import com.lorlalin.core.new_arch.my_cards.MyCardsFragment;
import com.lorlalin.core.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Landing screen of the new architecture: the restaurant pages (and offers, cards or a restaurant's
 * detail) in a tabbed pager, or one restaurants list when the SingleFragment setting is on.
 * LandingMvpController builds the pages and their presenters; LandingBetterMainPresenter drives
 * this screen through LandingBetterContract.View.
 */
public class LandingBetterActivity extends BaseActivity implements LandingBetterContract.View,
        BaseRestaurantsListFragment.AllRestaurantsFragmentInteraction,
        DetailFragment.OnFragmentDetailInteractionListener,
        MyCardsFragment.OnFragmentMyCardsListener {

    /**
     * Request code of the brand picker (BrandsActivity).
     */
    private static final int REQUEST_CODE_SELECT_BRANDS = 552;

    private LandingMvpController mLandingMvpController;
    /**
     * Taken from the controller in onCreate; every click, lifecycle step and network change here
     * is forwarded to it.
     */
    private LandingBetterMainPresenter mPresenter;

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    /**
     * Stays null in single-fragment mode, which is why the page and tab helpers check it before
     * doing anything.
     */
    private LandingPagerAdapter mPagerAdapter;
    private View mProgressView;
    private TextView mFabTv;

    /**
     * Last values given to showTabs, kept so applyTabsVisibility can apply them again after the
     * tab strip is rebuilt.
     */
    private boolean mShowPickUpTab = true;
    private boolean mShowDeliveryTab = true;

    /**
     * Each of these is created on first request by its getter below and reused after that.
     */
    private CardFragmentController mCardsController;
    private DiscountFragmentController mDiscountController;
    private SpecialsFragmentController mSpecialEventController;

    /**
     * Only registered between onResume and onPause, and mPresenter is set in onCreate, so
     * mPresenter is set whenever this fires.
     */
    private final BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mPresenter.onNetworkStatusChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_better);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) findViewById(R.id.landing_tabs);
        mProgressView = findViewById(R.id.landing_progress);
        mFabTv = (TextView) findViewById(R.id.landing_fab_tv);

        // The controller finds the pages the FragmentManager restored and reuses them, so it is
        // built after super.onCreate.
        mLandingMvpController = LandingMvpController.create(this, getPages(), getAppSettings());
        // mPresenter belongs to the controller, so the controller has to exist before any listener
        // or lifecycle method touches mPresenter.
        mPresenter = mLandingMvpController.getLandingMainPresenter();

        if (getAppSettings().isSingleFragment()) {
            // The controller has put the restaurants list into main_layout.
            mViewPager.setVisibility(View.GONE);
            mTabLayout.setVisibility(View.GONE);
        } else {
            findViewById(R.id.main_layout).setVisibility(View.GONE);
            mPagerAdapter = new LandingPagerAdapter(getSupportFragmentManager(), mLandingMvpController.getFragments());
            mViewPager.setAdapter(mPagerAdapter);
            // A limit equal to the page count keeps every page attached while the user switches
            // tabs; for example, six pages give a limit of six.
            mViewPager.setOffscreenPageLimit(mPagerAdapter.getCount());
            // setupWithViewPager makes one tab per adapter page in the same order, so tab i
            // matches page i, which setPageTabVisibility depends on.
            mTabLayout.setupWithViewPager(mViewPager);
        }

        View brandsTv = findViewById(R.id.landing_brands_tv);
        if (ActivityUtils.isUseCampusesOrBrands(this)) {
            brandsTv.setVisibility(View.VISIBLE);
            brandsTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPresenter.onBrandsClick();
                }
            });
        } else {
            // A hidden brands view gets no click listener, so onBrandsClick cannot be reached from
            // this screen in that case.
            brandsTv.setVisibility(View.GONE);
        }

        mFabTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onFabClicked();
            }
        });
        // The FAB starts with the default label until the presenter calls showEarnedPoints.
        showFabDefaultText();
    }

    /**
     * Page classes in tab order, as LandingMvpController.createPages takes them: every page it
     * creates, in the order of their view ids (ViewTypes), which the main presenter's tabs use.
     */
    private List<Class<? extends LandingFragment>> getPages() {
        List<Class<? extends LandingFragment>> pages = new ArrayList<>();
        pages.add(AllRestaurantsFragment.class);
        pages.add(PickUpRestaurantsFragment.class);
        pages.add(DeliveryRestaurantsFragment.class);
        pages.add(OffersFragment.class);
        pages.add(MyCardsFragment.class);
        pages.add(DineInRestaurantsFragment.class);
        return pages;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Connectivity changes are only reported while the screen is in the foreground.
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        mPresenter.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must mirror the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(mNetworkReceiver);
        mPresenter.stop();
        // The presenter shows the loading after it has opened the cards screen; it belongs to the
        // screen being left.
        hideLoading();
    }

    @Override
    protected void onUserAccountChanged(Customer customerProfile, boolean signedIn, boolean signedOut) {
        super.onUserAccountChanged(customerProfile, signedIn, signedOut);
        // Only sign-out is forwarded; sign-in and profile changes go no further than the base
        // class.
        if (signedOut) {
            mPresenter.onLogout();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is used without a null check, so only a RESULT_OK from the brand picker reaches it;
        // cancels and other request codes are ignored.
        if (requestCode == REQUEST_CODE_SELECT_BRANDS && resultCode == RESULT_OK) {
            ArrayList<CompanyBrand> selectedBrands = data.getParcelableArrayListExtra(BrandsActivity.SELECTED_CAMPUSES_BUNDLE);
            mPresenter.onBrandsSelected(selectedBrands);
        }
    }

    @Override
    public String getTrackableName() {
        return LandingBetterActivity.class.getSimpleName();
    }

    // LandingBetterContract.View

    @Override
    public void showSignIn() {
        startActivity(new Intent(this, SignInActivity.class));
    }

    @Override
    public void showFillProfile() {
        ActivityNav.applyAnimAndStartActivity(this, createIntent(ProfileActivity.class),
                ActivityNav.AnimType.SlideFromBottomToTop);
    }

    @Override
    public void showNoNetwork() {
        showToast(R.string.label_no_network);
    }

    @Override
    public void showDataNotAvailable() {
        // The spinner is hidden before the toast, so this failure path does not leave the loading
        // view showing.
        hideLoading();
        showToast(R.string.msg_cannot_load_data_from_server);
    }

    @Override
    public void initZenDeskOld(Customer customer) {
        initZendesk(customer);
    }

    @Override
    public void showEarnedPoints(double earnPoints) {
        // String.valueOf prints the raw double, so 12.5 shows as "12.5" and 5 shows as "5.0"
        // inside the lbl_dollar_of text.
        mFabTv.setText(getString(R.string.lbl_dollar_of, String.valueOf(earnPoints)));
    }

    @Override
    public void showFabDefaultText() {
        mFabTv.setText(R.string.earn);
    }

    /**
     * The picker lists all brands and starts with the given ones selected; its result comes back
     * in onActivityResult.
     */
    @Override
    public void showBrands(final List<CompanyBrand> brands) {
        // All brands are loaded first so the picker can show the full list; if loading fails
        // nothing opens and the no-data toast is shown instead.
        getDataManager().getBrandsDataSource().getBrands(new LoadDataCallback<List<CompanyBrand>>() {
            @Override
            public void onDataLoaded(List<CompanyBrand> allBrands) {
                Intent intent = new Intent(LandingBetterActivity.this, BrandsActivity.class);
                intent.putExtra(BrandsActivity.CAMPUSES_BUNDLE, new CompassDataWrapper(allBrands));
                // With a null selection the selected extra is simply left out of the intent.
                if (brands != null) {
                    intent.putExtra(BrandsActivity.SELECTED_CAMPUSES_BUNDLE, new CompassDataWrapper(brands));
                }
                startActivityForResult(intent, REQUEST_CODE_SELECT_BRANDS);
            }

            @Override
            public void onDataNotAvailable(String error) {
                showDataNotAvailable();
            }
        });
    }

    @Override
    public void showCards(List<CustomerCard> customerCards) {
        // The card list argument is not passed on; only the payment cards screen is opened.
        ActivityNav.gotoPaymentCardsActivity(this);
    }

    @Override
    public void showLoading() {
        mProgressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        mProgressView.setVisibility(View.GONE);
    }

    @Override
    public void showTabs(boolean showPickUpTab, boolean showDeliveryTab) {
        // Stored before applying so notifyPagesChanged can reapply the same choice after later
        // swaps.
        mShowPickUpTab = showPickUpTab;
        mShowDeliveryTab = showDeliveryTab;
        applyTabsVisibility();
    }

    @Override
    public void hideRestaurantsPage() {
        // Each of these three methods changes the controller's page list first and only then tells
        // the pager, because the adapter reads that list on notify.
        mLandingMvpController.hideRestaurantList();
        notifyPagesChanged();
    }

    @Override
    public void showSingleRestaurantInside(Restaurant restaurant) {
        // The adapter's item ids let the pager add the new page as a fresh fragment instead of
        // reusing the one that stood at that position.
        mLandingMvpController.switchToSingleRestaurant(restaurant);
        notifyPagesChanged();
    }

    @Override
    public void showRestaurantList() {
        mLandingMvpController.switchToRestaurantList();
        notifyPagesChanged();
    }

    /**
     * The pager shows the controller's own page list, so a swap there only needs the pager told.
     */
    private void notifyPagesChanged() {
        if (mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();
            // Math.max keeps the limit at 1 or more even when the page list becomes empty.
            mViewPager.setOffscreenPageLimit(Math.max(1, mPagerAdapter.getCount()));
            // The tabs are rebuilt from the adapter.
            applyTabsVisibility();
        }
    }

    private void applyTabsVisibility() {
        // Nothing to do in single-fragment mode, where no tabs exist.
        if (mPagerAdapter == null) {
            return;
        }
        setPageTabVisibility(PickUpRestaurantsFragment.class, mShowPickUpTab);
        setPageTabVisibility(DeliveryRestaurantsFragment.class, mShowDeliveryTab);
    }

    private void setPageTabVisibility(Class<? extends LandingFragment> pageClass, boolean visible) {
        List<LandingFragment> pages = mLandingMvpController.getFragments();
        // The first child of the TabLayout is the strip holding one view per tab, in page order.
        ViewGroup tabStrip = (ViewGroup) mTabLayout.getChildAt(0);
        // The loop stops at the shorter of the page list and the tab strip, so a size mismatch
        // cannot index past either one.
        for (int i = 0; i < pages.size() && i < tabStrip.getChildCount(); i++) {
            // An exact class match, so a subclass of pageClass is not affected.
            if (pages.get(i).getClass() == pageClass) {
                tabStrip.getChildAt(i).setVisibility(visible ? View.VISIBLE : View.GONE);
                // A page whose tab is hidden is left for the first page.
                if (!visible && mViewPager.getCurrentItem() == i) {
                    mViewPager.setCurrentItem(0);
                }
            }
        }
    }

    // BaseRestaurantsListFragment.AllRestaurantsFragmentInteraction

    @Override
    public void onShowDetails(Restaurant restaurant, View view, boolean isUsePicForTransition) {
        // The view and the picture flag are passed on unchanged to ActivityNav.
        ActivityNav.showRestaurantDetails(this, restaurant, view, isUsePicForTransition);
    }

    @Override
    public BaseRestaurantsListContract.Presenter getPresenter() {
        // The list pages share the same main presenter that drives this activity.
        return mPresenter;
    }

    // DetailFragment.OnFragmentDetailInteractionListener and MyCardsFragment.OnFragmentMyCardsListener

    @Override
    public void fragmentViewCreated() {

    }

    @Override
    public ManagerContext getManagerContext() {
        return getTacitApp();
    }

    @Override
    public ActivityNav.ActivityStarter getActivityStarter() {
        return this;
    }

    @Override
    public SpecialsFragmentController getSpecialEventController() {
        // Each controller is made once, on the detail page's first request, with the view model
        // that page shares with this activity.
        if (mSpecialEventController == null) {
            mSpecialEventController = new SpecialsFragmentController(this, getDetailViewModel().getObservableRestaurantOld());
        }
        return mSpecialEventController;
    }

    @Override
    public DiscountFragment.DiscountFragmentListener getDiscountController() {
        if (mDiscountController == null) {
            DetailViewModel viewModel = getDetailViewModel();
            mDiscountController = new DiscountFragmentController(this, viewModel.getObservableRestaurantOld(), viewModel.getCustomerRepository());
        }
        return mDiscountController;
    }

    @Override
    public CardFragment.CardFragmentListener getCardsController() {
        if (mCardsController == null) {
            DetailViewModel viewModel = getDetailViewModel();
            mCardsController = new CardFragmentController(this, viewModel.getObservableRestaurantOld(),
                    viewModel.getCustomerRepository(), viewModel.getSettings());
        }
        return mCardsController;
    }

    private DetailViewModel getDetailViewModel() {
        return ViewModelInjection.provideDetailViewModel(this, getManagerContext());
    }

    /**
     * Pager adapter over the controller's page list (the same list object). FragmentPagerAdapter
     * tags each page "android:switcher:&lt;pager id&gt;:&lt;item id&gt;" and looks it up by that tag. A page
     * the FragmentManager restored, which the controller reuses, keeps the id of its tag; every
     * other page gets an id no fragment is tagged with, so a page put in place of another at the
     * same position is added rather than mistaken for the one before.
     */
    private class LandingPagerAdapter extends FragmentPagerAdapter {

        private final List<LandingFragment> mPages;
        /**
         * Identity keys give each fragment instance its own stable id, even if a fragment class
         * overrides equals.
         */
        private final Map<Fragment, Long> mItemIds = new IdentityHashMap<>();
        /**
         * Source of fresh ids; it only counts up, so this adapter never gives the same fresh id
         * twice.
         */
        private long mNextItemId = 0;

        LandingPagerAdapter(FragmentManager fm, List<LandingFragment> pages) {
            super(fm);
            mPages = pages;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the existing instance; FragmentPagerAdapter only asks for it when no
            // fragment with that page's tag is attached yet.
            return mPages.get(position);
        }

        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each page supplies a string resource id, which is resolved to text here.
            return getString(mPages.get(position).getPageTitle());
        }

        @Override
        public int getItemPosition(Object object) {
            // A page no longer in the list reports POSITION_NONE, so the pager removes it on
            // notifyDataSetChanged, while a page still present reports its new index.
            int index = mPages.indexOf(object);
            return index == -1 ? POSITION_NONE : index;
        }

        @Override
        public long getItemId(int position) {
            Fragment page = mPages.get(position);
            // Ids are cached per fragment, so a page keeps the same id after it moves to another
            // position.
            Long itemId = mItemIds.get(page);
            if (itemId == null) {
                String tagPrefix = "android:switcher:" + mViewPager.getId() + ":";
                String tag = page.getTag();
                // Example: with a pager id of 42, a restored page tagged android:switcher:42:3
                // keeps item id 3.
                if (tag != null && tag.startsWith(tagPrefix)) {
                    itemId = Long.parseLong(tag.substring(tagPrefix.length()));
                } else {
                    itemId = mNextItemId++;
                    // Any id whose tag already belongs to a fragment in the FragmentManager is
                    // skipped, so the new page is not matched to that fragment.
                    while (getSupportFragmentManager().findFragmentByTag(tagPrefix + itemId) != null) {
                        itemId = mNextItemId++;
                    }
                }
                mItemIds.put(page, itemId);
            }
            return itemId;
        }
    }
}

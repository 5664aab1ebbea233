/*
 * Runs the main landing screen, which uses a bottom bar to switch between an offers grid and a
 * restaurant list, and opens the cards, sign-in, brand selection, access code and restaurant
 * detail screens. onCreate builds a LandingPresenterAFV and passes itself as the presenter's view.
 * The presenter drives loading and calls back into showRestaurants, showOffers, setOffersScreen
 * and the other view methods. The activity forwards swipe refreshes, account changes and activity
 * results to the presenter. Shared state is mRestaurants (the list behind the order tab, also kept
 * in saved instance state), mCampuses and mSelectedCampuses (all brands and the user's choice, the
 * choice persisted to a file) and mOffers. onResume starts the presenter and the preloader, and
 * onPause reverses this.
 */
package com.lorlalin.core.activities.landing.afv;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.AccessCodesActivity;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.activities.BrandsNewActivity;
import com.lorlalin.core.activities.SignInActivity;
import com.lorlalin.core.activities.SinglePageRestaurantDetailActivity;
import com.lorlalin.core.activities.restaurant_detail.RestaurantDetailNewActivity;
import com.lorlalin.core.adapters.OffersGridAdapter;
import com.lorlalin.core.adapters.RestaurantsAdapterBonapp;
import com.lorlalin.core.api.model.Address;
import com.lorlalin.core.api.model.Card;
import com.lorlalin.core.api.model.CardOffers;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.GoogleAddressInfo;
import com.lorlalin.core.api.model.PaymentCardBalance;
import com.lorlalin.core.api.model.PaymentCardProgram;
import com.lorlalin.core.api.model.PendingTransition;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.app.AppPreferences;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.app.Settings;
import com.lorlalin.core.fragments.LeftSlideFragment;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragment;
import com.lorlalin.core.fragments.dialogs.PostalCodeChooserFragment;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.managers.datasource.CompassDataWrapper;
import com.lorlalin.core.managers.datasource.DataSourceV2;
import com.lorlalin.core.managers.datasource.RestaurantsDataSource;
import com.lorlalin.core.managers.errors.ApiError;
import com.lorlalin.core.managers.handlers.AllBrandsCallback;
import com.lorlalin.core.managers.preload.RestaurantsDataPreloader;
import com.lorlalin.core.menuanimation.interfaces.Resourceble;
import com.lorlalin.core.menuanimation.interfaces.ScreenShotable;
import com.lorlalin.core.menuanimation.util.ViewAnimator;
import com.lorlalin.core.new_arch.data.source.local.BrandsDataSourceLocal;
import com.lorlalin.core.new_arch.data.source.local.CustomerCardsDataSourceLocal;
import com.lorlalin.core.new_arch.my_cards.MyCardsActivity;
import com.lorlalin.core.ui.CustomTypefaceSpan;
import com.lorlalin.core.ui.FontFactory;
import com.lorlalin.core.ui.listeners.OnUserCardsChangedListener;
import com.lorlalin.core.ui.widgets.Button;
import com.lorlalin.core.ui.widgets.RestaurantListView;
import com.lorlalin.core.utils.DataSourceHandlerV2;
import com.lorlalin.core.utils.DbgUtils;
import com.lorlalin.core.utils.LocalPersistence;
import com.lorlalin.core.utils.NetworkUtil;
import com.lorlalin.core.utils.RequestStateHandler;
import com.lorlalin.core.utils.RestaurantUtils;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Main application screen with AFV Menu. Main gateway to other activities of the application.
 *
 */
public class LandingActivityAFV extends BaseActivity implements View.OnClickListener,
        ResponseListener<GoogleAddressInfo>, OnUserCardsChangedListener, AllBrandsCallback,
        View.OnFocusChangeListener, EditTextDialogFragment.Callback, ViewAnimator.ViewAnimatorListener,
        LeftSlideFragment.LeftSlideFragmentListener, LandingContractAFV.View {
    /**
     * Log cat TAG
     */
    private static final String TAG = LandingActivityAFV.class.getSimpleName();
    /**
     * Posted through postAction at the end of onCreate and at the end of showRestaurants2, once
     * the restaurant list has been set.
     */
    public static final String ACTION_RESTAURANTS_LOADED = "LandingActivityV2.ACTION_RESTAURANTS_LOADED";
    /**
     * Bundle key for the restaurant list, written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String KEY_RESTAURANTS = "RESTAURANTS";
    /**
     * Bundle key for mCurOrderFlow, saved and restored alongside the restaurant list.
     */
    private static final String KEY_CUR_ORDER_FLOW = "CUR_ORDER_FLOW";

    /**
     * Request code passed by showCardsScreen; onActivityResult reads a "result" string extra for
     * it to pick the tab to show.
     */
    private static final int FINISHED_MYCARD = 1;
    /**
     * Request code checked in onActivityResult, where an "imgSelected" result shows offers and any
     * other result shows the order tab.
     */
    private static final int FINISHED_OFFERS_DETAIL = 2;

    /**
     * Static, so it is shared by every instance of this screen and outlives a recreated activity;
     * setOldViewJunk and onAllBrandsReceived set it to true and nothing here resets it.
     */
    public static boolean noCampusesOnLocationEnabled = false;

    /**************************************************************************************************************
     VIEW
     ****************************************************************************************************************/
    boolean fromRestaurantScreen = false;
    /**
     * swipe layout for restaurants
     */
    private SwipeRefreshLayout mRestaurantsSwl;
    /**
     * swipe layout for offers reward
     */
    private SwipeRefreshLayout mOffersSwl;
    /**
     * Computed by setIsShowOrderTab, which sets it false only when no brand has the mobile
     * ordering flag; initBottomBar reads it to show or hide the order tab.
     */
    boolean showOrderTab = true;
    /**
     * Cleared by setOrderScreen; while true, showRestaurants2 may switch tabs by list size and
     * updateViewAndOfferFromOnResumeOld leaves the bottom bar as it is.
     */
    boolean campusesSelected = false;
    private ListView mListView;
    private View mLandingBlurred;
    private LinearLayout earnPointsLayoutFloat;
    private RelativeLayout offersLayout;
    private FrameLayout landingLayout;
    //offers list - reward & promotions
    private GridView gridViewOffers;
    /**
     * Created in onCreate before any listener that calls into it is attached, so none of the
     * refresh listeners or handlers may run before onCreate.
     */
    private LandingPresenterAFV mPresenter;
    /**
     * progress bar while loading restaurant more
     */
    private ProgressBar mProgressBarViewMoreRestaurants;

    /**************************************************************************************************************
     PROPERTIES
     ****************************************************************************************************************/

    private ArrayList<Restaurant> mRestaurants = new ArrayList<>(0);
    /**
     * When non-null, brand selection changes push the new selection to it and reload it, and
     * requestRestaurantsForceReloadWithoutCacheOld clears and reloads it.
     */
    private RestaurantsDataSource mRestaurantsDataSource;
    /**
     * Created in onCreate and handed to the adapter; resumed in onResume and suspended in onPause
     * so background preloading follows the activity's visible lifetime.
     */
    private RestaurantsDataPreloader mRestaurantsPreloader;
    /**
     * Rows are filled through update (full list for an order flow) or updateBasedOnPostal (postal
     * filter); row clicks go to openRestaurantDetailScreen.
     */
    private RestaurantsAdapterBonapp mRestaurantsAdapter;
    private Customer currentCustomer;
    private LinearLayout mEnterPostalCodeLay;
    private EditText mEnterPostalCode;
    private TextView mCancelPostalCode;
    private ImageButton mPostalLocation;
    private View bgImage;
    private LinearLayout mViewCampuses;
    private List<CompanyBrand> mCampuses;
    private List<CompanyBrand> mSelectedCampuses;
    private TextView mViewCampusesText;
    private TextView mEarnPointsTextView;
    private View mSigninView;
    private RelativeLayout mMainLay;
    private Address customerAddress;
    private TextView mTextNoMatchingRestaurants;
    private Button mStartOrderBtn;
    private TextView offersBottomText;
    private TextView orderBottomText;
    private ImageView offersBottomImage;
    private ImageView cardBottomImage;
    private ImageView ordersBottomImage;
    private ImageView searchIcon;
    private TextView cardBottomText;
    /**
     * Zero means no particular order flow; setOrderFlow resets any other value to zero when no
     * loaded restaurant supports it.
     */
    private int mCurOrderFlow;
    /**
     * Cached search radius, compared with the current preferences by
     * refreshRestaurantsUseCacheAndForceOld to decide whether restaurants must reload.
     */
    private int mRadiusInKm;
    /**
     * True while the offers tab is active; onActivityResult uses it to restore the same tab when
     * the cards screen returns "imgSelected".
     */
    private boolean isOffersScreen;
    private boolean mUseLocToFindRestaurants;
    /**
     * Set when the user signs out and cleared when a real account signs in, both in
     * onUserAccountChanged.
     */
    private boolean mUserSignout = false;
    /**
     * Set when the cards screen was requested by a guest or signed-out user; onUserBalanceChanged
     * then opens MyCardsActivity once balances arrive and clears it.
     */
    private boolean mOpenCardsScreen;
    /**
     * While false, updateViewAndOfferFromOnResumeOld sends a guest or missing customer to the
     * sign-in screen.
     */
    private boolean firstTimeSetting;
    /**
     * True when more than one brand is known; setOrderScreen shows the brand search icon only in
     * that case.
     */
    private boolean isMoreBrand;
    private DrawerLayout drawerLayout;

    /**
     * refresh  listener for restaurants list
     */
    private final SwipeRefreshLayout.OnRefreshListener mRefreshRestaurantManualListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A manual pull on the restaurant list is handed to the presenter, which reports
            // progress back through showRefreshProgressForRestaurant.
            mPresenter.onRefreshRestaurantListManual();
        }
    };

    /**
     * refresh  listener for offers e.g reward
     */
    private final SwipeRefreshLayout.OnRefreshListener mRefreshOffersManualListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A manual pull on the offers grid is handed to the presenter, which reports progress
            // back through showRefreshProgressForOffers.
            mPresenter.onRefreshOffersListManual();
        }
    };

    /**
     * @return <code>true</code> if swipe refresh for restaurants is already refreshing
     */
    @Override
    public boolean isSwipeRestaurantRefreshing() {
        return mRestaurantsSwl.isRefreshing();
    }

    /**
     * @return <code>true</code> if swipe refresh for offers is already refreshing
     */
    @Override
    public boolean isSwipeOffersRefreshing() {
        return mOffersSwl.isRefreshing();
    }

    @Override
    public RequestStateHandler<CardOffers> getRequestOffersStateHandler() {
        // Exposes the same handler used by updateOffersLayout, so offers requested by the
        // presenter and by this activity both end in onReceivedCardOffers.
        return requestStateHandler;
    }

    /**
     * A successful offers request is forwarded to the presenter rather than shown directly; the
     * presenter decides when to call showOffers.
     */
    private final RequestStateHandler<CardOffers> requestStateHandler = new RequestStateHandler<CardOffers>(this,
            false) {
        @Override
        protected void onSuccess(CardOffers result) {
            mPresenter.onReceivedCardOffers(result);
        }
    };
    // promotions and rewards array
    private CardOffers mOffers;

    /**
     * show given offers
     *
     * @param offers - reward and promotions
     */
    @Override
    public void showOffers(@NonNull final CardOffers offers) {
        // Kept so setOffersScreen can choose between the grid and the blurred placeholder by what
        // the offers contain.
        mOffers = offers;
        // A new adapter is built on every call from both the rewards list and the promotions list,
        // replacing the previous grid contents.
        final OffersGridAdapter offersGridAdapter = new OffersGridAdapter(this, offers.getRewardsArrayList(), offers.getPromotionsArrayList());
        gridViewOffers.setAdapter(offersGridAdapter);
    }

    /**
     * show offers layout screen
     */
    @Override
    public void showOffersPage() {
        // showOffersPage and hideOffersPage toggle the same four views in opposite directions,
        // swapping the background image and placeholder for the offers grid.
        bgImage.setVisibility(View.GONE);
        mLandingBlurred.setVisibility(View.GONE);
        offersLayout.setVisibility(View.VISIBLE);
        gridViewOffers.setVisibility(View.VISIBLE);
    }

    /**
     * hide offers layout screen
     */
    @Override
    public void hideOffersPage() {
        bgImage.setVisibility(View.VISIBLE);
        mLandingBlurred.setVisibility(View.VISIBLE);
        offersLayout.setVisibility(View.GONE);
        gridViewOffers.setVisibility(View.GONE);
    }
//**************************************************************************************************************
// ACTIVITY LIFECYCLE
    // *****************************************************************************************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setup content view with new Material style AFV menu
        setContentView(R.layout.activity_landing_afv);

        // The presenter receives the header string, the managers, the local brand and card sources
        // and this activity as its view; it must exist before onResume calls start on it.
        mPresenter = new LandingPresenterAFV(
                getString(R.string.header),
                getDataManager(),
                getRestaurantManager(),
                getCustomerManager(),
                BrandsDataSourceLocal.getInstance(this),
                CustomerCardsDataSourceLocal.getInstance(this, getCacheManager()),
                this
        );

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Assigns searchIcon, which setOffersScreen dereferences further down in onCreate, so this
        // call must stay ahead of it.
        setCustomActionBarStyle();

        currentCustomer = getCustomerManager().getCustomer();

        ImageView splash = findViewById(R.id.splash);
        bgImage = findViewById(R.id.bg_image);
        mStartOrderBtn = (Button) findViewById(R.id.flows_btn);
        mSigninView = findViewById(R.id.sign_in); // it is only visible when no user
        mMainLay = findViewById(R.id.main_lay_list);
        earnPointsLayoutFloat = (LinearLayout) findViewById(R.id.card_bottom_layout);

        landingLayout = (FrameLayout) findViewById(R.id.landing_frame);
        offersLayout = findRelativeLayout(R.id.activity_offers);
        mLandingBlurred = findViewById(R.id.landing_blurred);
        //offers list grid view
        gridViewOffers = (GridView) findViewById(R.id.activity_offers_grid);


        // Starts as a single-brand screen; setIsMoreBrandFlagOld updates it once brands are known.
        isMoreBrand = false;

        //show offers screen screen first
        isOffersScreen = true;
        //hide landing layout
        landingLayout.setVisibility(View.GONE);
        //show offers layout
        offersLayout.setVisibility(View.VISIBLE);

        // debug overlay, only when config swapping is allowed
        Settings settings = getAppSettings();
        if (settings.isConfigSwapAllowed()) {
            DbgUtils.addDebugMsg((FrameLayout) findViewById(R.id.landing_frame));
        }

        // The list container is made visible up front; the order tab itself stays hidden until
        // landingLayout is shown.
        mMainLay.setVisibility(View.VISIBLE);

        mEarnPointsTextView = (TextView) findViewById(R.id.card_text);

        // On a fresh launch mRestaurants keeps its empty initial list and mCurOrderFlow stays
        // zero; after recreation both come back from the bundle.
        if (savedInstanceState != null) {
            mRestaurants = savedInstanceState.getParcelableArrayList(KEY_RESTAURANTS);
            mCurOrderFlow = savedInstanceState.getInt(KEY_CUR_ORDER_FLOW);
        }

        // Assigns the bottom bar text and image fields that setOffersScreen colours, so it has to
        // run before setOffersScreen.
        initBottomBar();
        setOffersScreen();
        // The drawer fragment is only added on a fresh start, because after recreation the
        // fragment manager restores it on its own.
        initDrawerLayout(savedInstanceState);
        setNavigationLayoutWidht();

        AppPreferences appPreferences = getAppPreferences();

        // Preferences are cached here so a later refreshRestaurantsUseCacheAndForceOld can detect
        // a change; with radius filtering off the radius falls back to 20000.
        mUseLocToFindRestaurants = getAppPreferences().isUseLocToFindRestaurantsOn();
        mRadiusInKm = appPreferences.isFindRestaurantsInRadiusEnabled()
                ? appPreferences.getFindRestaurantsRadius()
                : 20000;

        mListView = findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // The floating card area on the bottom bar opens the cards screen, or sign-in for guests,
        // through showCardsScreen.
        earnPointsLayoutFloat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showCardsScreen();
            }
        });

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated with no parent; its brand link and load-more progress bar are
        // kept in fields for later use.
        View mFooter = inflater.inflate(R.layout.footer_view_v2, null);
        mViewCampuses = (LinearLayout) mFooter.findViewById(R.id.text_view_campuses);
        mViewCampusesText = (TextView) mFooter.findViewById(R.id.view_more_campus_text);
        View mLocations = mFooter.findViewById(R.id.footer_view_v2_locations);
        // The locations entry in the footer is always hidden on this screen.
        mLocations.setVisibility(View.GONE);

        mProgressBarViewMoreRestaurants = (ProgressBar) mFooter.findViewById(R.id.progress_bar_view_more);

        // Tapping the brand link in the footer opens brand selection with the current temporary
        // selection preselected.
        mViewCampuses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startBrandSelectActivity();
            }
        });


        // The restaurant and offers pulls share a colour but use separate listeners, so each
        // refresh goes to its own presenter method.
        mRestaurantsSwl = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_restaurants);
        mRestaurantsSwl.setOnRefreshListener(mRefreshRestaurantManualListener);
        mRestaurantsSwl.setColorSchemeResources(R.color.mgn_primary_dark);

        mOffersSwl = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_offers);
        mOffersSwl.setOnRefreshListener(mRefreshOffersManualListener);
        mOffersSwl.setColorSchemeResources(R.color.mgn_primary_dark);

        // The start-order button opens the detail of the first restaurant in the list and does
        // nothing while the list is null or empty.
        mStartOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vi) {
                if (mRestaurants != null && mRestaurants.size() != 0) {
                    Restaurant restaurant = mRestaurants.get(0);
                    showRestaurantDetail(restaurant);
                }
            }
        });
        // The second constructor argument is null; the preloader is later shared with the
        // restaurant adapter.
        mRestaurantsPreloader = new RestaurantsDataPreloader(mTacitApp, null);

        // Row clicks pass the row view along so openRestaurantDetailScreen can run a
        // shared-element transition from it.
        mRestaurantsAdapter = new RestaurantsAdapterBonapp(this, mRestaurantsPreloader, new RestaurantsAdapterBonapp.Callback() {
            @Override
            public void onItemClick(RestaurantsAdapterBonapp adapter, Restaurant restaurant, ImageView image, View v) {
                openRestaurantDetailScreen(restaurant, v);
            }
        });

        mEnterPostalCodeLay = (LinearLayout) findViewById(R.id.postal_code_lay);
        mTextNoMatchingRestaurants = (TextView) findViewById(R.id.no_matching_restaurants);
        // The no-match message is given the app's main text font over its whole length (0 to
        // length).
        SpannableStringBuilder sDescription = new SpannableStringBuilder(getString(R.string.delivery_not_supported));
        sDescription.setSpan(new CustomTypefaceSpan("", FontFactory.getInstance().getTypeface(this, FontFactory.FONT_MAIN_TEXT)), 0,
                sDescription.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mTextNoMatchingRestaurants.setText(sDescription);

        mEnterPostalCode = (EditText) findViewById(R.id.enter_postal_code_edit_text);
        // Capital-letter input keeps typed postal codes upper case.
        mEnterPostalCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        mPostalLocation = (ImageButton) findViewById(R.id.postal_location);

        mCancelPostalCode = (TextView) findViewById(R.id.postal_cancel_tv);
        // The tag records the postal box state: "cancel" while typing, "change" after a postal
        // code or address is chosen; onFocusChange reads it.
        mCancelPostalCode.setTag("cancel");
        mCancelPostalCode.setOnClickListener(this);

        // The location button and the postal field route to onClick, which has no branch for their
        // ids, so their taps do nothing there.
        mPostalLocation.setOnClickListener(this);
        mEnterPostalCode.setOnClickListener(this);
        // Focus changes on the postal field drive the reset animation and the keyboard hiding in
        // onFocusChange.
        mEnterPostalCode.setOnFocusChangeListener(this);

        mListView.setAdapter(mRestaurantsAdapter);

        // The scroll listener tracks scroll direction and clears focus from the postal field
        // whenever the scroll state changes, which hides the keyboard through onFocusChange.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int mScrollOffset;

            boolean mIdle;

            boolean mScrollUp;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // mIdle gates onScroll so offsets are sampled only while the list is moving.
                mIdle = (scrollState == SCROLL_STATE_IDLE);

                mEnterPostalCode.clearFocus();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if ((visibleItemCount > 0) && !mIdle) {
                    // The cast relies on the list view being a RestaurantListView, which supplies
                    // getVerticalScrollOffset.
                    int verticalScrollOffset = ((RestaurantListView) view).getVerticalScrollOffset();
                    // Scrolling up means the offset dropped since the last sample; for example 300
                    // then 120 gives true, while the very first sample (previous offset 0) never
                    // counts as up.
                    mScrollUp = mScrollOffset != 0 && verticalScrollOffset < mScrollOffset;
                    mScrollOffset = verticalScrollOffset;
                }
            }
        });

        // While the customer is still loading, a service error toast is shown only when the
        // network is up and the manager is not initializing; with no network a no-network toast is
        // shown instead.
        CustomerServiceManager customerManager = getCustomerManager();
        Customer customer = getCustomerManager().getCustomer();
        if (customer.isLoading()) {
            if (NetworkUtil.isNetworkAvailable(this)) {
                if (!customerManager.isInitializing()) {
                    showToast(Utils.formatWithAppName(this, getString(R.string.label_service_error)));
                }
            } else {
                showToast(getString(R.string.label_no_network));
            }
        } else {
            // A customer who has already loaded goes straight to the reset-password check.
            checkResetPasswordRequiredFlag(null);
        }

        // Clears a restored order flow that the restored restaurants no longer support before
        // anything displays them.
        setOrderFlow();
        postAction(ACTION_RESTAURANTS_LOADED, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The brand colour is reset to 0 on every resume, so colours set by brand screens are not
        // kept when returning here.
        Utils.saveSelectedBrandActiveColor(this, 0);
        Utils.setBrandActiveColor(0, this);
        Utils.setBarColor(0, this);
        setActionBarBg();
        // Paired with stop in onPause; the presenter loads data and calls back into the view
        // methods below.
        mPresenter.start();
        if (earnPointsLayoutFloat != null) {
            earnPointsLayoutFloat.setVisibility(View.VISIBLE);
        }
        // Preloading resumes only after the presenter has started.
        mRestaurantsPreloader.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Preloading is suspended first, then the presenter stops, then favourites are sent,
        // mirroring onResume in reverse.
        mRestaurantsPreloader.suspend();
        mPresenter.stop();
        sendFavorites();
    }

    @Override
    public void setOldViewJunk() {
        // The first restaurant is stored as the sample restaurant whenever the list is non-empty.
        if (mRestaurants != null && !mRestaurants.isEmpty()) {
            Utils.saveSampleRestaurant(this, mRestaurants.get(0));
        }
        // Recomputes order tab visibility from mCampuses, which must be non-null here because
        // setIsShowOrderTab iterates it, and then rebuilds the bottom bar.
        setIsShowOrderTab(mCampuses);
        initBottomBar();
        noCampusesOnLocationEnabled = true;
        updateViewCampusesText();
    }

    private void setPaymentPrograms(List<PaymentCardProgram> programs) {
        // Programs are stored through Utils, where getLoyaltyProgram reads them, and also attached
        // to the current customer when one exists.
        Utils.savePaymentProgram(this, programs);
        if (getCustomerManager().getCustomer() != null) {
            getCustomerManager().getCustomer().setAllPaymentPrograms(programs);
        }


    }


    /**
     * @return - the loyalty program
     */
    public PaymentCardProgram getLoyaltyProgram() {
        // Returns the first stored program whose type is Loyalty or LoyaltyAndGift, or null; for
        // example [Gift, LoyaltyAndGift, Loyalty] yields the LoyaltyAndGift entry because it comes
        // first.
        PaymentCardProgram loyaltyProgram = null;
        List<PaymentCardProgram> paymentCardPrograms = Utils.getPaymentProgram(this);


        for (int i = 0; i < paymentCardPrograms.size(); i++) {
            if (paymentCardPrograms.get(i).getProgramType().equals("Loyalty") || paymentCardPrograms.get(i).getProgramType().equals("LoyaltyAndGift")) {

                loyaltyProgram = paymentCardPrograms.get(i);
                break;
            }
        }

        return loyaltyProgram;
    }
    /**
     * @return - the loyalty and gift program
     */
    public PaymentCardProgram getLoyaltyAndGiftProgram() {
        // Returns the first stored program whose type is exactly LoyaltyAndGift, or null when
        // there is none.
        PaymentCardProgram loyaltyAndGiftProgram = null;
        List<PaymentCardProgram> paymentCardPrograms = Utils.getPaymentProgram(this);


        for (int i = 0; i < paymentCardPrograms.size(); i++) {
            if (paymentCardPrograms.get(i).getProgramType().equals("LoyaltyAndGift") ) {

                loyaltyAndGiftProgram = paymentCardPrograms.get(i);
                break;
            }
        }

        return loyaltyAndGiftProgram;
    }

//**************************************************************************************************************
// INITIALISATION
    // *****************************************************************************************************************

    /**
     * initialise the navigation drawer (slide from the left) layout
     *
     * @param savedInstanceState
     */
    public void initDrawerLayout(Bundle savedInstanceState) {

        drawerLayout = findViewById(R.id.drawer_layout);

        // The toggle is built without a toolbar and with two string resources; it is registered as
        // a drawer listener.
        CustomDrawerToggle drawerToggle = new CustomDrawerToggle(this, drawerLayout, null, R.string.button_open_browser, R.string.close);
        drawerLayout.addDrawerListener(drawerToggle);
        // A transparent scrim leaves the content behind the open drawer undimmed.
        drawerLayout.setScrimColor(ContextCompat.getColor(getApplicationContext(), android.R.color.transparent));
        // After recreation the fragment manager restores LeftSlideFragment itself, so replacing it
        // again is skipped.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(com.lorlalin.core.R.id.nav_view, LeftSlideFragment.newInstance());
            fragmentTransaction.commit();
        }

    }

    /**
     * start campuses|offices|brands select screen
     */
    private void startBrandSelectActivity() {
        // The full brand list and any temporary selection are wrapped for BrandsNewActivity; its
        // result arrives in onActivityResult under REQUEST_CODE_CHANGED_BRANDS.
        final Intent intent = new Intent(this, BrandsNewActivity.class);
        intent.putExtra("campuses", new CompassDataWrapper(mPresenter.getBrands()));
        List<CompanyBrand> selectedCampuses = mPresenter.getTempSelectedCampuses();
        // With no temporary selection the extra is left out, so the brand screen opens with
        // nothing preselected.
        if (selectedCampuses != null) {
            intent.putExtra("selected_campuses", new CompassDataWrapper(selectedCampuses));
        }

        startActivityForResult(intent, BrandsNewActivity.REQUEST_CODE_CHANGED_BRANDS);
    }

    /**
     * handles restaurant data source updates: refreshes customer cards when the update starts
     * and passes loaded restaurants to the presenter
     */
    private final DataSourceHandlerV2<Restaurant[]> mDataSourceHandler = new DataSourceHandlerV2<Restaurant[]>(this, false) {
        // Runs when a restaurant reload begins, before any data arrives.
        @Override
        public void onUpdateStarted(DataSourceV2<Restaurant[]> dataSource) {
            super.onUpdateStarted(dataSource);

            // Favourites are sent before the reload so they are not lost when data is replaced.
            sendFavorites();

            Customer customer = getCustomerManager().getCustomer();
            // Only a non-guest with a nonzero id counts as signed in; that customer's cards and
            // balances are refetched, and everyone else sees the sign-in view.
            if (customer != null && !customer.isGuest() && customer.getId() != 0) {
                currentCustomer = customer;
                getCustomerManager().getCustomerCardsWithBalance(LandingActivityAFV.this, customer);
            } else {
                if (mSigninView != null) {
                    mSigninView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onDataUpdated(DataSourceV2<Restaurant[]> dataSource) {
            // Loaded restaurants go to the presenter, which decides whether to call
            // showRestaurants.
            mPresenter.onRestaurantsDataUpdated(dataSource.getData());
        }


    };

    /**
     * show detail screen for given restaurant
     *
     * @param restaurant - restaurant data to be shown
     */
    @Override
    public void showRestaurantDetail(final Restaurant restaurant) {
        // Extras: menuType 0, the restaurant as a Parcelable and from_receipt true; CLEAR_TOP
        // removes activities above an existing instance of the detail screen.
        final Intent intent = createIntent(RestaurantDetailNewActivity.class);
        intent.putExtra("menuType", 0);
        intent.putExtra("restaurant", (Parcelable) restaurant);
        intent.putExtra("from_receipt", true);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Started with a right-to-left slide instead of the shared-element transition used by
        // openRestaurantDetailScreen.
        ActivityNav.applyAnimAndStartActivity(this, intent, ActivityNav.AnimType.SlideFromRightToLeft);
    }

    /**
     * updates offers and views to the current user login state
     */
    @Override
    public void updateViewAndOfferFromOnResumeOld() {
        // Signed-in customers get cards refreshed and offers fetched if none are held; guests and
        // missing customers are sent to sign-in while firstTimeSetting is false.
        Customer customer = getCustomerManager().getCustomer();

        if (customer != null) {
            if (!customer.isGuest() && customer.getId() != 0) {
                currentCustomer = customer;
                getCustomerManager().getCustomerCardsWithBalance(this, customer);
                // Offers are fetched only the first time; once mOffers is set, later calls rely on
                // pull to refresh.
                if (mOffers == null) {
                    updateOffersLayout();
                }
            } else if (!firstTimeSetting) {
                showSignInActivity();
            }
        } else if (!firstTimeSetting) {
            showSignInActivity();
        }

        if (!NetworkUtil.isNetworkAvailable(LandingActivityAFV.this)) {
            showToast(getString(R.string.label_no_network));
        }

        // Outside the campuses-selected state, the bar resets to the offers tab, except once after
        // returning from a restaurant detail, when the flag is consumed instead.
        if (!campusesSelected) {
            if (!fromRestaurantScreen) {
                updateBottomBarUI();
                setOffersScreen();
            } else {
                fromRestaurantScreen = false;
            }
        } else {
            // In the campuses-selected state only the list size is logged.
            Log.e("size", "" + mRestaurants.size());
        }
    }

    /**
     * checks whether the restaurant search preferences have changed
     *
     * @return <code>true</code> if restaurants need to be reloaded
     */
    @Override
    public boolean refreshRestaurantsUseCacheAndForceOld() {
        // Reload is needed when either cached value differs from the preferences; both caches are
        // updated so the next call reports no change. Example: cached radius 5 and radius
        // filtering now off gives 20000, so the result is true.
        AppPreferences appPreferences = getAppPreferences();

        boolean reload = false;

        boolean useLocToFindRestaurantsOn = appPreferences.isUseLocToFindRestaurantsOn();
        if (mUseLocToFindRestaurants != useLocToFindRestaurantsOn) {
            mUseLocToFindRestaurants = useLocToFindRestaurantsOn;
            reload = true;
        }

        int curRadius = appPreferences.isFindRestaurantsInRadiusEnabled()
                ? appPreferences.getFindRestaurantsRadius()
                : 20000;
        if (mRadiusInKm != curRadius) {
            mRadiusInKm = curRadius;
            reload = true;
        }

        return reload;
    }

    @Override
    public void showSignInActivity() {
        // Started without a request code, so its result is not seen by onActivityResult.
        final Intent intent = new Intent(this, SignInActivity.class);
        startActivity(intent);
    }

    /**
     * change toolbar background
     */
    private void setActionBarBg() {
        // SRC_IN keeps the drawable's shape and alpha but replaces its colours with the primary
        // colour.
        Drawable dr = getResources().getDrawable(R.drawable.ic_main_nav_bg_red_2x);
        dr.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.mgn_primary), PorterDuff.Mode.SRC_IN));
        getSupportActionBar().setBackgroundDrawable(dr);
    }

    /**
     * show card screen either with signin|signup depends of current session
     */
    private void showCardsScreen() {
        // The card tab is highlighted first; signed-in customers go to MyCardsActivity, while
        // guests and missing customers go to sign-in with mOpenCardsScreen set so the cards open
        // after sign-in.
        setCardsScreen();
        Intent intent = new Intent(this, MyCardsActivity.class);
        if (currentCustomer != null) {
            if (currentCustomer.isGuest()) {
                intent = new Intent(this, SignInActivity.class);
                mOpenCardsScreen = true;
            }
        } else {
            intent = new Intent(this, SignInActivity.class);
            mOpenCardsScreen = true;
        }
        // The PendingTransition extra carries the animations for the target screen to use; the
        // opening animation is overridden right after the start.
        intent.putExtra("PENDING_TRANSITION", new PendingTransition(R.anim.slide_out, R.anim.slide_in_down));
        startActivityForResult(intent, FINISHED_MYCARD);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list and order flow are saved so onCreate can restore the order tab without
        // reloading.
        outState.putParcelableArrayList(KEY_RESTAURANTS, mRestaurants);
        outState.putInt(KEY_CUR_ORDER_FLOW, mCurOrderFlow);
    }

    /**
     * resets the current order flow if none of the restaurants supports it
     */
    private void setOrderFlow() {
        // Builds the union of menu types supported by the loaded restaurants and stops scanning
        // once it holds as many entries as Consts.MENU_TYPES.
        final Set<Integer> orderFlows = new HashSet<>();

        for (final Restaurant restaurant : mRestaurants) {
            final List<Integer> menuTypes = RestaurantUtils.getSupportedMenuTypes(restaurant);
            orderFlows.addAll(menuTypes);

            if (orderFlows.size() == Consts.MENU_TYPES.size()) {
                break;
            }
        }


        // Zero is never reset; for example flow 2 with restaurants supporting {1, 3} becomes 0,
        // while flow 3 is kept.
        if (mCurOrderFlow != 0 && !orderFlows.contains(mCurOrderFlow)) {
            mCurOrderFlow = 0;
        }
    }

    /**
     * Saves the sample restaurant, switches tabs by list size when brands were just selected, and
     * sets order tab visibility; only a list of two or more is pushed into the adapter.
     */
    private void showRestaurants2() {
        final Set<Integer> orderFlows = new HashSet<>();

    // A null list leaves the screen unchanged and posts nothing.
    if (mRestaurants == null) {
        return;
    }

        for (final Restaurant restaurant : mRestaurants) {
            final List<Integer> menuTypes = RestaurantUtils.getSupportedMenuTypes(restaurant);
            orderFlows.addAll(menuTypes);

            if (orderFlows.size() == Consts.MENU_TYPES.size()) {
                break;
            }
        }

        if (mRestaurants != null && !mRestaurants.isEmpty()) {
            Utils.saveSampleRestaurant(this, mRestaurants.get(0));
        }


        // After a brand selection, exactly one restaurant opens the order flow directly and none
        // falls back to offers; two or more leave the current tab alone.
        if (campusesSelected) {
            if (mRestaurants.size() == 1) {
                setOrderScreen();
            } else if (mRestaurants.size() == 0) {
                setOffersScreen();
            }
        }

        // With 0 restaurants the order tab is hidden, with 1 it is shown (and opens the
        // single-page screen when tapped), and with 2 or more the list is refilled and the tab
        // shown.
        if (mRestaurants.size() == 0) {
            findRelativeLayout(R.id.order_bottom_layout).setVisibility(View.GONE);

        } else if (mRestaurants.size() <= 1) {
            findRelativeLayout(R.id.order_bottom_layout).setVisibility(View.VISIBLE);

        } else if (mRestaurants.size() > 1) {

            mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);
            mListView.setAdapter(mRestaurantsAdapter);
            findRelativeLayout(R.id.order_bottom_layout).setVisibility(View.VISIBLE);

        }
        // Focus moves to the list, which takes it away from the postal code field.
        mListView.requestFocus();
        postAction(ACTION_RESTAURANTS_LOADED, null);
    }

    /**
     * Open the restaurant detail using shared element animations
     *
     * @param restaurant - restaurant data for the detail
     * @param v          - the view for image shared animation
     */
    private void openRestaurantDetailScreen(Restaurant restaurant, View v) {
        // The show-pay flag is set only when the user picked from a list of several restaurants.
        if (mRestaurants.size() > 1) {
            Utils.setShowPayFlag(this, true);
        }
        List<Pair<View, String>> pairs = new ArrayList<>();
        // The row's child with id frame is shared under the name "tNameHolder"; the detail screen
        // must use the same transition name for the animation to connect.
        View detailes = v.findViewById(R.id.frame);

        if (detailes != null) {
            Pair<View, String> imagePair = Pair.create(detailes, "tNameHolder");
            pairs.add(imagePair);

        }

        // The status bar background is included when it exists so it stays in place during the
        // transition.
        View statusBar = findViewById(android.R.id.statusBarBackground);

        if (statusBar != null) {
            pairs.add(Pair.create(statusBar, Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME));
        }

        ActivityOptionsCompat options = ActivityOptionsCompat.
                makeSceneTransitionAnimation(LandingActivityAFV.this, pairs.toArray(new Pair[pairs.size()]));
        Intent intent = new Intent(LandingActivityAFV.this, RestaurantDetailNewActivity.class);
        intent.putExtra("menuType", 0);
        intent.putExtra("restaurant", (Parcelable) restaurant);
        // Makes the next updateViewAndOfferFromOnResumeOld keep the order tab instead of resetting
        // to offers.
        fromRestaurantScreen = true;
        ActivityCompat.startActivity(LandingActivityAFV.this, intent, options.toBundle());

    }

    /**
     * after customer signin|signup have changes
     *
     * @param customerProfile
     * @param signedIn
     * @param signedOut
     */
    @Override
    protected void onUserAccountChanged(Customer customerProfile, boolean signedIn, boolean signedOut) {
        super.onUserAccountChanged(customerProfile, signedIn, signedOut);

        // A real account signing in clears the sign-out flag, refreshes cards with balances and
        // reloads offers.
        if (signedIn && customerProfile != null && !customerProfile.isGuest() && customerProfile.getId() != 0) {
            mUserSignout = false;

            getCustomerManager().getCustomerCardsWithBalance(this, getCustomerManager().getCustomer());
            Log.e("update offers list", "update offers list");

            updateOffersLayout();

        }

        // On sign-out the customer object is emptied of cards and balances, sign-in is shown and
        // the earn label is reset; getCustomer is expected to return an object here.
        if (signedOut) {
            mUserSignout = true;

            getCustomerManager().getCustomer().setCustomerCards(new ArrayList<CustomerCard>());
            getCustomerManager().getCustomer().setCustomerCardsBalance(new ArrayList<PaymentCardBalance>());
            getCustomerManager().getCustomer().setDefaultCardBalance(PaymentCardBalance.EMPTY);
            showSignInActivity();
            if (mEarnPointsTextView != null) {
                mEarnPointsTextView.setText(getResources().getString(R.string.earn));
            }
        }

        // Runs after either branch so the adapter always sees the current customer before the
        // presenter is told.
        currentCustomer = getCustomerManager().getCustomer();

        mRestaurantsAdapter.setCurrentCustomer(currentCustomer);
        checkResetPasswordRequiredFlag(null);

        mPresenter.onUserAccountChanged();
    }

    /**
     * when extends {@link View.OnClickListener} it is used to implement this oneClick listener method
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Row clicks take the Restaurant from the view's tag; the bottom bar tabs switch screens;
        // any other id does nothing.
        int viewId = view.getId();
        if (viewId == R.id.landing_row) {
            showRestaurantDetail((Restaurant) view.getTag());
        } else if (viewId == R.id.order_bottom_layout) {
            setOrderScreen();
        } else if (viewId == R.id.offers_bottom_layout) {
            setOffersScreen();
        }
    }





    /**
     * opens the navigation drawer on home click
     *
     * @param item
     * @return <code>true</code> if the item was handled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens the left drawer; other items go to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(Gravity.LEFT);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * use DisplayMetrics to get (W|H) screen parameters and set 80% of the width to the left navigation
     */
    void setNavigationLayoutWidht() {
        // The drawer width is 80% of the screen width at full height; for example 1080 px wide
        // gives 864 px.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        LinearLayout leftNavigationLayout = (LinearLayout) findViewById(com.lorlalin.core.R.id.nav_view);
        // The nav_view container must be a LinearLayout because of the cast above.
        final DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams((int) (width * 0.8), height, Gravity.START);
        leftNavigationLayout.setLayoutParams(params);

    }


    /**
     * @return loaded restaurants
     */
    public ArrayList<Restaurant> getRestaurants() {
        return mRestaurants;
    }

    @Override
    protected boolean displayTopShadow() {
        return false;
    }



    /**
     * initialise custom actionbar layout
     */
    private void setCustomActionBarStyle() {
        searchIcon = (ImageView) findViewById(R.id.button_search);

        searchIcon = (ImageView) findViewById(R.id.button_search);
        // The brand search icon stays hidden until setOrderScreen shows it when there is more than
        // one brand.
        searchIcon.setVisibility(View.INVISIBLE);


        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBrandSelectActivity();
            }
        });
        // Shows the menu icon as the home indicator, which onOptionsItemSelected turns into
        // opening the drawer.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_icon);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public String getTrackableName() {
        // Name reported for analytics tracking of this screen.
        return "Landing";
    }

    @Override
    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<GoogleAddressInfo> response) {

        // A successful lookup with a postal code fills the field; a successful lookup without one
        // clears it and shows the hint; a failed or non-OK response only clears it.
        if (response.hasResult() && response.getResult().hasOKStatus()) {
            String postalCode = response.getResult().getPostalCode();
            if (!TextUtils.isEmpty(postalCode)) {
                mEnterPostalCode.setText(postalCode);
            } else {
                mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));
                mEnterPostalCode.setText("");
            }
        } else {
            mEnterPostalCode.setText("");
        }
    }

    @Override
    public void onPositiveChosen(EditTextDialogFragment editTextDialogFragment) {

        // The dialog's choice is read from PostalCodeChooserFragment's static state; a full
        // address is shown by its first line, otherwise the raw postal code is shown.
        customerAddress = PostalCodeChooserFragment.getAddress();

        if (customerAddress != null) {
            mEnterPostalCode.setText(PostalCodeChooserFragment.getAddress().getAddressLine1());
        } else {
            mEnterPostalCode.setText(PostalCodeChooserFragment.getPostalCode());
            customerAddress = null;
        }
        // The button now reads Change with tag "change", so the next focus on the field resets the
        // search through onFocusChange.
        mCancelPostalCode.setText("Change");

        mCancelPostalCode.setTag("change");

        // Filtering runs right away on the chosen code or address.
        filterRestaurants();
    }

    @Override
    public void onCancel(EditTextDialogFragment fragment) {

    }

    @Override
    public void onUserCardsChanged(Customer customer) {
        // The adapter is redrawn with the new customer's cards; for non-guests card balances are
        // also requested.
        currentCustomer = customer;
        mRestaurantsAdapter.setCurrentCustomer(currentCustomer);
        mRestaurantsAdapter.notifyDataSetChanged();
        if (currentCustomer != null && !currentCustomer.isGuest()) {
            getPaymentCardBalances();
        }

    }

    @Override
    public void onUserBalanceChanged(PaymentCardBalance balance) {
        // A null balance sums the total amounts of all Loyalty-type balances, then opens the
        // pending cards screen if it was requested and MyCardsActivity is not already active.
        if (balance == null) {
            List<PaymentCardBalance> customerCardBalances = currentCustomer.getCustomerCardsBalance();
            double earnPoints = 0.0;
            assert customerCardBalances != null;
            for (PaymentCardBalance customerCardBalance : customerCardBalances) {
                if (customerCardBalance != null && customerCardBalance.getCardType() != null && customerCardBalance.getCardType().equals(Card.CardType.Loyalty.name())) {
                    earnPoints += customerCardBalance.getTotalAmount();

                }

            }

            // The active check keeps a second cards screen from stacking when one is already open.
            if (mOpenCardsScreen && !MyCardsActivity.active) {
                final Intent cardIntent = new Intent(this, MyCardsActivity.class);
                cardIntent.putExtra("PENDING_TRANSITION", new PendingTransition(R.anim.slide_out, R.anim.slide_in_down));
                startActivity(cardIntent);
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out);
                mOpenCardsScreen = false;
            }

        } else {
            // A non-null balance resets the earn label to its default text.
            mEarnPointsTextView.setText(getResources().getString(R.string.earn));
        }

    }

    @Override
    public void onError(ResponseError error) {
        // Only ApiError codes starting with ERR raise an alert, with ERR076 tested first; the
        // progress dialog is hidden for every error.
        if (error instanceof ApiError) {
            if (((ApiError) error).getCode().equals("ERR076")) {
                String errorMessage = error.getLocalizedMessage();
                AlertFragment.newInstance("", errorMessage).setDisplayCloseIcon(false).show(this);
            } else if (((ApiError) error).getCode().startsWith("ERR")) {
                String errorMessage = error.getLocalizedMessage();
                AlertFragment.newInstance("", errorMessage).setDisplayCloseIcon(false).show(this);

            }

        }
        Utils.hideProgressDialog(this);
    }

    @Override
    public void onUserCardUpdated(CustomerCard card, PaymentCardBalance balance) {

    }

    @Override
    public void onUserCardRemoved(CustomerCard card, PaymentCardBalance balance, List<CustomerCard> cards) {

    }

    @Override
    public void onUserCardsAdded(Customer customer, CustomerCard card) {

    }

    /**
     * Balances are requested against the first restaurant, and only when the list is non-empty and
     * the customer is a non-guest with a nonzero id.
     */
    private void getPaymentCardBalances() {
        if (mRestaurants != null && mRestaurants.size() != 0) {
            if (getCustomerManager().getCustomer() != null && !getCustomerManager().getCustomer().isGuest() && getCustomerManager().getCustomer().getId() != 0) {
                getCustomerManager().getCustomerCardsBalance(mRestaurants.get(0), this, true);
            }
        }
    }

    public void updateViewCampusesText() {
        // Returns early until both brand lists and the footer text view exist.
        if (mSelectedCampuses == null || mCampuses == null || mViewCampusesText == null) {
            return;
        }
        String text = getString(R.string.view_more_campus);
        // Selecting all brands or none reads "view your campus"; a partial selection reads "view
        // more campus". Example: 3 of 3 or 0 of 3 gives the first text, 1 of 3 the second.
        if (mSelectedCampuses.size() == mCampuses.size() || mSelectedCampuses.size() == 0) {
            text = getString(R.string.view_your_campus);
        }
        mViewCampusesText.setText(text);
    }


    @Override
    public void onAllBrandsReceived(List<CompanyBrand> brands) {
        // Order matters: store the brands, recompute the order tab, rebuild the bar, filter
        // restaurants, then update the multi-brand flag and footer text.
        mCampuses = brands;
        setIsShowOrderTab(brands);
        initBottomBar();
        filterRestaurantsByCampuses();

        setIsMoreBrandFlagOld();
        noCampusesOnLocationEnabled = true;
        updateViewCampusesText();
    }


    private void filterRestaurantsByCampuses() {
        // With no selection in memory, the selection is read from campuses.txt; if that is empty
        // too and exactly one brand is enabled, that brand is selected.
        if (mSelectedCampuses == null || mSelectedCampuses.isEmpty()) {

            mSelectedCampuses = new ArrayList<>();
            CompassDataWrapper selected = LocalPersistence.readObjectFromFile(this, "campuses.txt");
            if (selected != null) {
                mSelectedCampuses = selected.getCompuses();
            }
            if (mSelectedCampuses == null) {
                mSelectedCampuses = new ArrayList<>();
            }
            if (mCampuses != null && mSelectedCampuses.isEmpty() && getEnabledBrands(mCampuses).size() == 1) {
                mSelectedCampuses = getEnabledBrands(mCampuses);
            }
        }
        if (mSelectedCampuses != null && !mSelectedCampuses.isEmpty()) {
            List<CompanyBrand> newBrands = new ArrayList<>();
            // Drops any selected brand that is no longer among all brands, using CompanyBrand
            // equality. Example: selected [A, B] with brands [A, C] leaves [A].
            for (int i = 0; i < mSelectedCampuses.size(); i++) {
                if (mCampuses.contains(mSelectedCampuses.get(i))) {
                    newBrands.add(mSelectedCampuses.get(i));
                }
            }

            // Only a shrunken selection is written back to campuses.txt and pushed to the data
            // source with a reload.
            boolean unchanged = mSelectedCampuses.size() == newBrands.size();
            mSelectedCampuses = newBrands;
            if (!unchanged) {
                LocalPersistence.witeObjectToFile(this, new CompassDataWrapper(mSelectedCampuses), "campuses.txt");

                if (mRestaurantsDataSource != null) {
                    mRestaurantsDataSource.updateSelectedBrands(mSelectedCampuses);
                    mRestaurantsDataSource.reloadData();
                }
            }


        }

        // An empty selection at this point falls back to every enabled brand.
        if (mCampuses != null && mSelectedCampuses.isEmpty()) {
            mSelectedCampuses = getEnabledBrands(mCampuses);
        }
        if (mSelectedCampuses != null && !mSelectedCampuses.isEmpty()) {
            // mRestaurants is replaced by the filtered list, so later calls filter the already
            // filtered list.
            mRestaurants = RestaurantUtils.filterBySelectedCampuses(mSelectedCampuses, mRestaurants);

            showRestaurants2();


        }
    }

    @Override
    public void setIsMoreBrandFlagOld() {
        // mCampuses must be non-null here; more than one brand enables the search icon on the
        // order screen.
        if (mCampuses.size() > 1) {
            isMoreBrand = true;
        } else {
            isMoreBrand = false;
        }

    }


    @Override
    public void setOffersVisible() {
        setOffersScreen();
    }

    @Override
    public void addViewHandler(RestaurantsDataSource dataSource) {
        // Registers mDataSourceHandler through addListenerWithoutNotify, whereas
        // requestRestaurantsForceReloadWithoutCacheOld uses addListener before reloading.
        dataSource.addListenerWithoutNotify(mDataSourceHandler);
    }

    @Override
    public void removerViewHandler(RestaurantsDataSource restaurantsDataSource) {
        // Removal is skipped for a null source so the presenter can call this before a source
        // exists.
        if (restaurantsDataSource != null) {
            restaurantsDataSource.removeListener(mDataSourceHandler);
        }
    }

    @Override
    public void setPaymentProgramOld(List<PaymentCardProgram> programs) {
        setPaymentPrograms(programs);

    }

    private void setIsShowOrderTab(List<CompanyBrand> brands) {
        // Counts brands without mobile ordering; the order tab is hidden only when every brand
        // lacks it, which includes an empty brand list (0 of 0).
        int countMobileOrderFlag = 0;
        for (CompanyBrand b : brands) {
            if (!b.isMobileOrderingFlag()) {
                countMobileOrderFlag++;
            }
        }
        if (countMobileOrderFlag == brands.size()) {
            showOrderTab = false;
        } else {
            showOrderTab = true;
        }
    }

    /**
     * called after payment programs data was loaded
     * set new program data
     * update offer calls
     *
     * @param paymentPrograms
     */
    @Override
    public void onProgramsReceived(List<PaymentCardProgram> paymentPrograms) {
        // The progress dialog shown while programs load is hidden first, then programs are stored
        // so getProgramIdOld can find a loyalty program.
        Utils.hideProgressDialog(this);
        setPaymentPrograms(paymentPrograms);
        // Offers are reloaded only for a non-guest customer with a non-null program list.
        if (isCustomerNotGuest(paymentPrograms)) {
            updateOffersLayout();
        }
    }

    private boolean isCustomerNotGuest(List<PaymentCardProgram> paymentPrograms) {
        return paymentPrograms != null && getCustomerManager().getCustomer() != null && !getCustomerManager().getCustomer().isGuest();
    }

    private List<CompanyBrand> getEnabledBrands(List<CompanyBrand> brands) {
        // Keeps only brands whose isEnabled is true, preserving their order.
        List<CompanyBrand> enabledBrands = new ArrayList<>();
        for (CompanyBrand b : brands) {
            if (b.isEnabled()) {
                enabledBrands.add(b);
            }
        }
        return enabledBrands;
    }

    @Override
    public void hideProgressDialog() {
        // hideProgressDialog and showProgressDialog both go through Utils with this activity as
        // context.
        Utils.hideProgressDialog(this);
    }

    @Override
    public void showProgressDialog() {
        Utils.showProgressDialog(this);
    }


    private void filterRestaurants() {
        // If the field still shows the chosen address's first line, the address's postal code is
        // used for filtering instead of the visible text.
        String enteredPostal = mEnterPostalCode.getText().toString().trim();
        if (customerAddress != null && mEnterPostalCode.getText().toString().equals(customerAddress.getAddressLine1())) {
            enteredPostal = customerAddress.getPostalCode().toLowerCase().toString().trim();
        }
        // A non-empty code filters the list and shows the no-match message when nothing is left;
        // the brand link is hidden either way.
        if (!enteredPostal.isEmpty()) {
            mRestaurantsAdapter.updateBasedOnPostal(mRestaurants, enteredPostal);
            if (mRestaurantsAdapter.getCount() == 0) {
                mTextNoMatchingRestaurants.setVisibility(View.VISIBLE);
                mViewCampuses.setVisibility(View.GONE);
            } else {
                mTextNoMatchingRestaurants.setVisibility(View.GONE);
                mViewCampuses.setVisibility(View.GONE);
            }
        } else {
            // An empty code restores the full list for the current order flow.
            mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);
        }

        // The code in use is stored back, lowercased, with the address in
        // PostalCodeChooserFragment so the dialog reopens with it.
        PostalCodeChooserFragment.setPostalCode(customerAddress, enteredPostal.trim().toLowerCase());
    }


    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Focus while in the "change" state resets the search: hides the no-match text and
            // keyboard, clears the field, slides the box in and goes back to "cancel".
            if (mCancelPostalCode.getTag().equals("change")) {
                mTextNoMatchingRestaurants.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
                mEnterPostalCode.setText("");
                animate();
                mCancelPostalCode.setTag("cancel");
                mCancelPostalCode.setText("Cancel");
            }
            mEnterPostalCode.setCursorVisible(true);
        } else {
            // Losing focus hides the cursor and the keyboard, which is how list scrolling
            // dismisses the keyboard.
            mEnterPostalCode.setCursorVisible(false);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEnterPostalCode.getWindowToken(), 0);
        }

    }

    private void animate() {
        // Slides the postal code box in from the right screen edge to its place over 500 ms;
        // fillAfter keeps it in the end position.
        final Animation animation = new TranslateAnimation(Utils.getDisplayWidth(this), 0, 0, 0);
        animation.setDuration(500);
        animation.setFillAfter(true);
        mEnterPostalCodeLay.startAnimation(animation);
        mEnterPostalCodeLay.setVisibility(View.VISIBLE);
        // The listener is attached after the animation starts but still receives its end; at the
        // end the field is cleared, the hint restored, the full list shown and focus dropped.
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                mEnterPostalCode.setText("");
                mEnterPostalCode.setHint(getResources().getString(R.string.enter_postal_code));
                mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);
                mEnterPostalCode.clearFocus();
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void initBottomBar() {
        // Called from onCreate and again whenever brands change, so it re-registers click
        // listeners and recolours icons each time.
        LinearLayout rootLayout = findLinearLayout(R.id.layout_afv_bottom_bar);
        rootLayout.setVisibility(View.VISIBLE);

        final LinearLayout offersBottomLayout = findLinearLayout(R.id.offers_bottom_layout);
        final RelativeLayout orderBottomLayout = findRelativeLayout(R.id.order_bottom_layout);

        offersBottomLayout.setOnClickListener(this);

        orderBottomLayout.setOnClickListener(this);

        // The order tab ends up visible only when showOrderTab is true.
        if (mCampuses != null && !mCampuses.isEmpty() && !showOrderTab) {
            orderBottomLayout.setVisibility(View.GONE);
        } else if (showOrderTab) {
            orderBottomLayout.setVisibility(View.VISIBLE);
        } else {
            orderBottomLayout.setVisibility(View.GONE);
        }


        offersBottomText = findTextView(R.id.offers_text);
        orderBottomText = findTextView(R.id.order_text);
        ordersBottomImage = findImageView(R.id.order_image);

        cardBottomText = findTextView(R.id.card_text);
        cardBottomImage = findImageView(R.id.card_image);

        offersBottomImage = findImageView(R.id.offers_image);
        // mutate gives this image its own drawable state, so the colour filter does not change
        // other uses of the same drawable resource.
        offersBottomImage.getDrawable().mutate();
        offersBottomImage.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.white_native), PorterDuff.Mode.SRC_IN));
        offersBottomText.setTextColor(getResources().getColor(R.color.white_native));

        cardBottomImage.getDrawable().mutate();
        cardBottomImage.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.bottom_tab_color), PorterDuff.Mode.SRC_IN));


        // While the order layout is visible the offers tab is drawn in the inactive colour.
        if (landingLayout != null && landingLayout.getVisibility() == View.VISIBLE) {
            offersBottomText.setTextColor(getResources().getColor(R.color.bottom_tab_color));
            offersBottomImage.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.bottom_tab_color), PorterDuff.Mode.SRC_IN));
        }


    }

    private void updateBottomBarUI() {
        // Returns early when called before initBottomBar has assigned the tab views.
        if (offersBottomText == null || mEarnPointsTextView == null) {
            return;
        }
        // Puts every tab in the inactive colour; callers then highlight the active tab in white.
        offersBottomText.setTextColor(getResources().getColor(R.color.bottom_tab_color));
        mEarnPointsTextView.setTextColor(getResources().getColor(R.color.bottom_tab_color));
        orderBottomText.setTextColor(getResources().getColor(R.color.bottom_tab_color));

        offersBottomImage.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.bottom_tab_color), PorterDuff.Mode.SRC_IN));
        ordersBottomImage.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.bottom_tab_color), PorterDuff.Mode.SRC_IN));
        cardBottomImage.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.bottom_tab_color), PorterDuff.Mode.SRC_IN));

    }

    /**
     * get current program from the saved payment programs
     * Loyalty programs are: Loyalty, LoyaltyAndGift
     *
     * @return 0 if program is null, or {@link PaymentCardProgram#getProgramId()}
     */
    @Override
    public int getProgramIdOld() {
        // With no network a toast is shown and 0 is returned; otherwise a Loyalty or
        // LoyaltyAndGift program id is returned, or 0 when neither exists.
        int programID = 0;
        if (!NetworkUtil.isNetworkAvailable(LandingActivityAFV.this)) {
            showToast(getString(R.string.label_no_network));
        } else {

            if (getLoyaltyProgram() == null && getLoyaltyAndGiftProgram() == null) {
                return 0;
            } else if (getLoyaltyProgram() != null) {
                programID = getLoyaltyProgram().getProgramId();
            } else if (getLoyaltyAndGiftProgram() != null) {
                programID = getLoyaltyAndGiftProgram().getProgramId();
            }

        }
        return programID;

    }

    private void updateOffersLayout() {
        // With no program id, payment programs are requested first; their arrival through
        // onProgramsReceived calls back into this method for non-guests.
        int programID = getProgramIdOld();
        if (programID == 0) {
            getRestaurantManager().getAllPaymentPrograms(getString(R.string.header), (AllBrandsCallback) this);
        } else {
            // Offers are fetched with the shared requestStateHandler, whose success goes to the
            // presenter.
            getCustomerManager().getOffersAndRewards(programID, requestStateHandler);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FINISHED_MYCARD) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("result");
                if (result != null) {
                    // "order" and "offers" pick a tab; "imgSelected" restores whichever tab was
                    // active when the cards screen opened.
                    if (result.equals("order")) {
                        setOrderScreen();
                    } else if (result.equals("offers")) {
                        setOffersScreen();
                    } else if (result.equals("imgSelected")) {
                        if (isOffersScreen) {
                            setOffersScreen();
                        } else {
                            setOrderScreen();
                        }
                    }
                }

            }
        } else if (requestCode == FINISHED_OFFERS_DETAIL) {
            // A null intent leaves the screen as it is for this request code.
            if (data != null) {
                String result = data.getStringExtra("result");
                if (result != null) {
                    if (result.equals("imgSelected")) {
                        setOffersScreen();
                    } else {
                        setOrderScreen();
                    }
                }
            }


        } else if (requestCode == AccessCodesActivity.REQUEST_CODE_ACCESS_CODE_CHANGED && resultCode == RESULT_OK) {
            // A changed access code is forwarded to the presenter, which reloads what depends on
            // it.
            mPresenter.onUserAccessCodeChanged();
        } else if (requestCode == SinglePageRestaurantDetailActivity.REQUEST_CODE_SINGLE_PAGE) {
            // From the single-page screen, RESULT_OK opens access codes and RESULT_LOGOUT logs out
            // through the presenter.
            if (resultCode == RESULT_OK) {
                initAccessCodeActivity();
            } else if (resultCode == SinglePageRestaurantDetailActivity.RESULT_LOGOUT) {
                mPresenter.onLogout();
            }
        } else if (requestCode == BrandsNewActivity.REQUEST_CODE_CHANGED_BRANDS && resultCode == RESULT_OK) {
            // The new brand selection goes to the presenter, which later calls setSelectedBrands
            // and the display methods.
            ArrayList<CompanyBrand> selectedBrands = data.getParcelableArrayListExtra("selected_campuses");
            mPresenter.onBrandsSelected(selectedBrands);
        }


        // These result codes are checked after and independently of the request code: 112211 shows
        // offers, 112212 opens cards and 112213 opens brand selection.
        if (resultCode == 112211) {
            setOffersScreen();
        } else if (resultCode == 112212) {
            showCardsScreen();
        } else if (resultCode == 112213) {
            startBrandSelectActivity();
        }
    }

    public void setOrderScreen() {
        isOffersScreen = false;
        campusesSelected = false;

        // An empty list sends the user back to offers and hides the order tab.
        if (mRestaurants.size() == 0) {
            setOffersScreen();
            findRelativeLayout(R.id.order_bottom_layout).setVisibility(View.GONE);

        } else {
            // Exactly one restaurant opens the single-page detail screen and returns before any
            // layout is switched.
            if (mRestaurants.size() == 1) {
                startSinglePageActivity();
                findRelativeLayout(R.id.order_bottom_layout).setVisibility(View.VISIBLE);
                return;
            } else {
                findRelativeLayout(R.id.order_bottom_layout).setVisibility(View.VISIBLE);
            }
        }
        if (mRestaurants != null && mRestaurants.size() != 0) {
            mLandingBlurred.setVisibility(View.GONE);
        }

        findViewById(R.id.white_line_1).setVisibility(View.GONE);
        findViewById(R.id.white_line_2).setVisibility(View.GONE);
        findViewById(R.id.white_line_3).setVisibility(View.VISIBLE);

        updateBottomBarUI();
        orderBottomText.setTextColor(getResources().getColor(R.color.white_native));
        ordersBottomImage.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.white_native), PorterDuff.Mode.SRC_IN));

        // The brand search icon appears on the order screen only when several brands exist.
        if (isMoreBrand) {
            searchIcon.setVisibility(View.VISIBLE);
        }

        landingLayout.setVisibility(View.VISIBLE);
        offersLayout.setVisibility(View.GONE);
    }

    private void startSinglePageActivity() {
        // The static isActive flag stops a second single-page screen from starting when one is
        // already running.
        if (!SinglePageRestaurantDetailActivity.isActive) {
            final Intent intent = new Intent(this, SinglePageRestaurantDetailActivity.class);
            intent.putExtra("menuType", 0);
            intent.putExtra("restaurant", (Parcelable) mRestaurants.get(0));
            intent.putExtra("landing_detail", "landing_detail");
            startActivityForResult(intent, SinglePageRestaurantDetailActivity.REQUEST_CODE_SINGLE_PAGE);
        }
    }

    /**
     * make active offer screen
     * handle empty if no data
     * switch bottom tab colors
     */
    @Override
    public void setOffersScreen() {
        // Marks offers as active and hides the brand search icon, which belongs to the order
        // screen.
        isOffersScreen = true;
        searchIcon.setVisibility(View.INVISIBLE);

        landingLayout.setVisibility(View.GONE);
        offersLayout.setVisibility(View.VISIBLE);

        updateBottomBarUI();
        findViewById(R.id.white_line_1).setVisibility(View.VISIBLE);
        findViewById(R.id.white_line_2).setVisibility(View.GONE);
        findViewById(R.id.white_line_3).setVisibility(View.GONE);

        offersBottomText.setTextColor(getResources().getColor(R.color.white_native));
        offersBottomImage.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.white_native), PorterDuff.Mode.SRC_IN));

        // A pending selected offer id is removed from storage and passed to the restaurant manager
        // to cache offers asynchronously.
        String discountId = Utils.getSelectedOfferID(this);
        if (!TextUtils.isEmpty(discountId)) {
            Utils.removeSelectedOfferId(this, discountId);
            getRestaurantManager().storeOffersInCacheAsync(null, discountId);
        }

        // No offers yet shows the blurred placeholder; offers with at least one reward or
        // promotion show the grid; both lists empty also shows the placeholder.
        if (mOffers == null) {
            offersLayout.setVisibility(View.GONE);
            gridViewOffers.setVisibility(View.GONE);
            mLandingBlurred.setVisibility(View.VISIBLE);
        } else {
            if ((mOffers.getRewardsArrayList() != null && !mOffers.getRewardsArrayList().isEmpty()) || (mOffers.getPromotionsArrayList() != null && !mOffers.getPromotionsArrayList().isEmpty())) {
                offersLayout.setVisibility(View.VISIBLE);
                mLandingBlurred.setVisibility(View.GONE);
                gridViewOffers.setVisibility(View.VISIBLE);
            } else {
                mLandingBlurred.setVisibility(View.VISIBLE);
                gridViewOffers.setVisibility(View.GONE);
                offersLayout.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void setLandingBlurVisibility(boolean isVisible) {
        // Lets the presenter show or hide the blurred placeholder directly.
        mLandingBlurred.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void setCardsScreen() {
        // Highlights the cards tab only; the order and offers layouts are left as they are.
        findViewById(R.id.white_line_1).setVisibility(View.GONE);
        findViewById(R.id.white_line_2).setVisibility(View.VISIBLE);
        findViewById(R.id.white_line_3).setVisibility(View.GONE);

        updateBottomBarUI();
        cardBottomText.setTextColor(getResources().getColor(R.color.white_native));
        cardBottomImage.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.white_native), PorterDuff.Mode.SRC_IN));
    }

    @Override
    public ScreenShotable onSwitch(Resourceble slideMenuItem, ScreenShotable screenShotable, int position) {
        // No screenshot transition is provided for menu switches.
        return null;
    }

    @Override
    public void disableHomeButton() {

    }

    @Override
    public void enableHomeButton() {

    }

    @Override
    public void addViewToContainer(View view) {

    }

    @Override
    public void showRefreshProgressForRestaurant(boolean isShowing) {
        // Mirrors presenter progress on the restaurant pull-to-refresh indicator.
        mRestaurantsSwl.setRefreshing(isShowing);
    }

    @Override
    public void showCannotReceivedCustomerCards() {
        // Only logs; no message is shown to the user when cards cannot be received.
        Log.e(TAG, "showCannotReceivedCustomerCards:");

    }

    @Override
    public void showRefreshProgressForOffers(boolean isShowing) {
        // Mirrors presenter progress on the offers pull-to-refresh indicator.
        mOffersSwl.setRefreshing(isShowing);
    }

    @Override
    public void onSelectLeftMenu(View view) {
        // Only the access codes entry of the left menu is handled here.
        final int viewId = view.getId();
        if (viewId == R.id.left_menu_access_codes) {
            initAccessCodeActivity();
        }
    }

    @Override
    public void onLoyaltySelect() {

    }

    private void initAccessCodeActivity() {
        Customer customer = getCustomerManager().getCustomer();
        // Guests and missing customers get sign-in under the same request code, so
        // onActivityResult treats a RESULT_OK from sign-in as an access code change too.
        Intent intent = new Intent(this, customer != null && !customer.isGuest() ? AccessCodesActivity.class : SignInActivity.class);
        startActivityForResult(intent, AccessCodesActivity.REQUEST_CODE_ACCESS_CODE_CHANGED);
    }

    @Override
    public void setDefaultListener(RestaurantsDataSource restaurantsDataSource) {

    }

    @Override
    public void setSelectedBrands(List<CompanyBrand> brands) {
        // Replaces the selection used by filterRestaurantsByCampuses and updateViewCampusesText.
        mSelectedCampuses = brands;
    }

    @Override
    public void setOrderScreenOld(List<Restaurant> restaurantList) {
        // Copies the presenter's list but does not refresh the adapter, unlike showRestaurants.
        mRestaurants = new ArrayList<>(restaurantList);
    }

    @Override
    public void showRestaurants(List<Restaurant> restaurantList) {
        // The list is copied so later filtering here does not change the presenter's list; then
        // the order flow is checked before the adapter is refilled.
        mRestaurants = new ArrayList<>(restaurantList);
        setOrderFlow();
        mRestaurantsAdapter.update(mRestaurants, mCurOrderFlow);
        mListView.setAdapter(mRestaurantsAdapter);
    }


    @Override
    public void setCampuses(List<CompanyBrand> enabledBrands) {
        // Sets the brand list that setIsMoreBrandFlagOld and initBottomBar read;
        // setViewsByBrandsOld is expected to follow.
        mCampuses = enabledBrands;

    }

    @Override
    public void setViewsByBrandsOld(List<CompanyBrand> enabledBrands) {
        // Both steps read mCampuses, so setCampuses has to have run first.
        setIsMoreBrandFlagOld();
        initBottomBar();
    }

    @Override
    public void requestRestaurantsForceReloadWithoutCacheOld() {
        // Does nothing until a data source exists; otherwise clears it, registers the handler with
        // addListener and reloads with the arguments false and true.
        if (mRestaurantsDataSource == null) {
            return;
        }
        mRestaurantsDataSource.clear();
        mRestaurantsDataSource.addListener(mDataSourceHandler);
        mRestaurantsDataSource.reloadData(false, true);
    }

    @Override
    public void onLogout() {
        // Logout is handled entirely by the presenter.
        mPresenter.onLogout();
    }

}

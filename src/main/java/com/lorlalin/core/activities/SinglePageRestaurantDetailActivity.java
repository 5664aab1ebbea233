/*
 * Shows one restaurant on a single scrolling page: a header image slider, name, address, news, a
 * pager of rewards or discounts, a pager of loyalty, gift and membership cards, chef specials, and
 * buttons that open take-out, delivery or dine-in menus or pay at the counter. onCreate binds the
 * views and asks a per-restaurant data source to reload. The handler attached in onResume and
 * detached in onPause calls showRestaurantDetails for each update, so every section builder can
 * run several times and resets the visibility it controls. Card edits pass through shared fields:
 * a dialog or card fragment callback stores the card type, the card or membership and the number,
 * onPositiveChosen sends them to the customer manager, and that manager's callbacks refresh the
 * card pages or rebuild them through initCards. Several exits call setResult with a fixed code
 * before finish, so the screen that started this one decides what happens next.
 */
package com.lorlalin.core.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.util.CommonUtils;
import com.ellaza.asyncrequest.util.ResponseHandler;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.lorlalin.core.R;
import com.lorlalin.core.adapters.PagerAdapter;
import com.lorlalin.core.api.model.AddCustomerCard;
import com.lorlalin.core.api.model.Address;
import com.lorlalin.core.api.model.Amount;
import com.lorlalin.core.api.model.AvailabilitySchedule;
import com.lorlalin.core.api.model.Card;
import com.lorlalin.core.api.model.CardHolderData;
import com.lorlalin.core.api.model.CurrentEvent;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.CustomerMembership;
import com.lorlalin.core.api.model.DigitalAsset;
import com.lorlalin.core.api.model.Discount;
import com.lorlalin.core.api.model.Favorite;
import com.lorlalin.core.api.model.LoadPromo;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.PaymentCardBalance;
import com.lorlalin.core.api.model.PaymentCardProgram;
import com.lorlalin.core.api.model.PromoResult;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.RestaurantDiscount;
import com.lorlalin.core.api.model.RestaurantPreference;
import com.lorlalin.core.api.model.Reward;
import com.lorlalin.core.api.model.SpecialEvent;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.fragments.CardFragment;
import com.lorlalin.core.fragments.DiscountFragment;
import com.lorlalin.core.fragments.EventFragment;
import com.lorlalin.core.fragments.LeftSlideFragment;
import com.lorlalin.core.fragments.RewardsFragment;
import com.lorlalin.core.fragments.controllers.BarcodeController;
import com.lorlalin.core.fragments.controllers.CreditCardDataController;
import com.lorlalin.core.fragments.controllers.DataControllerFragment;
import com.lorlalin.core.fragments.controllers.PromoCodeDataController;
import com.lorlalin.core.fragments.controllers.ShareWithFriendsController;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragment;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragmentV2;
import com.lorlalin.core.fragments.dialogs.ShowEditCardDialog;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.managers.datasource.DataSourceV2;
import com.lorlalin.core.managers.datasource.RestaurantDetailDataSource;
import com.lorlalin.core.managers.errors.ApiError;
import com.lorlalin.core.managers.handlers.CreditCardChoosenListener;
import com.lorlalin.core.managers.handlers.OnUserMembershipCardsChangedListener;
import com.lorlalin.core.managers.handlers.OnUserSignin;
import com.lorlalin.core.managers.preload.SpecialsDataPreloader;
import com.lorlalin.core.new_arch.my_cards.MyCardsActivity;
import com.lorlalin.core.ui.AnimatedScaleDrawable;
import com.lorlalin.core.ui.FixedSpeedScroller;
import com.lorlalin.core.ui.listeners.OnUserCardsChangedListener;
import com.lorlalin.core.ui.widgets.CirclePageIndicator;
import com.lorlalin.core.ui.widgets.PullToZoomScrollViewEx;
import com.lorlalin.core.utils.DataSourceHandlerV2;
import com.lorlalin.core.utils.ImageUtils;
import com.lorlalin.core.utils.RequestStateHandler;
import com.lorlalin.core.utils.RestaurantUtils;
import com.lorlalin.core.utils.Utils;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Implements many listener interfaces so that dialogs, page fragments, the drawer fragment and the
 * customer manager can all call back into this one screen. Each callback works on the shared
 * fields declared below rather than on state of its own.
 */
public class SinglePageRestaurantDetailActivity
        extends BaseRestaurantActivity
        implements View.OnClickListener, DataControllerFragment.ActionHandler,
        EditTextDialogFragment.Callback, OnUserCardsChangedListener, OnUserSignin, CreditCardChoosenListener, OnUserMembershipCardsChangedListener, EditTextDialogFragmentV2.EditTextDialogFragment2Listener,EventFragment.EventFragmentLister,DiscountFragment.DiscountFragmentListener,CardFragment.CardFragmentListener,ShowEditCardDialog.ShowEditCardDialogEditListener,LeftSlideFragment.LeftSlideFragmentListener {

    /**
     * Only written in the click handler of the plus panel set up in initBottomBar, where it is
     * reset to false; no method shown here reads it.
     */
    boolean isCardManageDialogOpen = false;
    /**
     * Pager of CardFragment pages built by initCards. It stays null until initCards finds
     * R.id.cards_pager, which is why every card callback checks it and falls back to initCards
     * when it is missing.
     */
    ViewPager cardsPager;
    /**
     * Current favourite state. It comes from the "favorite_flag" intent extra when that extra
     * exists and from the restaurant otherwise, and it is read again on every tap of the favourite
     * row before being toggled.
     */
    boolean favoriteFlag = false;

    /**
     * Static, so it is shared by every instance of this screen and can be read without one. It is
     * set true in onCreate and onResume and false in onPause; with two instances alive, the last
     * lifecycle call wins.
     */
    public static boolean isActive = false;
    private static int sScrollHeight = 0;
    DrawerLayout drawerLayout;
    BaseActivity.CustomDrawerToggle drawerToggle;


    private static final String FTAG_PROGRESS = "PROGRESS";
    /**
     * Its value equals the tag literal compared in onClick(AlertFragment, ...), so dismissing the
     * alert with this tag closes the screen.
     */
    private static final String FTAG_LOAD_DETAILS_ERROR = "RestaurantDetailActivity.LOAD_DETAILS_ERROR";
    /**
     * Bundle key for mMenuShown. onSaveInstanceState writes the literal "MENU_SHOWN" instead, so
     * saving and restoring agree only while this value stays the same.
     */
    private static final String KEY_MENU_SHOWN = "MENU_SHOWN";


    /**
     * Public request code that callers can use when they start this screen for a result; this
     * class never reads it.
     */
    public static final int REQUEST_CODE_SINGLE_PAGE = 1112;
    private LayoutInflater mLayoutInflater;
    /**
     * Image loader options built in initView. updateUserCards and setActionBarCustomStyle pass
     * them to ImageLoader, so initView has to run before either of them; onCreate keeps that
     * order.
     */
    private DisplayImageOptions mOptions;

    private int mSelectedPage = 1;


    private TextView mAddressLine;

    /**
     * The browse-menus button. It is assigned in showRestaurantDetails, and initBottomBar, which
     * changes its size and visibility, is called later in that same method, so the field is set by
     * the time it is used.
     */
    private View mViewMenuButton;  // View menu
    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * Slide timer state. onPause removes mRunnable from mHandler only while this flag is true and
     * then clears it; onRestart calls initImageSlider only while it is false.
     */
    private boolean mIsRunning;
    /**
     * Keeps the menu asked for through the "VIEW_MENU_TYPE" extra from opening more than once. It
     * is saved in the instance state, so a recreated screen does not open that menu again.
     */
    private boolean mMenuShown;


    /**
     * Detail source for this restaurant, obtained in onCreate. It reloads data, notifies
     * mDataSourceHandler while the handler is attached between onResume and onPause, and caches
     * the restaurant when the screen is finishing.
     */
    private RestaurantDetailDataSource mDataSource;
    /**
     * Created when the restaurant first has specials. Later data updates reuse the same preloader
     * through preloadItems instead of building a new one.
     */
    private SpecialsDataPreloader mSpecialsDataPreloader;



    /**
     * Views of the single-card panel handled by onCreate and updateUserCards: the panel itself,
     * the card image with its balance, the empty state shown when no card is stored, and the edit
     * and add controls that follow.
     */
    private RelativeLayout mStarBucsLayout;
    private LinearLayout mStarBucsImage;
    private LinearLayout mNoStarbucsLayout;
    private ImageView mEditCardView;
    /**
     * Last card number typed or sent, with spaces removed. onUserCardUpdated writes it into the
     * updated card, so it must still hold the submitted number when the manager answers.
     */
    private String mCardNumber = "";
    private LinearLayout mAddStarbucsCard;
    private ImageView starbucsCardView;
    private RelativeLayout cardImageGreen;
    private TextView mBalanceView;
    /**
     * Card chosen by selectCurrentRestaurantSupportedCards. selectCurrentRestaurantCardBalance
     * compares balance numbers against this card's number, so it must be assigned first, as
     * updateUserCards does.
     */
    private CustomerCard mCurrentRestaurantSupportedCard;
    /**
     * Local copy of the signed-in customer, refreshed in onCreate, onUserAccountChanged,
     * onUserCardsChanged and onActivityResult. It is null when nobody is signed in, and most card
     * code checks for that.
     */
    private Customer mCurrentCustomer;
    private RelativeLayout mPayButton;
    private LinearLayout mBalanceLay;
    /**
     * Set by onUserSignin when sign-in was started from an add-card or scan action. The next
     * onUserCardsChanged opens the edit or add dialog once, then clears the flag.
     */
    private boolean openAddCardDialog = false;
    private TextView mRestaurantName;

    private ViewPager mDiscountPager;
    /**
     * Taken lazily from mDiscountPager in unCheckDiscount. It is separate from
     * discountPagerAdapter, which loadRewards and setPromoCode assign, although both refer to the
     * adapter of the same pager.
     */
    private PagerAdapter pagerAdapter;
    private ImageView img;
    private ImageView blurredImage;
    private LinearLayout blurredImageLay;


    private ImageView imageViewClockTakeOut;
    private ImageView imageViewClockDelivery;

    private TextView mNews;
    private TextView mNewsText;

    private CustomerCard mCustomerCard;
    /**
     * mCustomerCard and mCardType describe the card a dialog is open for. They are set by the
     * dialog builders and the fragment callbacks before the positive button is pressed, and
     * onPositiveChosen reads them to choose between add, edit and membership update.
     */
    private String mCardType;
    /**
     * Rebuilt from scratch on every initCards call; the pager adapter receives this list.
     */
    private ArrayList<Fragment> cardFragments;

    /**
     * Returned to the caller by onLogout just before the screen finishes.
     */
    public static final int RESULT_LOGOUT = 4233;

    /**
     * Read once in onCreate. The pay button appears only when this flag and the restaurant's
     * pay-at-counter preference are both true.
     */
    private boolean mShowPayButton = true;

    /**
     * The expanded order-type panel. It is assigned only in initToggle; onKeyDown checks it for
     * null before reading its visibility.
     */
    private View restoPrefsLayout;
    private RelativeLayout floatingLayout;
    private TextView mRestaurantNameTitle;
    private View separatorLine;
    private PullToZoomScrollViewEx scrollView;
    private TextView mOrderText;
    /**
     * Membership being edited. It is set through setMemberShipCard or onEditCardMemberShip and
     * handed to editMemberShip from onPositiveChosen.
     */
    private CustomerMembership memberShipCard;
    /**
     * Adapter of mDiscountPager. loadRewards creates it, and setPromoCode takes it back from the
     * pager and swaps its fragments.
     */
    private PagerAdapter discountPagerAdapter;

    /**
     * Receives restaurant updates from mDataSource and redraws the screen. It is attached in
     * onResume and detached in onPause, so updates that arrive while the screen is paused are not
     * applied here.
     */
    private final DataSourceHandlerV2<Restaurant> mDataSourceHandler = new DataSourceHandlerV2<Restaurant>(this) {
        @Override
        public void onDataUpdated(DataSourceV2<Restaurant> dataSource) {
            // The same restaurant object feeds both the base class update and the specials preload
            // below.
            Restaurant restaurant = dataSource.getData();
            onRestaurantUpdated(restaurant);

            // Preload specials image data
            if (CommonUtils.isNotEmpty(restaurant.getSpecials())) {
                // A preloader made in onCreate is reused; a new one is created only when none
                // exists yet.
                if (mSpecialsDataPreloader == null) {
                    mSpecialsDataPreloader = new SpecialsDataPreloader(SinglePageRestaurantDetailActivity.this.mTacitApp, restaurant, restaurant.getSpecials());
                } else {
                    mSpecialsDataPreloader.preloadItems(restaurant.getSpecials());
                }
            }

            // Every section is rebuilt from the new data, then the plus menu, because flags,
            // menus, rewards and specials can change between loads.
            showRestaurantDetails();
            createPlusControlMenu();

            // Open the requested menu once, when the activity was started for it
            if (!mMenuShown && getIntent().hasExtra("VIEW_MENU_TYPE")) {
                // Set before the command runs, so a later data update, which calls this handler
                // again, does not reopen the menu.
                mMenuShown = true;
                // prepareCommand turns on the address picker before the menu opens. The extra's
                // integer is the menu type; 0 is only the fallback given to getIntExtra.
                performMenuCommand(prepareCommand(new BaseRestaurantActivity.ViewMenuCommand(getIntent().getIntExtra("VIEW_MENU_TYPE", 0))));
            }
        }

        @Override
        public boolean finishOnCancel() {
            return true;
        }
    };

    private ViewFlipper mViewFlipper;
    private List<DigitalAsset> mDigitalAssets;
    private boolean mSliderLoading;


    /**
     * Clears FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS on the activity's window. As a result the
     * status bar is shown and content is no longer laid out beneath it.
     */
    public static void hideStatusBar(Activity activity) {
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        // AND-ing with the inverted flag removes only FLAG_FULLSCREEN and keeps every other window
        // flag as it was.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().setAttributes(attrs);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }


    /**
     * Wires the left drawer: a toggle listener, a transparent scrim so the content is not dimmed
     * while the drawer is open, and a fresh LeftSlideFragment placed in R.id.nav_view.
     */
    public void initDrawerLayout() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        drawerToggle = new CustomDrawerToggle(this, drawerLayout, null, R.string.button_open_browser, R.string.close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerLayout.setScrimColor(Color.TRANSPARENT);

        LeftSlideFragment frg = new LeftSlideFragment();
        // The fragment receives the drawer before the transaction that attaches it is committed.
        frg.setDrawerLayout(drawerLayout);

        drawerLayout.setScrimColor(ContextCompat.getColor(getApplicationContext(), android.R.color.transparent));

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.nav_view, frg);
        // commit is asynchronous, so the fragment is attached on a later pass of the main thread,
        // not by the time this method returns.
        transaction.commit();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_page_restaurant_detail);

        ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.vf_pics);
        mViewFlipper = viewFlipper;
        // Fade in and fade out are used for every flip between slider images.
        viewFlipper.setInAnimation(this, android.R.anim.fade_in);
        viewFlipper.setOutAnimation(this, android.R.anim.fade_out);
        // Five seconds between flips. Flipping starts only once initImageSlider adds a loaded
        // image to the flipper.
        viewFlipper.setFlipInterval(5000);
        isActive= true;



        // A non-zero locked restaurant id switches the action bar logo to the menu icon. The null
        // check matters because the toolbar is installed as the action bar only further down.
        if (getAppPreferences().getLockedRestaurantId() != 0 && getSupportActionBar() != null) {
            getSupportActionBar().setLogo(R.drawable.ic_menu_icon);

        }

        // When opened with the "from_receipt" extra, the screen returns result 112211 and
        // finishes. finish only schedules the close, so the rest of onCreate still runs.
        if (getIntent().hasExtra("from_receipt") ){
            setResult(112211);
            finish();

        }

        // Local header image view; the first digital asset is loaded into it below.
        ImageView img = (ImageView) findViewById(R.id.restaurantImageView);

        mShowPayButton = Utils.getShowPayFlag(SinglePageRestaurantDetailActivity.this);

        // getRestaurant must already return the restaurant passed to this screen; its id selects
        // the per-restaurant data source.
        final int restaurantId = getRestaurant().getId();
        final Restaurant restaurant = getRestaurant();
        // Restoring mMenuShown stops a recreated activity from opening the requested menu a second
        // time.
        if (savedInstanceState != null) {
            mMenuShown = savedInstanceState.getBoolean(KEY_MENU_SHOWN);
        }


        findViewById(R.id.white_line_3).setVisibility(View.VISIBLE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the action bar here, so the drawer toggle and the later
        // getSupportActionBar calls find one.
        setSupportActionBar(toolbar);
        initDrawerLayout();
        // The drawer is sized to 80% of the screen width before any content is drawn.
        setNavigationLayoutWidht();


        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes with the shared-element return transition rather than a plain finish.
                supportFinishAfterTransition();
            }

        });


        // The action bar is made transparent, so the header image shows behind it.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));


        blurredImage = (ImageView) findViewById(R.id.restaurantImageViewBlur);


        blurredImageLay = (LinearLayout) findViewById(R.id.toolbar_bg);


        separatorLine = findViewById(R.id.separator_line_v2);
        // The separator line takes the brand's selected bar colour.
        separatorLine.setBackgroundColor(Utils.getSelectedBrandBarColor(this));

         mRestaurantNameTitle = (TextView) findViewById(R.id.restaurant_name_title);
        scrollView = (PullToZoomScrollViewEx) findViewById(R.id.pull_to_zoom_scroll_view_detail);


        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        int mScreenHeight = localDisplayMetrics.heightPixels;
        int mScreenWidth = localDisplayMetrics.widthPixels;

        // The zoomable header is full width and 35% of the screen height; a 1080 by 1920 screen
        // gives 1080 by 672 pixels.
        android.widget.LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                mScreenWidth, (int) (0.35 * mScreenHeight));
        scrollView.setHeaderLayoutParams(headerParams);
        // The pull-to-zoom view receives the title text and the toolbar background it works with
        // while scrolling.
        scrollView.setTitle(mRestaurantNameTitle);
        scrollView.setView(blurredImageLay);

        // Only the first asset is loaded directly here; initImageSlider adds the others to the
        // flipper one at a time. Without assets mDigitalAssets stays null, and the slider does
        // nothing.
        if (getRestaurant().getDigitalAssets() != null && !getRestaurant().getDigitalAssets().isEmpty()) {
            mDigitalAssets = getRestaurant().getDigitalAssets();
            Picasso.with(this)
                    .load(ImageUtils.getImageD2XFullPath(this, getRestaurant().getDigitalAssets().get(0)))
                    .into(img);

        }


        // initView must run before showRestaurantDetails and updateUserCards, because it creates
        // mOptions and binds the address, name and discount pager views they use.
        initView();

        setActionBarBg();
        setActionBarCustomStyle();
        showHideOrderFlowsIcons();


        // When opened from a landing screen, the top bar and bottom tabs appear and the back arrow
        // is replaced by a home button that opens the drawer.
        if(getIntent().hasExtra("landing_detail") ){
            initTabs();
            findViewById(R.id.back).setVisibility(View.GONE);
            findViewById(R.id.back).setVisibility(View.GONE);
            findViewById(R.id.home).setVisibility(View.VISIBLE);

            findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }

            });
        }

        // The source is fetched for each new instance. The reload runs only on a fresh start;
        // after recreation no reload is requested here.
        mDataSource = getDataManager().getRestaurantDetailDataSource(restaurantId);
        if (savedInstanceState == null) {
            mDataSource.reloadData(false, false);
        }

        // Preload specials image data
        if (restaurant != null && CommonUtils.isNotEmpty(restaurant.getSpecials())) {
            mSpecialsDataPreloader = new SpecialsDataPreloader(getTacitApp(), restaurant, restaurant.getSpecials());
        }

        mNews = (TextView) findViewById(R.id.newsView);
        mNews.setTextColor(Utils.getBrandActiveColor(this));
        mNewsText = (TextView) findViewById(R.id.newsTextView);

        // News is shown unless an expiry time is set and lies before now; with no expiry time the
        // news never expires.
        boolean showNews = true;

        if (restaurant.getNewsExpiryDatetime() != null) {
            Date expiryDatetime = Utils.parseDate(restaurant.getNewsExpiryDatetime());
            if (expiryDatetime.before(new Date())) {
                showNews = false;
            } else {
                showNews = true;
            }
        }

        // Needs non-empty news text and an unexpired date; otherwise both the label and the text
        // are hidden, including on later runs.
        if (restaurant.getNewsText() != null && showNews && !restaurant.getNewsText().isEmpty()) {
            mNewsText.setText(restaurant.getNewsText());
            mNews.setVisibility(View.VISIBLE);
            mNewsText.setVisibility(View.VISIBLE);
        } else {
            mNews.setVisibility(View.GONE);
            mNewsText.setVisibility(View.GONE);
        }

        mStarBucsLayout = (RelativeLayout) findViewById(R.id.starbuc_layout);
        mPayButton = (RelativeLayout) findViewById(R.id.layout_pay_button);
        // Tapping pay shows the barcode through a BarcodeController created by the base activity.
        mPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createDataController(BarcodeController.class).showBarcode();
            }
        });

        mStarBucsImage = (LinearLayout) findViewById(R.id.starbuc_image);
        mNoStarbucsLayout = (LinearLayout) findViewById(R.id.no_starbucs_layout);
        cardImageGreen = (android.widget.RelativeLayout) findViewById(R.id.card_image_green);
        mEditCardView = (ImageView) findViewById(R.id.edit_card);
        starbucsCardView = (ImageView) findViewById(R.id.starbuc_image_view);
        mAddStarbucsCard = (LinearLayout) findViewById(R.id.add_starbuck_card_lay);


        mBalanceView = (TextView) findViewById(R.id.balance_view);
        mBalanceLay = (LinearLayout) findViewById(R.id.balance_lay);

        // Customer used by the card panel decision below; null when nobody is signed in.
        mCurrentCustomer = getCustomerManager().getCustomer();

        // A signed-in non-guest gets the add dialog masked with the gift program's number format.
        // Guests and signed-out users go to sign-in with "open_add_popup" set and this screen
        // registered as sign-in listener, so onUserSignin can flag the dialog to open afterwards.
        mAddStarbucsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CustomerServiceManager customerManager = getCustomerManager();

                if (customerManager.getCustomer() != null) {
                    if (!customerManager.getCustomer().isGuest()) {
                        String title = getResources().getString(R.string.add_starbucs_card);
                        String defaultText = "";
                        String mask = restaurant.getGiftProgram().getCardNumberFormat();
                        String positiveBtnText = getResources().getString(R.string.lbl_add);
                        EditTextDialogFragment dialogFragment = EditTextDialogFragment.newInstance(title, defaultText, mask, positiveBtnText, "", false);
                        // Setting the gift type makes onPositiveChosen send the entered number
                        // through addCustomerCard as a gift card.
                        mCardType = Card.CardType.Gift.name();
                        dialogFragment.setDisplayCloseIcon(true);
                        dialogFragment.show(SinglePageRestaurantDetailActivity.this);
                    } else {
                        Intent intent = new Intent(SinglePageRestaurantDetailActivity.this, SignInActivity.class);
                        SigninActivityFirstScreen.setUserSigninListener(SinglePageRestaurantDetailActivity.this);
                        intent.putExtra("open_add_popup",true);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(SinglePageRestaurantDetailActivity.this, SignInActivity.class);
                    SigninActivityFirstScreen.setUserSigninListener(SinglePageRestaurantDetailActivity.this);
                    intent.putExtra("open_add_popup",true);
                    startActivity(intent);
                }


            }
        });


        // The card panel is shown only when the gift program has a restaurant id other than -1 and
        // the app's name equals the fixed literal. Guests and signed-out users see the empty
        // state; signed-in users with stored cards get updateUserCards.
        if (getRestaurant().getGiftProgram() != null) {
            if (getRestaurant().getGiftProgram().getRestaurantId() != -1 && getTacitApp().getName().equals("Tap2eat")) {
                if (mCurrentCustomer != null) {

                    if (mCurrentCustomer.isGuest()) {
                        mStarBucsLayout.setVisibility(View.VISIBLE);
                        mStarBucsImage.setVisibility(View.GONE);
                        mNoStarbucsLayout.setVisibility(View.VISIBLE);
                    } else {
                        // A signed-in user with no cards gets no visibility change here, so the
                        // layout's own defaults apply.
                        if (mCurrentCustomer.getCustomerCards().size() != 0) {
                            updateUserCards();

                        }

                    }
                } else {
                    mStarBucsLayout.setVisibility(View.VISIBLE);
                    mStarBucsImage.setVisibility(View.GONE);
                    mNoStarbucsLayout.setVisibility(View.VISIBLE);
                }
            } else {
                mStarBucsLayout.setVisibility(View.GONE);
            }
        }

        // Draws every section from the restaurant already held at start; the data handler repeats
        // this when reloaded data arrives.
        showRestaurantDetails();
        addOnOffsetListenerToAppBar();
        createPlusControlMenu();
    }



    /**
     * Tints the five floating action buttons with the brand colour, then shows the three
     * order-type icons unless the app is set to text-only order flows, in which case only their
     * labels remain.
     */
    private void showHideOrderFlowsIcons() {
        FloatingActionButton orderTypeTakeOutIcon = (FloatingActionButton) findViewById(R.id.take_out_image);
        assert orderTypeTakeOutIcon != null;
        FloatingActionButton orderTypeDineInIcon = (FloatingActionButton) findViewById(R.id.dine_in_image);
        assert orderTypeDineInIcon != null;
        FloatingActionButton orderTypeDeliveryIcon = (FloatingActionButton) findViewById(R.id.delivery_image);
        assert orderTypeDeliveryIcon != null;


        FloatingActionButton payBillIcon = (FloatingActionButton) findViewById(R.id.pay_icon_image);

        FloatingActionButton browserIcon = (FloatingActionButton) findViewById(R.id.browse_image);


        // A ColorStateList whose only state set is {0} matches every state, because a 0 entry ends
        // the state match, so the single brand colour applies whether the button is pressed,
        // focused or idle.
        orderTypeDeliveryIcon.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{0}}, new int[]{Utils.getBrandActiveColor(this)}));
        payBillIcon.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{0}}, new int[]{Utils.getBrandActiveColor(this)}));

        orderTypeTakeOutIcon.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{0}}, new int[]{Utils.getBrandActiveColor(this)}));
        orderTypeDineInIcon.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{0}}, new int[]{Utils.getBrandActiveColor(this)}));

        browserIcon.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{0}}, new int[]{Utils.getBrandActiveColor(this)}));

        TextView orderTypeDineinTxt = findTextView(R.id.dine_in_text);
        TextView orderTypeTakeoutTxt = findTextView(R.id.take_out_text);
        TextView orderTypeDeliveryTxt = findTextView(R.id.delivery_text);

        // Text-only mode hides just the three order-type icons; pay and browse keep theirs.
        if (getTacitApp().getSettings().getOrderFlowTextOnly()) {
            orderTypeTakeOutIcon.setVisibility(View.GONE);
            orderTypeDineInIcon.setVisibility(View.GONE);
            orderTypeDeliveryIcon.setVisibility(View.GONE);


        } else {


            orderTypeTakeOutIcon.setVisibility(View.VISIBLE);
            orderTypeDineInIcon.setVisibility(View.VISIBLE);
            orderTypeDeliveryIcon.setVisibility(View.VISIBLE);


            // With icons shown, each label is kept to one line.
            orderTypeDineinTxt.setSingleLine();
            orderTypeTakeoutTxt.setSingleLine();
            orderTypeDeliveryTxt.setSingleLine();


        }

    }


	/**
	 * Replaces the plus control with a row of large buttons, one for each enabled order type and
	 * one for pay, all sized from the display width, and fills the take-out and delivery prep-time
	 * labels. Called with a single menu type, or with an empty list when pay at counter is the
	 * only flow.
	 */
	public void showHideSingleOrderFlowsButtons(List<Integer> menuTypes){
		findViewById(R.id.plus_control_icn).setVisibility(View.GONE);

		LinearLayout singleLay = (LinearLayout)findViewById(R.id.single_flow_lay);
		ImageView orderTypeTakeOutIcon = (ImageView)findViewById(R.id.take_out_image_single_flow);
		ImageView orderTypeDineInIcon = (ImageView)findViewById(R.id.dine_in_image_single_flow);
		ImageView orderTypeDeliveryIcon = (ImageView)findViewById(R.id.delivery_image_single_flow);
		ImageView orderTypePayIcon = (ImageView)findViewById(R.id.pay_icon_image_single_flow);
		LinearLayout dineIn = (LinearLayout)findViewById(R.id.dine_in_layout_single_flow);
		LinearLayout deliveryL = (LinearLayout)findViewById(R.id.delivery_layout_single_flow);
		LinearLayout takeOut = (LinearLayout)findViewById(R.id.take_out_layout_single_flow);
		RelativeLayout pay = (RelativeLayout) findViewById(R.id.layout_pay_button_single);

		// Each of the four buttons gets its own Drawable instance, tinted with the brand colour.
		Drawable dineInBg = getResources().getDrawable(R.drawable.order_button_round);
		dineInBg.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));
		dineIn.setBackground(dineInBg);
		deliveryL.setBackground(brandRoundButtonBg());
		takeOut.setBackground(brandRoundButtonBg());
		pay.setBackground(brandRoundButtonBg());
		// The order-type buttons share this activity's onClick, which maps their ids to menu types
		// in onToggleClick; pay opens the barcode directly.
		dineIn.setOnClickListener(this);
		deliveryL.setOnClickListener(this);
		takeOut.setOnClickListener(this);
		pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BarcodeController barcodeController = createDataController(BarcodeController.class);
				barcodeController.showBarcode();
			}
		});


		// Dine-in is display width / 2.6 wide, the other buttons width / 3, and every button is
		// 2.63 times wider than tall. On a 1080 px wide screen dine-in is 415 by 157 px and the
		// others are 360 by 136 px.
		RelativeLayout.LayoutParams dineInParams = (RelativeLayout.LayoutParams) dineIn.getLayoutParams();
		dineInParams.width = (int)(Utils.getDisplayWidth(this) / 2.6);
		dineInParams.height = (int)(Utils.getDisplayWidth(this) / 2.6 / 2.63);
		dineIn.setLayoutParams(dineInParams);

		LinearLayout.LayoutParams payParams = (LinearLayout.LayoutParams) pay.getLayoutParams();
		payParams.width = (int)(Utils.getDisplayWidth(this) / 3.0);
		payParams.height = (int)(Utils.getDisplayWidth(this) / 3.0 / 2.63);
		pay.setLayoutParams(payParams);

		LinearLayout.LayoutParams sideParams = (LinearLayout.LayoutParams) deliveryL.getLayoutParams();
		sideParams.width = (int)(Utils.getDisplayWidth(this) / 3.0);
		sideParams.height = (int)(Utils.getDisplayWidth(this) / 3.0 / 2.63);
		deliveryL.setLayoutParams(sideParams);

		sideParams = (LinearLayout.LayoutParams) takeOut.getLayoutParams();
		sideParams.width = (int)(Utils.getDisplayWidth(this) / 3.0);
		sideParams.height = (int)(Utils.getDisplayWidth(this) / 3.0 / 2.63);
		takeOut.setLayoutParams(sideParams);

		// Icons are width / 3 / 4.83 wide with a 1.45 width-to-height ratio; at 1080 px that is 74
		// by 51 px.
		LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) orderTypeTakeOutIcon.getLayoutParams();
		iconParams.width = (int)(Utils.getDisplayWidth(this) / 3.0 / 4.83);
		iconParams.height = (int)(Utils.getDisplayWidth(this) / 3.0 / 4.83 / 1.45);
		orderTypeTakeOutIcon.setLayoutParams(iconParams);

		iconParams = (LinearLayout.LayoutParams) orderTypeDineInIcon.getLayoutParams();
		iconParams.width = (int)(Utils.getDisplayWidth(this) / 3.0 / 4.83);
		iconParams.height = (int)(Utils.getDisplayWidth(this) / 3.0 / 4.83 / 1.45);
		orderTypeDineInIcon.setLayoutParams(iconParams);

		iconParams = (LinearLayout.LayoutParams) orderTypeDeliveryIcon.getLayoutParams();
		iconParams.width = (int)(Utils.getDisplayWidth(this) / 3.0 / 4.83);
		iconParams.height = (int)(Utils.getDisplayWidth(this) / 3.0 / 4.83 / 1.45);
		orderTypeDeliveryIcon.setLayoutParams(iconParams);


		TextView orderTypeDineinTxt = findTextView(R.id.dine_in_text_single_flow);
		TextView orderTypeTakeoutTxt = findTextView(R.id.take_out_text_single_flow);
		TextView orderTypeDeliveryTxt = findTextView(R.id.delivery_text_single_flow);
		TextView payTypeDeliveryTxt = findTextView(R.id.pay_button_text_single);

		assert orderTypeTakeOutIcon != null;
		assert orderTypeDineInIcon != null;
		assert orderTypeDeliveryIcon != null;
		// Text-only mode hides the order-type icons; otherwise all four labels, pay included, are
		// kept to one line.
		if (getTacitApp().getSettings().getOrderFlowTextOnly()){
			orderTypeTakeOutIcon.setVisibility(View.GONE);
			orderTypeDineInIcon.setVisibility(View.GONE);
			orderTypeDeliveryIcon.setVisibility(View.GONE);
		}
		else{
			orderTypeTakeOutIcon.setVisibility(View.VISIBLE);
			orderTypeDineInIcon.setVisibility(View.VISIBLE);
			orderTypeDeliveryIcon.setVisibility(View.VISIBLE);

			orderTypeDineinTxt.setSingleLine();
			orderTypeTakeoutTxt.setSingleLine();
			orderTypeDeliveryTxt.setSingleLine();
			payTypeDeliveryTxt.setSingleLine();
		}

		View takeOutToggle = findViewById(R.id.take_out_layout_single_flow);
		View deliveryToggle = findViewById(R.id.delivery_layout_single_flow);
		View inRestaurantToggle = findViewById(R.id.dine_in_layout_single_flow);

		View takeOutToggleMain = findViewById(R.id.take_out_layout_main_single_flow);
		View deliveryToggleMain = findViewById(R.id.delivery_layout_main_single_flow);
		View inRestaurantToggleMain = findViewById(R.id.dine_in_layout_main_single_flow);
		View payToggleMain = findViewById(R.id.layout_pay_button_single);

		// Filled only for types whose flag is on. They stay empty otherwise, so the prep-time code
		// below then finds no time.
		List<Menu> takeout = new ArrayList<>();
		List<Menu> delivery = new ArrayList<>();

		ImageView imageViewClockTakeOut = (ImageView)findViewById(R.id.take_out_clock_single_flow);
		ImageView imageViewClockDelivery = (ImageView)findViewById(R.id.delivery_prep_clock_single_flow);

		// Each type turns on its button only when the restaurant's preference flag allows it;
		// take-out and delivery also collect their filtered menus for the prep-time labels. Values
		// other than the three types are ignored.
		for (Integer menuType : menuTypes) {

			switch (menuType) {
				case MENU_TYPE_TAKE_OUT:
					if (getRestaurant().getPreferences().getTakeOutFlag()) {
						takeOutToggle.setOnClickListener(this);
						takeOutToggle.setVisibility(View.VISIBLE);
						takeOutToggleMain.setVisibility(View.VISIBLE);
						takeout = RestaurantUtils.getFilteredMenus(getOrderManager(), getRestaurant(), menuType, false);
					}
					break;
				case MENU_TYPE_DELIVERY:
					if (getRestaurant().getPreferences().getDeliveryFlag()) {
						deliveryToggle.setOnClickListener(this);
						deliveryToggle.setVisibility(View.VISIBLE);
						deliveryToggleMain.setVisibility(View.VISIBLE);
						delivery = RestaurantUtils.getFilteredMenus(getOrderManager(), getRestaurant(), menuType, false);
					}
					break;
				case MENU_TYPE_DINE_IN:
					if (getRestaurant().getPreferences().getInRestaurantOrderFlag() || getRestaurant().getPreferences().getQuickOrderFlag()) {
						inRestaurantToggle.setOnClickListener(this);
						inRestaurantToggle.setVisibility(View.VISIBLE);
						inRestaurantToggleMain.setVisibility(View.VISIBLE);
					}


					// With full info loaded and in-restaurant ordering off, the dine-in button is
					// relabelled with the quick-order type, since only the quick-order flag can
					// have enabled it.
					if (getRestaurant().isAllInfoLoaded() && !getRestaurant().getPreferences().getInRestaurantOrderFlag()) {
						((TextView)inRestaurantToggle.findViewById(R.id.dine_in_text_single_flow)).setText(getRestaurant().getQuickOrderType().toString());
					}
					break;
				default:
					break;
			}
		}

		// The pay button needs both the restaurant's pay-at-counter flag and the app's show-pay
		// flag.
		if (getRestaurant().getPreferences().getPayAtCounterFlag() && mShowPayButton) {
			payToggleMain.setVisibility(View.VISIBLE);
			pay.setVisibility(View.VISIBLE);
		}

		// The variable lead-time flag for take-out alone hides both prep-time labels, delivery's
		// included, without computing any time.
		if(getRestaurant().getVarLeadTime(MENU_TYPE_TAKE_OUT))
		{
			View takeoutPrepTimeLbl = findViewById(R.id.take_out_prep_time_lbl);
			View deliveryPrepTimeLbl = findViewById(R.id.delivery_prep_time_lbl);
			takeoutPrepTimeLbl.setVisibility(View.GONE);
			deliveryPrepTimeLbl.setVisibility(View.GONE);
		}
		else {

			View takeoutPrepTimeLbl = findViewById(R.id.take_out_prep_time_lbl);
			takeoutPrepTimeLbl.getBackground().setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));
			View deliveryPrepTimeLbl = findViewById(R.id.delivery_prep_time_lbl);
			deliveryPrepTimeLbl.getBackground().setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));
			TextView takeoutPrepTimeLblTv = (TextView) findViewById(R.id.take_out_prep_time_lbl_tv);
			TextView deliveryPrepTimeLblTv = (TextView) findViewById(R.id.delivery_prep_time_lbl_tv);

			// Starts from the first take-out menu's nearest time, then keeps the earliest non-null
			// time over all menus, the first again included. Menus without a time frame today add
			// nothing. Example: 11:30, none and 11:00 give 11:00.
			Date nearestAvailableTimeTakeOut = null;
			if (takeout!=null && !takeout.isEmpty()) {
				List<AvailabilitySchedule> availabilitySchedules = takeout.get(0).getAvailabilitySchedule();
				List<Pair<Date, Date>> timeFrames = RestaurantUtils.getTimeFramesForToday(getRestaurant(), availabilitySchedules);
				nearestAvailableTimeTakeOut = RestaurantUtils.getNearestAvailableTime(getRestaurant(), timeFrames);
			}

			for (Menu m : takeout) {
				List<AvailabilitySchedule> availabilitySchedules = m.getAvailabilitySchedule();
				List<Pair<Date, Date>> timeFrames = RestaurantUtils.getTimeFramesForToday(getRestaurant(), availabilitySchedules);
				Date nearestAvailableTime = RestaurantUtils.getNearestAvailableTime(getRestaurant(), timeFrames);

				if (nearestAvailableTime != null && (nearestAvailableTimeTakeOut == null
						|| nearestAvailableTime.compareTo(nearestAvailableTimeTakeOut) < 0)) {
					nearestAvailableTimeTakeOut = nearestAvailableTime;
				}
			}

			// now is an absolute instant; the restaurant's time zone matters only for formatting
			// the label below.
			Calendar c = new GregorianCalendar(getRestaurant().getTimeZone());
			Date now = c.getTime();

			// No take-out menu with a time frame today hides the label.
			if (nearestAvailableTimeTakeOut == null) {
				takeoutPrepTimeLbl.setVisibility(View.GONE);
			} else {

				// A time already passed shows the pick-up increment in the "takes" text; a future
				// time shows "after" that time and hides the clock icon. An exactly equal time
				// leaves the label as it was.
				if (now.compareTo(nearestAvailableTimeTakeOut) > 0) {
					takeoutPrepTimeLbl.setVisibility(View.VISIBLE);
					takeoutPrepTimeLblTv.setText(String.format(getResources().getString(R.string.takes), getRestaurant().getPickUpTimeIncrement(MENU_TYPE_TAKE_OUT)));
				} else if (now.compareTo(nearestAvailableTimeTakeOut) < 0) {
					takeoutPrepTimeLbl.setVisibility(View.VISIBLE);
					takeoutPrepTimeLblTv.setText(String.format(getResources().getString(R.string.after), Utils.formatHumanTime(getRestaurant().getTimeZone(), nearestAvailableTimeTakeOut)));
					imageViewClockTakeOut.setVisibility(View.GONE);
				}
			}

			// Same search for delivery: the earliest non-null nearest time over all delivery
			// menus, or null when none has a frame today.
			Date nearestAvailableTime = null;
			if (delivery!=null && !delivery.isEmpty()) {
				List<AvailabilitySchedule> availabilitySchedules = delivery.get(0).getAvailabilitySchedule();
				List<Pair<Date, Date>> timeFrames = RestaurantUtils.getTimeFramesForToday(getRestaurant(), availabilitySchedules);
				nearestAvailableTime = RestaurantUtils.getNearestAvailableTime(getRestaurant(), timeFrames);
			}

			for (Menu m : delivery) {
				List<AvailabilitySchedule> availabilitySchedules = m.getAvailabilitySchedule();
				List<Pair<Date, Date>> timeFrames = RestaurantUtils.getTimeFramesForToday(getRestaurant(), availabilitySchedules);
				Date nearest = RestaurantUtils.getNearestAvailableTime(getRestaurant(), timeFrames);
				if (nearest != null && (nearestAvailableTime == null
						|| nearest.compareTo(nearestAvailableTime) < 0)) {
					nearestAvailableTime = nearest;
				}
			}

			// Delivery follows the take-out rule: hidden when null, "takes" with the delivery
			// increment once past, "after" with the time and no clock icon before it.
			if (nearestAvailableTime == null) {
				deliveryPrepTimeLbl.setVisibility(View.GONE);
			} else {
				if (now.compareTo(nearestAvailableTime) > 0) {
					deliveryPrepTimeLbl.setVisibility(View.VISIBLE);
					deliveryPrepTimeLblTv.setText(String.format(getResources().getString(R.string.takes), getRestaurant().getPickUpTimeIncrement(MENU_TYPE_DELIVERY)));
				} else if (now.compareTo(nearestAvailableTime) < 0) {
					deliveryPrepTimeLbl.setVisibility(View.VISIBLE);
					deliveryPrepTimeLblTv.setText(String.format(getResources().getString(R.string.after), Utils.formatHumanTime(getRestaurant().getTimeZone(), nearestAvailableTime)));
					imageViewClockDelivery.setVisibility(View.GONE);
				}
			}

		}
	}

	/**
	 * Loads the round order button background and tints it with the brand colour.
	 */
	private Drawable brandRoundButtonBg() {
		// mutate gives this drawable its own state, so the tint does not spread to other drawables
		// loaded from the same resource.
		Drawable d = getResources().getDrawable(R.drawable.order_button_round).mutate();
		d.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));
		return d;
	}

	/**
	 * Opens the card number dialog with Save as its button, prefilled in grouped format with the
	 * customer's matching loyalty card when there is one. Because the button text is not Add,
	 * onPositiveChosen treats the result as an edit.
	 */
	private void openEditDialog() {
		String defaultText = "";
		String mask = "";
		String title = getResources().getString(R.string.enter_starbucks_card_number);
		String positiveBtnText = getResources().getString(R.string.save);
		// The gift program must be non-null here; its number mask is used only when its restaurant
		// id is not -1.
		if (getRestaurant().getGiftProgram().getRestaurantId() != -1)
			mask = getRestaurant().getGiftProgram().getCardNumberFormat();

		// selectCurrentRestaurantSupportedCards returns a blank card rather than null when nothing
		// matches, so a customer with cards always reaches the formatting step.
		if(getCustomerManager().getCustomer() != null && getCustomerManager().getCustomer().getCustomerCards().size() != 0){
			CustomerCard card = selectCurrentRestaurantSupportedCards(getCustomerManager().getCustomer().getCustomerCards());
			if(card != null)
				defaultText = Utils.toCreditCardFormat(card.getNumber());
		}
		EditTextDialogFragment dialogFragment = EditTextDialogFragment.newInstance(title,
				defaultText,
				mask,
				positiveBtnText,
				"",
				false,
				true);
		mCardType = Card.CardType.Gift.name();
		dialogFragment.setDisplayCloseIcon(true);
		dialogFragment.show(this);
	}

	/**
	 * Refreshes the single-card panel. It stays hidden unless a gift program exists and the app's
	 * name matches the fixed literal. With a signed-in customer it shows either the empty state or
	 * the logo, matching card and balance, and it asks the manager for fresh balances with this
	 * screen as listener; onUserBalanceChanged stores a balance and calls this method again.
	 */
	private void updateUserCards() {
		if(getRestaurant().getGiftProgram() == null || !getTacitApp().getName().equals("Tap2eat")){
			mStarBucsLayout.setVisibility(View.GONE);
			return;
		}

		if (getRestaurant().getGiftProgram().getRestaurantId() != -1) {
			CustomerServiceManager customerManager = getCustomerManager();
			if(customerManager.getCustomer() != null){
				mStarBucsLayout.setVisibility(View.VISIBLE);
				// Utils.pxToDp converts the 180 by 115 card frame and the 70 by 50 logo size.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utils.pxToDp(this, 180), Utils.pxToDp(this, 115));
				cardImageGreen.setLayoutParams(lp);
				List<CustomerCard> cards = customerManager.getCustomer().getCustomerCards();
				if(cards == null || cards.size() == 0){
					mStarBucsImage.setVisibility(View.GONE);
					mNoStarbucsLayout.setVisibility(View.VISIBLE);
				}
				else {
					// Balances are requested before the cached ones are read below, so the cached
					// balance is shown until the new one arrives.
					getCustomerManager().getCustomerCardsBalance(getRestaurant(), this);
					RelativeLayout.LayoutParams cardViewParams = (RelativeLayout.LayoutParams) starbucsCardView.getLayoutParams();
					cardViewParams.width = Utils.pxToDp(this, 70);
					cardViewParams.height = Utils.pxToDp(this, 50);
					starbucsCardView.setLayoutParams(cardViewParams);
					ImageLoader.getInstance().displayImage(ImageUtils.getImageL2XFullPath(this, getRestaurant().getLogoDigitalAssets()), starbucsCardView, mOptions);
					// The card must be picked before the balance, because the balance lookup
					// compares against this card's number.
					mCurrentRestaurantSupportedCard = selectCurrentRestaurantSupportedCards(cards);
					PaymentCardBalance currentBalance = selectCurrentRestaurantCardBalance(customerManager.getCustomer().getCustomerCardsBalance());
					// A total of zero or more shows the available amount after a dollar sign; a
					// negative total hides the balance row. When no balance matches, a blank
					// PaymentCardBalance is used.
					if (currentBalance.getTotalAmount() >= 0) {
						mBalanceLay.setVisibility(View.VISIBLE);
						mBalanceView.setText("$" + String.valueOf(currentBalance.getTotalAvailableAmount()));
					}
					else {
						mBalanceLay.setVisibility(View.GONE);
					}
					mStarBucsImage.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// A gift program whose restaurant id is -1 shows the empty state.
			mStarBucsImage.setVisibility(View.GONE);
			mNoStarbucsLayout.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Sets the drawer to 80% of the screen width and the full height; on a 1080 px wide screen it
	 * is 864 px. R.id.nav_view must be a LinearLayout for the cast.
	 */
	void setNavigationLayoutWidht(){
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;

		LinearLayout leftNavigationLayout = (LinearLayout)findViewById(R.id.nav_view);
		DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(
				(int) (width*0.8), height, Gravity.START);
		leftNavigationLayout.setLayoutParams(params);


	}


	/**
	 * Re-attaches the data listener and closes the drawer. A non-empty stored access code id is
	 * cleared, and the screen then returns result 112211 and finishes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		LeftSlideFragment leftSlideMenu = new LeftSlideFragment();
		leftSlideMenu.setDrawerLayout(drawerLayout);
		drawerLayout.closeDrawers();

		// The order-type panel under the plus icon starts closed on every return to the screen.
		findViewById(R.id.manage_flows).setVisibility(View.GONE);


		// Matches the removeListener in onPause, so the handler is attached only while the screen
		// is in the foreground.
		mDataSource.addListener(mDataSourceHandler);

		String accessCodeID = Utils.getAccessCodeID(this);

		if(accessCodeID != null && !accessCodeID.isEmpty()){
			// The stored id is cleared before finishing, so the same value does not trigger this
			// exit again on a later resume.
			Utils.saveAccessCodeID(this, "");
			setResult(112211);
			finish();
		}


	}

	/**
	 * Stops the slide timer, detaches the data listener and, when the activity is finishing,
	 * caches the restaurant through the data source if it has discounts.
	 */
	@Override
	protected void onPause() {
		if (mIsRunning) {
			mHandler.removeCallbacks(mRunnable);
			mIsRunning = false;
		}
		isActive = false;

		super.onPause();

		mDataSource.removeListener(mDataSourceHandler);

		if (isFinishing()) {
			Restaurant restaurant = getRestaurant();
			// getDiscounts must return a list here; a restaurant with an empty one is not cached.
			if (restaurant != null && !restaurant.getDiscounts().isEmpty()) {
				mDataSource.cacheData(restaurant);
			}
		}
	}

	/**
	 * Coming back from the stopped state restarts loading of any slider images not yet in the
	 * flipper.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (!mIsRunning) {
			initImageSlider();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Same key value as KEY_MENU_SHOWN, read back in onCreate.
		outState.putBoolean("MENU_SHOWN", mMenuShown);
	}


    /**
     * After sign-in or sign-out, the cached customer is refreshed and the restaurant reloaded, and
     * a sign-out also finishes the screen. For a signed-in non-guest outside client-app scope, the
     * customer's cards are fetched with this screen as listener.
     */
    @Override
    protected void onUserAccountChanged(final Customer customerProfile, final boolean signedIn,
                                        final boolean signedOut) {
        super.onUserAccountChanged(customerProfile, signedIn, signedOut);
        mCurrentCustomer = getCustomerManager().getCustomer();
        if (signedOut) {
            finish();
            updateUserCards();
        }
        mDataSource.reloadData(false, true);
        // The card fetch answers through the card callbacks of this screen, such as
        // onUserCardsChanged.
        if (mCurrentCustomer != null && !mCurrentCustomer.isGuest() && !getTacitApp().getSettings().isClientAppScope())
            getCustomerManager().getCustomerCards(this, mCurrentCustomer);
    }

    /**
     * Build UI.
     */
    private void initView() {
        // The inflater is kept in a field for later use.
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // RGB_565 stores two bytes per pixel instead of four, halving memory for logo and brand
        // images at the cost of transparency; images are cached in memory and on disk and shown
        // unscaled.
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565).build();

        floatingLayout=(RelativeLayout) findViewById(R.id.floating_layout);
        mOrderText=(TextView) findViewById(R.id.order_txt);
        // Tints the round order button with the brand colour and uses it as the floating button's
        // background.
        Drawable mDrawableShape=getResources().getDrawable(R.drawable.order_button_round);
        mDrawableShape.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));
        floatingLayout.setBackground(mDrawableShape);
        ImageView orderIcon=(ImageView)findViewById(R.id.order_icon);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        anim.setFillAfter(true);
        // Tapping the floating button swaps it for the full order-type panel; onKeyDown and the
        // close button's animation in initToggle swap them back.
        floatingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingLayout.setVisibility(View.GONE);
                restoPrefsLayout.setVisibility(View.VISIBLE);
            }
        });
        // The cast requires the floating layout's parent to be a CoordinatorLayout; any other
        // parent throws ClassCastException.
        CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams)
                floatingLayout.getLayoutParams();
        // The floating button is display width / 3.5 by that / 2.63, and its icon width / 3.5 /
        // 4.83 by that / 1.45. At 1080 px the button is 308 by 117 px and the icon 63 by 44 px.
        p.width= (int) (Utils.getDisplayWidth(this)/3.5);
        p.height= (int) (Utils.getDisplayWidth(this)/3.5/2.63);
        floatingLayout.setLayoutParams(p);

        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams)
                orderIcon.getLayoutParams();
        iconParams.width= (int) (Utils.getDisplayWidth(this)/3.5/4.83);
        iconParams.height= (int) (Utils.getDisplayWidth(this)/3.5/4.83/1.45);
        orderIcon.setLayoutParams(iconParams);


        mAddressLine = (TextView) findViewById(R.id.restaurant_address);
        mRestaurantName = (TextView) findViewById(R.id.restaurant_name);

        // A second separator, local to the layout, also takes the brand bar colour.
        View separatorLine = findViewById(R.id.separator_line);
        separatorLine.setBackgroundColor(Utils.getSelectedBrandBarColor(this));

        // The address line uses this activity's onClick, which starts navigation to the
        // restaurant.
        mAddressLine.setOnClickListener(this);

        mDiscountPager = (ViewPager) findViewById(R.id.discount_pager);

        // The listener reacts to no page event; every callback is empty.
        mDiscountPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(final int state) {

            }
        });
    }

    /**
     * Initialize and fill up the views.
     */
    private void showRestaurantDetails() {
        final Restaurant restaurant = getRestaurant();
        // Runs at start and on every data update, so each step below must tolerate being repeated:
        // the slider only adds missing images and the pagers receive new adapters.
        initImageSlider();
        checkIfOrderExpired();

        // With loyalty sign-up on, the signed-in customer's payment programs replace the
        // restaurant's loyalty, gift or combined program by the exact programType text. Other
        // types are skipped, and a later program of the same type overwrites an earlier one.
        if (getTacitApp().getSettings().getSignUpWithLoyalty() && getCustomerManager().getCustomer() != null && !getCustomerManager().getCustomer().isGuest()) {
            List<PaymentCardProgram> paymentCardPrograms = getCustomerManager().getCustomer().getAllPaymentPrograms();

            if (paymentCardPrograms!= null) {
                for (PaymentCardProgram p : paymentCardPrograms) {
                    if (p.getProgramType().equals("Loyalty"))
                        getRestaurant().setLoyaltyProgram(Utils.toLoyaltyProgram(p));
                    else if (p.getProgramType().equals("Gift"))
                        getRestaurant().setGiftProgram(Utils.toGiftProgram(p));
                    else if (p.getProgramType().equals("LoyaltyAndGift"))
                        getRestaurant().setLoyaltyAndGiftProgram(Utils.toLoyaltyAndGiftProgram(p));
                }
            }
        }

        if(mCurrentCustomer!=null && !mCurrentCustomer.isGuest()) {
            if ((mCurrentCustomer == null || mCurrentCustomer.isGuest() || mCurrentCustomer.getCustomerCards() == null))
                getCustomerManager().getCustomerCardsBalance(getRestaurant(),this);
        }

        // show saved cards and show menus buttons
        if ((restaurant.getLoyaltyProgram() != null  &&  restaurant.getLoyaltyProgram().getProgramId() != 0)
                || (restaurant.getGiftProgram() != null &&  restaurant.getGiftProgram().getProgramId() != 0)
                || restaurant.getSupportedPaymentTypes(getMenuType())
                .contains(Restaurant.PaymentType.Membership)) {
            // Cards appear only when the restaurant has a loyalty or gift program with a non-zero
            // id, or accepts membership payment for the current menu type.
            initCards();
        }

        // The restaurant must have an address; the first line is shown and handed to the call
        // action.
        final Address address = restaurant.getAddress();
        mAddressLine.setText(address.getAddressLine1());
        mRestaurantName.setText(restaurant.getName());
        mRestaurantNameTitle.setText(restaurant.getName());


        final ImageView callIcn = (ImageView) findViewById(R.id.call_icn);
        // The call icon is shown only when Utils.canMakeCall allows a call for this address;
        // otherwise it is hidden.
        if (Utils.canMakeCall(this, address)) {
            callIcn.setVisibility(View.VISIBLE);

            callIcn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Utils.makeCall(SinglePageRestaurantDetailActivity.this, address);
                }
            });
        } else {
            callIcn.setVisibility(View.GONE);
        }

        final ImageView shareWithFriendsIcon = (ImageView) findViewById(
                R.id.icon_share_with_friends);
        // The layout may not contain the share icon, so it is null-checked.
        if (shareWithFriendsIcon != null) {
            final Discount shareWithFriendsDiscount = restaurant.getShareWithFriendsDiscount();
            if (shareWithFriendsDiscount == null) {
                shareWithFriendsIcon.setVisibility(View.GONE);
                shareWithFriendsIcon.setOnClickListener(null);
                shareWithFriendsIcon.setImageDrawable(null);
            } else {
                // Only the restaurant-level share setting shows the icon and gives it a click
                // action and pulse; otherwise its visibility stays as the layout set it.
                if (getTacitApp().getSettings().isShareWithFriendsRestaurantLevel()) {
                    shareWithFriendsIcon.setVisibility(View.VISIBLE);

                    shareWithFriendsIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            createDataController(ShareWithFriendsController.class)
                                    .gotoShareWithFriends();
                        }
                    });

                    // The icon scales from 1.1 back to 1.0 over 500 ms.
                    final AnimatedScaleDrawable pulseDrawable = new AnimatedScaleDrawable(
                            getResources().getDrawable(R.drawable.share_btn));
                    pulseDrawable.setFromScale(1.1f);
                    pulseDrawable.setToScale(1.0f);
                    // Makes the pulse run twice per animation: input * 2 mod 1 restarts at 0
                    // halfway, so inputs 0.25 and 0.75 both become 0.5, which the accelerate curve
                    // turns into 0.25.
                    pulseDrawable.setInterpolator(new Interpolator() {
                        float cycles = 2.0f;
                        Interpolator interpolator = new AccelerateInterpolator();

                        @Override
                        public float getInterpolation(float input) {
                            input = (cycles * input) % 1;
                            return interpolator.getInterpolation(input);
                        }
                    });
                    pulseDrawable.setDuration(500);
                    shareWithFriendsIcon.setImageDrawable(pulseDrawable);
                    pulseDrawable.start();
                }
            }
        }

        mViewMenuButton = findViewById(R.id.viewMenuButton);
        // Opens the menus for the current menu type, with the address picker forced on by
        // prepareCommand.
        mViewMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performMenuCommand(prepareCommand(new ViewMenuCommand(getMenuType())));
            }
        });

        // A restaurant in another time zone gets a banner naming it; otherwise the banner is
        // hidden.
        if (restaurant.isInAnotherTimeZone()) {
            findLinearLayout(R.id.alert_dialog_other_time_zone).setVisibility(View.VISIBLE);
            findTextView(R.id.alert_text).setText(String.format(getString(R.string.dialog_restaurant_is_in_other_time_zone), restaurant.getName()));
        } else {
            findLinearLayout(R.id.alert_dialog_other_time_zone).setVisibility(View.GONE);
        }

        //fill bottombar
        initBottomBar();

        List<Discount> discountT= new ArrayList<>();
        // Rewards or discounts fill mDiscountPager.
        loadRewards();

        TextView txtMarketing = (TextView)findViewById(R.id.marketing_main);
        txtMarketing.setText(restaurant.getAboutMessage());

        // The specials pager is rebuilt last, from the same restaurant.
        initChefSpecials();
    }



    /**
     * Loads slider images one at a time. Each call fetches the asset at index equal to the
     * flipper's child count, adds it on success and calls itself for the next. With 3 assets and 1
     * child, indexes 1 and 2 load, then it stops at 3 children. With fewer than two assets it does
     * nothing.
     */
    private void initImageSlider() {

        if (mDigitalAssets!= null)
        {

            int sizeInAsset = mDigitalAssets.size();
            int flipperCount = mViewFlipper.getChildCount();

            // load the next asset and add it to the flipper once loaded
            if (!mSliderLoading && sizeInAsset > 1 && sizeInAsset > flipperCount) {
                mSliderLoading = true;
                final ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // NO_CACHE skips Picasso's memory cache for these images, and noFade turns off
                // Picasso's own fade-in, leaving transitions to the flipper's animations.
                Picasso.with(this).load(ImageUtils.getImageD2XFullPath(this,mDigitalAssets.get(flipperCount))).memoryPolicy(MemoryPolicy.NO_CACHE).noFade().into(imageView, new   Callback() {
                    @Override
                    public void onSuccess() {
                        // Clearing the flag before recursing lets the next call start the
                        // following image.
                        mSliderLoading = false;
                        if (mViewFlipper != null) {
                            mViewFlipper.addView(imageView);
                            mViewFlipper.setAutoStart(true);
                            mViewFlipper.startFlipping();
                            initImageSlider();
                        }
                    }

                    @Override
                    public void onError() {
                        // A failed load clears the flag without retrying; the next call, from
                        // onRestart or a data update, tries the same index again.
                        mSliderLoading = false;
                    }


                });
            }
        }
    }

    /**
     * Init tabs.
     */
    private void initTabs() {
        // Shows the landing top bar and the bottom tabs. The offers and card tabs finish with
        // results 112211 and 112212 for the caller; the order tab's clicks go to this activity's
        // onClick.
        RelativeLayout topBar = (RelativeLayout) findViewById(R.id.afv_top_bar);
        topBar.setVisibility(View.VISIBLE);

        LinearLayout rootLayout = findLinearLayout(R.id.layout_afv_bottom_bar);
        rootLayout.setVisibility(View.VISIBLE);

        LinearLayout offersBottomLayout = findLinearLayout(R.id.offers_bottom_layout);
        RelativeLayout orderBottomLayout = findRelativeLayout(R.id.order_bottom_layout);

        // The caller receives 112211 through setResult.
        offersBottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(112211);
                finish();
            }
        });

        // The card tab returns 112212.
        LinearLayout earnPointsLayoutFloat = (LinearLayout) findViewById(R.id.card_bottom_layout);
        earnPointsLayoutFloat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(112212);
                finish();
            }
        });

        // Clicks on the order tab are routed through onClick and onToggleClick by view id.
        orderBottomLayout.setOnClickListener(this);

        TextView offersBottomText = findTextView(R.id.offers_text);
        TextView orderBottomText = findTextView(R.id.order_text);
        offersBottomText.setTextColor(getResources().getColor(R.color.white_native));

        ImageView ordersBottomImage = findImageView(R.id.order_image);

        TextView cardBottomText = findTextView(R.id.card_text);
        ImageView cardBottomImage = findImageView(R.id.card_image);


        ImageView offersBottomImage = findImageView(R.id.offers_image);

        // Each drawable is mutated before its colour filter so the tint stays on this image only.
        offersBottomImage.getDrawable().mutate();
        offersBottomImage.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.white_native), PorterDuff.Mode.SRC_IN));

        cardBottomImage.getDrawable().mutate();
        cardBottomImage.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.bottom_tab_color), PorterDuff.Mode.SRC_IN));

        ordersBottomImage.getDrawable().mutate();
        ordersBottomImage.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.bottom_tab_color), PorterDuff.Mode.SRC_IN));

        offersBottomText.setTextColor(getResources().getColor(R.color.bottom_tab_color));
        cardBottomText.setTextColor(getResources().getColor(R.color.bottom_tab_color));
        orderBottomText.setTextColor(getResources().getColor(R.color.bottom_tab_color));

        offersBottomImage.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.bottom_tab_color), PorterDuff.Mode.SRC_IN));
        ordersBottomImage.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.bottom_tab_color), PorterDuff.Mode.SRC_IN));
        cardBottomImage.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.bottom_tab_color), PorterDuff.Mode.SRC_IN));

        // The order tab text and icon are set white last, overriding the bottom_tab_color set just
        // above.
        orderBottomText.setTextColor(getResources().getColor(R.color.white_native));
        ordersBottomImage.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.white_native), PorterDuff.Mode.SRC_IN));
    }



    /**
     * Fills mDiscountPager: one RewardsFragment per reward or, when there are no rewards, one
     * DiscountFragment per entry of a list built from an optional promo placeholder, the
     * restaurant's promos, its discounts and a selected offer from cache. Rewards and discounts
     * never share the pager.
     */
    private void loadRewards() {
        final List<Fragment> rewardsFragmentList = new ArrayList<>();

        final View rewardLay = findViewById(R.id.discount_layout);
        List<Reward> rewards = getRestaurant().getRewards();
        boolean isRewardsEmpty = rewards.isEmpty() || rewards == null;

        // add all rewards
        if (!rewards.isEmpty()) {
            // The slide-down animation runs only when the section was hidden before, so repeated
            // data updates do not replay it.
            boolean isAnimated = rewardLay.getVisibility() == View.GONE;
            rewardLay.setVisibility(View.VISIBLE);
            if (null != rewards && rewards.size() > 0) {
                if (isAnimated) {
                    int h = rewardLay.getHeight();
                    // A section never laid out has height 0, so it is measured at half the display
                    // width with unlimited height to learn how far above to start.
                    if (h == 0) {
                        rewardLay.measure(View.MeasureSpec.makeMeasureSpec(Utils.getDisplayWidth(this) / 2, View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        h = rewardLay.getMeasuredHeight();
                    }
                    // Starts one full height above its place and transparent, then slides to 0
                    // while fading in over 300 ms.
                    rewardLay.setTranslationY(-h);
                    rewardLay.setAlpha(0f);
                    rewardLay.animate().translationY(0).alpha(1f).setDuration(300);
                }

                for (int i = 0; i < rewards.size(); i++) {
                    final Reward r = rewards.get(i);
                    rewardsFragmentList.add(RewardsFragment.newInstance(r));
                }
            }
        }
        // handle discounts and promos
        List<RestaurantDiscount> ds = new ArrayList<>();

        // A placeholder of type "Promo1" goes first when the gift program supports promos;
        // DiscountFragment receives it like any other entry.
        if (getRestaurant().getGiftProgram() != null && getRestaurant().getGiftProgram().isSupportPromosFlag()) {
            RestaurantDiscount promoPlaceholder = new RestaurantDiscount();
            promoPlaceholder.setType("Promo1");
            ds.add(0, promoPlaceholder);
        }

        // Promos come before plain discounts in the list.
        if ((getRestaurant().getPromos() != null && !getRestaurant().getPromos().isEmpty())) {
            ds.addAll(getRestaurant().getPromos());
        }

        if (!getRestaurant().getDiscounts().isEmpty()) {
            ds.addAll(getRestaurant().getDiscounts());
        }

        // An offer id found in cache is inserted at index 1, behind the placeholder, when one
        // exists, else at the front. Example: [Promo1, promoA, disc1] becomes [Promo1, offer,
        // promoA, disc1].
        final String selectedOffer = Utils.getSelectedOfferID(this);
        if (!TextUtils.isEmpty(selectedOffer))
            if (getRestaurantManager().loadOfferFromCache(selectedOffer) != null) {

                if (getRestaurant().getGiftProgram() != null && getRestaurant().getGiftProgram().isSupportPromosFlag())
                    ds.add(1, getRestaurantManager().loadOfferFromCache(selectedOffer));
                else
                    ds.add(0, getRestaurantManager().loadOfferFromCache(selectedOffer));
            }


        // Discounts are shown only when there are no rewards; with rewards present the list built
        // above is dropped.
        if (!ds.isEmpty() && isRewardsEmpty) {
            boolean isAnimated = rewardLay.getVisibility() == View.GONE;
            rewardLay.setVisibility(View.VISIBLE);
            if (null != ds && ds.size() > 0) {
                if (isAnimated) {
                    int h = rewardLay.getHeight();
                    if (h == 0) {
                        // This measure uses width / 1.5 as the exact width, unlike the width / 2
                        // used for rewards.
                        rewardLay.measure(View.MeasureSpec.makeMeasureSpec((int) (Utils.getDisplayWidth(this) / 1.5), View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        h = rewardLay.getMeasuredHeight();
                    }
                    rewardLay.setTranslationY(-h);
                    rewardLay.setAlpha(0f);
                    rewardLay.animate().translationY(0).alpha(1f).setDuration(300);
                }
            }

            // Each DiscountFragment gets the whole list and its own index in it.
            for (int i = 0; i < ds.size(); i++) {
                final RestaurantDiscount d = ds.get(i);
                rewardsFragmentList.add(DiscountFragment.newInstance(getRestaurant(), d, ds, i));
            }
        }

        // With at least one page, a new adapter replaces any earlier one on each run.
        if (rewardsFragmentList.size() > 0) {
            FixedSpeedScroller scroller = new FixedSpeedScroller(this);
            scroller.applyTo(mDiscountPager);
            discountPagerAdapter = new PagerAdapter(getSupportFragmentManager(), rewardsFragmentList);

            mDiscountPager.setAdapter(discountPagerAdapter);
            // The offscreen limit equals the page count, so every page stays alive and fragments
            // fetched later through instantiateItem still have their views.
            mDiscountPager.setOffscreenPageLimit(discountPagerAdapter.getCount());

            CirclePageIndicator circleDiscountIndicator =
                    (CirclePageIndicator) findViewById(R.id.pageIndicator_discount);

            // The dot indicator appears only for two or more pages.
            if (rewardsFragmentList.size() > 1) {
                circleDiscountIndicator.setVisibility(View.VISIBLE);
                circleDiscountIndicator.setFillColor(getResources().getColor(R.color.option_selected_dot_color));
                circleDiscountIndicator.setPageColor(getResources().getColor(R.color.option_unselected_dot_color));
                circleDiscountIndicator.setViewPager(mDiscountPager);
                circleDiscountIndicator.setRadius(Utils.dpToPx(this, 5));
            } else {
                circleDiscountIndicator.setVisibility(View.GONE);
            }

            // set current item
            mDiscountPager.setCurrentItem(0);
            // negative page margin so neighbouring pages show beside the current one
            if ((ds != null && !ds.isEmpty()) && isRewardsEmpty)
                mDiscountPager.setPageMargin(-1 * (int) (Utils.getDisplayWidth(this) * 0.48));
            else if (rewards != null && !rewards.isEmpty())
                mDiscountPager.setPageMargin(-1 * (int) (Utils.getDisplayWidth(this) * 0.28));

            // On a 1080 px display the margins above are -518 px for discounts and -302 px for
            // rewards, so neighbouring pages overlap the current one's edges.
            mDiscountPager.setHorizontalFadingEdgeEnabled(true);

            findViewById(R.id.discount_pager).setVisibility(View.VISIBLE);
            findViewById(R.id.pageIndicator_discount).setVisibility(View.VISIBLE);
        } else {
            // With nothing to show, the whole section is hidden, even if an earlier update had
            // shown it.
            rewardLay.setVisibility(View.GONE);

        }
    }


    /**
     * Every menu command from this screen asks for the address picker on top of what the base
     * class prepares.
     */
    @Override
    public MenuCommand prepareCommand(MenuCommand menuCommand) {
        menuCommand = super.prepareCommand(menuCommand);

        menuCommand.displayAddressPicker = true;

        return menuCommand;
    }

    /**
     * Passes true for both forceTimePickerDisplay and forceAddressPickerDisplay whatever the
     * caller sent.
     */
    @Override
    public void showOrder(int menuType, boolean forceTimePickerDisplay,
                          boolean forceAddressPickerDisplay) {
        super.showOrder(menuType, true, true);
    }

    /**
     * Builds the floating order panel: closed and browse-only banners, text buttons for each order
     * type and for pay, a close button that animates the panel away, and the prep-time labels. It
     * works with restoPrefsLayout and floatingLayout, where initBottomBar works with the plus
     * panel.
     */
    private void initToggle() {
        OrderServiceManager orderManager = getOrderManager();
        Restaurant restaurant = getRestaurant();

        restoPrefsLayout = findViewById(R.id.preference_main_layout);
        Drawable menuButtonBg = getResources().getDrawable(R.drawable.order_button_round);
        menuButtonBg.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this),
                PorterDuff.Mode.SRC_IN));

        // An empty click listener makes the panel clickable, so taps on its background are
        // consumed and do not reach views below.
        restoPrefsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        // The closed banner starts hidden on each run and is shown again only by the branches
        // below.
        View closedLayout = findViewById(R.id.closed_layout);
        closedLayout.setVisibility(View.GONE);

        // without the full restaurant info neither the toggles nor the menu button are shown
        if (!restaurant.isAllInfoLoaded()) {
            restoPrefsLayout.setVisibility(View.GONE);
            mViewMenuButton.setVisibility(View.GONE);
            return;
        } else {
            mViewMenuButton.setVisibility(View.VISIBLE);

            CoordinatorLayout.LayoutParams viewMenuParams =
                    (CoordinatorLayout.LayoutParams) mViewMenuButton.getLayoutParams();

            // The menu button is half the display width and width / 3.3 / 2.63 tall, which is 540
            // by 124 px at 1080 px.
            viewMenuParams.width = Utils.getDisplayWidth(this) / 2;
            viewMenuParams.height = (int) ((double) Utils.getDisplayWidth(this) / 3.3 / 2.63);
            mViewMenuButton.setLayoutParams(viewMenuParams);
            mViewMenuButton.setBackground(menuButtonBg);

            ImageView browserIcon = (ImageView) findViewById(R.id.view_menu_image);
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) browserIcon.getLayoutParams();

            // The icon is width / 3.3 / 6 wide and 1.42 times as tall, 54 by 77 px at 1080 px, and
            // is then hidden.
            params.width = (int) ((double) Utils.getDisplayWidth(this) / 3.3 / 6);
            params.height = (int) ((double) Utils.getDisplayWidth(this) / 3.3 / 6 * 1.42);
            browserIcon.setLayoutParams(params);
            browserIcon.setVisibility(View.GONE);
        }

        closedLayout.setBackgroundColor(Utils.getSelectedBrandBarColor(this));
        TextView viewMenuTxt;
        TextView closedText;
        TextView operationHours;

        viewMenuTxt = (TextView) findViewById(R.id.view_menu_text);
        closedText = (TextView) findViewById(R.id.bar_closed_text);
        operationHours = (TextView) findViewById(R.id.bar_operation_hours);

        viewMenuTxt.setText(R.string.label_browse_menus);


        imageViewClockTakeOut = (ImageView) findViewById(R.id.take_out_clock);
        imageViewClockDelivery = (ImageView) findViewById(R.id.delivery_prep_clock);

        // Menu types offered by the order manager for this restaurant; every toggle decision below
        // depends on it.
        List<Integer> menuTypes = RestaurantUtils.getAvailableMenuTypes(orderManager, restaurant);

        // The menu type is reset to none on each rebuild, so handlers that call getMenuType start
        // without a selection.
        setMenuType(MENU_TYPE_NONE);

        // A closed restaurant shows its upper-case name with the closed text and, when known, its
        // operation hours.
        if (RestaurantUtils.restaurantIsClosed(restaurant)) {
            closedLayout.setVisibility(View.VISIBLE);

            closedText.setText(restaurant.getName().toUpperCase(Locale.getDefault()) + " " +
                    getString(R.string.part_currently_closed));

            // A null pair of hours hides the hours line.
            Pair<Date, Date> hours = orderManager.getOperationHours(restaurant);

            if (hours == null) {
                operationHours.setVisibility(View.GONE);
            } else {

                StringBuilder closedTime = new StringBuilder();
                closedTime.append(String.format(getString(R.string.label_operation_hours),
                        Utils.formatHumanTime(getRestaurant().getTimeZone(), hours.first),
                        Utils.formatHumanTime(getRestaurant().getTimeZone(), hours.second)));

                // For another time zone the zone id is appended in brackets after the hours.
                if (getRestaurant().isInAnotherTimeZone()) {
                    closedTime.append("(" + getRestaurant().getTimeZone().getID() + ")");

                }

                operationHours.setVisibility(View.VISIBLE);
                operationHours.setText(closedTime.toString());

            }
        } else if (getRestaurant() != null && getRestaurant().getPreferences() != null) {
            // An open restaurant that is browse-only shows the does-not-accept text; one with the
            // closed flag shows the closed text without hours.
            if (getRestaurant().getPreferences().getBrowseOnlyFlag()
                    && !getRestaurant().getClosedFlag()) {
                closedLayout.setVisibility(View.VISIBLE);
                operationHours.setVisibility(View.GONE);
                closedText.setText(String.format(getString(R.string.does_not_accept),
                        restaurant.getName().toUpperCase()));
            } else if (getRestaurant().getClosedFlag()) {
                closedLayout.setVisibility(View.VISIBLE);
                operationHours.setVisibility(View.GONE);
                closedText.setText(restaurant.getName().toUpperCase(Locale.getDefault()) + " " +
                        getString(R.string.part_currently_closed));
            }
        }

        // get the order type over view of every choice -- restaurant preference items
        // get the button text view for showing on floating button

        TextView orderTypeDineinTxt = findTextView(R.id.dine_in_text);
        TextView orderTypeTakeoutTxt = findTextView(R.id.take_out_text);
        TextView orderTypeDeliveryTxt = findTextView(R.id.delivery_text);
        TextView payButtonText = findTextView(R.id.pay_button_text);
        TextView browseText = findTextView(R.id.browse_in_text);

        //get the pref item view for dealing with clicks
        View takeOutToggle = restoPrefsLayout.findViewById(R.id.take_out_layout);
        View deliveryToggle = restoPrefsLayout.findViewById(R.id.delivery_layout);
        View inRestaurantToggle = restoPrefsLayout.findViewById(R.id.dine_in_layout);
        View browseLayout = restoPrefsLayout.findViewById(R.id.browse_layout);

        //get the floating element view
        View payLayout = restoPrefsLayout.findViewById(R.id.layout_pay_button);
        View takeOutToggleMain = restoPrefsLayout.findViewById(R.id.take_out_layout_main);
        View deliveryToggleMain = restoPrefsLayout.findViewById(R.id.delivery_layout_main);
        View inRestaurantToggleMain = restoPrefsLayout.findViewById(R.id.dine_in_layout_main);
        View browseMenuToggleMain = restoPrefsLayout.findViewById(R.id.browse_layout_main);

        Drawable icMenuFlowsBg = getResources().getDrawable(R.drawable.order_button_round);
        icMenuFlowsBg.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this),
                PorterDuff.Mode.SRC_IN));

        // A single brand colour tints the close button in every state, using the same {0} state
        // trick as the other buttons.
        final FloatingActionButton close = (FloatingActionButton) findViewById(R.id.close_btn);
        int[] colorHint = new int[1];
        colorHint[0] = Utils.getBrandActiveColor(this);
        ColorStateList csl = new ColorStateList(new int[][]{{0}}, colorHint);
        close.setBackgroundTintList(csl);


        // Closing plays fab_1_hide on the button, then fades the panel, then hides it and shows
        // the floating button again.
        final Animation hide_fab_1 = AnimationUtils.loadAnimation(this, R.anim.fab_1_hide);
        final Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        hide_fab_1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                restoPrefsLayout.startAnimation(fadeOut);

                // The fade's listener is set right after startAnimation; the end callback comes on
                // a later frame, so it is not missed.
                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        restoPrefsLayout.setVisibility(View.GONE);
                        floatingLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close.startAnimation(hide_fab_1);
            }
        });


        LinearLayout.LayoutParams orderTypeTxtParams =
                (LinearLayout.LayoutParams) orderTypeDineinTxt.getLayoutParams();

        // Order-type text buttons are width / 3.2 wide and width / 3.72 / 3.63 tall, 337 by 79 px
        // at 1080 px.
        orderTypeTxtParams.width = (int) ((double) Utils.getDisplayWidth(this) / 3.2);
        orderTypeTxtParams.height = (int) ((double) Utils.getDisplayWidth(this) / 3.72 / 3.63);
        orderTypeDineinTxt.setLayoutParams(orderTypeTxtParams);

        orderTypeTxtParams = (LinearLayout.LayoutParams) orderTypeTakeoutTxt.getLayoutParams();
        orderTypeTxtParams.width = (int) ((double) Utils.getDisplayWidth(this) / 3.2);
        orderTypeTxtParams.height = (int) ((double) Utils.getDisplayWidth(this) / 3.72 / 3.63);
        orderTypeTakeoutTxt.setLayoutParams(orderTypeTxtParams);

        orderTypeTxtParams = (LinearLayout.LayoutParams) orderTypeDeliveryTxt.getLayoutParams();
        orderTypeTxtParams.width = (int) ((double) Utils.getDisplayWidth(this) / 3.2);
        orderTypeTxtParams.height = (int) ((double) Utils.getDisplayWidth(this) / 3.72 / 3.63);
        orderTypeDeliveryTxt.setLayoutParams(orderTypeTxtParams);

        orderTypeTxtParams = (LinearLayout.LayoutParams) payButtonText.getLayoutParams();
        orderTypeTxtParams.width = (int) ((double) Utils.getDisplayWidth(this) / 3.2);
        orderTypeTxtParams.height = (int) ((double) Utils.getDisplayWidth(this) / 3.72 / 3.63);
        payButtonText.setLayoutParams(orderTypeTxtParams);

        orderTypeTxtParams = (LinearLayout.LayoutParams) browseText.getLayoutParams();
        // Browse is narrower, width / 3.72, so 290 by 79 px at 1080 px.
        orderTypeTxtParams.width = (int) ((double) Utils.getDisplayWidth(this) / 3.72);
        orderTypeTxtParams.height = (int) ((double) Utils.getDisplayWidth(this) / 3.72 / 3.63);
        browseText.setLayoutParams(orderTypeTxtParams);


        // All five text buttons receive the same tinted drawable instance.
        orderTypeTakeoutTxt.setBackground(icMenuFlowsBg);
        orderTypeDeliveryTxt.setBackground(icMenuFlowsBg);
        orderTypeDineinTxt.setBackground(icMenuFlowsBg);
        payButtonText.setBackground(icMenuFlowsBg);
        browseText.setBackground(icMenuFlowsBg);

        //hide the toggles until a menu type enables them
        takeOutToggle.setVisibility(View.GONE);
        deliveryToggle.setVisibility(View.GONE);
        inRestaurantToggle.setVisibility(View.GONE);
        takeOutToggleMain.setVisibility(View.GONE);
        deliveryToggleMain.setVisibility(View.GONE);
        inRestaurantToggleMain.setVisibility(View.GONE);

        // Filled by the switch below only for enabled types, then used for the prep-time labels.
        List<Menu> takeout = new ArrayList<Menu>();
        List<Menu> delivery = new ArrayList<Menu>();

        // With no menu types: if no order flow is accepted and pay at counter is on, the large
        // single-flow row is used, and the menu button shows only for browse-only restaurants. If
        // flows exist and pay is on, the floating button becomes a pay button with a browse entry.
        if (menuTypes.isEmpty()) {
            if (!hasAcceptedFlows() && mShowPayButton && getRestaurant().getPreferences().getPayAtCounterFlag()) {
                mViewMenuButton.setVisibility(View.GONE);
                if (getRestaurant() != null && getRestaurant().getPreferences() != null
                        && getRestaurant().getPreferences().getBrowseOnlyFlag()) {
                    mViewMenuButton.setVisibility(View.VISIBLE);
                }
                showHideSingleOrderFlowsButtons(menuTypes);
            } else if (mShowPayButton && getRestaurant().getPreferences().getPayAtCounterFlag()) {//show floating layout with pay version
                mViewMenuButton.setVisibility(View.GONE);
                floatingLayout.setVisibility(View.VISIBLE);
                mPayButton.setVisibility(View.GONE);
                browseLayout.setVisibility(View.VISIBLE);
                browseMenuToggleMain.setVisibility(View.VISIBLE);
                payLayout.setVisibility(View.VISIBLE);
                mOrderText.setText(getResources().getString(R.string.btn_pay));


                // Browse opens the menus for the current menu type.
                browseLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performMenuCommand(prepareCommand(new ViewMenuCommand(getMenuType())));
                    }
                });
            }
        } else {

            // With menu types available, the browse button gives way to the floating order button.
            mViewMenuButton.setVisibility(View.GONE);


            // The floating button appears only while the expanded panel is not visible.
            if (restoPrefsLayout != null && restoPrefsLayout.getVisibility() != View.VISIBLE) {
                floatingLayout.setVisibility(View.VISIBLE);
            }
            takeOutToggleMain.setVisibility(View.GONE);
            deliveryToggleMain.setVisibility(View.GONE);
            inRestaurantToggleMain.setVisibility(View.GONE);
            mPayButton.setVisibility(View.GONE);
            takeOutToggle.setVisibility(View.GONE);
            deliveryToggle.setVisibility(View.GONE);
            inRestaurantToggle.setVisibility(View.GONE);

            // One menu type without pay at counter uses the large single-flow row instead of the
            // panel.
            if (menuTypes != null && menuTypes.size() == 1 &&
                    !restaurant.getPreferences().getPayAtCounterFlag()) {

                restoPrefsLayout.setVisibility(View.GONE);
                showHideSingleOrderFlowsButtons(menuTypes);
            } else {
                // Pay appears in the panel only with both the pay-at-counter flag and
                // mShowPayButton.
                if (restaurant.getPreferences().getPayAtCounterFlag() && mShowPayButton) {
                    payLayout.setVisibility(View.VISIBLE);
                } else {
                    payLayout.setVisibility(View.GONE);
                }

                // Same per-type rules as the single-flow row, but on the panel views and with this
                // activity as click handler.
                for (Integer menuType : menuTypes) {
                    switch (menuType) {
                        case MENU_TYPE_TAKE_OUT:
                            if (getRestaurant().getPreferences().getTakeOutFlag()) {
                                takeOutToggle.setOnClickListener(SinglePageRestaurantDetailActivity.this);
                                takeOutToggle.setVisibility(View.VISIBLE);
                                takeOutToggleMain.setVisibility(View.VISIBLE);
                                takeout = RestaurantUtils.getFilteredMenus(orderManager, restaurant, menuType, false);
                            }
                            break;
                        case MENU_TYPE_DELIVERY:
                            if (getRestaurant().getPreferences().getDeliveryFlag()) {
                                deliveryToggle.setOnClickListener(SinglePageRestaurantDetailActivity.this);
                                deliveryToggle.setVisibility(View.VISIBLE);
                                deliveryToggleMain.setVisibility(View.VISIBLE);
                                delivery = RestaurantUtils.getFilteredMenus(orderManager, restaurant, menuType, false);
                            }
                            break;
                        case MENU_TYPE_DINE_IN:
                            if (getRestaurant().getPreferences().getQuickOrderFlag() ||
                                    getRestaurant().getPreferences().getInRestaurantOrderFlag()) {
                                inRestaurantToggle.setOnClickListener(SinglePageRestaurantDetailActivity.this);
                                inRestaurantToggle.setVisibility(View.VISIBLE);
                                inRestaurantToggleMain.setVisibility(View.VISIBLE);
                            }

                            // With full info loaded and in-restaurant ordering off, dine-in is
                            // relabelled with the quick-order type.
                            if (restaurant.isAllInfoLoaded()) {
                                if (!restaurant.getPreferences().getInRestaurantOrderFlag()) {
                                    ((TextView) inRestaurantToggle.findViewById(R.id.dine_in_text)).
                                            setText(restaurant.getQuickOrderType().toString());
                                }
                            }

                            break;
                        default:
                            break;
                    }
                }

                // The variable lead-time flag for take-out hides both prep-time labels.
                if (getRestaurant().getVarLeadTime(MENU_TYPE_TAKE_OUT)) {

                    View takeoutPrepTimeLbl = findViewById(R.id.take_out_prep_time_lbl);
                    View deliveryPrepTimeLbl = findViewById(R.id.delivery_prep_time_lbl);
                    takeoutPrepTimeLbl.setVisibility(View.GONE);
                    deliveryPrepTimeLbl.setVisibility(View.GONE);
                } else {

                    View takeoutPrepTimeLbl = findViewById(R.id.take_out_prep_time_lbl);
                    takeoutPrepTimeLbl.getBackground().setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this),
                            PorterDuff.Mode.SRC_IN));
                    View deliveryPrepTimeLbl = findViewById(R.id.delivery_prep_time_lbl);
                    deliveryPrepTimeLbl.getBackground().setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this),
                            PorterDuff.Mode.SRC_IN));
                    TextView takeoutPrepTimeLblTv = (TextView) findViewById(R.id.take_out_prep_time_lbl_tv);
                    TextView deliveryPrepTimeLblTv = (TextView) findViewById(R.id.delivery_prep_time_lbl_tv);


                    Date nearestAvailableTimeTakeOut = null;

                    // The search starts from the first take-out menu; the loop below also covers
                    // that menu, so an empty list leaves the time null.
                    if (takeout != null && !takeout.isEmpty()) {

                        List<AvailabilitySchedule> availabilitySchedules = takeout.get(0).getAvailabilitySchedule();
                        List<Pair<Date, Date>> timeFrames = RestaurantUtils.getTimeFramesForToday(getRestaurant(), availabilitySchedules);

                        nearestAvailableTimeTakeOut = RestaurantUtils.getNearestAvailableTime(getRestaurant(), timeFrames);
                    }

                    // find the earliest available time today over all takeout menus;
                    // it stays null if no takeout menu has a time frame today
                    for (Menu m : takeout) {

                        List<AvailabilitySchedule> availabilitySchedules = m.getAvailabilitySchedule();
                        List<Pair<Date, Date>> timeFrames = RestaurantUtils.getTimeFramesForToday(getRestaurant(), availabilitySchedules);


                        Date nearestAvailableTime = RestaurantUtils.getNearestAvailableTime(getRestaurant(), timeFrames);
                        //For each takeout menu-section we will get the earliest available time today.
                        //if nearestAvailableTime less than nearestAvailableTimeTakeOut
                        // replace nearestAvailableTimeTakeOut with nearestAvailableTime
                        if (nearestAvailableTime != null && (nearestAvailableTimeTakeOut == null
                                || nearestAvailableTime.compareTo(nearestAvailableTimeTakeOut) < 0)) {
                            nearestAvailableTimeTakeOut = nearestAvailableTime;
                        }
                    }


                    // get current time
                    Calendar c = new GregorianCalendar(restaurant.getTimeZone());
                    Date now = c.getTime();

                    //Statement to check whether nearestAvailableTimeTakeOut is null
                    if (nearestAvailableTimeTakeOut == null) {
                        takeoutPrepTimeLbl.setVisibility(View.GONE);
                    } else if (now.compareTo(nearestAvailableTimeTakeOut) > 0) {
                        takeoutPrepTimeLbl.setVisibility(View.VISIBLE);
                        takeoutPrepTimeLblTv.setText(String.format(getResources().getString(R.string.takes), getRestaurant().getPickUpTimeIncrement(MENU_TYPE_TAKE_OUT)));
                    } else if (now.compareTo(nearestAvailableTimeTakeOut) < 0)
                    //Statement to check whether nearestAvailableTimeTakeOut is later in time than now
                    //compareTo < o returns a negative number ifnearestAvailableTimeTakeOut is later in time than now
                    {
                        takeoutPrepTimeLbl.setVisibility(View.VISIBLE);
                        takeoutPrepTimeLblTv.setText(String.format(getResources().getString(R.string.after), Utils.formatHumanTime(restaurant.getTimeZone(), nearestAvailableTimeTakeOut)));
                        imageViewClockTakeOut.setVisibility(View.GONE);
                    }


                    // Starting value for the delivery search, null when there are no delivery
                    // menus.
                    Date nearestAvailableTime = null;

                    if (delivery != null && !delivery.isEmpty()) {

                        List<AvailabilitySchedule> availabilitySchedules = delivery.get(0).getAvailabilitySchedule();
                        List<Pair<Date, Date>> timeFrames = RestaurantUtils.getTimeFramesForToday(getRestaurant(), availabilitySchedules);

                        nearestAvailableTime = RestaurantUtils.getNearestAvailableTime(getRestaurant(), timeFrames);
                    }

                    // find the earliest available time today over all delivery menus
                    for (Menu m : delivery) {

                        List<AvailabilitySchedule> availabilitySchedules = m.getAvailabilitySchedule();
                        List<Pair<Date, Date>> timeFrames = RestaurantUtils.getTimeFramesForToday(getRestaurant(), availabilitySchedules);
                        Date nearest = RestaurantUtils.getNearestAvailableTime(getRestaurant(), timeFrames);

                        if (nearest != null && (nearestAvailableTime == null
                                || nearest.compareTo(nearestAvailableTime) < 0))
                        //for each delivery menu we will get above the earliest available time
                        //so compareTo < 0 means that nearest < nearestAvailableTime
                        // if nearest is less than nearestAvailableTime
                        // replace nearestAvailableTime with nearest
                        {
                            nearestAvailableTime = nearest;
                        }
                    }

                    if (nearestAvailableTime == null) {
                        deliveryPrepTimeLbl.setVisibility(View.GONE);
                    } else if (now.compareTo(nearestAvailableTime) > 0)
                    //Statement to check whether nearestAvailableTime has already passed
                    {
                        deliveryPrepTimeLbl.setVisibility(View.VISIBLE);
                        deliveryPrepTimeLblTv.setText(String.format(getResources().getString(R.string.takes), getRestaurant().getPickUpTimeIncrement(MENU_TYPE_DELIVERY)));
                    } else if (now.compareTo(nearestAvailableTime) < 0)
                    //Statement to check whether nearestAvailableTime is later in time than now
                    //compareTo < o returns a negative number if nearestAvailableTime is later in time than now
                    {
                        deliveryPrepTimeLbl.setVisibility(View.VISIBLE);
                        deliveryPrepTimeLblTv.setText(String.format(getResources().getString(R.string.after), Utils.formatHumanTime(restaurant.getTimeZone(), nearestAvailableTime)));
                        imageViewClockDelivery.setVisibility(View.GONE);
                    }

                }
                // The scroll view is told which view floats: the menu button when visible,
                // otherwise the floating order button.
                if (mViewMenuButton.getVisibility() == View.VISIBLE) {
                    scrollView.setFloatingButton(mViewMenuButton);
                } else {
                    scrollView.setFloatingButton(floatingLayout);
                }
            }

        }

    }


  /**
   * Customize the drawables on the bottom bar using the brand of this restaurant.  Also check
   * to see what menus are available and that the restaurant is loaded.
   */
  private void initBottomBar() {
    // Order manager and restaurant used for the menu types and hours below.
    OrderServiceManager orderManager = getOrderManager();
    Restaurant restaurant = getRestaurant();

    // The plus panel. Tapping the plus icon opens it with the rotated icon, and tapping the panel
    // itself closes it and resets the icon.
    final View plusControl = findViewById(R.id.manage_flows);

    final ImageView plusIcon = (ImageView) findViewById(R.id.plus_control_icn);
    Drawable plus = getResources().getDrawable(R.drawable.plus_control);
    // Mutated before tinting so other uses of the plus_control resource keep their colour.
    plus.mutate();
    plus.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(SinglePageRestaurantDetailActivity.this), PorterDuff.Mode.SRC_IN));

    plusIcon.setImageDrawable(plus);
    // Closing also resets isCardManageDialogOpen.
    plusControl.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        isCardManageDialogOpen = false;
        plusControl.setVisibility(View.GONE);
        plusIcon.setImageResource(R.drawable.plus_control);
      }
    });

    // Opening shows the rotated plus icon and the panel.
    plusIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        plusIcon.setImageResource(R.drawable.plus_control_rotated);
        plusControl.setVisibility(View.VISIBLE);
              // The rotated image from setImageResource replaces the tinted drawable, so the brand
              // colour is applied through the ImageView's own filter instead.
              plusIcon.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(SinglePageRestaurantDetailActivity.this),
                      PorterDuff.Mode.SRC_IN));
      }
    });

    // Mutated and tinted background for the menu button.
    Drawable menuButtonBg = getResources().getDrawable(R.drawable.order_button_round);
    menuButtonBg.mutate();
    menuButtonBg.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(SinglePageRestaurantDetailActivity.this),
            PorterDuff.Mode.SRC_IN));

    View closedLayout = findViewById(R.id.closed_layout);

    closedLayout.setVisibility(View.GONE);

    // Without full info the method stops after hiding the menu button, leaving the banners, panel
    // and labels untouched.
    if (!restaurant.isAllInfoLoaded()) {
      // hide menu toggle button
      mViewMenuButton.setVisibility(View.GONE);
      return;
    }
    mViewMenuButton.setVisibility(View.VISIBLE);
    // set width of menu toggle
    // The cast requires the menu button's parent to be a CoordinatorLayout.
    CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mViewMenuButton.getLayoutParams();
    // The menu button is half the display width by width / 3.3 / 2.63, 540 by 124 px at 1080 px.
    layoutParams.width = Utils.getDisplayWidth(this) / 2;
    layoutParams.height = (int) ((Utils.getDisplayWidth(this) / 3.3) / 2.63);
    mViewMenuButton.setLayoutParams(layoutParams);
    mViewMenuButton.setBackground(menuButtonBg);

    final ImageView menuIcon = (ImageView) findViewById(R.id.view_menu_image);
    RelativeLayout.LayoutParams menuIconLayoutParams = (RelativeLayout.LayoutParams) menuIcon.getLayoutParams();
    // The menu icon is width / 3.3 / 6 wide and 1.42 times as tall, then hidden.
    menuIconLayoutParams.width = (int) ((Utils.getDisplayWidth(this) / 3.3) / 6.0);
    menuIconLayoutParams.height = (int) (((Utils.getDisplayWidth(this)) / 3.3) / 6.0 * 1.42);
    menuIcon.setLayoutParams(menuIconLayoutParams);
    menuIcon.setVisibility(View.GONE);
    // Here the closed banner uses the fixed mgn_primary colour, where initToggle uses the brand
    // bar colour.
    closedLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.mgn_primary));

    TextView viewMenuTxt = (TextView) findViewById(R.id.view_menu_text);
    TextView closedText = (TextView) findViewById(R.id.bar_closed_text);
    TextView operationHours = (TextView) findViewById(R.id.bar_operation_hours);
    viewMenuTxt.setText(R.string.label_browse_menus);

    // Menu types decide which toggles the plus panel shows.
    List<Integer> menuTypes = RestaurantUtils.getAvailableMenuTypes(orderManager, restaurant);

    // Resets the selection, as in initToggle.
    setMenuType(MENU_TYPE_NONE);

    // Same closed, hours and browse-only banner rules as initToggle.
    if (RestaurantUtils.restaurantIsClosed(restaurant)) {
      closedLayout.setVisibility(View.VISIBLE);
      closedText.setText(restaurant.getName().toUpperCase(Locale.getDefault()) + " " + getString(R.string.part_currently_closed));

      Pair<Date, Date> hours = orderManager.getOperationHours(restaurant);

      if (hours == null) {
        operationHours.setVisibility(View.GONE);
      } else {
        StringBuilder closedTime = new StringBuilder();
        closedTime.append(String.format(getString(R.string.label_operation_hours), Utils.formatHumanTime(getRestaurant().getTimeZone(), hours.first),
                Utils.formatHumanTime(getRestaurant().getTimeZone(), hours.second)));
        if (getRestaurant().isInAnotherTimeZone()) {
          closedTime.append("(" + getRestaurant().getTimeZone().getID() + ")");
        }
        operationHours.setVisibility(View.VISIBLE);
        operationHours.setText(closedTime.toString());
      }
    } else if (getRestaurant() != null && getRestaurant().getPreferences() != null) {
      if (getRestaurant().getPreferences().getBrowseOnlyFlag() && !getRestaurant().getClosedFlag()) {
        closedLayout.setVisibility(View.VISIBLE);
        operationHours.setVisibility(View.GONE);
        closedText.setText(String.format(getString(R.string.does_not_accept), restaurant.getName().toUpperCase()));
      } else if (getRestaurant().getClosedFlag()) {
        closedLayout.setVisibility(View.VISIBLE);
        operationHours.setVisibility(View.GONE);
        closedText.setText(restaurant.getName().toUpperCase(Locale.getDefault()) + " " + getString(R.string.part_currently_closed));
      }
    }

    // Labels and icons of the plus panel use the brand colour; each drawable is mutated first so
    // the tint stays on this copy.
    TextView orderTypeDineinTxt = findTextView(R.id.dine_in_text_plus);
    TextView orderTypeTakeoutTxt = findTextView(R.id.take_out_text_plus);
    TextView orderTypeDeliveryTxt = findTextView(R.id.delivery_text_plus);
    TextView payButtonText = findTextView(R.id.pay_button_text_plus);

    ImageView orderTypeDineInIcn = findImageView(R.id.dine_in_image_plus);
    ImageView orderTypeTakeoutIcn = findImageView(R.id.take_out_image_plus);
    ImageView orderTypeDeliveryIcn = findImageView(R.id.delivery_image_plus);
    ImageView payButtonIcn = findImageView(R.id.pay_icon_image_plus);

    Drawable dineInIcn = getResources().getDrawable(R.drawable.dine_in);
    Drawable takeoutIcn = getResources().getDrawable(R.drawable.take_out_menu);
    Drawable deliveryIcn = getResources().getDrawable(R.drawable.ordertype_delivery);
    Drawable payIcn = getResources().getDrawable(R.drawable.pay_icon_menu);

    orderTypeDineinTxt.setTextColor(Utils.getBrandActiveColor(this));
    orderTypeTakeoutTxt.setTextColor(Utils.getBrandActiveColor(this));
    orderTypeDeliveryTxt.setTextColor(Utils.getBrandActiveColor(this));
    payButtonText.setTextColor(Utils.getBrandActiveColor(this));

    // Mutated before the filter so the shared dine_in resource keeps its colour elsewhere.
    dineInIcn.mutate();
    dineInIcn.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));

    takeoutIcn.mutate();
    takeoutIcn.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));

    deliveryIcn.mutate();
    deliveryIcn.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));

    payIcn.mutate();
    payIcn.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));

    orderTypeDineInIcn.setImageDrawable(dineInIcn);
    orderTypeDeliveryIcn.setImageDrawable(deliveryIcn);
    orderTypeTakeoutIcn.setImageDrawable(takeoutIcn);
    payButtonIcn.setImageDrawable(payIcn);

    findTextView(R.id.browse_in_text);


    // The toggles are found inside the plus panel, so ids shared with other layouts resolve to the
    // panel's own views.
    final View takeOutToggle = plusControl.findViewById(R.id.take_out_layout);
    final View deliveryToggle = plusControl.findViewById(R.id.delivery_layout);
    // used for dine-in and quick order toggles
    final View inRestaurantToggle = plusControl.findViewById(R.id.dine_in_layout);
    // Pay row inside the plus panel.
    final View payLayout = plusControl.findViewById(R.id.layout_pay_button);

    // Filled only for enabled types and used for the prep-time labels below.
    List<Menu> takeout = new ArrayList<>();
    List<Menu> delivery = new ArrayList<>();
    // With no menu types and pay at counter on: the large single-flow row when no order flow is
    // accepted, otherwise only the plus icon is shown.
    if (menuTypes.isEmpty()) {
      if (!hasAcceptedFlows() && mShowPayButton && getRestaurant().getPreferences().getPayAtCounterFlag()) {
        mViewMenuButton.setVisibility(View.GONE);
        if (getRestaurant() != null && getRestaurant().getPreferences() != null &&
                getRestaurant().getPreferences().getBrowseOnlyFlag()) {
          mViewMenuButton.setVisibility(View.VISIBLE);
        }
        showHideSingleOrderFlowsButtons(menuTypes);
      } else if (mShowPayButton && getRestaurant().getPreferences().getPayAtCounterFlag()) {
        // The plus icon is the only visible change in this case.
        plusIcon.setVisibility(View.VISIBLE);
      }
    } else {
      // With menu types, every toggle starts hidden and the switch below shows the allowed ones.
      mViewMenuButton.setVisibility(View.GONE);
      takeOutToggle.setVisibility(View.GONE);
      deliveryToggle.setVisibility(View.GONE);
      inRestaurantToggle.setVisibility(View.GONE);
      payLayout.setVisibility(View.GONE);

      // One menu type without pay at counter switches to the large single-flow row; otherwise the
      // plus panel lists each allowed type and pay.
      if (menuTypes != null && menuTypes.size() == 1 && !restaurant.getPreferences().getPayAtCounterFlag()) {
        showHideSingleOrderFlowsButtons(menuTypes);
      } else {
        // Pay needs both the restaurant flag and mShowPayButton.
        if (restaurant.getPreferences().getPayAtCounterFlag() && mShowPayButton) {
          payLayout.setVisibility(View.VISIBLE);
        } else {
          payLayout.setVisibility(View.GONE);
        }
        for (Integer menuType : menuTypes) {
          // This switch has no default case; other values match no case and are ignored.
          switch (menuType) {
            case MENU_TYPE_TAKE_OUT:
              if (getRestaurant().getPreferences().getTakeOutFlag()) {
                takeOutToggle.setOnClickListener(this);
                takeOutToggle.setVisibility(View.VISIBLE);
                takeout = RestaurantUtils.getFilteredMenus(orderManager, restaurant, menuType, false);
              }
              break;
            case MENU_TYPE_DELIVERY:
              if (getRestaurant().getPreferences().getDeliveryFlag()) {
                deliveryToggle.setOnClickListener(this);
                deliveryToggle.setVisibility(View.VISIBLE);
                delivery = RestaurantUtils.getFilteredMenus(orderManager, restaurant, menuType, false);
              }
              break;
            // Dine-in shows for either the quick-order or the in-restaurant flag.
            case MENU_TYPE_DINE_IN:
              if (getRestaurant().getPreferences().getQuickOrderFlag() ||
                      getRestaurant().getPreferences().getInRestaurantOrderFlag()) {
                inRestaurantToggle.setOnClickListener(this);
                inRestaurantToggle.setVisibility(View.VISIBLE);
              }
              // Relabelled with the quick-order type when in-restaurant ordering is off.
              if (restaurant.isAllInfoLoaded()) {
                if (!restaurant.getPreferences().getInRestaurantOrderFlag()) {
                  TextView orderTypeTextPlus = (TextView) inRestaurantToggle.findViewById(R.id.dine_in_text_plus);
                  orderTypeTextPlus.setText(restaurant.getQuickOrderType().toString());
                }
              }
              break;
          }
        }

        // The variable lead-time flag for take-out hides both prep-time labels.
        if (getRestaurant().getVarLeadTime(MENU_TYPE_TAKE_OUT)) {
          View takeoutPrepTimeLbl = findViewById(R.id.take_out_prep_time_lbl);
          View deliveryPrepTimeLbl = findViewById(R.id.delivery_prep_time_lbl);
          takeoutPrepTimeLbl.setVisibility(View.GONE);
          deliveryPrepTimeLbl.setVisibility(View.GONE);
        } else {
          View takeoutPrepTimeLbl = findViewById(R.id.take_out_prep_time_lbl);
          takeoutPrepTimeLbl.getBackground().setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this),
                  PorterDuff.Mode.SRC_IN));
          View deliveryPrepTimeLbl = findViewById(R.id.delivery_prep_time_lbl);
          deliveryPrepTimeLbl.getBackground().setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this),
                  PorterDuff.Mode.SRC_IN));
          TextView takeoutPrepTimeLblTv = (TextView) findViewById(R.id.take_out_prep_time_lbl_tv);
          TextView deliveryPrepTimeLblTv = (TextView) findViewById(R.id.delivery_prep_time_lbl_tv);

          // Compute nearest available times for takeout and delivery.  For each type of ordering we
          // check if it is available based on these times and determine whether its label
          // should be hidden or not.

          Date nearestAvailableTimeTakeOut = null;


          // First take-out menu's nearest time, then the earliest over all take-out menus.
          if (takeout != null && !takeout.isEmpty()) {
            List<AvailabilitySchedule> availabilitySchedules = takeout.get(0).getAvailabilitySchedule();
            List<Pair<Date, Date>> timeFrames = RestaurantUtils.getTimeFramesForToday(getRestaurant(), availabilitySchedules);
            nearestAvailableTimeTakeOut = RestaurantUtils.getNearestAvailableTime(getRestaurant(), timeFrames);
          }

          // Keeps the earliest non-null nearest time; menus without a frame today change nothing.
          for (Menu m : takeout) {
            List<AvailabilitySchedule> availabilitySchedules = m.getAvailabilitySchedule();
            List<Pair<Date, Date>> timeFrames = RestaurantUtils.getTimeFramesForToday(getRestaurant(), availabilitySchedules);
            Date nearestAvailableTime = RestaurantUtils.getNearestAvailableTime(getRestaurant(), timeFrames);

            if (nearestAvailableTime != null && (nearestAvailableTimeTakeOut == null
                    || nearestAvailableTime.compareTo(nearestAvailableTimeTakeOut) < 0)) {
              nearestAvailableTimeTakeOut = nearestAvailableTime;
            }
          }
          // now is an absolute instant; the zone only affects formatting.
          Calendar c = new GregorianCalendar(restaurant.getTimeZone());
          Date now = c.getTime();
          // Hidden when null, "takes" with the increment once past, "after" with the time when
          // still ahead; here a future time does not hide the clock icon.
          if (nearestAvailableTimeTakeOut == null) {
            takeoutPrepTimeLbl.setVisibility(View.GONE);
          } else if (now.compareTo(nearestAvailableTimeTakeOut) > 0) {
            takeoutPrepTimeLbl.setVisibility(View.VISIBLE);
            takeoutPrepTimeLblTv.setText(String.format(getResources().getString(R.string.takes),
                    getRestaurant().getPickUpTimeIncrement(MENU_TYPE_TAKE_OUT)));
          } else if (now.compareTo(nearestAvailableTimeTakeOut) < 0) {
            takeoutPrepTimeLbl.setVisibility(View.VISIBLE);
            takeoutPrepTimeLblTv.setText(String.format(getResources().getString(R.string.after),
                    Utils.formatHumanTime(restaurant.getTimeZone(), nearestAvailableTimeTakeOut)));
          }

          // Delivery starts from the first delivery menu's nearest time.
          Date nearestAvailableTime = null;

          if (delivery != null && !delivery.isEmpty()) {
            List<AvailabilitySchedule> availabilitySchedules = delivery.get(0).getAvailabilitySchedule();
            List<Pair<Date, Date>> timeFrames = RestaurantUtils.getTimeFramesForToday(getRestaurant(), availabilitySchedules);
            nearestAvailableTime = RestaurantUtils.getNearestAvailableTime(getRestaurant(), timeFrames);
          }

          for (Menu m : delivery) {
            List<AvailabilitySchedule> availabilitySchedules = m.getAvailabilitySchedule();
            List<Pair<Date, Date>> timeFrames = RestaurantUtils.getTimeFramesForToday(getRestaurant(), availabilitySchedules);
            Date nearest = RestaurantUtils.getNearestAvailableTime(getRestaurant(), timeFrames);
            if (nearest != null && (nearestAvailableTime == null
                    || nearest.compareTo(nearestAvailableTime) < 0)) {
              nearestAvailableTime = nearest;
            }
          }

          // Same label rule for delivery; the clock icon stays as it is.
          if (nearestAvailableTime == null) {
            deliveryPrepTimeLbl.setVisibility(View.GONE);
          } else if (now.compareTo(nearestAvailableTime) > 0) {
            deliveryPrepTimeLbl.setVisibility(View.VISIBLE);
            deliveryPrepTimeLblTv.setText(String.format(getResources().getString(R.string.takes),
                    getRestaurant().getPickUpTimeIncrement(MENU_TYPE_DELIVERY)));
          } else if (now.compareTo(nearestAvailableTime) < 0) {
            deliveryPrepTimeLbl.setVisibility(View.VISIBLE);
            deliveryPrepTimeLblTv.setText(String.format(getResources().getString(R.string.after),
                    Utils.formatHumanTime(restaurant.getTimeZone(), nearestAvailableTime)));
          }
        }
        // The plus icon becomes the scroll view's floating button only in this branch.
        scrollView.setFloatingButton(plusIcon);
      }

    }


  }


  /**
   * Populate the chef specials pager with the current events and the specials that are not expired.
   */
  private void initChefSpecials() {
    LinearLayout featuresLayout = (LinearLayout) findViewById(R.id.features_layout);

    ViewPager specialsPager = (ViewPager) findViewById(R.id.events_pager);
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) specialsPager.getLayoutParams();
    // The pager is 18% of the display height, 345 px on a 1920 px tall screen.
    params.height = (int) (Utils.getDisplayHeight(this) * 0.18);
    specialsPager.setLayoutParams(params);

    List<CurrentEvent> currentEvents;
    List<Fragment> fragments = new ArrayList<>();
    int eventsCount = 0;
    Restaurant restaurant = getRestaurant();
    currentEvents = null;
    // Current events come first, each as an event page; eventsCount counts them.
    if (null != restaurant.getCurrentEvents() && restaurant.getCurrentEvents().size() > 0) {
      currentEvents = restaurant.getCurrentEvents();
      eventsCount += restaurant.getCurrentEvents().size();
      for (CurrentEvent currentEvent : currentEvents) {
        fragments.add(EventFragment.newInstance(false, currentEvent, null));
      }
    }

    // Specials follow; those whose status is "Expired", in any letter case, are skipped.
    if (null != restaurant.getSpecials() && restaurant.getSpecials().size() > 0) {
      for (SpecialEvent specialEvent : restaurant.getSpecials()) {
        // Only specials that are not expired are added and counted.
        if (!specialEvent.getStatus().equalsIgnoreCase("Expired")) {
          specialEvent.getName();
          fragments.add(EventFragment.newInstance(true, null, specialEvent));
          eventsCount++;
        }
      }


    }

    // The custom scroller is applied before the adapter is set.
    new FixedSpeedScroller(this).applyTo(specialsPager);

    PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager(), fragments);
    specialsPager.setAdapter(pagerAdapter);

    CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.pageIndicator);
    // The dot indicator shows only for two or more pages.
    if (fragments != null && fragments.size() > 1) {
      pageIndicator.setVisibility(View.VISIBLE);
      pageIndicator.setFillColor(getResources().getColor(R.color.option_selected_dot_color));
      pageIndicator.setPageColor(getResources().getColor(R.color.option_unselected_dot_color));
      pageIndicator.setViewPager(specialsPager);
      pageIndicator.setRadius(Utils.dpToPx(this, 5.0F));
    } else {
      pageIndicator.setVisibility(View.GONE);
    }
    specialsPager.setCurrentItem(0);
    // A negative margin of 28% of the width, -302 px at 1080 px, lets neighbouring pages overlap
    // the current one.
    specialsPager.setPageMargin(-1 * (int) (Utils.getDisplayWidth(this) * 0.28));
    specialsPager.setHorizontalFadingEdgeEnabled(true);

    // With no event and no unexpired special, the whole features section is hidden.
    featuresLayout.setVisibility(eventsCount == 0 ? View.GONE : View.VISIBLE);
  }


	/**
	 * Rebuilds the cards pager with a loyalty page, a gift page and a membership page as the
	 * restaurant supports them, each holding the customer's matching card when found, and joins
	 * the program names for the header. Called from showRestaurantDetails and from card callbacks
	 * when no pager or adapter exists yet.
	 */
	private void initCards(){
        LinearLayout cardsLayout = (LinearLayout) findViewById(R.id.cards_layout);
        cardsPager = (ViewPager) findViewById(R.id.cards_pager);

        // Without the pager nothing is built, and card callbacks keep falling back to this method.
        if(cardsPager == null)
            return;
		TextView programNamesTxt = findTextView(R.id.program_names);
		// A new list each run, so pages from an earlier run are not carried over.
		cardFragments = new ArrayList<>();
		String programNames = "";
		CustomerCard cardGift = null;
		CustomerCard cardLoyalty = null;
		boolean giftExists = false, loyaltyExists = false;

		if(mCurrentCustomer != null && mCurrentCustomer.getCustomerCards() != null && !mCurrentCustomer.getCustomerCards().isEmpty()){
			// A gift card counts only as the default card of the restaurant's gift program; a
			// loyalty card counts when its program id matches. A later match replaces an earlier
			// one.
			for (CustomerCard curCard: mCurrentCustomer.getCustomerCards()) {
				//support gift
				if(curCard.getCardType().equals(Card.CardType.Gift.name()) && getRestaurant().getGiftProgram() != null){
					if(curCard.getDefaultCardFlag() && curCard.getPaymentCardProgram() != null && getRestaurant().getGiftProgram() != null &&
							curCard.getPaymentCardProgram().getProgramId() == getRestaurant().getGiftProgram().getProgramId()){
						cardGift = curCard;
						giftExists = true;
					}
				//support loyalty
				}else if(curCard.getCardType().equals(Card.CardType.Loyalty.name()) && getRestaurant().getLoyaltyProgram() != null){
					if(curCard.getPaymentCardProgram() != null && getRestaurant().getLoyaltyProgram() != null &&
							curCard.getPaymentCardProgram().getProgramId() == getRestaurant().getLoyaltyProgram().getProgramId()){
						cardLoyalty = curCard;
						loyaltyExists = true;
					}
				}
			}
		}

		//are we going to try and display membership? Not if it's not supported
		boolean showMembership = false;
		// Membership needs a customer and membership among the payment types accepted for the
		// current menu type.
		if(mCurrentCustomer != null && getRestaurant().getSupportedPaymentTypes(getMenuType()).contains(Restaurant.PaymentType.Membership))
			showMembership = true;

		//restaurant has a loyalty program, but the customer has no loyalty card for it
		if(!loyaltyExists && getRestaurant().getLoyaltyProgram() != null && getRestaurant().getLoyaltyProgram().getProgramId() != 0 &&
                (getRestaurant().getLoyaltyProgram().getClientAppName() == null || getRestaurant().getLoyaltyProgram().getClientAppName().isEmpty())) {
            cardsLayout.setVisibility(View.VISIBLE);
            programNames += getRestaurant().getLoyaltyProgram().getProgramName();
			// A null card is passed when the customer has no loyalty card for this program.
			cardFragments.add(CardFragment.newInstance(null, null, Card.CardType.Loyalty.name(), getRestaurant().getLoyaltyProgram().getProgramName(), getRestaurant()));
		}else if(getRestaurant().getLoyaltyProgram() != null && getRestaurant().getLoyaltyProgram().getProgramId() != 0 &&
                (getRestaurant().getLoyaltyProgram().getClientAppName() == null || getRestaurant().getLoyaltyProgram().getClientAppName().isEmpty())) {
            cardsLayout.setVisibility(View.VISIBLE);
            programNames += getRestaurant().getLoyaltyProgram().getProgramName();
			// The customer has a matching loyalty card here. Its balance is taken from the first
			// loyalty balance only if the numbers match; the loop stops at that first loyalty
			// balance either way.
			if(mCurrentCustomer.getCustomerCardsBalance() != null) {
				for(PaymentCardBalance curBal: mCurrentCustomer.getCustomerCardsBalance()){
					if(curBal.getCardType() != null && curBal.getCardType().equals(Card.CardType.Loyalty.name())){
						if(curBal.getNumber().equals(cardLoyalty.getNumber()))
							cardLoyalty.setPaymentCardBalance(curBal);
						break;
					}
				}
			}
            cardsLayout.setVisibility(View.VISIBLE);
			cardFragments.add(CardFragment.newInstance(cardLoyalty, null, Card.CardType.Loyalty.name(), getRestaurant().getLoyaltyProgram().getProgramName(), getRestaurant()));
		}else{
            // With no usable loyalty program the section is hidden; the gift and membership steps
            // below can show it again.
            cardsLayout.setVisibility(View.GONE);
        }

        //restaurant has a gift program, but the customer has no default gift card for it
		if(!giftExists && getRestaurant().getGiftProgram() != null && getRestaurant().getGiftProgram().getProgramId() != 0 &&
                (getRestaurant().getLoyaltyProgram() == null || getRestaurant().getLoyaltyProgram().getClientAppName() == null || getRestaurant().getLoyaltyProgram().getClientAppName().isEmpty())) {
            if(cardsLayout.getVisibility() == View.GONE)
                cardsLayout.setVisibility(View.VISIBLE);
			// Names are joined with the localized "and" text: loyalty "A" and gift "B" give "A and
			// B".
			if(programNames.isEmpty())
				programNames = getRestaurant().getGiftProgram().getProgramName();
			else
				programNames += " " + getString(R.string.part_and) + " " + getRestaurant().getGiftProgram().getProgramName();
			// A gift page without a card when the customer has no default gift card for this
			// program.
			cardFragments.add(CardFragment.newInstance(null, null, Card.CardType.Gift.name(), getRestaurant().getGiftProgram().getProgramName(), getRestaurant()));
		}else if(getRestaurant().getGiftProgram() != null && getRestaurant().getGiftProgram().getProgramId() != 0 &&
                (getRestaurant().getLoyaltyProgram() == null || getRestaurant().getLoyaltyProgram().getClientAppName() == null || getRestaurant().getLoyaltyProgram().getClientAppName().isEmpty())) {
			// Only the default gift balance is considered, and it is attached only if its number
			// equals the chosen gift card's.
			if(mCurrentCustomer.getCustomerCardsBalance() != null) {
				for(PaymentCardBalance curBal: mCurrentCustomer.getCustomerCardsBalance()){
					if(curBal.getCardType() != null && curBal.getCardType().equals(Card.CardType.Gift.name()) && curBal.getDefaultCardFlag()){
						if(curBal.getNumber().equals(cardGift.getNumber()))
							cardGift.setPaymentCardBalance(curBal);
						break;
					}
				}
			}
			if(programNames.isEmpty())
				programNames = getRestaurant().getGiftProgram().getProgramName();
			else
				programNames += " " + getString(R.string.part_and) + " " + getRestaurant().getGiftProgram().getProgramName();

            if(cardsLayout.getVisibility() == View.GONE)
                cardsLayout.setVisibility(View.VISIBLE);
            // Gift page with the customer's default card.
            cardFragments.add(CardFragment.newInstance(cardGift, null, Card.CardType.Gift.name(), getRestaurant().getGiftProgram().getProgramName(), getRestaurant()));
		}

		//membership card goes last
		if(showMembership){
            cardsLayout.setVisibility(View.VISIBLE);
			// A signed-in non-guest gets the membership found for this restaurant id, which may be
			// null; guests get an empty membership page.
			if(getCustomerManager().getCustomer() != null && !getCustomerManager().getCustomer().isGuest()) {
				CustomerMembership membership = Utils.findCustomerMembership(getCustomerManager().getCustomer(), getRestaurant().getId());
				cardFragments.add(CardFragment.newInstance(null, membership, Card.CardType.MemberShip.name(), getRestaurant().getMembershipProgramName(), getRestaurant()));
			}else
				cardFragments.add(CardFragment.newInstance(null, null, Card.CardType.MemberShip.name(), getRestaurant().getMembershipProgramName(), getRestaurant()));


		}
		// The header text is set only when at least one program name was added; otherwise it keeps
		// its earlier text.
		if(programNames != null && !programNames.isEmpty())
			programNamesTxt.setText(programNames);


        FixedSpeedScroller scroller = new FixedSpeedScroller(this);
        scroller.applyTo(cardsPager);
		// A new adapter replaces the previous one each run.
		PagerAdapter multipagerAdapter = new PagerAdapter(getSupportFragmentManager() , cardFragments);
        multipagerAdapter.setWidth(true);

        if (cardsPager != null)
            cardsPager.setAdapter(multipagerAdapter);

        CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.pageIndicator_cards);
        // The dot indicator shows only for two or more card pages.
        if (cardFragments.size() > 1) {
			pageIndicator.setVisibility(View.VISIBLE);
            pageIndicator.setFillColor(getResources().getColor(R.color.option_selected_dot_color));
            pageIndicator.setPageColor(getResources().getColor(R.color.option_unselected_dot_color));
            pageIndicator.setViewPager(cardsPager);
            pageIndicator.setRadius(Utils.dpToPx(this, 5.0F));
		}else{
			pageIndicator.setVisibility(View.GONE);
		}

        // Every page stays alive, so card callbacks can reach each fragment through
        // instantiateItem.
        cardsPager.setOffscreenPageLimit(multipagerAdapter.getCount());
        cardsPager.setCurrentItem(0);
        cardsPager.setHorizontalFadingEdgeEnabled(true);
    }

	// / Events Fragment implementation

	@Override
	public void showDetails(CurrentEvent currentEvent) {
        // Starts the event detail screen with the event's name and description, the restaurant and
        // the menu type.
        Restaurant restaurant = getRestaurant();
        DigitalAsset da = currentEvent.getDigitalAsset();

        Intent intent = new Intent(this, EventDetailActivity.class);
        intent.putExtra("EventName", currentEvent.getName());
        intent.putExtra("EventDescription", currentEvent.getDescription());
        intent.putExtra("restaurant", (Parcelable) restaurant);
        intent.putExtra("menuType", getMenuType());
        // The image link is the event's own asset, else the restaurant logo, else no link is
        // passed.
        if (da != null)
            intent.putExtra("EventAssetsLink", ImageUtils.getImageD2XFullPath(this, da));
        else if(restaurant.getLogoDigitalAssets() != null)
            intent.putExtra("EventAssetsLink", ImageUtils.getImageD2XFullPath(this, restaurant.getLogoDigitalAssets()));

        startActivity(intent);
    }

	@Override
	public void showDetails(SpecialEvent event) {
		// With no menu type chosen and exactly one available order type, that type is used. With
		// several types, MENU_TYPE_NONE is kept.
		List<Integer> types = getOrderManager().getAvailableOrderTypes(getRestaurant());
		int menuType = getOrderManager().getMenuType(getRestaurant());
		if (menuType == MENU_TYPE_NONE && !types.isEmpty()) {
			boolean isEmptySelectedTypeAndOnlyOne = types.size() == 1;

			if (isEmptySelectedTypeAndOnlyOne) {
				if (types.contains(MENU_TYPE_TAKE_OUT))
					menuType = MENU_TYPE_TAKE_OUT;
				else if (types.contains(MENU_TYPE_DELIVERY))
					menuType = MENU_TYPE_DELIVERY;
				else if (types.contains(MENU_TYPE_DINE_IN))
					menuType = MENU_TYPE_DINE_IN;
			}
		}

        // The special's id identifies the menu item for the discount check and the detail screen.
        int itemId = event.getId();
		// pass RestaurantDiscount if exists
        RestaurantDiscount discount = getRestaurant().getDiscount(menuType);
        // The discount goes along only if it applies to items rather than the whole order and
        // covers this item.
        boolean addDiscount = discount != null && !discount.isOrderDiscount()
				&& discount.checkMenuItemDiscount(itemId);

        ActivityNav.gotoSpecialDetail(this, getRestaurant(), menuType, itemId, addDiscount);
	}
	@Override
	public void addMenuItemClick(View v, SpecialEvent event) {
	}

	/**
	 * Dismissing the load-details error alert closes the screen; every other alert goes to the
	 * base handling.
	 */
	@Override
	public void onClick(AlertFragment alert, DialogInterface dialog, int which) {
		if ("RestaurantDetailActivity.LOAD_DETAILS_ERROR".equals(alert.getTag()))
			supportFinishAfterTransition();
		else
			super.onClick(alert, dialog, which);
	}

	/**
	 * The address line opens navigation to the restaurant; any other id is treated as an
	 * order-type toggle.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.restaurant_address) {
			Restaurant restaurant = getRestaurant();
			Utils.navigateToRestaurant(this, restaurant);
		} else
			onToggleClick(id);
	}

	/**
	 * Maps both the panel ids and the single-flow ids to one menu type each; unknown ids do
	 * nothing.
	 */
	private void onToggleClick(int id) {
		if (id == R.id.take_out_layout || id == R.id.take_out_layout_single_flow)
			performMenuCommand(prepareCommand(new ViewMenuCommand(MENU_TYPE_TAKE_OUT)));
		else if (id == R.id.delivery_layout || id == R.id.delivery_layout_single_flow)
			performMenuCommand(prepareCommand(new ViewMenuCommand(MENU_TYPE_DELIVERY)));
		else if (id == R.id.dine_in_layout || id == R.id.dine_in_layout_single_flow)
			performMenuCommand(prepareCommand(new ViewMenuCommand(MENU_TYPE_DINE_IN)));
	}
	
	/**
	 * Name reported for screen tracking.
	 */
	@Override
	public String getTrackableName() {
		return "RestaurantDetails";
	}

    /**
     * Decides by the dialog's button text. The Add text means a new card: gift or loyalty through
     * addCustomerCard, membership through editMemberShip. Any other text means an edit of
     * mCustomerCard or of the membership. An empty Add input reopens the dialog.
     */
    @Override
    public void onPositiveChosen(EditTextDialogFragment dialog) {
        if (dialog.getEditText() != null) {
			// fromCreditCardFormat removes the grouping before the number is checked and stored.
			mCardNumber = Utils.fromCreditCardFormat(dialog.getEditText().getText().toString());
            if(dialog.getPositiveButtonText().equals(getResources().getString(R.string.lbl_add))){
				// dismiss followed by show reopens the same dialog, so the user can try again.
				if (mCardNumber.isEmpty()) {
					dialog.dismiss();
					dialog.show(this);
				} else {
				    if(!Card.CardType.MemberShip.name().equals(mCardType)){
						showProgressDialog();
						// createAddCard stores the raw text with spaces removed in mCardNumber and
						// builds the request with mCardType.
						getCustomerManager().addCustomerCard(getRestaurant(), createAddCard(dialog.getEditText ().getText ().toString().replace(" ", "")), this);
					}else{
						editMemberShip(memberShipCard, mCardNumber, this);
				    }
				}
            }else {
                // An edit with an empty number or no remembered card does nothing, as
                // editCardNumberV2 checks both.
                if(!Card.CardType.MemberShip.name().equals(mCardType)) {
					editCardNumberV2(mCustomerCard, mCardNumber);
        		}else{
					editMemberShip(memberShipCard, mCardNumber, this);
        		}
            }
        }
    }

	/**
	 * Called by card dialogs to set the type used by onPositiveChosen.
	 */
	public void setCardType(String cardType){
		mCardType = cardType;
	}

	/**
	 * Sets mCardNumber and builds the request with mCardType and the customer's email;
	 * mCurrentCustomer must be non-null.
	 */
	private AddCustomerCard createAddCard(String cardNumber){
		mCardNumber = cardNumber;
		return new AddCustomerCard(true, mCardNumber, mCardType, new CardHolderData(mCurrentCustomer.getEmail()));
	}

	/**
	 * Sends an update only with a non-empty number and a card; otherwise nothing happens and no
	 * progress dialog appears.
	 */
	public void editCardNumberV2(CustomerCard customerCard, String cardNumber){
		if(cardNumber != null && !cardNumber.isEmpty() && customerCard != null){
			showProgressDialog();
			getCustomerManager().updateCustomerCard(customerCard, createAddCard(cardNumber), this);
		}
	}

	/**
	 * Adds or updates the membership number for the current customer and restaurant. A non-null
	 * response runs onUserMemberShipCardsChanged, which hides the progress dialog and updates the
	 * membership page.
	 */
	public void editMemberShip(CustomerMembership customerCard, String cardNumber, OnUserMembershipCardsChangedListener listener){
		if(cardNumber != null && !cardNumber.isEmpty()){
			showProgressDialog();
			getCustomerManager().addOrUpdateMembershipNum(getCustomerManager().getCustomer(), getRestaurant(), cardNumber, new ResponseHandler<CustomerMembership[]>() {
				@Override
				protected void onSuccess(RequestContext context, CustomerMembership[] customerMemberships) {
					if(customerMemberships != null)
						onUserMemberShipCardsChanged(getCustomerManager().getCustomer());
				}
			}, listener);
		}
	}

    /**
     * Opens an empty Add dialog titled with the membership program name and masked by its format;
     * the membership type sends the result to editMemberShip.
     */
    public void addMembershipDialog(){
        String name = "";
        String hint = "";
        String title = "";
        String placeHolder = "";
        String buttonText = "";


		name = getRestaurant().getMembershipProgramName();
		title = String.format(getResources().getString(R.string.enter_card_number_program_name), name);
		buttonText =  getResources().getString(R.string.lbl_add);
		hint = getRestaurant().getMembershipProgramFormat();

        EditTextDialogFragment f = EditTextDialogFragment.newInstance(title, placeHolder, hint, buttonText, "", false, true);
        f.setDisplayCloseIcon(true);
		// Set before showing, so the positive button finds the membership type.
		mCardType = Card.CardType.MemberShip.name();
        f.show(this);
    }

    /**
     * A missing card, or one with an empty number, opens the number dialog. Otherwise the stored
     * number is sent again as a gift card update without asking.
     */
    public void editCardNumber(CustomerCard customerCard, String cardType){
        if(customerCard == null || customerCard.getNumber().isEmpty()){
            editCard(customerCard, cardType);
        }else{
            mCardNumber = customerCard.getNumber();
            if(customerCard != null){
                showProgressDialog();
                getCustomerManager().updateCustomerCard(customerCard, createAddStarBucsObject(), this);
            }
        }
    }

    /**
     * Builds the add or save dialog. With no card the title names the gift or loyalty program and
     * the button says Add. With a card the button says Save and the field is prefilled with its
     * grouped number. It remembers the card and type for onPositiveChosen.
     */
    private void editCard(CustomerCard customerCard, String cardType){
        String name = "";
        String hint = "";
        String title = "";
        String placeHolder = "";
        String buttonText = "";


        //assign name to show on the title
        if(customerCard == null) {
            // Program names are looked up only when there is no card; with a card the title has an
            // empty name.
            if(cardType.equals(Card.CardType.Gift.name())){
                if(getRestaurant().getGiftProgram() != null)
                    name = getRestaurant().getGiftProgram().getProgramName();
            }else if(cardType.equals(Card.CardType.Loyalty.name()))
                if(getRestaurant().getLoyaltyProgram() != null)
                    name = getRestaurant().getLoyaltyProgram().getProgramName();
        }

        //set the title text and button text
        title = String.format(getResources().getString(R.string.enter_card_number_program_name), name);
        // The button text later decides add or edit in onPositiveChosen.
        buttonText =  getResources().getString(R.string.save);
        if(customerCard == null)
            buttonText = getResources().getString(R.string.lbl_add);

        // The mask comes from the matching program when its id is non-zero; the matching program
        // must exist for this check.
        if(cardType.equals(Card.CardType.Gift.name()) && getRestaurant().getGiftProgram().getProgramId() != 0)
            hint = getRestaurant().getGiftProgram().getCardNumberFormat();
        else if(cardType.equals(Card.CardType.Loyalty.name()) && getRestaurant().getLoyaltyProgram().getProgramId() != 0)
            hint = getRestaurant().getLoyaltyProgram().getCardNumberFormat();

        // The current number, grouped, is the dialog's starting text.
        if(customerCard != null) {
            placeHolder = customerCard.getNumber();
            if(!placeHolder.isEmpty())
                placeHolder = Utils.toCreditCardFormat(placeHolder);
        }

        EditTextDialogFragment f = EditTextDialogFragment.newInstance(title, placeHolder, hint, buttonText, "", false, true);
        f.setDisplayCloseIcon(true);
        // A null card leaves mCustomerCard as it was.
        if(customerCard != null)
            mCustomerCard = customerCard;
        mCardType = cardType;
        f.show(this);
    }

    /**
     * Always a gift card request with mCardNumber and no holder data.
     */
    private AddCustomerCard createAddStarBucsObject(){
        return new AddCustomerCard(true, mCardNumber, Card.CardType.Gift.name());
    }

    @Override
    public void onPositiveChosen(EditTextDialogFragmentV2 dialog) {

    }

    @Override
    public void onCancel(EditTextDialogFragmentV2 dialog) {

    }

	/**
	 * Reloads the remembered card with the new amount; nothing happens until setCard or a fragment
	 * callback has set a card.
	 */
	@Override
	public void updateBalance(double newBalance) {
        if (mCustomerCard != null) {
            showProgressDialog();
            getCustomerManager().reloadCustomerCard(getRestaurant(), mCustomerCard, new Amount(newBalance), this);
        }

	}

	/**
	 * Handles a new card list from the manager. It may open the dialog requested before sign-in,
	 * updates each card page whose type matches a card, or rebuilds the pager when it is missing
	 * or the list is null, then refreshes the single-card panel.
	 */
	@Override
	public void onUserCardsChanged(Customer user) {
		mCurrentCustomer = user;

		if(openAddCardDialog) {
			hideProgressDialog();
			// After sign-in, a customer who already has cards gets the edit dialog and one with
			// none gets the add dialog.
			if(mCurrentCustomer.getCustomerCards().size() != 0)
				openEditDialog();
			else
				openAddDialog();

			openAddCardDialog = false;
		}
        if(cardsPager != null){
            PagerAdapter cardsPagerAdapter = ((PagerAdapter) cardsPager.getAdapter());
            if(user.getCustomerCards() != null){
                for(int i = 0; i < user.getCustomerCards().size(); i++){
                    CustomerCard curCard = user.getCustomerCards().get(i);

                    if(cardsPagerAdapter != null){
                        for(int j = 0; j < cardsPagerAdapter.getCount(); j++) {
                            // instantiateItem returns the fragment at that position so it can be
                            // updated in place; every page must be a CardFragment for this cast.
                            CardFragment curCardFrag = ((CardFragment) cardsPagerAdapter.instantiateItem(cardsPager, j));
                            // Every card of a matching type updates the page, so with two cards of
                            // one type the later one is shown.
                            if(curCardFrag.getCardType() != null){
                                if(curCardFrag.getCardType().equals(curCard.getCardType()))
                                    curCardFrag.updateCard(curCard.getCardType(), curCard.getPaymentCardProgram().getProgramName());
                            }
                        }
                    }
                }
            }else{
                initCards();
            }
        }else
            initCards();

		// The single-card panel is redrawn whatever branch ran above.
		updateUserCards();
		hideProgressDialog();
	}


    /**
     * Opens the gift card Add dialog, not cancelable and with the mask on, only when the gift
     * program has a restaurant id other than -1; otherwise nothing opens.
     */
    private void openAddDialog() {
        String title = getResources().getString(R.string.add_starbucs_card);
        String defaultText = "";

        String mask = "";
        // full is false when the gift program is missing or its restaurant id is -1.
        boolean full = getRestaurant().getGiftProgram()!=null && getRestaurant().getGiftProgram().getRestaurantId()!=-1;
        if (full) {

            String positiveBtnText = getResources().getString(R.string.lbl_add);
            if (getRestaurant().getGiftProgram()!=null)
                if (getRestaurant().getGiftProgram().getRestaurantId()!=-1)
                    mask = getRestaurant().getGiftProgram().getCardNumberFormat();

            String negativeBtnText = "";
            boolean cancelable = false;
            boolean maskActive = true;
            EditTextDialogFragment dialogFragment = EditTextDialogFragment.newInstance(title,
                    defaultText, mask, positiveBtnText, negativeBtnText, cancelable, maskActive);
            mCardType = Card.CardType.Gift.name();
            dialogFragment.setDisplayCloseIcon(true);
            dialogFragment.show(this);
        }
    }

    /**
     * Returns the first card whose program type is exactly "Loyalty" and whose program id equals
     * the restaurant's loyalty program id, and stores it on the customer. With no match or an
     * empty list it returns a new blank CustomerCard and leaves the customer's stored card as it
     * was. A restaurant without a loyalty program matches no card.
     */
    private CustomerCard selectCurrentRestaurantSupportedCards(List<CustomerCard> cards) {
        CustomerCard card = new CustomerCard();
        for (CustomerCard c : cards) {
            if (c.getPaymentCardProgram() != null && c.getPaymentCardProgram().getProgramType().equals("Loyalty") &&
                    getRestaurant().getLoyaltyProgram() != null && c.getPaymentCardProgram().getProgramId() == getRestaurant().getLoyaltyProgram().getProgramId()) {
                card = c;
                getCustomerManager().getCustomer().setCurrentRestaurantSupportedCard(card);
                break;
            } else if (c.getPaymentCardProgram() != null && c.getPaymentCardProgram().getProgramType().equals("Gift") &&
                    getRestaurant().getLoyaltyProgram() != null && c.getPaymentCardProgram().getProgramId() == getRestaurant().getLoyaltyProgram().getProgramId()) {
            }
        }
        return card;

    }

    /**
     * Returns the balance whose number equals mCurrentRestaurantSupportedCard's and stores it on
     * the customer. With no match a new blank balance is returned and nothing is stored.
     */
    private PaymentCardBalance selectCurrentRestaurantCardBalance(List<PaymentCardBalance> balances) {
        PaymentCardBalance balance = new PaymentCardBalance();
        for (PaymentCardBalance b : balances) {
            if (b.getNumber().equals(mCurrentRestaurantSupportedCard.getNumber())) {
                balance = b;
                getCustomerManager().getCustomer().setCurrentRestaurantCardBalance(balance);
                break;
            }
        }
        return balance;
    }


    /**
     * A null balance is ignored; otherwise it is stored on the customer and the panel redrawn.
     */
    @Override
    public void onUserBalanceChanged(PaymentCardBalance balance) {
        if (balance != null) {
            getCustomerManager().getCustomer().setCurrentRestaurantCardBalance(balance);
            updateUserCards();
        }


    }

    /**
     * Hands card scanning to a data controller whose result action is PaymentActivity's
     * chosen-card action.
     */
    @Override
    public void scanCreditCard() {
        CreditCardDataController dataController = createDataController(CreditCardDataController.class);
        dataController.setAction(new PaymentActivity.CreditCardChosenAction());
        dataController.scanCreditCard(this);
    }

    /**
     * Gives dialogs the customer manager of the base activity.
     */
    @Override
    public CustomerServiceManager provideCustomerManager() {
        return super.getCustomerManager();
    }


    /**
     * API errors whose code starts with "ERR" show their message; the one code with its own branch
     * shows the same alert. Other API errors only hide the progress dialog. Non-API errors always
     * show their message.
     */
    @Override
    public void onError(ResponseError error) {
        if (error instanceof ApiError) {
            hideProgressDialog();
            if (error instanceof ApiError) {
                if (((ApiError) error).getCode().equals("ERR076")) {
                    String errorMessage = error.getLocalizedMessage();
                    AlertFragment.newInstance("", errorMessage).setDisplayCloseIcon(false).show(this);
                } else if (((ApiError) error).getCode().startsWith("ERR")) {
                    String errorMessage = error.getLocalizedMessage();
                    AlertFragment.newInstance("", errorMessage).setDisplayCloseIcon(false).show(this);
                }
            }
        } else {
            // Non-API errors hide the progress dialog and always show the message.
            hideProgressDialog();
            AlertFragment.newInstance("", error.getLocalizedMessage()).setDisplayCloseIcon(false).show(this);
        }
    }

    /**
     * Writes mCardNumber into the card, so mCardNumber must still hold the number sent with the
     * update; then stores the balance and redraws the panel.
     */
    @Override
    public void onUserCardUpdated(CustomerCard card, PaymentCardBalance balance) {
        card.setCardNumber(mCardNumber);
        getCustomerManager().getCustomer().setCurrentRestaurantCardBalance(balance);
        updateUserCards();
    }

    /**
     * The card is removed from the customer only when both the list and the card are given; pages
     * of the same type are then refreshed. The card must be non-null whenever the pager exists.
     */
    @Override
    public void onUserCardRemoved(CustomerCard card, PaymentCardBalance balance, List<CustomerCard> cards) {


        hideProgressDialog();
        // A null list skips the removal but still refreshes the pages.
        if (cards != null && card != null) {
            getCustomerManager().getCustomer().removeCustomerCard(card);
        }

        if (cardsPager != null) {
            PagerAdapter cardsPagerAdapter = (PagerAdapter) cardsPager.getAdapter();
            for (int i = 0; i < cardsPagerAdapter.getCount(); i++) {
                final CardFragment fragment = (CardFragment) cardsPagerAdapter.instantiateItem(cardsPager, i);
                if (fragment.getCardType().equals(card.getCardType())) {
                    fragment.updateCard(card.getCardType(), card.getPaymentCardProgram().getProgramName());
                }
            }
        }
    }

    /**
     * Adds the card to the customer and refreshes pages of its type, or rebuilds through initCards
     * when no pager exists. onActivityResult also calls it with the card returned by the loyalty
     * card screen.
     */
    @Override
    public void onUserCardsAdded(Customer customer, CustomerCard card) {

        hideProgressDialog();
        if (card != null) {
            getCustomerManager().getCustomer().addCard(card);
        }
        // With a pager the card must be non-null, because its type is read for each page.
        if (cardsPager != null) {
            PagerAdapter cardsPagerAdapter = (PagerAdapter) cardsPager.getAdapter();
            for (int i = 0; i < cardsPagerAdapter.getCount(); i++) {
                final CardFragment fragment = (CardFragment) cardsPagerAdapter.instantiateItem(cardsPager, i);
                if (fragment.getCardType().equals(card.getCardType())) {
                    fragment.updateCard(card);
                }
            }
        } else {
            initCards();
        }

    }

    /**
     * Progress is shown and hidden through Utils for this activity.
     */
    private void showProgressDialog() {
        Utils.showProgressDialog(this);
    }

    private void hideProgressDialog() {
        Utils.hideProgressDialog(this);
    }


    /**
     * Only raises the flag; the dialog opens on the next onUserCardsChanged.
     */
    @Override
    public void onUserSignin() {
        openAddCardDialog = true;
    }


    /**
     * Opens the V2 dialog titled for a card reload; the positive and cancel callbacks of this
     * screen are empty.
     */
    private void openReloadPopup() {
        String defaultText = "";

        String mask = getResources().getString(R.string.reload_card);
        String title = getResources().getString(R.string.reload_starbucks_card);
        String positiveBtnText = getResources().getString(R.string.reload);
        String negativeBtnText = "";
        boolean cancelable = false;

        EditTextDialogFragmentV2 dialogFragment = EditTextDialogFragmentV2.newInstance(title,
                defaultText, mask, positiveBtnText, negativeBtnText, cancelable);
        dialogFragment.show(this);

    }

    /**
     * A card page's reload action opens the reload dialog.
     */
    @Override
    public void onReload() {
        openReloadPopup();
    }

    @Override
    public void onRemoved() {
    }

    /**
     * Hides the progress dialog and shows the message in an alert.
     */
    @Override
    public void onError(String errorMessage) {

        hideProgressDialog();
        AlertFragment.newInstance(errorMessage).show(this);
    }

    /**
     * The fragment argument is not used; the result is always the discount pager's current page.
     */
    public int getCurrentPosition(Fragment fragment) {
        return mDiscountPager.getCurrentItem();
    }

    /**
     * Remembers the card for updateBalance and edits.
     */
    public void setCard(CustomerCard card) {
        mCustomerCard = card;

    }


    /**
     * True when any of take-out, delivery, quick order or in-restaurant ordering is enabled; false
     * only when all four are off.
     */
    private boolean hasAcceptedFlows() {
        RestaurantPreference preference = getRestaurant().getPreferences();
        if (!preference.getTakeOutFlag()
                && !preference.getDeliveryFlag()
                && !preference.getQuickOrderFlag()
                && !preference.getInRestaurantOrderFlag()) {
            return false;

        }
        return true;
    }

    /**
     * Builds a drawable tinted with the bar colour.
     */
    private void setActionBarBg() {
        Drawable dr = getResources().getDrawable(R.drawable.ic_main_nav_bg_red_2x);
        dr.setColorFilter(new PorterDuffColorFilter(Utils.getBarColor(this), PorterDuff.Mode.SRC_IN));
        if (getSupportActionBar() != null) {
        }
    }

    /**
     * Chooses the order icon in the action bar. In-restaurant ordering with menu type none or
     * dine-in shows table seating when not checked in and a smaller dine-in icon when checked in;
     * otherwise the brand's shopping bag image opens the order.
     */
    private void setActionBarCustomStyle() {

        ImageView orderIcon = (ImageView) findViewById(R.id.order_icon_detailes);
        if (null != orderIcon
        ) {

            orderIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOrder(getMenuType(), false, false);
                }

            });
        }
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) orderIcon.getLayoutParams();

        // Tapping opens table seating with the slide-up animation.
        if (getRestaurant().getPreferences().getInRestaurantOrderFlag() && (getMenuType() == MENU_TYPE_NONE || getMenuType() == MENU_TYPE_DINE_IN) && !getOrderManager().isCheckedIn(getRestaurant())) {
            orderIcon.setVisibility(View.VISIBLE);
            params.height = Utils.dpToPx(this, 45.0F);
            params.width = Utils.dpToPx(this, 45.0F);
            orderIcon.setLayoutParams(params);
            orderIcon.setImageResource(R.drawable.ic_dine_in);

            orderIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createTableSeating(ActivityNav.AnimType.SlideFromBottomToTop);

                }

            });
        } else if (getRestaurant().getPreferences().getInRestaurantOrderFlag() && (getMenuType() == MENU_TYPE_DINE_IN || getMenuType() == MENU_TYPE_NONE) && getOrderManager().isCheckedIn(getRestaurant())) {
            // Checked-in customers see a 30 by 17 dp dine-in icon.
            orderIcon.setImageResource(R.drawable.dine_in);
            params.height = Utils.dpToPx(this, 30.0F);
            params.width = Utils.dpToPx(this, 17.0F);
            orderIcon.setLayoutParams(params);
        } else if (getRestaurant().getCompanyBrand() != null && ImageUtils.getImage2XFullPath(this,
                getRestaurant().getCompanyBrand().getShoppingBagImageLink()) != null) {
            // The brand icon replaces the order icon and loads the bag image with mOptions.
            ImageView brandIcon = (ImageView) findViewById(R.id.brand_icon_detailes);

            brandIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showOrder(getMenuType(), false, false);

                }

            });
            brandIcon.setVisibility(View.VISIBLE);
            orderIcon.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(ImageUtils.getImage2XFullPath(this,
                    getRestaurant().getCompanyBrand().getShoppingBagImageLink()), brandIcon, mOptions);

        }

    }


    /**
     * Only clears the title when an action bar exists.
     */
    @Override
    protected void setActionBarStyle() {


        if (getSupportActionBar() != null) {

            super.setTitle("");

        }
    }


    /**
     * Returns true without inflating anything, so no menu items appear in the toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        return true;
    }

    /**
     * Builds the extra-actions menu under the plus image: search, dietary filter, feedback,
     * favourite and, on the landing path, view more. It runs from onCreate and again on each data
     * update, setting every listener again.
     */
    private void createPlusControlMenu() {

        final RelativeLayout plusControlMenu = (RelativeLayout) findViewById(R.id.plus_control_menu);
        final ImageView plusControlImg = (ImageView) findViewById(R.id.plus_control);
        final ImageView arrowUp = (ImageView) findViewById(R.id.arrow_view_up);


        RelativeLayout menuItemSearch = (RelativeLayout) findViewById(R.id.menu_item_search);

        RelativeLayout viewMoreCampuses = (RelativeLayout) findViewById(R.id.view_more_campuses);

        // Only landing opens get the view-more entry; it returns 112213 and finishes.
        if (getIntent().hasExtra("landing_detail")) {
            viewMoreCampuses.setVisibility(View.VISIBLE);

            viewMoreCampuses.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(112213);
                    finish();
                }
            });
        }

        RelativeLayout dieatary = (RelativeLayout) findViewById(R.id.diatary_selection);
        RelativeLayout feedbackLay = (RelativeLayout) findViewById(R.id.feedback_lay);
        RelativeLayout favoriteLay = (RelativeLayout) findViewById(R.id.favorite_lay);

        final TextView favoritesTxt = (TextView) findViewById(R.id.favorite_txt);
        final ImageView viewMoresearchIcon = (ImageView) findViewById(R.id.view_more_campuses_icn);
        ImageView searchIcon = (ImageView) findViewById(R.id.search);
        ImageView dietaryIcon = (ImageView) findViewById(R.id.dietary);
        ImageView feedback = (ImageView) findViewById(R.id.feedback);


        final ImageView favorite = (ImageView) findViewById(R.id.favorite);
        final ImageView favoriteIcn = (ImageView) findViewById(R.id.favorite_img);


        // The dietary row needs both the restaurant's permission and the app setting.
        if ((getRestaurant().doesDietaryFilterAllowed() && getTacitApp()
                .getSettings().getDietaryPreferences())) {
            dieatary.setVisibility(View.VISIBLE);
        } else {
            dieatary.setVisibility(View.GONE);
        }


        // Feedback and dietary icons are loaded and tinted with the brand colour.
        Drawable feedbackDr = getResources().getDrawable(R.drawable.profile_feedback);
        Drawable dietaryDr = getResources().getDrawable(
                R.drawable.profile_filter_icon
        );


        feedbackDr.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));
        dietaryDr.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));


        feedbackDr.mutate();
        dietaryDr.mutate();


        // Search and view-more images keep their layout drawables and are tinted directly.
        searchIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));
        viewMoresearchIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));
        feedback.setImageDrawable(feedbackDr);
        dietaryIcon.setImageDrawable(dietaryDr);

        favorite.getDrawable().setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));

        // Search runs a search command for the current menu type through prepareCommand.
        menuItemSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performMenuCommand(prepareCommand(new SearchMenuCommand(getMenuType())));
            }
        });
        dieatary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnOnOffDietaryFilter();
            }
        });

        // Feedback is shown only when the restaurant allows it for the current menu type.
        if (getRestaurant().isFeedbackAllowed(getMenuType())) {
            feedbackLay.setVisibility(View.VISIBLE);
        } else {
            feedbackLay.setVisibility(View.GONE);
        }
        feedbackLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNav.gotoRestaurantFeedback(SinglePageRestaurantDetailActivity.this,
                        getRestaurant());
            }
        });

        // The intent extra, when present, wins over the restaurant's own flag; it is updated after
        // each toggle so both agree.
        if (getIntent().hasExtra("favorite_flag")) {
            favoriteFlag = getIntent().getBooleanExtra("favorite_flag", false);
        } else {
            favoriteFlag = getRestaurant().isFavoriteFlag();
        }

        if (favoriteFlag) {
            favoriteIcn.setImageResource(R.drawable.star);
            favoritesTxt.setText(getResources().getString(R.string.remove_from_favorites));
        } else {
            favoriteIcn.setImageResource(R.drawable.star_outline_yellow);
            favoritesTxt.setText(getResources().getString(R.string.tag_favorite));

        }

        // Tapping closes the menu first. A signed-in non-guest toggles the favourite: a Favorite
        // with the new state is queued, the icon and text switch, and the list is sent for the
        // customer. Guests and signed-out users go to sign-in with request code 112.
        favoriteLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                plusControlMenu.setVisibility(View.GONE);
                plusControlImg.setImageResource(R.drawable.plus_control);
                arrowUp.setVisibility(View.GONE);

                if (getIntent().hasExtra("favorite_flag")) {
                    favoriteFlag = getIntent().getBooleanExtra("favorite_flag", false);
                } else {
                    favoriteFlag = getRestaurant().isFavoriteFlag();
                }
                // Favourites need a customer who is not a guest.
                if (getCustomerManager() != null && getCustomerManager().getCustomer() != null && !getCustomerManager().getCustomer().isGuest()) {
                    if (!favoriteFlag) {
                        Favorite favorite = new Favorite(getRestaurant().getId(), true);
                        getRestaurantManager().addToFavoritesList(favorite);
                        favoriteIcn.setImageResource(R.drawable.star);
                        favoritesTxt.setText(getResources().getString(R.string.remove_from_favorites));
                        getRestaurant().setFavoriteFlag(true);
                    } else {
                        Favorite favorite = new Favorite(getRestaurant().getId(), false);
                        getRestaurantManager().addToFavoritesList(favorite);

                        // Removal shows star_outline, while the initial unset state uses
                        // star_outline_yellow.
                        favoriteIcn.setImageResource(R.drawable.star_outline);
                        favoritesTxt.setText(getResources().getString(R.string.tag_favorite));
                        getRestaurant().setFavoriteFlag(false);


                    }
                    // The queued favourites are sent for the current customer.
                    getRestaurantManager().sendFavorites(SinglePageRestaurantDetailActivity.this,
                            getCustomerManager().getCustomer());
                    if (getIntent().hasExtra("favorite_flag")) {
                        getIntent().putExtra("favorite_flag", getRestaurant().isFavoriteFlag());
                    }
                }  else {
                    ActivityNav.applyAnimAndStartActivityForResult(SinglePageRestaurantDetailActivity.this,
                            new Intent(SinglePageRestaurantDetailActivity.this, SignInActivity.class), 112,
                            ActivityNav.AnimType.SlideFromBottomToTop);
                }

            }
        });


        // Tapping the plus image toggles the menu and its arrow between shown and hidden.
        plusControlImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (plusControlMenu.getVisibility() != View.VISIBLE) {
                    plusControlImg.setImageResource(R.drawable.plus_control_rotated);
                    plusControlMenu.setVisibility(View.VISIBLE);
                    arrowUp.setVisibility(View.VISIBLE);
                } else {
                    plusControlImg.setImageResource(R.drawable.plus_control);
                    plusControlMenu.setVisibility(View.GONE);
                    arrowUp.setVisibility(View.GONE);
                }

            }
        });


        // Touches that no row handles close the menu; returning false leaves the event unconsumed.
        plusControlMenu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                plusControlImg.setImageResource(R.drawable.plus_control);
                plusControlMenu.setVisibility(View.GONE);
                arrowUp.setVisibility(View.GONE);
                return false;
            }
        });

    }


    /**
     * When the customer's dietary filter is off, an alert says filtering is unavailable; otherwise
     * the app-wide filter preference is flipped.
     */
    private void turnOnOffDietaryFilter() {


        if (Utils.isDietaryFilterOff(getCustomerManager().getCustomer())) {
            showAlert(null,
                    getString(R.string.label_filter_not_available), false);
        } else {

            // Reads the stored state, inverts it and writes it back; nothing on screen is redrawn
            // here.
            boolean state = getAppPreferences().isDietaryFilterOn();
            state = !state;
            getAppPreferences().setDietaryFilterOn(state);
        }

    }



    /**
     * The home item finishes with the shared-element transition; other items go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home: {
                supportFinishAfterTransition();

                return true;
            }

        }

        return super.onOptionsItemSelected(item);

    }


    /**
     * Hides the check mark on the discount page at pos. The loop acts only when i equals pos, so a
     * pos outside the list does nothing. It reads the fragment's mView field, which is null until
     * the view exists.
     */
    public void unCheckDiscount(List<RestaurantDiscount> discounts, int pos) {
        // The adapter is fetched once and kept in pagerAdapter.
        if (pagerAdapter == null && mDiscountPager != null)
            pagerAdapter = (PagerAdapter) mDiscountPager.getAdapter();
        for (int i = 0; i < discounts.size(); i++) {
            if (i == pos) {
                if (pagerAdapter != null) {
                    DiscountFragment fr = (DiscountFragment) pagerAdapter.instantiateItem(mDiscountPager, pos);
                    View v = null;
                    if (fr != null)
                        v = fr.mView;
                    if (v != null) {
                        ImageView checkImage = (ImageView) v.findViewById(R.id.discount_check_mark);
                        checkImage.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Scrolls the discount pager to pos with animation.
     */
    @Override
    public void currentPosition(int pos) {
        mDiscountPager.setCurrentItem(pos, true);
    }

    /**
     * Passes the offer and its id to the restaurant manager's cache.
     */
    @Override
    public void storeOffersInCacheAsync(RestaurantDiscount promotions, String discountID) {
        getRestaurantManager().storeOffersInCacheAsync(promotions, discountID);
    }

    private void addOnOffsetListenerToAppBar() {
    }

    /**
     * Limits the input length and groups the entered digits in blocks of four separated by spaces.
     */
    public static class FourDigitCardFormatWatcher implements TextWatcher {
        /**
         * Maximum text length; anything longer is cut back to it.
         */
        private final int mFormat;
        private final static char space = ' ';

        public FourDigitCardFormatWatcher(int format) {
            mFormat = format;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Text longer than mFormat is first cut to mFormat characters.
            if (s.length() > mFormat)
                s.delete(mFormat, s.length());
            // At lengths 5, 10, 15 and so on a trailing space is removed, so deleting back over a
            // group boundary also drops the separator.
            if (s.length() > 0 && (s.length() % 5) == 0) {
                final char c = s.charAt(s.length() - 1);
                if (space == c) {
                    s.delete(s.length() - 1, s.length());
                }
            }
            // If the fifth, tenth or fifteenth character is a digit and the text has at most three
            // parts, a space is put before it. Typing "12345" becomes "1234 5"; after three spaces
            // the part count stops further grouping.
            if (s.length() > 0 && (s.length() % 5) == 0) {
                final char c = s.charAt(s.length() - 1);
                if (Character.isDigit(c) && TextUtils.split(s.toString(), String.valueOf(space)).length <= 3) {
                    s.insert(s.length() - 1, String.valueOf(space));
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back closes the preferences panel first and brings back the floating layout. Only a second
     * Back finishes the activity with its shared-element transition. Other keys go to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the expanded order panel; otherwise it finishes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (restoPrefsLayout != null && restoPrefsLayout.getVisibility() == View.VISIBLE) {
                restoPrefsLayout.setVisibility(View.GONE);
                floatingLayout.setVisibility(View.VISIBLE);
                return true;

            }
            supportFinishAfterTransition();
        }
        // Back returns true even after finishing, so the default Back handling never runs; other
        // keys return the base result.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);

    }

    /**
     * Remembers the membership for editMemberShip.
     */
    public void setMemberShipCard(CustomerMembership card) {
        this.memberShipCard = card;
    }

    /**
     * Updates the membership page with the customer's membership for this restaurant, or clears it
     * when there is none. It rebuilds the pager through initCards when there are no pages.
     * cardsPager must have an adapter whenever it is non-null here.
     */
    @Override
    public void onUserMemberShipCardsChanged(Customer customer) {
        hideProgressDialog();
        if (cardsPager != null && cardsPager.getAdapter().getCount() > 0) {

                // The membership is looked up twice; the second result is the one given to the
                // page.
                if (Utils.findCustomerMembership(customer, getRestaurant().getId()) != null) {
                    CustomerMembership card = Utils.findCustomerMembership(customer, getRestaurant().getId());
                    if (cardsPager != null) {
                        PagerAdapter cardsPagerAdapter = (PagerAdapter) cardsPager.getAdapter();
                        for (int i = 0; i < cardsPagerAdapter.getCount(); i++) {
                            CardFragment fragment = (CardFragment) cardsPagerAdapter.instantiateItem(cardsPager, i);

                            if (fragment.getCardType() != null && fragment.getCardType().equals(Card.CardType.MemberShip.name())) {
                                fragment.updateCard(Card.CardType.MemberShip.name(), card, getRestaurant().getMembershipProgramName());
                            }
                        }
                    }
                } else {

                    // No membership: the membership page is cleared but keeps the program name.
                    if (cardsPager != null) {
                        PagerAdapter cardsPagerAdapter = (PagerAdapter) cardsPager.getAdapter();
                        for (int i = 0; i < cardsPagerAdapter.getCount(); i++) {
                            CardFragment fragment = (CardFragment) cardsPagerAdapter.instantiateItem(cardsPager, i);

                            if (fragment.getCardType() != null && fragment.getCardType().equals(Card.CardType.MemberShip.name())) {
                                fragment.updateCard(Card.CardType.MemberShip.name(), null, getRestaurant().getMembershipProgramName());
                            }

                        }
                    } else {
                        initCards();
                    }
                }

        } else {
            initCards();
        }

    }

    /**
     * Result 111 from the loyalty card screen carries the new card in the "CustomerCard" extra,
     * which a signed-in non-guest gets through onUserCardsAdded. RESULT_OK from any screen reloads
     * the customer's cards with balances.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 111) {
            if (getCustomerManager().getCustomer() != null) {
                mCurrentCustomer = getCustomerManager().getCustomer();
                if (mCurrentCustomer != null && !mCurrentCustomer.isGuest()
                        && mCurrentCustomer.getCustomerCards() != null && data != null) {
                    // The result must carry extras; the card comes from the parcel.
                    CustomerCard card = data.getExtras().getParcelable("CustomerCard");
                    onUserCardsAdded(mCurrentCustomer, card);
                }

            }
        } else if (resultCode == RESULT_OK)
            getCustomerManager().getCustomerCardsWithBalance(SinglePageRestaurantDetailActivity.this, getCustomerManager().getCustomer());


    }

    /**
     * Stores the chosen discount and its flag on the restaurant.
     */
    @Override
    public void setRestaurantDiscount(RestaurantDiscount restaurantDiscount, boolean flagColor) {
        getRestaurant().setRestaurantDiscount(restaurantDiscount);
        getRestaurant().setRestaurantDiscountFlag(flagColor);
    }

    /**
     * A signed-in non-guest scans a QR promo code, with PromoCodeReceivedAction carrying the
     * restaurant. Everyone else goes to sign-in with "open_scanner" and this screen as sign-in
     * listener.
     */
    @Override
    public void createPromoCode() {
        if (getCustomerManager().getCustomer() != null && !getCustomerManager().getCustomer().isGuest()) {
            PromoCodeDataController mController = createDataController(PromoCodeDataController.class);
            mController.setAction(new RestaurantDetailActivity.PromoCodeReceivedAction());
            mController.scanQRCode(getRestaurant(), true, ActivityNav.AnimType.SlideFromBottomToTop,
                    new RestaurantDetailActivity.PromoCodeReceivedAction()
                            .setParam("restaurant", getRestaurant()));
        } else {
            // onUserSignin flags the dialog for after sign-in.
            Intent intent = new Intent(this, SignInActivity.class);
            SigninActivityFirstScreen.setUserSigninListener(this);
            intent.putExtra("open_scanner", true);
            startActivity(intent);
        }
    }

    @Override
    public void unCheckDiscountExcept(RestaurantDiscount discount) {

    }

    /**
     * Sends the code. On success it rebuilds the discount pages from the placeholder, the promos
     * with the new one appended and the discounts, each as a DiscountFragment. When no promo comes
     * back, any validation message is shown instead.
     */
    private void setPromoCode(int promoProgramId, String promoCode, final String brandId) {
        OrderServiceManager orderServiceManager = getOrderManager();
        // Program id and code travel together in the request.
        LoadPromo promoSent = new LoadPromo(promoProgramId, promoCode);
        orderServiceManager.setPromoCode(promoSent, brandId, new RequestStateHandler<PromoResult>(this) {
            @Override
            protected void onSuccess(PromoResult result) {
                // A promo in the result means the code was accepted.
                if (result.getPromo() != null) {
                    RestaurantDiscount restResult = getRestaurant().addPromos(result.getPromo());
                    List<RestaurantDiscount> discounts = new ArrayList<>();
                    // The placeholder goes first, as in loadRewards.
                    if (getRestaurant().getGiftProgram() != null && getRestaurant().getGiftProgram().isSupportPromosFlag()){
                        RestaurantDiscount promoPlaceholder = new RestaurantDiscount();
                        promoPlaceholder.setType("Promo1");
                        discounts.add(promoPlaceholder);
                    }

                    List<RestaurantDiscount> promos = getRestaurant().getPromos();
                    // The new promo is appended to the restaurant's own promo list, which
                    // setPromos stores back.
                    promos.add(restResult);
                    if (promos != null && !promos.isEmpty()) {
                        discounts.addAll(promos);
                    }
                    if (getRestaurant().getDiscounts() != null && !getRestaurant().getDiscounts().isEmpty()) {
                        discounts.addAll(getRestaurant().getDiscounts());
                    }
                    getRestaurant().setPromos(promos);
                    List<Fragment> fragments = new ArrayList<>();
                    for (int i = 0; i < discounts.size(); i++) {
                            RestaurantDiscount discount = discounts.get(i);
                            fragments.add(DiscountFragment.newInstance(getRestaurant(), discount,discounts,i));
                    }
                    // mDiscountPager must already have an adapter from loadRewards; its fragments
                    // are replaced, not the adapter.
                    discountPagerAdapter = (PagerAdapter) mDiscountPager.getAdapter();

                    // notifyDataSetChanged makes the pager reread the new fragment list.
                    discountPagerAdapter.setFragments(fragments);
                    discountPagerAdapter.notifyDataSetChanged();

                    CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.pageIndicator_discount);
                    if (fragments.size() > 1) {
                        pageIndicator.setVisibility(View.VISIBLE);
                        pageIndicator.setFillColor(SinglePageRestaurantDetailActivity.this.getResources().getColor(R.color.option_selected_dot_color));
                        pageIndicator.setPageColor(SinglePageRestaurantDetailActivity.this.getResources().getColor(R.color.option_unselected_dot_color));
                        pageIndicator.setViewPager(mDiscountPager);
                        pageIndicator.setRadius(Utils.dpToPx(SinglePageRestaurantDetailActivity.this, 5));
                    } else {
                        pageIndicator.setVisibility(View.GONE);
                    }

                } else if (!TextUtils.isEmpty(result.getValidationMessage())) {
                    // A non-empty validation message is shown as an error alert.
                    showErrorAlert(result.getValidationMessage());
                }
            }

            @Override
            protected void onError(RequestContext rCtx, ResponseError error) {
                // Errors go to the base handler.
                super.onError(rCtx, error);
            }
        });
    }

    /**
     * Membership does nothing here. Loyalty with the app's electronic loyalty setting opens the
     * card generator for result 111, handled in onActivityResult. Other types go to
     * editCardNumber.
     */
    @Override
    public void addLoyalty(String cardType, CustomerCard card) {
        if (cardType.equals(Card.CardType.MemberShip.name())) {

        } else {
            // The literal "Loyalty" is compared directly with the card type text.
            if (getTacitApp().getSettings().getGenerateElectronicLoyaltyFlag() && cardType.equals("Loyalty")) {
                Intent intent = new Intent(this, GenerateLoyaltyCardClieantAppLevelActivity.class);
                intent.putExtra("restaurant", (Parcelable) getRestaurant());
                startActivityForResult(intent, 111);
            } else {
                editCardNumber(card, cardType);
            }
        }
    }

    /**
     * Guests go to sign-in with request code 112. Otherwise a loyalty program with electronic
     * cards opens the generator for result 111, membership opens the membership dialog, and other
     * types go to editCardNumber. getCustomer must be non-null.
     */
    @Override
    public void addLoyaltyCard(CustomerCard card, String cardType) {
        if (getCustomerManager().getCustomer().isGuest()) {
            Intent signIntent = new Intent(this, SignInActivity.class);
            ActivityNav.applyAnimAndStartActivityForResult(this, signIntent,
                    112,
                    ActivityNav.AnimType.SlideFromBottomToTop);
        } else {
            // The restaurant's loyalty program, not the app setting, decides here whether the
            // generator opens.
            if (getRestaurant().getLoyaltyProgram() != null && cardType.equals("Loyalty") && getRestaurant().getLoyaltyProgram().isGetElectronicLoyaltyCard()) {
                Intent intent = new Intent(this, GenerateLoyaltyCardClieantAppLevelActivity.class);
                intent.putExtra("restaurant", (Parcelable) getRestaurant());
                startActivityForResult(intent, 111);
            } else {
                if (cardType.equals(Card.CardType.MemberShip.name())) {
                    addMembershipDialog();
                } else {
                    editCardNumber(card, cardType);
                }
            }


        }
    }

    /**
     * Picks the ShowEditCardDialog constructor: loyalty cards issued electronically and
     * automatically, membership, or any other card; this screen serves as every listener.
     */
    @Override
    public void onEditCard(String cardType, CustomerCard card, CustomerMembership customerMembership) {
        ShowEditCardDialog sh = null;
        // The loyalty program must exist when the type is "Loyalty".
        if (cardType.equals("Loyalty") && getRestaurant().getLoyaltyProgram().isGetElectronicLoyaltyCard() && getRestaurant().getLoyaltyProgram().isGetLoyaltyCardAutomatically()) {
            sh = new ShowEditCardDialog(this, getSupportFragmentManager(), getRestaurant(), getCustomerManager(), card, false, this, this, this);

        } else {
            if (cardType.equals(Card.CardType.MemberShip.name())) {
                sh = new ShowEditCardDialog(this, getSupportFragmentManager(), getRestaurant(), getCustomerManager(), customerMembership, this, this, this);
            } else {
                sh = new ShowEditCardDialog(this, getSupportFragmentManager(), getRestaurant(), getCustomerManager(), getCustomerManager(), card, false, this, this, this);
            }
        }
        sh.show();
    }

    /**
     * Remembers the card whose balance will be updated.
     */
    @Override
    public void onUpdateBalance(CustomerCard card) {
        setCard(card);
    }

    /**
     * Prepares the next dialog result for a membership update.
     */
    @Override
    public void onEditCardMemberShip(CustomerMembership customerMembership, String cardType) {
        setMemberShipCard(customerMembership);
        setCardType(Card.CardType.MemberShip.name());
    }

    /**
     * Prepares the next dialog result for an edit of this card.
     */
    @Override
    public void onEditCard(CustomerCard card, String cardType) {
        setCard(card);
        setCardType(cardType);
    }

    /**
     * Opens My Cards limited to loyalty or gift, with the restaurant passed along; any other or
     * null card opens it without a limit.
     */
    @Override
    public void onClickCardView(CustomerCard card) {
        Intent cardIntent = new Intent(this, MyCardsActivity.class);
        if (card != null && card.getCardType().equals("Loyalty")) {
            cardIntent.putExtra("onlyLoyalty", true);
            cardIntent.putExtra("restaurant", (Parcelable) getRestaurant());
        } else if (card != null && card.getCardType().equals("Gift")) {
            cardIntent.putExtra("onlyGift", true);
            cardIntent.putExtra("restaurant", (Parcelable) getRestaurant());
        }
        startActivity(cardIntent);
    }

    /**
     * The access-codes entry returns RESULT_OK and finishes; other entries do nothing here.
     */
    @Override
    public void onSelectLeftMenu(View view) {
        if (view.getId() == R.id.left_menu_access_codes) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onLoyaltySelect() {
    }

    /**
     * Returns RESULT_LOGOUT and finishes.
     */
    @Override
    public void onLogout() {
        setResult(RESULT_LOGOUT);
        finish();
    }

    /**
     * Downloads the image at the given URL and blurs it; falls back to a bundled background on I/O errors.
     */
    public class LoadBitmapTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Runs on a worker thread, as AsyncTask does for doInBackground, so the network read stays
         * off the main thread.
         */
        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap bmp = null;
            try {
                URL url = new URL(urls[0]);
                InputStream in = url.openConnection().getInputStream();
                try {
                    // The stream is closed even if decoding throws.
                    bmp = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }

                // A RenderScript context is created on each run.
                RenderScript rs = RenderScript.create(SinglePageRestaurantDetailActivity.this);

                if (bmp != null) {

                    final Allocation input = Allocation.createFromBitmap(rs, bmp);
                    final Allocation output = Allocation.createTyped(rs, input.getType());
                    // U8_4 is four 8-bit channels, matching an ARGB_8888 bitmap; the intrinsic
                    // accepts radii up to 25.
                    final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                    script.setRadius(20.0f);
                    script.setInput(input);
                    script.forEach(output);
                    // The blurred pixels are written back into the decoded bitmap, so the same
                    // object is returned.
                    output.copyTo(bmp);
                }
                // The RenderScript context is released after the blur.
                rs.destroy();
            } catch (IOException e) {
                e.printStackTrace();
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.blurred_bg_temp);
            }
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                blurredImage.setImageBitmap(result);
            }
        }
    }

}

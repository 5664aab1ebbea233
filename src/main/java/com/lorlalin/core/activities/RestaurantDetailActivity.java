/*
 * Shows one restaurant's detail screen: a header image with a blurred copy and a rotating
 * slideshow, name, address, news, order-flow buttons, a rewards/discount/promo pager, an events
 * and specials pager, and a pager of loyalty, gift and membership cards. onCreate builds the views
 * from the restaurant the base class already holds, then a restaurant detail data source reloads
 * it, and each update reaches mDataSourceHandler, which re-runs showRestaurantDetails and
 * createPlusControlMenu. Card edits go through dialogs that first set mCardType, mCustomerCard or
 * memberShipCard; onPositiveChosen reads those fields to pick an add, update or membership
 * request, and the customer-manager callbacks then refresh matching CardFragment pages through the
 * cards pager adapter. The data listener is attached in onResume and removed in onPause, and the
 * slideshow handler is stopped in onPause and restarted in onResume or onRestart.
 */
package com.lorlalin.core.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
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
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.util.CommonUtils;
import com.ellaza.asyncrequest.util.ResponseHandler;
import com.lorlalin.core.R;
import com.lorlalin.core.api.model.AddCustomerCard;
import com.lorlalin.core.api.model.Address;
import com.lorlalin.core.api.model.Amount;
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
import com.lorlalin.core.imageutils.ImageLoader;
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

public class RestaurantDetailActivity extends BaseRestaurantActivity implements View.OnClickListener, DataControllerFragment.ActionHandler, EditTextDialogFragment.Callback, OnUserCardsChangedListener, OnUserSignin, CreditCardChoosenListener, OnUserMembershipCardsChangedListener, EditTextDialogFragmentV2.EditTextDialogFragment2Listener, EventFragment.EventFragmentLister,
        DiscountFragment.DiscountFragmentListener,
        CardFragment.CardFragmentListener,
        ShowEditCardDialog.ShowEditCardDialogEditListener {

    private static final String FTAG_PROGRESS = "PROGRESS";
    /**
     * Tag checked in onClick(AlertFragment, ...): an alert shown with this tag closes the screen
     * with the exit transition, while any other alert goes to the base class handler.
     */
    private static final String FTAG_LOAD_DETAILS_ERROR = "RestaurantDetailActivity.LOAD_DETAILS_ERROR";
    /**
     * Bundle key for mMenuShown, written in onSaveInstanceState and read back in onCreate, so the
     * automatic menu opening driven by the VIEW_MENU_TYPE extra happens once even if the activity
     * is recreated.
     */
    private static final String KEY_MENU_SHOWN = "MENU_SHOWN";
    /**
     * Built in initView with memory and disk caching, no scaling and RGB_565 bitmaps; every
     * universal image loader call in this class passes it, so initView must run before
     * updateUserCards, the slideshow or setActionBarCustomStyle load any image.
     */
    private DisplayImageOptions mOptions;
    /**
     * Index into the restaurant's digital assets of the next slide the slideshow runnable will
     * load; initImageSlider resets it to 1 because asset 0 is displayed straight away, and the
     * load callback wraps it back to 0 after the last asset.
     */
    private int mSelectedPage = 1;
    /**
     * Created on the first initImageSlider call and reused afterwards; its pending messages are
     * cleared whenever the slideshow is restarted so two cycles never run side by side.
     */
    private Handler mHandler;
    /**
     * The slideshow step posted on mHandler; onPause removes it so no slide changes are scheduled
     * while the screen is paused.
     */
    private Runnable mRunnable;
    /**
     * True while the slideshow is scheduled; the image load callbacks repost the next step only
     * while it is true, and onResume and onRestart restart the slideshow only when it is false.
     */
    private boolean mIsRunning;
    /**
     * Set once the VIEW_MENU_TYPE extra has opened its menu, so later data updates do not open it
     * again.
     */
    private boolean mMenuShown;
    /**
     * Data source for this restaurant id, obtained in onCreate; mDataSourceHandler is attached to
     * it between onResume and onPause.
     */
    private RestaurantDetailDataSource mDataSource;
    /**
     * Created only when the restaurant has specials; later data updates reuse it and pass the new
     * specials list to preloadItems instead of building a new preloader.
     */
    private SpecialsDataPreloader mSpecialsDataPreloader;
    private RelativeLayout mStarBucsLayout;
    private LinearLayout mStarBucsImage;
    private LinearLayout mNoStarbucsLayout;
    /**
     * Card number taken from the last dialog entry; createAddCard overwrites it with its own
     * argument and onUserCardUpdated copies it into the updated card, so it must hold the number
     * that was just sent.
     */
    private String mCardNumber = "";
    private ImageView starbucsCardView;
    private RelativeLayout cardImageGreen;
    private TextView mBalanceView;
    /**
     * Card chosen by updateUserCards for this restaurant's loyalty program;
     * selectCurrentRestaurantCardBalance matches balances against its number, so it has to be
     * assigned before that lookup runs.
     */
    private CustomerCard mCurrentRestaurantSupportedCard;
    /**
     * Snapshot of the signed-in customer; refreshed in onUserAccountChanged, onUserCardsChanged
     * and onActivityResult, and read by initCards and createAddCard.
     */
    private Customer mCurrentCustomer;
    private RelativeLayout mPayButton;
    private LinearLayout mBalanceLay;
    /**
     * Set by onUserSignin after the add-card click sent a signed-out user to sign in; the next
     * onUserCardsChanged opens the edit dialog when the customer has cards or the add dialog
     * otherwise, then clears it.
     */
    private boolean openAddCardDialog = false;
    private TextView mRestaurantName;
    private ViewPager mDiscountPager;
    /**
     * Discount pager adapter fetched lazily from mDiscountPager the first time unCheckDiscount
     * runs.
     */
    private com.lorlalin.core.adapters.PagerAdapter pagerAdapter;
    private ImageView img;
    private ImageView blurredImage;
    /**
     * Card targeted by the edit path of onPositiveChosen and by updateBalance; set through
     * editCard, setCard, onUpdateBalance and onEditCard.
     */
    private CustomerCard mCustomerCard;
    /**
     * Card type recorded when a card dialog is opened; onPositiveChosen calls equals on it to
     * choose between the membership request and the card requests, so every dialog opener sets it
     * before the dialog can be confirmed.
     */
    private String mCardType;
    private ImageLoader imageLoader;
    /**
     * Read once in onCreate from Utils.getShowPayFlag; together with the restaurant's
     * pay-at-counter preference it decides whether any pay button appears.
     */
    private boolean mShowPayButton = true;
    /**
     * Panel holding the order-flow buttons, assigned in initToggle; it is shown when the floating
     * order button is tapped and hidden again by the close animation, the back key or onResume.
     */
    private View restoPrefsLayout;
    /**
     * Round order button; it and restoPrefsLayout are swapped so that normally only one of the two
     * is visible.
     */
    private RelativeLayout floatingLayout;
    private TextView mRestaurantNameTitle;
    private View mViewMenuButton;
    private PullToZoomScrollViewEx scrollView;
    private TextView mOrderText;
    /**
     * Membership handed to editMemberShip from onPositiveChosen; set through setMemberShipCard
     * when a membership edit starts.
     */
    private CustomerMembership memberShipCard;
    private TextView mAddressLine;
    /**
     * Adapter of mDiscountPager; loadRewards replaces it and setPromoCode reads it back to swap in
     * a new page list.
     */
    private com.lorlalin.core.adapters.PagerAdapter discountPagerAdapter;

    /**
     * Receives restaurant updates from mDataSource while attached; each update redraws the screen
     * from the new data.
     */
    private final DataSourceHandlerV2<Restaurant> mDataSourceHandler = new DataSourceHandlerV2<Restaurant>(this) {
        @Override
        public void onDataUpdated(final DataSourceV2<Restaurant> dataSource) {
            final Restaurant restaurant = dataSource.getData();
            // onRestaurantUpdated runs first so the restaurant read later by getRestaurant() in
            // showRestaurantDetails reflects this update.
            onRestaurantUpdated(restaurant);

            // With an empty or missing specials list the preloader is left as it is, so specials
            // from an earlier update stay preloaded.
            if (CommonUtils.isNotEmpty(restaurant.getSpecials())) {
                if (mSpecialsDataPreloader == null) {
                    mSpecialsDataPreloader = new SpecialsDataPreloader(mTacitApp, restaurant, restaurant.getSpecials());
                } else {
                    mSpecialsDataPreloader.preloadItems(restaurant.getSpecials());
                }
            }
            showRestaurantDetails();
            createPlusControlMenu();
            // The menu type comes from the launching intent; since mMenuShown is saved across
            // recreation, a restored activity that already opened the menu does not open it a
            // second time.
            if (!mMenuShown && getIntent().hasExtra("VIEW_MENU_TYPE")) {
                mMenuShown = true;
                performMenuCommand(prepareCommand(new ViewMenuCommand(
                        getIntent().getIntExtra("VIEW_MENU_TYPE", 0))));
            }
        }

        @Override
        public boolean finishOnCancel() {
            return true;
        }
    };
    /**
     * Assigned in initCards and null until then; card callbacks check it and call initCards
     * instead when it is still null.
     */
    ViewPager cardsPager;
    /**
     * Static flag set true in onCreate and false in onPause, readable without an instance of this
     * activity.
     */
    public static boolean isActive = false;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The activity transitions feature has to be requested before super.onCreate and
        // setContentView create the window content, and exists only from Lollipop on.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        }
        super.onCreate(savedInstanceState);
        isActive = true;
        // When a restaurant is locked in app preferences (non-zero id) the action bar gets the
        // menu icon as its logo.
        if (getAppPreferences().getLockedRestaurantId() != 0 && getSupportActionBar() != null) {
            getSupportActionBar().setLogo(R.drawable.ic_menu_icon);
        }
        // Launched from a receipt, the screen returns result 112211 and finishes; finish() does
        // not return early, so the rest of onCreate still runs.
        if (getIntent().hasExtra("from_receipt")) {
            setResult(112211);
            finish();
        }

        mShowPayButton = Utils.getShowPayFlag(this);

        // The restaurant comes from the base class before any reload, so it must already be
        // present when onCreate runs.
        final int restaurantId = getRestaurant().getId();
        final Restaurant restaurant = getRestaurant();
        imageLoader = new ImageLoader(this);


        // Only mMenuShown is restored here; everything else is rebuilt from the restaurant data.
        if (savedInstanceState != null) {
            mMenuShown = savedInstanceState.getBoolean(KEY_MENU_SHOWN);
        }

        setContentView(R.layout.activity_restaurant_detail_redesign_new);
        // The enter transition is held back until the first pre-draw, when the listener removes
        // itself and starts it, so shared elements animate against a laid-out view hierarchy.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            postponeEnterTransition();
            final View decor = getWindow().getDecorView();
            decor.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            decor.getViewTreeObserver().removeOnPreDrawListener(this);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                startPostponedEnterTransition();
                            }
                            return true;
                        }
                    });
        }
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final View back = findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing after the transition plays the shared-element return animation instead
                // of closing at once.
                supportFinishAfterTransition();
            }
        });
        // A transparent action bar lets the header image show behind the toolbar.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        blurredImage = (ImageView) findViewById(R.id.restaurantImageViewBlur);
        LinearLayout blurredImageLay = (LinearLayout) findViewById(R.id.toolbar_bg);
        final View separatorLine = findViewById(R.id.separator_line_v2);
        if (separatorLine != null) {
            separatorLine.setBackgroundColor(Utils.getSelectedBrandBarColor(this));
        }
        mRestaurantNameTitle = (TextView) findViewById(R.id.restaurant_name_title);

        final ImageView restaurantImageViewbg = (ImageView) findViewById(R.id.restaurantImageViewbg);

        scrollView = (PullToZoomScrollViewEx) findViewById(R.id.pull_to_zoom_scroll_view_detail);
        int mScreenHeight;
        int mScreenWidth;
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mScreenHeight = displayMetrics.heightPixels;
        mScreenWidth = displayMetrics.widthPixels;
        // The zoom header takes full width and 45% of the screen height; on a 1080 by 1920 px
        // screen that is 1080 by 864 px.
        final LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(mScreenWidth, (int) (mScreenHeight * 0.45));
        scrollView.setHeaderLayoutParams(headerParams);
        scrollView.setTitle(mRestaurantNameTitle);
        scrollView.setView(blurredImageLay);
        CoordinatorLayout.LayoutParams imageBgParams = null;
        if (restaurantImageViewbg != null) {
            imageBgParams = (CoordinatorLayout.LayoutParams) restaurantImageViewbg.getLayoutParams();
        }
        // The background image is sized to match the header: display width by 45% of display
        // height.
        imageBgParams.width = Utils.getDisplayWidth(this);
        imageBgParams.height = (int) ((Utils.getDisplayHeight(this)) * 0.45);

        restaurantImageViewbg.setLayoutParams(imageBgParams);

        // Only the first digital asset is used for the background image; assets after it appear in
        // the slideshow.
        if (getRestaurant().getDigitalAssets() != null && !getRestaurant().getDigitalAssets().isEmpty()) {
            imageLoader.DisplayImage(ImageUtils.getImageD2XFullPath(RestaurantDetailActivity.this, getRestaurant().getDigitalAssets().get(0)), restaurantImageViewbg);
        }
        // initView must run before the calls below and before showRestaurantDetails, because it
        // builds mOptions and assigns floatingLayout, mAddressLine, mRestaurantName and
        // mDiscountPager.
        initView();

        setActionBarBg();
        setActionBarCustomStyle();
        showHideOrderFlowsIcons();
        // With the landing_detail extra the screen shows the bottom tab bar and hides its back
        // arrow.
        if (getIntent().hasExtra("landing_detail")) {
            initTabs();
            findViewById(R.id.back).setVisibility(View.GONE);
        }
        // A fresh start asks the data source to reload; after recreation no reload is requested
        // here and data arrives through the listener attached in onResume.
        mDataSource = getDataManager().getRestaurantDetailDataSource(restaurantId);
        if (savedInstanceState == null) {
            mDataSource.reloadData(false, false);
        }


        // A preloader is started from the restaurant held at creation; a later data update reuses
        // it through preloadItems.
        if ((restaurant != null) &&
                CommonUtils.isNotEmpty(restaurant.getSpecials())) {

            mSpecialsDataPreloader = new SpecialsDataPreloader(getTacitApp(), restaurant, restaurant.getSpecials());
        }
        final TextView news = (TextView) findViewById(R.id.newsView);
        news.setTextColor(Utils.getBrandActiveColor(this));
        final TextView newsText = (TextView) findViewById(R.id.newsTextView);
        boolean showNews = true;
        // News is hidden once its expiry time is before now; with no expiry set it is shown
        // whenever the text is non-empty.
        if (restaurant.getNewsExpiryDatetime() != null) {
            final Date expiryDatetime = Utils.parseDate(restaurant.getNewsExpiryDatetime());
            if (expiryDatetime.before(new Date())) {
                showNews = false;
            }
        }
        if (restaurant.getNewsText() != null && showNews && !restaurant.getNewsText().isEmpty()) {
            newsText.setText(restaurant.getNewsText());
            news.setVisibility(View.VISIBLE);
            newsText.setVisibility(View.VISIBLE);
        } else {
            news.setVisibility(View.GONE);
            newsText.setVisibility(View.GONE);
        }

        mStarBucsLayout = (RelativeLayout) findViewById(R.id.starbuc_layout);
        mPayButton = (RelativeLayout) findViewById(R.id.layout_pay_button);
        // The pay button hands off to BarcodeController to show the barcode.
        mPayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                createDataController(BarcodeController.class).showBarcode();
            }
        });

        mStarBucsImage = (LinearLayout) findViewById(R.id.starbuc_image);

        mNoStarbucsLayout = (LinearLayout) findViewById(R.id.no_starbucs_layout);
        cardImageGreen = (RelativeLayout) findViewById(R.id.card_image_green);
        final ImageView editCardView = (ImageView) findViewById(R.id.edit_card);
        starbucsCardView = (ImageView) findViewById(R.id.starbuc_image_view);
        final LinearLayout addStarbucsCard = (LinearLayout) findViewById(R.id.add_starbuck_card_lay);
        mBalanceView = (TextView) findViewById(R.id.balance_view);
        mBalanceLay = (LinearLayout) findViewById(R.id.balance_lay);
        mCurrentCustomer = getCustomerManager().getCustomer();


        // A signed-in, non-guest customer gets an add dialog masked with the gift program's card
        // format and mCardType set to Gift; a guest or no customer goes to SignInActivity with
        // open_add_popup and registers this activity as the sign-in listener, so onUserSignin arms
        // openAddCardDialog.
        addStarbucsCard.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                final CustomerServiceManager customerManager = getCustomerManager();
                if (customerManager.getCustomer() != null) {
                    if (!customerManager.getCustomer().isGuest()) {
                        final String title = getResources().getString(R.string.add_starbucs_card);
                        final String defaultText = "";
                        final String mask = restaurant.getGiftProgram().getCardNumberFormat();
                        final String positiveBtnText = getResources().getString(R.string.lbl_add);
                        final EditTextDialogFragment dialogFragment = EditTextDialogFragment.newInstance(title, defaultText, mask, positiveBtnText, "", false);
                        mCardType = Card.CardType.Gift.name();
                        dialogFragment.setDisplayCloseIcon(true);
                        dialogFragment.show(RestaurantDetailActivity.this);
                    } else {
                        final Intent intent = new Intent(RestaurantDetailActivity.this, SignInActivity.class);
                        SigninActivityFirstScreen.setUserSigninListener(RestaurantDetailActivity.this);
                        intent.putExtra("open_add_popup", true);
                        startActivity(intent);
                    }
                } else {
                    final Intent intent = new Intent(RestaurantDetailActivity.this, SignInActivity.class);
                    SigninActivityFirstScreen.setUserSigninListener(RestaurantDetailActivity.this);
                    intent.putExtra("open_add_popup", true);
                    startActivity(intent);
                }

            }
        });

        // The card panel is shown only when the gift program has a restaurant id other than -1 and
        // the app name equals a fixed value; guests and signed-out users see the add prompt, and
        // signed-in users with cards go through updateUserCards.
        if (getRestaurant().getGiftProgram() != null) {
            if ((getRestaurant().getGiftProgram().getRestaurantId() != -1) && (getTacitApp().getName().equals("Tap2eat"))) {
                if (mCurrentCustomer != null) {
                    if (mCurrentCustomer.isGuest()) {
                        mStarBucsLayout.setVisibility(View.VISIBLE);
                        mStarBucsImage.setVisibility(View.GONE);
                        mNoStarbucsLayout.setVisibility(View.VISIBLE);
                    } else {
                        // A signed-in customer with an empty card list gets no change here; the
                        // panel keeps its layout defaults.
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
        // Runs now with the restaurant already held, and again from mDataSourceHandler after every
        // update.
        showRestaurantDetails();

        createPlusControlMenu();
    }

    /**
     * Tints the five floating action buttons with the brand colour and shows or hides the three
     * order-type icons according to the text-only setting.
     */
    private void showHideOrderFlowsIcons() {
        final FloatingActionButton orderTypeTakeOutIcon = (FloatingActionButton) findViewById(R.id.take_out_image);
        final FloatingActionButton orderTypeDineInIcon = (FloatingActionButton) findViewById(R.id.dine_in_image);
        final FloatingActionButton orderTypeDeliveryIcon = (FloatingActionButton) findViewById(R.id.delivery_image);
        final FloatingActionButton orderTypePayIcon = (FloatingActionButton) findViewById(R.id.pay_icon_image);
        final FloatingActionButton browserIcon = (FloatingActionButton) findViewById(R.id.browse_image);

        // The state spec {0} matches every state, so this one-entry list applies the brand colour
        // to the button in all states.
        orderTypeDeliveryIcon.setBackgroundTintList(new ColorStateList(new int[][]{{0}},
                new int[]{Utils.getBrandActiveColor(this)}));
        orderTypePayIcon.setBackgroundTintList(new ColorStateList(new int[][]{{0}},
                new int[]{Utils.getBrandActiveColor(this)}));
        orderTypeTakeOutIcon.setBackgroundTintList(new ColorStateList(new int[][]{{0}},
                new int[]{Utils.getBrandActiveColor(this)}));
        orderTypeDineInIcon.setBackgroundTintList(new ColorStateList(new int[][]{{0}},
                new int[]{Utils.getBrandActiveColor(this)}));
        browserIcon.setBackgroundTintList(new ColorStateList(new int[][]{{0}},
                new int[]{Utils.getBrandActiveColor(this)}));

        final TextView orderTypeDineinTxt = findTextView(R.id.dine_in_text);
        final TextView orderTypeTakeoutTxt = findTextView(R.id.take_out_text);
        final TextView orderTypeDeliveryTxt = findTextView(R.id.delivery_text);

        assert orderTypeTakeOutIcon != null;
        assert orderTypeDineInIcon != null;
        assert orderTypeDeliveryIcon != null;

        // With the text-only setting the icons are hidden; otherwise they are shown and the labels
        // are limited to a single line.
        if (getTacitApp().getSettings().getOrderFlowTextOnly()) {
            orderTypeTakeOutIcon.setVisibility(View.GONE);
            orderTypeDineInIcon.setVisibility(View.GONE);
            orderTypeDeliveryIcon.setVisibility(View.GONE);
        } else {
            orderTypeTakeOutIcon.setVisibility(View.VISIBLE);
            orderTypeDineInIcon.setVisibility(View.VISIBLE);
            orderTypeDeliveryIcon.setVisibility(View.VISIBLE);
            orderTypeDineinTxt.setSingleLine();
            orderTypeTakeoutTxt.setSingleLine();
            orderTypeDeliveryTxt.setSingleLine();
        }


    }

    /**
     * Builds the single-flow button row used instead of the panel: initToggle calls it when there
     * are no menu types, no accepted flows and pay-at-counter, or exactly one menu type without
     * pay-at-counter. It hides the panel and floating button and enables only the buttons whose
     * preference flags allow them.
     */
    public void showHideSingleOrderFlowsButtons(List<Integer> menuTypes) {
        restoPrefsLayout.setVisibility(View.GONE);
        floatingLayout.setVisibility(View.GONE);
        LinearLayout singleLay = (LinearLayout) findViewById(R.id.single_flow_lay);
        if (singleLay != null && getIntent().hasExtra("landing_detail")) {
            CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) singleLay.getLayoutParams();
            // Margins are raw pixels, not dp, so the gap changes with screen density.
            p.setMargins(0, 0, 48, 150);
            singleLay.setLayoutParams(p);
        }
        final ImageView orderTypeTakeOutIcon = (ImageView) findViewById(R.id.take_out_image_single_flow);
        final ImageView orderTypeDineInIcon = (ImageView) findViewById(R.id.dine_in_image_single_flow);
        final ImageView orderTypeDeliveryIcon = (ImageView) findViewById(R.id.delivery_image_single_flow);
        final ImageView orderTypePayIcon = (ImageView) findViewById(R.id.pay_icon_image_single_flow);
        final LinearLayout dineIn = (LinearLayout) findViewById(R.id.dine_in_layout_single_flow);
        final LinearLayout deliveryL = (LinearLayout) findViewById(R.id.delivery_layout_single_flow);
        final LinearLayout takeOut = (LinearLayout) findViewById(R.id.take_out_layout_single_flow);
        final RelativeLayout pay = (RelativeLayout) findViewById(R.id.layout_pay_button_single);

        // The same drawable instance backs all four buttons, so the brand colour filter set on it
        // applies to each of them.
        final Drawable drawable = getResources().getDrawable(R.drawable.order_button_round);
        drawable.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));
        dineIn.setBackground(drawable);
        deliveryL.setBackground(drawable);
        takeOut.setBackground(drawable);
        pay.setBackground(drawable);

        dineIn.setOnClickListener(this);
        deliveryL.setOnClickListener(this);
        takeOut.setOnClickListener(this);
        pay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                createDataController(BarcodeController.class).showBarcode();
            }
        });

        // Sizes scale with display width; on a 1080 px display dine-in is 415 by 157 px (1080 /
        // 2.6, then / 2.63).
        RelativeLayout.LayoutParams dineInParams = (RelativeLayout.LayoutParams) dineIn.getLayoutParams();
        dineInParams.width = (int) (Utils.getDisplayWidth(this) / 2.6);
        dineInParams.height = (int) ((Utils.getDisplayWidth(this) / 2.6) / 2.63);
        dineIn.setLayoutParams(dineInParams);

        LinearLayout.LayoutParams payParams = (LinearLayout.LayoutParams) pay.getLayoutParams();
        // Pay, delivery and take-out each get a third of the width: 360 by 136 px on a 1080 px
        // display.
        payParams.width = (int) (Utils.getDisplayWidth(this) / 3.0);
        payParams.height = (int) ((Utils.getDisplayWidth(this) / 3.0) / 2.63);
        pay.setLayoutParams(payParams);

        LinearLayout.LayoutParams sideParams = (LinearLayout.LayoutParams) deliveryL.getLayoutParams();
        sideParams.width = (int) (Utils.getDisplayWidth(this) / 3.0);
        sideParams.height = (int) ((Utils.getDisplayWidth(this) / 3.0) / 2.63);
        deliveryL.setLayoutParams(sideParams);

        sideParams = (LinearLayout.LayoutParams) takeOut.getLayoutParams();
        sideParams.width = (int) (Utils.getDisplayWidth(this) / 3.0);
        sideParams.height = (int) ((Utils.getDisplayWidth(this) / 3.0) / 2.63);
        takeOut.setLayoutParams(sideParams);

        LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) orderTypeTakeOutIcon.getLayoutParams();
        // Icons are the button width divided by 4.83 with a 1.45 aspect ratio: 74 by 51 px on a
        // 1080 px display.
        iconParams.width = (int) (Utils.getDisplayWidth(this) / 3.0 / 4.83);
        iconParams.height = (int) ((Utils.getDisplayWidth(this) / 3.0 / 4.83) / 1.45);
        orderTypeTakeOutIcon.setLayoutParams(iconParams);

        iconParams = (LinearLayout.LayoutParams) orderTypeDineInIcon.getLayoutParams();
        iconParams.width = (int) (Utils.getDisplayWidth(this) / 3.0 / 4.83);
        iconParams.height = (int) ((Utils.getDisplayWidth(this) / 3.0 / 4.83) / 1.45);
        orderTypeDineInIcon.setLayoutParams(iconParams);

        iconParams = (LinearLayout.LayoutParams) orderTypeDeliveryIcon.getLayoutParams();
        iconParams.width = (int) (Utils.getDisplayWidth(this) / 3.0 / 4.83);
        iconParams.height = (int) ((Utils.getDisplayWidth(this) / 3.0 / 4.83) / 1.45);
        orderTypeDeliveryIcon.setLayoutParams(iconParams);

        final TextView orderTypeDineinTxt = findTextView(R.id.dine_in_text_single_flow);
        final TextView orderTypeTakeoutTxt = findTextView(R.id.take_out_text_single_flow);
        final TextView orderTypeDeliveryTxt = findTextView(R.id.delivery_text_single_flow);
        final TextView payTypeDeliveryTxt = findTextView(R.id.pay_button_text_single);

        assert orderTypeTakeOutIcon != null;
        assert orderTypeDineInIcon != null;
        assert orderTypeDeliveryIcon != null;

        if (getTacitApp().getSettings().getOrderFlowTextOnly()) {
            orderTypeTakeOutIcon.setVisibility(View.GONE);
            orderTypeDineInIcon.setVisibility(View.GONE);
            orderTypeDeliveryIcon.setVisibility(View.GONE);
        } else {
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

        List<Menu> takeout = new ArrayList<Menu>();
        List<Menu> delivery = new ArrayList<Menu>();

        final ImageView imageViewClockTakeOut = (ImageView) findViewById(R.id.take_out_clock_single_flow);
        final ImageView imageViewClockDelivery = (ImageView) findViewById(R.id.delivery_prep_clock_single_flow);

        // Each available menu type enables its button only when the matching preference flag is
        // also set; take-out and delivery also collect their filtered menus, which feed the
        // preparation-time labels below.
        for (final Integer menuType : menuTypes) {

            switch (menuType) {
                case MENU_TYPE_TAKE_OUT: {
                    if (getRestaurant().getPreferences().getTakeOutFlag()) {
                        takeOutToggle.setOnClickListener(this);
                        takeOutToggle.setVisibility(View.VISIBLE);
                        takeOutToggleMain.setVisibility(View.VISIBLE);
                        takeout = RestaurantUtils.getFilteredMenus(getOrderManager(), getRestaurant(), menuType, false);


                    }
                    break;
                }
                case MENU_TYPE_DELIVERY: {
                    if (getRestaurant().getPreferences().getDeliveryFlag()) {
                        deliveryToggle.setOnClickListener(this);
                        deliveryToggle.setVisibility(View.VISIBLE);
                        deliveryToggleMain.setVisibility(View.VISIBLE);
                        delivery = RestaurantUtils.getFilteredMenus(getOrderManager(), getRestaurant(), menuType, false);

                    }
                    break;
                }
                case MENU_TYPE_DINE_IN: {
                    if (getRestaurant().getPreferences().getInRestaurantOrderFlag() || getRestaurant().getPreferences().getQuickOrderFlag()) {
                        inRestaurantToggle.setOnClickListener(this);
                        inRestaurantToggle.setVisibility(View.VISIBLE);
                        inRestaurantToggleMain.setVisibility(View.VISIBLE);
                    }
                    // When all info is loaded and in-restaurant ordering is off, the dine-in label
                    // shows the quick order type text instead of its default.
                    if (getRestaurant().isAllInfoLoaded() && !getRestaurant().getPreferences().getInRestaurantOrderFlag()) {
                        ((TextView) inRestaurantToggle.findViewById(R.id.dine_in_text_single_flow)).setText(getRestaurant().getQuickOrderType().toString());
                    }
                }
            }
        }
        // The pay button appears only when the restaurant accepts pay at counter and
        // mShowPayButton is set; nothing here hides it otherwise.
        if (getRestaurant().getPreferences().getPayAtCounterFlag() && mShowPayButton) {
            payToggleMain.setVisibility(View.VISIBLE);
            pay.setVisibility(View.VISIBLE);
        }

        // A variable lead time for take-out hides both the take-out and the delivery preparation
        // labels.
        if (getRestaurant().getVarLeadTime(MENU_TYPE_TAKE_OUT)) {
            View takeoutPrepTimeLbl = findViewById(R.id.take_out_prep_time_lbl);
            View deliveryPrepTimeLbl = findViewById(R.id.delivery_prep_time_lbl);
            takeoutPrepTimeLbl.setVisibility(View.GONE);
            deliveryPrepTimeLbl.setVisibility(View.GONE);

        } else {
            View takeoutPrepTimeLbl = findViewById(R.id.take_out_prep_time_lbl);
            takeoutPrepTimeLbl.getBackground().setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));
            View deliveryPrepTimeLbl = findViewById(R.id.delivery_prep_time_lbl);
            deliveryPrepTimeLbl.getBackground().setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));
            TextView takeoutPrepTimeLblTv = (TextView) findViewById(R.id.take_out_prep_time_lbl_tv);
            TextView deliveryPrepTimeLblTv = (TextView) findViewById(R.id.delivery_prep_time_lbl_tv);
            // The earliest open time across menus starts from the first menu and keeps the
            // earliest non-null time in the loop; for menus opening at 11:00, 10:30 and none, the
            // result is 10:30.
            Date nearestAvailableTimeTakeOut = null;
            if (takeout != null && !takeout.isEmpty()) {
                nearestAvailableTimeTakeOut = RestaurantUtils.getNearestAvailableTime(getRestaurant(), RestaurantUtils.getTimeFramesForToday(getRestaurant(), takeout.get(0).getAvailabilitySchedule()));
            }

            for (Menu m : takeout) {
                Date nearestAvailableTime = RestaurantUtils.getNearestAvailableTime(getRestaurant(), RestaurantUtils.getTimeFramesForToday(getRestaurant(), m.getAvailabilitySchedule()));
                if (nearestAvailableTime != null && (nearestAvailableTimeTakeOut == null || nearestAvailableTime.compareTo(nearestAvailableTimeTakeOut) < 0)) {
                    nearestAvailableTimeTakeOut = nearestAvailableTime;

                }
            }
            // Calendar.getTime returns an absolute instant whatever the zone, so the comparisons
            // below compare instants and the zone only matters for formatting.
            Calendar c = new GregorianCalendar(getRestaurant().getTimeZone());
            Date now = c.getTime();
            if (nearestAvailableTimeTakeOut == null) {
                takeoutPrepTimeLbl.setVisibility(View.GONE);
            } else {
                // If the earliest time has passed the label shows the pick-up increment; if it is
                // still ahead it shows that time and hides the clock icon; an exactly equal time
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

            Date nearestAvailableTime = null;
            if (delivery != null && !delivery.isEmpty()) {
                nearestAvailableTime = RestaurantUtils.getNearestAvailableTime(getRestaurant(), RestaurantUtils.getTimeFramesForToday(getRestaurant(), delivery.get(0).getAvailabilitySchedule()));
            }

            // Same earliest-time search as take-out, applied to the delivery menus.
            for (Menu m : delivery) {
                Date nearest = RestaurantUtils.getNearestAvailableTime(getRestaurant(), RestaurantUtils.getTimeFramesForToday(getRestaurant(), m.getAvailabilitySchedule()));
                if (nearest != null && (nearestAvailableTime == null || nearest.compareTo(nearestAvailableTime) < 0)) {
                    nearestAvailableTime = nearest;

                }
            }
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
     * Opens the card dialog prefilled with the customer's card for this restaurant and a Save
     * button; because the button text is not the add label, onPositiveChosen takes the edit path
     * with mCustomerCard.
     */
    private void openEditDialog() {
        String defaultText = "";
        String mask = "";
        final String title = getResources().getString(R.string.enter_starbucks_card_number);
        final String positiveBtnText = getResources().getString(R.string.save);
        // A gift program restaurant id of -1 leaves the mask empty.
        if (getRestaurant().getGiftProgram().getRestaurantId() != -1) {
            mask = getRestaurant().getGiftProgram().getCardNumberFormat();
        }
        if ((getCustomerManager().getCustomer() != null) && (getCustomerManager().getCustomer().getCustomerCards().size() != 0)) {
            // The selector returns an empty CustomerCard when none matches, so card is never null
            // here.
            final CustomerCard card = selectCurrentRestaurantSupportedCards(getCustomerManager().getCustomer().getCustomerCards());
            if (card != null) {
                defaultText = Utils.toCreditCardFormat(card.getNumber());
            }
        }
        final EditTextDialogFragment dialogFragment = EditTextDialogFragment.newInstance(title, defaultText, mask, positiveBtnText, "", false, true);
        mCardType = Card.CardType.Gift.name();
        dialogFragment.setDisplayCloseIcon(true);
        dialogFragment.show(RestaurantDetailActivity.this);
    }

    /**
     * Refreshes the card panel for a signed-in customer: with no cards it shows the add prompt;
     * with cards it requests balances with this activity as listener, loads the restaurant logo,
     * picks the supported card and shows its balance.
     */
    private void updateUserCards() {
        if ((getRestaurant().getGiftProgram() != null) && (getTacitApp().getName().equals("Tap2eat"))) {
            if (getRestaurant().getGiftProgram().getRestaurantId() != -1) {
                final CustomerServiceManager customerManager = getCustomerManager();
                if (customerManager.getCustomer() != null) {
                    mStarBucsLayout.setVisibility(View.VISIBLE);
                    // The card frame is set to 180 by 115 and the logo to 70 by 50 through
                    // Utils.pxToDp.
                    final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utils.pxToDp(this, 180), Utils.pxToDp(this, 115));
                    cardImageGreen.setLayoutParams(lp);
                    final List<CustomerCard> cards = customerManager.getCustomer().getCustomerCards();
                    if ((cards == null) || (cards.size() == 0)) {
                        mStarBucsImage.setVisibility(View.GONE);
                        mNoStarbucsLayout.setVisibility(View.VISIBLE);
                    } else {
                        getCustomerManager().getCustomerCardsBalance(getRestaurant(), this);
                        final RelativeLayout.LayoutParams cardViewParams = (RelativeLayout.LayoutParams) starbucsCardView.getLayoutParams();
                        cardViewParams.width = Utils.pxToDp(this, 70);
                        cardViewParams.height = Utils.pxToDp(this, 50);
                        starbucsCardView.setLayoutParams(cardViewParams);
                        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(ImageUtils.getImageL2XFullPath(this, getRestaurant().getLogoDigitalAssets()), starbucsCardView, mOptions);
                        // Must run before the balance lookup, which matches balances by this
                        // card's number.
                        mCurrentRestaurantSupportedCard = selectCurrentRestaurantSupportedCards(cards);
                        final PaymentCardBalance currentBalance = selectCurrentRestaurantCardBalance(customerManager.getCustomer().getCustomerCardsBalance());
                        // A total amount of zero or more shows the available amount after a dollar
                        // sign; a negative total hides the balance row.
                        if (currentBalance.getTotalAmount() >= 0) {
                            mBalanceLay.setVisibility(View.VISIBLE);
                            mBalanceView.setText("$" + String.valueOf(currentBalance.getTotalAvailableAmount()));
                        } else {
                            mBalanceLay.setVisibility(View.GONE);
                        }
                        mStarBucsImage.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                mStarBucsImage.setVisibility(View.GONE);
                mNoStarbucsLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mStarBucsLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Each resume shows the floating order button with the panel closed, reattaches the data
     * listener and restarts the slideshow if onPause stopped it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        floatingLayout.setVisibility(View.VISIBLE);
        restoPrefsLayout.setVisibility(View.GONE);
        mDataSource.addListener(mDataSourceHandler);
        if (!mIsRunning) {
            initImageSlider();
        }
    }

    @Override
    protected void onPause() {
        // Slideshow callbacks are removed before pausing so no image load or repost happens while
        // the screen is paused.
        if (mIsRunning) {
            mHandler.removeCallbacks(mRunnable);
            mIsRunning = false;
        }
        isActive = false;
        super.onPause();
        mDataSource.removeListener(mDataSourceHandler);
        // Only when finishing, and only if the restaurant has discounts, the restaurant is cached
        // in the data source.
        if (isFinishing()) {
            final Restaurant restaurant = getRestaurant();
            if (restaurant != null && !restaurant.getDiscounts().isEmpty()) {
                mDataSource.cacheData(restaurant);
            }

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onResume runs right after this and checks mIsRunning too, so the slideshow is started
        // once, not twice.
        if (!mIsRunning) {
            initImageSlider();
        }

    }


    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_MENU_SHOWN, mMenuShown);
    }

    /**
     * On any account change the customer snapshot is refreshed and the restaurant reloaded; on
     * sign-out the card panel is redrawn, and a non-guest outside client app scope has its cards
     * fetched, which leads to onUserCardsChanged.
     */
    @Override
    protected void onUserAccountChanged(final Customer customerProfile, final boolean signedIn, final boolean signedOut) {
        super.onUserAccountChanged(customerProfile, signedIn, signedOut);
        mCurrentCustomer = getCustomerManager().getCustomer();
        if (signedOut) {
            updateUserCards();
        }

        mDataSource.reloadData(false, true);
        if (mCurrentCustomer != null && !mCurrentCustomer.isGuest())
            if (!getTacitApp().getSettings().isClientAppScope()) {
                getCustomerManager().getCustomerCards(this, mCurrentCustomer);
            }
    }

    /**
     * Builds the image options, the floating order button and the address, name and discount pager
     * views that later setup methods depend on.
     */
    private void initView() {
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565).build();
        floatingLayout = (RelativeLayout) findViewById(R.id.floating_layout);
        mOrderText = (TextView) findViewById(R.id.order_txt);
        final Drawable drawable = getResources().getDrawable(R.drawable.order_button_round);
        drawable.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));
        floatingLayout.setBackground(drawable);
        final ImageView orderIcon = (ImageView) findViewById(R.id.order_icon);
        final Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeIn.setFillAfter(true);

        floatingLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the floating button swaps it for the order-flow panel; the close button,
                // back key or onResume swap them back.
                floatingLayout.setVisibility(View.GONE);
                restoPrefsLayout.setVisibility(View.VISIBLE);

            }
        });

        //creating layout programmatically
        CoordinatorLayout.LayoutParams floatingParams = (CoordinatorLayout.LayoutParams) floatingLayout.getLayoutParams();
        // Width is display / 3.5 and height that / 2.63: 308 by 117 px on a 1080 px display;
        // landing_detail also shifts it up 240 px.
        floatingParams.width = (int) (Utils.getDisplayWidth(this) / 3.5);
        floatingParams.height = (int) ((Utils.getDisplayWidth(this) / 3.5) / 2.63);
        if (getIntent().hasExtra("landing_detail")) {
            floatingParams.setMargins(0, -240, 0, 0);
        }
        floatingLayout.setLayoutParams(floatingParams);

        RelativeLayout.LayoutParams orderIconParams = (RelativeLayout.LayoutParams) orderIcon.getLayoutParams();
        // The icon is the button width / 4.83 with a 1.45 ratio: 63 by 44 px on a 1080 px display.
        orderIconParams.width = (int) (Utils.getDisplayWidth(this) / 3.5 / 4.83);
        orderIconParams.height = (int) ((Utils.getDisplayWidth(this) / 3.5 / 4.83) / 1.45);
        orderIcon.setLayoutParams(orderIconParams);


        mAddressLine = (TextView) findViewById(R.id.restaurant_address);
        mRestaurantName = (TextView) findViewById(R.id.restaurant_name);
        final View separator = findViewById(R.id.separator_line);
        separator.setBackgroundColor(Utils.getSelectedBrandBarColor(this));
        // Address clicks reach onClick(View), which opens navigation to the restaurant.
        mAddressLine.setOnClickListener(this);
        mDiscountPager = (ViewPager) findViewById(R.id.discount_pager);
        mDiscountPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
    }

    /**
     * Redraws the whole screen from getRestaurant(); called from onCreate and after every data
     * update, so each step must tolerate running repeatedly.
     */
    private void showRestaurantDetails() {
        final Restaurant restaurant = getRestaurant();
        // Restarting the slideshow first clears any pending step, so repeated calls do not stack
        // cycles.
        initImageSlider();
        checkIfOrderExpired();
        //setting loyalty card as a payment program
        if (getTacitApp().getSettings().getSignUpWithLoyalty() && getCustomerManager().getCustomer() != null && !getCustomerManager().getCustomer().isGuest()) {
            final List<PaymentCardProgram> paymentCardPrograms = getCustomerManager().getCustomer().getAllPaymentPrograms();
            if (paymentCardPrograms != null) {
                for (final PaymentCardProgram p : paymentCardPrograms) {
                    if (p.getProgramType().equals("Loyalty")) {
                        getRestaurant().setLoyaltyProgram(Utils.toLoyaltyProgram(p));
                    } else if (p.getProgramType().equals("Gift")) {
                        getRestaurant().setGiftProgram(Utils.toGiftProgram(p));
                    } else if (p.getProgramType().equals("LoyaltyAndGift")) {
                        getRestaurant().setLoyaltyAndGiftProgram(Utils.toLoyaltyAndGiftProgram(p));
                    }
                }
            }
        }

        // Only a non-guest customer whose card list is null triggers a balance request; a guest,
        // no customer or a loaded card list does nothing here.
        if (mCurrentCustomer != null && !mCurrentCustomer.isGuest())
            if (mCurrentCustomer != null && !mCurrentCustomer.isGuest()
                    && mCurrentCustomer.getCustomerCards() != null) {

            } else {
                getCustomerManager().getCustomerCardsBalance(getRestaurant(), this);
            }
        // The cards pager is built when a loyalty or gift program has a non-zero id, or when
        // Membership is a supported payment type for the current menu type.
        if (((restaurant.getLoyaltyProgram() != null) && (restaurant.getLoyaltyProgram().getProgramId() != 0)) || ((restaurant.getGiftProgram() != null) && (restaurant.getGiftProgram().getProgramId() != 0)) || restaurant.getSupportedPaymentTypes(getMenuType()).contains(Restaurant.PaymentType.Membership)) {
            initCards();
        }
        final Address address = restaurant.getAddress();
        mAddressLine.setText(address.getAddressLine1());
        mRestaurantName.setText(restaurant.getName());
        mRestaurantNameTitle.setText(restaurant.getName());
        final ImageView callIcn = (ImageView) findViewById(R.id.call_icn);


        // The call icon is shown and wired only when Utils.canMakeCall accepts the address.
        if (Utils.canMakeCall(this, address)) {
            callIcn.setVisibility(View.VISIBLE);
            callIcn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Utils.makeCall(RestaurantDetailActivity.this, address);
                }
            });
        } else {
            callIcn.setVisibility(View.GONE);
        }


        final ImageView shareWithFriendsIcon = (ImageView) findViewById(R.id.icon_share_with_friends);
        if (shareWithFriendsIcon != null) {
            final Discount shareWithFriendsDiscount = restaurant.getShareWithFriendsDiscount();

            // With no share discount the icon is hidden and its listener and image cleared; with
            // one, it is shown only under the restaurant-level share setting and otherwise left as
            // it was.
            if (shareWithFriendsDiscount == null) {
                shareWithFriendsIcon.setVisibility(View.GONE);
                shareWithFriendsIcon.setOnClickListener(null);
                shareWithFriendsIcon.setImageDrawable(null);
            } else if (getTacitApp().getSettings().isShareWithFriendsRestaurantLevel()) {
                shareWithFriendsIcon.setVisibility(View.VISIBLE);
                shareWithFriendsIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        createDataController(ShareWithFriendsController.class).gotoShareWithFriends();
                    }
                });

                // The icon pulses from 1.1 to 1.0 scale over 500 ms.
                final AnimatedScaleDrawable pulseDrawable = new AnimatedScaleDrawable(getResources().getDrawable(R.drawable.share_btn));
                pulseDrawable.setFromScale(1.1f);
                pulseDrawable.setToScale(1.0f);
                pulseDrawable.setInterpolator(new Interpolator() {
                    float cycles = 2.f;
                    Interpolator interpolator = new AccelerateInterpolator();

                    @Override
                    public float getInterpolation(float input) {
                        // Multiplying by two and taking the remainder runs the accelerate curve
                        // twice per cycle: input 0.25 and 0.75 both map to 0.5.
                        input = input * cycles % 1.0f;
                        return interpolator.getInterpolation(input);
                    }
                });

                pulseDrawable.setDuration(500);
                shareWithFriendsIcon.setImageDrawable(pulseDrawable);

                pulseDrawable.start();

            }
        }

        mViewMenuButton = findViewById(R.id.viewMenuButton);
        mViewMenuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view menu button opens the menu for the current menu type.
                performMenuCommand(prepareCommand(new ViewMenuCommand(getMenuType())));
            }
        });


        // A restaurant in another time zone shows the alert banner with its name; otherwise the
        // banner is hidden.
        if (restaurant.isInAnotherTimeZone()) {
            findLinearLayout(R.id.alert_dialog_other_time_zone).setVisibility(View.VISIBLE);
            findTextView(R.id.alert_text).setText(String.format(getString(R.string.dialog_restaurant_is_in_other_time_zone), restaurant.getName()));
        } else {
            findLinearLayout(R.id.alert_dialog_other_time_zone).setVisibility(View.GONE);
        }
        // initToggle assigns restoPrefsLayout, which onResume and onKeyDown use, so this call must
        // happen in onCreate before the activity resumes.
        initToggle();
        loadRewards();
        final TextView marketing = (TextView) findViewById(R.id.marketing_main);
        marketing.setText(restaurant.getAboutMessage());


        initChefSpecials();

    }

    /**
     * Builds the bottom tab bar for the landing_detail case: the offers tab finishes with result
     * 112211, the card tab with 112212, and the order tab goes through onClick(View).
     */
    private void initTabs() {
        final RelativeLayout topBar = (RelativeLayout) findViewById(R.id.afv_top_bar);
        topBar.setVisibility(View.VISIBLE);

        final LinearLayout rootLayout = findLinearLayout(R.id.layout_afv_bottom_bar);

        rootLayout.setVisibility(View.VISIBLE);

        final LinearLayout offersBottomLayout = findLinearLayout(R.id.offers_bottom_layout);
        final LinearLayout orderBottomLayout = findLinearLayout(R.id.order_bottom_layout);

        offersBottomLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                setResult(112211);
                finish();
            }
        });

        final LinearLayout earnPointsLayoutFloat = (LinearLayout) findViewById(R.id.card_bottom_layout);
        earnPointsLayoutFloat.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                setResult(112212);
                finish();
            }
        });

        orderBottomLayout.setOnClickListener(this);

        final TextView offersBottomText = findTextView(R.id.offers_text);

        final TextView orderBottomText = findTextView(R.id.order_text);
        offersBottomText.setTextColor(getResources().getColor(R.color.mgn_primary));


        final ImageView ordersBottomImage = findImageView(R.id.order_image);

        final TextView cardBottomText = findTextView(R.id.card_text);

        final ImageView cardBottomImage = findImageView(R.id.card_image);

        final ImageView offersBottomImage = findImageView(R.id.offers_image);

        // Drawables are mutated before tinting so the colour filter stays on this view and not on
        // other users of the same resource.
        offersBottomImage.getDrawable().mutate();
        offersBottomImage.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.mgn_primary), PorterDuff.Mode.SRC_IN));

        cardBottomImage.getDrawable().mutate();
        cardBottomImage.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.bottom_tab_color), PorterDuff.Mode.SRC_IN));

        ordersBottomImage.getDrawable().mutate();
        ordersBottomImage.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.bottom_tab_color), PorterDuff.Mode.SRC_IN));


        // These later assignments win over the earlier offers colour, leaving the order tab in the
        // primary colour and the rest in the tab colour.
        offersBottomText.setTextColor(getResources().getColor(R.color.bottom_tab_color));
        cardBottomText.setTextColor(getResources().getColor(R.color.bottom_tab_color));
        orderBottomText.setTextColor(getResources().getColor(R.color.bottom_tab_color));

        offersBottomImage.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.bottom_tab_color), PorterDuff.Mode.SRC_IN));
        ordersBottomImage.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.bottom_tab_color), PorterDuff.Mode.SRC_IN));

        cardBottomImage.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.bottom_tab_color), PorterDuff.Mode.SRC_IN));

        orderBottomText.setTextColor(getResources().getColor(R.color.mgn_primary));
        ordersBottomImage.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.mgn_primary), PorterDuff.Mode.SRC_IN));
    }


    /**
     * Fills the discount pager: reward pages when the restaurant has rewards, otherwise discount
     * pages built from a promo placeholder, promos, discounts and a cached selected offer; with no
     * pages at all the section is hidden.
     */
    private void loadRewards() {
        final List<Fragment> fragments = new ArrayList<Fragment>();
        final View rewardLay = findViewById(R.id.discount_layout);

        final List<Reward> rewards = getRestaurant().getRewards();
        if (!(rewards.isEmpty())) {
            // The slide-in animation runs only when the section goes from hidden to visible, so
            // refreshes of an already visible section do not replay it.
            boolean animate = (rewardLay.getVisibility() == View.GONE);
            rewardLay.setVisibility(View.VISIBLE);


            if (rewards.size() > 0) {


                if (animate) {
                    int targetHeight = rewardLay.getHeight();

                    // Before layout the height is 0, so the view is measured to get a height for
                    // the slide offset.
                    if (targetHeight == 0) {
                        rewardLay.measure(Utils.getDisplayWidth(this) / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
                        targetHeight = rewardLay.getMeasuredHeight();
                    }

                    // The section starts one height above and transparent, then slides down and
                    // fades in over one second.
                    rewardLay.setTranslationY(-targetHeight);
                    rewardLay.setAlpha(0);
                    rewardLay.animate().translationY(0).alpha((float) 1).setDuration(1000L);

                }

                for (int i = 0; i < rewards.size(); ++i) {
                    final Reward reward = rewards.get(i);
                    fragments.add(RewardsFragment.newInstance(reward));
                }
            }
        }
        final List<RestaurantDiscount> discounts = new ArrayList<RestaurantDiscount>();
        // When the gift program supports promos a placeholder discount of type "Promo1" takes
        // index 0.
        if (getRestaurant().getGiftProgram() != null && getRestaurant().getGiftProgram().isSupportPromosFlag()) {
            final RestaurantDiscount promoPlaceholder = new RestaurantDiscount();
            promoPlaceholder.setType("Promo1");
            discounts.add(0, promoPlaceholder);
        }
        if (getRestaurant().getPromos() != null && !getRestaurant().getPromos().isEmpty()) {
            discounts.addAll(getRestaurant().getPromos());
        }
        if (!getRestaurant().getDiscounts().isEmpty()) {
            discounts.addAll(getRestaurant().getDiscounts());
        }
        // A cached selected offer goes right after the placeholder, or first without one: with
        // placeholder, promos [P], discounts [D] and offer O, the list is [Promo1, O, P, D].
        final String selectedOffer = Utils.getSelectedOfferID(this);
        if (!TextUtils.isEmpty(selectedOffer)) {
            if (getRestaurantManager().loadOfferFromCache(selectedOffer) != null) {
                if (getRestaurant().getGiftProgram() != null && getRestaurant().getGiftProgram().isSupportPromosFlag()) {
                    discounts.add(1, getRestaurantManager().loadOfferFromCache(selectedOffer));
                } else {
                    discounts.add(0, getRestaurantManager().loadOfferFromCache(selectedOffer));
                }
            }
        }
        // Discount pages are added only when there are no rewards; rewards and discounts are never
        // mixed in the pager.
        if (!discounts.isEmpty() && (rewards == null || rewards.isEmpty())) {
            boolean animate = (rewardLay.getVisibility() == View.GONE);

            rewardLay.setVisibility(View.VISIBLE);

            if (null != discounts && discounts.size() > 0) {
                if(animate) {
                    int targetHeight = rewardLay.getHeight();
                    if (targetHeight == 0) {
                        rewardLay.measure((int) (Utils.getDisplayWidth(this) / 1.5), ViewGroup.LayoutParams.WRAP_CONTENT);
                        targetHeight = rewardLay.getMeasuredHeight();
                    }

                    rewardLay.setTranslationY(-targetHeight);
                    rewardLay.setAlpha(0);
                    rewardLay.animate().translationY(0).alpha(1).setDuration(1000L);
                }
                for (int i = 0; i < discounts.size(); ++i) {
                    RestaurantDiscount discount = discounts.get(i);
                    // Every discount page receives the full list and its own index.
                    fragments.add(DiscountFragment.newInstance(getRestaurant(), discount, discounts, i));
                }
            }
        }
        if (fragments.size() > 0) {

            new FixedSpeedScroller(this).applyTo(mDiscountPager);

            discountPagerAdapter = new com.lorlalin.core.adapters.PagerAdapter(getSupportFragmentManager(), fragments);
            mDiscountPager.setAdapter(discountPagerAdapter);
            // The offscreen limit equals the page count, so every page's fragment stays created
            // while the user swipes.
            mDiscountPager.setOffscreenPageLimit(discountPagerAdapter.getCount());

            CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.pageIndicator_discount);
            // The dot indicator appears only with more than one page.
            if (fragments.size() > 1) {
                pageIndicator.setVisibility(View.VISIBLE);
                pageIndicator.setFillColor(getResources().getColor(R.color.option_selected_dot_color));
                pageIndicator.setPageColor(getResources().getColor(R.color.option_unselected_dot_color));
                pageIndicator.setViewPager(mDiscountPager);
                pageIndicator.setRadius(Utils.dpToPx(this, 5));
            } else {
                pageIndicator.setVisibility(View.GONE);
            }

            mDiscountPager.setCurrentItem(0);
            // A negative margin pulls neighbouring pages into view: 48% of width for discounts
            // (-518 px on a 1080 px display) or 28% with rewards (-302 px).
            if (discounts != null && !discounts.isEmpty() && (rewards == null || rewards.isEmpty())) {
                mDiscountPager.setPageMargin(-1 * ((int) (Utils.getDisplayWidth(RestaurantDetailActivity.this) * 0.48)));
            } else if (rewards != null && !rewards.isEmpty()) {
                mDiscountPager.setPageMargin(-1 * ((int) (Utils.getDisplayWidth(RestaurantDetailActivity.this) * 0.28)));
            }

            mDiscountPager.setHorizontalFadingEdgeEnabled(true);
            findViewById(R.id.discount_pager).setVisibility(View.VISIBLE);
            findViewById(R.id.pageIndicator_discount).setVisibility(View.VISIBLE);
        } else {
            rewardLay.setVisibility(View.GONE);
        }
    }

    @Override
    public MenuCommand prepareCommand(final MenuCommand menuCommand) {
        // Every menu command started from this screen asks for the address picker.
        final MenuCommand command = super.prepareCommand(menuCommand);
        command.displayAddressPicker = true;
        return command;
    }

    @Override
    public void showOrder(final int menuType, final boolean forceTimePickerDisplay, final boolean forceAddressPickerDisplay) {
        // The incoming picker flags are ignored; the order always opens with both the time and the
        // address picker forced.
        super.showOrder(menuType, true, true);
    }

    /**
     * Sets up the view menu button, the closed banner and the order-flow panel; when the
     * restaurant is not fully loaded it hides the panel and menu button and returns, to be re-run
     * after a data update.
     */
    private void initToggle() {

        OrderServiceManager orderManager = getOrderManager();
        final Restaurant restaurant = getRestaurant();


        restoPrefsLayout = findViewById(R.id.preference_main_layout);
        final Drawable drawable = getResources().getDrawable(R.drawable.order_button_round);
        drawable.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));
        // The empty listener makes the panel clickable, so taps on it do not fall through to the
        // views beneath.
        restoPrefsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        final View closedLayout = findViewById(R.id.closed_layout);
        closedLayout.setVisibility(View.GONE);

        if (!restaurant.isAllInfoLoaded()) {
            restoPrefsLayout.setVisibility(View.GONE);

            mViewMenuButton.setVisibility(View.GONE);
            return;
        } else {
            mViewMenuButton.setVisibility(View.VISIBLE);
        }
        //creating params for layout programmatically
        final CoordinatorLayout.LayoutParams viewMenuParams = (CoordinatorLayout.LayoutParams) mViewMenuButton.getLayoutParams();
        // The menu button is half the display width and (width / 3.3) / 2.63 high: 540 by 124 px
        // on a 1080 px display.
        viewMenuParams.width = Utils.getDisplayWidth(this) / 2;
        viewMenuParams.height = (int) ((Utils.getDisplayWidth(this) / 3.3) / 2.63);

        if (getIntent().hasExtra("landing_detail")) {
            viewMenuParams.setMargins(0, -240, 0, 0);
        }

        mViewMenuButton.setLayoutParams(viewMenuParams);
        mViewMenuButton.setBackground(drawable);

        final ImageView browserIcon = (ImageView) findViewById(R.id.view_menu_image);


        RelativeLayout.LayoutParams browserIconParams = (RelativeLayout.LayoutParams) browserIcon.getLayoutParams();
        browserIconParams.width = (int) (Utils.getDisplayWidth(this) / 3.3 / 6);
        browserIconParams.height = (int) ((Utils.getDisplayWidth(this) / 3.3 / 6) * 1.42);
        browserIcon.setLayoutParams(browserIconParams);
        browserIcon.setVisibility(View.GONE);
        closedLayout.setBackgroundColor(Utils.getSelectedBrandBarColor(this));

        final TextView viewMenuTxt = (TextView) findViewById(R.id.view_menu_text);
        final TextView closedText = (TextView) findViewById(R.id.bar_closed_text);
        final TextView operationHours = (TextView) findViewById(R.id.bar_operation_hours);


        viewMenuTxt.setText(R.string.label_browse_menus);


        final ImageView imageViewClockTakeOut = (ImageView) findViewById(R.id.take_out_clock);
        final ImageView imageViewClockDelivery = (ImageView) findViewById(R.id.delivery_prep_clock);
        final List<Integer> menuTypes = RestaurantUtils.getAvailableMenuTypes(orderManager, restaurant);
        // The menu type is reset on every call; later clicks pass an explicit type.
        setMenuType(MENU_TYPE_NONE);

        // When closed, the banner shows the upper-cased name and, when the order manager has them,
        // today's hours, adding the zone id for a restaurant in another time zone.
        if (RestaurantUtils.restaurantIsClosed(restaurant)) {
            closedLayout.setVisibility(View.VISIBLE);
            closedText.setText(restaurant.getName().toUpperCase(Locale.getDefault()) + " " + getString(R.string.part_currently_closed));
            final Pair<Date, Date> hours = orderManager.getOperationHours(restaurant);
            if (hours == null) {
                operationHours.setVisibility(View.GONE);
            } else {
                final StringBuilder closedTime = new StringBuilder();
                closedTime.append(String.format(getString(R.string.label_operation_hours), Utils.formatHumanTime(getRestaurant().getTimeZone(), hours.first), Utils.formatHumanTime(getRestaurant().getTimeZone(), hours.second)));
                if (getRestaurant().isInAnotherTimeZone()) {
                    closedTime.append("(" + getRestaurant().getTimeZone().getID() + ")");
                }
                operationHours.setVisibility(View.VISIBLE);
                operationHours.setText(closedTime.toString());

            }
        } else if (getRestaurant() != null && getRestaurant().getPreferences() != null) {
            // A browse-only restaurant that is not closed shows the does-not-accept text without
            // hours; a closed flag shows the closed text without hours.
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

        final TextView orderTypeDineinTxt = findTextView(R.id.dine_in_text);
        final TextView orderTypeTakeoutTxt = findTextView(R.id.take_out_text);
        final TextView orderTypeDeliveryTxt = findTextView(R.id.delivery_text);
        final TextView payButtonText = findTextView(R.id.pay_button_text);
        final TextView browseText = findTextView(R.id.browse_in_text);

        View takeOutToggle = restoPrefsLayout.findViewById(R.id.take_out_layout);
        View deliveryToggle = restoPrefsLayout.findViewById(R.id.delivery_layout);
        View inRestaurantToggle = restoPrefsLayout.findViewById(R.id.dine_in_layout);
        View browseLayout = restoPrefsLayout.findViewById(R.id.browse_layout);
        View payLayout = restoPrefsLayout.findViewById(R.id.layout_pay_button);

        View takeOutToggleMain = restoPrefsLayout.findViewById(R.id.take_out_layout_main);
        View deliveryToggleMain = restoPrefsLayout.findViewById(R.id.delivery_layout_main);
        View inRestaurantToggleMain = restoPrefsLayout.findViewById(R.id.dine_in_layout_main);
        View browseMenuToggleMain = restoPrefsLayout.findViewById(R.id.browse_layout_main);


        final Drawable icMenuFlowsBg = getResources().getDrawable(R.drawable.order_button_round);
        icMenuFlowsBg.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));
        final FloatingActionButton close = (FloatingActionButton) findViewById(R.id.close_btn);
        close.setBackgroundTintList(new ColorStateList(new int[][]{{0}}, new int[]{Utils.getBrandActiveColor(this)}));
        final Animation hide_fab_1 = AnimationUtils.loadAnimation(this, R.anim.fab_1_hide);
        final Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        // Closing runs the button's hide animation, then the panel fade-out, and only at the end
        // of the fade hides the panel and brings back the floating button.
        hide_fab_1.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                restoPrefsLayout.startAnimation(fadeOut);
                // The fade listener is set right after the fade starts, before it can end, so the
                // final step is not missed.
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


        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close.startAnimation(hide_fab_1);
            }
        });

        //creating layout programmatically
        LinearLayout.LayoutParams dineInTxtParams = (LinearLayout.LayoutParams) orderTypeDineinTxt.getLayoutParams();
        // Flow labels are display / 3.2 wide and (display / 3.72) / 3.63 high: 337 by 79 px on a
        // 1080 px display; the browse label is 290 px wide.
        dineInTxtParams.width = (int) (Utils.getDisplayWidth(this) / 3.2);
        dineInTxtParams.height = (int) ((Utils.getDisplayWidth(this) / 3.72) / 3.63);
        orderTypeDineinTxt.setLayoutParams(dineInTxtParams);

        LinearLayout.LayoutParams takeoutTxtParams = (LinearLayout.LayoutParams) orderTypeTakeoutTxt.getLayoutParams();
        takeoutTxtParams.width = (int) (Utils.getDisplayWidth(this) / 3.2);
        takeoutTxtParams.height = (int) ((Utils.getDisplayWidth(this) / 3.72) / 3.63);
        orderTypeTakeoutTxt.setLayoutParams(takeoutTxtParams);

        LinearLayout.LayoutParams txtParams = (LinearLayout.LayoutParams) orderTypeDeliveryTxt.getLayoutParams();
        txtParams.width = (int) (Utils.getDisplayWidth(this) / 3.2);
        txtParams.height = (int) ((Utils.getDisplayWidth(this) / 3.72) / 3.63);
        orderTypeDeliveryTxt.setLayoutParams(txtParams);

        txtParams = (LinearLayout.LayoutParams) payButtonText.getLayoutParams();
        txtParams.width = (int) (Utils.getDisplayWidth(this) / 3.2);
        txtParams.height = (int) ((Utils.getDisplayWidth(this) / 3.72) / 3.63);
        payButtonText.setLayoutParams(txtParams);

        LinearLayout.LayoutParams browseTextParams = (LinearLayout.LayoutParams) browseText.getLayoutParams();
        browseTextParams.width = (int) (Utils.getDisplayWidth(this) / 3.72);
        browseTextParams.height = (int) ((Utils.getDisplayWidth(this) / 3.72) / 3.63);
        browseText.setLayoutParams(browseTextParams);

        orderTypeTakeoutTxt.setBackground(icMenuFlowsBg);
        orderTypeDeliveryTxt.setBackground(icMenuFlowsBg);
        orderTypeDineinTxt.setBackground(icMenuFlowsBg);
        payButtonText.setBackground(icMenuFlowsBg);
        browseText.setBackground(icMenuFlowsBg);

        // All toggles start hidden and are re-enabled below per available menu type.
        takeOutToggle.setVisibility(View.GONE);
        deliveryToggle.setVisibility(View.GONE);
        inRestaurantToggle.setVisibility(View.GONE);
        takeOutToggleMain.setVisibility(View.GONE);
        deliveryToggleMain.setVisibility(View.GONE);
        inRestaurantToggleMain.setVisibility(View.GONE);

        List<Menu> takeout = new ArrayList<Menu>();
        List<Menu> delivery = new ArrayList<Menu>();


        // With no menu types: pay-only with no accepted flows uses the single-flow row (keeping
        // the menu button for browse-only); otherwise, with pay enabled, the floating button is
        // relabelled as pay and the panel offers browse and pay.
        if (menuTypes.isEmpty()) {

            if (!hasAcceptedFlows() && mShowPayButton && getRestaurant().getPreferences().getPayAtCounterFlag()) {
                mViewMenuButton.setVisibility(View.GONE);
                if (getRestaurant() != null && getRestaurant().getPreferences() != null && getRestaurant().getPreferences().getBrowseOnlyFlag()) {
                    mViewMenuButton.setVisibility(View.VISIBLE);
                }
                showHideSingleOrderFlowsButtons(menuTypes);
            } else {
                if (mShowPayButton && getRestaurant().getPreferences().getPayAtCounterFlag()) {
                    mViewMenuButton.setVisibility(View.GONE);
                    floatingLayout.setVisibility(View.VISIBLE);
                    mPayButton.setVisibility(View.GONE);
                    browseLayout.setVisibility(View.VISIBLE);
                    browseMenuToggleMain.setVisibility(View.VISIBLE);
                    payLayout.setVisibility(View.VISIBLE);
                    mOrderText.setText(getResources().getString(R.string.btn_pay));
                    browseLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            performMenuCommand(prepareCommand(new ViewMenuCommand(getMenuType())));
                        }
                    });
                }
            }
        } else {
            // With menu types the floating button appears unless the panel is already open;
            // exactly one type without pay-at-counter uses the single-flow row, otherwise the
            // panel lists each enabled flow and pay.
            mViewMenuButton.setVisibility(View.GONE);
            if (restoPrefsLayout != null && restoPrefsLayout.getVisibility() != View.VISIBLE) {
                floatingLayout.setVisibility(View.VISIBLE);

                if (getIntent().hasExtra("landing_detail")) {
                    final CoordinatorLayout.LayoutParams floatingParams = (CoordinatorLayout.LayoutParams) floatingLayout.getLayoutParams();
                    floatingParams.setMargins(0, -240, 0, 0);
                    floatingLayout.setLayoutParams(floatingParams);
                }
            }
            takeOutToggleMain.setVisibility(View.GONE);
            deliveryToggleMain.setVisibility(View.GONE);
            inRestaurantToggleMain.setVisibility(View.GONE);
            mPayButton.setVisibility(View.GONE);
            takeOutToggle.setVisibility(View.GONE);
            deliveryToggle.setVisibility(View.GONE);
            inRestaurantToggle.setVisibility(View.GONE);


            if (menuTypes != null && menuTypes.size() == 1 && !restaurant.getPreferences().getPayAtCounterFlag()) {
                restoPrefsLayout.setVisibility(View.GONE);

                showHideSingleOrderFlowsButtons(menuTypes);

            } else {
                if (restaurant.getPreferences().getPayAtCounterFlag() && mShowPayButton) {
                    payLayout.setVisibility(View.VISIBLE);
                } else {
                    payLayout.setVisibility(View.GONE);
                }

                // Each type shows its toggle only when its preference flag is set; take-out and
                // delivery also collect filtered menus for the preparation labels.
                for (final Integer menuType : menuTypes) {

                    switch (menuType) {
                        case MENU_TYPE_TAKE_OUT: {


                            if (getRestaurant().getPreferences().getTakeOutFlag()) {
                                takeOutToggle.setOnClickListener(this);
                                takeOutToggle.setVisibility(View.VISIBLE);
                                takeOutToggleMain.setVisibility(View.VISIBLE);
                                takeout = RestaurantUtils.getFilteredMenus(orderManager, restaurant, menuType, false);
                            }
                            break;
                        }
                        case MENU_TYPE_DELIVERY: {
                            if (getRestaurant().getPreferences().getDeliveryFlag()) {
                                deliveryToggle.setOnClickListener(this);
                                deliveryToggle.setVisibility(View.VISIBLE);
                                deliveryToggleMain.setVisibility(View.VISIBLE);
                                delivery = RestaurantUtils.getFilteredMenus(orderManager, restaurant, menuType, false);

                            }
                            break;
                        }
                        case MENU_TYPE_DINE_IN: {
                            if (getRestaurant().getPreferences().getQuickOrderFlag() || getRestaurant().getPreferences().getInRestaurantOrderFlag()) {
                                inRestaurantToggle.setOnClickListener(this);
                                inRestaurantToggle.setVisibility(View.VISIBLE);
                                inRestaurantToggleMain.setVisibility(View.VISIBLE);
                            }
                            if (restaurant.isAllInfoLoaded() && !restaurant.getPreferences().getInRestaurantOrderFlag()) {
                                ((TextView) inRestaurantToggle.findViewById(R.id.dine_in_text)).setText(restaurant.getQuickOrderType().toString());
                            }
                        }
                    }
                }
                // Same preparation-time rules as the single-flow row: the earliest open time gives
                // a pick-up increment if past, or the time itself if still ahead.
                if (getRestaurant().getVarLeadTime(MENU_TYPE_TAKE_OUT)) {

                    View takeoutPrepTimeLbl = findViewById(R.id.take_out_prep_time_lbl);
                    View deliveryPrepTimeLbl = findViewById(R.id.delivery_prep_time_lbl);
                    takeoutPrepTimeLbl.setVisibility(View.GONE);
                    deliveryPrepTimeLbl.setVisibility(View.GONE);

                } else {
                    View takeoutPrepTimeLbl = findViewById(R.id.take_out_prep_time_lbl);
                    takeoutPrepTimeLbl.getBackground().setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));
                    View deliveryPrepTimeLbl = findViewById(R.id.delivery_prep_time_lbl);
                    deliveryPrepTimeLbl.getBackground().setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));
                    TextView takeoutPrepTimeLblTv = (TextView) findViewById(R.id.take_out_prep_time_lbl_tv);
                    TextView deliveryPrepTimeLblTv = (TextView) findViewById(R.id.delivery_prep_time_lbl_tv);
                    Date nearestAvailableTimeTakeOut = null;
                    if (takeout != null && !takeout.isEmpty()) {
                        nearestAvailableTimeTakeOut = RestaurantUtils.getNearestAvailableTime(getRestaurant(), RestaurantUtils.getTimeFramesForToday(getRestaurant(), takeout.get(0).getAvailabilitySchedule()));
                    }

                    for (Menu m : takeout) {
                        Date nearestAvailableTime = RestaurantUtils.getNearestAvailableTime(getRestaurant(), RestaurantUtils.getTimeFramesForToday(getRestaurant(), m.getAvailabilitySchedule()));
                        if (nearestAvailableTime != null && (nearestAvailableTimeTakeOut == null || nearestAvailableTime.compareTo(nearestAvailableTimeTakeOut) < 0)) {
                            nearestAvailableTimeTakeOut = nearestAvailableTime;

                        }
                    }
                    Calendar c = new GregorianCalendar(restaurant.getTimeZone());
                    Date now = c.getTime();
                    if (nearestAvailableTimeTakeOut == null) {
                        takeoutPrepTimeLbl.setVisibility(View.GONE);
                    } else {
                        if (now.compareTo(nearestAvailableTimeTakeOut) > 0) {
                            takeoutPrepTimeLbl.setVisibility(View.VISIBLE);
                            takeoutPrepTimeLblTv.setText(String.format(getResources().getString(R.string.takes), getRestaurant().getPickUpTimeIncrement(MENU_TYPE_TAKE_OUT)));
                        } else if (now.compareTo(nearestAvailableTimeTakeOut) < 0) {
                            takeoutPrepTimeLbl.setVisibility(View.VISIBLE);
                            takeoutPrepTimeLblTv.setText(String.format(getResources().getString(R.string.after), Utils.formatHumanTime(restaurant.getTimeZone(), nearestAvailableTimeTakeOut)));
                            imageViewClockTakeOut.setVisibility(View.GONE);
                        }
                    }

                    Date nearestAvailableTime = null;
                    if (delivery != null && !delivery.isEmpty()) {
                        nearestAvailableTime = RestaurantUtils.getNearestAvailableTime(getRestaurant(), RestaurantUtils.getTimeFramesForToday(getRestaurant(), delivery.get(0).getAvailabilitySchedule()));
                    }

                    for (Menu m : delivery) {
                        Date nearest = RestaurantUtils.getNearestAvailableTime(getRestaurant(), RestaurantUtils.getTimeFramesForToday(getRestaurant(), m.getAvailabilitySchedule()));
                        if (nearest != null && (nearestAvailableTime == null || nearest.compareTo(nearestAvailableTime) < 0)) {
                            nearestAvailableTime = nearest;

                        }
                    }
                    if (nearestAvailableTime == null) {
                        deliveryPrepTimeLbl.setVisibility(View.GONE);
                    } else {
                        if (now.compareTo(nearestAvailableTime) > 0) {
                            deliveryPrepTimeLbl.setVisibility(View.VISIBLE);
                            deliveryPrepTimeLblTv.setText(String.format(getResources().getString(R.string.takes), getRestaurant().getPickUpTimeIncrement(MENU_TYPE_DELIVERY)));
                        } else if (now.compareTo(nearestAvailableTime) < 0) {
                            deliveryPrepTimeLbl.setVisibility(View.VISIBLE);
                            deliveryPrepTimeLblTv.setText(String.format(getResources().getString(R.string.after), Utils.formatHumanTime(restaurant.getTimeZone(), nearestAvailableTime)));
                            imageViewClockDelivery.setVisibility(View.GONE);
                        }
                    }
                }
                // The scroll view gets whichever button is visible as its floating button.
                if (mViewMenuButton.getVisibility() == View.VISIBLE) {
                    scrollView.setFloatingButton(mViewMenuButton);
                    if (getIntent().hasExtra("landing_detail")) {
                        CoordinatorLayout.LayoutParams menuButtonParams = (CoordinatorLayout.LayoutParams) mViewMenuButton.getLayoutParams();
                        menuButtonParams.setMargins(0, -240, 0, 0);
                        mViewMenuButton.setLayoutParams(menuButtonParams);
                    }
                } else {
                    scrollView.setFloatingButton(floatingLayout);
                }
            }


        }

    }

    /**
     * Shows the first digital asset with a blurred copy and, with more than one asset, schedules a
     * runnable that changes the slide about every five seconds; with no assets it shows the logo
     * or a placeholder.
     */
    private void initImageSlider() {
        mIsRunning = true;
        if (mHandler == null) {
            mHandler = new Handler();
        } else {
            // Clearing all pending messages stops any earlier cycle before a new one is scheduled.
            mHandler.removeCallbacksAndMessages(null);
        }


        mSelectedPage = 1;

        img = (ImageView) findViewById(R.id.restaurantImageView);


        final List<DigitalAsset> lda = getRestaurant().getDigitalAssets();
        if (null != lda && lda.size() > 0) {
            imageLoader.DisplayImage(ImageUtils.getImageD2XFullPath(RestaurantDetailActivity.this, lda.get(0)), img);
            // The blurred background is built from the same first asset in a background task.
            new LoadBitmapTask().execute(ImageUtils.getImageD2XFullPath(RestaurantDetailActivity.this, lda.get(0)));
            if (lda.size() > 1) {
                mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        final Runnable self = this;
                        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(ImageUtils.getImageD2XFullPath(RestaurantDetailActivity.this, lda.get(mSelectedPage)), img, mOptions, new ImageLoadingListener() {
                            private long mStartTime;

                            @Override
                            public void onLoadingStarted(final String arg0, final View arg1) {
                                mStartTime = System.currentTimeMillis();
                            }

                            @Override
                            public void onLoadingFailed(final String arg0, final View arg1, final FailReason arg2) {
                                // A failed load retries the same index after five seconds while
                                // the slideshow is still running.
                                if (mIsRunning) {
                                    mHandler.postDelayed(self, 5000);
                                }
                            }

                            @Override
                            public void onLoadingComplete(final String arg0, final View arg1, final Bitmap arg2) {
                                img.setVisibility(View.VISIBLE);

                                // The index advances and wraps: with three assets the slides run
                                // 1, 2, 0, 1 and so on.
                                if (mSelectedPage >= lda.size() - 1) {
                                    mSelectedPage = 0;
                                } else {
                                    ++mSelectedPage;
                                }
                                final long curTime = System.currentTimeMillis();
                                // Load time is subtracted to keep a five-second rhythm: a load of
                                // 1200 ms gives a 3800 ms delay, and a load over five seconds
                                // gives a negative delay, which posts at once.
                                final long delay = 5000 - (curTime - mStartTime);
                                if (mIsRunning) {
                                    mHandler.postDelayed(self, delay);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(final String arg0, final View arg1) {
                            }
                        });
                    }
                };
                mHandler.postDelayed(mRunnable, 5000);
            }
        } else if (getRestaurant().getLogoDigitalAssets() != null) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(ImageUtils.getImageD2XFullPath(this, getRestaurant().getLogoDigitalAssets()), img, mOptions);
        } else {
            img.setImageResource(R.drawable.no_photo);
        }

    }

    /**
     * Fills the events pager with current events first and then specials whose status is not
     * "Expired" (any case); the section is hidden when both add up to zero.
     */
    private void initChefSpecials() {
        final LinearLayout featuresLayout = (LinearLayout) findViewById(R.id.features_layout);
        final ViewPager specialsPager = (ViewPager) findViewById(R.id.events_pager);

        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) specialsPager.getLayoutParams();
        // The pager height is 18% of display height, 345 px on a 1920 px display.
        params.height = (int) (Utils.getDisplayHeight(this) * 0.18);
        specialsPager.setLayoutParams(params);

        final List<Fragment> fragments = new ArrayList<Fragment>();
        int eventsCount = 0;
        final Restaurant restaurant = getRestaurant();

        List<CurrentEvent> currentEvents = null;
        if (null != restaurant.getCurrentEvents() && restaurant.getCurrentEvents().size() > 0) {
            currentEvents = restaurant.getCurrentEvents();
            eventsCount += restaurant.getCurrentEvents().size();
            for (CurrentEvent currentEvent : currentEvents) {
                fragments.add(EventFragment.newInstance(false, currentEvent, null));
            }
        }
        if (null != restaurant.getSpecials() && restaurant.getSpecials().size() > 0) {
            for (SpecialEvent specialEvent : restaurant.getSpecials()) {
                if (!(specialEvent.getStatus().equalsIgnoreCase("Expired"))) {
                    specialEvent.getName();
                    fragments.add(EventFragment.newInstance(true, null, specialEvent));
                    eventsCount++;
                }

            }
        }

        new FixedSpeedScroller(this).applyTo(specialsPager);


        final com.lorlalin.core.adapters.PagerAdapter pagerAdapter = new com.lorlalin.core.adapters.PagerAdapter(getSupportFragmentManager(), fragments);
        specialsPager.setAdapter(pagerAdapter);
        final CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.pageIndicator);
        if (fragments != null && fragments.size() > 1) {
            pageIndicator.setVisibility(View.VISIBLE);

            pageIndicator.setFillColor(getResources().getColor(R.color.option_selected_dot_color));
            pageIndicator.setPageColor(getResources().getColor(R.color.option_unselected_dot_color));

            pageIndicator.setViewPager(specialsPager);
            pageIndicator.setRadius(Utils.dpToPx(this, 5));
        } else {
            pageIndicator.setVisibility(View.GONE);
        }
        specialsPager.setCurrentItem(0);

        // A margin of -28% of width brings neighbouring event pages into view.
        specialsPager.setPageMargin(-1 * ((int) (Utils.getDisplayWidth(RestaurantDetailActivity.this) * 0.28)));
        specialsPager.setHorizontalFadingEdgeEnabled(true);

        featuresLayout.setVisibility(eventsCount == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Builds the cards pager with up to one loyalty, one gift and one membership page, and lists
     * the program names above it; returns at once when the layout has no cards pager.
     */
    private void initCards() {
        final LinearLayout cardsLayout = (LinearLayout) findViewById(R.id.cards_layout);
        cardsPager = (ViewPager) findViewById(R.id.cards_pager);
        if (cardsPager == null) {
            return;
        }
        final TextView programNamesTxt = findTextView(R.id.program_names);
        final ArrayList<Fragment> cardFragments = new ArrayList<Fragment>();

        String programNames = "";

        //user card
        boolean giftExists = false;
        boolean loyaltyExists = false;
        CustomerCard giftCard = null;
        CustomerCard loyaltyCard = null;
        if (mCurrentCustomer != null && mCurrentCustomer.getCustomerCards() != null && !mCurrentCustomer.getCustomerCards().isEmpty()) {
            // A gift card counts only when it is the default card and its program id equals the
            // restaurant's gift program; for loyalty any matching card counts and the last match
            // wins.
            for (final CustomerCard card : mCurrentCustomer.getCustomerCards()) {
                if (card.getCardType().equals(Card.CardType.Gift.name()) && (getRestaurant().getGiftProgram() != null)) {
                    if (card.getDefaultCardFlag() && (card.getPaymentCardProgram() != null && getRestaurant().getGiftProgram() != null && card.getPaymentCardProgram().getProgramId() == getRestaurant().getGiftProgram().getProgramId())) {
                        giftCard = card;
                        giftExists = true;
                    }
                } else if (card.getCardType().equals(Card.CardType.Loyalty.name()) && (getRestaurant().getLoyaltyProgram() != null) && card.getPaymentCardProgram() != null && getRestaurant().getLoyaltyProgram() != null && card.getPaymentCardProgram().getProgramId() == getRestaurant().getLoyaltyProgram().getProgramId()) {
                    loyaltyCard = card;
                    loyaltyExists = true;
                }


            }
        }
        //membership card
        boolean displayMembership = false;
        // Membership appears whenever there is a customer and Membership is a supported payment
        // type for the current menu type.
        if (mCurrentCustomer != null && getRestaurant().getSupportedPaymentTypes(getMenuType()).contains(Restaurant.PaymentType.Membership)) {
            displayMembership = true;

        }

        //Setting loyalty card
        if (!loyaltyExists && (getRestaurant().getLoyaltyProgram() != null) && (getRestaurant().getLoyaltyProgram().getProgramId() != 0) && ((getRestaurant().getLoyaltyProgram().getClientAppName() == null) || (getRestaurant().getLoyaltyProgram().getClientAppName().isEmpty()))) {
            cardsLayout.setVisibility(View.VISIBLE);
            programNames += (getRestaurant().getLoyaltyProgram().getProgramName() + "");
            cardFragments.add(CardFragment.newInstance(null, null, Card.CardType.Loyalty.name(), getRestaurant().getLoyaltyProgram().getProgramName(), getRestaurant()));
        } else if ((getRestaurant().getLoyaltyProgram() != null) && (getRestaurant().getLoyaltyProgram().getProgramId() != 0) && ((getRestaurant().getLoyaltyProgram().getClientAppName() == null) || (getRestaurant().getLoyaltyProgram().getClientAppName().isEmpty()))) {
            cardsLayout.setVisibility(View.VISIBLE);
            programNames += (getRestaurant().getLoyaltyProgram().getProgramName() + "");
            if (mCurrentCustomer.getCustomerCardsBalance() != null) {
                // Only the first loyalty-typed balance is checked; it is attached when its number
                // matches the customer's card, and the loop stops either way.
                for (final PaymentCardBalance balance : mCurrentCustomer.getCustomerCardsBalance()) {
                    if ((balance.getCardType() != null) && (balance.getCardType().equals(Card.CardType.Loyalty.name()))) {
                        if (balance.getNumber().equals(loyaltyCard.getNumber())) {
                            loyaltyCard.setPaymentCardBalance(balance);
                        }
                        break;
                    }
                }
            }
            cardsLayout.setVisibility(View.VISIBLE);
            cardFragments.add(CardFragment.newInstance(loyaltyCard, null, Card.CardType.Loyalty.name(), getRestaurant().getLoyaltyProgram().getProgramName(), getRestaurant()));
        } else {
            // This hides the cards section; the gift or membership branches below show it again if
            // they add a page.
            cardsLayout.setVisibility(View.GONE);
        }

        //Setting gift card
        if (!giftExists && (getRestaurant().getGiftProgram() != null) && (getRestaurant().getGiftProgram().getProgramId() != 0) && ((getRestaurant().getLoyaltyProgram() == null) || (getRestaurant().getLoyaltyProgram().getClientAppName() == null) || (getRestaurant().getLoyaltyProgram().getClientAppName().isEmpty()))) {
            if (cardsLayout.getVisibility() == View.GONE) {
                cardsLayout.setVisibility(View.VISIBLE);
            }
            if (programNames.isEmpty()) {
                programNames += (getRestaurant().getGiftProgram().getProgramName());
            } else {
                programNames += (" " + getString(R.string.part_and) + " " + getRestaurant().getGiftProgram().getProgramName());
            }
            cardFragments.add(CardFragment.newInstance(null, null, Card.CardType.Gift.name(), getRestaurant().getGiftProgram().getProgramName(), getRestaurant()));
        } else if ((getRestaurant().getGiftProgram() != null) && (getRestaurant().getGiftProgram().getProgramId() != 0) && ((getRestaurant().getLoyaltyProgram() == null) || (getRestaurant().getLoyaltyProgram().getClientAppName() == null) || (getRestaurant().getLoyaltyProgram().getClientAppName().isEmpty()))) {
            if (mCurrentCustomer.getCustomerCardsBalance() != null) {
                for (final PaymentCardBalance balance : mCurrentCustomer.getCustomerCardsBalance()) {
                    // Only the first default gift-typed balance is checked, and attached when its
                    // number matches.
                    if ((balance.getCardType() != null) && (balance.getCardType().equals(Card.CardType.Gift.name())) && (balance.getDefaultCardFlag())) {
                        if (balance.getNumber().equals(giftCard.getNumber())) {
                            giftCard.setPaymentCardBalance(balance);
                        }
                        break;
                    }
                }
            }
            if (programNames.isEmpty()) {
                programNames += (getRestaurant().getGiftProgram().getProgramName());
            } else {
                programNames += (" " + getString(R.string.part_and) + " " + getRestaurant().getGiftProgram().getProgramName());
            }
            if (cardsLayout.getVisibility() == View.GONE) {
                cardsLayout.setVisibility(View.VISIBLE);
            }
            cardFragments.add(CardFragment.newInstance(giftCard, null, Card.CardType.Gift.name(), getRestaurant().getGiftProgram().getProgramName(), getRestaurant()));
        }

        //Setting membership card
        if (displayMembership == true) {
            cardsLayout.setVisibility(View.VISIBLE);
            // A non-guest gets their membership for this restaurant id; a guest gets an empty
            // membership page.
            if ((getCustomerManager().getCustomer() != null && !getCustomerManager().getCustomer().isGuest())) {
                final CustomerMembership membership = Utils.findCustomerMembership(getCustomerManager().getCustomer(), getRestaurant().getId());
                cardFragments.add(CardFragment.newInstance(null, membership, Card.CardType.MemberShip.name(), getRestaurant().getMembershipProgramName(), getRestaurant()));
            } else {
                cardFragments.add(CardFragment.newInstance(null, null, Card.CardType.MemberShip.name(), getRestaurant().getMembershipProgramName(), getRestaurant()));
            }
        }

        if (programNames!=null && !programNames.isEmpty()) {
            programNamesTxt.setText(programNames);
        }

        new FixedSpeedScroller(this).applyTo(cardsPager);


        final com.lorlalin.core.adapters.PagerAdapter multipagerAdapter = new com.lorlalin.core.adapters.PagerAdapter(getSupportFragmentManager(), cardFragments);

        multipagerAdapter.setWidth(true);
        if (cardsPager != null) {
            cardsPager.setAdapter(multipagerAdapter);

        }

        final CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.pageIndicator_cards);
        if (cardFragments.size() > 1) {
            pageIndicator.setVisibility(View.VISIBLE);
            pageIndicator.setFillColor(getResources().getColor(R.color.option_selected_dot_color));
            pageIndicator.setPageColor(getResources().getColor(R.color.option_unselected_dot_color));
            pageIndicator.setViewPager(cardsPager);
            pageIndicator.setRadius(Utils.dpToPx(this, 5));
        } else {
            pageIndicator.setVisibility(View.GONE);
        }
        // All card pages stay created, which the card callbacks rely on when they walk the
        // adapter's pages.
        cardsPager.setOffscreenPageLimit(multipagerAdapter.getCount());
        cardsPager.setCurrentItem(0);
        cardsPager.setHorizontalFadingEdgeEnabled(true);
    }

    @Override
    public void showDetails(final CurrentEvent currentEvent) {
        final Restaurant restaurant = getRestaurant();

        final DigitalAsset da = currentEvent.getDigitalAsset();

        // The event image link uses the event's own asset, falls back to the restaurant logo, and
        // is left out when neither exists.
        final Intent intent = new Intent(this, EventDetailActivity.class);
        intent.putExtra("EventName", currentEvent.getName());
        intent.putExtra("EventDescription", currentEvent.getDescription());
        intent.putExtra("restaurant", (Parcelable) restaurant);
        intent.putExtra("menuType", getMenuType());
        if (da != null) {
            intent.putExtra("EventAssetsLink", ImageUtils.getImageD2XFullPath(this, da));
        } else if (restaurant.getLogoDigitalAssets() != null) {
            intent.putExtra("EventAssetsLink", ImageUtils.getImageD2XFullPath(this, restaurant.getLogoDigitalAssets()));
        }
        startActivity(intent);
    }

    @Override
    public void showDetails(SpecialEvent event) {
        // With no menu type chosen and exactly one available order type, that type is used; with
        // several types it stays NONE.
        final List<Integer> availableOrderTypes = getOrderManager().getAvailableOrderTypes(getRestaurant());
        int menuType = getOrderManager().getMenuType(getRestaurant());

        if (menuType == MENU_TYPE_NONE) {
            if (!availableOrderTypes.isEmpty()) {
                final boolean onlyOne = availableOrderTypes.size() == 1;
                if (onlyOne) {
                    if (availableOrderTypes.contains(MENU_TYPE_TAKE_OUT)) {
                        menuType = MENU_TYPE_TAKE_OUT;
                    } else if (availableOrderTypes.contains(MENU_TYPE_DELIVERY)) {
                        menuType = MENU_TYPE_DELIVERY;
                    } else if (availableOrderTypes.contains(MENU_TYPE_DINE_IN)) {
                        menuType = MENU_TYPE_DINE_IN;
                    }
                }
            }
        }
        final int menuItemId = event.getId();
        boolean hasDiscount;

        // The item counts as discounted only when the discount for that menu type is item-level
        // and covers this item id.
        final RestaurantDiscount discount = getRestaurant().getDiscount(menuType);
        if (discount != null && !discount.isOrderDiscount() && discount.checkMenuItemDiscount(menuItemId)) {
            hasDiscount = true;
        } else {
            hasDiscount = false;
        }
        ActivityNav.gotoSpecialDetail(this, getRestaurant(), menuType, menuItemId, hasDiscount);

    }


    @Override
    public void addMenuItemClick(final View view, final SpecialEvent event) {
    }

    @Override
    public void onClick(final AlertFragment fragment, final DialogInterface dialog, final int which) {
        if (FTAG_LOAD_DETAILS_ERROR.equals(fragment.getTag())) {
            supportFinishAfterTransition();
        } else {
            super.onClick(fragment, dialog, which);
        }
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        // Address clicks open navigation; every other registered view goes through onToggleClick.
        if (id == R.id.restaurant_address) {
            final Restaurant restaurant = getRestaurant();
            Utils.navigateToRestaurant(this, restaurant);
        } else {
            onToggleClick(id);
        }
    }

    private void onToggleClick(final int toggleId) {
        // Panel and single-flow buttons of the same kind open the same menu type; unknown ids do
        // nothing.
        if ((toggleId == R.id.take_out_layout) || (toggleId == R.id.take_out_layout_single_flow)) {
            performMenuCommand(prepareCommand(new ViewMenuCommand(MENU_TYPE_TAKE_OUT)));
        } else if ((toggleId == R.id.delivery_layout) || (toggleId == R.id.delivery_layout_single_flow)) {
            performMenuCommand(prepareCommand(new ViewMenuCommand(MENU_TYPE_DELIVERY)));
        } else if ((toggleId == R.id.dine_in_layout) || (toggleId == R.id.dine_in_layout_single_flow)) {
            performMenuCommand(prepareCommand(new ViewMenuCommand(MENU_TYPE_DINE_IN)));
        }
    }

    @Override
    public String getTrackableName() {
        return "RestaurantDetails";
    }

    /**
     * The button text decides the path: the add label means a new card, anything else an edit of
     * mCustomerCard; mCardType must already be set by the method that opened the dialog.
     */
    @Override
    public void onPositiveChosen(final EditTextDialogFragment editTextDialogFragment) {
        if (editTextDialogFragment.getEditText() != null) {

            mCardNumber = Utils.fromCreditCardFormat(editTextDialogFragment.getEditText().getText().toString());
            if (editTextDialogFragment.getPositiveButtonText().equals(getResources().getString(R.string.lbl_add))) {
                // An empty number on the add path dismisses and re-shows the same dialog.
                if ((mCardNumber.isEmpty())) {
                    editTextDialogFragment.dismiss();
                    editTextDialogFragment.show(this);
                } else {
                    if (!mCardType.equals(Card.CardType.MemberShip.name())) {
                        showProgressDialog();
                        // The number sent has its spaces removed, and createAddCard stores that
                        // value in mCardNumber.
                        getCustomerManager().addCustomerCard(getRestaurant(), createAddCard(editTextDialogFragment.getEditText().getText().toString().replace(" ", "")), this);
                    } else {
                        editMemberShip(memberShipCard, mCardNumber, this);
                    }
                }
            } else {
                if (!mCardType.equals(Card.CardType.MemberShip.name())) {
                    editCardNumberV2(mCustomerCard, mCardNumber);
                } else {
                    editMemberShip(memberShipCard, mCardNumber, this);
                }
            }
        }
    }

    public void setCardType(String cardType) {
        mCardType = cardType;
    }

    /**
     * Uses the current customer's email as card holder data, so mCurrentCustomer must be non-null.
     */
    private AddCustomerCard createAddCard(final String cardNumber) {
        mCardNumber = cardNumber;
        return new AddCustomerCard(true, mCardNumber, mCardType, new CardHolderData((mCurrentCustomer.getEmail())));
    }

    /**
     * A null or empty number, or a null card, sends nothing; otherwise the update runs behind the
     * progress dialog.
     */
    public void editCardNumberV2(CustomerCard card, String cardNumber) {
        if (cardNumber != null) {
            if (!cardNumber.isEmpty()) {
                if (card != null) {
                    showProgressDialog();
                    getCustomerManager().updateCustomerCard(card, createAddCard(cardNumber), this);
                }
            }
        }
    }

    /**
     * On success this activity's onUserMemberShipCardsChanged runs; the listener is also passed to
     * the manager.
     */
    public void editMemberShip(CustomerMembership card, String cardNumber, OnUserMembershipCardsChangedListener listener) {
        if (cardNumber != null) {
            if (!cardNumber.isEmpty()) {
                showProgressDialog();
                getCustomerManager().addOrUpdateMembershipNum(getCustomerManager().getCustomer(), getRestaurant(), cardNumber, new ResponseHandler<CustomerMembership[]>() {
                    @Override
                    protected void onSuccess(RequestContext context, CustomerMembership[] result) {
                        if (result != null) {
                            onUserMemberShipCardsChanged(getCustomerManager().getCustomer());
                        }
                    }
                }, listener);
            }
        }
    }

    /**
     * Opens the add dialog titled with the membership program name and masked with its format, and
     * marks the type as MemberShip so onPositiveChosen sends a membership request.
     */
    public void addMembershipDialog() {

        String defaultText = "";
        String mask = "";
        final String programName = getRestaurant().getMembershipProgramName();
        final String title = String.format(getResources().getString(R.string.enter_card_number_program_name), programName);
        final String positiveBtnText = getResources().getString(R.string.lbl_add);


        mask = getRestaurant().getMembershipProgramFormat();
        final EditTextDialogFragment dialogFragment = EditTextDialogFragment.newInstance(title, defaultText, mask, positiveBtnText, "", false, true);
        dialogFragment.setDisplayCloseIcon(true);
        mCardType = Card.CardType.MemberShip.name();
        dialogFragment.show(RestaurantDetailActivity.this);
    }

    /**
     * A card that already has a number is updated at once with a gift-type object holding that
     * number; a null card or empty number opens the dialog instead.
     */
    public void editCardNumber(CustomerCard card, String cardType) {

        if (card != null && !card.getNumber().isEmpty()) {

            mCardNumber = card.getNumber();
            if (card != null) {
                showProgressDialog();
                getCustomerManager().updateCustomerCard(card, createAddStarBucsObject(), this);
            }

        } else {
            editCard(card, cardType);
            return;
        }
    }

    /**
     * Opens the card dialog: an existing card gets Save and its formatted number, a new one gets
     * Add and a title with the program name; mCardType and mCustomerCard are set for
     * onPositiveChosen.
     */
    private void editCard(CustomerCard card, String cardType) {


        String defaultText = "";
        String mask = "";
        String programName = "";
        if (card == null) {
            if (cardType.equals(Card.CardType.Gift.name())) {
                if (getRestaurant().getGiftProgram() != null) {
                    programName = getRestaurant().getGiftProgram().getProgramName();
                }
            } else if (cardType.equals(Card.CardType.Loyalty.name())) {
                if (getRestaurant().getLoyaltyProgram() != null) {
                    programName = getRestaurant().getLoyaltyProgram().getProgramName();
                }
            }
        }

        final String title = String.format(getResources().getString(R.string.enter_card_number_program_name), programName);
        final String positiveBtnText = (card != null) ? getResources().getString(R.string.save) : getResources().getString(R.string.lbl_add);
        // The mask follows the card type's program when that program's id is non-zero.
        if (cardType.equals(Card.CardType.Gift.name()) && (getRestaurant().getGiftProgram().getProgramId() != 0)) {
            mask = getRestaurant().getGiftProgram().getCardNumberFormat();
        } else if (cardType.equals(Card.CardType.Loyalty.name()) && (getRestaurant().getLoyaltyProgram().getProgramId() != 0)) {
            mask = getRestaurant().getLoyaltyProgram().getCardNumberFormat();
        }


        if (card != null) {
            defaultText = card.getNumber();
            if (!defaultText.isEmpty()) {
                defaultText = Utils.toCreditCardFormat(defaultText);
            }
        }
        final EditTextDialogFragment dialogFragment = EditTextDialogFragment.newInstance(title, defaultText, mask, positiveBtnText, "", false, true);
        dialogFragment.setDisplayCloseIcon(true);
        if (card != null) {
            mCustomerCard = card;
        }
        mCardType = cardType;
        dialogFragment.show(RestaurantDetailActivity.this);
    }

    private AddCustomerCard createAddStarBucsObject() {
        // Always builds a Gift-type card from mCardNumber, without holder data.
        return new AddCustomerCard(true, mCardNumber, Card.CardType.Gift.name());
    }

    @Override
    public void onPositiveChosen(final EditTextDialogFragmentV2 editTextDialogFragment) {
    }

    @Override
    public void onCancel(final EditTextDialogFragmentV2 fragment) {
    }

    @Override
    public void updateBalance(final double balance) {
        // Does nothing until a card has been chosen through setCard or editCard.
        if (mCustomerCard != null) {
            showProgressDialog();
            getCustomerManager().reloadCustomerCard(getRestaurant(), mCustomerCard, new Amount(balance), this);
        }

    }

    @Override
    public void onUserCardsChanged(final Customer customer) {
        mCurrentCustomer = customer;
        // After a sign-in started from the add-card click, the customer's cards decide between the
        // edit and the add dialog.
        if (openAddCardDialog) {
            hideProgressDialog();
            if ((mCurrentCustomer.getCustomerCards() != null) && (mCurrentCustomer.getCustomerCards().size() != 0)) {
                openEditDialog();
            } else {
                openAddDialog();
            }
            openAddCardDialog = false;
        }
        if (cardsPager != null) {
            final com.lorlalin.core.adapters.PagerAdapter cardsPagerAdapter = (com.lorlalin.core.adapters.PagerAdapter) cardsPager.getAdapter();
            if (customer.getCustomerCards() != null) {
                // Each customer card is matched against every pager page of the same type, whose
                // fragment is updated with the type and program name.
                for (int i = 0; i < customer.getCustomerCards().size(); i++) {
                    final CustomerCard card = customer.getCustomerCards().get(i);
                    if (cardsPagerAdapter != null) {
                        for (int j = 0; j < cardsPagerAdapter.getCount(); j++) {
                            final CardFragment fragment = (CardFragment) cardsPagerAdapter.instantiateItem(cardsPager, j);

                            if (fragment.getCardType() != null) {
                                if (fragment.getCardType().equals(card.getCardType())) {
                                    fragment.updateCard(card.getCardType(), card.getPaymentCardProgram().getProgramName());
                                }
                            }
                        }
                    }

                }
            } else {
                // With no card list, or no pager yet, the pager is rebuilt from scratch.
                initCards();
            }

        } else {
            initCards();
        }

        updateUserCards();
        hideProgressDialog();
    }

    /**
     * Opens the add dialog only when the gift program exists with a restaurant id other than -1.
     */
    private void openAddDialog() {
        final String title = getResources().getString(R.string.add_starbucs_card);
        final String defaultText = "";
        if (((getRestaurant().getGiftProgram() != null) && (getRestaurant().getGiftProgram().getRestaurantId() != -1))) {
            String mask = "";
            if (getRestaurant().getGiftProgram().getRestaurantId() != -1) {
                mask = getRestaurant().getGiftProgram().getCardNumberFormat();
            }
            mCardType = Card.CardType.Gift.name();
            final String positiveBtnText = getResources().getString(R.string.lbl_add);
            final EditTextDialogFragment dialogFragment = EditTextDialogFragment.newInstance(title, defaultText, mask, positiveBtnText, "", false, true);
            dialogFragment.setDisplayCloseIcon(true);
            dialogFragment.show(RestaurantDetailActivity.this);
        }
    }

    /**
     * Returns the first card whose program is "Loyalty" with the restaurant's loyalty program id,
     * also recording it on the customer; otherwise a new empty card, never null.
     */
    private CustomerCard selectCurrentRestaurantSupportedCards(final List<CustomerCard> cards) {
        CustomerCard card = new CustomerCard();
        for (final CustomerCard c : cards) {
            if ((getRestaurant().getLoyaltyProgram() != null) && (c.getPaymentCardProgram() != null) && (c.getPaymentCardProgram().getProgramType().equals("Loyalty")) && (c.getPaymentCardProgram().getProgramId() == getRestaurant().getLoyaltyProgram().getProgramId())) {
                card = c;
                getCustomerManager().getCustomer().setCurrentRestaurantSupportedCard(card);
                break;
            } else if ((getRestaurant().getLoyaltyProgram() != null) && (c.getPaymentCardProgram() != null) && (c.getPaymentCardProgram().getProgramType().equals("Gift")) && (c.getPaymentCardProgram().getProgramId() == getRestaurant().getLoyaltyProgram().getProgramId())) {

            }

        }
        return card;
    }

    /**
     * Returns the balance whose number equals mCurrentRestaurantSupportedCard's and records it on
     * the customer; a null list or no match gives a new empty balance.
     */
    private PaymentCardBalance selectCurrentRestaurantCardBalance(final List<PaymentCardBalance> balances) {
        PaymentCardBalance balance = new PaymentCardBalance();
        if (balances == null) {
            return balance;
        }
        for (final PaymentCardBalance b : balances) {
            if (b.getNumber().equals(mCurrentRestaurantSupportedCard.getNumber())) {
                balance = b;
                getCustomerManager().getCustomer().setCurrentRestaurantCardBalance(balance);
                break;
            }
        }
        return balance;
    }


    @Override
    public void onUserBalanceChanged(PaymentCardBalance balance) {
        // A null balance is ignored; otherwise it is stored and the card panel redrawn.
        if (balance != null) {
            getCustomerManager().getCustomer().setCurrentRestaurantCardBalance(balance);
            updateUserCards();
        }
    }

    @Override
    public void scanCreditCard() {
        final CreditCardDataController dataController = createDataController(CreditCardDataController.class);
        // Card scan results go to PaymentActivity's chosen-card action.
        dataController.setAction(new PaymentActivity.CreditCardChosenAction());
        dataController.scanCreditCard(this);
    }

    @Override
    public CustomerServiceManager provideCustomerManager() {
        return super.getCustomerManager();
    }

    /**
     * Codes starting with ERR, ERR076 included, show the server message; other codes only close
     * the progress dialog. Any other error closes it and shows its message.
     */
    @Override
    public void onError(final ResponseError error) {
        if (error instanceof ApiError) {
            hideProgressDialog();
            if (error instanceof ApiError) {
                if (((ApiError) error).getCode().equals("ERR076")) {
                    final String errorMessage = error.getLocalizedMessage();
                    AlertFragment.newInstance("", errorMessage).setDisplayCloseIcon(false).show(RestaurantDetailActivity.this);
                } else if (((ApiError) error).getCode().startsWith("ERR")) {
                    final String errorMessage = error.getLocalizedMessage();
                    AlertFragment.newInstance("", errorMessage).setDisplayCloseIcon(false).show(RestaurantDetailActivity.this);
                }
            }
        } else {
            hideProgressDialog();
            AlertFragment.newInstance("", error.getLocalizedMessage()).setDisplayCloseIcon(false).show(RestaurantDetailActivity.this);
        }


    }

    @Override
    public void onUserCardUpdated(final CustomerCard card, final PaymentCardBalance balance) {
        // Copies the number last entered into the updated card before the card panel is redrawn.
        card.setCardNumber(mCardNumber);
        getCustomerManager().getCustomer().setCurrentRestaurantCardBalance(balance);
        updateUserCards();

    }

    @Override
    public void onUserCardRemoved(final CustomerCard card, final PaymentCardBalance balance, final List<CustomerCard> cards) {
        hideProgressDialog();
        // The card is removed from the customer only when both the card and the list are given;
        // pages of its type are then refreshed.
        if ((cards != null) && (card != null)) {
            getCustomerManager().getCustomer().removeCustomerCard(card);
        }
        if (cardsPager != null) {
            final com.lorlalin.core.adapters.PagerAdapter cardsPagerAdapter = (com.lorlalin.core.adapters.PagerAdapter) cardsPager.getAdapter();
            for (int i = 0; i < cardsPagerAdapter.getCount(); i++) {
                final CardFragment fragment = (CardFragment) cardsPagerAdapter.instantiateItem(cardsPager, i);

                if ((fragment.getCardType().equals(card.getCardType()))) {
                    fragment.updateCard(card.getCardType(), card.getPaymentCardProgram().getProgramName());
                }
            }
        }
    }

    @Override
    public void onUserCardsAdded(Customer customer, final CustomerCard card) {
        hideProgressDialog();
        // The new card is added to the customer, and pages of its type show it; without a pager
        // the pager is built.
        if (card != null) {
            getCustomerManager().getCustomer().addCard(card);
        }
        if (cardsPager != null) {
            final com.lorlalin.core.adapters.PagerAdapter cardsPagerAdapter = (com.lorlalin.core.adapters.PagerAdapter) cardsPager.getAdapter();

            for (int i = 0; i < cardsPagerAdapter.getCount(); i++) {
                final CardFragment fragment = (CardFragment) cardsPagerAdapter.instantiateItem(cardsPager, i);

                if ((fragment.getCardType().equals(card.getCardType()))) {
                    fragment.updateCard(card);
                }
            }

        } else {
            initCards();
        }

    }

    private void showProgressDialog() {
        Utils.showProgressDialog(RestaurantDetailActivity.this);
    }

    private void hideProgressDialog() {
        Utils.hideProgressDialog(RestaurantDetailActivity.this);
    }

    @Override
    public void onUserSignin() {
        // The flag alone is set; the dialog opens when the next onUserCardsChanged arrives.
        openAddCardDialog = true;

    }

    private void openReloadPopup() {
        final String defaultText = "";
        final String mask = getResources().getString(R.string.reload_card);
        final String title = getResources().getString(R.string.reload_starbucks_card);
        final String positiveBtnText = getResources().getString(R.string.reload);
        // The reload dialog uses the second dialog type, whose confirm and cancel callbacks here
        // do nothing.
        final EditTextDialogFragmentV2 dialogFragment = EditTextDialogFragmentV2.newInstance(title, defaultText, mask, positiveBtnText, "", false);
        dialogFragment.show(this);
    }

    @Override
    public void onReload() {
        openReloadPopup();
    }

    @Override
    public void onRemoved() {
    }


    @Override
    public void onError(final String errorMessage) {
        hideProgressDialog();
        AlertFragment.newInstance(errorMessage).show(this);
    }

    /**
     * Formats typed digits into groups of four separated by spaces and caps the length at the
     * given format value.
     */
    public static class FourDigitCardFormatWatcher implements TextWatcher {
        private static final char space = ' ';
        private final int mFormat;

        public FourDigitCardFormatWatcher(final int format) {
            mFormat = format;
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            // Text beyond mFormat characters is cut off.
            if (s.length() > mFormat) {
                s.delete(mFormat, s.length());
            }
            // A trailing space at a length that is a multiple of 5 is removed, so deleting back
            // over it leaves "1234" instead of "1234 ".
            if (s.length() > 0 && s.length() % 5 == 0) {
                final char c = s.charAt(s.length() - 1);
                if (space == c) {
                    s.delete(s.length() - 1, s.length());
                }
            }
            // A digit at a multiple-of-5 length gets a space before it: "12345" becomes "1234 5";
            // at four groups no more spaces are added.
            if (s.length() > 0 && (s.length() % 5) == 0) {
                final char c = s.charAt(s.length() - 1);
                if (Character.isDigit(c) && TextUtils.split(s.toString(), String.valueOf(space)).length <= 3) {
                    s.insert(s.length() - 1, String.valueOf(space));
                }
            }
        }
    }

    public void setCard(CustomerCard card) {
        mCustomerCard = card;
    }

    /**
     * True when any of the take-out, delivery, quick order or in-restaurant flags is set.
     */
    private boolean hasAcceptedFlows() {
        final RestaurantPreference preference = getRestaurant().getPreferences();
        if (!(preference.getTakeOutFlag()) && !(preference.getDeliveryFlag()) && !(preference.getQuickOrderFlag()) && !(preference.getInRestaurantOrderFlag())) {
            return false;
        }
        return true;
    }

    private void setActionBarBg() {
        final Drawable dr = (getResources().getDrawable(R.drawable.ic_main_nav_bg_red_2x));
        dr.setColorFilter(new PorterDuffColorFilter(Utils.getBarColor(RestaurantDetailActivity.this), PorterDuff.Mode.SRC_IN));
    }

    /**
     * Chooses the action bar order icon: dine-in seating when in-restaurant ordering applies and
     * the customer is not checked in, a smaller dine-in icon when checked in, otherwise the
     * brand's shopping bag image when one exists.
     */
    private void setActionBarCustomStyle() {
        final ImageView orderIcon = (ImageView) findViewById(R.id.order_icon_detailes);
        if (orderIcon != null) {
            orderIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOrder(getMenuType(), false, false);
                }
            });

        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) orderIcon.getLayoutParams();
        // Table seating opens only for menu type NONE or DINE_IN with in-restaurant ordering on
        // and no check-in yet; the icon is 45 by 45 dp.
        if (getRestaurant().getPreferences().getInRestaurantOrderFlag() && (getMenuType() == MENU_TYPE_NONE || getMenuType() == MENU_TYPE_DINE_IN) && !getOrderManager().isCheckedIn(getRestaurant())) {
            orderIcon.setVisibility(View.VISIBLE);
            params.height = Utils.dpToPx(this, 45);
            params.width = Utils.dpToPx(this, 45);
            orderIcon.setLayoutParams(params);
            orderIcon.setImageResource(R.drawable.ic_dine_in);
            orderIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    createTableSeating(ActivityNav.AnimType.SlideFromBottomToTop);
                }
            });
        } else if (getRestaurant().getPreferences().getInRestaurantOrderFlag() && (getMenuType() == MENU_TYPE_DINE_IN || getMenuType() == MENU_TYPE_NONE) && getOrderManager().isCheckedIn(getRestaurant())) {
            orderIcon.setImageResource(R.drawable.dine_in);
            params.height = Utils.dpToPx(this, 30);
            params.width = Utils.dpToPx(this, 17);
            orderIcon.setLayoutParams(params);
        } else {
            // The brand icon replaces the order icon only when the company brand has a bag image
            // path; both open the order for the current menu type.
            if (!(getRestaurant().getCompanyBrand() == null) && (ImageUtils.getImage2XFullPath(this, getRestaurant().getCompanyBrand().getShoppingBagImageLink()) != null)) {
                final ImageView brandIcon = (ImageView) findViewById(R.id.brand_icon_detailes);
                brandIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showOrder(getMenuType(), false, false);
                    }
                });
                brandIcon.setVisibility(View.VISIBLE);
                orderIcon.setVisibility(View.GONE);
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
                        ImageUtils.getImage2XFullPath(this, getRestaurant().getCompanyBrand().getShoppingBagImageLink()), brandIcon, mOptions);
            }
        }
    }


    @Override
    protected void setActionBarStyle() {
        if (getSupportActionBar() != null) {
            // The title is cleared so only the custom toolbar views show.
            super.setTitle("");
        }
    }


    @Override
    public boolean onCreateOptionsMenu(final android.view.Menu menu) {
        // Returns true without adding items, so the menu shows nothing.
        return true;
    }

    /**
     * Favourite state taken from the favorite_flag extra when present, otherwise from the
     * restaurant.
     */
    boolean favoriteFlag = false;

    /**
     * Wires the plus button's popup: search, dietary filter, feedback, favourites and, for
     * landing_detail, the campuses link that finishes with result 112213.
     */
    private void createPlusControlMenu() {
        final RelativeLayout plusControlMenu = (RelativeLayout) findViewById(R.id.plus_control_menu);
        final ImageView plusControlImg = (ImageView) findViewById(R.id.plus_control);
        final ImageView arrowUp = (ImageView) findViewById(R.id.arrow_view_up);
        final RelativeLayout menuItemSearch = (RelativeLayout) findViewById(R.id.menu_item_search);
        final RelativeLayout viewMoreCampuses = (RelativeLayout) findViewById(R.id.view_more_campuses);
        if (getIntent().hasExtra("landing_detail")) {
            viewMoreCampuses.setVisibility(View.VISIBLE);
            viewMoreCampuses.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(112213);
                    finish();
                }
            });
        }
        final RelativeLayout dieatary = (RelativeLayout) findViewById(R.id.diatary_selection);
        final RelativeLayout feedbackLay = (RelativeLayout) findViewById(R.id.feedback_lay);
        final RelativeLayout favoriteLay = (RelativeLayout) findViewById(R.id.favorite_lay);
        final TextView favoritesTxt = (TextView) findViewById(R.id.favorite_txt);
        final ImageView viewMoresearchIcon = (ImageView) findViewById(R.id.view_more_campuses_icn);
        final ImageView searchIcon = (ImageView) findViewById(R.id.search);
        final ImageView dietaryIcon = (ImageView) findViewById(R.id.dietary);
        final ImageView feedbackIcon = (ImageView) findViewById(R.id.feedback);
        final ImageView favoriteIcon = (ImageView) findViewById(R.id.favorite);
        final ImageView favoriteIcn = (ImageView) findViewById(R.id.favorite_img);


        // The dietary entry needs both the restaurant's allowance and the app setting.
        if (getRestaurant().doesDietaryFilterAllowed() && getTacitApp().getSettings().getDietaryPreferences()) {
            dieatary.setVisibility(View.VISIBLE);
        } else {
            dieatary.setVisibility(View.GONE);
        }


        final Drawable feedbackDr = getResources().getDrawable(R.drawable.profile_feedback);
        final Drawable dietaryDr = getResources().getDrawable(R.drawable.profile_filter_icon);
        feedbackDr.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));
        dietaryDr.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));

        feedbackDr.mutate();
        dietaryDr.mutate();
        searchIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));
        viewMoresearchIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));
        feedbackIcon.setImageDrawable(feedbackDr);
        dietaryIcon.setImageDrawable(dietaryDr);
        favoriteIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));


        menuItemSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performMenuCommand(prepareCommand(new SearchMenuCommand(getMenuType())));
            }
        });

        dieatary.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                turnOnOffDietaryFilter();
            }
        });

        if (getRestaurant().isFeedbackAllowed(getMenuType())) {
            feedbackLay.setVisibility(View.VISIBLE);
        } else {
            feedbackLay.setVisibility(View.GONE);
        }

        feedbackLay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                ActivityNav.gotoRestaurantFeedback(RestaurantDetailActivity.this, getRestaurant());
            }
        });

        // The extra wins over the restaurant's own flag, both here and on each favourite click.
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

        favoriteLay.setOnClickListener(new OnClickListener() {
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


                // A signed-in non-guest toggles the favourite, updates the restaurant and sends
                // the list; the new state is written back into the extra so later reads agree.
                // Others go to sign-in with request 112.
                if (getCustomerManager() != null && getCustomerManager().getCustomer() != null && !getCustomerManager().getCustomer().isGuest()) {
                    if (!favoriteFlag) {
                        final com.lorlalin.core.api.model.Favorite favorite = new Favorite(getRestaurant().getId(), true);
                        getRestaurantManager().addToFavoritesList(favorite);
                        favoriteIcn.setImageResource(R.drawable.star);
                        favoritesTxt.setText(getResources().getString(R.string.remove_from_favorites));
                        getRestaurant().setFavoriteFlag(true);
                    } else {
                        final com.lorlalin.core.api.model.Favorite favorite = new Favorite(getRestaurant().getId(), false);
                        getRestaurantManager().addToFavoritesList(favorite);
                        favoriteIcn.setImageResource(R.drawable.star_outline);
                        favoritesTxt.setText(getResources().getString(R.string.tag_favorite));
                        getRestaurant().setFavoriteFlag(false);
                    }

                    getRestaurantManager().sendFavorites(RestaurantDetailActivity.this, getCustomerManager().getCustomer());
                    if (getIntent().hasExtra("favorite_flag")) {
                        getIntent().putExtra("favorite_flag", getRestaurant().isFavoriteFlag());
                    }
                } else {
                    ActivityNav.applyAnimAndStartActivityForResult(RestaurantDetailActivity.this,
                            new Intent(RestaurantDetailActivity.this, SignInActivity.class), 112,
                            ActivityNav.AnimType.SlideFromBottomToTop);
                }
            }
        });


        plusControlImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plus button toggles the popup, its rotated icon and the arrow.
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

        plusControlMenu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                plusControlImg.setImageResource(R.drawable.plus_control);
                plusControlMenu.setVisibility(View.GONE);
                arrowUp.setVisibility(View.GONE);
                // Returning false closes the popup on any touch while letting the touch reach the
                // tapped entry.
                return false;
            }
        });


    }


    private void turnOnOffDietaryFilter() {
        // If Utils reports the filter off for this customer, an alert appears instead of a toggle.
        if (Utils.isDietaryFilterOff(getCustomerManager().getCustomer())) {
            showAlert(null, getString(R.string.label_filter_not_available), false);
        } else {
            boolean state = getAppPreferences().isDietaryFilterOn();
            state = !state;
            getAppPreferences().setDietaryFilterOn(state);
        }
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            supportFinishAfterTransition();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the page at position is touched: its check mark is hidden once its fragment view
     * exists; other indices are skipped.
     */
    public void unCheckDiscount(final List<RestaurantDiscount> discounts, final int position) {
        if (pagerAdapter == null) {
            if (mDiscountPager != null) {
                pagerAdapter = (com.lorlalin.core.adapters.PagerAdapter) mDiscountPager.getAdapter();
            }
        }
        for (int i = 0; i < discounts.size(); i++) {
            if (i == position) {
                if (pagerAdapter != null) {

                    final DiscountFragment fr = (DiscountFragment) pagerAdapter.instantiateItem(mDiscountPager, position);
                    View v = null;
                    if (fr != null) {
                        v = fr.mView;
                    }
                    if (v != null) {

                        final ImageView checkImage = (ImageView) v.findViewById(R.id.discount_check_mark);
                        checkImage.setVisibility(View.GONE);
                    }
                }
            }

        }
    }

    @Override
    public void currentPosition(final int position) {
        // Scrolls smoothly to the page a discount fragment asks for.
        mDiscountPager.setCurrentItem(position, true);
    }

    @Override
    public void storeOffersInCacheAsync(final RestaurantDiscount promotions, final String discountID) {
        getRestaurantManager().storeOffersInCacheAsync(promotions, discountID);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first collapses an open panel, otherwise finishes with the transition. Other keys
        // go to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // An open order panel is closed first, bringing back the floating button.
            if ((restoPrefsLayout != null) && (restoPrefsLayout.getVisibility() == View.VISIBLE)) {
                restoPrefsLayout.setVisibility(View.GONE);
                floatingLayout.setVisibility(View.VISIBLE);
                return true;
            } else {
                supportFinishAfterTransition();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setMemberShipCard(CustomerMembership memberShipCard) {
        this.memberShipCard = memberShipCard;
    }

    /**
     * Refreshes the membership page with the customer's membership for this restaurant, or clears
     * it when none is found; with no pager or no pages the pager is rebuilt.
     */
    @Override
    public void onUserMemberShipCardsChanged(final Customer customer) {
        hideProgressDialog();

        if (cardsPager != null) {
            if (cardsPager.getAdapter().getCount() > 0) {
                if (Utils.findCustomerMembership(customer, getRestaurant().getId()) != null) {
                    final CustomerMembership card = Utils.findCustomerMembership(customer, getRestaurant().getId());
                    if (cardsPager != null) {
                        final com.lorlalin.core.adapters.PagerAdapter cardsPagerAdapter = (com.lorlalin.core.adapters.PagerAdapter) cardsPager.getAdapter();
                        for (int i = 0; i < cardsPagerAdapter.getCount(); i++) {
                            final CardFragment fragment = (CardFragment) cardsPagerAdapter.instantiateItem(cardsPager, i);
                            if (fragment.getCardType() != null) {
                                if (fragment.getCardType().equals(Card.CardType.MemberShip.name())) {
                                    fragment.updateCard(Card.CardType.MemberShip.name(), card, getRestaurant().getMembershipProgramName());
                                }
                            }
                        }
                    }

                } else {
                    if (cardsPager != null) {
                        final com.lorlalin.core.adapters.PagerAdapter cardsPagerAdapter = (com.lorlalin.core.adapters.PagerAdapter) cardsPager.getAdapter();
                        for (int i = 0; i < cardsPagerAdapter.getCount(); i++) {
                            final CardFragment fragment = (CardFragment) cardsPagerAdapter.instantiateItem(cardsPager, i);
                            if (fragment.getCardType() != null) {
                                if (fragment.getCardType().equals(Card.CardType.MemberShip.name())) {
                                    fragment.updateCard(Card.CardType.MemberShip.name(), null, getRestaurant().getMembershipProgramName());
                                }
                            }
                        }
                    } else {
                        initCards();
                    }
                }
            } else {
                initCards();
            }
        } else {
            initCards();
        }

    }

    @Override
    public void setRestaurantDiscount(final com.lorlalin.core.api.model.RestaurantDiscount discount, final boolean flag) {
        getRestaurant().setRestaurantDiscount(discount);
        getRestaurant().setRestaurantDiscountFlag(flag);
    }

    //Loyalty part
    @Override
    public void addLoyalty(final String cardType, final CustomerCard customerCard) {
        // Membership requests are ignored; loyalty under the electronic loyalty setting opens card
        // generation with request 111, everything else goes to editCardNumber.
        if (!cardType.equals(Card.CardType.MemberShip.name())) {
            if (getTacitApp().getSettings().getGenerateElectronicLoyaltyFlag() && cardType.equals(Card.CardType.Loyalty.name())) {
                final Intent intent = new Intent(RestaurantDetailActivity.this, GenerateLoyaltyCardClieantAppLevelActivity.class);
                intent.putExtra("restaurant", (Parcelable) getRestaurant());
                startActivityForResult(intent, 111);
            } else {
                editCardNumber(customerCard, cardType);
            }
        }
    }

    @Override
    public void addLoyaltyCard(final CustomerCard card, final String cardType) {
        // A guest is sent to sign in first with request 112.
        if (getCustomerManager().getCustomer().isGuest()) {
            ActivityNav.applyAnimAndStartActivityForResult(RestaurantDetailActivity.this,
                    new Intent(RestaurantDetailActivity.this, SignInActivity.class), 112,
                    ActivityNav.AnimType.SlideFromBottomToTop);
        } else {
            // The loyalty program's electronic card flag opens card generation; membership opens
            // its own dialog; other types go to editCardNumber.
            if ((getRestaurant().getLoyaltyProgram() != null) && (cardType.equals(Card.CardType.Loyalty.name())) && (getRestaurant().getLoyaltyProgram().isGetElectronicLoyaltyCard())) {
                final Intent intent = new Intent(RestaurantDetailActivity.this, GenerateLoyaltyCardClieantAppLevelActivity.class);
                intent.putExtra("restaurant", (Parcelable) getRestaurant());
                startActivityForResult(intent, 111);
            } else if ((cardType.equals(Card.CardType.MemberShip.name()))) {
                addMembershipDialog();
            } else {
                editCardNumber(card, cardType);
            }
        }
    }

    @Override
    public void onEditCard(final String cardType, final CustomerCard card, final CustomerMembership customerMembership) {
        ShowEditCardDialog dialog = null;
        //Gift and loyalty card case and membership case
        if (cardType.equals(Card.CardType.Loyalty.name()) && (getRestaurant().getLoyaltyProgram().isGetElectronicLoyaltyCard()) && (getRestaurant().getLoyaltyProgram().isGetLoyaltyCardAutomatically())) {
            dialog = new ShowEditCardDialog(this, RestaurantDetailActivity.this.getSupportFragmentManager(), getRestaurant(), getCustomerManager(), card, false, this, this, this);
        } else if ((cardType.equals(Card.CardType.MemberShip.name()))) {
            dialog = new ShowEditCardDialog(this, RestaurantDetailActivity.this.getSupportFragmentManager(), getRestaurant(), getCustomerManager(), customerMembership, this, this, this);
        } else {
            dialog = new ShowEditCardDialog(this, RestaurantDetailActivity.this.getSupportFragmentManager(), getRestaurant(), getCustomerManager(), getCustomerManager(), card, false, this, this, this);
        }
        dialog.show();
    }

    @Override
    public void onUpdateBalance(CustomerCard card) {
        // Stores the card that updateBalance will reload.
        setCard(card);
    }

    @Override
    public void onEditCardMemberShip(CustomerMembership customerMembership, String cardType) {
        setMemberShipCard(customerMembership);
        setCardType(Card.CardType.MemberShip.name());
    }

    @Override
    public void onEditCard(CustomerCard card, String cardType) {
        setCard(card);
        setCardType(cardType);
    }

    @Override
    public void onClickCardView(CustomerCard card) {
        Intent cardIntent = new Intent(this, MyCardsActivity.class);
        // Loyalty and gift cards open the card list filtered to that type with the restaurant; any
        // other card, or none, opens it unfiltered.
        if (card != null && card.getCardType().equals(Card.CardType.Loyalty.name())) {
            cardIntent.putExtra("onlyLoyalty", true);
            cardIntent.putExtra("restaurant", (Parcelable) getRestaurant());
        } else if (card != null && card.getCardType().equals(Card.CardType.Gift.name())) {
            cardIntent.putExtra("onlyGift", true);
            cardIntent.putExtra("restaurant", (Parcelable) getRestaurant());
        }
        startActivity(cardIntent);
    }

    /**
     * Downloads the image at the given URL off the main thread, blurs it with RenderScript and
     * puts the result in the blurred header view.
     */
    private class LoadBitmapTask extends AsyncTask<String, Void, Bitmap> {


        @Override
        protected Bitmap doInBackground(String... params) {
            try {

                final InputStream in = new URL(params[0]).openConnection().getInputStream();
                Bitmap bmp;
                try {
                    bmp = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
                // The RenderScript context and allocations are destroyed after use, and the blur
                // writes back into the decoded bitmap.
                RenderScript rs = RenderScript.create(RestaurantDetailActivity.this);
                if (bmp != null) {
                    final Allocation input = Allocation.createFromBitmap(rs, bmp);
                    final Allocation output = Allocation.createTyped(rs, input.getType());
                    final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                    // 20 is the blur radius; ScriptIntrinsicBlur accepts radii up to 25.
                    script.setRadius(20f);
                    script.setInput(input);
                    script.forEach(output);
                    output.copyTo(bmp);
                    script.destroy();
                    output.destroy();
                    input.destroy();
                }
                rs.destroy();
                return bmp;
            } catch (IOException e) {
                e.printStackTrace();
                // Any I/O failure falls back to the bundled blurred background image.
                return BitmapFactory.decodeResource(getResources(), R.drawable.blurred_bg_temp);
            }
        }


        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A null result, from a stream that could not be decoded, leaves the view as it was.
            if (bitmap != null) {
                blurredImage.setImageBitmap(bitmap);

            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code, not the request code: 111 adds the returned card from the
        // "CustomerCard" extra, RESULT_OK reloads the cards with balances.
        if (resultCode == 111) {
            if (getCustomerManager().getCustomer() != null) {
                mCurrentCustomer = getCustomerManager().getCustomer();
                if (mCurrentCustomer != null && !mCurrentCustomer.isGuest() && mCurrentCustomer.getCustomerCards() != null) {
                    if (data != null) {
                        CustomerCard card = (CustomerCard) data.getExtras().getParcelable("CustomerCard");
                        onUserCardsAdded(mCurrentCustomer, card);
                    }
                }
            }
        } else if (resultCode == RESULT_OK){
            getCustomerManager().getCustomerCardsWithBalance(this, getCustomerManager().getCustomer());
        }
    }

    @Override
    public void createPromoCode() {
        // A signed-in customer starts a QR scan whose action carries the restaurant; others go to
        // sign-in with open_scanner and this activity as the sign-in listener.
        if (getCustomerManager().getCustomer() != null && !getCustomerManager().getCustomer().isGuest()) {
            PromoCodeDataController dataController = createDataController(PromoCodeDataController.class);
            dataController.setAction(new PromoCodeReceivedAction());
            dataController.scanQRCode(getRestaurant(), true, ActivityNav.AnimType.SlideFromBottomToTop, new PromoCodeReceivedAction().setParam("restaurant", getRestaurant()));
        } else {
            Intent intent = new Intent(RestaurantDetailActivity.this, SignInActivity.class);
            SigninActivityFirstScreen.setUserSigninListener(this);
            intent.putExtra("open_scanner", true);
            startActivity(intent);
        }

    }

    @Override
    public void unCheckDiscountExcept(RestaurantDiscount discounts) {

    }

    /**
     * Static, so it keeps no reference to the activity; the activity is passed in when the scanned
     * code arrives.
     */
    static class PromoCodeReceivedAction extends PromoCodeDataController.PromoCodeReceivedAction<RestaurantDetailActivity> {
        @Override
        public void onAction(final RestaurantDetailActivity activity, final Fragment targetFragment, final PromoCodeDataController fragment, final String rId, final String tNum) {
            final Restaurant restaurant = (Restaurant) getParcelableParam("restaurant");
            // A restaurant without a gift program sends program id 0; the brand id is sent as a
            // string.
            int programId = 0;
            if (restaurant.getGiftProgram() != null) {
                programId = restaurant.getGiftProgram().getProgramId();
            }
            activity.setPromoCode(programId, tNum, String.valueOf(restaurant.getCompanyBrand().getId()));
        }
    }

    private void setPromoCode(int promoProgramId, String promoCode, String brandId) {
        OrderServiceManager orderServiceManager = getOrderManager();
        orderServiceManager.setPromoCode(new LoadPromo(promoProgramId, promoCode), brandId, new RequestStateHandler<PromoResult>(this) {
            @Override
            protected void onSuccess(final PromoResult result) {
                // A returned promo is added to the restaurant and the discount pages rebuilt as
                // [placeholder if promos are supported, promos, discounts]; without a promo, a
                // non-empty validation message is shown.
                if (result.getPromo() != null) {
                    final RestaurantDiscount discount = getRestaurant().addPromos(result.getPromo());

                    List<RestaurantDiscount> discounts = new ArrayList<RestaurantDiscount>();
                    if (getRestaurant().getGiftProgram() != null && getRestaurant().getGiftProgram().isSupportPromosFlag()) {
                        final RestaurantDiscount promoPlaceholder = new RestaurantDiscount();
                        promoPlaceholder.setType("Promo1");

                        discounts.add(promoPlaceholder);
                    }
                    List<RestaurantDiscount> promos = getRestaurant().getPromos();
                    promos.add(discount);
                    if (promos != null && !promos.isEmpty()) {
                        discounts.addAll(promos);
                    }
                    if (getRestaurant().getDiscounts() != null && !(getRestaurant().getDiscounts().isEmpty())) {
                        discounts.addAll(getRestaurant().getDiscounts());
                    }
                    getRestaurant().setPromos(promos);

                    final List<Fragment> fragments = new ArrayList<Fragment>();
                    for (int i = 0; i < discounts.size(); ++i) {
                        RestaurantDiscount pageDiscount = discounts.get(i);
                        // Each page receives its own index i.
                        fragments.add(DiscountFragment.newInstance(getRestaurant(), pageDiscount, discounts, i));
                    }

                    // Reuses the adapter loadRewards installed, so the pager must already have
                    // one; its fragments are swapped and the dots reconfigured.
                    discountPagerAdapter = (com.lorlalin.core.adapters.PagerAdapter) mDiscountPager.getAdapter();
                    discountPagerAdapter.setFragments(fragments);
                    discountPagerAdapter.notifyDataSetChanged();
                    CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.pageIndicator_discount);
                    if (fragments.size() > 1) {
                        pageIndicator.setVisibility(View.VISIBLE);
                        pageIndicator.setFillColor(getResources().getColor(R.color.option_selected_dot_color));
                        pageIndicator.setPageColor(getResources().getColor(R.color.option_unselected_dot_color));
                        pageIndicator.setViewPager(mDiscountPager);
                        pageIndicator.setRadius(Utils.dpToPx(RestaurantDetailActivity.this, 5));
                    } else {
                        pageIndicator.setVisibility(View.GONE);
                    }
                } else if (!TextUtils.isEmpty(result.getValidationMessage())) {
                    showErrorAlert(result.getValidationMessage());
                }
            }

            @Override
            protected void onError(RequestContext rCtx, ResponseError error) {
                super.onError(rCtx, error);
            }
        });
    }
}

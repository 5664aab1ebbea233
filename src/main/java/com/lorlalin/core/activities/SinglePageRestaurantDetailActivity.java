package com.lorlalin.core.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ellaza.asyncrequest.util.CommonUtils;
import com.squareup.picasso.Picasso;
import com.lorlalin.core.R;
import com.lorlalin.core.adapters.MultiplePagerAdapter;
import com.lorlalin.core.adapters.PagerAdapter;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.CustomerMembership;
import com.lorlalin.core.api.model.DigitalAsset;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.fragments.CardFragment;
import com.lorlalin.core.fragments.DiscountFragment;
import com.lorlalin.core.fragments.EventFragment;
import com.lorlalin.core.fragments.LeftSlideFragment;
import com.lorlalin.core.fragments.controllers.BarcodeController;
import com.lorlalin.core.fragments.controllers.DataControllerFragment;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragment;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragmentV2;
import com.lorlalin.core.fragments.dialogs.ShowEditCardDialog;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.managers.datasource.DataSourceV2;
import com.lorlalin.core.managers.datasource.RestaurantDetailDataSource;
import com.lorlalin.core.managers.handlers.CreditCardChoosenListener;
import com.lorlalin.core.managers.handlers.OnUserMembershipCardsChangedListener;
import com.lorlalin.core.managers.handlers.OnUserSignin;
import com.lorlalin.core.managers.preload.SpecialsDataPreloader;
import com.lorlalin.core.ui.listeners.OnUserCardsChangedListener;
import com.lorlalin.core.ui.widgets.PullToZoomScrollViewEx;
import com.lorlalin.core.utils.DataSourceHandlerV2;
import com.lorlalin.core.utils.ImageUtils;
import com.lorlalin.core.utils.Utils;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Restaurant detail screen on a pull-to-zoom scroll view with a side drawer. The restaurant comes
 * from getRestaurant() and is refreshed through mDataSourceHandler. The many listener interfaces
 * let dialogs and fragments report back to this activity.
 */
public class SinglePageRestaurantDetailActivity
        extends BaseRestaurantActivity
        implements View.OnClickListener, DataControllerFragment.ActionHandler,
        EditTextDialogFragment.Callback, OnUserCardsChangedListener, OnUserSignin, CreditCardChoosenListener, OnUserMembershipCardsChangedListener, EditTextDialogFragmentV2.EditTextDialogFragment2Listener,EventFragment.EventFragmentLister,DiscountFragment.DiscountFragmentListener,CardFragment.CardFragmentListener,ShowEditCardDialog.ShowEditCardDialogEditListener,LeftSlideFragment.LeftSlideFragmentListener {

    boolean isCardManageDialogOpen = false;
    ViewPager cardsPager;
    boolean favoriteFlag = false;

    public static boolean isActive = false;
    private static int sScrollHeight = 0;
    DrawerLayout drawerLayout;
    BaseActivity.CustomDrawerToggle drawerToggle;


    private static final String FTAG_PROGRESS = "PROGRESS";
    private static final String FTAG_LOAD_DETAILS_ERROR = "RestaurantDetailActivity.LOAD_DETAILS_ERROR";
    private static final String KEY_MENU_SHOWN = "MENU_SHOWN";


    public static final int REQUEST_CODE_SINGLE_PAGE = 1112;
    private LayoutInflater mLayoutInflater;
    private DisplayImageOptions mOptions;

    private int mSelectedPage = 1;


    private TextView mAddressLine;

    private View mViewMenuButton;  // View menu
    private Handler mHandler;
    private Runnable mRunnable;
    private boolean mIsRunning;
    private boolean mMenuShown;


    private RestaurantDetailDataSource mDataSource;
    private SpecialsDataPreloader mSpecialsDataPreloader;



    private RelativeLayout mStarBucsLayout;
    private LinearLayout mStarBucsImage;
    private LinearLayout mNoStarbucsLayout;
    private ImageView mEditCardView;
    private String mCardNumber = "";
    private LinearLayout mAddStarbucsCard;
    private ImageView starbucsCardView;
    private RelativeLayout cardImageGreen;
    private TextView mBalanceView;
    private CustomerCard mCurrentRestaurantSupportedCard;
    private Customer mCurrentCustomer;
    private RelativeLayout mPayButton;
    private LinearLayout mBalanceLay;
    private boolean openAddCardDialog = false;
    private TextView mRestaurantName;

    private ViewPager mDiscountPager;
    private com.lorlalin.core.adapters.PagerAdapter pagerAdapter;
    private ImageView img;
    private ImageView blurredImage;
    private LinearLayout blurredImageLay;


    private ImageView imageViewClockTakeOut;
    private ImageView imageViewClockDelivery;

    private TextView mNews;
    private TextView mNewsText;

    private CustomerCard mCustomerCard;
    private String mCardType;
    private ArrayList<Fragment> cardFragments;

    public static final int RESULT_LOGOUT = 4233;

    private boolean mShowPayButton = true;

    private View restoPrefsLayout;
    private RelativeLayout floatingLayout;
    private TextView mRestaurantNameTitle;
    private View separatorLine;
    private PullToZoomScrollViewEx scrollView;
    private TextView mOrderText;
    private CustomerMembership memberShipCard;
    private MultiplePagerAdapter multipagerAdapter;
    private com.lorlalin.core.adapters.PagerAdapter discountPagerAdapter;

    /**
     * Runs on every data-source update. It redraws the details and rebuilds the plus-control menu
     * each time, so both must tolerate repeated calls.
     */
    private final DataSourceHandlerV2<Restaurant> mDataSourceHandler = new DataSourceHandlerV2<Restaurant>(this) {
        @Override
        public void onDataUpdated(DataSourceV2<Restaurant> dataSource) {
            Restaurant restaurant = dataSource.getData();
            onRestaurantUpdated(restaurant);

            // Preload specials image data
            if (CommonUtils.isNotEmpty(restaurant.getSpecials())) {
                // Only one preloader is kept. The first update with specials creates it (unless
                // onCreate already did), and later updates reuse it through preloadItems.
                if (mSpecialsDataPreloader == null) {
                    mSpecialsDataPreloader = new SpecialsDataPreloader(SinglePageRestaurantDetailActivity.this.mTacitApp, restaurant, restaurant.getSpecials());
                } else {
                    mSpecialsDataPreloader.preloadItems(restaurant.getSpecials());
                }
            }

            showRestaurantDetails();
            createPlusControlMenu();

            // Open the requested menu once, when the activity was started for it
            if (!mMenuShown && getIntent().hasExtra("VIEW_MENU_TYPE")) {
                mMenuShown = true;
                performMenuCommand(prepareCommand(new BaseRestaurantActivity.ViewMenuCommand(getIntent().getIntExtra("VIEW_MENU_TYPE", 0))));
            }
        }

        @Override
        public boolean finishOnCancel() {
            // Returning true asks the handler to finish the activity when loading is cancelled.
            return true;
        }
    };

    private ViewFlipper mViewFlipper;
    private List<DigitalAsset> mDigitalAssets;


    public static void hideStatusBar(Activity activity) {
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        // Masking with the complement clears only FLAG_FULLSCREEN and leaves the other window
        // flags as they were.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().setAttributes(attrs);
        // Also clears FLAG_LAYOUT_NO_LIMITS, so the window is again laid out within the normal
        // screen bounds.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }


    /**
     * Sets up the left drawer and its toggle with a transparent scrim, so opening the drawer does
     * not dim the content.
     */
    public void initDrawerLayout() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        drawerToggle = new CustomDrawerToggle(this, drawerLayout, null, R.string.button_open_browser, R.string.close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerLayout.setScrimColor(Color.TRANSPARENT);

        LeftSlideFragment frg = new LeftSlideFragment();
        frg.setDrawerLayout(drawerLayout);

        drawerLayout.setScrimColor(ContextCompat.getColor(getApplicationContext(), android.R.color.transparent));

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace(), not add(), so calling this again swaps the fragment in nav_view instead of
        // stacking another one.
        transaction.replace(R.id.nav_view, frg);
        transaction.commit();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_page_restaurant_detail);

        ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.vf_pics);
        mViewFlipper = viewFlipper;
        viewFlipper.setInAnimation(this, android.R.anim.fade_in);
        viewFlipper.setOutAnimation(this, android.R.anim.fade_out);
        // Each header picture stays 5000 ms (5 s) before fading to the next.
        viewFlipper.setFlipInterval(5000);
        // Static, so the value is shared by every instance of this activity, not kept per screen.
        isActive= true;



        // A locked restaurant id of 0 is treated as none. Any other id shows the menu icon as the
        // logo.
        if (getAppPreferences().getLockedRestaurantId() != 0 && getSupportActionBar() != null) {
            getSupportActionBar().setLogo(R.drawable.ic_menu_icon);

        }

        // finish() does not end onCreate. All the setup below still runs before the activity
        // closes with result 112211.
        if (getIntent().hasExtra("from_receipt") ){
            setResult(112211);
            finish();

        }

        ImageView img = (ImageView) findViewById(R.id.restaurantImageView);

        mShowPayButton = Utils.getShowPayFlag(SinglePageRestaurantDetailActivity.this);

        // restaurant is final because the add-card click listener below reads its gift program.
        final int restaurantId = getRestaurant().getId();
        final Restaurant restaurant = getRestaurant();
        // Must be restored before any data update can arrive, or the requested menu could open a
        // second time.
        if (savedInstanceState != null) {
            mMenuShown = savedInstanceState.getBoolean(KEY_MENU_SHOWN);
        }


        findViewById(R.id.white_line_3).setVisibility(View.VISIBLE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        initDrawerLayout();
        setNavigationLayoutWidht();


        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }

        });


        // Needs setSupportActionBar(toolbar) above to have run first. Before that call there is no
        // action bar to style.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));


        blurredImage = (ImageView) findViewById(R.id.restaurantImageViewBlur);


        blurredImageLay = (LinearLayout) findViewById(R.id.toolbar_bg);


        separatorLine = findViewById(R.id.separator_line_v2);
        separatorLine.setBackgroundColor(Utils.getSelectedBrandBarColor(this));

         mRestaurantNameTitle = (TextView) findViewById(R.id.restaurant_name_title);
        scrollView = (PullToZoomScrollViewEx) findViewById(R.id.pull_to_zoom_scroll_view_detail);


        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        int mScreenHeight = localDisplayMetrics.heightPixels;
        int mScreenWidth = localDisplayMetrics.widthPixels;

        // The zoom header spans the full width and 35% of the screen height. For example, a
        // 1080x1920 display gives a 1080x672 header.
        android.widget.LinearLayout.LayoutParams localObject = new LinearLayout.LayoutParams(
                mScreenWidth, (int) (0.35 * mScreenHeight));
        scrollView.setHeaderLayoutParams(localObject);
        scrollView.setTitle(mRestaurantNameTitle);
        scrollView.setView(blurredImageLay);

        // Only the first digital asset is shown in the header image. The whole list is kept in
        // mDigitalAssets.
        if (getRestaurant().getDigitalAssets() != null && !getRestaurant().getDigitalAssets().isEmpty()) {
            mDigitalAssets = getRestaurant().getDigitalAssets();
            Picasso.with(this)
                    .load(ImageUtils.getImageD2XFullPath(this, getRestaurant().getDigitalAssets().get(0)))
                    .into(img);

        }


        initView();

        setActionBarBg();
        setActionBarCustomStyle();
        showHideOrderFlowsIcons();


        // Opened as a landing page: tabs are built, the back arrow is hidden, and the home button
        // opens the drawer instead.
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

        mDataSource = getDataManager().getRestaurantDetailDataSource(restaurantId);
        // Fresh creates request a reload. A recreated activity does not request one here.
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

        boolean showNews = true;

        // A news item with no expiry is always shown. One whose expiry is before now is hidden.
        if (restaurant.getNewsExpiryDatetime() != null) {
            Date expiryDatetime = Utils.parseDate(restaurant.getNewsExpiryDatetime());
            if (expiryDatetime.before(new Date())) {
                showNews = false;
            } else {
                showNews = true;
            }
        }

        // News is shown only when its text is non-null, non-empty and not expired. Otherwise both
        // the label and the text are hidden.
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

        mCurrentCustomer = getCustomerManager().getCustomer();

        // Registered non-guest customers get an input dialog masked by the gift program's card
        // number format. Guests and missing customers are sent to sign-in with open_add_popup set.
        // This activity is registered as the sign-in listener so it is told when sign-in
        // completes.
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


        // With no gift program, the card section keeps its layout visibility. It is only managed
        // when the program's restaurant id is not -1 and the app name matches.
        if (getRestaurant().getGiftProgram() != null) {
            if (getRestaurant().getGiftProgram().getRestaurantId() != -1 && getTacitApp().getName().equals("Tap2eat")) {
                if (mCurrentCustomer != null) {

                    // Guests and signed-out users see the add-card prompt instead of a card image.
                    if (mCurrentCustomer.isGuest()) {
                        mStarBucsLayout.setVisibility(View.VISIBLE);
                        mStarBucsImage.setVisibility(View.GONE);
                        mNoStarbucsLayout.setVisibility(View.VISIBLE);
                    } else {
                        // A registered customer with no cards gets no change here.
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

        // Draws from the restaurant already held at creation. The data-source callback repeats
        // showRestaurantDetails and createPlusControlMenu once fresh data arrives.
        showRestaurantDetails();
        addOnOffsetListenerToAppBar();
        createPlusControlMenu();
    }



    /**
     * Tints every order-flow button with the brand active color. Dine-in, take-out and delivery
     * icons are hidden in text-only mode. The pay and browse icons are tinted but never hidden
     * here.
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


        // A single state set {0} matches every view state, so the tint stays the same when the
        // button is pressed or focused.
        orderTypeDeliveryIcon.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{0}}, new int[]{Utils.getBrandActiveColor(this)}));
        payBillIcon.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{0}}, new int[]{Utils.getBrandActiveColor(this)}));

        orderTypeTakeOutIcon.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{0}}, new int[]{Utils.getBrandActiveColor(this)}));
        orderTypeDineInIcon.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{0}}, new int[]{Utils.getBrandActiveColor(this)}));

        browserIcon.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{0}}, new int[]{Utils.getBrandActiveColor(this)}));

        TextView orderTypeDineinTxt = (TextView) findTextView(R.id.dine_in_text);
        TextView orderTypeTakeoutTxt = (TextView) findTextView(R.id.take_out_text);
        TextView orderTypeDeliveryTxt = (TextView) findTextView(R.id.delivery_text);

        // In text-only mode only the icons are hidden. The labels stay visible with their layout
        // line settings.
        if (getTacitApp().getSettings().getOrderFlowTextOnly()) {
            orderTypeTakeOutIcon.setVisibility(View.GONE);
            orderTypeDineInIcon.setVisibility(View.GONE);
            orderTypeDeliveryIcon.setVisibility(View.GONE);


        } else {


            orderTypeTakeOutIcon.setVisibility(View.VISIBLE);
            orderTypeDineInIcon.setVisibility(View.VISIBLE);
            orderTypeDeliveryIcon.setVisibility(View.VISIBLE);


            // Labels sit beside icons in this mode, so each one is kept to a single line.
            orderTypeDineinTxt.setSingleLine();
            orderTypeTakeoutTxt.setSingleLine();
            orderTypeDeliveryTxt.setSingleLine();


        }

    }

}

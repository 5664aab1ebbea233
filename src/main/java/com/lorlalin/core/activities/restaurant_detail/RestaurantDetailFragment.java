/*
 * Builds the restaurant detail screen inside RestaurantDetailNewActivity: a header image slider,
 * name, address, call and share actions, news, the order-flow buttons and closed banner, the
 * rewards and discounts pager, the specials pager and the loyalty, gift and membership card pager.
 * onCreateView binds every view and renders once from the activity's cached Restaurant; when the
 * data source reports new data while the fragment is resumed, onDataUpdated renders again through
 * showRestaurantDetails and createPlusControlMenu. showRestaurantDetails passes the work to
 * initToggle, loadRewards, initChefSpecials and initCards. Card edits run through
 * EditTextDialogFragment, and fields carry the chosen card, card type and typed number from the
 * dialog callback to the customer-manager callbacks, which refresh the CardFragment pages in place
 * or rebuild them.
 */
package com.lorlalin.core.activities.restaurant_detail;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.util.CommonUtils;
import com.ellaza.asyncrequest.util.ResponseHandler;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.activities.BaseRestaurantActivity;
import com.lorlalin.core.activities.GenerateLoyaltyCardClieantAppLevelActivity;
import com.lorlalin.core.activities.SignInActivity;
import com.lorlalin.core.activities.SigninActivityFirstScreen;
import com.lorlalin.core.adapters.PagerAdapter;
import com.lorlalin.core.adapters.PagerStateAdapter;
import com.lorlalin.core.api.model.AddCustomerCard;
import com.lorlalin.core.api.model.Address;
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
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.OrderType;
import com.lorlalin.core.api.model.PaymentCardBalance;
import com.lorlalin.core.api.model.PaymentCardProgram;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.RestaurantDiscount;
import com.lorlalin.core.api.model.RestaurantPreference;
import com.lorlalin.core.api.model.RestaurantSettings;
import com.lorlalin.core.api.model.Reward;
import com.lorlalin.core.api.model.SpecialEvent;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.fragments.BaseFragment;
import com.lorlalin.core.fragments.CardFragment;
import com.lorlalin.core.fragments.DiscountFragment;
import com.lorlalin.core.fragments.EventFragment;
import com.lorlalin.core.fragments.RewardsFragment;
import com.lorlalin.core.fragments.controllers.BarcodeController;
import com.lorlalin.core.fragments.controllers.ShareWithFriendsController;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragment;
import com.lorlalin.core.fragments.dialogs.ShowEditCardDialog;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.managers.datasource.DataSourceV2;
import com.lorlalin.core.managers.datasource.RestaurantDetailDataSource;
import com.lorlalin.core.managers.errors.ApiError;
import com.lorlalin.core.managers.handlers.OnUserMembershipCardsChangedListener;
import com.lorlalin.core.managers.preload.SpecialsDataPreloader;
import com.lorlalin.core.new_arch.my_cards.MyCardsActivity;
import com.lorlalin.core.ui.AnimatedScaleDrawable;
import com.lorlalin.core.ui.FixedSpeedScroller;
import com.lorlalin.core.ui.listeners.OnUserCardsChangedListener;
import com.lorlalin.core.ui.widgets.CirclePageIndicator;
import com.lorlalin.core.ui.widgets.PullToZoomScrollViewEx;
import com.lorlalin.core.utils.DataSourceHandlerV2;
import com.lorlalin.core.utils.ImageUtils;
import com.lorlalin.core.utils.RestaurantUtils;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * The fragment is its own click listener for the address line and the order toggles. It also
 * receives card and membership results from the customer manager, the positive and cancel choices
 * of the card number dialog, and card events from CardFragment pages. All these roles share the
 * card-editing fields (card type, selected card, typed number, membership), so a dialog opened by
 * one path and answered through another still reads the state set before it was shown.
 */
public class RestaurantDetailFragment extends BaseFragment<RestaurantDetailNewActivity>
        implements View.OnClickListener,
        OnUserCardsChangedListener,
        EditTextDialogFragment.Callback,
        ShowEditCardDialog.ShowEditCardDialogEditListener,
        CardFragment.CardFragmentListener, OnUserMembershipCardsChangedListener {

    /**
     * Name of the restaurant setting that isRestaurantWithTimeSlots looks up. Only the value of
     * the first setting with this name counts, and the flag is on only when that value equals
     * TIME_SLOT_AVAILABILITY_FLAG_POSITIVE.
     */
    private static final String SETTING_TIME_SLOT_AVAILABILITY_FLAG = "TimeSlotAvailabilityFlag";
    private static final String TIME_SLOT_AVAILABILITY_FLAG_POSITIVE = "1";

    private static final String FTAG_PROGRESS = "PROGRESS";

    /**
     * Bundle key that keeps mMenuShown across recreation, so the menu that the VIEW_MENU_TYPE
     * intent extra asks for opens only once, even after a rotation recreates the fragment.
     */
    private static final String KEY_MENU_SHOWN = "MENU_SHOWN";

    private ViewFlipper mViewFlipper;
    /**
     * Header image list read from the cached restaurant in onCreateView. Entry 0 fills the static
     * header image. initImageSlider adds further entries to the flipper one at a time, using the
     * flipper's child count as the index of the next entry to load.
     */
    private List<DigitalAsset> mDigitalAssets;
    private static final String TAG = RestaurantDetailFragment.class.getSimpleName();
    /**
     * Gates every pay-at-counter button, both in the preferences panel and in the single-flow
     * layout. The true default is replaced in onCreateView by Utils.getShowPayFlag before any
     * button is built.
     */
    private boolean mShowPayButton = true;
    /**
     * Set once the menu requested through the intent extra has been opened. It is restored from
     * the saved state and written back in onSaveInstanceState.
     */
    private boolean mMenuShown;
    private TextView mRestaurantNameTitle;
    private PullToZoomScrollViewEx mScrollView;
    private RelativeLayout mFloatingLayout;
    private TextView mOrderText;
    private View mRestoPrefsLayout;
    private TextView mAddressLine;
    private TextView mRestaurantName;
    private ViewPager mDiscountPager;
    /**
     * Card number last typed in the dialog (with the credit-card formatting removed by
     * Utils.fromCreditCardFormat) or taken from an existing card. createAddCard and
     * createAddStarBucsObject build their requests from it, and onUserCardUpdated writes it back
     * into the updated card. The empty default is replaced before any of those reads.
     */
    private String mCardNumber = "";

    /**
     * The arguments bundle stays empty; the fragment reads the restaurant, customer and intent
     * extras from its host activity, so it only works inside a BaseActivity subclass of the
     * expected type.
     */
    public static RestaurantDetailFragment newInstance() {
        Bundle args = new Bundle();
        RestaurantDetailFragment fragment = new RestaurantDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Per-restaurant data source, fetched in onCreateView from the activity's data manager. The
     * handler is added to it in onResume and removed in onPause, and in onPause it also receives
     * the restaurant for caching.
     */
    private RestaurantDetailDataSource mDataSource;
    /**
     * Built the first time a restaurant arrives with a non-empty specials list. Later updates call
     * preloadItems on the same instance instead of building a new preloader.
     */
    private SpecialsDataPreloader mSpecialsDataPreloader;
    /**
     * Current favorite state. createPlusControlMenu and the favorite click both read it again from
     * the intent extra when present, otherwise from the restaurant, so it never drifts from those
     * two sources.
     */
    boolean favoriteFlag = false;


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            mDataSourceHandler = new DataSourceHandlerV2<Restaurant>((BaseActivity) activity) {
                @Override
                public void onDataUpdated(DataSourceV2<Restaurant> dataSource) {
                    // Runs every time the data source delivers data. It first passes the fresh
                    // restaurant to the activity, then updates the specials preloader, then
                    // redraws the whole screen and the plus menu against the current view
                    // hierarchy.
                    final Restaurant restaurant = dataSource.getData();
                    getBaseActivity().onRestaurantUpdated(restaurant);
                    // An empty or missing specials list leaves the preloader untouched. The first
                    // non-empty list creates it, and each later non-empty list is handed to
                    // preloadItems.
                    if (CommonUtils.isNotEmpty(restaurant.getSpecials())) {
                        if (mSpecialsDataPreloader == null) {
                            mSpecialsDataPreloader = new SpecialsDataPreloader(getBaseActivity().getTacitApp(), restaurant, restaurant.getSpecials());
                        } else {
                            mSpecialsDataPreloader.preloadItems(restaurant.getSpecials());
                        }
                    }
                    showRestaurantDetails(restaurant);
                    createPlusControlMenu(getView(), restaurant);
                    // The menu opens at most once. The check needs both the flag still unset and
                    // the intent extra present, and the flag is set before the command runs, so a
                    // second data update cannot open the menu again. The extra's integer is the
                    // menu type, with 0 when it is missing.
                    if (!mMenuShown && getBaseActivity().getIntent().hasExtra("VIEW_MENU_TYPE")) {
                        mMenuShown = true;
                        getBaseActivity().performMenuCommand(getBaseActivity().prepareCommand(new BaseRestaurantActivity.ViewMenuCommand(
                                getBaseActivity().getIntent().getIntExtra("VIEW_MENU_TYPE", 0))));
                    }
                }

                @Override
                public boolean finishOnCancel() {
                    // Always answers true when the handler is asked whether cancelling should
                    // finish.
                    return true;
                }
            };
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement BaseActivity");
        }
    }

    /**
     * Shared between onAttach, which creates it, and onResume and onPause, which add it to and
     * remove it from mDataSource.
     */
    private DataSourceHandlerV2<Restaurant> mDataSourceHandler;

    private View mClosedLayout;
    private ImageView mBrowserIcon;
    private TextView mViewMenuTxt;
    private TextView mClosedText;
    private TextView mOperationHours;


    private TextView mOrderTypeDineinTxt;
    private TextView mOrderTypeTakeoutTxt;
    private TextView mOrderTypeDeliveryTxt;
    private TextView mPayButtonText;
    private TextView mBrowseText;
    private FloatingActionButton mClose;

    private TextView mOrderTypeDineinTxtInSingleFlow;
    private TextView mOrderTypeTakeoutTxtInSingleFlow;
    private TextView mOrderTypeDeliveryTxtInSingleFlow;
    private TextView mPayTypeDeliveryTxtInSingleFlow;


    private View takeOutToggleMain;

    private View mTakeOutToggleMainSingleLayoutFlow;
    private View mDeliveryToggleMainSingleLayoutFlow;
    private View mInRestaurantToggleMainSingleLayoutFlow;
    private ImageView mImageViewClockTakeOut;
    private ImageView mImageViewClockDelivery;
    private LinearLayout mSingleLay;


    private ImageView mOrderTypeTakeOutIconSingleFlow;
    private ImageView orderTypeDineInIconSingleImageFlow;
    private ImageView orderTypeDeliveryIconImageSingleFlow;
    private ImageView orderTypePayIconImageSingleFlow;

    private LinearLayout mDineInSingleFlowLayout;
    private LinearLayout mDeliveryLSingleFlowLayout;
    private LinearLayout mTakeOutSingleFlowLayout;
    private RelativeLayout mPayToggleMainSingleLayoutFlow;
    private RelativeLayout mStarBucsLayout;
    private RelativeLayout mPayButton;
    private LinearLayout mStarBucsImage;
    private LinearLayout mNoStarbucsLayout;
    private RelativeLayout mCardImageGreen;
    private ImageView mStarbucksCardView;
    private TextView mBalanceView;
    private LinearLayout mBalanceLay;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binds every view first, then sizes and styles the header, floating button and icons. It
        // sets up the gift card section, starts the data fetch when there is no saved state, and
        // finally renders the cached restaurant so the screen is filled before the fetch returns.
        // The restaurant must have at least one digital asset, because entry 0 is loaded
        // unconditionally.
        View view = inflater.inflate(R.layout.fragment_restaurant_detail_redesign_afv, container, false);
        final Restaurant restaurant = getBaseActivity().getRestaurant();
        int restaurantId = restaurant.getId();
        mViewFlipper = (ViewFlipper) view.findViewById(R.id.vf_pics);
        mViewFlipper.setInAnimation(getContext(), android.R.anim.fade_in);
        mViewFlipper.setOutAnimation(getContext(), android.R.anim.fade_out);
        // The flipper changes picture every 5000 ms, fading each image in and out. Flipping only
        // starts once initImageSlider has added a second image.
        mViewFlipper.setFlipInterval(5000);
        ImageView img = (ImageView) view.findViewById(R.id.restaurantImageView);

        mDigitalAssets = getBaseActivity().getRestaurant().getDigitalAssets();
        // NetworkPolicy.OFFLINE makes Picasso read the first header image from its disk cache
        // only, with no network request, and MemoryPolicy.NO_CACHE skips both reading from and
        // writing to the memory cache.
        Picasso.with(getContext())
                .load(ImageUtils.getImageD2XFullPath(getContext(), mDigitalAssets.get(0)))
                .networkPolicy(NetworkPolicy.OFFLINE)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(img);

        mRestaurantNameTitle = (TextView) view.findViewById(R.id.restaurant_name_title);
        mScrollView = (PullToZoomScrollViewEx) view.findViewById(R.id.pull_to_zoom_scroll_view_detail);
        LinearLayout blurredImageLay = (LinearLayout) view.findViewById(R.id.toolbar_bg);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getBaseActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int mScreenHeight = displayMetrics.heightPixels;
        int mScreenWidth = displayMetrics.widthPixels;

        // The header takes the full screen width and 45% of the screen height. For a 1080 x 1920
        // display that is 1080 x 864 px, with the height cast down from 864.0.
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(mScreenWidth, (int) (mScreenHeight * 0.45));
        mScrollView.setHeaderLayoutParams(headerParams);
        mScrollView.setTitle(mRestaurantNameTitle);
        mScrollView.setView(blurredImageLay);

        mShowPayButton = Utils.getShowPayFlag(getContext());
        mFloatingLayout = (RelativeLayout) view.findViewById(R.id.floating_layout);
        mOrderText = (TextView) view.findViewById(R.id.order_txt);

        // SRC_IN keeps the drawable's shape and alpha but paints it entirely in the brand active
        // color, so one rounded asset serves every brand.
        Drawable orderButtonDrawable = getResources().getDrawable(R.drawable.order_button_round);
        orderButtonDrawable.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(getContext()), PorterDuff.Mode.SRC_IN));
        mFloatingLayout.setBackground(orderButtonDrawable);

        ImageView orderIcon = (ImageView) view.findViewById(R.id.order_icon);

        Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        fadeIn.setFillAfter(true);

        mRestoPrefsLayout = view.findViewById(R.id.preference_main_layout);
        // Tapping the floating Order button replaces it with the preferences panel. onResume and
        // the close-button animation chain in initToggle perform the reverse swap.
        mFloatingLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFloatingLayout.setVisibility(View.GONE);
                        mRestoPrefsLayout.setVisibility(View.VISIBLE);
                    }
                }
        );

        // The floating button width is the display width divided by 3.5, and its height is that
        // width divided by 2.63. For 1080 px this gives 308 px wide (from 308.57) and 117 px high
        // (from 117.33).
        CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) mFloatingLayout.getLayoutParams();
        p.width = (int) (Utils.getDisplayWidth(getContext()) / 3.5);
        p.height = (int) ((Utils.getDisplayWidth(getContext()) / 3.5) / 2.63);
        // When the activity was opened with the landing_detail extra, a negative top margin of 240
        // px pulls the button upward. initToggle and showHideSingleOrderFlowsButtons apply the
        // same margin to the other floating buttons.
        if (getBaseActivity().getIntent().hasExtra("landing_detail"))
            p.setMargins(0, -240, 0, 0);

        mFloatingLayout.setLayoutParams(p);

        // The order icon is sized from the button width: width/3.5/4.83 across and that divided by
        // 1.45 down. For 1080 px: 308.57/4.83 = 63.89, giving 63 px, and 63.89/1.45 = 44.06,
        // giving 44 px.
        RelativeLayout.LayoutParams orderIconParams = (RelativeLayout.LayoutParams) orderIcon.getLayoutParams();
        orderIconParams.width = (int) (Utils.getDisplayWidth(getContext()) / 3.5 / 4.83);
        orderIconParams.height = (int) ((Utils.getDisplayWidth(getContext()) / 3.5 / 4.83) / 1.45);

        orderIcon.setLayoutParams(orderIconParams);

        /*
*Layout of Restaurant Browse Menu , store, hours
*
* */
        mClose = (FloatingActionButton) view.findViewById(R.id.close_btn);
        mViewMenuTxt = (TextView) view.findViewById(R.id.view_menu_text);
        mClosedText = (TextView) view.findViewById(R.id.bar_closed_text);
        mOperationHours = (TextView) view.findViewById(R.id.bar_operation_hours);
        mImageViewClockTakeOut = (ImageView) view.findViewById(R.id.take_out_clock);
        mImageViewClockDelivery = (ImageView) view.findViewById(R.id.delivery_prep_clock);
        mBrowserIcon = (ImageView) view.findViewById(R.id.view_menu_image);
        mClosedLayout = view.findViewById(R.id.closed_layout);
        mViewMenuButton = view.findViewById(R.id.viewMenuButton);
        mShareWithFriendsIcon = (ImageView) view.findViewById(R.id.icon_share_with_friends);
        mCallIcn = (ImageView) view.findViewById(R.id.call_icn);
        mAddressLine = (TextView) view.findViewById(R.id.restaurant_address);
        mRestaurantName = (TextView) view.findViewById(R.id.restaurant_name);
        mCardsLayout = (LinearLayout) view.findViewById(R.id.cards_layout);
        mCardsPager = (ViewPager) view.findViewById(R.id.cards_pager);
        mProgramNamesTxt = (TextView) view.findViewById(R.id.program_names);
        mPageIndicator = (CirclePageIndicator) view.findViewById(R.id.pageIndicator_cards);
        mMarketing = (TextView) view.findViewById(R.id.marketing_main);
        mDialogOtherTimeZone = (LinearLayout) view.findViewById(R.id.alert_dialog_other_time_zone);
        mAlertText = (TextView) view.findViewById(R.id.alert_text);
        mOrderTypeDineinTxt = (TextView) view.findViewById(R.id.dine_in_text);
        mOrderTypeTakeoutTxt = (TextView) view.findViewById(R.id.take_out_text);
        mOrderTypeDeliveryTxt = (TextView) view.findViewById(R.id.delivery_text);
        mPayButtonText = (TextView) view.findViewById(R.id.pay_button_text);
        mBrowseText = (TextView) view.findViewById(R.id.browse_in_text);

        mOrderTypeDineinTxtInSingleFlow = (TextView) view.findViewById(R.id.dine_in_text_single_flow);
        mOrderTypeTakeoutTxtInSingleFlow = (TextView) view.findViewById(R.id.take_out_text_single_flow);
        mOrderTypeDeliveryTxtInSingleFlow = (TextView) view.findViewById(R.id.delivery_text_single_flow);
        mPayTypeDeliveryTxtInSingleFlow = (TextView) view.findViewById(R.id.pay_button_text_single);


        mTakeOutToggleMainSingleLayoutFlow = view.findViewById(R.id.take_out_layout_main_single_flow);
        mDeliveryToggleMainSingleLayoutFlow = view.findViewById(R.id.delivery_layout_main_single_flow);
        mInRestaurantToggleMainSingleLayoutFlow = view.findViewById(R.id.dine_in_layout_main_single_flow);

        // These assignments rebind the two clock fields to the single-flow views, replacing the
        // values found a few lines above. From here on, every setVisibility on
        // mImageViewClockTakeOut or mImageViewClockDelivery, including those in initToggle, acts
        // on the single-flow clocks.
        mImageViewClockTakeOut = (ImageView) view.findViewById(R.id.take_out_clock_single_flow);
        mImageViewClockDelivery = (ImageView) view.findViewById(R.id.delivery_prep_clock_single_flow);

        mOrderTypeTakeOutIconSingleFlow = (ImageView) view.findViewById(R.id.take_out_image_single_flow);

        orderTypeDineInIconSingleImageFlow = (ImageView) view.findViewById(R.id.dine_in_image_single_flow);

        orderTypeDeliveryIconImageSingleFlow = (ImageView) view.findViewById(R.id.delivery_image_single_flow);

        orderTypePayIconImageSingleFlow = (ImageView) view.findViewById(R.id.pay_icon_image_single_flow);

        mTakeOutSingleFlowLayout = (LinearLayout) view.findViewById(R.id.take_out_layout_single_flow);
        mDeliveryLSingleFlowLayout = (LinearLayout) view.findViewById(R.id.delivery_layout_single_flow);
        mDineInSingleFlowLayout = (LinearLayout) view.findViewById(R.id.dine_in_layout_single_flow);
        mPayToggleMainSingleLayoutFlow = (RelativeLayout) view.findViewById(R.id.layout_pay_button_single);

        mSingleLay = (LinearLayout) view.findViewById(R.id.single_flow_lay);
        mTakeoutPrepTimeLbl = view.findViewById(R.id.take_out_prep_time_lbl);
        mDeliveryPrepTimeLbl = view.findViewById(R.id.delivery_prep_time_lbl);
        mRewardLay = view.findViewById(R.id.discount_layout);
        pageIndicatorDiscount = (CirclePageIndicator) view.findViewById(R.id.pageIndicator_discount);
        mOtherPageIndicator = (CirclePageIndicator) view.findViewById(R.id.pageIndicator);
        mFeaturesLayout = (LinearLayout) view.findViewById(R.id.features_layout);
        mSpecialsPagerFeaturesLayout = (ViewPager) view.findViewById(R.id.events_pager);

        mDeliveryPrepTimeLblTv = (TextView) view.findViewById(R.id.delivery_prep_time_lbl_tv);
        mTakeoutPrepTimeLblTv = (TextView) view.findViewById(R.id.take_out_prep_time_lbl_tv);
        mTakeoutPrepTimeLblTv = (TextView) view.findViewById(R.id.take_out_prep_time_lbl_tv);

        // The separator takes the brand bar color, unlike the buttons, which use the brand active
        // color.
        View separator = view.findViewById(R.id.separator_line);
        separator.setBackgroundColor(Utils.getSelectedBrandBarColor(getContext()));


        // The address line goes through this fragment's onClick, which opens navigation to the
        // restaurant for that id.
        mAddressLine.setOnClickListener(this);
        mDiscountPager = (ViewPager) view.findViewById(R.id.discount_pager);
        mDiscountPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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

        /**
         * Showing Fab Icons for dinein, takeout, delivery, browswer, pay
         */
        showHideOrderFlowsIcons(view);

        // Restoring the flag before the handler is registered in onResume keeps a recreated
        // fragment from opening the intent's menu a second time.
        if (savedInstanceState != null) {
            mMenuShown = savedInstanceState.getBoolean(KEY_MENU_SHOWN);
        }

        // The data source is keyed by restaurant id, so it belongs to the restaurant the activity
        // holds at creation time.
        mDataSource = getBaseActivity().getDataManager().getRestaurantDetailDataSource(restaurantId);
        // to prevent fetch after configuration change
        if (savedInstanceState == null) {
            mDataSource.reloadData(false, false);
        }

        // Starts preloading specials already present in the cached restaurant. The data handler
        // then reuses this instance instead of creating another.
        if (CommonUtils.isNotEmpty(restaurant.getSpecials())) {
            mSpecialsDataPreloader = new SpecialsDataPreloader(getBaseActivity().getTacitApp(), restaurant, restaurant.getSpecials());
        }


        final TextView news = (TextView) view.findViewById(R.id.newsView);
        news.setTextColor(Utils.getBrandActiveColor(getContext()));

        TextView newsText = (TextView) view.findViewById(R.id.newsTextView);
        // News shows only when its text is non-null and non-empty and, if an expiry is set, that
        // expiry is not yet past. For example, an expiry parsed as an hour ago sets showNews to
        // false and hides both the header and the text, while a missing expiry never hides the
        // news.
        boolean showNews = true;
        if (restaurant.getNewsExpiryDatetime() != null) {
            Date expiryDatetime = Utils.parseDate(restaurant.getNewsExpiryDatetime());
            if (expiryDatetime.before(new Date())) {
                showNews = false;
            }
        }
        if (restaurant.getNewsText() == null || !showNews || restaurant.getNewsText().isEmpty()) {
            news.setVisibility(View.GONE);
            newsText.setVisibility(View.GONE);
        } else {
            newsText.setText(restaurant.getNewsText());
            news.setVisibility(View.VISIBLE);
            newsText.setVisibility(View.VISIBLE);
        }

        mStarBucsLayout = (RelativeLayout) view.findViewById(R.id.starbuc_layout);
        mPayButton = (RelativeLayout) view.findViewById(R.id.layout_pay_button);

        // The pay button does not open a menu; it asks the activity's BarcodeController to show
        // the barcode.
        mPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().createDataController(BarcodeController.class).showBarcode();
            }
        });
        mStarBucsImage = (LinearLayout) view.findViewById(R.id.starbuc_image);
        mNoStarbucsLayout = (LinearLayout) view.findViewById(R.id.no_starbucs_layout);
        mCardImageGreen = (RelativeLayout) view.findViewById(R.id.card_image_green);
        mStarbucksCardView = (ImageView) view.findViewById(R.id.starbuc_image_view);
        LinearLayout addStarbucsCard = (LinearLayout) view.findViewById(R.id.add_starbuck_card_lay);
        mBalanceView = (TextView) view.findViewById(R.id.balance_view);
        mBalanceLay = (LinearLayout) view.findViewById(R.id.balance_lay);
        // Snapshot of the signed-in customer. It is replaced only in onUserCardsChanged, and the
        // card methods read this snapshot instead of asking the manager each time.
        mCurrentCustomer = getBaseActivity().getCustomerManager().getCustomer();


        // Three paths: a signed-in non-guest customer gets the add-card dialog with the gift
        // program's number mask; a guest or a missing customer is sent to sign-in with
        // open_add_popup set. Setting mCardType to Gift before showing the dialog makes
        // onPositiveChosen take the addCustomerCard path instead of the membership path.
        addStarbucsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentCustomer != null) {
                    if (!mCurrentCustomer.isGuest()) {
                        String title = getResources().getString(R.string.add_starbucs_card);
                        String defaultText = "";

                        String mask = restaurant.getGiftProgram().getCardNumberFormat();
                        String positiveBtnText = getResources().getString(R.string.lbl_add);
                        EditTextDialogFragment dialogFragment = EditTextDialogFragment.newInstance(
                                title,
                                defaultText,
                                mask,
                                positiveBtnText,
                                "", false
                        );
                        dialogFragment.setDisplayCloseIcon(true);
                        mCardType = Card.CardType.Gift.name();
                        dialogFragment.show(getBaseActivity());
                    } else {
                        // The activity is registered as the sign-in listener before SignInActivity
                        // starts, so the result of signing in reaches it.
                        Intent intent = new Intent(getBaseActivity(), SignInActivity.class);
                        SigninActivityFirstScreen.setUserSigninListener(getBaseActivity());
                        intent.putExtra("open_add_popup", true);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(getContext(), SignInActivity.class);
                    SigninActivityFirstScreen.setUserSigninListener(getBaseActivity());
                    intent.putExtra("open_add_popup", true);
                    startActivity(intent);
                }
            }
        });


        // The gift card section is considered only when the restaurant has a gift program whose
        // restaurant id is not -1 and the app's name equals a fixed literal; otherwise it is
        // hidden. A guest or a missing customer sees the add-card placeholder. A signed-in
        // customer with at least one card goes through updateUserCards. A signed-in customer with
        // no cards leaves the section as the layout defines it.
        if (restaurant.getGiftProgram() != null) {
            if (restaurant.getGiftProgram().getRestaurantId() != -1 && getBaseActivity().getTacitApp().getName().equals("Tap2eat")) {
                if (mCurrentCustomer != null) {
                    if (mCurrentCustomer.isGuest()) {
                        mStarBucsLayout.setVisibility(View.VISIBLE);
                        mStarBucsImage.setVisibility(View.GONE);
                        mNoStarbucsLayout.setVisibility(View.VISIBLE);
                    } else {
                        if (mCurrentCustomer.getCustomerCards().size() != 0) {
                            updateUserCards(restaurant);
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

        // The first render uses the cached restaurant, so the screen has content before the data
        // source reports. Each later update repeats these two calls from the handler.
        showRestaurantDetails(restaurant);
        createPlusControlMenu(view, restaurant);
        return view;
    }

    /**
     * Each resume returns to the collapsed state: floating button shown, preferences panel hidden.
     * Adding the listener here and removing it in onPause means data updates redraw the screen
     * only while the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        mFloatingLayout.setVisibility(View.VISIBLE);
        mRestoPrefsLayout.setVisibility(View.GONE);
        mDataSource.addListener(mDataSourceHandler);
    }

    @Override
    public void onPause() {
        super.onPause();
        super.onPause();
        // Removing the handler first stops redraws while paused. The restaurant is written to the
        // data source cache only when the activity is finishing and the restaurant has at least
        // one discount; otherwise nothing is cached.
        mDataSource.removeListener(mDataSourceHandler);
        if (getBaseActivity().isFinishing()) {
            Restaurant restaurant = getBaseActivity().getRestaurant();
            if (restaurant != null && !restaurant.getDiscounts().isEmpty()) {
                mDataSource.cacheData(restaurant);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_MENU_SHOWN, mMenuShown);
    }

    /**
     * Runs from onCreateView and on every data update. Each call sets the listeners again, and
     * setOnClickListener replaces the previous listener rather than adding one, so repeated calls
     * do not stack handlers. The closures capture the restaurant passed in, so the favorite click
     * acts on the latest restaurant rendered.
     */
    private void createPlusControlMenu(View view, final Restaurant restaurant) {
        final RelativeLayout plusControlMenu = (RelativeLayout) view.findViewById(R.id.plus_control_menu);
        final ImageView plusControlImg = (ImageView) view.findViewById(R.id.plus_control);
        final ImageView arrowUp = (ImageView) view.findViewById(R.id.arrow_view_up);
        final RelativeLayout menuItemSearch = (RelativeLayout) view.findViewById(R.id.menu_item_search);
        final RelativeLayout viewMoreCampuses = (RelativeLayout) view.findViewById(R.id.view_more_campuses);
        // Only the landing_detail entry shows the extra menu item, which finishes the activity
        // with the fixed result code 112213 for the caller to handle.
        if (getBaseActivity().getIntent().hasExtra("landing_detail")) {
            viewMoreCampuses.setVisibility(View.VISIBLE);
            viewMoreCampuses.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getBaseActivity().setResult(112213);
                    getBaseActivity().finish();
                }
            });
        }
        final RelativeLayout dieatary = (RelativeLayout) view.findViewById(R.id.diatary_selection);
        final RelativeLayout feedbackLay = (RelativeLayout) view.findViewById(R.id.feedback_lay);
        final RelativeLayout favoriteLay = (RelativeLayout) view.findViewById(R.id.favorite_lay);
        final TextView favoritesTxt = (TextView) view.findViewById(R.id.favorite_txt);
        final ImageView viewMoresearchIcon = (ImageView) view.findViewById(R.id.view_more_campuses_icn);
        final ImageView searchIcon = (ImageView) view.findViewById(R.id.search);
        final ImageView dietaryIcon = (ImageView) view.findViewById(R.id.dietary);
        final ImageView feedback = (ImageView) view.findViewById(R.id.feedback);
        final ImageView favorite = (ImageView) view.findViewById(R.id.favorite);
        final ImageView favoriteIcn = (ImageView) view.findViewById(R.id.favorite_img);

        // The dietary entry needs both the restaurant's dietary filter permission and the app-wide
        // dietary preferences setting.
        if (restaurant.doesDietaryFilterAllowed() && getBaseActivity().getTacitApp().getSettings().getDietaryPreferences()) {
            dieatary.setVisibility(View.VISIBLE);
        } else {
            dieatary.setVisibility(View.GONE);
        }
        // Both icons are loaded fresh and tinted with the brand active color before they are set
        // on their ImageViews, while the search, more-campuses and favorite icons are tinted in
        // place on the drawables already set in the layout.
        Drawable feedbackDr = getResources().getDrawable(R.drawable.profile_feedback);
        Drawable dietaryDr = getResources().getDrawable(R.drawable.profile_filter_icon);
        feedbackDr.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(getContext()), PorterDuff.Mode.SRC_IN));
        dietaryDr.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(getContext()), PorterDuff.Mode.SRC_IN));
        feedbackDr.mutate();
        dietaryDr.mutate();
        searchIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(getContext()), PorterDuff.Mode.SRC_IN));
        viewMoresearchIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(getContext()), PorterDuff.Mode.SRC_IN));
        feedback.setImageDrawable(feedbackDr);
        dietaryIcon.setImageDrawable(dietaryDr);
        favorite.getDrawable().setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(getContext()), PorterDuff.Mode.SRC_IN));
        menuItemSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performPrepareCommand();
            }
        });

        dieatary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnOnOffDietaryFilter();
            }
        });

        // Whether feedback is offered depends on the menu type the activity currently holds;
        // initToggle resets that type to none.
        if (restaurant.isFeedbackAllowed(getBaseActivity().getMenuType())) {
            feedbackLay.setVisibility(View.VISIBLE);
        } else {
            feedbackLay.setVisibility(View.GONE);
        }

        feedbackLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNav.gotoRestaurantFeedback(getBaseActivity(), restaurant);
            }
        });

        // The intent extra takes precedence over the restaurant's own flag. The click handler
        // reads the same sources again at click time, and after a toggle it writes the new state
        // to both, so later reads agree.
        if (getBaseActivity().getIntent().hasExtra("favorite_flag")) {
            favoriteFlag = getBaseActivity().getIntent().getBooleanExtra("favorite_flag", false);
        } else {
            favoriteFlag = restaurant.isFavoriteFlag();
        }

        if (favoriteFlag) {
            favoriteIcn.setImageResource(R.drawable.star);
            favoritesTxt.setText(getResources().getString(R.string.remove_from_favorites));
        } else {
            favoriteIcn.setImageResource(R.drawable.star_outline_yellow);
            favoritesTxt.setText(getResources().getString(R.string.tag_favorite));
        }

        favoriteLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plusControlMenu.setVisibility(View.GONE);
                plusControlImg.setImageResource(R.drawable.plus_control);
                arrowUp.setVisibility(View.GONE);
                if (getBaseActivity().getIntent().hasExtra("favorite_flag")) {
                    favoriteFlag = getBaseActivity().getIntent().getBooleanExtra("favorite_flag", false);
                } else {
                    favoriteFlag = restaurant.isFavoriteFlag();
                }
                // Only a signed-in non-guest customer can toggle. The new state is queued as a
                // Favorite with the restaurant id and then sent with sendFavorites. The restaurant
                // flag and, if present, the intent extra are updated so that the next read sees
                // the new state. Anyone else is sent to SignInActivity for result code 112,
                // sliding up from the bottom.
                if (getBaseActivity().getCustomerManager() != null && getBaseActivity().getCustomerManager().getCustomer() != null && !getBaseActivity().getCustomerManager().getCustomer().isGuest()) {
                    if (!favoriteFlag) {
                        Favorite favorite = new Favorite(restaurant.getId(), true);
                        getBaseActivity().getRestaurantManager().addToFavoritesList(favorite);
                        favoriteIcn.setImageResource(R.drawable.star);
                        favoritesTxt.setText(getResources().getString(R.string.remove_from_favorites));
                        restaurant.setFavoriteFlag(true);
                    } else {
                        Favorite favorite = new Favorite(restaurant.getId(), false);
                        getBaseActivity().getRestaurantManager().addToFavoritesList(favorite);
                        favoriteIcn.setImageResource(R.drawable.star_outline);
                        favoritesTxt.setText(getResources().getString(R.string.tag_favorite));
                        restaurant.setFavoriteFlag(false);
                    }
                    getBaseActivity().getRestaurantManager().sendFavorites(getBaseActivity(), getBaseActivity().getCustomerManager().getCustomer());
                    if (getBaseActivity().getIntent().hasExtra("favorite_flag")) {
                        getBaseActivity().getIntent().putExtra("favorite_flag", restaurant.isFavoriteFlag());
                    }
                } else {
                    ActivityNav.applyAnimAndStartActivityForResult(getBaseActivity(), new Intent(getContext(), SignInActivity.class), 112, ActivityNav.AnimType.SlideFromBottomToTop);
                }


            }

        });


        // The plus button toggles the panel, its arrow and its own image between the plus and
        // rotated states; the panel's visibility decides which way the toggle goes.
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

        // Touches that reach the panel itself close it and restore the plus image. Returning false
        // leaves the event unconsumed.
        plusControlMenu.setOnTouchListener(
                new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        plusControlImg.setImageResource(R.drawable.plus_control);
                        plusControlMenu.setVisibility(View.GONE);
                        arrowUp.setVisibility(View.GONE);

                        return false;
                    }
                }
        );
    }

    /**
     * When Utils.isDietaryFilterOff says the customer cannot use the filter, an alert is shown and
     * the preference is left unchanged. Otherwise the stored preference is read, inverted and
     * written back, so each tap flips it.
     */
    private void turnOnOffDietaryFilter() {

        boolean state;
        if (Utils.isDietaryFilterOff(getBaseActivity().getCustomerManager().getCustomer())) {
            getBaseActivity().showAlert(null, getString(R.string.label_filter_not_available), false);
        } else {
            state = getBaseActivity().getAppPreferences().isDietaryFilterOn();
            state = !state;
            getBaseActivity().getAppPreferences().setDietaryFilterOn(state);
        }
    }


    /**
     * The tint list holds one entry whose state spec begins with 0, which matches every view
     * state, so each button shows the brand active color whether it is pressed, focused or
     * disabled.
     */
    private void showHideOrderFlowsIcons(View view) {

        FloatingActionButton orderTypeTakeOutIcon = (FloatingActionButton) view.findViewById(R.id.take_out_image);
        FloatingActionButton orderTypeDineInIcon = (FloatingActionButton) view.findViewById(R.id.dine_in_image);
        FloatingActionButton orderTypeDeliveryIcon = (FloatingActionButton) view.findViewById(R.id.delivery_image);
        FloatingActionButton orderTypePayIcon = (FloatingActionButton) view.findViewById(R.id.pay_icon_image);
        FloatingActionButton browserIcon = (FloatingActionButton) view.findViewById(R.id.browse_image);

        orderTypeDeliveryIcon.setBackgroundTintList(new ColorStateList(
                new int[][]{new int[]{0}},
                new int[]{
                        Utils.getBrandActiveColor(getContext())
                }
        ));

        orderTypePayIcon.setBackgroundTintList(new ColorStateList(
                new int[][]{new int[]{0}},
                new int[]{
                        Utils.getBrandActiveColor(getContext())
                }
        ));

        orderTypeTakeOutIcon.setBackgroundTintList(new ColorStateList(
                new int[][]{new int[]{0}},
                new int[]{
                        Utils.getBrandActiveColor(getContext())
                }
        ));

        orderTypeDineInIcon.setBackgroundTintList(new ColorStateList(
                new int[][]{new int[]{0}},
                new int[]{
                        Utils.getBrandActiveColor(getContext())
                }
        ));


        browserIcon.setBackgroundTintList(new ColorStateList(
                new int[][]{new int[]{0}},
                new int[]{
                        Utils.getBrandActiveColor(getContext())
                }
        ));

        TextView orderTypeDineinTxt = (TextView) view.findViewById(R.id.dine_in_text);
        TextView orderTypeTakeoutTxt = (TextView) view.findViewById(R.id.take_out_text);
        TextView orderTypeDeliveryTxt = (TextView) view.findViewById(R.id.delivery_text);

        // In text-only mode the three order-type icons are hidden and their labels keep their
        // layout line settings. Otherwise the icons are shown and each label is forced onto one
        // line to fit beside its icon.
        if (getBaseActivity().getTacitApp().getSettings().getOrderFlowTextOnly()) {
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
     * Fills the gift card section. It is hidden unless there is a gift program and the app name
     * matches the fixed literal. A program with restaurant id -1 shows the placeholder. A
     * signed-in customer with cards gets the card image, logo and balance. No customer leaves the
     * section unchanged apart from being made visible.
     */
    private void updateUserCards(Restaurant restaurant) {
        if (restaurant.getGiftProgram() != null && getBaseActivity().getTacitApp().getName().equals("Tap2eat")) {
            if (restaurant.getGiftProgram().getRestaurantId() != -1) {


                CustomerServiceManager customerManager = getBaseActivity().getCustomerManager();
                if (customerManager.getCustomer() != null) {
                    mStarBucsLayout.setVisibility(View.VISIBLE);
                    // The card frame size goes through Utils.pxToDp with 180 by 115, and the logo
                    // inside it goes through the same conversion with 70 by 50.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            Utils.pxToDp(getContext(), 180.0F),
                            Utils.pxToDp(getContext(), 115.0F)
                    );
                    mCardImageGreen.setLayoutParams(lp);
                    List<CustomerCard> cards = customerManager.getCustomer().getCustomerCards();
                    PaymentCardBalance currentBalance;
                    if (cards != null && cards.size() != 0) {
                        // Starts a balance request with this fragment as listener; its result
                        // returns through onUserBalanceChanged or onError. The balance shown just
                        // below is read from the balances the customer already holds.
                        customerManager.getCustomerCardsBalance(restaurant, this);
                        RelativeLayout.LayoutParams cardViewParams = (RelativeLayout.LayoutParams) mStarbucksCardView.getLayoutParams();
                        cardViewParams.width = Utils.pxToDp(getContext(), 70.0F);
                        cardViewParams.height = Utils.pxToDp(getContext(), 50.0F);
                        mStarbucksCardView.setLayoutParams(cardViewParams);
                        Picasso.with(getContext()).load(ImageUtils.getImageL2XFullPath(getContext(), restaurant.getLogoDigitalAssets())).fit().into(mStarbucksCardView);
                        // The order matters: selectCurrentRestaurantCardBalance matches balances
                        // against mCurrentRestaurantSupportedCard, so the card has to be chosen
                        // first.
                        mCurrentRestaurantSupportedCard = selectCurrentRestaurantSupportedCards(cards, restaurant, customerManager);
                        currentBalance = selectCurrentRestaurantCardBalance(customerManager.getCustomer().getCustomerCardsBalance(), customerManager);
                        // A non-negative total shows the available amount with a dollar sign in
                        // front, such as "$12.5" for a double. A negative total hides the balance
                        // row.
                        if (currentBalance.getTotalAmount() >= 0) {
                            mBalanceLay.setVisibility(View.VISIBLE);
                            mBalanceView.setText("$" + String.valueOf(currentBalance.getTotalAvailableAmount()));
                        } else {
                            mBalanceLay.setVisibility(View.GONE);
                        }
                        mStarBucsImage.setVisibility(View.VISIBLE);

                    } else {
                        mStarBucsImage.setVisibility(View.GONE);
                        mNoStarbucsLayout.setVisibility(View.VISIBLE);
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
     * Returns the first card whose program type is Loyalty and whose program id equals the
     * restaurant's loyalty program id, and also stores it on the customer as the current supported
     * card. When nothing matches it returns a new empty CustomerCard, so the result is never null,
     * and the customer's current card is left unchanged.
     */
    private CustomerCard selectCurrentRestaurantSupportedCards(List<CustomerCard> cards, Restaurant restaurant, CustomerServiceManager customerManager) {
        CustomerCard card = new CustomerCard();
        for (CustomerCard c : cards) {
            if (c.getPaymentCardProgram() != null && c.getPaymentCardProgram().getProgramType().equals("Loyalty")) {
                if (restaurant.getLoyaltyProgram() != null && c.getPaymentCardProgram().getProgramId() == restaurant.getLoyaltyProgram().getProgramId()) {
                    card = c;
                    customerManager.getCustomer().setCurrentRestaurantSupportedCard(card);
                    break;
                }
            } else if (c.getPaymentCardProgram() != null && c.getPaymentCardProgram().getProgramType().equals("Gift")) {
                if (restaurant.getLoyaltyProgram() != null && c.getPaymentCardProgram().getProgramId() == restaurant.getLoyaltyProgram().getProgramId()) {
                }
            }
        }
        return card;
    }

    /**
     * Matches balances to the selected card by number, so it has to run after
     * selectCurrentRestaurantSupportedCards. The first match is returned and stored on the
     * customer. With no match, a new PaymentCardBalance is returned and the customer's stored
     * balance stays as it was.
     */
    private PaymentCardBalance selectCurrentRestaurantCardBalance(List<PaymentCardBalance> balances, CustomerServiceManager customerManager) {
        PaymentCardBalance balance = new PaymentCardBalance();
        for (PaymentCardBalance b : balances) {
            if (b.getNumber().equals(mCurrentRestaurantSupportedCard.getNumber())) {
                balance = b;
                customerManager.getCustomer().setCurrentRestaurantCardBalance(balance);
                break;
            }
        }
        return balance;
    }

    /**
     * Redraws everything that depends on the restaurant. It runs from onCreateView with cached
     * data and from each data update, so each step has to tolerate repeated calls: the slider adds
     * only missing images, and the pagers receive new adapters.
     */
    private void showRestaurantDetails(Restaurant restaurant) {
        // initImageSlider only adds images when assets outnumber the flipper's children, so
        // calling it on every redraw does not duplicate pictures.
        initImageSlider();

        checkIfOrderExpired(restaurant);

        // assigning programs to restaurant if there is one
        CustomerServiceManager customerManager = getBaseActivity().getCustomerManager();
        // When sign-up-with-loyalty is on and a signed-in customer exists, the customer's payment
        // programs are copied onto the restaurant by type: Loyalty, Gift, or LoyaltyAndGift. A
        // later program of the same type overwrites an earlier one, and other types are ignored.
        // This has to happen before the program checks below so that initCards sees the customer's
        // programs.
        if (getBaseActivity().getTacitApp().getSettings().getSignUpWithLoyalty() &&
                customerManager.getCustomer() != null &&
                !customerManager.getCustomer().isGuest()) {
            List<PaymentCardProgram> paymentCardPrograms = customerManager.getCustomer().getAllPaymentPrograms();
            if (paymentCardPrograms != null) {
                for (PaymentCardProgram p : paymentCardPrograms) {
                    if (p.getProgramType().equals("Loyalty")) {
                        restaurant.setLoyaltyProgram(Utils.toLoyaltyProgram(p));
                    } else if (p.getProgramType().equals("Gift")) {
                        restaurant.setGiftProgram(Utils.toGiftProgram(p));
                    } else if (p.getProgramType().equals("LoyaltyAndGift")) {
                        restaurant.setLoyaltyAndGiftProgram(Utils.toLoyaltyAndGiftProgram(p));
                    }
                }
            }
        }
        if (mCurrentCustomer != null && !mCurrentCustomer.isGuest()) {
            if (mCurrentCustomer == null
                    || mCurrentCustomer.isGuest()
                    || mCurrentCustomer.getCustomerCards() == null) {
                customerManager.getCustomerCardsBalance(restaurant, this);
            }
        }
        // The card pager is built only when the restaurant has a loyalty or gift program with a
        // non-zero id, or accepts Membership payment for the current menu type; otherwise the
        // pager keeps whatever it showed before.
        if ((restaurant.getLoyaltyProgram() != null && restaurant.getLoyaltyProgram().getProgramId() != 0)
                || (restaurant.getGiftProgram() != null && restaurant.getGiftProgram().getProgramId() != 0)
                || restaurant.getSupportedPaymentTypes(getBaseActivity().getMenuType()).contains(Restaurant.PaymentType.Membership)) {
            initCards(restaurant, customerManager);
        }

        final Address address = restaurant.getAddress();
        mAddressLine.setText(address.getAddressLine1());


        mRestaurantName.setText(restaurant.getName());


        mRestaurantNameTitle.setText(restaurant.getName());
        // The call icon and its handler appear only when Utils.canMakeCall accepts the address;
        // the listener captures the address of this render.
        if (Utils.canMakeCall(getContext(), address)) {
            mCallIcn.setVisibility(View.VISIBLE);
            mCallIcn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.makeCall(getContext(), address);
                }
            });
        } else {
            mCallIcn.setVisibility(View.GONE);
        }


        // With no share-with-friends discount the icon is hidden and its listener and drawable are
        // cleared. With a discount and the restaurant-level setting on, it shows a pulsing icon
        // that opens the share flow. With a discount but the setting off, the icon keeps its
        // previous state.
        if (mShareWithFriendsIcon != null) {
            Discount shareWithFriendsDiscount = restaurant.getShareWithFriendsDiscount();
            if (shareWithFriendsDiscount == null) {
                mShareWithFriendsIcon.setVisibility(View.GONE);
                mShareWithFriendsIcon.setOnClickListener(null);
                mShareWithFriendsIcon.setImageDrawable(null);
            } else if (getBaseActivity().getTacitApp().getSettings().isShareWithFriendsRestaurantLevel()) {

                mShareWithFriendsIcon.setVisibility(View.VISIBLE);
                mShareWithFriendsIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getBaseActivity().createDataController(ShareWithFriendsController.class).gotoShareWithFriends();
                    }
                });
                AnimatedScaleDrawable pulseDrawable = new AnimatedScaleDrawable(getResources().getDrawable(R.drawable.share_btn));

                pulseDrawable.setFromScale(1.1F);
                pulseDrawable.setToScale(1.0F);
                // The interpolator runs the acceleration curve twice per animation. With cycles 2,
                // input 0.25 maps to 0.5 and input 0.75 to 1.5 % 1 = 0.5, so both halves of the
                // 500 ms duration replay the same curve. AccelerateInterpolator's default factor
                // squares it, so 0.5 becomes 0.25.
                pulseDrawable.setInterpolator(new Interpolator() {

                    float cycles = 2.0f;
                    Interpolator interpolator = new AccelerateInterpolator();

                    @Override
                    public float getInterpolation(float input) {
                        input = (cycles * input) % 1.0f;
                        return interpolator.getInterpolation(input);
                    }
                });

                pulseDrawable.setDuration(500);
                mShareWithFriendsIcon.setImageDrawable(pulseDrawable);
                pulseDrawable.start();
            }


        }

        // The View Menu button opens the menu for the activity's current menu type, which
        // initToggle resets to none just below.
        mViewMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performPrepareCommand();
            }
        });

        // The banner names the restaurant through the localized format string when its time zone
        // differs from the device's.
        if (restaurant.isInAnotherTimeZone()) {
            mDialogOtherTimeZone.setVisibility(View.VISIBLE);
            mAlertText.setText(String.format(getString(R.string.dialog_restaurant_is_in_other_time_zone), restaurant.getName()));
        } else {
            mDialogOtherTimeZone.setVisibility(View.GONE);
        }

        // The order buttons come first because they depend on whether all info is loaded; rewards,
        // the marketing text and specials follow and do not depend on the order buttons.
        initToggle(restaurant);
        loadRewards(restaurant);
        mMarketing.setText(restaurant.getAboutMessage());
        initChefSpecials(restaurant);

    }

    /**
     * Builds the specials pager from current events followed by specials whose status is not
     * "Expired" (compared without case). eventsCount therefore equals the number of pages, and the
     * whole section is hidden when it is 0.
     */
    private void initChefSpecials(Restaurant restaurant) {

        // The pager height is 18% of the display height, so 1920 px gives 345 px (from 345.6).
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSpecialsPagerFeaturesLayout.getLayoutParams();
        params.height = (int) (Utils.getDisplayHeight(getContext()) * 0.18);
        mSpecialsPagerFeaturesLayout.setLayoutParams(params);
        List<Fragment> fragments = new ArrayList<>();
        int eventsCount = 0;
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
                if (!specialEvent.getStatus().equalsIgnoreCase("Expired")) {
                    specialEvent.getName();
                    fragments.add(EventFragment.newInstance(true, null, specialEvent));
                    eventsCount++;
                }
            }
        }
        // FixedSpeedScroller is applied before the adapter is set, so every page change, including
        // the setCurrentItem(0) below, scrolls at the speed it fixes.
        FixedSpeedScroller scroller = new FixedSpeedScroller(getContext());
        scroller.applyTo(mSpecialsPagerFeaturesLayout);

        PagerAdapter pagerAdapter = new PagerAdapter(getBaseActivity().getSupportFragmentManager(), fragments);
        mSpecialsPagerFeaturesLayout.setAdapter(pagerAdapter);
        // The dot indicator appears only when there are at least two pages; with one page there is
        // nothing to page between.
        if (fragments.size() > 1) {
            mOtherPageIndicator.setVisibility(View.VISIBLE);
            mOtherPageIndicator.setFillColor(getResources().getColor(R.color.option_selected_dot_color));
            mOtherPageIndicator.setPageColor(getResources().getColor(R.color.option_unselected_dot_color));
            mOtherPageIndicator.setViewPager(mSpecialsPagerFeaturesLayout);
            mOtherPageIndicator.setRadius(Utils.dpToPx(getContext(), 5.0F));
        } else {
            mOtherPageIndicator.setVisibility(View.GONE);
        }
        mSpecialsPagerFeaturesLayout.setCurrentItem(0);


        // A negative page margin of 28% of the display width makes neighbouring pages overlap the
        // current one. For 1080 px the margin is -302 (from 302.4).
        mSpecialsPagerFeaturesLayout.setPageMargin(-1 * (int) (Utils.getDisplayWidth(getContext()) * 0.28));
        mSpecialsPagerFeaturesLayout.setHorizontalFadingEdgeEnabled(true);

        mFeaturesLayout.setVisibility(eventsCount == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Builds one pager for rewards or discounts. Rewards take precedence: discount pages are added
     * only when the restaurant has no rewards. When neither exists, the whole section is hidden.
     * The restaurant's rewards and discounts lists must be non-null, because isEmpty is called on
     * them directly.
     */
    private void loadRewards(Restaurant restaurant) {

        List<Fragment> fragments = new ArrayList<>();
        List<Reward> rewards = null;
        if (!(rewards = restaurant.getRewards()).isEmpty()) {
            // The slide-in runs only when the section was hidden before this call, so redraws
            // after it is already shown do not replay the animation.
            boolean animate = mRewardLay.getVisibility() == View.GONE;
            mRewardLay.setVisibility(View.VISIBLE);

            if (rewards.size() > 0) {

                if (animate) {

                    int targetHeight = mRewardLay.getHeight();
                    // Before the first layout pass the height is 0, so the view is measured to get
                    // a distance to slide from. The layout starts that many pixels higher and
                    // fully transparent, then moves to 0 and full opacity over 1000 ms.
                    if (targetHeight == 0) {

                        mRewardLay.measure(Utils.getDisplayWidth(getContext()) / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
                        targetHeight = mRewardLay.getMeasuredHeight();
                    }

                    mRewardLay.setTranslationY(-targetHeight);
                    mRewardLay.setAlpha(0);

                    mRewardLay.animate()
                            .translationY(0)
                            .alpha(1)
                            .setDuration(1000);
                }

                for (int i = 0; i < rewards.size(); i++) {
                    Reward reward = rewards.get(i);
                    fragments.add(RewardsFragment.newInstance(reward));
                }

            }
        }
        // Discount order: a synthetic item of type Promo1 first when the gift program supports
        // promos, then the restaurant's promos, then its discounts. A cached selected offer goes
        // to index 1, right after Promo1, when promos are supported, otherwise to index 0. For
        // example, with promo support, two promos, one discount and an offer the list is Promo1,
        // offer, promo, promo, discount.
        List<RestaurantDiscount> discounts = new ArrayList<>();

        if (restaurant.getGiftProgram() != null && restaurant.getGiftProgram().isSupportPromosFlag()) {
            RestaurantDiscount promoDiscount = new RestaurantDiscount();
            promoDiscount.setType("Promo1");
            discounts.add(0, promoDiscount);
        }
        if (restaurant.getPromos() != null && !restaurant.getPromos().isEmpty()) {
            discounts.addAll(restaurant.getPromos());
        }
        if (!restaurant.getDiscounts().isEmpty()) {
            discounts.addAll(restaurant.getDiscounts());
        }

        String selectedOffer = Utils.getSelectedOfferID(getContext());
        if (!TextUtils.isEmpty(selectedOffer)) {
            if (getBaseActivity().getRestaurantManager().loadOfferFromCache(selectedOffer) != null) {
                if (restaurant.getGiftProgram() != null && restaurant.getGiftProgram().isSupportPromosFlag()) {
                    discounts.add(1, getBaseActivity().getRestaurantManager().loadOfferFromCache(selectedOffer));
                } else {
                    discounts.add(0, getBaseActivity().getRestaurantManager().loadOfferFromCache(selectedOffer));
                }
            }
        }


        // Each DiscountFragment receives the whole list and its own index, so a page can refer to
        // the others. The measured width for the slide-in here is the display width divided by
        // 1.5, wider than the rewards case.
        if (!discounts.isEmpty() && (rewards == null || rewards.isEmpty())) {
            boolean animate = mRewardLay.getVisibility() == View.GONE;
            mRewardLay.setVisibility(View.VISIBLE);
            if (null != discounts && discounts.size() > 0) {
                if (animate) {
                    int targetHeight = mRewardLay.getHeight();
                    if (targetHeight == 0) {
                        mRewardLay.measure((int) (Utils.getDisplayWidth(getContext()) / 1.5), ViewGroup.LayoutParams.WRAP_CONTENT);
                        targetHeight = mRewardLay.getMeasuredHeight();
                    }

                    mRewardLay.setTranslationY(-targetHeight);
                    mRewardLay.setAlpha(0);

                    mRewardLay.animate()
                            .translationY(0)
                            .alpha(1)
                            .setDuration(1000);
                }
            }
            for (int i = 0; i < discounts.size(); i++) {
                RestaurantDiscount discount = discounts.get(i);
                fragments.add(DiscountFragment.newInstance(restaurant, discount, discounts, i));
            }
        }
        // The offscreen page limit equals the page count, so every reward or discount fragment
        // stays alive while the user swipes instead of being recreated.
        if (fragments.size() > 0) {
            FixedSpeedScroller scroller = new FixedSpeedScroller(getContext());
            scroller.applyTo(mDiscountPager);
            mDiscountPagerAdapter = new PagerStateAdapter(getBaseActivity().getSupportFragmentManager(), fragments);
            mDiscountPager.setAdapter(mDiscountPagerAdapter);
            mDiscountPager.setOffscreenPageLimit(mDiscountPagerAdapter.getCount());
            if (fragments.size() > 1) {
                pageIndicatorDiscount.setVisibility(View.VISIBLE);
                pageIndicatorDiscount.setFillColor(getResources().getColor(R.color.option_selected_dot_color));
                pageIndicatorDiscount.setPageColor(getResources().getColor(R.color.option_unselected_dot_color));
                pageIndicatorDiscount.setViewPager(mDiscountPager);
                pageIndicatorDiscount.setRadius(Utils.dpToPx(getContext(), 5.0F));
            } else {
                pageIndicatorDiscount.setVisibility(View.GONE);
            }
            mDiscountPager.setCurrentItem(0);

            // Discount-only pages overlap more than reward pages: for 1080 px the margin is -518
            // (48%, from 518.4) against -302 (28%).
            if (discounts != null && !discounts.isEmpty() && (rewards == null || rewards.isEmpty())) {
                mDiscountPager.setPageMargin(-1 * (int) (Utils.getDisplayWidth(getContext()) * 0.48));
            } else if (rewards != null && !rewards.isEmpty()) {
                mDiscountPager.setPageMargin(-1 * (int) (Utils.getDisplayWidth(getContext()) * 0.28));

            }


            mDiscountPager.setHorizontalFadingEdgeEnabled(true);
            mDiscountPager.setVisibility(View.VISIBLE);
            pageIndicatorDiscount.setVisibility(View.VISIBLE);
        } else {
            mRewardLay.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the order entry points and the closed banner. It stops early when the restaurant is
     * not fully loaded. It resets the activity's menu type to none and then picks one of three
     * layouts: the preferences panel behind the floating Order button, the single-flow buttons, or
     * the View Menu button alone. It also fills the take-out and delivery preparation-time labels
     * from the menus' availability schedules.
     */
    private void initToggle(Restaurant restaurant) {
        final OrderServiceManager orderManager = getBaseActivity().getOrderManager();
        Drawable orderButtonDrawable = getResources().getDrawable(R.drawable.order_button_round);
        orderButtonDrawable.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(getContext()), PorterDuff.Mode.SRC_IN));


        // The empty click listener makes the panel clickable, so taps on its background are
        // consumed there instead of reaching the views behind it.
        mRestoPrefsLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }
        );

        mClosedLayout.setVisibility(View.GONE);

        // With partial data, the panel and the View Menu button are both hidden and the method
        // returns before the menu type is reset; the later full update runs this method again.
        if (!restaurant.isAllInfoLoaded()) {
            mRestoPrefsLayout.setVisibility(View.GONE);
            mViewMenuButton.setVisibility(View.GONE);
            return;
        } else {
            mViewMenuButton.setVisibility(View.VISIBLE);

            // The View Menu button is half the display width wide, and its height is
            // width/3.3/2.63. For 1080 px: 540 px wide and 124 px high (327.27/2.63 = 124.44).
            CoordinatorLayout.LayoutParams viewMenuParams = (CoordinatorLayout.LayoutParams) mViewMenuButton.getLayoutParams();
            viewMenuParams.width = Utils.getDisplayWidth(getContext()) / 2;
            viewMenuParams.height = (int) ((Utils.getDisplayWidth(getContext()) / 3.3) / 2.63);

            if (getBaseActivity().getIntent().hasExtra("landing_detail"))
                viewMenuParams.setMargins(0, -240, 0, 0);

            mViewMenuButton.setLayoutParams(viewMenuParams);
            mViewMenuButton.setBackground(orderButtonDrawable);

            RelativeLayout.LayoutParams browserIconParams = (RelativeLayout.LayoutParams) mBrowserIcon.getLayoutParams();
            // The browser icon is width/3.3/6 wide and 1.42 times that high: 54 px and 77 px for
            // 1080 px (54.55 and 77.45 before truncation). It is then hidden anyway.
            browserIconParams.width = (int) (Utils.getDisplayWidth(getContext()) / 3.3 / 6);
            browserIconParams.height = (int) ((Utils.getDisplayWidth(getContext()) / 3.3 / 6) * 1.42);

            mBrowserIcon.setLayoutParams(browserIconParams);
            mBrowserIcon.setVisibility(View.GONE);


            mClosedLayout.setBackgroundColor(Utils.getSelectedBrandBarColor(getContext()));
            mViewMenuTxt.setText(R.string.label_browse_menus);
        }


        List<Integer> menuTypes = RestaurantUtils.getAvailableMenuTypes(orderManager, restaurant);


        // Resetting to none means the View Menu and search commands open the none type until a
        // toggle click passes an explicit type through onToggleClick.
        getBaseActivity().setMenuType(MENU_TYPE_NONE);
        // Three banner cases. Closed according to RestaurantUtils: the name with "currently
        // closed", plus operation hours when the order manager has them. Browse-only and not
        // flagged closed: a "does not accept" message without hours. Flagged closed: the closed
        // text without hours. When none applies the banner stays hidden from the start of this
        // method.
        if (RestaurantUtils.restaurantIsClosed(restaurant)) {
            mClosedLayout.setVisibility(View.VISIBLE);
            mClosedText.setText(restaurant.getName().toUpperCase(Locale.getDefault()) + " " +
                    getString(R.string.part_currently_closed));

            final Pair<Date, Date> hours = orderManager.getOperationHours(restaurant);
            if (hours == null) {
                mOperationHours.setVisibility(View.GONE);
            } else {
                final StringBuilder closedTime = new StringBuilder();
                // Both ends of the opening hours are formatted in the restaurant's time zone. For
                // a restaurant in another zone, its zone id is appended in brackets, for example
                // "(America/Chicago)".
                closedTime.append(String.format(getString(R.string.label_operation_hours),
                        Utils.formatHumanTime(restaurant.getTimeZone(), hours.first),
                        Utils.formatHumanTime(restaurant.getTimeZone(), hours.second)));

                if (restaurant.isInAnotherTimeZone()) {
                    closedTime.append("(" + restaurant.getTimeZone().getID() + ")");
                }

                mOperationHours.setVisibility(View.VISIBLE);

                mOperationHours.setText(closedTime.toString());
            }
        } else if (restaurant != null && restaurant.getPreferences() != null) {
            if (restaurant.getPreferences().getBrowseOnlyFlag() && !restaurant.getClosedFlag()) {
                mClosedLayout.setVisibility(View.VISIBLE);
                mOperationHours.setVisibility(View.GONE);
                mClosedText.setText(String.format(
                        getString(R.string.does_not_accept),
                        restaurant.getName().toUpperCase())
                );
            } else if (restaurant.getClosedFlag()) {
                mClosedLayout.setVisibility(View.VISIBLE);
                mOperationHours.setVisibility(View.GONE);
                mClosedText.setText(restaurant.getName().toUpperCase(Locale.getDefault()) + " " +
                        getString(R.string.part_currently_closed));

            }
        }


        // These views live inside the preferences panel, so they are looked up there instead of in
        // the whole fragment view.
        View takeOutToggle = mRestoPrefsLayout.findViewById(R.id.take_out_layout);
        View deliveryToggle = mRestoPrefsLayout.findViewById(R.id.delivery_layout);
        View inRestaurantToggle = mRestoPrefsLayout.findViewById(R.id.dine_in_layout);
        View browseLayout = mRestoPrefsLayout.findViewById(R.id.browse_layout);
        View payLayout = mRestoPrefsLayout.findViewById(R.id.layout_pay_button);
        View takeOutToggleMain = mRestoPrefsLayout.findViewById(R.id.take_out_layout_main);
        View deliveryToggleMain = mRestoPrefsLayout.findViewById(R.id.delivery_layout_main);
        View inRestaurantToggleMain = mRestoPrefsLayout.findViewById(R.id.dine_in_layout_main);
        View browseMenuToggleMain = mRestoPrefsLayout.findViewById(R.id.browse_layout_main);
        Drawable icMenuFlowsBg = getResources().getDrawable(R.drawable.order_button_round);
        icMenuFlowsBg.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(getContext()), PorterDuff.Mode.SRC_IN));
        mClose.setBackgroundTintList(new ColorStateList(
                new int[][]{new int[]{0}},
                new int[]{
                        Utils.getBrandActiveColor(getContext())
                }
        ));


        // Closing the panel is a chain: the close button plays its hide animation, its end starts
        // the panel fade-out, and the fade-out's end hides the panel and brings back the floating
        // Order button.
        final Animation hideFabAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fab_1_hide);
        final Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        hideFabAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRestoPrefsLayout.startAnimation(fadeOut);
                fadeOut.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mRestoPrefsLayout.setVisibility(View.GONE);
                        mFloatingLayout.setVisibility(View.VISIBLE);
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


        mClose.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mClose.startAnimation(hideFabAnimation);
                    }
                }
        );

        // The panel labels are display width/3.2 wide and width/3.72/3.63 high. For 1080 px: 337
        // px by 79 px (290.32/3.63 = 79.98). The browse label is narrower at width/3.72, which is
        // 290 px.
        LinearLayout.LayoutParams dineInParams = (LinearLayout.LayoutParams) mOrderTypeDineinTxt.getLayoutParams();
        dineInParams.width = (int) (Utils.getDisplayWidth(getContext()) / 3.2);
        dineInParams.height = (int) ((Utils.getDisplayWidth(getContext()) / 3.72) / 3.63);

        mOrderTypeDineinTxt.setLayoutParams(dineInParams);

        LinearLayout.LayoutParams takeoutParams = (LinearLayout.LayoutParams) mOrderTypeTakeoutTxt.getLayoutParams();
        takeoutParams.width = (int) (Utils.getDisplayWidth(getContext()) / 3.2);
        takeoutParams.height = (int) ((Utils.getDisplayWidth(getContext()) / 3.72) / 3.63);

        mOrderTypeTakeoutTxt.setLayoutParams(takeoutParams);

        LinearLayout.LayoutParams deliveryParams = (LinearLayout.LayoutParams) mOrderTypeDeliveryTxt.getLayoutParams();
        deliveryParams.width = (int) (Utils.getDisplayWidth(getContext()) / 3.2);
        deliveryParams.height = (int) ((Utils.getDisplayWidth(getContext()) / 3.72) / 3.63);
        mOrderTypeDeliveryTxt.setLayoutParams(deliveryParams);

        deliveryParams = (LinearLayout.LayoutParams) mPayButtonText.getLayoutParams();
        deliveryParams.width = (int) (Utils.getDisplayWidth(getContext()) / 3.2);
        deliveryParams.height = (int) ((Utils.getDisplayWidth(getContext()) / 3.72) / 3.63);
        mPayButtonText.setLayoutParams(deliveryParams);

        LinearLayout.LayoutParams browseParams = (LinearLayout.LayoutParams) mBrowseText.getLayoutParams();
        browseParams.width = (int) (Utils.getDisplayWidth(getContext()) / 3.72);
        browseParams.height = (int) ((Utils.getDisplayWidth(getContext()) / 3.72) / 3.63);
        mBrowseText.setLayoutParams(browseParams);

        mOrderTypeTakeoutTxt.setBackground(icMenuFlowsBg);
        mOrderTypeDeliveryTxt.setBackground(icMenuFlowsBg);
        mOrderTypeDineinTxt.setBackground(icMenuFlowsBg);
        mPayButtonText.setBackground(icMenuFlowsBg);
        mBrowseText.setBackground(icMenuFlowsBg);

        // All toggles start hidden; the loop over available menu types shows only those whose
        // restaurant preference flag also allows them.
        takeOutToggle.setVisibility(View.GONE);
        deliveryToggle.setVisibility(View.GONE);
        inRestaurantToggle.setVisibility(View.GONE);
        takeOutToggleMain.setVisibility(View.GONE);
        deliveryToggleMain.setVisibility(View.GONE);
        inRestaurantToggleMain.setVisibility(View.GONE);

        List<Menu> takeout = new ArrayList<>();
        List<Menu> delivery = new ArrayList<>();


        // When at least one menu type is available, the View Menu button gives way to the floating
        // Order button, which is shown only if the panel is not already open, so a redraw does not
        // close a panel the user opened.
        if (!menuTypes.isEmpty()) {
            mViewMenuButton.setVisibility(View.GONE);
            if (mRestoPrefsLayout != null) {
                if (mRestoPrefsLayout.getVisibility() != View.VISIBLE) {
                    mFloatingLayout.setVisibility(View.VISIBLE);
                    if (getBaseActivity().getIntent().hasExtra("landing_detail")) {
                        CoordinatorLayout.LayoutParams flatingParams = (CoordinatorLayout.LayoutParams) mFloatingLayout.getLayoutParams();
                        flatingParams.setMargins(0, -240, 0, 0);
                        mFloatingLayout.setLayoutParams(flatingParams);
                    }
                }
            }
            takeOutToggleMain.setVisibility(View.GONE);
            deliveryToggleMain.setVisibility(View.GONE);
            inRestaurantToggleMain.setVisibility(View.GONE);
            mPayButton.setVisibility(View.GONE);
            takeOutToggle.setVisibility(View.GONE);
            deliveryToggle.setVisibility(View.GONE);
            inRestaurantToggle.setVisibility(View.GONE);

            // Exactly one available type and no pay-at-counter leads to the standalone single-flow
            // buttons. Any other combination, such as two types or one type plus pay-at-counter,
            // leads to the panel.
            if (menuTypes != null && menuTypes.size() == 1 && !(restaurant.getPreferences().getPayAtCounterFlag())) {
                mRestoPrefsLayout.setVisibility(View.GONE);
                showHideSingleOrderFlowsButtons(menuTypes, restaurant);

            } else {

                if (restaurant.getPreferences().getPayAtCounterFlag() && mShowPayButton) {
                    payLayout.setVisibility(View.VISIBLE);

                } else {
                    payLayout.setVisibility(View.GONE);
                }

                // Take-out needs the take-out flag and delivery needs the delivery flag; each also
                // collects its filtered menus for the preparation-time labels. Dine-in needs
                // either the quick-order or the in-restaurant flag.
                for (Integer menuType : menuTypes) {
                    switch (menuType) {
                        case MENU_TYPE_TAKE_OUT:
                            if (restaurant.getPreferences().getTakeOutFlag()) {
                                takeOutToggle.setOnClickListener(this);
                                takeOutToggle.setVisibility(View.VISIBLE);
                                takeOutToggleMain.setVisibility(View.VISIBLE);
                                takeout = RestaurantUtils.getFilteredMenus(orderManager, restaurant,
                                        menuType, false);

                            }
                            break;

                        case MENU_TYPE_DELIVERY:
                            if (restaurant.getPreferences().getDeliveryFlag()) {
                                deliveryToggle.setOnClickListener(this);
                                deliveryToggle.setVisibility(View.VISIBLE);
                                deliveryToggleMain.setVisibility(View.VISIBLE);
                                delivery = RestaurantUtils.getFilteredMenus(orderManager, restaurant,
                                        menuType, false);

                            }
                            break;

                        case MENU_TYPE_DINE_IN:
                            if (restaurant.getPreferences().getQuickOrderFlag() || restaurant.getPreferences().getInRestaurantOrderFlag()) {
                                inRestaurantToggle.setOnClickListener(this);
                                inRestaurantToggle.setVisibility(View.VISIBLE);
                                inRestaurantToggleMain.setVisibility(View.VISIBLE);
                            }
                            // Without in-restaurant table ordering, the dine-in label shows the
                            // restaurant's quick order type text instead of its layout text.
                            if (restaurant.isAllInfoLoaded() && !restaurant.getPreferences().getInRestaurantOrderFlag()) {
                                ((TextView) inRestaurantToggle.findViewById(R.id.dine_in_text)).setText(restaurant.getQuickOrderType().toString());
                            }

                            break;
                    }
                }

                // The variable lead time check uses the take-out type only, and when it is true
                // both preparation-time labels are hidden.
                if (restaurant.getVarLeadTime(MENU_TYPE_TAKE_OUT)) {
                    mTakeoutPrepTimeLbl.setVisibility(View.GONE);
                    mDeliveryPrepTimeLbl.setVisibility(View.GONE);
                } else {

                    mTakeoutPrepTimeLbl.getBackground().setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(getContext()), PorterDuff.Mode.SRC_IN));
                    mDeliveryPrepTimeLbl.getBackground().setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(getContext()), PorterDuff.Mode.SRC_IN));

                    Date nearestAvailableTimeTakeOut = null;
                    if (takeout != null && !takeout.isEmpty()) {
                        List<AvailabilitySchedule> availabilitySchedules = takeout.get(0).getAvailabilitySchedule();
                        List<Pair<Date, Date>> timeFrames = RestaurantUtils.getTimeFramesForToday(restaurant, availabilitySchedules);
                        nearestAvailableTimeTakeOut = RestaurantUtils.getNearestAvailableTime(restaurant, timeFrames);
                    }
                    for (Menu m : takeout) {
                        List<AvailabilitySchedule> availabilitySchedules = m.getAvailabilitySchedule();
                        List<Pair<Date, Date>> timeFrames = RestaurantUtils.getTimeFramesForToday(restaurant, availabilitySchedules);
                        Date nearestAvailableTime = RestaurantUtils.getNearestAvailableTime(restaurant, timeFrames);
                        // The first menu seeds the minimum and is compared again in the loop;
                        // compareTo below zero keeps the earlier time. Menus with no nearest
                        // time today are skipped.
                        if (nearestAvailableTime != null && (nearestAvailableTimeTakeOut == null
                                || nearestAvailableTime.compareTo(nearestAvailableTimeTakeOut) < 0)) {
                            nearestAvailableTimeTakeOut = nearestAvailableTime;
                        }
                    }

                    // Date holds an instant, so the calendar's zone does not change now; it
                    // matters only to the formatting done by Utils.formatHumanTime.
                    Calendar c = new GregorianCalendar(restaurant.getTimeZone());
                    Date now = c.getTime();

                    // No time today hides the label. A nearest time already past shows "takes"
                    // with the pickup increment. A future time shows "after" with that time and
                    // hides the clock. If now equals the nearest time exactly, neither branch runs
                    // and the label keeps its previous state.
                    if (nearestAvailableTimeTakeOut == null) {
                        mTakeoutPrepTimeLbl.setVisibility(View.GONE);
                    } else if (now.compareTo(nearestAvailableTimeTakeOut) > 0) {
                        mTakeoutPrepTimeLbl.setVisibility(View.VISIBLE);
                        mTakeoutPrepTimeLblTv.setText(String.format(getResources().getString(R.string.takes), restaurant.getPickUpTimeIncrement(MENU_TYPE_TAKE_OUT)));
                    } else if (now.compareTo(nearestAvailableTimeTakeOut) < 0) {
                        mTakeoutPrepTimeLbl.setVisibility(View.VISIBLE);
                        mTakeoutPrepTimeLblTv.setText(String.format(getResources().getString(R.string.after), Utils.formatHumanTime(restaurant.getTimeZone(), nearestAvailableTimeTakeOut)));
                        mImageViewClockTakeOut.setVisibility(View.GONE);
                    }


                    RestaurantPreference rPrefs = restaurant.getPreferences();
                    // The literal 1 is a menu type id that getMenuTypeName resolves by OrderType
                    // ordinal. With the take-out preference on and the time-slot flag set, the
                    // label text and clock become invisible but still take up their space.
                    setVisibilityByFlagAvailabilityTakeOut(mTakeoutPrepTimeLblTv, mImageViewClockTakeOut, 1, rPrefs.getTakeOutFlag());



                        /*
                        Delivery
                         */
                    Date nearestAvailableTime = null;
                    // Delivery uses the same search as take-out: seed with the first menu's
                    // nearest time, then keep the earliest non-null time found over all menus. For
                    // example, menus with 12:00, none and 11:30 give 11:30.
                    if (delivery != null && !delivery.isEmpty()) {
                        List<AvailabilitySchedule> availabilitySchedules = delivery.get(0).getAvailabilitySchedule();
                        List<Pair<Date, Date>> timeFrames = RestaurantUtils.getTimeFramesForToday(restaurant, availabilitySchedules);
                        nearestAvailableTime = RestaurantUtils.getNearestAvailableTime(restaurant, timeFrames);
                    }
                    for (Menu m : delivery) {
                        List<AvailabilitySchedule> availabilitySchedules = m.getAvailabilitySchedule();
                        List<Pair<Date, Date>> timeFrames = RestaurantUtils.getTimeFramesForToday(restaurant, availabilitySchedules);
                        Date nearest = RestaurantUtils.getNearestAvailableTime(restaurant, timeFrames);
                        if (nearest != null && (nearestAvailableTime == null
                                || nearest.compareTo(nearestAvailableTime) < 0)) {
                            nearestAvailableTime = nearest;
                        }
                    }


                    if (nearestAvailableTime == null) {
                        mDeliveryPrepTimeLbl.setVisibility(View.GONE);
                    } else if (now.compareTo(nearestAvailableTime) > 0) {
                        mDeliveryPrepTimeLbl.setVisibility(View.VISIBLE);
                        mDeliveryPrepTimeLblTv.setText(String.format(getResources().getString(R.string.takes), restaurant.getPickUpTimeIncrement(MENU_TYPE_DELIVERY)));
                    } else if (now.compareTo(nearestAvailableTime) < 0) {
                        mDeliveryPrepTimeLbl.setVisibility(View.VISIBLE);
                        mDeliveryPrepTimeLblTv.setText(String.format(getResources().getString(R.string.after), Utils.formatHumanTime(restaurant.getTimeZone(), nearestAvailableTime)));
                        mImageViewClockDelivery.setVisibility(View.GONE);
                    }
                }

                // The scroll view receives whichever floating button is visible at this point, so
                // the button it handles matches the layout chosen above.
                if (mViewMenuButton.getVisibility() == View.VISIBLE) {
                    mScrollView.setFloatingButton(mViewMenuButton);
                    if (getBaseActivity().getIntent().hasExtra("landing_detail")) {
                        CoordinatorLayout.LayoutParams menuButtonParams = (CoordinatorLayout.LayoutParams) mViewMenuButton.getLayoutParams();
                        menuButtonParams.setMargins(0, -240, 0, 0);
                        mViewMenuButton.setLayoutParams(menuButtonParams);
                    }

                } else {
                    mScrollView.setFloatingButton(mFloatingLayout);
                }

            }
        } else {

            // With no menu type available, two cases lead to a pay button. If the restaurant
            // accepts no order flows at all but pays at the counter, the single-flow layout shows
            // only the pay button, plus View Menu when browse-only is set. If it accepts flows
            // that are unavailable right now, the panel offers browse and pay and the floating
            // button text changes to the pay label. Otherwise the View Menu button set earlier
            // stays visible.
            if (!hasAcceptedFlows(restaurant) && mShowPayButton && restaurant.getPreferences().getPayAtCounterFlag()) {

                mViewMenuButton.setVisibility(View.GONE);
                if (restaurant != null && restaurant.getPreferences() != null && restaurant.getPreferences().getBrowseOnlyFlag()) {
                    mViewMenuButton.setVisibility(View.VISIBLE);
                }
                showHideSingleOrderFlowsButtons(menuTypes, restaurant);

                /*
                 * Even if Restaurant Does not accept any orders,
                 * it has been made enabled for paybutton
                 */
            } else if (mShowPayButton && restaurant.getPreferences().getPayAtCounterFlag()) {
                mViewMenuButton.setVisibility(View.GONE);
                mFloatingLayout.setVisibility(View.VISIBLE);
                mPayButton.setVisibility(View.GONE);
                browseLayout.setVisibility(View.VISIBLE);
                browseMenuToggleMain.setVisibility(View.VISIBLE);
                payLayout.setVisibility(View.VISIBLE);
                mOrderText.setText(getResources().getString(R.string.btn_pay));
                browseLayout.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                performPrepareCommand();
                            }
                        }
                );
            }


        }

    }

    /**
     * Does nothing when the preference is off. Otherwise it checks the time-slot flag for the
     * given type and, only if that is off, the flag for OrderType.All; either one hides the label
     * and clock. The checks read the activity's restaurant, not the one passed to initToggle.
     */
    private void setVisibilityByFlagAvailabilityTakeOut(TextView textView, ImageView imageViewClockTakeOut, int menuTypeId, boolean isPreferenceEnabled) {

        if (isPreferenceEnabled) {
            boolean isRestaurantWithTimeSlotsByOrderType = false;
            boolean isRestaurantWithTimeSlotsForAllOrdersType = false;

            isRestaurantWithTimeSlotsByOrderType = isRestaurantWithTimeSlots(getSettingsByOrderType(getMenuTypeName(menuTypeId)));

            if (!isRestaurantWithTimeSlotsByOrderType) {
                isRestaurantWithTimeSlotsForAllOrdersType = isRestaurantWithTimeSlots(getSettingsByOrderType(getMenuTypeName(OrderType.All.ordinal())));
            }

            if (isRestaurantWithTimeSlotsByOrderType || isRestaurantWithTimeSlotsForAllOrdersType) {
                textView.setVisibility(View.INVISIBLE);
                imageViewClockTakeOut.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Only the first setting named TimeSlotAvailabilityFlag counts, and it must equal "1". An
     * empty list gives false.
     */
    private boolean isRestaurantWithTimeSlots(List<RestaurantSettings> listSettingsByType) {

        List<RestaurantSettings> listWithFlags = getSettingsBySettingName(listSettingsByType, SETTING_TIME_SLOT_AVAILABILITY_FLAG);

        return listWithFlags.size() > 0 &&
               listWithFlags.get(0).getValue().equals(TIME_SLOT_AVAILABILITY_FLAG_POSITIVE);
    }

    /**
     * Keeps all settings with an exactly equal name, in the original order; no match gives an
     * empty list.
     */
    private List<RestaurantSettings> getSettingsBySettingName (List<RestaurantSettings> listSettings, String name) {

        List<RestaurantSettings> settingsList = new ArrayList<>();

        for (RestaurantSettings setting: listSettings) {
            if (setting.getName().equals(name)) {
                settingsList.add(setting);
            }
        }

        return settingsList;
    }

    /**
     * Filters the activity restaurant's settings by comparing each setting's order type, converted
     * with format(), to the given string; getMenuTypeName provides that string as an OrderType
     * constant name.
     */
    public List<RestaurantSettings> getSettingsByOrderType (String orderType) {

        List<RestaurantSettings> settingsList = new ArrayList<> ();

        List<RestaurantSettings> fullListSettings = getBaseActivity().getRestaurant().getRestaurantSettings();

        for (RestaurantSettings setting: fullListSettings) {
            if (setting.getOrderType().format().equals(orderType)) {
                settingsList.add(setting);
            }
        }

        return settingsList;
    }

    /**
     * Maps an OrderType ordinal to the constant's name for All, TakeOutOrder,
     * InRestaurantQuickOrder, InRestaurantTableOrder and DeliveryOrder. Any other id throws a
     * RuntimeException whose message starts with the class name.
     */
    public String getMenuTypeName (int menuTypeId) {

        String orderType;

        if (menuTypeId == OrderType.All.ordinal()) {
            orderType = OrderType.All.name();
        } else if (menuTypeId == OrderType.TakeOutOrder.ordinal()){
            orderType = OrderType.TakeOutOrder.name();
        } else if (menuTypeId == OrderType.InRestaurantQuickOrder.ordinal()) {
            orderType = OrderType.InRestaurantQuickOrder.name();
        } else if (menuTypeId == OrderType.InRestaurantTableOrder.ordinal()) {
            orderType = OrderType.InRestaurantTableOrder.name();
        } else if (menuTypeId == OrderType.DeliveryOrder.ordinal()) {
            orderType = OrderType.DeliveryOrder.name();
        } else {
            throw new RuntimeException(TAG + "Menu type name not implemented");
        }

        return orderType;
    }

    private View mTakeoutPrepTimeLbl;
    private View mDeliveryPrepTimeLbl;
    private TextView mTakeoutPrepTimeLblTv;
    private TextView mDeliveryPrepTimeLblTv;
    private View mRewardLay;
    private PagerStateAdapter mDiscountPagerAdapter;
    private CirclePageIndicator pageIndicatorDiscount;
    private CirclePageIndicator mOtherPageIndicator;
    private LinearLayout mFeaturesLayout;
    private ViewPager mSpecialsPagerFeaturesLayout;
    private TextView mProgramNamesTxt;
    private ViewPager mCardsPager;
    // pager to show user active cards
    private CirclePageIndicator mPageIndicator;

    private View mViewMenuButton;
    private LinearLayout mCardsLayout;
    private TextView mMarketing;
    private LinearLayout mDialogOtherTimeZone;
    private TextView mAlertText;
    private ImageView mCallIcn;
    private ImageView mShareWithFriendsIcon;

    /**
     * Opens the menu for whatever menu type the activity holds at click time.
     */
    private void performPrepareCommand() {
        getBaseActivity().performMenuCommand(getBaseActivity().prepareCommand(new BaseRestaurantActivity.ViewMenuCommand(getBaseActivity().getMenuType())));//View Menu Command
    }


    /**
     * Loads one image per call and calls itself again after each success, so images are added in
     * asset order until the flipper's child count reaches the asset count. For example, 3 assets
     * and 1 existing child load entry 1, then entry 2, then stop. A single asset never adds
     * anything, and a failed load is logged and ends the chain.
     */
    private void initImageSlider() {
        int sizeInAsset = mDigitalAssets.size();
        int flipperCount = mViewFlipper.getChildCount();
        if (sizeInAsset > 1 && sizeInAsset > flipperCount) {
            final ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Picasso.with(getContext())
                    .load(ImageUtils.getImageD2XFullPath(getContext(), mDigitalAssets.get(flipperCount)))
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .noFade()
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (mViewFlipper != null) {
                                mViewFlipper.addView(imageView);
                                // Starting the flipper only after a second view is added keeps a
                                // single picture from flipping against itself.
                                mViewFlipper.setAutoStart(true);
                                mViewFlipper.startFlipping();
                                initImageSlider();
                            }

                        }

                        @Override
                        public void onError() {
                            Log.e(TAG, "onError: ");
                        }
                    });
        }
    }

    /**
     * Checking for an expired order needs the full restaurant data, so partial data skips it and
     * the next full update runs it.
     */
    protected void checkIfOrderExpired(Restaurant restaurant) {
        OrderServiceManager orderManager = getBaseActivity().getOrderManager();

        if (!restaurant.isAllInfoLoaded()) return;
        orderManager.checkIfOrderExpired(restaurant);
    }

    /**
     * Builds the card pager in the order loyalty, gift, membership, and joins the program names
     * with the localized "and", for example "Rewards and Gift". A program without a matching
     * customer card gets an empty add page; one with a card gets a page with the card and its
     * balance. A loyalty program with a client app name hides the loyalty page and blocks the gift
     * page as well.
     */
    private void initCards(Restaurant restaurant, CustomerServiceManager customerManager) {
        if (mCardsPager == null) {
            return;
        }
        ArrayList<Fragment> cardFragments = new ArrayList<>();
        String programNames = "";
        boolean giftExists = false;
        boolean loyaltyExists = false;
        CustomerCard giftCard = null, loyaltyCard = null;
        // Gift cards count only when they are the default card and their program id matches the
        // restaurant's gift program. Loyalty cards count when the program ids match, and the loop
        // does not break, so the last match wins.
        if (mCurrentCustomer != null && mCurrentCustomer.getCustomerCards() != null && !mCurrentCustomer.getCustomerCards().isEmpty()) {
            for (CustomerCard card :
                    mCurrentCustomer.getCustomerCards()) {
                if (card.getCardType().equals(Card.CardType.Gift.name())) {
                    if (restaurant.getGiftProgram() == null)
                        continue;
                    if (card.getDefaultCardFlag()) {
                        if (card.getPaymentCardProgram() != null && restaurant.getGiftProgram() != null) {
                            if (card.getPaymentCardProgram().getProgramId() == restaurant.getGiftProgram().getProgramId()) {

                                giftCard = card;
                                giftExists = true;
                            }

                        }
                    }
                } else if (card.getCardType().equals(Card.CardType.Loyalty.name())) {
                    if (restaurant.getLoyaltyProgram() == null)
                        continue;
                    if (card.getPaymentCardProgram() != null && restaurant.getLoyaltyProgram() != null) {
                        if (card.getPaymentCardProgram().getProgramId() == restaurant.getLoyaltyProgram().getProgramId()) {
                            loyaltyCard = card;
                            loyaltyExists = true;
                        }
                    }

                }
            }
        }

        boolean displayMembership = false;
        if (mCurrentCustomer != null) {
            displayMembership = false;
            if (restaurant.getSupportedPaymentTypes(getBaseActivity().getMenuType()).contains(Restaurant.PaymentType.Membership)) {
                displayMembership = true;
            }
        }
        // The first branch needs no matching loyalty card. The second has the same remaining
        // conditions, so it is reached only when loyaltyExists is true, which means loyaltyCard
        // and mCurrentCustomer are non-null inside it.
        if (!loyaltyExists && restaurant.getLoyaltyProgram() != null
                && restaurant.getLoyaltyProgram().getProgramId() != 0
                && (restaurant.getLoyaltyProgram().getClientAppName() == null || restaurant.getLoyaltyProgram().getClientAppName().isEmpty())) {
            mCardsLayout.setVisibility(View.VISIBLE);
            programNames += restaurant.getLoyaltyProgram().getProgramName();
            cardFragments.add(CardFragment.newInstance(null, null, Card.CardType.Loyalty.name(),
                    restaurant.getLoyaltyProgram().getProgramName(), restaurant));
        } else if (restaurant.getLoyaltyProgram() != null && restaurant.getLoyaltyProgram().getProgramId() != 0
                && (restaurant.getLoyaltyProgram().getClientAppName() == null || restaurant.getLoyaltyProgram().getClientAppName().isEmpty())) {
            mCardsLayout.setVisibility(View.VISIBLE);
            programNames += restaurant.getLoyaltyProgram().getProgramName();
            if (mCurrentCustomer.getCustomerCardsBalance() != null) {
                // only the first loyalty balance is considered
                for (PaymentCardBalance balance : mCurrentCustomer.getCustomerCardsBalance()
                        ) {
                    if (balance.getCardType() != null && balance.getCardType().equals(Card.CardType.Loyalty.name())) {
                        if (balance.getNumber().equals(loyaltyCard.getNumber())) {
                            loyaltyCard.setPaymentCardBalance(balance);
                        }
                        break;
                    }
                }
            }
            mCardsLayout.setVisibility(View.VISIBLE);
            cardFragments.add(CardFragment.newInstance(loyaltyCard, null, Card.CardType.Loyalty.name(),
                    restaurant.getLoyaltyProgram().getProgramName(), restaurant));
        } else {//can't generate loyalty program

            // The else hides the cards layout; the gift and membership branches below can show it
            // again, so this hiding holds only when neither applies.
            mCardsLayout.setVisibility(View.GONE);
        }
        if (!giftExists && restaurant.getGiftProgram() != null
                && restaurant.getGiftProgram().getProgramId() != 0
                && (restaurant.getLoyaltyProgram() == null || restaurant.getLoyaltyProgram().getClientAppName() == null || restaurant.getLoyaltyProgram().getClientAppName().isEmpty())) {
            if (mCardsLayout.getVisibility() == View.GONE) {
                mCardsLayout.setVisibility(View.VISIBLE);

            }
            if (programNames.isEmpty()) {
                programNames = restaurant.getGiftProgram().getProgramName();
            } else {
                programNames += " " + getString(R.string.part_and) + " " + restaurant.getGiftProgram().getProgramName();
            }
            cardFragments.add(CardFragment.newInstance(null, null, Card.CardType.Gift.name(),
                    restaurant.getGiftProgram().getProgramName(), restaurant));
        } else if (restaurant.getGiftProgram() != null && restaurant.getGiftProgram().getProgramId() != 0
                && (restaurant.getLoyaltyProgram() == null || restaurant.getLoyaltyProgram().getClientAppName() == null || restaurant.getLoyaltyProgram().getClientAppName().isEmpty())) {

            if (mCurrentCustomer.getCustomerCardsBalance() != null) {
                // only the first default gift balance is considered
                for (PaymentCardBalance balance : mCurrentCustomer.getCustomerCardsBalance()
                        ) {
                    if (balance.getCardType() != null && balance.getCardType().equals(Card.CardType.Gift.name()) && balance.getDefaultCardFlag()) {
                        if (balance.getNumber().equals(giftCard.getNumber())) {
                            giftCard.setPaymentCardBalance(balance);
                        }
                        break;
                    }
                }
            }
            if (programNames.isEmpty()) {
                programNames = restaurant.getGiftProgram().getProgramName();
            } else {
                programNames += " " + getString(R.string.part_and) + " " + restaurant.getGiftProgram().getProgramName();
            }
            if (mCardsLayout.getVisibility() == View.GONE) {
                mCardsLayout.setVisibility(View.VISIBLE);
            }
            cardFragments.add(CardFragment.newInstance(giftCard, null, Card.CardType.Gift.name(),
                    restaurant.getGiftProgram().getProgramName(), restaurant));
        }
        // Membership support is checked against the current menu type. A signed-in non-guest
        // customer's page receives the membership found for this restaurant id, which may be null;
        // everyone else gets an empty membership page.
        if (displayMembership) {
            mCardsLayout.setVisibility(View.VISIBLE);
            if (customerManager.getCustomer() != null && !customerManager.getCustomer().isGuest()) {
                CustomerMembership membership = Utils.findCustomerMembership(customerManager.getCustomer(), restaurant.getId());
                cardFragments.add(CardFragment.newInstance(null, membership, Card.CardType.MemberShip.name(),
                        restaurant.getMembershipProgramName(), restaurant));
            } else {
                cardFragments.add(CardFragment.newInstance(null, null, Card.CardType.MemberShip.name(),
                        restaurant.getMembershipProgramName(), restaurant));
            }
        }
        if (programNames != null && !programNames.isEmpty())
            mProgramNamesTxt.setText(programNames);
        // A new adapter replaces any previous one on every call, and the offscreen limit equal to
        // the page count keeps all card fragments alive, so the callbacks that walk the adapter
        // can reach each page.
        FixedSpeedScroller scroller = new FixedSpeedScroller(getContext());
        scroller.applyTo(mCardsPager);
        PagerAdapter multipagerAdapter = new PagerAdapter(getBaseActivity().getSupportFragmentManager(), cardFragments);
        multipagerAdapter.setWidth(true);
        if (mCardsPager != null) {

            mCardsPager.setAdapter(multipagerAdapter);
        }

        if (cardFragments.size() > 1) {
            mPageIndicator.setVisibility(View.VISIBLE);
            mPageIndicator.setFillColor(getResources().getColor(R.color.option_selected_dot_color));
            mPageIndicator.setPageColor(getResources().getColor(R.color.option_unselected_dot_color));
            mPageIndicator.setViewPager(mCardsPager);
            mPageIndicator.setRadius(Utils.dpToPx(getContext(), 5.0F));
        } else {
            mPageIndicator.setVisibility(View.GONE);
        }
        mCardsPager.setOffscreenPageLimit(multipagerAdapter.getCount());
        mCardsPager.setCurrentItem(0);
        mCardsPager.setHorizontalFadingEdgeEnabled(true);
    }

    // Shows the standalone order flow buttons, used when the restaurant offers a single
    // order flow without pay at counter, or only pay at counter.
    public void showHideSingleOrderFlowsButtons(List<Integer> menuTypes, Restaurant restaurant) {
        mRestoPrefsLayout.setVisibility(View.GONE);
        mFloatingLayout.setVisibility(View.GONE);

        // For the landing_detail entry the single-flow row gets a right margin of 48 px and a
        // bottom margin of 150 px.
        if (mSingleLay != null && getBaseActivity().getIntent().hasExtra("landing_detail")) {
            CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) mSingleLay.getLayoutParams();
            p.setMargins(0, 0, 48, 150);
            mSingleLay.setLayoutParams(p);
        }

        Drawable orderButtonDrawable = getResources().getDrawable(R.drawable.order_button_round);
        orderButtonDrawable.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(getContext()), PorterDuff.Mode.SRC_IN));
        mDineInSingleFlowLayout.setBackground(orderButtonDrawable);
        mDeliveryLSingleFlowLayout.setBackground(orderButtonDrawable);
        mTakeOutSingleFlowLayout.setBackground(orderButtonDrawable);
        mPayToggleMainSingleLayoutFlow.setBackground(orderButtonDrawable);

        mDineInSingleFlowLayout.setOnClickListener(this);
        mDeliveryLSingleFlowLayout.setOnClickListener(this);
        mTakeOutSingleFlowLayout.setOnClickListener(this);
        mPayToggleMainSingleLayoutFlow.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getBaseActivity().createDataController(BarcodeController.class).showBarcode();
                    }
                }
        );

        //single
        RelativeLayout.LayoutParams dineInParams = (RelativeLayout.LayoutParams) mDineInSingleFlowLayout.getLayoutParams();
        dineInParams.width = (int) (Utils.getDisplayWidth(getContext()) / 2.6);
        dineInParams.height = (int) ((Utils.getDisplayWidth(getContext()) / 2.6) / 2.63);

        mDineInSingleFlowLayout.setLayoutParams(dineInParams);

        LinearLayout.LayoutParams payParams = (LinearLayout.LayoutParams) mPayToggleMainSingleLayoutFlow.getLayoutParams();
        payParams.width = (int) (Utils.getDisplayWidth(getContext()) / 3.0);
        payParams.height = (int) ((Utils.getDisplayWidth(getContext()) / 3.0) / 2.63);

        mPayToggleMainSingleLayoutFlow.setLayoutParams(payParams);

        LinearLayout.LayoutParams deliveryParams = (LinearLayout.LayoutParams) mDeliveryLSingleFlowLayout.getLayoutParams();
        deliveryParams.width = (int) (Utils.getDisplayWidth(getContext()) / 3.0);
        deliveryParams.height = (int) ((Utils.getDisplayWidth(getContext()) / 3.0) / 2.63);

        mDeliveryLSingleFlowLayout.setLayoutParams(deliveryParams);

        deliveryParams = (LinearLayout.LayoutParams) mTakeOutSingleFlowLayout.getLayoutParams();
        deliveryParams.width = (int) (Utils.getDisplayWidth(getContext()) / 3.0);
        deliveryParams.height = (int) ((Utils.getDisplayWidth(getContext()) / 3.0) / 2.63);
        mTakeOutSingleFlowLayout.setLayoutParams(deliveryParams);

        // The icons are width/3.0/4.83 wide and that divided by 1.45 high: for 1080 px, 360/4.83 =
        // 74.53 gives 74 px and 74.53/1.45 = 51.40 gives 51 px.
        LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) mOrderTypeTakeOutIconSingleFlow.getLayoutParams();
        iconParams.width = (int) (Utils.getDisplayWidth(getContext()) / 3.0 / 4.83);
        iconParams.height = (int) ((Utils.getDisplayWidth(getContext()) / 3.0 / 4.83) / 1.45);
        mOrderTypeTakeOutIconSingleFlow.setLayoutParams(iconParams);

        iconParams = (LinearLayout.LayoutParams) orderTypeDineInIconSingleImageFlow.getLayoutParams();
        iconParams.width = (int) (Utils.getDisplayWidth(getContext()) / 3.0 / 4.83);
        iconParams.height = (int) ((Utils.getDisplayWidth(getContext()) / 3.0 / 4.83) / 1.45);
        orderTypeDineInIconSingleImageFlow.setLayoutParams(iconParams);

        iconParams = (LinearLayout.LayoutParams) orderTypeDeliveryIconImageSingleFlow.getLayoutParams();
        iconParams.width = (int) (Utils.getDisplayWidth(getContext()) / 3.0 / 4.83);
        iconParams.height = (int) ((Utils.getDisplayWidth(getContext()) / 3.0 / 4.83) / 1.45);
        orderTypeDeliveryIconImageSingleFlow.setLayoutParams(iconParams);



        if (getBaseActivity().getTacitApp().getSettings().getOrderFlowTextOnly()) {
            mOrderTypeTakeOutIconSingleFlow.setVisibility(View.GONE);
            orderTypeDineInIconSingleImageFlow.setVisibility(View.GONE);
            orderTypeDeliveryIconImageSingleFlow.setVisibility(View.GONE);

        } else {
            mOrderTypeTakeOutIconSingleFlow.setVisibility(View.VISIBLE);
            orderTypeDineInIconSingleImageFlow.setVisibility(View.VISIBLE);
            orderTypeDeliveryIconImageSingleFlow.setVisibility(View.VISIBLE);
            mOrderTypeDineinTxtInSingleFlow.setSingleLine();
            mOrderTypeTakeoutTxtInSingleFlow.setSingleLine();
            mOrderTypeDeliveryTxtInSingleFlow.setSingleLine();
            mPayTypeDeliveryTxtInSingleFlow.setSingleLine();
        }

        List<Menu> takeout = new ArrayList<>();
        List<Menu> delivery = new ArrayList<>();

        // Take-out and delivery also collect their filtered menus, which the preparation-time
        // block below uses; dine-in collects nothing.
        for (Integer menuType : menuTypes) {
            switch (menuType) {
                case MENU_TYPE_TAKE_OUT:
                    if (restaurant.getPreferences().getTakeOutFlag()) {
                        mTakeOutSingleFlowLayout.setOnClickListener(this);
                        mTakeOutSingleFlowLayout.setVisibility(View.VISIBLE);
                        mTakeOutToggleMainSingleLayoutFlow.setVisibility(View.VISIBLE);
                        takeout = RestaurantUtils.getFilteredMenus(getBaseActivity().getOrderManager(), restaurant,
                                menuType, false);

                    }
                    break;

                case MENU_TYPE_DELIVERY:
                    if (restaurant.getPreferences().getDeliveryFlag()) {
                        mDeliveryLSingleFlowLayout.setOnClickListener(this);
                        mDeliveryLSingleFlowLayout.setVisibility(View.VISIBLE);
                        mDeliveryToggleMainSingleLayoutFlow.setVisibility(View.VISIBLE);
                        delivery = RestaurantUtils.getFilteredMenus(getBaseActivity().getOrderManager(), restaurant,
                                menuType, false);

                    }
                    break;

                case MENU_TYPE_DINE_IN:
                    if (restaurant.getPreferences().getInRestaurantOrderFlag() || restaurant.getPreferences().getQuickOrderFlag()) {
                        mDineInSingleFlowLayout.setOnClickListener(this);
                        mDineInSingleFlowLayout.setVisibility(View.VISIBLE);
                        mInRestaurantToggleMainSingleLayoutFlow.setVisibility(View.VISIBLE);
                    }


                    if (restaurant.isAllInfoLoaded() && !restaurant.getPreferences().getInRestaurantOrderFlag()) {
                        ((TextView) mDineInSingleFlowLayout.findViewById(R.id.dine_in_text_single_flow)).setText(restaurant.getQuickOrderType().toString());
                    }

                    break;
            }
        }

        if (restaurant.getPreferences().getPayAtCounterFlag() && mShowPayButton) {
            mPayToggleMainSingleLayoutFlow.setVisibility(View.VISIBLE);
            mPayToggleMainSingleLayoutFlow.setVisibility(View.VISIBLE);
        }


        if (restaurant.getVarLeadTime(MENU_TYPE_TAKE_OUT)) {
            mTakeoutPrepTimeLbl.setVisibility(View.GONE);
            mDeliveryPrepTimeLbl.setVisibility(View.GONE);
        } else {

            mTakeoutPrepTimeLbl.getBackground().setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(getContext()), PorterDuff.Mode.SRC_IN));
            mDeliveryPrepTimeLbl.getBackground().setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(getContext()), PorterDuff.Mode.SRC_IN));

            Date nearestAvailableTimeTakeOut = null;
            if (takeout != null && !takeout.isEmpty()) {
                List<AvailabilitySchedule> availabilitySchedules = takeout.get(0).getAvailabilitySchedule();
                List<Pair<Date, Date>> timeFrames = RestaurantUtils.getTimeFramesForToday(restaurant, availabilitySchedules);
                nearestAvailableTimeTakeOut = RestaurantUtils.getNearestAvailableTime(restaurant, timeFrames);
            }

            // The first menu's time seeds the minimum and is compared again inside the loop, and
            // menus with no time today are skipped. For example, nearest times of 11:30, none and
            // 11:00 give 11:00.
            for (Menu m : takeout) {
                List<AvailabilitySchedule> availabilitySchedules = m.getAvailabilitySchedule();
                List<Pair<Date, Date>> timeFrames = RestaurantUtils.getTimeFramesForToday(restaurant, availabilitySchedules);
                Date nearestAvailableTime = RestaurantUtils.getNearestAvailableTime(restaurant, timeFrames);
                if (nearestAvailableTime != null && (nearestAvailableTimeTakeOut == null
                        || nearestAvailableTime.compareTo(nearestAvailableTimeTakeOut) < 0)) {
                    nearestAvailableTimeTakeOut = nearestAvailableTime;
                }
            }

            Calendar c = new GregorianCalendar(restaurant.getTimeZone());
            Date now = c.getTime();

            // No time hides the label, a past time shows the pickup increment, and a future time
            // shows "after" with that time and hides the take-out clock. An exact tie with now
            // leaves the label unchanged.
            if (nearestAvailableTimeTakeOut == null) {
                mTakeoutPrepTimeLbl.setVisibility(View.GONE);
            } else if (now.compareTo(nearestAvailableTimeTakeOut) > 0) {
                mTakeoutPrepTimeLbl.setVisibility(View.VISIBLE);
                mTakeoutPrepTimeLblTv.setText(String.format(getResources().getString(R.string.takes), restaurant.getPickUpTimeIncrement(MENU_TYPE_TAKE_OUT)));
            } else if (now.compareTo(nearestAvailableTimeTakeOut) < 0) {
                mTakeoutPrepTimeLbl.setVisibility(View.VISIBLE);
                mTakeoutPrepTimeLblTv.setText(String.format(getResources().getString(R.string.after), Utils.formatHumanTime(restaurant.getTimeZone(), nearestAvailableTimeTakeOut)));
                mImageViewClockTakeOut.setVisibility(View.GONE);
            }


        /*
        Delivery
         */
            Date nearestAvailableTime = null;
            if (delivery != null && !delivery.isEmpty()) {
                List<AvailabilitySchedule> availabilitySchedules = delivery.get(0).getAvailabilitySchedule();
                List<Pair<Date, Date>> timeFrames = RestaurantUtils.getTimeFramesForToday(restaurant, availabilitySchedules);
                nearestAvailableTime = RestaurantUtils.getNearestAvailableTime(restaurant, timeFrames);
            }
            for (Menu m : delivery) {
                List<AvailabilitySchedule> availabilitySchedules = m.getAvailabilitySchedule();
                List<Pair<Date, Date>> timeFrames = RestaurantUtils.getTimeFramesForToday(restaurant, availabilitySchedules);
                Date nearest = RestaurantUtils.getNearestAvailableTime(restaurant, timeFrames);
                if (nearest != null && (nearestAvailableTime == null
                        || nearest.compareTo(nearestAvailableTime) < 0)) {
                    nearestAvailableTime = nearest;
                }
            }

            if (nearestAvailableTime == null) {
                mDeliveryPrepTimeLbl.setVisibility(View.GONE);
            } else if (now.compareTo(nearestAvailableTime) > 0) {
                mDeliveryPrepTimeLbl.setVisibility(View.VISIBLE);
                mDeliveryPrepTimeLblTv.setText(String.format(getResources().getString(R.string.takes), restaurant.getPickUpTimeIncrement(MENU_TYPE_DELIVERY)));
            } else if (now.compareTo(nearestAvailableTime) < 0) {
                mDeliveryPrepTimeLbl.setVisibility(View.VISIBLE);
                mDeliveryPrepTimeLblTv.setText(String.format(getResources().getString(R.string.after), Utils.formatHumanTime(restaurant.getTimeZone(), nearestAvailableTime)));
                mImageViewClockDelivery.setVisibility(View.GONE);
            }

        }

    }

    /**
     * True when any of the take-out, delivery, quick-order or in-restaurant flags is set; false
     * only when all four are off.
     */
    private boolean hasAcceptedFlows(Restaurant restaurant) {
        RestaurantPreference preference = restaurant.getPreferences();
        if (!preference.getTakeOutFlag() && !preference.getDeliveryFlag()
                && !preference.getQuickOrderFlag() && !preference.getInRestaurantOrderFlag()) {
            return false;
        }
        return true;
    }


    /**
     * The address line opens navigation to the activity's current restaurant. Every other id goes
     * to onToggleClick, which ignores ids it does not know.
     */
    @Override
    public void onClick(View v) {

        final int id = v.getId();

        if (id == R.id.restaurant_address) {

            final Restaurant restaurant = getBaseActivity().getRestaurant();
            Utils.navigateToRestaurant(getBaseActivity(), restaurant);

        } else {
            onToggleClick(id);
        }



    }

    /**
     * Panel toggles and single-flow buttons for the same order type open the same menu command, so
     * the two layouts behave alike.
     */
    private void onToggleClick(int id) {
        if (id == R.id.take_out_layout || id == R.id.take_out_layout_single_flow) {
            getBaseActivity().performMenuCommand(getBaseActivity().prepareCommand(new BaseRestaurantActivity.ViewMenuCommand(MENU_TYPE_TAKE_OUT)));
        } else if (id == R.id.delivery_layout || id == R.id.delivery_layout_single_flow) {
            getBaseActivity().performMenuCommand(getBaseActivity().prepareCommand(new BaseRestaurantActivity.ViewMenuCommand(MENU_TYPE_DELIVERY)));
        } else if (id == R.id.dine_in_layout || id == R.id.dine_in_layout_single_flow) {
            getBaseActivity().performMenuCommand(getBaseActivity().prepareCommand(new BaseRestaurantActivity.ViewMenuCommand(MENU_TYPE_DINE_IN)));
        }
    }

    /**
     * Keeps the new customer, then refreshes each card page whose type matches one of the
     * customer's cards. If the pager has no adapter, updating pages in place finds nothing to
     * update. A null card list or a null pager rebuilds the pages with initCards instead. The gift
     * card section is redrawn afterwards.
     */
    @Override
    public void onUserCardsChanged(Customer customer) {

        mCurrentCustomer = customer;
        // When this flag is set, the dialog depends on the new card count: at least one card opens
        // the edit dialog and none opens the add dialog. The flag is cleared so that only one
        // dialog opens.
        if (openAddCardDialog) {
            hideProgressDialog();
            if (mCurrentCustomer.getCustomerCards().size() != 0) {
                openEditDialog();
            } else {
                openAddDialog();
            }
            openAddCardDialog = false;
        }

        if (mCardsPager != null) {
            PagerAdapter cardsPagerAdapter = (PagerAdapter) mCardsPager.getAdapter();
            if (customer.getCustomerCards() != null) {
                for (int i = 0; i < customer.getCustomerCards().size(); i++) {
                    CustomerCard card = customer.getCustomerCards().get(i);
                    if (cardsPagerAdapter != null) {
                        for (int j = 0; j < cardsPagerAdapter.getCount(); j++) {
                            // instantiateItem returns the fragment at that position, creating it
                            // if needed, so each page can be updated without waiting for a swipe.
                            CardFragment fragment = (CardFragment) cardsPagerAdapter.instantiateItem(mCardsPager, j);
                            if (fragment.getCardType() != null && fragment.getCardType().equals(card.getCardType())) {
                                fragment.updateCard(card.getCardType(),
                                        card.getPaymentCardProgram().getProgramName());
                            }
                        }
                    }
                }
            } else {
                initCards(getBaseActivity().getRestaurant(), getBaseActivity().getCustomerManager());
            }
        } else
            initCards(getBaseActivity().getRestaurant(), getBaseActivity().getCustomerManager());
        updateUserCards(getBaseActivity().getRestaurant());
        hideProgressDialog();
    }

    /**
     * The edit dialog is prefilled with the number of the customer's card for the restaurant's
     * loyalty program, in credit-card format. The mask comes from the gift program when its
     * restaurant id is not -1. The positive button text is Save, so onPositiveChosen takes the
     * update path.
     */
    private void openEditDialog() {
        String defaultText = "";
        String mask = "";
        String title = getResources().getString(R.string.enter_starbucks_card_number);
        String positiveBtnText = getResources().getString(R.string.save);
        if (getBaseActivity().getRestaurant().getGiftProgram().getRestaurantId() != -1) {
            mask = getBaseActivity().getRestaurant().getGiftProgram().getCardNumberFormat();
        }

        if (getBaseActivity().getCustomerManager().getCustomer() != null &&
                getBaseActivity().getCustomerManager().getCustomer().getCustomerCards().size() != 0) {
            CustomerCard card = selectCurrentRestaurantSupportedCards(getBaseActivity().getCustomerManager().getCustomer().getCustomerCards(), getBaseActivity().getRestaurant(),
                    getBaseActivity().getCustomerManager());
            if (card != null) {
                defaultText = Utils.toCreditCardFormat(card.getNumber());
            }

        }


        EditTextDialogFragment dialogFragment = EditTextDialogFragment.newInstance(
                title,
                defaultText,
                mask,
                positiveBtnText,
                "", false, true
        );
        dialogFragment.setDisplayCloseIcon(true);
        dialogFragment.show(getBaseActivity());

    }

    /**
     * Opens only when a gift program with restaurant id other than -1 exists. Setting mCardType to
     * Gift and using the Add button text make onPositiveChosen send addCustomerCard.
     */
    private void openAddDialog() {
        String title = getResources().getString(R.string.add_starbucs_card);
        String defaultText = "";

        if (getBaseActivity().getRestaurant().getGiftProgram() != null
                && getBaseActivity().getRestaurant().getGiftProgram().getRestaurantId() != -1) {
            String mask = "";
            if (getBaseActivity().getRestaurant().getGiftProgram().getRestaurantId() != -1) {
                mask = getBaseActivity().getRestaurant().getGiftProgram().getCardNumberFormat();
            }
            String positiveBtnText = getResources().getString(R.string.lbl_add);
            EditTextDialogFragment dialogFragment = EditTextDialogFragment.newInstance(
                    title,
                    defaultText,
                    mask,
                    positiveBtnText,
                    "", false, true
            );
            dialogFragment.setDisplayCloseIcon(true);
            mCardType = Card.CardType.Gift.name();
            dialogFragment.show(getBaseActivity());
        }
    }

    /**
     * A null balance is ignored. Otherwise it is stored as the customer's current restaurant
     * balance before the gift card section is redrawn, so the redraw can use the stored value.
     */
    @Override
    public void onUserBalanceChanged(PaymentCardBalance balance) {
        if (balance != null) {
            getBaseActivity().getCustomerManager().getCustomer().setCurrentRestaurantCardBalance(balance);
            updateUserCards(getBaseActivity().getRestaurant());
        }
    }

    /**
     * Only ApiError is handled. ERR076 and every other "ERR" code both show the localized message
     * in an alert. Other codes and non-API errors show nothing. The progress dialog is hidden for
     * every error.
     */
    @Override
    public void onError(ResponseError error) {
        hideProgressDialog();
        if (error instanceof ApiError) {
            if (error instanceof ApiError) {
                if (((ApiError) error).getCode().equals("ERR076")) {
                    String errorMessage = error.getLocalizedMessage();
                    AlertFragment.newInstance("", errorMessage).setDisplayCloseIcon(false).show(getBaseActivity());
                } else if (((ApiError) error).getCode().startsWith("ERR")) {
                    String errorMessage = error.getLocalizedMessage();
                    AlertFragment.newInstance("", errorMessage).setDisplayCloseIcon(false).show(getBaseActivity());
                }
            }
        }
    }

    /**
     * The updated card takes the number the user last typed, because mCardNumber was set when the
     * update request was built.
     */
    @Override
    public void onUserCardUpdated(CustomerCard card, PaymentCardBalance balance) {
        card.setCardNumber(mCardNumber);
        getBaseActivity().getCustomerManager().getCustomer().setCurrentRestaurantCardBalance(balance);
        updateUserCards(getBaseActivity().getRestaurant());
    }

    /**
     * Removes the card from the customer only when both the card and the returned list are
     * non-null, then refreshes the pages whose type equals the removed card's type.
     */
    @Override
    public void onUserCardRemoved(CustomerCard card, PaymentCardBalance balance, List<CustomerCard> cards) {
        hideProgressDialog();
        if (cards != null && card != null) {
            getBaseActivity().getCustomerManager().getCustomer().removeCustomerCard(card);
        }

        if (mCardsPager != null) {
            PagerAdapter cardsPagerAdapter = (PagerAdapter) mCardsPager.getAdapter();
            for (int i = 0; i < cardsPagerAdapter.getCount(); i++) {
                CardFragment fragment = (CardFragment) cardsPagerAdapter.instantiateItem(mCardsPager, i);
                if (fragment.getCardType().equals(card.getCardType())) {
                    fragment.updateCard(card.getCardType(),
                            card.getPaymentCardProgram().getProgramName());
                }
            }
        }

    }


    /**
     * Adds the returned card to the customer and updates the pages of the same type in place;
     * without a pager it rebuilds all pages with initCards.
     */
    @Override
    public void onUserCardsAdded(Customer customer, CustomerCard card) {
        hideProgressDialog();
        if (card != null) {
            getBaseActivity().getCustomerManager().getCustomer().addCard(card);
        }
        if (mCardsPager != null) {
            PagerAdapter cardsPagerAdapter = (PagerAdapter) mCardsPager.getAdapter();
            for (int i = 0; i < cardsPagerAdapter.getCount(); i++) {
                CardFragment fragment = (CardFragment) cardsPagerAdapter.instantiateItem(mCardsPager, i);
                if (fragment.getCardType().equals(card.getCardType())) {
                    fragment.updateCard(card);
                }
            }
        } else
            initCards(getBaseActivity().getRestaurant(), getBaseActivity().getCustomerManager());
    }

    private void hideProgressDialog() {
        Utils.hideProgressDialog(getContext());
    }

    /**
     * Marks that onUserCardsChanged should open an add or edit dialog next; it is cleared as soon
     * as that happens.
     */
    private boolean openAddCardDialog = false;
    private void showProgressDialog() {
        Utils.showProgressDialog(getContext());
    }

    /**
     * The positive button text decides the action. With the Add text, an empty number reopens the
     * dialog, a membership type edits the membership, and any other type adds a card with the
     * spaces removed. With other text, membership edits the membership and any other type updates
     * mCustomerCard with the typed number. mCardType must have been set by whichever path opened
     * the dialog.
     */
    @Override
    public void onPositiveChosen(EditTextDialogFragment editTextDialogFragment) {
        if (editTextDialogFragment.getEditText() != null) {
            mCardNumber = Utils.fromCreditCardFormat(editTextDialogFragment.getEditText().getText().toString());
            if (editTextDialogFragment.getPositiveButtonText().equals(getResources().getString(R.string.lbl_add))) {
                if (mCardNumber.isEmpty()) {
                    editTextDialogFragment.dismiss();
                    editTextDialogFragment.show(getBaseActivity());
                } else {
                    if (!mCardType.equals(Card.CardType.MemberShip.name())) {
                        showProgressDialog();
                        getBaseActivity().getCustomerManager().addCustomerCard(getBaseActivity().getRestaurant(), createAddCard(editTextDialogFragment.getEditText().getText().toString().replace(" ", "")), this);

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

    /**
     * Set by onEditCardMemberShip before the dialog opens and read when the user confirms.
     */
    private CustomerMembership memberShipCard;
    public void setMemberShipCard(CustomerMembership memberShipCard) {
        this.memberShipCard = memberShipCard;
    }

    /**
     * Sends the number for the current customer and restaurant only when it is non-empty, with a
     * progress dialog. A non-null result array calls onUserMemberShipCardsChanged directly, and
     * the listener is also passed to the manager.
     */
    public void editMemberShip(final CustomerMembership card, final String cardNumber, final OnUserMembershipCardsChangedListener listener) {
        if (cardNumber != null && !cardNumber.isEmpty()) {
            showProgressDialog();
            getBaseActivity().getCustomerManager().addOrUpdateMembershipNum(getBaseActivity().getCustomerManager().getCustomer(), getBaseActivity().getRestaurant(), cardNumber, new ResponseHandler<CustomerMembership[]>() {
                @Override
                protected void onSuccess(RequestContext requestContext, CustomerMembership[] customerMemberships) {
                    if (customerMemberships != null) {
                        onUserMemberShipCardsChanged(getBaseActivity().getCustomerManager().getCustomer());
                    }
                }
            }, listener);

        }
    }

    /**
     * Stores the number in mCardNumber as a side effect, so that onUserCardUpdated can write it
     * back later. The request takes the current mCardType and the email of mCurrentCustomer, which
     * must not be null.
     */
    private AddCustomerCard createAddCard(String cardNumber) {
        mCardNumber = cardNumber;
        return new AddCustomerCard(
                true,
                mCardNumber,
                mCardType,
                new CardHolderData(mCurrentCustomer.getEmail())
        );
    }

    /**
     * Does nothing when the number is empty or no card is selected; otherwise it shows progress
     * and updates the card, with the result returning through the card listener callbacks.
     */
    public void editCardNumberV2(CustomerCard card, String cardNumber) {
        if (cardNumber != null && !cardNumber.isEmpty() && card != null) {
            showProgressDialog();
            getBaseActivity().getCustomerManager().updateCustomerCard(card, createAddCard(cardNumber), this);
        }
    }

    @Override
    public void onCancel(EditTextDialogFragment editTextDialogFragment) {

    }

    /**
     * Card type of the dialog currently open, compared by name with Card.CardType values;
     * onPositiveChosen uses it to choose between card and membership requests.
     */
    private String mCardType;
    private CustomerCard mCustomerCard;
    private Customer mCurrentCustomer;
    private CustomerCard mCurrentRestaurantSupportedCard;

    /**
     * Only stores the card; no balance request starts here.
     */
    @Override
    public void onUpdateBalance(CustomerCard card) {
        setCard(card);
    }

    /**
     * Sets the membership and switches the card type to MemberShip, so the next positive choice
     * goes to editMemberShip.
     */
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

    public void setCard(CustomerCard card) {
        mCustomerCard = card;
    }

    public void setCardType(String cardType) {
        mCardType = cardType;
    }

    /**
     * Loyalty and Gift cards open the cards screen filtered to that type, with the restaurant
     * attached. A null card or any other type opens the screen without a filter.
     */
    @Override
    public void onClickCardView(CustomerCard card) {
        Intent cardIntent = new Intent(getContext(), MyCardsActivity.class);
        if (card != null && card.getCardType().equals("Loyalty")) {
            cardIntent.putExtra("onlyLoyalty", true);
            cardIntent.putExtra("restaurant", (Parcelable) getBaseActivity().getRestaurant());
        } else if (card != null && card.getCardType().equals("Gift")) {
            cardIntent.putExtra("onlyGift", true);
            cardIntent.putExtra("restaurant", (Parcelable) getBaseActivity().getRestaurant());

        }
        startActivity(cardIntent);
    }

    /**
     * Membership types are ignored. When the app generates electronic loyalty cards and the type
     * is Loyalty, the generation activity starts for result code 111; every other case goes to
     * editCardNumber.
     */
    @Override
    public void addLoyalty(String cardType, CustomerCard customerCard) {
        if (!cardType.equals(Card.CardType.MemberShip.name())) {
            if (getBaseActivity().getTacitApp().getSettings().getGenerateElectronicLoyaltyFlag()
                    && cardType.equals(Card.CardType.Loyalty.name())) {
                Intent intent = new Intent(getContext(), GenerateLoyaltyCardClieantAppLevelActivity.class);
                intent.putExtra("restaurant", (Parcelable) getBaseActivity().getRestaurant());
                startActivityForResult(intent, 111);
            } else {
                editCardNumber(customerCard, cardType);
            }
        }
    }

    @Override
    public void addLoyaltyCard(CustomerCard card, String cardType) {

    }

    @Override
    public void onEditCard(String cardType, CustomerCard card, CustomerMembership customerMembership) {

    }

    /**
     * A card that already has a number is updated right away with that number, with no dialog. A
     * null card or an empty number opens the entry dialog instead. The direct update always sends
     * the card type Gift.
     */
    public void editCardNumber(CustomerCard card, String cardType) {
        if (card != null && !card.getNumber().isEmpty()) {
            mCardNumber = card.getNumber();

            if (card != null) {
                showProgressDialog();
                getBaseActivity().getCustomerManager().updateCustomerCard(card, createAddStarBucsObject(), this);
            }
        } else {
            editCard(card, cardType);
        }
    }

    private AddCustomerCard createAddStarBucsObject() {

        return new AddCustomerCard(
                true,
                mCardNumber,
                "Gift"
        );
    }

    /**
     * A new card (null) gets a title with the program name and the Add button text; an existing
     * card gets an empty name in the title, the Save text and its number prefilled in credit-card
     * format. The mask comes from the gift or loyalty program when its id is non-zero. The card
     * and type are stored so that onPositiveChosen can act on them.
     */
    private void editCard(final CustomerCard card, String cardType) {
        String defaultText = "";
        String mask = "";
        String programName = "";
        if (card == null) {
            if (cardType.equals(Card.CardType.Gift.name())) {
                if (getBaseActivity().getRestaurant().getGiftProgram() != null) {
                    programName = getBaseActivity().getRestaurant().getGiftProgram().getProgramName();
                }
            } else if (cardType.equals(Card.CardType.Loyalty.name())) {
                if (getBaseActivity().getRestaurant().getLoyaltyProgram() != null) {
                    programName = getBaseActivity().getRestaurant().getLoyaltyProgram().getProgramName();
                }
            }
        }
        String title = String.format(getResources().getString(R.string.enter_card_number_program_name), programName);
        String positiveBtnText = getResources().getString(R.string.save);
        if (card == null) {
            positiveBtnText = getResources().getString(R.string.lbl_add);
        }
        if (cardType.equals(Card.CardType.Gift.name())) {
            if (getBaseActivity().getRestaurant().getGiftProgram().getProgramId() != 0) {
                mask = getBaseActivity().getRestaurant().getGiftProgram().getCardNumberFormat();
            }
        } else if (cardType.equals(Card.CardType.Loyalty.name())) {
            if (getBaseActivity().getRestaurant().getLoyaltyProgram().getProgramId() != 0) {
                mask = getBaseActivity().getRestaurant().getLoyaltyProgram().getCardNumberFormat();
            }
        }
        if (card != null) {
            defaultText = card.getNumber();
            if (!defaultText.isEmpty()) {
                defaultText = Utils.toCreditCardFormat(defaultText);
            }
        }

        EditTextDialogFragment dialogFragment = EditTextDialogFragment.newInstance(
                title,
                defaultText,
                mask,
                positiveBtnText,
                "", false, true
        );
        dialogFragment.setDisplayCloseIcon(true);
        if (card != null) {
            mCustomerCard = card;
        }
        mCardType = cardType;
        dialogFragment.show(getBaseActivity());
    }

    /**
     * With card pages present, each membership page is refreshed with the customer's membership
     * for this restaurant, or with null when there is none, which puts the page back to its empty
     * state. With no pages, initCards builds them.
     */
    @Override
    public void onUserMemberShipCardsChanged(Customer customer) {
        hideProgressDialog();
        if (mCardsPager != null && mCardsPager.getAdapter().getCount() > 0) {
            if (Utils.findCustomerMembership(customer, getBaseActivity().getRestaurant().getId()) != null) {
                CustomerMembership card = Utils.findCustomerMembership(customer, getBaseActivity().getRestaurant().getId());
                if (mCardsPager != null) {
                    PagerAdapter cardsPagerAdapter = (PagerAdapter) mCardsPager.getAdapter();
                    for (int i = 0; i < cardsPagerAdapter.getCount(); i++) {
                        CardFragment fragment = (CardFragment) cardsPagerAdapter.instantiateItem(mCardsPager, i);
                        if (fragment.getCardType() != null && fragment.getCardType().equals(Card.CardType.MemberShip.name())) {
                            fragment.updateCard(Card.CardType.MemberShip.name(),
                                    card, getBaseActivity().getRestaurant().getMembershipProgramName());
                        }
                    }
                }
            } else {
                if (mCardsPager != null) {
                    PagerAdapter cardsPagerAdapter = (PagerAdapter) mCardsPager.getAdapter();
                    for (int i = 0; i < cardsPagerAdapter.getCount(); i++) {
                        CardFragment fragment = (CardFragment) cardsPagerAdapter.instantiateItem(mCardsPager, i);
                        if (fragment.getCardType() != null && fragment.getCardType().equals(Card.CardType.MemberShip.name())) {
                            fragment.updateCard(Card.CardType.MemberShip.name(),
                                    null, getBaseActivity().getRestaurant().getMembershipProgramName());
                        }
                    }
                } else {
                    initCards(getBaseActivity().getRestaurant(), getBaseActivity().getCustomerManager());
                }
            }
        } else {
            initCards(getBaseActivity().getRestaurant(), getBaseActivity().getCustomerManager());
        }
    }
}

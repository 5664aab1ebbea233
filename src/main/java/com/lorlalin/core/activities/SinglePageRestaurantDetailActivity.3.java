package com.lorlalin.core.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.lorlalin.core.R;
import com.lorlalin.core.adapters.PagerAdapter;
import com.lorlalin.core.api.model.Address;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.DigitalAsset;
import com.lorlalin.core.api.model.Discount;
import com.lorlalin.core.api.model.PaymentCardProgram;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.RestaurantDiscount;
import com.lorlalin.core.api.model.Reward;
import com.lorlalin.core.fragments.CardFragment;
import com.lorlalin.core.fragments.DiscountFragment;
import com.lorlalin.core.fragments.EventFragment;
import com.lorlalin.core.fragments.LeftSlideFragment;
import com.lorlalin.core.fragments.RewardsFragment;
import com.lorlalin.core.fragments.controllers.DataControllerFragment;
import com.lorlalin.core.fragments.controllers.ShareWithFriendsController;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragment;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragmentV2;
import com.lorlalin.core.fragments.dialogs.ShowEditCardDialog;
import com.lorlalin.core.managers.datasource.RestaurantDetailDataSource;
import com.lorlalin.core.managers.handlers.CreditCardChoosenListener;
import com.lorlalin.core.managers.handlers.OnUserMembershipCardsChangedListener;
import com.lorlalin.core.managers.handlers.OnUserSignin;
import com.lorlalin.core.ui.AnimatedScaleDrawable;
import com.lorlalin.core.ui.FixedSpeedScroller;
import com.lorlalin.core.ui.listeners.OnUserCardsChangedListener;
import com.lorlalin.core.ui.widgets.CirclePageIndicator;
import com.lorlalin.core.utils.ImageUtils;
import com.lorlalin.core.utils.Utils;
import java.util.ArrayList;
import java.util.List;

/**
 * Single-page restaurant detail screen. It shows the header images, address and call action, a
 * rewards or discount pager, and saved cards, and it receives the callbacks of its dialogs and
 * fragments.
 */
public class SinglePageRestaurantDetailActivity extends BaseRestaurantActivity implements
        View.OnClickListener,
        DataControllerFragment.ActionHandler,
        EditTextDialogFragment.Callback,
        OnUserCardsChangedListener,
        OnUserSignin,
        CreditCardChoosenListener,
        OnUserMembershipCardsChangedListener,
        EditTextDialogFragmentV2.EditTextDialogFragment2Listener,EventFragment.EventFragmentLister
                                                                                  ,DiscountFragment.DiscountFragmentListener
                                        , CardFragment.CardFragmentListener ,ShowEditCardDialog.ShowEditCardDialogEditListener,LeftSlideFragment.LeftSlideFragmentListener{

    private LayoutInflater mLayoutInflater;

    private DisplayImageOptions mOptions;
    private RestaurantDetailDataSource mDataSource;

    private TextView mAddressLine;

    private Customer mCurrentCustomer;

    private TextView mRestaurantName;

    private ViewPager mDiscountPager;

    private View mViewMenuButton;

    private View restoPrefsLayout;
    private RelativeLayout floatingLayout;
    private TextView mRestaurantNameTitle;
    private TextView mOrderText;
    private PagerAdapter discountPagerAdapter;

    /**
     * The number of children in this flipper is the count of assets loaded so far and picks the
     * next asset to load.
     */
    private ViewFlipper mViewFlipper;
    private List<DigitalAsset> mDigitalAssets;

    /**
     * Every account change reloads the restaurant data. The customer's cards are fetched only for
     * a signed-in, non-guest customer outside client app scope.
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
        if (mCurrentCustomer != null && !mCurrentCustomer.isGuest() && !getTacitApp().getSettings().isClientAppScope())
            getCustomerManager().getCustomerCards(this, mCurrentCustomer);
    }

    /**
     * Build UI.
     */
    private void initView() {
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Images are cached in memory and on disk and are not scaled. RGB_565 stores 2 bytes per
        // pixel instead of 4 but has no alpha channel.
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565).build();

        floatingLayout=(RelativeLayout) findViewById(R.id.floating_layout);
        mOrderText=(TextView) findViewById(R.id.order_txt);
        Drawable mDrawableShape=getResources().getDrawable(R.drawable.order_button_round);
        // SRC_IN keeps the shape's alpha and fills it with the brand color.
        mDrawableShape.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));
        floatingLayout.setBackground(mDrawableShape);
        ImageView orderIcon=(ImageView)findViewById(R.id.order_icon);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        anim.setFillAfter(true);
        floatingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingLayout.setVisibility(View.GONE);
                restoPrefsLayout.setVisibility(View.VISIBLE);
            }
        });
        CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams)
                floatingLayout.getLayoutParams();
        // Sizes the button from the display width. On a 1080 px display the width is 1080 / 3.5 =
        // 308 and the height is 308.57 / 2.63 = 117. Each expression is truncated only once, at
        // the end.
        p.width= (int) (Utils.getDisplayWidth(this)/3.5);
        p.height= (int) (Utils.getDisplayWidth(this)/3.5/2.63);
        floatingLayout.setLayoutParams(p);

        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams)
                orderIcon.getLayoutParams();
        // The icon size derives from the unrounded button width. On a 1080 px display the width is
        // 308.57 / 4.83 = 63 and the height is 63.89 / 1.45 = 44.
        iconParams.width= (int) (Utils.getDisplayWidth(this)/3.5/4.83);
        iconParams.height= (int) (Utils.getDisplayWidth(this)/3.5/4.83/1.45);
        orderIcon.setLayoutParams(iconParams);


        mAddressLine = (TextView) findViewById(R.id.restaurant_address);
        mRestaurantName = (TextView) findViewById(R.id.restaurant_name);

        View separatorLine = findViewById(R.id.separator_line);
        separatorLine.setBackgroundColor(Utils.getSelectedBrandBarColor(this));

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
            public void onPageScrollStateChanged(final int state) {

            }
        });
    }

    /**
     * Initialize and fill up the views.
     */
    private void showRestaurantDetails() {
        final Restaurant restaurant = getRestaurant();
        initImageSlider();
        checkIfOrderExpired();

        // Program types are matched by exact string, and any other type is ignored. A later
        // program of the same type replaces an earlier one on the restaurant. Every program must
        // have a non-null type, or equals() throws.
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
            initCards();
        }

        final Address address = restaurant.getAddress();
        mAddressLine.setText(address.getAddressLine1());
        mRestaurantName.setText(restaurant.getName());
        mRestaurantNameTitle.setText(restaurant.getName());


        final ImageView callIcn = (ImageView) findViewById(R.id.call_icn);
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
        // The share icon is optional in the layout. When there is no share discount, its listener
        // and drawable are cleared so a previous pulse does not remain after a refresh.
        if (shareWithFriendsIcon != null) {
            final Discount shareWithFriendsDiscount = restaurant.getShareWithFriendsDiscount();
            if (shareWithFriendsDiscount == null) {
                shareWithFriendsIcon.setVisibility(View.GONE);
                shareWithFriendsIcon.setOnClickListener(null);
                shareWithFriendsIcon.setImageDrawable(null);
            } else {
                if (getTacitApp().getSettings().isShareWithFriendsRestaurantLevel()) {
                    shareWithFriendsIcon.setVisibility(View.VISIBLE);

                    shareWithFriendsIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            createDataController(ShareWithFriendsController.class)
                                    .gotoShareWithFriends();
                        }
                    });

                    // The pulse scales the share image from 1.1 down to 1.0.
                    final AnimatedScaleDrawable pulseDrawable = new AnimatedScaleDrawable(
                            getResources().getDrawable(R.drawable.share_btn));
                    pulseDrawable.setFromScale(1.1f);
                    pulseDrawable.setToScale(1.0f);
                    pulseDrawable.setInterpolator(new Interpolator() {
                        float cycles = 2.0f;
                        Interpolator interpolator = new AccelerateInterpolator();

                        @Override
                        public float getInterpolation(float input) {
                            // Runs two accelerate ramps within one duration, so each 500 ms run
                            // pulses twice. For example, input 0.75 gives (2 × 0.75) % 1 = 0.5.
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
        mViewMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performMenuCommand(prepareCommand(new ViewMenuCommand(getMenuType())));
            }
        });

        // The alert text needs the restaurant name to fill the format string.
        if (restaurant.isInAnotherTimeZone()) {
            findLinearLayout(R.id.alert_dialog_other_time_zone).setVisibility(View.VISIBLE);
            findTextView(R.id.alert_text).setText(String.format(getString(R.string.dialog_restaurant_is_in_other_time_zone), restaurant.getName()));
        } else {
            findLinearLayout(R.id.alert_dialog_other_time_zone).setVisibility(View.GONE);
        }

        //fill bottombar
        initBottomBar();

        List<Discount> discountT= new ArrayList<>();
        loadRewards();

        TextView txtMarketing = (TextView)findViewById(R.id.marketing_main);
        txtMarketing.setText(restaurant.getAboutMessage());

        initChefSpecials();
    }



    /**
     * Fills the header flipper with the restaurant's digital assets, starting auto-flip once
     * images arrive.
     */
    private void initImageSlider() {

        if (mDigitalAssets!= null)
        {

            int sizeInAsset = mDigitalAssets.size();
            int flipperCount = mViewFlipper.getChildCount();

            // load the next asset and add it to the flipper once loaded
            if (sizeInAsset > 1 && sizeInAsset > flipperCount) {
                final ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                Picasso.with(this).load(ImageUtils.getImageD2XFullPath(this,mDigitalAssets.get(flipperCount))).memoryPolicy(MemoryPolicy.NO_CACHE).noFade().into(imageView, new   Callback() {
                    @Override
                    public void onSuccess() {
                        // The callback fires after an asynchronous load, so the flipper is checked
                        // again before use.
                        if (mViewFlipper != null) {
                            mViewFlipper.addView(imageView);
                            mViewFlipper.setAutoStart(true);
                            mViewFlipper.startFlipping();
                            initImageSlider();
                        }
                    }

                    @Override
                    public void onError() {

                    }


                });
            }
        }
    }

    /**
     * Init tabs.
     */
    private void initTabs() {
        RelativeLayout topBar = (RelativeLayout) findViewById(R.id.afv_top_bar);
        topBar.setVisibility(View.VISIBLE);

        LinearLayout rootLayout = findLinearLayout(R.id.layout_afv_bottom_bar);
        rootLayout.setVisibility(View.VISIBLE);

        LinearLayout offersBottomLayout = findLinearLayout(R.id.offers_bottom_layout);
        RelativeLayout orderBottomLayout = findRelativeLayout(R.id.order_bottom_layout);

        offersBottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller tells the offers tab from the card tab by this result code, so the
                // value must match what the caller checks for.
                setResult(112211);
                finish();
            }
        });

        LinearLayout earnPointsLayoutFloat = (LinearLayout) findViewById(R.id.card_bottom_layout);
        earnPointsLayoutFloat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the result code for the card tab. It must stay distinct from the offers
                // tab code.
                setResult(112212);
                finish();
            }
        });

        orderBottomLayout.setOnClickListener(this);

        TextView offersBottomText = findTextView(R.id.offers_text);
        TextView orderBottomText = findTextView(R.id.order_text);
        offersBottomText.setTextColor(getResources().getColor(R.color.white_native));

        ImageView ordersBottomImage = findImageView(R.id.order_image);

        TextView cardBottomText = findTextView(R.id.card_text);
        ImageView cardBottomImage = findImageView(R.id.card_image);


        ImageView offersBottomImage = findImageView(R.id.offers_image);

        // mutate() gives this view its own drawable state. Without it, the color filter would also
        // tint other drawables loaded from the same resource.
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

        // These final calls override the earlier filters, leaving the order tab white and the
        // offers and card tabs in the tab color.
        orderBottomText.setTextColor(getResources().getColor(R.color.white_native));
        ordersBottomImage.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.white_native), PorterDuff.Mode.SRC_IN));
    }



    /**
     * Fills the rewards or discount pager, or hides the whole section when there is nothing to
     * show.
     */
    private void loadRewards() {
        final List<Fragment> rewardsFragmentList = new ArrayList<>();

        final View rewardLay = findViewById(R.id.discount_layout);
        List<Reward> rewards = getRestaurant().getRewards();
        boolean isRewardsEmpty = rewards.isEmpty() || rewards == null;

        // add all rewards
        if (!rewards.isEmpty()) {
            // The slide-in plays only when the layout was hidden, so reloads that find it already
            // visible do not animate again.
            boolean isAnimated = rewardLay.getVisibility() == View.GONE;
            rewardLay.setVisibility(View.VISIBLE);
            if (null != rewards && rewards.size() > 0) {
                if (isAnimated) {
                    int h = rewardLay.getHeight();
                    // Before the first layout pass getHeight() is 0, so the view is measured to
                    // get a height to slide in from.
                    if (h == 0) {
                        rewardLay.measure(Utils.getDisplayWidth(this) / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
                        h = rewardLay.getMeasuredHeight();
                    }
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

        // Builds the discount list in a fixed order: the gift-program "Promo1" placeholder first,
        // then promos, then discounts. A cached selected offer is inserted right after the
        // placeholder, or at the front if there is none. With a placeholder, promos [A], discounts
        // [B] and offer O, the order is [Promo1, O, A, B].
        if (getRestaurant().getGiftProgram() != null && getRestaurant().getGiftProgram().isSupportPromosFlag()) {
            RestaurantDiscount dsss = new RestaurantDiscount();
            dsss.setType("Promo1");
            ds.add(0, dsss);
        }

        if ((getRestaurant().getPromos() != null && !getRestaurant().getPromos().isEmpty())) {
            ds.addAll(getRestaurant().getPromos());
        }

        if (!getRestaurant().getDiscounts().isEmpty()) {
            ds.addAll(getRestaurant().getDiscounts());
        }

        final String selectedOffer = Utils.getSelectedOfferID(this);
        if (!TextUtils.isEmpty(selectedOffer))
            if (getRestaurantManager().loadOfferFromCache(selectedOffer) != null) {

                if (getRestaurant().getGiftProgram() != null && getRestaurant().getGiftProgram().isSupportPromosFlag())
                    ds.add(1, getRestaurantManager().loadOfferFromCache(selectedOffer));
                else
                    ds.add(0, getRestaurantManager().loadOfferFromCache(selectedOffer));
            }


        // Discount pages are added only when there are no rewards, so rewards always take
        // precedence over discounts in the pager.
        if (!ds.isEmpty() && isRewardsEmpty) {
            boolean isAnimated = rewardLay.getVisibility() == View.GONE;
            rewardLay.setVisibility(View.VISIBLE);
            if (null != ds && ds.size() > 0) {
                if (isAnimated) {
                    int h = rewardLay.getHeight();
                    if (h == 0) {
                        rewardLay.measure((int) (Utils.getDisplayWidth(this) / 1.5), ViewGroup.LayoutParams.WRAP_CONTENT);
                        h = rewardLay.getMeasuredHeight();
                    }
                    rewardLay.setTranslationY(-h);
                    rewardLay.setAlpha(0f);
                    rewardLay.animate().translationY(0).alpha(1f).setDuration(300);
                }
            }

            for (int i = 0; i < ds.size(); i++) {
                final RestaurantDiscount d = ds.get(i);
                rewardsFragmentList.add(DiscountFragment.newInstance(getRestaurant(), d, ds, i));
            }
        }

        if (rewardsFragmentList.size() > 0) {
            FixedSpeedScroller scroller = new FixedSpeedScroller(this);
            scroller.applyTo(mDiscountPager);
            discountPagerAdapter = new PagerAdapter(getSupportFragmentManager(), rewardsFragmentList);

            mDiscountPager.setAdapter(discountPagerAdapter);
            // Keeps every page alive rather than recreating fragments while swiping. Memory use
            // grows with the number of rewards or discounts.
            mDiscountPager.setOffscreenPageLimit(discountPagerAdapter.getCount());

            CirclePageIndicator circleDiscountIndicator =
                    (CirclePageIndicator) findViewById(R.id.pageIndicator_discount);

            // The dot indicator is shown only when there is more than one page.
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

            mDiscountPager.setHorizontalFadingEdgeEnabled(true);

            findViewById(R.id.discount_pager).setVisibility(View.VISIBLE);
            findViewById(R.id.pageIndicator_discount).setVisibility(View.VISIBLE);
        } else {
            // With no pages at all, the section is hidden entirely.
            rewardLay.setVisibility(View.GONE);

        }
    }


}

/*
 * Adapter that feeds restaurants into list rows and handles the favorite star and row taps.
 * `update` filters the incoming list by order flow, flags favorites from `ids`, moves favorites to
 * the front, pre-fetches logos and refreshes the list; `updateBasedOnPostal` only filters by
 * postal code. `getView` picks one of three row layouts from the item count, caches the views in a
 * `ViewHolder`, and binds the icons, address, logo and favorite state. Tapping the star changes
 * `ids`, the restaurant's flag and the restaurant manager's favorites, or opens sign-in for
 * guests. Tapping a row applies the brand colors and passes the restaurant to the `Callback`.
 */
package com.lorlalin.core.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.activities.SignInActivity;
import com.lorlalin.core.api.model.Address;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.DigitalAsset;
import com.lorlalin.core.api.model.Favorite;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.managers.preload.RestaurantsDataPreloader;
import com.lorlalin.core.ui.widgets.RoundedCorner.RoundedImageView;
import com.lorlalin.core.utils.DisplayUtils;
import com.lorlalin.core.utils.ImageUtils;
import com.lorlalin.core.utils.RestaurantUtils;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Each inflated row keeps its `ViewHolder` in its view tag, and the adapter itself is every row's
 * click listener, so `onClick` reads the tapped restaurant back out of that tag.
 */
public class RestaurantsAdapterBonapp extends BaseListAdapter implements View.OnClickListener {

    /**
     * Screen width in pixels, read once in the constructor; it is the target width for every
     * Picasso resize in this adapter.
     */
    private final int mScreenWidth;
    /**
     * The preloader gets the filtered list after each update and the bound position from
     * `getView`.
     */
    private RestaurantsDataPreloader mRestaurantsPreloader;
    private Callback mCallback;
    /**
     * Backing list for `getCount` and `getItem`; it is cleared and refilled in place, so the list
     * returned by `getRestaurants` follows later updates.
     */
    private List<Restaurant> mRestaurants = new ArrayList<>();
    private BaseActivity mContext;
    /**
     * Set by `setCurrentCustomer`, or in `getView` on the first bind that sees a customer with a
     * nonzero id; passed to `sendFavorites` when a star is added.
     */
    private Customer mCurrentCustomer;

    /**
     * Ids of restaurants starred in this adapter: tapping the star adds an id, unstarring removes
     * it, and `getView` resets the list to empty for guests. `update` reads it to set favorite
     * flags.
     */
    List<Integer> ids = new ArrayList<>();

    public RestaurantsAdapterBonapp(final BaseActivity context, RestaurantsDataPreloader restaurantsPreloader, Callback callback) {
        super(context);
        mScreenWidth = DisplayUtils.getDisplaySize(context).x;
        mRestaurantsPreloader = restaurantsPreloader;
        mCallback = callback;
        mContext = context;
    }

    /**
     * An `orderFlow` of 0 keeps every restaurant; any other value keeps only restaurants whose
     * supported menu types contain it. For example, with `orderFlow` 2 a restaurant supporting [1,
     * 2] is kept and one supporting [1] is dropped.
     */
    public void update(final List<Restaurant> restaurants, final int orderFlow) {
        mRestaurants.clear();

        if (orderFlow == 0) {
            mRestaurants.addAll(restaurants);
        } else {
            for (Restaurant restaurant : restaurants) {
                if (RestaurantUtils.getSupportedMenuTypes(restaurant).contains(orderFlow)) {
                    mRestaurants.add(restaurant);
                }
            }
        }

        // The preloader receives the filtered list, not the input list.
        mRestaurantsPreloader.preloadItems(mRestaurants, 10, 0);

        // Flags are only ever set to true here; a restaurant whose id is not in `ids` keeps
        // whatever favorite flag it already carried.
        for(int i =0;i < mRestaurants.size();i++)
        {
            if(!ids.isEmpty())
            {
                if(ids.contains(mRestaurants.get(i).getId()))
                {
                    mRestaurants.get(i).setFavoriteFlag(true);
                }
            }

        }
        // Sorting must follow the flagging loop, or restaurants just marked as favorites would not
        // move to the front.
        sortFavorites();
        warmUpImageCache();
        notifyDataSetChanged();
    }

    public List<Restaurant> getRestaurants()
    {
        return mRestaurants;
    }

    /**
     * Fetches each restaurant's landing-page logo into Picasso without a target, using the same
     * width resize and scale-down options as `loadImage`; restaurants with no logo assets are
     * skipped.
     */
    private void warmUpImageCache() {
        for (final Restaurant restaurant : mRestaurants) {
            if (restaurant.getLandingPageLogoDigitalAssets() != null) {
                String url = ImageUtils.getImageD2XFullPath(mContext, restaurant.getLandingPageLogoDigitalAssets());
                Picasso.with(mContext)
                        .load(url)
                        .resize(mScreenWidth, 0)
                        .onlyScaleDown()
                        .fetch();
            }
        }
    }

    /**
     * A stable partition: favorites first, then the rest, each group keeping its prior order. For
     * example, [A, B*, C, D*] becomes [B*, D*, A, C].
     */
    private void sortFavorites()
    {
        List<Restaurant> sorted = new ArrayList<>();
        List<Restaurant> favorite = new ArrayList<>();
        for(int i =0; i<mRestaurants.size();i++)
        {
            if(mRestaurants.get(i).isFavoriteFlag())
            {
                favorite.add(mRestaurants.get(i));
            }
            else
            {
                sorted.add(mRestaurants.get(i));
            }
        }
        mRestaurants.clear();
        mRestaurants.addAll(favorite);
        mRestaurants.addAll(sorted);
    }

    /**
     * Unlike `update`, this applies no order-flow filter, no favorite flagging or sorting and no
     * image pre-fetch, and it notifies the list before preloading.
     */
    public void updateBasedOnPostal(final List<Restaurant> restaurants, String postalCode) {
        mRestaurants.clear();

        for (Restaurant restaurant : restaurants) {
            if (RestaurantUtils.matchesPostalCode(restaurant, postalCode)) {
                mRestaurants.add(restaurant);
            }
        }

        notifyDataSetChanged();
        mRestaurantsPreloader.preloadItems(mRestaurants, 10, 0);
    }

    public int getCount() {
        return mRestaurants.size();
    }

    public Object getItem(int position) {
        return mRestaurants.get(position);
    }

    /**
     * The id is the position itself, so ids are not stable across updates.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds the row at `position`, reusing `convertView` when its holder's `layoutKind` matches
     * the current one and inflating a new row otherwise.
     */
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View rowView;
        ViewHolder viewHolder;

        // Guests have no favorites
        if (mBaseActivity != null && mBaseActivity.getCustomerManager() != null && mBaseActivity.getCustomerManager().getCustomer() != null && mBaseActivity.getCustomerManager().getCustomer().isGuest()) {
            // Replacing `ids` with a new empty list drops any stars recorded earlier, so a later
            // `update` will not flag them.
            ids = new ArrayList<>();
        }

        // The layout is chosen only when a new row is inflated, based on getCount() at that
        // moment. A recycled convertView is reused only if it was inflated with the same layout.
        if (convertView == null || ((ViewHolder) convertView.getTag()).layoutKind != layoutKind()) {
            viewHolder = new ViewHolder();
            viewHolder.layoutKind = layoutKind();
            // With exactly one restaurant, the row is stretched to the parent's current height so
            // that it fills the list.
            if (isSingleRestaurant() && mBaseActivity!=null) {
                rowView = mBaseActivity.getLayoutInflater().inflate(R.layout.list_item_single_restaurant, parent, false);
                if (parent != null) {
                    rowView.getLayoutParams().height = parent.getHeight();
                }
                viewHolder.restaurantLayout = (LinearLayout) rowView.findViewById(R.id.restaurant_layout_info);
                viewHolder.fullLayout = (FrameLayout) rowView.findViewById(R.id.frame);
                if (isSingleRestaurant() && viewHolder.restaurantLayout != null) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.restaurantLayout.getLayoutParams();

                    if (mBaseActivity.getTacitApp().getName().toLowerCase().equals("bonapp") && mBaseActivity.getTacitApp().getName().toLowerCase().equals("fresh rewards")) {
                        layoutParams.setMargins(0, 0, 0, (int) (Utils.getDisplayHeight(mContext) * 0.4));

                        ViewGroup.LayoutParams p = viewHolder.fullLayout.getLayoutParams();
                        TypedValue tv = new TypedValue();
                        int actionBarHeight = 0;
                        if (mBaseActivity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, mBaseActivity.getResources().getDisplayMetrics());
                        }
                        p.height = Utils.getDisplayHeight(mContext) - actionBarHeight - getStatusBarHeight();
                        viewHolder.fullLayout.setLayoutParams(p);
                    } else {
                        // On a 1920-pixel-tall display this sets the info block's bottom margin to
                        // 480.
                        layoutParams.setMargins(0, 0, 0, (int) (Utils.getDisplayHeight(mContext) * 0.25));
                    }
                    viewHolder.restaurantLayout.setLayoutParams(layoutParams);
                }
            } else if (isDoubleRestaurant() && !mBaseActivity.getTacitApp().getName().equals("maegan")) {
                rowView = mBaseActivity.getLayoutInflater().inflate(R.layout.double_restaurant, parent, false);
                viewHolder.restaurantLayout = (LinearLayout) rowView.findViewById(R.id.restaurant_layout_info);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.restaurantLayout.getLayoutParams();
                // The bottom margin is derived from the display height; on a 1920-pixel display it
                // is (1920 - 168) / 2 = 876.
                layoutParams.setMargins(0, 0, 0, (Utils.getDisplayHeight(mContext) - 168) / 2);
                viewHolder.restaurantLayout.setLayoutParams(layoutParams);
            } else {
                rowView = mBaseActivity.getLayoutInflater().inflate(R.layout.list_item_restaurant_bonapp, parent, false);
                viewHolder.restaurantLayout = (LinearLayout) rowView.findViewById(R.id.restaurant_layout_info);
            }
            // `preloadView` is looked up only in the single-restaurant layout and stays null
            // otherwise, which later decides where the logo is loaded.
            if (isSingleRestaurant()) {
                viewHolder.preloadView = (ImageView) rowView.findViewById(R.id.logo2);
            }
            viewHolder.logoImageView = (ImageView) rowView.findViewById(R.id.logo);
            viewHolder.commingSoonTxt = (TextView) rowView.findViewById(R.id.comming_soon_txt);
            viewHolder.reward = (ImageView) rowView.findViewById(R.id.reward);
            viewHolder.commingSoon = (RelativeLayout) rowView.findViewById(R.id.comming_soon);
            viewHolder.customerCardType = (ImageView) rowView.findViewById(R.id.customer_card_type);
            viewHolder.takeout = (ImageView) rowView.findViewById(R.id.order_type_takout);
            viewHolder.delivery = (ImageView) rowView.findViewById(R.id.order_type_delivery);
            viewHolder.pay = (ImageView) rowView.findViewById(R.id.ordert_type_pay);
            viewHolder.dinein = (ImageView) rowView.findViewById(R.id.order_type_dinein);
            viewHolder.addressTextView = (TextView) rowView.findViewById(R.id.address);
            viewHolder.name = (TextView) rowView.findViewById(R.id.name);
            viewHolder.favorite = (ImageView) rowView.findViewById(R.id.favorite);
            viewHolder.favoriteLay = (RelativeLayout) rowView.findViewById(R.id.fav_lay);
            viewHolder.orderFlowLay = (LinearLayout) rowView.findViewById(R.id.order_flow_layout);
            viewHolder.companyBrandImageView = (RoundedImageView) rowView.findViewById(R.id.company_brand_view);

            // The tag holds the holder, which both recycling and `onClick` rely on.
            rowView.setTag(viewHolder);
            rowView.setOnClickListener(this);
        } else {
            rowView = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // App settings decide whether the favorite star and the order-flow icons appear; both are
        // set on every bind, for new and recycled rows alike.
        if(mBaseActivity.getAppSettings().getDisplayFavourites())
        {
            viewHolder.favoriteLay.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.favoriteLay.setVisibility(View.GONE);
        }

        if(mBaseActivity.getAppSettings().getDisplayOrderFlowIcons())
        {
            viewHolder.orderFlowLay.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.orderFlowLay.setVisibility(View.GONE);
        }


        // This runs on every bind, not only on inflation. For apps named bonapp, tap2eat or fresh
        // rewards, the bottom margin is 40% of the display height (768 on 1920), and the frame
        // fills the display minus the action bar and status bar. Other apps get 25%.
        if (isSingleRestaurant() && viewHolder.restaurantLayout != null && viewHolder.fullLayout != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.restaurantLayout.getLayoutParams();
            if (mBaseActivity.getTacitApp().getName().toLowerCase().equals("bonapp") || mBaseActivity.getTacitApp().getName().toLowerCase().equals("tap2eat") || mBaseActivity.getTacitApp().getName().toLowerCase().equals("fresh rewards")) {
                layoutParams.setMargins(0, 0, 0, (int) (Utils.getDisplayHeight(mContext) * 0.4));

                ViewGroup.LayoutParams p = viewHolder.fullLayout.getLayoutParams();
                TypedValue tv = new TypedValue();
                int actionBarHeight = 0;
                if (mBaseActivity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, mBaseActivity.getResources().getDisplayMetrics());
                }
                p.height = Utils.getDisplayHeight(mContext) - actionBarHeight - getStatusBarHeight();
                viewHolder.fullLayout.setLayoutParams(p);
            } else {
                layoutParams.setMargins(0, 0, 0, (int) (Utils.getDisplayHeight(mContext) * 0.25));
            }
            viewHolder.restaurantLayout.setLayoutParams(layoutParams);
        }
        // `position` must be within `mRestaurants`; the list calls this only for positions below
        // `getCount()`.
        final Restaurant restaurant = mRestaurants.get(position);
        if (restaurant != null)
            Log.e("restaurant " + restaurant.getId() + ": ", restaurant.getName());
        viewHolder.restaurant = restaurant;

        DigitalAsset da = restaurant.getLandingPageLogoDigitalAssets();
        if (restaurant.getPreferences().getBrowseOnlyFlag() || restaurant.getClosedFlag()) {
            viewHolder.commingSoon.setVisibility(View.VISIBLE);
        }
        // Browse-only takes precedence over closed: a restaurant with both flags shows the
        // coming-soon text. Setting `GONE` clears the banner on a recycled row.
        if (restaurant.getPreferences().getBrowseOnlyFlag()) {
            viewHolder.commingSoon.setVisibility(View.VISIBLE);
            viewHolder.commingSoonTxt.setText(mBaseActivity.getResources().getString(R.string.comming_soon));
        } else if (restaurant.getClosedFlag()) {
            viewHolder.commingSoon.setVisibility(View.VISIBLE);
            viewHolder.commingSoonTxt.setText(mBaseActivity.getResources().getString(R.string.title_closed));
        } else {
            viewHolder.commingSoon.setVisibility(View.GONE);
        }

        // With a single restaurant, the logo URL is loaded into the invisible second image view
        // while the visible logo shows the splash drawable; this branch runs even when `da` is
        // null.
        if (getCount() == 1 && viewHolder.preloadView != null) {
            viewHolder.preloadView.setVisibility(View.INVISIBLE);
            ImageView image = viewHolder.preloadView;
            String url = ImageUtils.getImageD2XFullPath(mBaseActivity, da);
            loadImage(image, url);
            viewHolder.logoImageView.setImageResource(R.drawable.mgn_splash);
        } else if (da != null) {
            ImageView image = viewHolder.logoImageView;
            String url = ImageUtils.getImageD2XFullPath(mBaseActivity, da);
            loadImage(image, url);
        } else {
            // Restaurants with no logo asset show the placeholder directly, with no network load.
            viewHolder.logoImageView.setImageDrawable(mBaseActivity.getResources().getDrawable(R.drawable.restaurant_placeholder));
        }
        // The brand image is shown only when the setting is on and the restaurant has a company
        // brand; otherwise it is hidden so that a recycled row does not keep the previous brand.
        if(mBaseActivity.getAppSettings().getDisplayBrandLogo() && restaurant.getCompanyBrand() != null) {
            viewHolder.companyBrandImageView.setVisibility(View.VISIBLE);
            RoundedImageView image = viewHolder.companyBrandImageView;
            String url = ImageUtils.getBrandSelectedImagePath(restaurant.getCompanyBrand().getImageLink());
            loadImage(image, url);
        }
        else
        {
            viewHolder.companyBrandImageView.setVisibility(View.GONE);
        }

        // `mCurrentCustomer` is captured once, on the first bind that sees a customer with a
        // nonzero id, and is never replaced here; later changes go through `setCurrentCustomer`.
        CustomerServiceManager customerManager = mContext.getCustomerManager();
        Customer customer = customerManager.getCustomer();
        if (mCurrentCustomer == null && customer != null && customer.getId() != 0) {
            mCurrentCustomer = customer;
        }
        // Because `&&` binds tighter than `||`, the card icon shows when either the loyalty
        // program id or the gift program id is nonzero.
        if (restaurant.getLoyaltyProgram() != null && restaurant.getLoyaltyProgram().getProgramId() != 0 || restaurant.getGiftProgram() != null && restaurant.getGiftProgram().getProgramId() != 0) {
            viewHolder.customerCardType.setVisibility(View.VISIBLE);
        } else {
            viewHolder.customerCardType.setVisibility(View.GONE);
        }


        // Each preference flag drives one order-type icon; the dine-in icon shows for either quick
        // order or in-restaurant order.
        if (restaurant.getPreferences().getTakeOutFlag())
            viewHolder.takeout.setVisibility(View.VISIBLE);
        else
            viewHolder.takeout.setVisibility(View.GONE);

        if (restaurant.getPreferences().getPayAtCounterFlag())
            viewHolder.pay.setVisibility(View.VISIBLE);
        else
            viewHolder.pay.setVisibility(View.GONE);

        if (restaurant.getPreferences().getDeliveryFlag())
            viewHolder.delivery.setVisibility(View.VISIBLE);
        else
            viewHolder.delivery.setVisibility(View.GONE);

        if (restaurant.getPreferences().getQuickOrderFlag() || restaurant.getPreferences().getInRestaurantOrderFlag())
            viewHolder.dinein.setVisibility(View.VISIBLE);
        else
            viewHolder.dinein.setVisibility(View.GONE);

        viewHolder.name.setText(restaurant.getName());

        // The distance is appended only when the display-distance setting is on, the distance is
        // positive and location is enabled. For example, a distance of 2500 becomes
        // `Utils.approximate(2.5)` followed by the unit string. Without an address line, the text
        // is the distance alone or an empty string, which clears a recycled row.
        Address restaurantAddress = restaurant.getAddress();
        if (restaurantAddress != null && !TextUtils.isEmpty(restaurantAddress.getAddressLine1())) {
            if (mBaseActivity.getAppSettings().getDisplayDistance()) {
                if (restaurant.getDistance() > 0 && Utils.isLocationEnabled(mBaseActivity)) {
                    viewHolder.addressTextView.setText(restaurantAddress.getAddressLine1() + " - " + Utils.approximate(restaurant.getDistance() / 1000.0) + " " + mBaseActivity.getString(R.string.part_landing_value_distance_measuring));
                } else {
                    viewHolder.addressTextView.setText(restaurantAddress.getAddressLine1());
                }
            } else {
                viewHolder.addressTextView.setText(restaurantAddress.getAddressLine1());
            }
        } else {
            if (mBaseActivity.getAppSettings().getDisplayDistance()) {
                if (restaurant.getDistance() > 0 && Utils.isLocationEnabled(mBaseActivity)) {
                    viewHolder.addressTextView.setText(Utils.approximate(restaurant.getDistance() / 1000.0) + " " + mBaseActivity.getString(R.string.part_landing_value_distance_measuring));
                } else {

                    viewHolder.addressTextView.setText("");
                }
            } else {
                viewHolder.addressTextView.setText("");
            }
        }
        if (restaurant.isFavoriteFlag()) {
            viewHolder.favorite.setImageResource(R.drawable.star);
        } else {
            viewHolder.favorite.setImageResource(R.drawable.star_outline);
        }

        if (restaurant.hasRewards()) {
            viewHolder.reward.setVisibility(View.VISIBLE);
        } else {
            viewHolder.reward.setVisibility(View.GONE);
        }

        // A new listener is set on each bind, so it captures this row's current position and
        // restaurant rather than those of a row it was recycled from.
        viewHolder.favoriteLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a signed-in, non-guest customer can toggle the star; anyone else is sent to
                // the sign-in screen, started for a result.
                if (mBaseActivity.getCustomerManager() != null && mBaseActivity.getCustomerManager().getCustomer() != null && !mBaseActivity.getCustomerManager().getCustomer().isGuest()) {
                    if(!restaurant.isFavoriteFlag())
                    {
                        // Adding a star records the id, queues a `Favorite` with the restaurant
                        // manager, sends the favorites for `mCurrentCustomer`, and redraws the
                        // star at once. The list is not re-sorted until the next `update`.
                        ids.add(mRestaurants.get(position).getId());
                        Favorite favorite = new Favorite(mRestaurants.get(position).getId(),true);
                        mBaseActivity.getRestaurantManager().addToFavoritesList(favorite);

                        mBaseActivity.getRestaurantManager().sendFavorites(mBaseActivity, mCurrentCustomer);
                        viewHolder.favorite.setImageResource(R.drawable.star);
                        restaurant.setFavoriteFlag(true);
                    }
                    else
                    {
                        // Removing a star rebuilds `ids` without this restaurant's id, then calls
                        // only `removeFromFavorites` before redrawing the star and clearing the
                        // flag.
                        List<Integer> newIds = new ArrayList<>();
                        for(int i =0;i<ids.size();i++)
                        {
                            if(ids.get(i)!=mRestaurants.get(position).getId())
                            {
                                newIds.add(ids.get(i));
                            }
                        }
                        ids = newIds;
                        Favorite favorite = new Favorite(mRestaurants.get(position).getId(),false);
                        mBaseActivity.getRestaurantManager().removeFromFavorites(favorite);
                        viewHolder.favorite.setImageResource(R.drawable.star_outline);
                        restaurant.setFavoriteFlag(false);
                    }

                } else {
                    ActivityNav.applyAnimAndStartActivityForResult(mBaseActivity, new Intent(mBaseActivity, SignInActivity.class), 112, ActivityNav.AnimType.SlideFromBottomToTop);
                }

            }
        });

        // Reports the bound position to the preloader on every bind.
        mRestaurantsPreloader.moveToPosition(position);
        return rowView;
    }

    /**
     * Resizes to the screen width with a target height of 0, so the aspect ratio is kept;
     * `onlyScaleDown` leaves smaller images at their size. The placeholder shows while loading,
     * with no fade.
     */
    private void loadImage(ImageView image, String url) {

        Picasso.with(mContext)
                .load(url)
                .noFade()
                .resize(mScreenWidth, 0)
                .onlyScaleDown()
                .placeholder(R.drawable.restaurant_placeholder)
                .into(image);
    }

    /**
     * Applies the tapped restaurant's brand colors before forwarding it, but only when it has a
     * company brand; a null or empty color string falls back to the app's primary or accent color.
     * If `Color.parseColor` rejects the primary color, the outer catch skips the accent step
     * entirely, and the callback still runs.
     */
    @Override
    public void onClick(View v) {
        Restaurant rest = ((ViewHolder) v.getTag()).restaurant;
        try {
            if (rest.getCompanyBrand() != null) {


                if (rest.getCompanyBrand().getPrimaryColor() != null) {
                    if (!rest.getCompanyBrand().getPrimaryColor().isEmpty()) {
                        Utils.setBarColor(Color.parseColor(rest.getCompanyBrand().getPrimaryColor()), mBaseActivity);
                    } else {
                        Utils.setBarColor(mBaseActivity.getResources().getColor(R.color.mgn_primary), mBaseActivity);
                    }
                } else {
                    Utils.setBarColor(mBaseActivity.getResources().getColor(R.color.mgn_primary), mBaseActivity);
                }
            }
            if (rest.getCompanyBrand() != null) {

                if (rest.getCompanyBrand().getAccentColor() != null) {
                    if (!rest.getCompanyBrand().getAccentColor().isEmpty()) {
                        try {
                            Utils.setBrandActiveColor(Color.parseColor(rest.getCompanyBrand().getAccentColor()), mBaseActivity);
                        } catch (Exception e) {
                        }
                    } else {
                        try {
                            Utils.setBrandActiveColor(mBaseActivity.getResources().getColor(R.color.mgn_accent), mBaseActivity);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    try {
                        Utils.setBrandActiveColor(mBaseActivity.getResources().getColor(R.color.mgn_accent), mBaseActivity);
                    } catch (Exception e) {
                    }
                }

            }
        } catch (Exception e) {

        }

        // The callback receives the adapter, the restaurant, the row's logo view and the tapped
        // row itself.
        mCallback.onItemClick(this, ((ViewHolder) v.getTag()).restaurant, ((ViewHolder) v.getTag()).logoImageView, v);

    }

    /**
     * Overrides the customer captured in `getView`; the override is used by later star additions.
     */
    public void setCurrentCustomer(Customer customer) {
        mCurrentCustomer = customer;
    }

    /**
     * Caches a row's views. `layoutKind` records which layout the row was inflated with, and
     * `fullLayout` and `preloadView` are set only in the single-restaurant layout.
     */
    private static final class ViewHolder {
        Restaurant restaurant;
        public ImageView logoImageView;
        public LinearLayout restaurantLayout;
        public ImageView takeout;
        public ImageView delivery;
        public ImageView pay;
        public ImageView dinein;

        public RoundedImageView companyBrandImageView;

        ImageView customerCardType;
        public TextView name;
        public ImageView favorite;
        public RelativeLayout favoriteLay;
        public LinearLayout orderFlowLay;
        TextView addressTextView;
        public RelativeLayout commingSoon;
        public TextView commingSoonTxt;
        public ImageView reward;
        public ImageView preloadView;
        FrameLayout fullLayout;
        int layoutKind;
    }

    private boolean isSingleRestaurant() {
        if (getCount() == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns 1 for a single restaurant, 2 for two restaurants unless the app is named maegan, and
     * 0 otherwise; these values must match the inflation branches in `getView`.
     */
    private int layoutKind() {
        if (isSingleRestaurant()) {
            return 1;
        }
        if (isDoubleRestaurant() && !mBaseActivity.getTacitApp().getName().equals("maegan")) {
            return 2;
        }
        return 0;
    }

    private boolean isDoubleRestaurant() {
        if (getCount() == 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Implemented by the screen hosting the list, to react to a row tap.
     */
    public interface Callback {
        void onItemClick(RestaurantsAdapterBonapp adapter, Restaurant restaurant, ImageView logo, View v);
    }

    /**
     * Looks up the platform's `status_bar_height` dimension by name; `getIdentifier` returns 0
     * when it is absent, and then the height is 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = mBaseActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mBaseActivity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


}

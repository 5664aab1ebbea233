/*
 * Supplies the list rows of a menu item's detail screen, shaped by the tab currently selected in a
 * TabHost. prepareTabs, run from the constructor and from update, rebuilds the pairing, side and
 * food-pairing lists for the item filtered by the order type derived from the menu type, keeps
 * only ok-badged items when the dietary filter preference is on, sorts ok-badged items first and
 * records which pages exist in mViewPages. getCount, getItem and getItemViewType read getCurTab on
 * every call to size and type the list. getView builds the description page directly and, for any
 * other tab, returns a container whose id it passes to the NavigationInteraction callback so that
 * tab's content can be placed there. The row builders format prices, calories, badges and an add
 * button that reports to a MenuItemListener.
 */
package com.lorlalin.core.new_arch.menu.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.adapters.BaseListAdapter;
import com.lorlalin.core.api.model.Badge;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.MenuItemDetails;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.OrderType;
import com.lorlalin.core.api.model.Price;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.utils.RestaurantUtils;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MenuItemDetailAdapter extends BaseListAdapter {

    /**
     * View type codes returned by getItemViewType; getViewTypeCount reports six to cover codes 0
     * to 5.
     */
    private static final int DESC = 0;
    private static final int NUTRITION = 1;
    private static final int WITHOUT_IMAGE = 2;
    private static final int WITHOUT_IMAGE_AND_DESCRIPTION = 3;
    private static final int TEXT = 4;
    private static final int NO_RESULTS = 5;
    private final ActivityNav.ActivityStarter mFragmentStarter;

    private Restaurant mRestaurant;
    private int mMenuType;
    private MenuItemDetails mMenuItem;
    private OrderMenuItem mOrderItem;
    private boolean mBrowseOnly;
    private boolean mIsUpdating;
    private boolean mIsDisplayPriceLevelFirst;
    private int mAccentColor;

    /**
     * Its selected tab decides every count, item and view type this adapter reports, so it must be
     * non-null before any of them is called.
     */
    private TabHost mTabHost;

    private NavigationInteraction mCallBack;

    /**
     * Filtered and sorted lists rebuilt by prepareTabs; getCount and getItem read them for page
     * codes 1, 3 and 2.
     */
    private List<MenuItem> mPairings = new ArrayList<>();
    private List<MenuItem> mFoodPairings = new ArrayList<>();
    private List<MenuItem> mSides = new ArrayList<>();

    /**
     * Page code per tab slot filled by prepareTabs: slot 0 stays 0 for the description and each
     * present page takes the next slot, e.g. an item with sides and allergy facts only gives {0,
     * 2, 4, 0, 0}; five slots fit the description plus the four optional pages.
     */
    private int mViewPages[] = new int[5];

    private MenuItemListener mListener;

    public interface MenuItemListener {

        public void onItemClick(MenuItem pMenuItem);

        public void onAddClick(MenuItem pMenuItem, View pView);
    }

    public interface NavigationInteraction {
        void onTabNavigate(@IdRes int containerViewId, int tab);
    }

    /**
     * Stores all state and builds the tab lists at once, so the first getCount already sees
     * filtered, sorted lists.
     */
    public MenuItemDetailAdapter(BaseActivity pActivity,
                                 ActivityNav.ActivityStarter fragmentStarter,
                                 Restaurant pRestaurant, int pMenuType,
                                 MenuItemDetails pMenuItem,
                                 OrderMenuItem pOrderItem,
                                 boolean pBrowseOnly,
                                 boolean pIsUpdating,
                                 boolean pIsDisplayPriceLevelFirst,
                                 int pAccentColor,
                                 MenuItemListener pMenuItemListener,
                                 TabHost pTabHost,
                                 NavigationInteraction callBack) {
        super(pActivity);

        mFragmentStarter = fragmentStarter;
        mRestaurant = pRestaurant;
        mMenuType = pMenuType;
        mMenuItem = pMenuItem;
        mOrderItem = pOrderItem;
        mBrowseOnly = pBrowseOnly;
        mIsUpdating = pIsUpdating;
        mAccentColor = pAccentColor;
        mTabHost = pTabHost;
        mListener = pMenuItemListener;
        mIsDisplayPriceLevelFirst = pIsDisplayPriceLevelFirst;
        mCallBack = callBack;

        prepareTabs();
    }

    /**
     * Replaces the item state but keeps the listener, callback, TabHost, accent color and
     * price-level flag from the constructor; the lists are rebuilt before notifyDataSetChanged so
     * the redraw sees the new item.
     */
    public void update(Restaurant pRestaurant, int pMenuType,
                       MenuItemDetails pMenuItem, OrderMenuItem pOrderItem,
                       boolean pBrowseOnly, boolean pIsUpdating) {
        mRestaurant = pRestaurant;
        mMenuType = pMenuType;
        mMenuItem = pMenuItem;
        mOrderItem = pOrderItem;
        mBrowseOnly = pBrowseOnly;
        mIsUpdating = pIsUpdating;

        prepareTabs();
        notifyDataSetChanged();
    }

    /**
     * Only asks the list to redraw, which is enough after a tab change because counts and types
     * are derived from the current tab on each call.
     */
    public void invalidateTabs() {
        notifyDataSetChanged();
    }

    /**
     * Returns the page code of the current TabHost tab. -1 (no tab) makes getCount return 0 and
     * getItem return null.
     */
    private int getCurTab() {
        if (mTabHost.getCurrentTab() == -1) {
            return -1;
        }

        // MenuItemDetailFragment adds a pairing tab for each pairing group of the item's group and
        // tags it with its label, so the tag tells the page when an earlier tab is missing.
        String tag = mTabHost.getCurrentTabTag();
        // Any tag matching none of the three labels, including the description tab, maps to 0;
        // e.g. a tab tagged with the sides label yields 2.
        return mBaseActivity.getString(R.string.label_tab_drinks).equals(tag) ? 1
                : mBaseActivity.getString(R.string.label_tab_sides).equals(tag) ? 2
                : mBaseActivity.getString(R.string.label_tab_food_pairings).equals(tag) ? 3 : 0;
    }

    private void prepareTabs() {
        // Clearing first lets update call this again without entries of an earlier item staying in
        // the lists or page slots.
        mPairings.clear();
        mFoodPairings.clear();
        mSides.clear();
        for (int i = 0; i < mViewPages.length; i++) {
            mViewPages[i] = 0;
        }

        if (mMenuItem != null) {
            int tab = 0;
            boolean dietaryFilterOn = mBaseActivity.getAppPreferences().isDietaryFilterOn();

            // The order type picks which pairing, side and food-pairing entries apply, and depends
            // on both the menu type and the restaurant's in-restaurant order flag.
            OrderType orderType =
                    RestaurantUtils.menuTypeToOrderType(mMenuType, mRestaurant.getPreferences().getInRestaurantOrderFlag());

            // page codes: 1 = pairings, 2 = sides, 3 = food pairings, 4 = nutrition
            List<MenuItem> pairings = mMenuItem.filterPairingsByOrderType(orderType);
            if (pairings != null && !pairings.isEmpty()) {
                // With the filter on, only ok-badged items are kept, which can leave the list
                // empty while the page is still added; getCount and getItemViewType then show a
                // single no-results row.
                mPairings.addAll(dietaryFilterOn ? filterMenuItemsOnOk(pairings) : pairings);

                // Collections.sort is stable, so ok-badged items move ahead while the others keep
                // their source order.
                Collections.sort(mPairings, COMPARATOR_BY_OK);

                // Pre-increment leaves slot 0 for the description page, so the first optional page
                // lands in slot 1.
                mViewPages[++tab] = 1;
            }

            List<MenuItem> sides = mMenuItem.filterSidesByOrderType(orderType);
            if (sides != null && !sides.isEmpty()) {
                mSides.addAll(dietaryFilterOn ? filterMenuItemsOnOk(sides) : sides);

                Collections.sort(mSides, COMPARATOR_BY_OK);

                mViewPages[++tab] = 2;
            }

            List<MenuItem> foodPairings = mMenuItem.filterFoodPairingsByOrderType(orderType);
            if (foodPairings != null && !foodPairings.isEmpty()) {
                mFoodPairings.addAll(dietaryFilterOn ? filterMenuItemsOnOk(foodPairings) : foodPairings);

                Collections.sort(mFoodPairings, COMPARATOR_BY_OK);

                mViewPages[++tab] = 3;
            }


            // The nutrition page is added when either the restaurant or the item has allergy
            // facts; nutrition facts alone do not add it.
            if ((mRestaurant.getAllergyFacts() != null && !mRestaurant.getAllergyFacts().isEmpty()) ||
                    (mMenuItem.getAllergyFacts() != null && !mMenuItem.getAllergyFacts().isEmpty())) {
                mViewPages[++tab] = 4;
            }
        }
    }

    /**
     * Builds a new list and leaves the input unchanged, keeping matching items in source order.
     */
    private static List<MenuItem> filterMenuItemsOnOk(List<MenuItem> pMenuItems) {
        List<MenuItem> filteredList = new ArrayList<>();
        for (MenuItem item : pMenuItems) {
            if (hasOk(item.getBadges())) {
                filteredList.add(item);
            }
        }

        return filteredList;
    }

    /**
     * Compares each badge's file name ignoring case; an empty list returns false.
     */
    private static boolean hasOk(List<Badge> badges) {
        for (Badge badge : badges) {
            if (badge.getName().equalsIgnoreCase("badgeok.png")) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int getCount() {
        if (mMenuItem == null) {
            return 0;
        }

        switch (getCurTab()) {
            case 0:
                return 1;
            case 1:
                return (mPairings.isEmpty() ? 1 : (mPairings.size() + 1));
            case 2:
                return (mSides.isEmpty() ? 1 : mSides.size());
            case 3:
                return (mFoodPairings.isEmpty() ? 1 : mFoodPairings.size());
            case 4:
                return 1;
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        switch (getCurTab()) {
            case 0:
                return null;
            case 1:
                return (mPairings.isEmpty() || position == 0) ? null
                        : mPairings.get(position - 1);
            case 2:
                return (mSides.isEmpty() ? null : mSides.get(position));
            case 3:
                return (mFoodPairings.isEmpty() ? null : mFoodPairings.get(position));
            case 4:
                return null;
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        switch (getCurTab()) {
            case 0:
                return DESC;
            case 1:
                MenuItem item = (MenuItem) getItem(position);
                if (item == null) {
                    return mPairings.isEmpty() ? NO_RESULTS : TEXT;
                } else {
                    return (TextUtils.isEmpty(item.getDescription()) ? WITHOUT_IMAGE_AND_DESCRIPTION
                            : WITHOUT_IMAGE);
                }
            case 2:
                item = (MenuItem) getItem(position);
                if (item == null) {
                    return mSides.isEmpty() ? NO_RESULTS : TEXT;
                } else {
                    return (TextUtils.isEmpty(item.getDescription()) ? WITHOUT_IMAGE_AND_DESCRIPTION
                            : WITHOUT_IMAGE);
                }
            case 3:
                item = (MenuItem) getItem(position);
                if (item == null) {
                    return mFoodPairings.isEmpty() ? NO_RESULTS : TEXT;
                } else {
                    return (TextUtils.isEmpty(item.getDescription()) ? WITHOUT_IMAGE_AND_DESCRIPTION
                            : WITHOUT_IMAGE);
                }
            case 4:
                return NUTRITION;
        }

        // Reached only when getCurTab gives a code outside 0 to 4, such as -1 with no tab
        // selected.
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every code 0 to 5 getItemViewType can return, since the list recycles views
        // per type.
        return 6;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getCurTab()) {
            case 0:
                return getDescriptionView(position, convertView, parent);
            default:
                // other tabs are hosted in a container filled by the callback
                return getEmptyView(getCurTab());
        }
    }

    private View getEmptyView(int viewType) {
        FrameLayout frameLayout = new FrameLayout(mBaseActivity);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        // The callback receives this id as its container id, so it has to be set before
        // onTabNavigate runs.
        frameLayout.setId(999999999);

        // Without a callback the container is returned empty.
        if (mCallBack != null) {
            mCallBack.onTabNavigate(frameLayout.getId(), viewType);
        }

        return frameLayout;
    }

    private View getDescriptionView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast and re-initialised with the current state, which holds as long
        // as only description rows are recycled into here.
        ItemDetailDescriptionView descView = (ItemDetailDescriptionView) convertView;

        if (descView == null) {
            descView = new ItemDetailDescriptionView(mBaseActivity, mFragmentStarter, mAccentColor);
        }

        descView.init(mRestaurant, mMenuType, mMenuItem, mOrderItem, mBrowseOnly,
                mIsUpdating, mIsDisplayPriceLevelFirst);
        // Set on every call so recycled views carry the row background too.
        descView.setBackgroundColor(mBaseActivity.getResources().getColor(R.color.menu_item_bg));

        return descView;
    }

    private View getPairingView(int position, View convertView, ViewGroup parent) {
        // The TEXT row is the pairings heading at position 0; its label and left, vertically
        // centred gravity are applied only on first inflation, since a recycled TEXT view already
        // carries them.
        if (getItemViewType(position) == TEXT) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mBaseActivity).inflate(R.layout.layout_text,
                        parent, false);

                TextView txtView = (TextView) convertView.findViewById(R.id.text);
                txtView.setText(mBaseActivity.getString(R.string.label_pairings));

                ((LinearLayout) convertView).setGravity(Gravity.LEFT
                        | Gravity.CENTER_VERTICAL);
            }

            return convertView;
        } else {
            return getItemView(position, convertView, parent);
        }
    }

    private View getFoodPairingView(int position, View convertView, ViewGroup parent) {
        // The TEXT row here gets an empty label; every other row type goes to getItemView.
        if (getItemViewType(position) == TEXT) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mBaseActivity).inflate(R.layout.layout_text,
                        parent, false);

                TextView txtView = (TextView) convertView.findViewById(R.id.text);
                txtView.setText("");
            }

            return convertView;
        } else {
            return getItemView(position, convertView, parent);
        }
    }

    private View getSideView(int position, View convertView, ViewGroup parent) {
        // Same split as for food pairings: TEXT rows get an empty label, others go to getItemView.
        if (getItemViewType(position) == TEXT) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mBaseActivity).inflate(R.layout.layout_text,
                        parent, false);

                TextView txtView = (TextView) convertView.findViewById(R.id.text);
                txtView.setText("");
            }

            return convertView;
        } else {
            return getItemView(position, convertView, parent);
        }
    }

    private View getNutritionView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled nutrition view and runs init on it again with the current restaurant
        // and item.
        ItemDetailNutritionView nutritionView = (ItemDetailNutritionView) convertView;
        if (nutritionView == null) {
            nutritionView = new ItemDetailNutritionView(mBaseActivity);
        }

        nutritionView.init(mRestaurant, mMenuItem);

        return nutritionView;
    }

    private View getItemView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        // The no-results message is formatted with the item's category passed twice, and like the
        // TEXT rows its text is set only when the view is first inflated.
        if (type == NO_RESULTS) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mBaseActivity).inflate(R.layout.layout_text,
                        parent, false);

                TextView txtView = (TextView) convertView.findViewById(R.id.text);

                String categoryName = mMenuItem.getCategory();
                txtView.setText(String.format(mBaseActivity.getString(R.string.label_no_items_fit_your_profile), categoryName, categoryName));
            }

            return convertView;
        }

        LayoutInflater inflater = (LayoutInflater) mBaseActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        // A holder is built per layout, with only the described layout binding holder.description,
        // and stored as the view's tag for reuse and for the row click listener.
        if (convertView == null) {
            holder = new ViewHolder();

            switch (type) {
                case WITHOUT_IMAGE:
                    convertView = inflater.inflate(R.layout.menu_items_row_without_image, parent,
                            false);
                    holder.description = (TextView) convertView
                            .findViewById(R.id.descriptionTextView);
                    initHolder(holder, convertView);
                    break;

                case WITHOUT_IMAGE_AND_DESCRIPTION:
                    convertView = inflater.inflate(R.layout.menu_items_row_without_image_desc,
                            parent, false);
                    initHolder(holder, convertView);
                    break;
            }

            if (convertView != null) {
                convertView.setTag(holder);
            }
        } else {
            // The list recycles views by view type, so the tag holds a holder built for the same
            // layout.
            holder = (ViewHolder) convertView.getTag();
        }

        MenuItem menuItem = (MenuItem) getItem(position);

        StringBuilder priceString = new StringBuilder();

        // getMaxPrice returns the one price of a single-price list while getMinPrice returns null,
        // so that price prints once; with two or more, the smaller follows " / " only when its
        // amount differs, e.g. Small 3 and Large 5 give "Large <5> / Small <3>", each amount
        // formatted by Utils.formatShortPrice.
        Price maxPrice = getMaxPrice(menuItem.getPrices());
        Price minPrice = getMinPrice(menuItem.getPrices());

        if (maxPrice != null) {
            priceString.append(
                    maxPrice.getSize() + " " + Utils.formatShortPrice(maxPrice.getAmount()));
        }

        if (minPrice != null) {
            if (maxPrice != null) {
                if (minPrice.getAmount() != maxPrice.getAmount()) {
                    priceString.append(" / ");

                    priceString.append(minPrice.getSize() + " "
                            + Utils.formatShortPrice(minPrice.getAmount()));
                }
            } else {
                priceString.append(" / ");

                priceString.append(minPrice.getSize() + " "
                        + Utils.formatShortPrice(minPrice.getAmount()));
            }
        }

        if (priceString.length() > 0) {
            priceString.substring(0, priceString.length() - 1);
        }

        // Calorie text is appended directly after the price text on the same view.
        String cal = Utils.getCalories(mRestaurant, menuItem);

        holder.price.setText(priceString.toString() + cal);

        holder.name.setText(menuItem.getName());
        RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) holder.name.getLayoutParams();
        // The 10 dp margin is converted to pixels for the device density on each bind.
        nameParams.setMargins(Utils.dpToPx(mBaseActivity, 10f), 0, 0, 0);

        holder.name.setLayoutParams(nameParams);

        holder.name.setTextColor(mAccentColor);

        // All four badge views are hidden first so a recycled row drops the badges of its previous
        // item.
        holder.hotBadge.setVisibility(View.GONE);
        holder.newBadge.setVisibility(View.GONE);
        holder.pairingBadge.setVisibility(View.GONE);
        holder.popularBadge.setVisibility(View.GONE);

        // At most four badges show, one per view in badgeList order, e.g. six badges show the
        // first four; each drawable is looked up by the badge name before its first dot, so
        // badgeok.png resolves to drawable badgeok.
        int badgeShowCount = menuItem.getBadges().size() < 5 ? menuItem.getBadges().size() : 4;
        for (int i = 0; i < badgeShowCount; i++) {
            int badgId = mBaseActivity.getResources().getIdentifier(
                    menuItem.getBadges().get(i).getName()
                            .substring(0, menuItem.getBadges().get(i).getName().indexOf(".")),
                    "drawable", mBaseActivity.getPackageName());

            holder.badgeList.get(i).setImageResource(badgId);

            holder.badgeList.get(i).setVisibility(View.VISIBLE);

        }

        switch (type) {
            case WITHOUT_IMAGE:
                holder.description.setText(menuItem.getDescription());
                break;
        }

        // The item is stored on the add button's tag, which both click listeners read back, so a
        // recycled row always acts on the item bound last.
        holder.add.setTag(menuItem);

        if (!mBrowseOnly) {
            holder.add.setVisibility(View.VISIBLE);

            Drawable addbg = mBaseActivity.getResources().getDrawable(
                    R.drawable.round_corner_button_add_bg);
            // SRC_IN tints the button background with the accent color while keeping the
            // drawable's shape.
            addbg.setColorFilter(new PorterDuffColorFilter(mAccentColor, PorterDuff.Mode.SRC_IN));

            holder.add.setBackgroundDrawable(addbg);
            holder.add.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    MenuItem menuItem = (MenuItem) v.getTag();

                    mListener.onAddClick(menuItem, v);
                }
            });
        } else {
            holder.add.setVisibility(View.GONE);
        }

        // The row click reads the holder from the row's tag and the item from the add button's tag
        // rather than from the bound position.
        convertView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                ViewHolder holder = (ViewHolder) v.getTag();

                MenuItem menuItem = (MenuItem) holder.add.getTag();

                mListener.onItemClick(menuItem);
            }
        });
        convertView.setBackgroundColor(mBaseActivity.getResources().getColor(R.color.menu_item_bg));
        return convertView;
    }

    /**
     * Binds the views shared by both row layouts; badgeList order (new, hot, popular, pairing)
     * decides which view shows which of an item's first four badges.
     */
    private void initHolder(ViewHolder holder, View view) {
        holder.name = (TextView) view.findViewById(R.id.nameTextView);
        holder.price = (TextView) view.findViewById(R.id.priceTextView);
        holder.picture = (ImageView) view.findViewById(R.id.pictureImageView);

        holder.hotBadge = (ImageView) view.findViewById(R.id.hot);
        holder.newBadge = (ImageView) view.findViewById(R.id.newbadg);
        holder.pairingBadge = (ImageView) view.findViewById(R.id.bottle);
        holder.popularBadge = (ImageView) view.findViewById(R.id.cheaf);

        holder.add = (Button) view.findViewById(R.id.menu_items_row_add_button);

        holder.badgeList = new ArrayList<ImageView>();
        holder.badgeList.add(holder.newBadge);
        holder.badgeList.add(holder.hotBadge);
        holder.badgeList.add(holder.popularBadge);
        holder.badgeList.add(holder.pairingBadge);
    }

    private static final class ViewHolder {
        public TextView name;
        public TextView description;
        public TextView price;
        public ImageView picture;

        public ImageView hotBadge;
        public ImageView popularBadge;
        public ImageView pairingBadge;
        public ImageView newBadge;
        public Button add;

        public ArrayList<ImageView> badgeList;
    }

    /**
     * Orders ok-badged items before others and treats the rest as equal, leaving their order to
     * the stable sort in prepareTabs.
     */
    private static final Comparator<MenuItem> COMPARATOR_BY_OK = new Comparator<MenuItem>() {

        @Override
        public int compare(MenuItem item1, MenuItem item2) {
            if (hasOk(item1.getBadges()) && !hasOk(item2.getBadges())) {
                return -1;
            } else if (!hasOk(item1.getBadges()) && hasOk(item2.getBadges())) {
                return 1;
            }

            return 0;
        }

    };

    /**
     * Returns null for a null, empty or single-price list so a lone price is not printed twice;
     * otherwise the first lowest amount, since ties keep the earlier entry, e.g. amounts 4, 2, 2
     * return the second price.
     */
    public Price getMinPrice(List<Price> pPrices) {
        Price minPrice = null;

        if (pPrices != null && !pPrices.isEmpty()) {
            if (pPrices.size() == 1) {
                return null;
            }

            minPrice = pPrices.get(0);

            for (int i = 1; i < pPrices.size(); i++) {
                if (pPrices.get(i).getAmount() < minPrice.getAmount()) {
                    minPrice = pPrices.get(i);
                }
            }
        }

        return minPrice;
    }

    /**
     * Returns the only price of a one-element list and null for a null or empty one; otherwise the
     * first highest amount, e.g. amounts 5, 3, 5 return the first.
     */
    public Price getMaxPrice(List<Price> pPrices) {
        Price maxPrice = null;

        if (pPrices != null && !pPrices.isEmpty()) {
            if (pPrices.size() == 1) {
                return pPrices.get(0);
            }

            maxPrice = pPrices.get(0);

            for (int i = 1; i < pPrices.size(); i++) {
                if (pPrices.get(i).getAmount() > maxPrice.getAmount()) {
                    maxPrice = pPrices.get(i);
                }
            }
        }

        return maxPrice;
    }


}

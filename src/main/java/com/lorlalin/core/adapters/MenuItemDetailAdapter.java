/*
 * Supplies the rows of a menu item's detail screen, where a TabHost picks what the one list shows:
 * a description, pairings, sides, food pairings or nutrition. prepareTabs builds the item lists
 * and the tab-to-page table mViewPages on construction and on each update call. Every adapter
 * callback then reads the TabHost's current tab through getCurTab to choose row count, item, view
 * type and view. Because the tab is read live, a caller that switches tabs must call
 * invalidateTabs so the list asks for its rows again. Item rows show name, prices, calories, up to
 * four badges and an add button, and their clicks go to the MenuItemListener.
 */
package com.lorlalin.core.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.api.model.Badge;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.MenuItemDetails;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.OrderType;
import com.lorlalin.core.api.model.Price;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.ui.widgets.ItemDetailDescriptionView;
import com.lorlalin.core.ui.widgets.ItemDetailNutritionView;
import com.lorlalin.core.utils.RestaurantUtils;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * List adapter whose rows change with the selected tab; all state below is set by the constructor
 * or update, and the lists are rebuilt only by prepareTabs.
 */
public class MenuItemDetailAdapter extends BaseListAdapter {
    private Restaurant mRestaurant;
    private int mMenuType;
    private MenuItemDetails mMenuItem;
    private OrderMenuItem mOrderItem;
    private boolean mBrowseOnly;
    private boolean mIsUpdating;
    /**
     * These three lists are cleared and refilled by prepareTabs, so an update never keeps rows
     * from the previous item.
     */
    private List<MenuItem> mPairings = new ArrayList<>();
    private List<MenuItem> mFoodPairings = new ArrayList<>();
    private List<MenuItem> mSides = new ArrayList<>();
    /**
     * Only passed on to the description view's init; the item rows here ignore it.
     */
    private boolean mIsDisplayPriceLevelFirst;
    private int mAccentColor;
    /**
     * Read for its current tab index and never changed by this adapter.
     */
    private TabHost mTabHost;
    private MenuItemListener mListener;

    /**
     * Row view types returned by getItemViewType; they must stay in 0..5 because getViewTypeCount
     * reports 6 and a ListView needs each type below that count to recycle rows.
     */
    private static final int DESC = 0;
    private static final int NUTRITION = 1;
    private static final int WITHOUT_IMAGE = 2;
    private static final int WITHOUT_IMAGE_AND_DESCRIPTION = 3;
    private static final int TEXT = 4;
    private static final int NO_RESULTS = 5;

    // maps tab index to page kind: 0 description, 1 pairings, 2 sides, 3 food pairings, 4 nutrition
    private int[] mViewPages = new int[5];

    //Constructor
    public MenuItemDetailAdapter(
            BaseActivity baseActivity,
            Restaurant restaurant,
            int menuType,
            MenuItemDetails menuItem,
            OrderMenuItem orderItem,
            boolean browseOnly,
            boolean isUpdating,
            boolean isDisplayPriceLevelFirst,
            int accentColor,
            MenuItemListener listener,
            TabHost tabHost) {
        // prepareTabs below reads mBaseActivity for the app preferences, so it runs only after
        // this call and after every field is assigned.
        super(baseActivity);
        mRestaurant = restaurant;
        mMenuType = menuType;
        mMenuItem = menuItem;
        mOrderItem = orderItem;
        mBrowseOnly = browseOnly;
        mIsUpdating = isUpdating;
        mAccentColor = accentColor;
        mTabHost = tabHost;
        mListener = listener;
        mIsDisplayPriceLevelFirst = isDisplayPriceLevelFirst;
        // Builds the lists and tab table from the fields just set; mRestaurant must be non-null
        // whenever menuItem is.
        prepareTabs();
    }

    /**
     * Row callbacks: onAddClick also gets the add button that was tapped, and onItemClick fires
     * for a tap anywhere else on an item row.
     */
    public interface MenuItemListener {
        void onAddClick(MenuItem item, View view);

        void onItemClick(MenuItem item);
    }

    /**
     * Rebuilds the tabs before notifying, so the count and view types the list asks for next
     * already match the new item.
     */
    public void update(
            Restaurant restaurant,
            int menuType,
            MenuItemDetails menuItem,
            OrderMenuItem orderItem,
            boolean browseOnly,
            boolean isUpdating) {
        mRestaurant = restaurant;
        mMenuType = menuType;
        mMenuItem = menuItem;
        mOrderItem = orderItem;
        mBrowseOnly = browseOnly;
        mIsUpdating = isUpdating;
        prepareTabs();
        notifyDataSetChanged();
    }

    /**
     * Only notifies and does not rebuild the lists; a new item or a changed dietary filter
     * preference needs update, since only prepareTabs reads them.
     */
    public void invalidateTabs() {
        notifyDataSetChanged();
    }

    /**
     * Turns the TabHost position into a page kind. Example: an item with only sides and allergy
     * facts gives mViewPages {0, 2, 4, 0, 0}, so tab 1 shows sides. With no tab selected it
     * returns -1, and every switch below falls to its default.
     */
    private int getCurTab() {
        return mTabHost.getCurrentTab() == -1 ? -1 : mViewPages[mTabHost.getCurrentTab()];
    }

    /**
     * Page kinds take tab slots in a fixed order (pairings, sides, food pairings, nutrition), and
     * absent kinds are skipped. Slot 0 always stays 0 for the description, and slots past the last
     * present kind also stay 0.
     */
    private void prepareTabs() {
        mPairings.clear();
        mFoodPairings.clear();
        mSides.clear();
        for (int i = 0; i < mViewPages.length; i++) {
            mViewPages[i] = 0;
        }

        if (mMenuItem != null) {
            int tab = 0;
            // With the filter on, only items carrying the OK badge are kept. The tab is still
            // added when that leaves nothing, and the page then shows a single NO_RESULTS row.
            boolean dietaryFilterOn = mBaseActivity.getAppPreferences().isDietaryFilterOn();
            // Reads the restaurant's preferences, so mRestaurant must be non-null here; the order
            // type then narrows each list the item supplies.
            OrderType orderType = RestaurantUtils.menuTypeToOrderType(mMenuType, mRestaurant.getPreferences().getInRestaurantOrderFlag());

            List<MenuItem> pairings = mMenuItem.filterPairingsByOrderType(orderType);
            if (pairings != null && !pairings.isEmpty()) {
                mPairings.addAll(dietaryFilterOn ? filterMenuItemsOnOk(pairings) : pairings);

                // Puts OK-badged items first; Collections.sort is stable, so items keep their
                // incoming order within each group.
                Collections.sort(mPairings, COMPARATOR_BY_OK);

                // Pre-increment, so the first extra page kind lands in slot 1 and slot 0 stays the
                // description.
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


            // The nutrition page is added when either the restaurant or the item has a non-empty
            // list of allergy facts.
            if ((mRestaurant.getAllergyFacts() != null && !mRestaurant.getAllergyFacts().isEmpty())
                    || (mMenuItem.getAllergyFacts() != null && !mMenuItem.getAllergyFacts().isEmpty())) {
                mViewPages[++tab] = 4;
            }
        }
    }

    /**
     * Returns a new list and leaves the input untouched; each item's badge list must be non-null.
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
     * The OK badge is found by its file name, compared without case, so "BadgeOK.PNG" also
     * matches.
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
        // Without an item every tab is empty, whatever getCurTab returns.
        if (mMenuItem == null) {
            return 0;
        }

        switch (getCurTab()) {
            case 0:
                return 1;
            case 1:
                // Only pairings get a leading header row, so 3 pairings give 4 rows with the
                // header at position 0. Sides and food pairings have no header. An empty list
                // gives one row for the NO_RESULTS message.
                return mPairings.isEmpty() ? 1 : (mPairings.size() + 1);
            case 2:
                return mSides.isEmpty() ? 1 : mSides.size();
            case 3:
                return mFoodPairings.isEmpty() ? 1 : mFoodPairings.size();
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
                // Shifted by one to skip the header, so position 2 returns mPairings.get(1); the
                // header and an empty list both give null.
                return mPairings.isEmpty() || position == 0 ? null : mPairings.get(position - 1);
            case 2:
                return mSides.isEmpty() ? null : mSides.get(position);
            case 3:
                return mFoodPairings.isEmpty() ? null : mFoodPairings.get(position);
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
                // A null item is either the header of a non-empty list (TEXT) or the lone row of
                // an empty list (NO_RESULTS).
                MenuItem pairingItem = (MenuItem) getItem(position);
                if (pairingItem == null) {
                    return mPairings.isEmpty() ? NO_RESULTS : TEXT;
                }
                // The layout depends on whether there is a description, because only the
                // WITHOUT_IMAGE layout has a description field.
                return TextUtils.isEmpty(pairingItem.getDescription()) ? WITHOUT_IMAGE_AND_DESCRIPTION : WITHOUT_IMAGE;
            case 2:
                MenuItem sideItem = (MenuItem) getItem(position);
                if (sideItem == null) {
                    return mSides.isEmpty() ? NO_RESULTS : TEXT;
                }
                return TextUtils.isEmpty(sideItem.getDescription()) ? WITHOUT_IMAGE_AND_DESCRIPTION : WITHOUT_IMAGE;
            case 3:
                MenuItem foodPair = (MenuItem) getItem(position);
                if (foodPair == null) {
                    return mFoodPairings.isEmpty() ? NO_RESULTS : TEXT;
                }
                return TextUtils.isEmpty(foodPair.getDescription()) ? WITHOUT_IMAGE_AND_DESCRIPTION : WITHOUT_IMAGE;
            case 4:
                return NUTRITION;
        }

        // Reached only with no tab selected; getCount is then 0, so the list asks for no row.
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        // One for each constant DESC through NO_RESULTS.
        return 6;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getCurTab()) {
            case 0:
                return getDescriptionView(position, convertView, parent);
            case 1:
                return getPairingView(position, convertView, parent);
            case 2:
                return getSideView(position, convertView, parent);
            case 3:
                return getFoodPairingView(position, convertView, parent);
            case 4:
                return getNutritionView(position, convertView, parent);
        }

        return null;
    }

    private View getDescriptionView(int position, View pConvertView, ViewGroup pParent) {
        // The cast relies on the list recycling a view only into a row of the same type, and the
        // description page has only the DESC type. init runs on every call, so a recycled view
        // shows the current item.
        ItemDetailDescriptionView v = (ItemDetailDescriptionView) pConvertView;
        if (v == null) {
            v = new ItemDetailDescriptionView(mBaseActivity, mAccentColor);
        }
        v.init(mRestaurant, mMenuType, mMenuItem, mOrderItem, mBrowseOnly, mIsUpdating, mIsDisplayPriceLevelFirst);
        v.setBackgroundColor(mBaseActivity.getResources().getColor(R.color.menu_item_bg));
        return v;
    }

    private View getPairingView(int position, View convertView, ViewGroup parent) {
        // Position 0 of a non-empty pairings list. The label and left gravity are set only when
        // the view is inflated, and a recycled TEXT view on this page is always this header.
        if (getItemViewType(position) == TEXT) {
            View v = convertView;
            if (v == null) {
                v = LayoutInflater.from(mBaseActivity).inflate(R.layout.layout_text, parent, false);
                TextView tv = (TextView) v.findViewById(R.id.text);
                tv.setText(mBaseActivity.getString(R.string.label_pairings));
                ((LinearLayout) v).setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            }
            return v;
        }

        return getItemView(position, convertView, parent);
    }

    private View getFoodPairingView(int position, View convertView, ViewGroup parent) {
        // A TEXT row here gets an empty label when it is inflated; item rows and the empty message
        // go to getItemView.
        if (getItemViewType(position) == TEXT) {
            View v = convertView;
            if (v == null) {
                v = LayoutInflater.from(mBaseActivity).inflate(R.layout.layout_text, parent, false);
                TextView tv = (TextView) v.findViewById(R.id.text);
                tv.setText("");
            }
            return v;
        }

        return getItemView(position, convertView, parent);
    }

    private View getSideView(int position, View convertView, ViewGroup parent) {
        // Same handling as the food pairings page: an empty label for TEXT, and getItemView for
        // the rest.
        if (getItemViewType(position) == TEXT) {
            View v = convertView;
            if (v == null) {
                v = LayoutInflater.from(mBaseActivity).inflate(R.layout.layout_text, parent, false);
                TextView tv = (TextView) v.findViewById(R.id.text);
                tv.setText("");
            }
            return v;
        }

        return getItemView(position, convertView, parent);
    }

    private View getNutritionView(int position, View convertView, ViewGroup parent) {
        // Same recycling rule as the description view: this page has only the NUTRITION type, and
        // init refreshes the view on each call.
        ItemDetailNutritionView v = (ItemDetailNutritionView) convertView;
        if (v == null) {
            v = new ItemDetailNutritionView(mBaseActivity);
        }
        v.init(mRestaurant, mMenuItem);
        return v;
    }

    private View getItemView(int position, View convertView, ViewGroup parent) {
        // Shared by the pairings, sides and food pairings pages; it is never called for TEXT rows.
        int viewType = getItemViewType(position);
        //****************************** Check for empty data ************************************//
        if (viewType == NO_RESULTS) {
            // The message gets the item's category name twice as format arguments. It is set only
            // when the view is inflated, so a recycled NO_RESULTS view keeps its earlier text.
            View v = convertView;
            if (v == null) {
                v = LayoutInflater.from(mBaseActivity).inflate(R.layout.layout_text, parent, false);
                TextView text = (TextView) v.findViewById(R.id.text);
                String categoryName = mMenuItem.getCategory();
                text.setText(String.format(mBaseActivity.getString(R.string.label_no_items_fit_your_profile), categoryName, categoryName));
            }
            return v;
        }

        //This list fills three different kinds of pages (Pairings, Sides, and Food Pairings)
        //with this same adapter
        LayoutInflater inflater = (LayoutInflater) mBaseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The two row layouts differ in the description field, so holder.description stays null
        // for WITHOUT_IMAGE_AND_DESCRIPTION and the switch further down leaves it alone.
        ViewHolder holder;

        // reuse views
        if (convertView == null) {
            holder = new ViewHolder();


            switch (viewType) {
                case WITHOUT_IMAGE:
                    convertView = inflater.inflate(R.layout.menu_items_row_without_image, parent, false);
                    holder.description = (TextView) convertView.findViewById(R.id.descriptionTextView);
                    initHolder(holder, convertView);
                    break;
                case WITHOUT_IMAGE_AND_DESCRIPTION:

                    convertView = inflater.inflate(R.layout.menu_items_row_without_image_desc, parent, false);
                    initHolder(holder, convertView);
                    break;
            }

            // convertView is still null only if viewType matched neither item layout.
            if (convertView != null) {
                convertView.setTag(holder);
            }
        } else {
            // just recycle the layout
            holder = (ViewHolder) convertView.getTag();
        }

        // Non-null here, since positions that map to null have already returned as TEXT or
        // NO_RESULTS rows.
        MenuItem menuItem = (MenuItem) getItem(position);

        StringBuilder priceString = new StringBuilder();
        // Example: prices Small 4.00 and Large 6.50 give max Large and min Small, and the text
        // reads "Large" and 6.50 formatted, " / ", then "Small" and 4.00 formatted. With one
        // price, getMinPrice returns null and only that price shows; with equal amounts, only the
        // max part shows.
        Price maxPrice = getMaxPrice(menuItem.getPrices());
        Price minPrice = getMinPrice(menuItem.getPrices());

        if (maxPrice != null) {
            priceString.append(maxPrice.getSize() + " " + Utils.formatShortPrice(maxPrice.getAmount()));
        }
        if (minPrice != null) {
            if (maxPrice != null) {
                if (minPrice.getAmount() != maxPrice.getAmount()) {
                    priceString.append(" / ");
                    priceString.append(minPrice.getSize() + " " + Utils.formatShortPrice(minPrice.getAmount()));
                }
            } else {
                priceString.append(" / ");
                priceString.append(minPrice.getSize() + " " + Utils.formatShortPrice(minPrice.getAmount()));
            }
        }

        if (priceString.length() > 0) {
            priceString.substring(0, priceString.length() - 1);
        }

        // The calories text is appended directly after the price text on the same line.
        String calories = Utils.getCalories(mRestaurant, menuItem);

        holder.price.setText(priceString.toString() + calories);
        holder.name.setText(menuItem.getName());
        // Both row layouts must place the name inside a RelativeLayout for this cast; its left
        // margin is set to 10 dp on every bind.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) holder.name.getLayoutParams();
        p.setMargins(Utils.dpToPx(mBaseActivity, 10), 0, 0, 0);
        holder.name.setLayoutParams(p);
        //****************************** set the font color of the name string
        holder.name.setTextColor(mAccentColor);

        //****************************** flags, here we're turning off all, then turning on what each row needs
        holder.hotBadge.setVisibility(View.GONE);
        // All four badge slots are hidden first, because a recycled row may still show the
        // previous item's badges.
        holder.newBadge.setVisibility(View.GONE);
        holder.pairingBadge.setVisibility(View.GONE);
        holder.popularBadge.setVisibility(View.GONE);

        // populate widget
        int badgeShowCount = menuItem.getBadges().size() < 5 ? menuItem.getBadges().size() : 4;
        for (int i = 0; i < badgeShowCount; i++) {
            int badgId = mBaseActivity.getResources().getIdentifier(menuItem.getBadges().get(i).getName().substring(0, menuItem.getBadges().get(i).getName().indexOf(".")), "drawable", mBaseActivity.getPackageName());
            holder.badgeList.get(i).setImageResource(badgId);
            holder.badgeList.get(i).setVisibility(View.VISIBLE);
        }


        switch (viewType) {
            case WITHOUT_IMAGE:
                holder.description.setText(menuItem.getDescription());
                break;
            case WITHOUT_IMAGE_AND_DESCRIPTION:
                break;
        }


        // Both click handlers read the item from this tag, so it is set on every bind, recycled
        // rows included.
        holder.add.setTag(menuItem);

        if (!mBrowseOnly) {
            holder.add.setVisibility(View.VISIBLE);
            //*********tint the add button background with the accent color
            Drawable addbg = mBaseActivity.getResources().getDrawable(R.drawable.round_corner_button_add_bg);
            // SRC_IN tints the drawable's opaque shape with the accent color and keeps its
            // outline; a fresh drawable is loaded on each bind.
            addbg.setColorFilter(new PorterDuffColorFilter(mAccentColor, PorterDuff.Mode.SRC_IN));
            holder.add.setBackgroundDrawable(addbg);
            holder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MenuItem menuItem = (MenuItem) v.getTag();
                    mListener.onAddClick(menuItem, v);
                }
            });
        } else {
            // Browse-only mode hides the add button, but the row itself stays clickable.
            holder.add.setVisibility(View.GONE);
        }

        //************* and finally the whole row as a button
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHolder holder = (ViewHolder) v.getTag();
                MenuItem menuItem = (MenuItem) holder.add.getTag();
                mListener.onItemClick(menuItem);
            }
        });

        // Set again on every bind, along with the listener above, so recycled rows look and act
        // the same as new ones.
        convertView.setBackgroundColor(mBaseActivity.getResources().getColor(R.color.menu_item_bg));
        return convertView;
    }

    /**
     * Works for both row layouts. The order of badgeList decides which slot shows the i-th badge
     * of an item.
     */
    private void initHolder(ViewHolder holder, View v) {
        holder.name = (TextView) v.findViewById(R.id.nameTextView);
        holder.price = (TextView) v.findViewById(R.id.priceTextView);
        holder.picture = (ImageView) v.findViewById(R.id.pictureImageView);
        holder.hotBadge = (ImageView) v.findViewById(R.id.hot);
        holder.newBadge = (ImageView) v.findViewById(R.id.newbadg);
        holder.pairingBadge = (ImageView) v.findViewById(R.id.bottle);
        holder.popularBadge = (ImageView) v.findViewById(R.id.cheaf);
        holder.add = (Button) v.findViewById(R.id.menu_items_row_add_button);

        holder.badgeList = new ArrayList<>();
        holder.badgeList.add(holder.newBadge);
        holder.badgeList.add(holder.hotBadge);
        holder.badgeList.add(holder.popularBadge);
        holder.badgeList.add(holder.pairingBadge);
    }

    /**
     * OK-badged items sort before others, and two items in the same group compare as 0. hasOk may
     * run up to four times per comparison.
     */
    private static final Comparator<MenuItem> COMPARATOR_BY_OK = new Comparator<MenuItem>() {
        @Override
        public int compare(MenuItem item1, MenuItem item2) {

            if (hasOk(item1.getBadges())
                    && !hasOk(item2.getBadges())) {

                return -1;

            } else if (!hasOk(item1.getBadges())
                    && hasOk(item2.getBadges())) {

                return 1;
            } else {
                return 0;
            }
        }
    };
    
    /**
     * Returns null for a single price so the row shows it only once through getMaxPrice. Otherwise
     * it returns the lowest amount, and the earliest one wins a tie because the test is strict.
     */
    public Price getMinPrice(List<Price> prices) {
        Price minPrice = null;
        if (prices != null && !prices.isEmpty()) {
            if (prices.size() == 1) {
                return null;
            }

            minPrice = prices.get(0);
            for (int i = 1; i < prices.size(); i++) {
                if (prices.get(i).getAmount() < minPrice.getAmount()) {
                    minPrice = prices.get(i);
                }
            }
        }
        return minPrice;
    }

    /**
     * Returns the single price as is. Otherwise it returns the highest amount, and the earliest
     * one wins a tie; null or empty input gives null.
     */
    public Price getMaxPrice(List<Price> prices) {
        Price maxPrice = null;
        if (prices != null && !prices.isEmpty()) {
            if (prices.size() == 1) {
                return prices.get(0);
            }

            maxPrice = prices.get(0);
            for (int i = 1; i < prices.size(); i++) {
                if (prices.get(i).getAmount() > maxPrice.getAmount()) {
                    maxPrice = prices.get(i);
                }
            }
        }
        return maxPrice;
    }

    /**
     * Stored as each item row's tag. Fields are filled by initHolder, except description, which is
     * set only for the WITHOUT_IMAGE layout.
     */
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
}

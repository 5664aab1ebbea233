/*
 * Binds a list of Menu objects to an animated expandable list. Each menu is a group row with a
 * full-width banner image, its name, an availability window, a last-order time and an optional
 * discount badge. Its menu item groups are the child rows. Child positions are shifted by one:
 * child 0 is an empty spacer frame and child n shows item group n-1, a mapping that
 * getRealChildType, getChild, getChildId and isChildSelectable all share. The activity, restaurant
 * and discount given at construction drive time formatting and badges, while update swaps the menu
 * list and redraws.
 */
package com.lorlalin.core.adapters;

import android.support.v4.content.ContextCompat;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.idunnololz.widgets.AnimatedExpandableListView;
import com.squareup.picasso.Picasso;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseRestaurantActivity;
import com.lorlalin.core.api.model.DigitalAsset;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.MenuItemGroup;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.RestaurantDiscount;
import com.lorlalin.core.utils.DisplayUtils;
import com.lorlalin.core.utils.ImageUtils;
import com.lorlalin.core.utils.RestaurantUtils;
import com.lorlalin.core.utils.Utils;

import java.util.Date;
import java.util.List;

/**
 * This class functions as a data binding layer between the Menus data and a UI view. This class is use
 * to display the Menu part of the order and menus section
 */
public class MenusAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    /**
     * Child view types. Position 0 of every expanded menu is an empty spacer (CHILD_TYPE_ARROW)
     * and every later position is a menu item group (CHILD_TYPE_ITEM). Both values must stay
     * between 0 and getRealChildTypeCount() - 1.
     */
    private static final int CHILD_TYPE_ARROW = 0;
    private static final int CHILD_TYPE_ITEM = 1;

    private BaseRestaurantActivity mBaseActivity;
    private List<Menu> mMenus;
    private LayoutInflater mLayoutInflater;
    private Restaurant mRestaurant;
    private int mScreenWidth;
    /**
     * Checked by id for each menu and each item group. It may be null, in which case no badge is
     * shown on any row.
     */
    private RestaurantDiscount mDiscount;

    /**
     * Instantiates a new Menu elements adapter.
     *
     * @param restaurantActivity the menu activity
     * @param restaurant         the restaurant to load
     * @param menus              list of menus to display
     * @param restaurantDiscount the discount wchich every menuItemGroup must check the discount ID
     */
    public MenusAdapter(final BaseRestaurantActivity restaurantActivity, final Restaurant restaurant, final List<Menu> menus, final RestaurantDiscount restaurantDiscount) {
        mBaseActivity = restaurantActivity;
        mScreenWidth = DisplayUtils.getDisplaySize(restaurantActivity).x;
        mRestaurant = restaurant;
        mMenus = menus;
        mDiscount = restaurantDiscount;
        // The activity's inflater is reused for every group and child row.
        mLayoutInflater = mBaseActivity.getLayoutInflater();
    }

    /**
     * Update the items list
     *
     * @param items Menus list
     */
    public void update(final List<Menu> items) {
        // The reference is replaced and not copied, so later changes to the caller's list appear
        // here on the next redraw.
        mMenus = items;
        notifyDataSetChanged();
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        final Menu menu = mMenus.get(groupPosition);
        // A new row inflates its layout, looks up the subviews once and sizes them. A recycled row
        // takes the holder from its tag and keeps that sizing.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_menu, parent, false);
            holder = new ViewHolder();

            holder.bottomShadow = convertView.findViewById(R.id.menuchildren_bottom_shadow);
            holder.menuImg = (ImageView) convertView.findViewById(R.id.menu_img);
            holder.darkPict = (ImageView) convertView.findViewById(R.id.dark_pictureOverlay);
            final RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) holder.menuImg.getLayoutParams();
            // The banner and its dark overlay share one layout params object sized to a 2:1 box.
            // For example, a 1080-pixel-wide display gives 1080 by 540.
            p.width = Utils.getDisplayWidth(mBaseActivity);
            p.height = Utils.getDisplayWidth(mBaseActivity) / 2;
            holder.menuImg.setLayoutParams(p);
            holder.darkPict.setLayoutParams(p);

            holder.menuName = (TextView) convertView.findViewById(R.id.menu_header);
            holder.menuAvailability = (TextView) convertView.findViewById(R.id.menu_availability);
            holder.orderUntil = (TextView) convertView.findViewById(R.id.order_until);
            holder.discountLayout = convertView.findViewById(R.id.discount_layout);
            holder.discount = (TextView) convertView.findViewById(R.id.discount);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final List<DigitalAsset> digitalAssets = menu.getDigitalAssets();
        // With no asset, any pending Picasso load into this recycled ImageView is cancelled first,
        // so an image requested for an earlier menu cannot land here. The image is then cleared to
        // a white background.
        if (digitalAssets.isEmpty()) {
            Picasso.with(mBaseActivity).cancelRequest(holder.menuImg);
            holder.menuImg.setImageDrawable(null);
            holder.menuImg.setBackgroundColor(ContextCompat.getColor(mBaseActivity, R.color.white));
        } else {
            // Only the first asset is shown, fitted inside the 2:1 box with no fade.
            Picasso.with(mBaseActivity).load(ImageUtils.getImage2XFullPath(mBaseActivity, digitalAssets.get(0))).noFade().fit().centerInside().into(holder.menuImg);
        }
        holder.menuName.setText(menu.getName());
        final Pair<Date, Date> menuAvailabilityHours = RestaurantUtils.getMenuAvailabilityHours(mRestaurant, menu);
        // When RestaurantUtils returns no window, both time labels are hidden. Otherwise both are
        // made visible again, because a recycled row may have hidden them.
        if (menuAvailabilityHours == null) {
            holder.menuAvailability.setVisibility(View.GONE);
            holder.orderUntil.setVisibility(View.GONE);
        } else {
            holder.menuAvailability.setVisibility(View.VISIBLE);
            holder.menuAvailability.setText(String.format("%s - %s", Utils.formatHumanTime(mRestaurant.getTimeZone(), menuAvailabilityHours.first), Utils.formatHumanTime(mRestaurant.getTimeZone(), menuAvailabilityHours.second)));

            final int timeIncrement = mRestaurant.getPickUpTimeIncrement(mBaseActivity.getMenuType());
            holder.orderUntil.setVisibility(View.VISIBLE);
            // The last order time is the window end minus the restaurant's pick-up increment for
            // the activity's menu type, converted from minutes to milliseconds and formatted in
            // the restaurant's time zone. For example, an end of 21:00 with an increment of 15
            // gives 20:45.
            holder.orderUntil.setText(mBaseActivity.getString(R.string.label_order_until, Utils.formatHumanTime(mRestaurant.getTimeZone(), new Date(menuAvailabilityHours.second.getTime() - (timeIncrement * 60L * 1000L)))));
        }

        //Set discount
        if (mDiscount != null && mDiscount.checkMenuDiscount(menu.getId())) {
            holder.discountLayout.setVisibility(View.VISIBLE);
            holder.discount.setText(mDiscount.getName());
        } else {
            holder.discountLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public View getRealChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, final ViewGroup parent) {
        // Child 0 is an unbound empty FrameLayout; any other position is an item group row.
        final int itemType = getRealChildType(groupPosition, childPosition);
        if (itemType == CHILD_TYPE_ARROW) {
            if (convertView == null) {
                convertView = new FrameLayout(mBaseActivity);
            }
        } else {

            MenuGroupViewHolder holder;

            // Child positions are one ahead of the item group list, so child 1 shows item group 0.
            final int childAsMenuItemPosition = childPosition - 1;
            final List<MenuItemGroup> menuItemGroups = mMenus.get(groupPosition).getMenuItemGroups();
            final MenuItemGroup menuItemGroup = menuItemGroups.get(childAsMenuItemPosition);

            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.list_item_menu_group, parent, false);
                holder = new MenuGroupViewHolder();
                holder.gImg = (ImageView) convertView.findViewById(R.id.childImageView);
                holder.textInfo = (RelativeLayout) convertView.findViewById(R.id.text_info);
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) holder.gImg.getLayoutParams();
                // The image and the text block share one size: 56.25% of the display width, with a
                // height of three quarters of that. On a 1080-pixel display, int truncation gives
                // 607 by 455.
                p.width = (int) (Utils.getDisplayWidth(mBaseActivity) * 0.5625);
                p.height = (int) (p.width * 0.75);
                holder.gImg.setLayoutParams(p);
                RelativeLayout.LayoutParams textInfoParams = (RelativeLayout.LayoutParams) holder.textInfo.getLayoutParams();
                textInfoParams.width = (int) (Utils.getDisplayWidth(mBaseActivity) * 0.5625);
                textInfoParams.height = (int) (p.width * 0.75);
                holder.textInfo.setLayoutParams(textInfoParams);
                holder.gName = (TextView) convertView.findViewById(R.id.childNameTextView);
                holder.grayLine = convertView.findViewById(R.id.menuchildren_gray_line);
                holder.discount = (TextView) convertView.findViewById(R.id.discount);
                // The brand active color is applied once, when the row is inflated.
                holder.discount.setTextColor(Utils.getBrandActiveColor(mBaseActivity));

                convertView.setTag(holder);

            } else {
                holder = (MenuGroupViewHolder) convertView.getTag();
            }

            final List<DigitalAsset> gDigitalAssets = menuItemGroup.getDigitalAssets();

            holder.gName.setText(menuItemGroup.getName());

            // The image is hidden when there are no assets, or when the first asset has a null or
            // empty name. Otherwise it loads with a placeholder until the download arrives.
            if (gDigitalAssets.isEmpty()) {
                holder.gImg.setVisibility(View.GONE);
                holder.gImg.setBackgroundColor(ContextCompat.getColor(mBaseActivity, R.color.transparent));
            } else {
                holder.gImg.setVisibility(View.VISIBLE);
                if (gDigitalAssets.get(0).getName() == null || gDigitalAssets.get(0).getName().isEmpty())
                    holder.gImg.setVisibility(View.GONE);
                else {
                    Picasso.with(mBaseActivity).load(ImageUtils.getImage2XFullPath(mBaseActivity, gDigitalAssets.get(0))).noFade().fit().placeholder(R.drawable.item_list_placeholder).centerInside().into(holder.gImg);
                }
            }

            // The badge text is cleared as well as hidden, so a recycled row shows nothing stale.
            if (mDiscount != null && mDiscount.checkMenuGroupDiscount(menuItemGroup.getId())) {
                holder.discount.setVisibility(View.VISIBLE);
                holder.discount.setText(mDiscount.getName());
            } else {
                holder.discount.setVisibility(View.GONE);
                holder.discount.setText(null);
            }

        }
        return convertView;
    }

    @Override
    public int getRealChildrenCount(final int groupPosition) {
        // A menu with two or more item groups gets one extra child for the spacer at position 0,
        // so 3 groups give 4 children. A menu with zero or one item group reports no children and
        // shows no child rows.
        final int count = mMenus.get(groupPosition).getMenuItemGroups().size();
        //+1 to make space for the no items and arrow views
        return count > 1 ? count + 1 : 0;
    }

    @Override
    public int getGroupCount() {
        return mMenus.size();
    }

    @Override
    public Object getGroup(final int groupPosition) {
        return mMenus.get(groupPosition);
    }

    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        if (childPosition == 0)
            return null;//arrow or no items
        final int childAsMenuItemPosition = childPosition - 1;
        return mMenus.get(groupPosition).getMenuItemGroups().get(childAsMenuItemPosition);
    }

    @Override
    public long getGroupId(final int groupPosition) {
        // Group ids are menu ids, which is what hasStableIds reports on.
        return mMenus.get(groupPosition).getId();
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        // The spacer reports id 0; every other child reports its item group's id.
        if (childPosition == 0)
            return 0;//arrow or no items
        final int childAsMenuItemPosition = childPosition - 1;
        return mMenus.get(groupPosition).getMenuItemGroups().get(childAsMenuItemPosition).getId();
    }

    @Override
    public int getRealChildTypeCount() {
        return 2;//no items or arrow, menu item
    }

    @Override
    public int getRealChildType(final int groupPosition, final int childPosition) {
        // The type depends on position alone and matches the one-position offset used in
        // getRealChildView.
        return childPosition == 0 ? CHILD_TYPE_ARROW : CHILD_TYPE_ITEM;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from menu and item group ids rather than positions, so they follow the data
        // across update.
        return true;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        return childPosition > 0;//we only allow menu items to be selectable
    }

    /**
     * Subviews of a menu group row, kept in the row's tag.
     */
    private static class ViewHolder {
        ImageView menuImg;
        TextView menuName;
        TextView menuAvailability;
        TextView orderUntil;
        View discountLayout;
        TextView discount;
        View bottomShadow;
        ImageView darkPict;
    }

    /**
     * Subviews of an item group row, kept in the row's tag.
     */
    private static class MenuGroupViewHolder {
        ImageView gImg;
        TextView gName;
        View grayLine;
        TextView discount;
        RelativeLayout textInfo;
    }
}

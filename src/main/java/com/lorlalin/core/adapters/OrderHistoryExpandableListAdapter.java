/*
 * Shows a customer's past orders in an ExpandableListView, grouped by restaurant. Each
 * OrderHistory group is a restaurant row with logo, name and address. Each HistoryCustomerOrder
 * child row shows the date, an order-type icon, the total with tip and up to two item names.
 * Clicking a group row toggles it, and the group for the current restaurant opens by itself once,
 * on its first draw. Tapping a child loads the full order, loads the restaurant when it differs
 * from the current one, applies the brand colours and opens the receipt screen.
 */
package com.lorlalin.core.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.api.model.HistoryCustomerOrder;
import com.lorlalin.core.api.model.OrderHistory;
import com.lorlalin.core.api.model.OrderType;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.TableOrder;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.utils.ImageUtils;
import com.lorlalin.core.utils.RequestStateHandler;
import com.lorlalin.core.utils.RestaurantUtils;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Also acts as the single click listener for every child row, so it must find the tapped order
 * from the tags that getChildView leaves on the row.
 */
public class OrderHistoryExpandableListAdapter extends BaseExpandableListAdapter implements Consts, View.OnClickListener {

    /**
     * Supplies resources, the inflater, image options and the order and restaurant managers, and
     * is the context for request handlers and navigation.
     */
    private BaseActivity mActivity;
    /**
     * Decides which group expands by itself and is reused on click when ids match; onClick
     * replaces it after loading another restaurant, so later taps on that restaurant skip the
     * reload.
     */
    private Restaurant mCurRestaurant;
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;

    /**
     * Cleared the first time the current restaurant's group is expanded automatically, so a later
     * collapse by the user is not undone by redraws.
     */
    private boolean isFirstExpand;

    /**
     * The adapter keeps its own shallow list copy, so adding or removing entries in the caller's
     * list later does not change the groups, while the OrderHistory objects stay shared.
     */
    private final List<OrderHistory> mAllOrders;

    public OrderHistoryExpandableListAdapter(BaseActivity pContext, ArrayList<OrderHistory> customerOrders, Restaurant restaurant){
        mActivity = pContext;
        mCurRestaurant = restaurant;
        isFirstExpand = true;
        mInflater =  (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAllOrders = new ArrayList<>(customerOrders);
        mImageLoader = ImageLoader.getInstance();
        mOptions = pContext.getDefaultImageOptions(R.drawable.pattern, true);
    }

    @Override
    public int getGroupCount() {
        return mAllOrders.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null group reports zero children, but a non-null group must return a non-null customer
        // order list.
        if (mAllOrders.get(groupPosition) != null) {
            return mAllOrders.get(groupPosition).getCustomerOrders().size();
        }
        return 0;
    }

    @Override
    public OrderHistory getGroup(int groupPosition) {
        return mAllOrders.get(groupPosition);
    }

    @Override
    public HistoryCustomerOrder getChild(int groupPosition, int childPosition) {
        return mAllOrders.get(groupPosition).getCustomerOrders().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is the order's own id, but hasStableIds reports false, so the list does not
        // rely on it.
        return mAllOrders.get(groupPosition).getCustomerOrders().get(childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        final GroupViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.group_item_history_order, parent, false);
            viewHolder = new GroupViewHolder();

            viewHolder.mGroupLayout = (RelativeLayout) convertView.findViewById(R.id.group_item_layout);

            viewHolder.mRestaurantIcon = (ImageView) convertView.findViewById(R.id.logo);
            viewHolder.mExpandableIcon = (ImageView)convertView.findViewById(R.id.expandable_icon);
            viewHolder.mRestaurantName = (TextView)convertView.findViewById(R.id.name);
            viewHolder.mRestaurantAddress = (TextView)convertView.findViewById(R.id.address);
            viewHolder.mRestaurantCity = (TextView) convertView.findViewById(R.id.city);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }

        // Expand the current restaurant's group automatically the first time it is shown
        boolean expand = isExpanded;
        // The id match only counts while isFirstExpand is set and the group is still collapsed.
        // Setting expand locally makes this draw show the up arrow and bind the click listener to
        // collapse rather than expand.
        if (mCurRestaurant != null && mCurRestaurant.getId() == getGroup(groupPosition).getId() &&
                isFirstExpand && !isExpanded) {
            isFirstExpand = false;
            expand = true;
            ((ExpandableListView) parent).expandGroup(groupPosition);
        }

        Drawable img;
        // The arrow follows the effective state, not just isExpanded, so an auto-expanded group
        // gets the up arrow straight away.
        if (expand) {
            img = mActivity.getResources().getDrawable(R.drawable.expand_up);
        } else {
            img = mActivity.getResources().getDrawable(R.drawable.expand_down);
        }
        // SRC_IN keeps the icon's shape and replaces its colours with the accent colour.
        img.setColorFilter(new PorterDuffColorFilter(mActivity.getResources()
                .getColor(R.color.mgn_accent), PorterDuff.Mode.SRC_IN));

        String imageFullPath = ImageUtils.getImageL2XFullPath(mActivity, getGroup(groupPosition).getImageLink());
        // An empty path sets a transparent drawable so a recycled row does not keep the previous
        // restaurant's logo.
        if (!TextUtils.isEmpty(imageFullPath)) {
            mImageLoader.displayImage(imageFullPath, viewHolder.mRestaurantIcon, mOptions);
        } else{
            viewHolder.mRestaurantIcon.setImageDrawable(mActivity.getResources().getDrawable(R.color.transparent));
        }

        viewHolder.mExpandableIcon.setImageDrawable(img);
        viewHolder.mRestaurantName.setText(getGroup(groupPosition).getName());
        // The group's address must be non-null. The city line joins city and postal code, for
        // example "Lyon, 69001".
        viewHolder.mRestaurantAddress.setText(getGroup(groupPosition).getAddress().getAddressLine1());
        viewHolder.mRestaurantCity.setText(getGroup(groupPosition).getAddress().getCity() + ", " +
                getGroup(groupPosition).getAddress().getPostalCode());
        // Captures the state at bind time; every bind installs a fresh listener, so the toggle
        // direction stays in step with the arrow shown.
        final boolean expanded = expand;
        viewHolder.mGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!expanded) {
                    ((ExpandableListView) parent).expandGroup(groupPosition);
                } else {
                    ((ExpandableListView) parent).collapseGroup(groupPosition);
                }
            }
        });

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildViewHolder viewHolder;
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.item_history_order, parent, false);
            viewHolder = new ChildViewHolder();
            viewHolder.mChildLayout = (LinearLayout)convertView.findViewById(R.id.history_layout);
            // The listener is attached only once, at inflation; the tags set on every bind tell it
            // which order the row currently shows.
            viewHolder.mChildLayout.setOnClickListener(this);

            viewHolder.mOrderIcon = (ImageView)convertView.findViewById(R.id.order_icon);
            viewHolder.mDate = (TextView)convertView.findViewById(R.id.history_date_value);
            viewHolder.mOrderTotal = (TextView)convertView.findViewById(R.id.history_price_value);
            viewHolder.mFirstOrder = (TextView)convertView.findViewById(R.id.history_first_item_lbl);
            viewHolder.mSecondOrder = (TextView)convertView.findViewById(R.id.history_second_item_lbl);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ChildViewHolder) convertView.getTag();
        }

        // Group and child indexes are stored on every bind because recycled rows move between
        // positions; onClick reads them back from these two views.
        viewHolder.mChildLayout.setTag(groupPosition);
        viewHolder.mOrderTotal.setTag(childPosition);

        HistoryCustomerOrder orderItem = getChild(groupPosition, childPosition);
        // With no date the text is cleared so a recycled row does not show another order's date.
        if(orderItem.getEffectiveDatetime() != null){
            Date orderDate = Utils.parseDate(orderItem.getEffectiveDatetime());
            viewHolder.mDate.setText(Utils.formatHumanDate(orderDate));
        } else {
            viewHolder.mDate.setText("");
        }

        OrderType orderType = orderItem.getOrderType();
        // Takeout is the fallback: any type other than delivery, quick order or table order,
        // including null, keeps the takeout icon.
        int iconRes = R.drawable.ordertype_takeout;
        if(orderType == OrderType.TakeOutOrder){
            iconRes = R.drawable.ordertype_takeout;
        }

        if(orderType == OrderType.DeliveryOrder){
            iconRes = R.drawable.ordertype_delivery;
        }

        if(orderType == OrderType.InRestaurantQuickOrder ||
                orderType == OrderType.InRestaurantTableOrder){
            iconRes = R.drawable.ordertype_dinein;
        }

        Drawable img = mActivity.getResources().getDrawable(iconRes);
        int iconColor = R.color.mgn_accent;
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource.
        img.mutate().setColorFilter(new PorterDuffColorFilter(mActivity.getResources()
                .getColor(iconColor), PorterDuff.Mode.SRC_IN));
        viewHolder.mOrderIcon.setImageDrawable(img);

        float total = orderItem.getOrderTotalAmount();
        float tipAmount = orderItem.getOrderTipsAmount();
        // The tip is added only when positive; for example, a total of 20.0 with a tip of 3.5
        // shows 23.5, while a tip of 0 leaves 20.0.
        if(tipAmount > 0)
            total += tipAmount;
        viewHolder.mOrderTotal.setText(Utils.formatBillPrice(total));

        // Only the first two item names are shown. Unused labels are cleared to empty so recycled
        // rows do not keep old names.
        if(orderItem.getOrderItems().size() >= 2) {
            viewHolder.mFirstOrder.setText(orderItem.getOrderItems().get(0));
            viewHolder.mSecondOrder.setText(orderItem.getOrderItems().get(1));
        }else if(orderItem.getOrderItems().size() == 1){
            viewHolder.mFirstOrder.setText(orderItem.getOrderItems().get(0));
            viewHolder.mSecondOrder.setText("");
        } else{
            viewHolder.mFirstOrder.setText("");
            viewHolder.mSecondOrder.setText("");
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onClick(View view) {
        // The clicked view is the child layout; its tag holds the group index, and the total label
        // inside it holds the child index, both set in getChildView.
        final int groupPosition = (Integer) view.getTag();
        int childPosition = (Integer)view.findViewById(R.id.history_price_value).getTag();

        final HistoryCustomerOrder orderItem = getChild(groupPosition, childPosition);

        final int orderId = orderItem.getId();
        final BaseActivity activity = mActivity;
        final int restaurantId = orderItem.getRestaurantId();

        // The request runs asynchronously; the captured orderItem supplies the order type needed
        // to choose the receipt's menu type when the result arrives.
        mActivity.getOrderManager().getOrderInfo(restaurantId, orderId, new RequestStateHandler<TableOrder>(mActivity) {
            @Override
            protected void onSuccess(final TableOrder result) {
                final int menuType = RestaurantUtils.orderTypeToMenuType(orderItem.getOrderType());
                final TableOrder tOrder = result;

                // Returns without any feedback when the order or its table check is missing, or
                // when the order type has no matching menu type.
                if (tOrder == null || tOrder.getTableCheck() == null || menuType == MENU_TYPE_NONE)
                    return;

                // A restaurant matching the current one is reused directly; any other restaurant
                // needs a second request before navigating.
                if (mCurRestaurant != null && mCurRestaurant.getId() == restaurantId) {

                    // Brand colours are applied only when both the accent and primary strings are
                    // non-empty. Color.parseColor throws IllegalArgumentException for a string it
                    // cannot parse.
                    if(mCurRestaurant.getCompanyBrand() != null
                            && mCurRestaurant.getCompanyBrand().getAccentColor() != null
                            && !mCurRestaurant.getCompanyBrand().getAccentColor().isEmpty()
                            && mCurRestaurant.getCompanyBrand().getPrimaryColor() != null
                            && !mCurRestaurant.getCompanyBrand().getPrimaryColor().isEmpty()){

                        Utils.setBrandActiveColor(Color.parseColor(mCurRestaurant.getCompanyBrand().getAccentColor()), mActivity);
                        Utils.setBarColor(Color.parseColor(mCurRestaurant.getCompanyBrand().getPrimaryColor()), mActivity);
                    }

                    ActivityNav.gotoReceiptForHistory(activity, menuType, mCurRestaurant, tOrder);
                } else {
                    activity.getRestaurantManager().loadRestaurantDetails(restaurantId, new RequestStateHandler<Restaurant>(mActivity) {
                        @Override
                        protected void onSuccess(Restaurant result) {
                            // Caches the loaded restaurant so a later tap on an order from the
                            // same restaurant takes the direct path above.
                            mCurRestaurant = result;

                            if(result.getCompanyBrand() != null
                                    && result.getCompanyBrand().getAccentColor() != null
                                    && !result.getCompanyBrand().getAccentColor().isEmpty()
                                    && result.getCompanyBrand().getPrimaryColor() != null
                                    && !result.getCompanyBrand().getPrimaryColor().isEmpty()){

                                Utils.setBrandActiveColor(Color.parseColor(result.getCompanyBrand().getAccentColor()), mActivity);
                                Utils.setBarColor(Color.parseColor(result.getCompanyBrand().getPrimaryColor()), mActivity);
                            }

                            ActivityNav.gotoReceiptForHistory(activity, menuType, result, tOrder);
                        }
                    });
                }
            }
        });
    }

    /**
     * Caches the group row's views in the convertView tag so a recycled row skips repeated
     * findViewById lookups.
     */
    static class GroupViewHolder{
        public RelativeLayout mGroupLayout;
        public ImageView mRestaurantIcon;
        public ImageView mExpandableIcon;
        public TextView mRestaurantName;
        public TextView mRestaurantAddress;
        public TextView mRestaurantCity;
    }

    /**
     * Caches the child row's views the same way; mChildLayout and mOrderTotal also carry the
     * position tags that onClick reads.
     */
    static class ChildViewHolder{
        public LinearLayout mChildLayout;
        public ImageView mOrderIcon;
        public TextView mDate;
        public TextView mOrderTotal;
        public TextView mFirstOrder;
        public TextView mSecondOrder;
    }
}

/*
 * Renders one order line's chosen size, options, nested options, an invalid-options marker,
 * special instructions and membership code as a row of text bubbles inside a FlowLayout. The
 * public displayOptions passes a running child index through the recursive private displayOptions,
 * which fetches each bubble by that index from getTextItem or getTextNotValidItem: an existing
 * child is reused, and a new one is appended only when the index runs past the child count.
 * setupTextItem stores an ItemInfo in each bubble's tag, and the shared click listener hands that
 * tag to the OnItemClickListener. Children left over from an earlier, longer binding are hidden,
 * not removed, so they can be reused later.
 */
package com.lorlalin.core.ui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseOrderActivity;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.MenuItemOption;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.Price;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.options.PageEnum;
import com.lorlalin.core.ui.widgets.FlowLayout;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * OrderMenuItem options displayer
 * General technique: when need to show a new option, try to create a new UI element.
 * Later on, when need to display another option, try to find the existing UI element
 * (iterate by UI object collection) and reuse it. In case of running out UI objects, CREATE the
 * item and add to the UI object collection.
 */
public class OrderOptionsDisplayer implements Consts {

    /**
     * Pixel sizes converted once from dp; on small screen layouts each gets a smaller dp value, so
     * bubbles and icons shrink.
     */
    private final int m10dp;
    private final int m5dp;
    private final int m2dp;
    private final int m1dp;
    private final int m17dp;
	private BaseOrderActivity mOrderActivity;
    private boolean mDisplaySize;
    private boolean mDisplayCompoundIcons;
    private OnItemClickListener mListener;

    /**
     * Receives the ItemInfo of the bubble that was tapped.
     */
    public static interface OnItemClickListener {
        void onItemClick(ItemInfo itemInfo);
    }

    /**
     * Payload kept in each bubble's view tag and handed to the listener on click; one instance per
     * view is overwritten on each rebind.
     */
    public static class ItemInfo{
        public MenuItem menuItem; //menu item to show
        public OrderMenuItem orderItem; //order menu item to show
        public PageEnum.PageType pageType; //page type
        public Integer optionNum; //page num
        public boolean displaySizeOptions; //indicate if it size or option

    }

	public OrderOptionsDisplayer(BaseOrderActivity activity, OnItemClickListener listener) {
		this.mOrderActivity = activity;
        this.mListener = listener;
        // Only the SMALL size class gets the reduced spacing; every other size class, including
        // undefined, takes the default branch.
        int sizeMask = (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        switch (sizeMask) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                m1dp = Utils.dpToPx(mOrderActivity, 1.0F);
                m2dp = Utils.dpToPx(mOrderActivity, 1.0F);
                m5dp = Utils.dpToPx(mOrderActivity, 2.0F);
                m10dp = Utils.dpToPx(mOrderActivity, 4.0F);
                m17dp = Utils.dpToPx(mOrderActivity, 8.0F);
                break;
            default:
                m1dp = Utils.dpToPx(mOrderActivity, 1.0F);
                m2dp = Utils.dpToPx(mOrderActivity, 2.0F);
                m5dp = Utils.dpToPx(mOrderActivity, 5.0F);
                m10dp = Utils.dpToPx(mOrderActivity, 10.0F);
                m17dp = Utils.dpToPx(mOrderActivity, 17.0F);
                break;
        }
        // Both flags start true; the setters only affect bindings made after they are called.
        mDisplaySize = true;
        mDisplayCompoundIcons = true;
    }

    public void setDisplaySize( boolean displaySize) {
        this.mDisplaySize = displaySize;
    }

    public void setDisplayCompoundIcons(boolean displayCompoundIcons) {
        this.mDisplayCompoundIcons = displayCompoundIcons;
    }

    /**
     * @param orderMenuItem - a data object
     * @param optionsFlowLayout - a container to place options to
     */
    public void displayOptions(OrderMenuItem orderMenuItem, final FlowLayout optionsFlowLayout) {
        // Starts filling at child 0; the returned value is the number of bubbles used.
        int pos = displayOptions(orderMenuItem, optionsFlowLayout, 0);
        // Nothing to show, so the whole container is hidden.
        if(pos==0) optionsFlowLayout.setVisibility(View.GONE); //hide if empty
        else {
            // Hides the children from pos onward that an earlier binding may have used.
            cleanTextItemsTail(optionsFlowLayout, pos);
            optionsFlowLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Recursive worker: pos is the index of the next child to fill, and the return value is the
     * index after the last one filled. Bubbles are placed in this order: size, price-specific
     * options, common options, invalid marker, special instructions, membership code. Nested
     * options are inserted directly after their parent's bubble.
     */
    private int displayOptions(OrderMenuItem orderMenuItem, final FlowLayout optionsFlowLayout, int pos) {
        final Resources res = mOrderActivity.getResources();
        final MenuItem menuItem = orderMenuItem.getMenuItem();
        final Price price = orderMenuItem.getPrice();
        final String specialInstructions = orderMenuItem.getSpecialInstructions();
        TextView txtView;
        // The size bubble appears only when the item has more than one price, e.g. small and
        // large; with a single price there is no choice to show.
        if (this.mDisplaySize && menuItem!=null && menuItem.getPrices().size() > 1) {
            String itemName;
            // With no price chosen, a starred size label is shown instead of the formatted size
            // and amount.
            itemName = (price == null) ? res.getString(R.string.lbl_size_with_star)
                    : String.format(Locale.US, res.getString(R.string.label_for_formatted), price.getSize(), Utils.formatBillPrice(price.getAmount()));

            // To display cal count on menu option below menu size
            if (mOrderActivity.getRestaurant().getPreferences().getDisplayCalCountFlag()) {
                if (null != price
                        && null != price.getCalCount()) {
                    // Appends the calorie count in parentheses after the size text.
                    itemName += ("( " + price.getCalCount() + " )");
                }

            }
            txtView = getTextItem(optionsFlowLayout, pos, R.drawable.arrow_expand_detail);
            setupTextItem(txtView, itemName, menuItem, orderMenuItem, PageEnum.PageType.Size, null, false);
            pos++;
        }

        List<Pair<OrderMenuItem, String>> optionNamePairs=null;

        // Options tied to the selected price are matched against the order item's size options.
        if (price != null) { //here display options specific for price/size
            List<MenuItemOption> priceOptions = price.getOptions();
            List<OrderMenuItem> sizeOptions = orderMenuItem.getSizeOptions();
            if (!priceOptions.isEmpty() && !sizeOptions.isEmpty()) {
                optionNamePairs = getOptionNamePairs(sizeOptions, priceOptions);
            }
        }
        if (optionNamePairs != null) {
            int page = 0;
            // page is the index of the option group. A null pair is a group with nothing selected;
            // it still advances page, so page keeps matching the group index. For example, groups
            // A, B, C with only C chosen give pairs [null, null, C], and C's bubble gets page 2.
            for (Pair<OrderMenuItem, String> optionNamePair : optionNamePairs) {
                if (optionNamePair == null) {
                    page++;
                    continue;
                }
                OrderMenuItem option = optionNamePair.first;
                String name = optionNamePair.second;
                // A name equal to this literal, ignoring case, is shown as the order line's
                // special instructions.
                if ("**keypad food".equalsIgnoreCase(name)) {
                    name = specialInstructions;
                }
                txtView = getTextItem(optionsFlowLayout, pos, menuItem == null ? 0 : R.drawable.arrow_expand_detail);
                // Marked as a size option (true), unlike the common options below.
                setupTextItem(txtView, name, menuItem, orderMenuItem, PageEnum.PageType.Option, page, true);
                pos++;
                List<OrderMenuItem> nestedOptions = option.getAllOptions();
                if (!nestedOptions.isEmpty()) {
                    // Recursion places the nested option's own bubbles right after this one and
                    // returns the advanced index.
                    pos = displayOptions(option, optionsFlowLayout, pos);
                }
                page++;
            }
        }

        optionNamePairs=null;
        List<OrderMenuItem> commonOptions = orderMenuItem.getCommonOptions();
        // With no menu item there are no groups to match, so one pair is added per unit of
        // quantity. A quantity of 3 gives three identical bubbles, and no null placeholders occur,
        // so page advances once per bubble.
        if (menuItem == null) {
            if (commonOptions.size() > 0) {
                optionNamePairs = new ArrayList<>();
                for (OrderMenuItem menuItemOption : commonOptions) {
                    for (int i = 0; i < menuItemOption.getOrderItemQuantity(); i++) {
                        optionNamePairs.add(Pair.create(menuItemOption, menuItemOption.getFormattedName(false)));
                    }
                }
            }
        } else {
            List<MenuItemOption> menuItemOptions;
            menuItemOptions = menuItem.getOptions();
            if (menuItemOptions.size() > 0) {
                optionNamePairs = getOptionNamePairs(commonOptions, menuItemOptions);
            }
        }
        if (optionNamePairs != null) {
            int page=0;
            for (Pair<OrderMenuItem, String> optionNamePair : optionNamePairs) {
                if (optionNamePair == null) {
                    page++;
                    continue;
                }
                OrderMenuItem option = optionNamePair.first;
                String name = optionNamePair.second;

                if("**keypad food".equalsIgnoreCase(name)){
                    name = specialInstructions;
                }
                txtView = getTextItem(optionsFlowLayout, pos, menuItem == null ? 0 : R.drawable.arrow_expand_detail);
                setupTextItem(txtView, name, menuItem, orderMenuItem, PageEnum.PageType.Option, page, false);
                pos++;
                List<OrderMenuItem> nestedOptions = option.getAllOptions();
                if (!nestedOptions.isEmpty()) {
                    pos = displayOptions(option, optionsFlowLayout, pos);
                }
                page++;
            }
            // Only added when at least one option pair exists; the marker opens option page 0.
            if (commonOptions != null && isContainsNotValidOptions(commonOptions)) {
                txtView = getTextNotValidItem(optionsFlowLayout, pos, (menuItem == null) ? 0 : R.drawable.arrow_expand_detail);
                setupTextItem(txtView, mOrderActivity.getString(R.string.title_update_my_options), menuItem, orderMenuItem, PageEnum.PageType.Option, 0, false);
                pos++;
            }
        }

        // With no menu item, the instructions text itself is shown; otherwise a fixed label is
        // shown, and only for customizable items.
        if (!TextUtils.isEmpty(specialInstructions) && (menuItem == null || menuItem.isCustomizable())) {
            txtView = getTextItem(optionsFlowLayout, pos, R.drawable.ic_special_instructions_white);
            setupTextItem(txtView, menuItem==null?specialInstructions:res.getString(R.string.label_special_instructions),
                    menuItem, orderMenuItem, PageEnum.PageType.SpecialInstruction, null, false);
            pos++;
        }

        // Shown with the same icon as special instructions, but tagged with the membership-code
        // page type.
        String membershipCode  = orderMenuItem.getMembershipCode();
        if (!TextUtils.isEmpty(membershipCode)) {
            // Set membership code if there is membership at top if ordered
            txtView = getTextItem(optionsFlowLayout, pos, R.drawable.ic_special_instructions_white);
            setupTextItem(txtView, membershipCode,
                    menuItem, orderMenuItem, PageEnum.PageType.MembershipCode, null, false);
            pos++;
        }
        return pos;
    }

    /**
     * Returns true if any option, or any option returned by its getAllNestedOptions, reports
     * itself invalid; an empty list gives false.
     */
    private boolean isContainsNotValidOptions(List<OrderMenuItem> options) {
        for (OrderMenuItem option : options) {
            if (!option.isValidOption()) {
                return true;
            }
            List<OrderMenuItem> nestedOptions = option.getAllNestedOptions();
            for (OrderMenuItem nestedOption : nestedOptions) {
                if (!nestedOption.isValidOption()) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Builds one entry per menu option group, in group order. Each order option whose menu item id
     * equals the id of an item in the group counts toward that group: quantities are summed, and
     * the last match supplies the option and the name. A group with no match gives a null
     * placeholder.
     */
    private List<Pair<OrderMenuItem, String>> getOptionNamePairs(List<OrderMenuItem> options, List<MenuItemOption> menuItemOptions) {
        List<Pair<OrderMenuItem, String>> optionNamePairs = new ArrayList<>();
        for (MenuItemOption menuItemOption : menuItemOptions) { //iterate over menu item options
            OrderMenuItem option=null;
            String optionName=null;
            int num=0;
            // The inner break stops only the scan of the group's items, so the outer loop keeps
            // checking every order option.
            for (OrderMenuItem orderOption: options) { //iterate over order item options
                for (MenuItem mi: menuItemOption.getItems()) { //iterate over menu item sub-items
                    if (orderOption.getMenuItemId() == mi.getId()) {
                        option = orderOption;
                        optionName = mi.getName();
                        num += option.getOrderItemQuantity();
                        break;
                    }
                }
            }
            if (num==0) {
                optionNamePairs.add(null);
                continue;
            }
            // Several units switch to a count plus the group name. Two matched options of quantity
            // 1 in group "Sauces" give "2 Sauces"; a single unit keeps the item's own name.
            if(num>1) optionName = num + " " + menuItemOption.getName();
            optionNamePairs.add(Pair.create(option, optionName));
        }
        return optionNamePairs;
    }


    /**
     * Same as getTextItem, but the text and icon are red. The text colour is set on every call,
     * so a reused view turns red too.
     */
    private TextView getTextNotValidItem(FlowLayout optionsFlowLayout, int pos, int cResId){
        TextView textView;
        int color;
        final Resources res = mOrderActivity.getResources();
        // The same red is used for the text and the tint of the compound icon.
        color = ContextCompat.getColor(mOrderActivity, android.R.color.holo_red_dark);
        if (pos >= optionsFlowLayout.getChildCount()) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    (int) res.getDimension(R.dimen.items_detail_discription_fragment_coptions_height) + 20);
            lp.setMargins(m2dp, m5dp, m2dp, m5dp);
            textView = new TextView(mOrderActivity);
            textView.setLayoutParams(lp);
            textView.setPadding(0, m5dp, m5dp, m5dp);
            textView.setTextColor(color);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.option_bubble_text_size));
            textView.setBackgroundResource(R.drawable.options_border_order_screen);
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTypeface(FontFactory.getInstance().getTypeface(mOrderActivity, FontFactory.FONT_MAIN_TEXT_LIGHT));
            // The click listener is attached only when the view is created, so a view created
            // while no listener is set never gets one.
            if(mListener!=null) textView.setOnClickListener(mOnClickListener);
            optionsFlowLayout.addView(textView, lp);
        } else {
            textView = (TextView) optionsFlowLayout.getChildAt(pos);
            textView.setVisibility(View.VISIBLE);
        }
        //set options compound icon and font colour
        textView.setTextColor(color);
        if (mDisplayCompoundIcons && cResId != 0) {
            Drawable img = res.getDrawable(cResId);
            img.mutate().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            img.setBounds(m5dp, m1dp, m17dp, 2 * m5dp);
            textView.setCompoundDrawables(null, null, img, null);
        } else {
            textView.setCompoundDrawables(null, null, null, null);
        }
        return textView;
    }

    /**
     * Because callers advance pos one at a time, pos equals the child count whenever a view is
     * created, so appending puts it at index pos. On reuse, the cast assumes every child is a
     * TextView.
     */
    private TextView getTextItem(FlowLayout optionsFlowLayout, int pos, int cResId){
        TextView textView;
        final int color = ContextCompat.getColor(mOrderActivity, R.color.lighter_text_color);
        final Resources res = mOrderActivity.getResources();
        if (pos >= optionsFlowLayout.getChildCount()) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    (int) res.getDimension(R.dimen.items_detail_discription_fragment_coptions_height)+20);
            lp.setMargins(m2dp, m5dp, m2dp, m5dp);
            textView = new TextView(mOrderActivity);
            textView.setLayoutParams(lp);
            textView.setPadding(0, m5dp, m5dp, m5dp);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.option_bubble_text_size));
            textView.setBackgroundResource(R.drawable.options_border_order_screen);
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTypeface(FontFactory.getInstance().getTypeface(mOrderActivity, FontFactory.FONT_MAIN_TEXT_LIGHT));
            if(mListener!=null) textView.setOnClickListener(mOnClickListener);
            optionsFlowLayout.addView(textView, lp);
        } else {
            textView = (TextView) optionsFlowLayout.getChildAt(pos);
            textView.setVisibility(View.VISIBLE);
        }
        //set options compound icon and font colour
        textView.setTextColor(color);
        if (mDisplayCompoundIcons && cResId != 0) {
            Drawable img = res.getDrawable(cResId);
            // mutate keeps the tint from changing other drawables loaded from the same resource.
            img.mutate().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            // On normal screens the icon spans 5 to 17 dp across and 1 to 10 dp down, which is 12
            // by 9 dp.
            img.setBounds(m5dp, m1dp, m17dp, 2 * m5dp);
            textView.setCompoundDrawables(null, null, img, null);
        } else {
            textView.setCompoundDrawables(null, null, null, null);
        }
        return textView;
    }

    /**
     * Sets the text and, when a listener exists, overwrites the view's tagged ItemInfo so a reused
     * view reports its new item.
     */
    private void setupTextItem(TextView txtItem, String itemName, MenuItem menuItem, OrderMenuItem orderItem, PageEnum.PageType pageType, Integer optionNum, boolean displaySizeOptions){
        txtItem.setText(itemName);
        if(mListener!=null) {
            ItemInfo ii = (ItemInfo) txtItem.getTag();
            if (ii == null) {
                ii = new ItemInfo();
                txtItem.setTag(ii);
            }
            ii.menuItem = menuItem;
            ii.orderItem = orderItem;
            ii.pageType = pageType;
            ii.optionNum = optionNum;
            ii.displaySizeOptions = displaySizeOptions;
        }
    }

    /**
     * GONE rather than removal, so later bindings can reuse these views.
     */
    private void cleanTextItemsTail(FlowLayout optionsFlowLayout, int pos){
        int count = optionsFlowLayout.getChildCount();
        for (int i = pos; i < count; i++) {
            optionsFlowLayout.getChildAt(i).setVisibility(View.GONE);
        }
    }

    /**
     * Shared by every bubble; it forwards the ItemInfo that setupTextItem put in the view's tag.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ItemInfo ii = (ItemInfo) v.getTag();
            mListener.onItemClick(ii);
        }
    };

}

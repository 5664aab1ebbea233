/*
 * Shows a menu item's price sizes as a grid of tiles and records the chosen size on the order item
 * held by the host activity. onCreateView reads the arguments, restores or seeds mSelectedPrice,
 * and installs a MenuItemSizeTileAdapter that reads prices and the current selection from that
 * same order item. A tap goes from onItemClick to chooseItem. A price without nested options is
 * set directly and the activity confirms. A price with options is applied to a copy of the order
 * item, clears earlier size options if the size changed, and opens a further fragment for those
 * options. onActivityResult with request code 0 takes back an order item and reapplies the stored
 * price; the host must implement OrderHolder, and chooseItem also casts it to
 * MenuItemOptionsTileActivity.
 */
package com.lorlalin.core.options.tile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.Price;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.fragments.BaseFragment;
import com.lorlalin.core.fragments.OrderHolder;
import com.lorlalin.core.options.tile.adapter.MenuItemSizeTileAdapter;

import java.util.List;

public class MenuItemSizeFragment extends BaseFragment<BaseActivity> implements Consts, AdapterView.OnItemClickListener {

    private TextView mToppingsView;
    /**
     * When true, the size and toppings row is hidden and chooseItem ignores taps.
     */
    private boolean mIsBrowseOnly;
    private TextView mWarningView;
    private GridView mListView;
    /**
     * Starts empty; onCreateView replaces it with the "title" argument, which is null if that
     * argument was never set.
     */
    private String mTitleMessage = "";

    /**
     * The size treated as chosen; chooseItem compares its id with the tapped price to detect a
     * size change, and it is saved across recreation.
     */
    private Price mSelectedPrice;


    /**
     * Only the key's presence is checked: a successful result then confirms the order, and any
     * other result finishes the activity.
     */
    private static final String KEY_NAV_TO_OPT_NUM = "NAV_TO_OPT_NUM";
    private static final String KEY_SELECTED_PRICE = "SELECTED_PRICE";

    private static final String EXTRA_ACCENT_COLOR = "accent_colour";

    public MenuItemSizeFragment() {
    }

    /**
     * The option number is stored only when non-null, so containsKey on the arguments tells
     * whether it was supplied.
     */
    public static MenuItemSizeFragment newInstance(MenuItem mi, boolean browseOnly, Integer navigateToOptionNum, String title, int accentColor) {
        MenuItemSizeFragment fragment = new MenuItemSizeFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putParcelable("menuItem", mi); // TODO: do we need another copy?
        args.putBoolean("isBrowseOnly", browseOnly);
        args.putInt(EXTRA_ACCENT_COLOR, accentColor);
        if (navigateToOptionNum != null) {
            args.putInt(KEY_NAV_TO_OPT_NUM, navigateToOptionNum);
        }

        fragment.setArguments(args);

        return fragment;
    }

    public String getTitle() {
        return mTitleMessage;
    }

    /**
     * Shows the message as a red warning in place of the toppings text; it dereferences views set
     * in onCreateView, so calling it earlier fails.
     */
    @Override
    public void setTitle(String message) {
        mToppingsView.setVisibility(View.GONE);
        mWarningView.setVisibility(View.VISIBLE);
        mWarningView.setText(message);
        mWarningView.setTextColor(0xffff0000);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_item_size_tile, container, false);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The host activity must implement OrderHolder or this cast throws.
            OrderMenuItem orderItem = ((OrderHolder) activity).getOrderItem();
            int accentColor = 0;
            Bundle args = getArguments();
            if (args != null) {
                mIsBrowseOnly = args.getBoolean("isBrowseOnly", false);
                accentColor = args.getInt(EXTRA_ACCENT_COLOR);
                mTitleMessage = args.getString("title");
            }

            // A price restored from saved state takes precedence over the order item's price, so a
            // selection survives recreation.
            if (savedInstanceState != null) {
                mSelectedPrice = savedInstanceState.getParcelable(KEY_SELECTED_PRICE);
            } else {
                mSelectedPrice = orderItem.getPrice();
            }

            RelativeLayout sizeToppingsLayout = (RelativeLayout) view.findViewById(R.id.size_toppings_layout);
            if (mIsBrowseOnly) {
                sizeToppingsLayout.setVisibility(View.GONE);
            }

            mToppingsView = (TextView) view.findViewById(R.id.option_toppings);
            mWarningView = (TextView) view.findViewById(R.id.option_error);
            TextView titleView = (TextView) view.findViewById(R.id.option_title);
            titleView.setText(mTitleMessage);

            mListView = (GridView) view.findViewById(R.id.list);

            // The restaurant stays null unless the host is MenuItemOptionsTileActivity; the
            // adapter then omits calorie counts.
            Restaurant restaurant = null;
            if (activity instanceof MenuItemOptionsTileActivity) {
                restaurant = ((MenuItemOptionsTileActivity) activity).getRestaurant();
            }
            mListView.setAdapter(new MenuItemSizeTileAdapter(getBaseActivity(), restaurant, accentColor));

            mListView.setOnItemClickListener(this);
        }

        return view;
    }


    public void chooseItem(Price price) {
        if (!mIsBrowseOnly) {

            MenuItemOptionsTileActivity activity = (MenuItemOptionsTileActivity) getBaseActivity();
            OrderMenuItem orderItem = activity.getOrderItem();
            MenuItem menuItem = orderItem.getMenuItem();

            // True only when an earlier selection exists and has a different id: with selected id
            // 5, tapping id 7 gives true, while tapping 5 again or choosing with no prior
            // selection gives false.
            boolean removeSizeOptions = (mSelectedPrice != null && mSelectedPrice.getId() != price.getId());
            boolean chooseNestedOptions = !price.getOptions().isEmpty();
            OrderMenuItem omi;
            // With nested options every edit goes to a copy carrying the original quantity and
            // external id, and that copy is handed to the next fragment.
            if (chooseNestedOptions) { //change will be discarded
                omi = orderItem.copyWithOptionDiscards();
                omi.setOrderItemQuantityNew(orderItem.getOrderItemQuantity());
                omi.setExternalId(orderItem.getExternalId());
            } else {
                omi = orderItem;
            }

            List<OrderMenuItem> sizeOptions = omi.getSizeOptions();

            if (removeSizeOptions) {
                // Walks the size options from the end, removing each from the order item and
                // reporting each to the activity.
                for (int i = sizeOptions.size() - 1; i >= 0; i--) {
                    OrderMenuItem item = sizeOptions.get(i);
                    omi.removeOption(item);
                    activity.removeSizeOptions(item);
                }

                activity.removeSizeOptions(null);


            }
            // Builds a non-customizable copy of the menu item whose options are the chosen price's
            // options, so the next fragment offers only those.
            if (chooseNestedOptions) {
                omi.setPrice(price);
                mSelectedPrice = price;

                Restaurant restaurant = activity.getRestaurant();
                int menuType = activity.getMenuType();
                MenuItem mi = new MenuItem();
                MenuItem.copyMenuItem(menuItem, mi, false, false);
                mi.setOptions(price.getOptions());
                mi.setCustomizable(false);

                // Also sets the price on the activity's own order item and refreshes the grid, so
                // the check mark moves before the nested fragment appears.
                choosePrice(price);

                activity.addFragment(12, restaurant, menuType, mi, null, null, omi, mIsBrowseOnly, false, true);

            } else {
                choosePrice(price);

            }
            // A size without nested options completes the choice at once.
            if (!chooseNestedOptions) {
                activity.confirm(false);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            OrderMenuItem orderItem = ((OrderHolder) activity).getOrderItem();
            MenuItem menuItem = orderItem.getMenuItem();
            // The position indexes the same price list the adapter reads, so it matches the tapped
            // tile.
            Price price = menuItem.getPrices().get(position);

            chooseItem(price);

            // A successful tap clears any warning shown by setTitle and brings back the toppings
            // text.
            if (mWarningView != null && mToppingsView != null) {
                if (mWarningView.getVisibility() == View.VISIBLE) {
                    mWarningView.setVisibility(View.GONE);
                    mToppingsView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case 0: {
            FragmentActivity activity = getActivity();
            if (resultCode == Activity.RESULT_OK) {
                OrderMenuItem omi = data.getParcelableExtra("orderItem");
                if (omi == null) {
                    // If the result carried no order item, the one held by the cache manager is
                    // used.
                    omi = getBaseActivity().getCacheManager().getExtraOrderMenuItem();
                }

                // The price is kept aside because setOrderItem swaps in a different order item;
                // choosePrice then reapplies it and sets mSelectedPrice again.
                Price price = mSelectedPrice;
                mSelectedPrice = null;
                if (activity != null) {
                    ((OrderHolder) activity).setOrderItem(omi);
                    choosePrice(price);

                    if (getArguments() != null && getArguments().containsKey(KEY_NAV_TO_OPT_NUM)) {
                        ((MenuItemOptionsTileActivity) activity).confirm(false);
                    }
                }

            } else {
                // A result other than RESULT_OK closes the activity only when it was opened with
                // an option number.
                if (getArguments() != null && getArguments().containsKey(KEY_NAV_TO_OPT_NUM)) {
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }
            break;
        }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Restored in onCreateView before the order item's price is consulted.
        outState.putParcelable(KEY_SELECTED_PRICE, mSelectedPrice);
    }


    /**
     * Sets the price on the holder's order item, which the adapter reads to place the check mark,
     * then refreshes the grid; mListView must already be set by onCreateView.
     */
    private void choosePrice(Price price) {
        OrderHolder activity = (OrderHolder) getActivity();
        if (activity != null) {
            OrderMenuItem orderItem = activity.getOrderItem();
            orderItem.setPrice(price);
        }

        ((MenuItemSizeTileAdapter) mListView.getAdapter()).notifyDataSetChanged();
        mSelectedPrice = price;
    }


}

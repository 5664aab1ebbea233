package com.lorlalin.core.options.newer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.adapters.MenuItemSizeAdapter;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.Price;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.fragments.BaseFragment;
import com.lorlalin.core.fragments.OrderHolder;

import java.util.List;

/**
 * Lists a menu item's prices, or sizes, and writes the user's choice into the order item held by
 * the host activity through OrderHolder. A price without nested options is set and confirmed at
 * once. A price with nested options is applied to the object returned by copyWithOptionDiscards,
 * and a further options page is opened through the activity. Changing to a different size first
 * removes the existing size options from the order item and from the dialog. The selected price
 * survives recreation through saved state, and a result for request code 0 can replace the order
 * item and apply that price again.
 */
public class MenuItemSizeFragment extends BaseFragment<BaseActivity> implements Consts,
        AdapterView.OnItemClickListener {



    private static final String KEY_SELECTED_PRICE = "SELECTED_PRICE";
    private static final String KEY_NAV_TO_OPT_NUM = "NAV_TO_OPT_NUM";
    private static final String EXTRA_ACCENT_COLOR = "accent_colour";
    private ListView mListView;
    private Price mSelectedPrice;
    private boolean mIsBrowseOnly;
    private TextView mToppingsView;
    private TextView mWarningView;


    /**
     * Starts empty; onCreateView replaces it with the "title" argument, which is null if none was
     * put.
     */
    private String mTitleMessage = "";

    public static MenuItemSizeFragment newInstance(MenuItem mi, boolean browseOnly,
                                                   Integer navigateToOptionNum, String title,
                                                   int accentColor) {
        MenuItemSizeFragment fragment = new MenuItemSizeFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putParcelable("menuItem", mi);
        args.putBoolean("isBrowseOnly", browseOnly);
        args.putInt(EXTRA_ACCENT_COLOR, accentColor);
        // Only whether this key exists matters to onActivityResult; its value is never read here.
        if (navigateToOptionNum != null) {
            args.putInt(KEY_NAV_TO_OPT_NUM, navigateToOptionNum);
        }
        fragment.setArguments(args);
        return fragment;
    }

    public String getTitle(){
        return mTitleMessage;
    }

    @Override
    public void setTitle(String message){
        mToppingsView.setVisibility(View.GONE);
        mWarningView.setVisibility(View.VISIBLE);
        mWarningView.setText(message);
        mWarningView.setTextColor(Color.RED);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_menu_item_size, container, false);
        FragmentActivity activity = getActivity();
        // Without an attached activity the inflated view is returned with no adapter or listener,
        // and mListView stays null.
        if (activity != null) {

            OrderMenuItem orderItem = ((OrderHolder) activity).getOrderItem();
            final Bundle args = getArguments();
            int accentColor = 0;
            if (args != null) {
                mIsBrowseOnly = args.getBoolean("isBrowseOnly", false);
                accentColor = args.getInt(EXTRA_ACCENT_COLOR);
                mTitleMessage = args.getString("title");
            }

            // A restored price takes priority over the order item's current price, so a selection
            // survives recreation.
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

            mListView = (ListView) view.findViewById(R.id.list);
            Restaurant restaurant = null;
            // Any other OrderHolder host gives the adapter a null restaurant.
            if (activity instanceof MenuItemOptionsNewerActivity) {
                restaurant = ((MenuItemOptionsNewerActivity) activity).getRestaurant();
            }
            mListView.setAdapter(new MenuItemSizeAdapter(getBaseActivity(), restaurant, accentColor));
            mListView.setOnItemClickListener(this);
        }
        return view;
    }

    /**
     * Does nothing in browse-only mode. Otherwise the host must be a MenuItemOptionsNewerActivity,
     * because of the cast below.
     */
    public void chooseItem(Price price) {
        if (!mIsBrowseOnly) {
            MenuItemOptionsNewerActivity activity = (MenuItemOptionsNewerActivity) getBaseActivity();
            OrderMenuItem orderItem = activity.getOrderItem();
            MenuItem menuItem = orderItem.getMenuItem();

            // Size options are removed only when a previous selection exists and its id differs.
            // For example, with id 3 selected, picking id 3 keeps them and picking id 4 removes
            // them.
            boolean removeSizeOptions = mSelectedPrice != null && mSelectedPrice.getId() != price.getId();
            boolean chooseNestedOptions = !price.getOptions().isEmpty();

            OrderMenuItem omi;
            if (chooseNestedOptions) {
                // With nested options the changes go to the object returned by
                // copyWithOptionDiscards, which is given the held item's quantity and external id.
                // Without nested options the held item is edited directly.
                omi = orderItem.copyWithOptionDiscards();
                omi.setOrderItemQuantityNew(orderItem.getOrderItemQuantity());
                omi.setExternalId(orderItem.getExternalId());
            } else {
                omi = orderItem;
            }

            final List<OrderMenuItem> sizeOptions = omi.getSizeOptions();

            if (removeSizeOptions) {
                // Walks from the end so the indexes still to be visited stay valid if removing an
                // option shrinks this list.
                for (int i = sizeOptions.size() - 1; i >= 0; i--) {
                    OrderMenuItem item = sizeOptions.get(i);
                    omi.removeOption(item);
                    activity.removeSizeOptions(item);
                }
                // The final null call makes the dialog drop its size-options page even when the
                // list was empty.
                activity.removeSizeOptions(null);
            }

            if (chooseNestedOptions) {
                omi.setPrice(price);
                mSelectedPrice = price;

                Restaurant restaurant = activity.getRestaurant();
                final int menuType = activity.getMenuType();
                // The nested page gets a menu item built from the current one, with its options
                // replaced by the price's options and customizing turned off. It is passed with
                // request code 12 and sizeOptions set to true.
                MenuItem mi = new MenuItem();
                MenuItem.copyMenuItem(menuItem, mi, false, false);
                mi.setOptions(price.getOptions());
                mi.setCustomizable(false);
                // Sets the price on the held order item, which may differ from omi, and refreshes
                // the list before the nested page is added.
                choosePrice(price);
                activity.addFragment(12, restaurant,
                        menuType, mi, null, null, omi, mIsBrowseOnly, false, true);
            } else {
                choosePrice(price);
            }

            // Only the plain-price path confirms right away; the nested path leaves confirming to
            // the page it opened.
            if (!chooseNestedOptions) {
                activity.confirm(false);
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentActivity activity = getActivity();

        if (activity != null) {

            final OrderMenuItem orderItem = ((OrderHolder) activity).getOrderItem();
            MenuItem menuItem = orderItem.getMenuItem();

            // The row position is used as a direct index into the menu item's price list.
            final Price price = menuItem.getPrices().get(position);
            chooseItem(price);
            // Picking a size clears any warning shown by setTitle.
            if(mWarningView !=null && mToppingsView != null && mWarningView.getVisibility()==View.VISIBLE){
                mWarningView.setVisibility(View.GONE);
                mToppingsView.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                final FragmentActivity activity = getActivity();

                // On success the returned order item, or the cached one, becomes the held item and
                // the pending price is applied to it again. If the fragment was created with an
                // option number to navigate to, it confirms at once. On any other result with that
                // argument, the activity is finished.
                if (resultCode == Activity.RESULT_OK) {
                    OrderMenuItem omi = data.getParcelableExtra("orderItem");
                    if (omi == null) {
                        omi = getBaseActivity().getCacheManager().
                                getExtraOrderMenuItem();
                    }
                    final Price price = mSelectedPrice;
                    // Cleared here, then set again by choosePrice below, which only happens when
                    // an activity is attached.
                    mSelectedPrice = null;
                    if (activity != null) {
                        ((OrderHolder) activity).setOrderItem(omi);
                        choosePrice(price);
                        if (getArguments() != null &&
                                getArguments().containsKey(KEY_NAV_TO_OPT_NUM)) {
                            ((MenuItemOptionsNewerActivity) activity).confirm(false);
                        }
                    }
                } else {
                    if (getArguments() != null && getArguments().containsKey(KEY_NAV_TO_OPT_NUM)) {
                        //finish this activity because we had navigated here
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }
                break;


        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreateView restore the choice instead of reading the order item's price.
        outState.putParcelable(KEY_SELECTED_PRICE, mSelectedPrice);
    }

    /**
     * The price is set on the held order item only when an activity is attached, but the list
     * refresh and the recorded selection happen every time. The refresh needs mListView to have
     * been created.
     */
    private void choosePrice(Price price) {
        if ((OrderHolder) getActivity() != null) {
            OrderMenuItem orderItem = ((OrderHolder) getActivity()).getOrderItem();
            orderItem.setPrice(price);
        }
        ((MenuItemSizeAdapter) mListView.getAdapter()).notifyDataSetChanged();
        mSelectedPrice = price;
    }


}

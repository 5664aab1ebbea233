/*
 * Lists a menu item's prices as sizes and writes the tapped price onto the order item that the
 * host activity holds. If the price has nested options, it builds a temporary order item and menu
 * item copy and asks the host to add an options page for them; otherwise it confirms through the
 * host. mSelectedPrice tracks the current choice: it is restored from saved state or read from the
 * order item, and later compared by id to decide whether old size options must be dropped. In
 * browse-only mode the size/toppings area is hidden and taps change nothing.
 */
package com.lorlalin.core.options.old;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.lorlalin.core.options.PageEnum;

import java.util.List;

/**
 * Size (price) page of the item options flow. The host activity must implement OrderHolder and
 * MenuItemOptionsFragment.MenuItemOptionsFragmentListener.
 */
public class MenuItemSizeFragment extends BaseFragment<BaseActivity> implements Consts, AdapterView.OnItemClickListener {

    /**
     * Saved-state and argument keys; for KEY_NAV_TO_OPT_NUM only the key's presence is tested
     * later, never its value.
     */
    private static final String KEY_SELECTED_PRICE = "SELECTED_PRICE";
	private static final String KEY_NAV_TO_OPT_NUM = "NAV_TO_OPT_NUM";

	private static final String EXTRA_ACCENT_COLOR = "accent_colour";

	private TextView mToppingsView;

	private TextView mWarningView;

	private int mAccentColor;

	/**
	 * Returns the title message of this page.
	 *
	 * @return the title message
	 */
	public String getTitle() {
		return mTitleMessage;
	}

	/**
	 * Starts empty, so getTitle returns an empty string until onCreateView reads the title
	 * argument.
	 */
	private String mTitleMessage = "";

	private TextView mTitleView;
    private ListView mListView;
	private RelativeLayout mSizeToppingsLayout;


	private boolean mIsBrowseOnly;

    /**
     * Last price chosen; its id is compared with a newly tapped price in chooseItem, and it is
     * written to saved state so it survives recreation.
     */
    private Price mSelectedPrice;

	/**
	 * The option number is stored only when it is non-null, so a missing key marks an ordinary
	 * open rather than a jump to an option page.
	 */
	public static MenuItemSizeFragment newInstance(MenuItem mi, boolean browseOnly,
												   Integer navigateToOptionNum, String title,
												   int accentColor) {

        MenuItemSizeFragment fragment = new MenuItemSizeFragment();
        Bundle args = new Bundle();

		args.putString("title", title);
		args.putParcelable("menuItem", mi);
		args.putBoolean("isBrowseOnly", browseOnly);
		args.putInt(EXTRA_ACCENT_COLOR, accentColor);
		if(navigateToOptionNum != null) {
			args.putInt(KEY_NAV_TO_OPT_NUM, navigateToOptionNum);
		}

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		OrderMenuItem orderItem = ((OrderHolder)getActivity()).getOrderItem();

		Bundle args = getArguments();
        mIsBrowseOnly = args.getBoolean("isBrowseOnly", false);
		mAccentColor = args.getInt(EXTRA_ACCENT_COLOR);


		// A restored selection takes precedence over the order item's own price, which is used
		// only on first creation.
		if (savedInstanceState != null) {
			mSelectedPrice = savedInstanceState.getParcelable(KEY_SELECTED_PRICE);
		} else {
			mSelectedPrice = orderItem.getPrice();
        }

        View view = inflater.inflate(R.layout.fragment_menu_item_size, null);

		mSizeToppingsLayout = (RelativeLayout) view.findViewById(R.id.size_toppings_layout);

        if (mIsBrowseOnly) {
            mSizeToppingsLayout.setVisibility(View.GONE);
        }

		mToppingsView = (TextView) view.findViewById(R.id.option_toppings);
		mWarningView = (TextView) view.findViewById(R.id.option_error);

		mTitleView = (TextView) view.findViewById(R.id.option_title);
        mTitleView.setText(args.getString("title"));
		mTitleMessage = args.getString("title");

		mListView = (ListView) view.findViewById(R.id.list);
		// Stays null when the activity lacks the listener interface, and the adapter is then built
		// with a null restaurant.
		Restaurant restaurant = null;
		if(getActivity() instanceof MenuItemOptionsFragment.MenuItemOptionsFragmentListener) {
			restaurant = ((MenuItemOptionsFragment.MenuItemOptionsFragmentListener) getActivity()).provideRestaurant();
		}
		mListView.setAdapter(new MenuItemSizeAdapter(getBaseActivity(), restaurant, mAccentColor));
		mListView.setOnItemClickListener(this);

		return view;
	}

    /**
     * pageNum is null for list taps; it is forwarded to addFragment, which gets the Option page
     * type only when pageNum is non-null.
     */
    public void chooseItem(Price price, Integer pageNum) {
        if (!mIsBrowseOnly) {
            OrderMenuItem orderItem = ((OrderHolder) getActivity()).getOrderItem();
            MenuItem menuItem = orderItem.getMenuItem();

            // True only when a different price was already selected: previous id 3 and tapped id 5
            // gives true, while a first pick (null) or re-tapping id 3 gives false.
            boolean removeSizeOptions = (mSelectedPrice != null) && (mSelectedPrice.getId() != price.getId());

            // if the price has child options, create a temporary order menu item
            boolean chooseNestedOptions = !price.getOptions().isEmpty();
            // The copy discards options, so quantity and external id are copied back from the held
            // item to keep the temporary item matching it.
            if (chooseNestedOptions) {
                orderItem = orderItem.copyWithOptionDiscards();

                // keep the quantity and the external id
                orderItem.setOrderItemQuantityNew(
                        ((OrderHolder) getActivity()).getOrderItem().getOrderItemQuantity());
                orderItem.setExternalId(
                        ((OrderHolder) getActivity()).getOrderItem().getExternalId());
            }

            MenuItemOptionsFragment.MenuItemOptionsFragmentListener activity =
                    (MenuItemOptionsFragment.MenuItemOptionsFragmentListener) getBaseActivity();

            // Read from orderItem, which at this point may already be the temporary copy rather
            // than the held item.
            List<OrderMenuItem> sizeOptions = orderItem.getSizeOptions();
            if (removeSizeOptions) {
                // remove the old size options
                for (int i = sizeOptions.size() - 1; i >= 0; i--) {
                    OrderMenuItem item = sizeOptions.get(i);
                    orderItem.removeOption(item);
                    activity.removeSizeOptions(item);
                }
                // A final call with null is made after the loop, even when there were no size
                // options to remove.
                activity.removeSizeOptions(null);
            }

            if (chooseNestedOptions) {
                // set the price on the temporary order item
                orderItem.setPrice(price);
                mSelectedPrice = price;

                // add a temporary options page for the order item
                Restaurant restaurant = activity.provideRestaurant();
                int menuType = activity.getMenuType();
                // The page copy gets the price's nested options as its only options and is marked
                // not customizable.
                MenuItem mi = new MenuItem();
                MenuItem.copyMenuItem(menuItem, mi, false, false);
                mi.setOptions(price.getOptions());
                mi.setCustomizable(false);

                // choosePrice writes the price onto the held item, not the temporary copy, and
                // refreshes the list.
                choosePrice(price);

                // The new page is built around the temporary order item, with browse-only off and
                // the size-options flag set.
                activity.addFragment(
                        12, restaurant,
                        menuType, mi,
                        pageNum == null ? null : PageEnum.PageType.Option, pageNum,
                        orderItem, mIsBrowseOnly, false, true);
            } else {
                choosePrice(price);
            }

            // if price has no nested options, go to next page
            if (!chooseNestedOptions) {
                // With no nested options there is no further page, so the flow is confirmed
                // directly.
                activity.confirm(false);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OrderMenuItem orderItem = ((OrderHolder) getActivity()).getOrderItem();
        MenuItem menuItem = orderItem.getMenuItem();
        // The list position is used as an index into the menu item's prices, so the adapter must
        // show prices in that same order.
        Price price = menuItem.getPrices().get(position);

        chooseItem(price, null);

        // clear the error message
        if ((mWarningView != null) && (mToppingsView != null)) {
            // A warning shown by setTitle is swapped back for the toppings label once the user
            // makes a choice.
            if (mWarningView.getVisibility() == View.VISIBLE) {
                mWarningView.setVisibility(View.GONE);
                mToppingsView.setVisibility(View.VISIBLE);
            }
        }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
            // Only request code 0 is handled; other codes fall through with no effect.
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    // The returned item comes from the intent extra, or from the cache manager
                    // when the extra is missing.
                    OrderMenuItem omi = data.getParcelableExtra("orderItem");
					if (omi == null) {
						omi = getBaseActivity().getCacheManager().getExtraOrderMenuItem();
					}

                    // The remembered price is reapplied to the newly installed order item, and
                    // choosePrice sets mSelectedPrice again.
                    Price price = mSelectedPrice;
                    mSelectedPrice = null;

					// set the order item
                    ((OrderHolder) getActivity()).setOrderItem(omi);

                    choosePrice(price);

                    // When the fragment was opened to jump to an option page, a successful result
                    // confirms at once; a cancelled one finishes the activity.
                    if (getArguments().containsKey(KEY_NAV_TO_OPT_NUM)) {
                        ((MenuItemOptionsFragment.MenuItemOptionsFragmentListener) getActivity()).confirm(false);
                    }
                } else {
                    // when opened to navigate to an option page, close the activity

                    if (getArguments().containsKey(KEY_NAV_TO_OPT_NUM)) {
                        getActivity().finish();
                    }
                }

                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(KEY_SELECTED_PRICE, mSelectedPrice);
    }

    /**
     * Writes the price to the held order item and redraws the rows so they reflect the new choice
     * before mSelectedPrice is updated.
     */
    private void choosePrice(Price price) {
        OrderMenuItem orderItem = ((OrderHolder) getActivity()).getOrderItem();
        orderItem.setPrice(price);

		((MenuItemSizeAdapter)mListView.getAdapter()).notifyDataSetChanged();
        mSelectedPrice = price;
    }

	/**
	 * Shows the given message as a warning in place of the toppings label.
	 *
	 * @param message String
	 */
	@Override
	public void setTitle(String message){

		// Hides the toppings label and shows the message in its place in opaque red.
		mToppingsView.setVisibility(View.GONE);
		mWarningView.setVisibility(View.VISIBLE);
		mWarningView.setText(message);
        mWarningView.setTextColor(0xffff0000);
	}

}

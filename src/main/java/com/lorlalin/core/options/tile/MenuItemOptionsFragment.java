/*
 * Shows one option group of a menu item as a grid of tiles and keeps the chosen tiles in step with
 * the order item that the host activity holds. newInstance packs the group, the item and the
 * display flags into arguments, and it seeds the per-tile slots from the order. onCreateView
 * rebuilds the slots after recreation, and init fills the heading, the no-thanks row and the
 * adapter. Taps, the add and remove buttons and nested-option results all pass through
 * checkMenuItem, removeMenuItem and onActivityResult. These methods update three shared pieces of
 * state together: the slot array, the name-to-count map and the running checked total, and the
 * adapter draws each tile from that map and the order.
 */
package com.lorlalin.core.options.tile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.adapters.BaseListAdapter;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.MenuItemOption;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.Price;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.fragments.BaseFragment;
import com.lorlalin.core.fragments.OrderHolder;
import com.lorlalin.core.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host is cast to MenuItemOptionsFragmentListener in onAttach and to OrderHolder wherever the
 * order is read. Taps that confirm a group or open nested options also cast it to
 * MenuItemOptionsTileActivity, so the host must be all three.
 */
public class MenuItemOptionsFragment extends BaseFragment<BaseActivity> implements AdapterView.OnItemClickListener, Consts, View.OnClickListener, QuantityButtonListener
{
    private TextView mOptionErrorMessage;
    /**
     * Bundle key under which onSaveInstanceState stores the no-thanks flag and onCreateView reads
     * it back.
     */
    private static final String KEY_NO_THANKS_CHECKED = "NO_THANKS_CHECKED";

    /**
     * Title from the arguments; it stays empty until onCreateView reads them.
     */
    private String mTitleMessage = "";
    private MenuItemOption mMenuItemOption;
    private MenuItem mMenuItem;

    private RelativeLayout mOptionToppingsLayout;
    private GridView mListView;
    private TextView mOptionToppings;
    private ItemDetailOptionsListAdapter mAdapter;
    /**
     * One slot per item of the group, at the same index as getItems(). A slot holds the order
     * entry for that item, or null when the item is not chosen.
     */
    private OrderMenuItem[] options;
    /**
     * Chosen count per item name, and items that share a name share one entry. The adapter reads
     * and changes this same map, so both sides see each change at once.
     */
    private HashMap<String, Integer> mOptionsNames;

    /**
     * Running total of chosen quantities in this group, compared with the group's maximum in
     * checkMenuItem.
     */
    private int mCheckedCount;
    private boolean mIsBrowseOnly;
    /**
     * Set when the user picks no-thanks for this group. Any tile selection clears it when the
     * no-thanks row is shown.
     */
    private boolean mNoThanksChecked = false;
    /**
     * Chooses whether the order's size options or its common options back this group, both here
     * and in the adapter.
     */
    private boolean mSizeOptions;
    LinearLayout noThanksHeader;

    private MenuItemOptionsFragmentListener mListener;
    /**
     * Check mark of the no-thanks row. It stays null when init hides the row.
     */
    private RelativeLayout mNoThanksCheckView;
    private int mAccentColor;

    /**
     * The no-thanks flag and the slots are set on the new instance itself, not in the arguments.
     * initOptions runs before the fragment is attached, so getActivity() is null there and its
     * finish step is skipped. onCreateView's argument branch reads the flag again from the order
     * but keeps these slots.
     */
    public static MenuItemOptionsFragment newInstance(MenuItemOption pMenuItemOption, MenuItem pMenuItem, OrderMenuItem orderItem, boolean pBrowseOnly, boolean pSizeOptions, String pTitle, int pAccentColor)
    {
        MenuItemOptionsFragment mif = new MenuItemOptionsFragment();
        Bundle args = new Bundle();
        args.putParcelable("menuItemOption", pMenuItemOption);
        args.putParcelable("menuItem", pMenuItem);
        args.putString("title", pTitle);
        args.putInt("accentColor", pAccentColor);
        args.putBoolean("isBrowseOnly", pBrowseOnly);
        args.putBoolean("SIZE_OPTIONS", pSizeOptions);
        mif.setArguments(args);

        if(orderItem != null && orderItem.isOptionDiscarded(pMenuItemOption))
        {
            mif.mNoThanksChecked = true;
        }

        mif.initOptions(pMenuItemOption, orderItem, pSizeOptions);

        return mif;
    }

    public MenuItemOption getMenuItemOption()
    {
        return mMenuItemOption;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // A host that lacks the listener fails here with a message naming it, instead of failing
        // later at the first shakeDialog or provideRestaurant call.
        try
        {
            mListener = (MenuItemOptionsFragmentListener) context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement MenuItemOptionsFragmentListener");
        }
    }


    public String getTitle()
    {
          return mTitleMessage;
    }

    @Override
    public void setTitle(String message)
    {
        mOptionToppings.setVisibility(View.GONE);
        mOptionErrorMessage.setVisibility(View.GONE);
        mOptionErrorMessage.setVisibility(View.VISIBLE);
        mOptionErrorMessage.setTextColor(Color.RED);
        mOptionErrorMessage.setText(message);
    }

    public boolean isSizeOptions()
    {
        return mSizeOptions;
    }

    public interface MenuItemOptionsFragmentListener
    {
        void shakeDialog();
        Restaurant provideRestaurant();
    }

    /**
     * Rebuilds the slots, the name map and the checked total from the order. Each item name starts
     * at 0. Each item then takes the first order entry with its menu item id, and that entry's
     * quantity becomes the name's count and adds to the total. Example: with items A and B and an
     * order holding A at quantity 2, the slots are [A entry, null], the map is {A:2, B:0} and the
     * total is 2.
     */
    private void initOptions(MenuItemOption menuItemOption, OrderMenuItem orderItem, boolean pSizeOptions)
    {
        int size = menuItemOption.getItems().size();

        options = new OrderMenuItem[size];

        mOptionsNames = new HashMap<>();
        mCheckedCount = 0;

        for (int i = 0; i < options.length; i++)
        {
            MenuItem mi = menuItemOption.getItems().get(i);
            // Duplicate item names collapse into one key here, so such items later share a count.
            mOptionsNames.put(mi.getName(), 0);

        }

        // Without an order item no slot is filled, and an attached fragment finishes its activity.
        if(orderItem == null)
        {
            if(getActivity() != null)
            {
                getActivity().finish();
            }
            return;
        }

        List<OrderMenuItem> list;
        // Uses the same list choice as the adapter's getView, so the slots agree with what the
        // tiles show.
        if (pSizeOptions)
            list = orderItem.getSizeOptions();
        else
            list = orderItem.getCommonOptions();


        for (int i = 0; i < options.length; i++)
        {
            MenuItem mi = menuItemOption.getItems().get(i);
            for (OrderMenuItem omi : list)
            {
                if (omi.getMenuItemId() == mi.getId())
                {
                    options[i] = omi;

                    // The count is keyed by the order entry's name, and only when that name is one
                    // of the group's item names.
                    if (mOptionsNames.containsKey(omi.getName()))
                    {
                        mOptionsNames.put(omi.getName(), omi.getOrderItemQuantity());
                        mCheckedCount += omi.getOrderItemQuantity();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_menu_item_options_tile, container, false);

        // The host must be an OrderHolder. When its order item is null, the activity is finished
        // below before the grid is set up.
        OrderMenuItem mOrderItem =((OrderHolder)getActivity()).getOrderItem();
        mOptionToppingsLayout = (RelativeLayout) view.findViewById(R.id.option_toppings_layout);
        mOptionToppings = (TextView) view.findViewById(R.id.option_toppings);
        mOptionErrorMessage = (TextView) view.findViewById(R.id.option_error);

        mListView = (GridView) view.findViewById(R.id.fragment_list_view);
        TextView optionTitle = (TextView) view.findViewById(R.id.option_title);
        Bundle b = getArguments();

        if (b != null)
        {
            optionTitle.setText(b.getString("title"));
            mAccentColor = b.getInt("accentColor");
            mTitleMessage = b.getString("title");
            mIsBrowseOnly = b.getBoolean("isBrowseOnly", false);
            mSizeOptions = b.getBoolean("SIZE_OPTIONS", false);
        }

        if(savedInstanceState != null)
        {
            // Only the option, the menu item and the no-thanks flag are written in onSaveInstanceState.
            // Selections and counts are rebuilt from the order item by initOptions.
            mMenuItemOption = savedInstanceState.getParcelable("menuItemOption");
            mMenuItem = savedInstanceState.getParcelable("menuItem");
            mNoThanksChecked = savedInstanceState.getBoolean(KEY_NO_THANKS_CHECKED);

            if(mOrderItem == null)
            {
                getActivity().finish();
                return view;
            }

            initOptions(mMenuItemOption, mOrderItem, mSizeOptions);
        }
        else if(b != null)
        {
            mMenuItemOption = b.getParcelable("menuItemOption");
            mMenuItem = b.getParcelable("menuItem");
            if(mOrderItem == null)
            {
                getActivity().finish();
                return view;
            }
            // In this branch the no-thanks flag is taken from the order rather than from
            // newInstance, while the slots that newInstance built are kept as they are.
            mNoThanksChecked = mOrderItem.isOptionDiscarded(mMenuItemOption);
        }
        else
            mListView.setAdapter(null);

        init(view);

        return view;
    }

    /**
     * Fills the heading, the no-thanks row and the grid adapter. It does nothing when the group is
     * missing or has no items.
     */
    private void init(View view)
    {
        if(mMenuItemOption == null)
            return;

        List<MenuItem> mis = mMenuItemOption.getItems();

        if (null != mis && mis.size() > 0)
        {
            if (mIsBrowseOnly)
            {
                // In browse-only mode the heading is hidden and the tap highlight is transparent,
                // because taps there select nothing and only open nested options.
                mOptionToppingsLayout.setVisibility(View.GONE);
                mListView.setSelector(new ColorDrawable(getResources().getColor(R.color.transparent)));
            }
            else
            {
                // A non-blank description wins. Otherwise, a minimum of 1 or more uses the "your"
                // string with the item name and that minimum, so a minimum of 2 passes 2. A
                // minimum of 0 uses the "you can add" string.
                if (null != mMenuItemOption.getDescription() && !mMenuItemOption.getDescription().trim().equals(""))
                {
                    mOptionToppings.setText(mMenuItemOption.getDescription());
                }
                else
                {
                    // Without a menu item the method returns before the no-thanks row and the
                    // adapter are set, which leaves the grid empty.
                    if(mMenuItem == null)
                        return;

                    if (mMenuItemOption.getMinQuantity() >= 1)
                        mOptionToppings.setText(getString(R.string.title_your, mMenuItem.getName(), mMenuItemOption.getMinQuantity()));
                    else
                        mOptionToppings.setText(getString(R.string.title_you_can_add_toppings, mMenuItem.getName()));
                }
            }

            // No-thanks is offered only where the group may be left empty: when the mode is not
            // browse-only and the minimum is 0.
            boolean showNoThanksHeader = !mIsBrowseOnly && mMenuItemOption.getMinQuantity() == 0;

            noThanksHeader = (LinearLayout) view.findViewById(R.id.options_row);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) noThanksHeader.getLayoutParams();
            Context context = getContext();
            if(context != null)
            {
                // The mask keeps only the screen-size bits of the layout. Small screens get a 60dp
                // row and all others 70dp, and the height is set even when the row is hidden
                // afterwards.
                int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

                if(screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL)
                {
                    params.height = Utils.dpToPx(getActivity(), 60);
                }
                else
                {
                    params.height = Utils.dpToPx(getActivity(), 70);
                }
            }

            if (showNoThanksHeader)
            {
                noThanksHeader.setOnClickListener(this);
                TextView menuItemInfo = (TextView) view.findViewById(R.id.options_item_row_name);
                menuItemInfo.setText(R.string.no_thanks);
                mNoThanksCheckView = (RelativeLayout) view.findViewById(R.id.check_image_lay);
                ImageView noThanksImgView = (ImageView) view.findViewById(R.id.confirm_image);
                Drawable drawableCheck = getResources().getDrawable(R.drawable.modifier_check);
                // mutate() gives this drawable its own state, so the accent tint does not spread
                // to other uses of the same resource.
                drawableCheck.mutate();
                drawableCheck.setColorFilter(new PorterDuffColorFilter(mAccentColor, PorterDuff.Mode.SRC_IN));
                noThanksImgView.setImageDrawable(drawableCheck);
                // Shows the check when no-thanks was already chosen, as restored from the order or
                // from saved state.
                mNoThanksCheckView.setVisibility(mNoThanksChecked ? View.VISIBLE : View.GONE);
            }
            else
            {
                noThanksHeader.setVisibility(View.GONE);
            }

            // Passing this fragment as the QuantityButtonListener routes the tiles' add and remove
            // buttons to onAddClicked and onRemoveClicked.
            mAdapter = new ItemDetailOptionsListAdapter(getBaseActivity(), mis, false, mSizeOptions, mAccentColor, this);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable("menuItemOption", mMenuItemOption);
        outState.putParcelable("menuItem", mMenuItem);
        outState.putBoolean(KEY_NO_THANKS_CHECKED, mNoThanksChecked);
    }


    /**
     * Returns true when any slot holds an order entry, and otherwise returns the no-thanks flag. A
     * group with no items also falls back to the flag.
     */
    public boolean hasChosenItems()
    {
        for (OrderMenuItem option : options)
        {
            if (option != null)
            {
                return true;
            }
        }
        return mNoThanksChecked;
    }

    /**
     * Applies a tap on the tile at position. The branch depends on the group's limits and the
     * item. The branches are, in order: single-choice groups with maximum 1 and minimum 0 or 1,
     * browse-only mode, items that need their own options screen, other maximum-1 groups, groups
     * below the maximum, and groups already at the maximum.
     */
    private void checkMenuItem(int position)
    {
        int maxQty = mMenuItemOption.getMaxQuantity();
        int minQty = mMenuItemOption.getMinQuantity();
        OrderMenuItem orderItem =((OrderHolder)getActivity()).getOrderItem();

        // A new tap clears any limit error shown earlier and brings the heading back.
        if(mOptionErrorMessage != null && mOptionErrorMessage.getVisibility() == View.VISIBLE)
        {
            mOptionErrorMessage.setVisibility(View.GONE);
            mOptionToppings.setVisibility(View.VISIBLE);
        }

        // Any selection undoes no-thanks in a group that shows the no-thanks row.
        if (minQty == 0 && mNoThanksCheckView != null)
        {
            mNoThanksChecked = false;
            mNoThanksCheckView.setVisibility(View.GONE);
        }

        MenuItem mi = mMenuItemOption.getItems().get(position);

        // Single choice: tapping an unchosen tile chooses it and clears the others, and tapping
        // the chosen tile clears it.
        if ((minQty == 0 && maxQty == 1) || (minQty == 1 && maxQty == 1))
        {
            if (mOptionsNames.get(mi.getName()) == 0)
            {
                // Searches up to three levels into the order's options for an entry whose menu
                // item id equals the parent menu item's id. The new choice goes under the first
                // match, and that entry is cached. With no match, the choice goes onto the order
                // item itself.
                boolean optionIsAdded = false;

                for (OrderMenuItem orderMenuItemOption : orderItem.getAllOptions())
                {
                    if (orderMenuItemOption != null && orderMenuItemOption.getMenuItemId() == mMenuItem.getId())
                    {
                        options[position] = new OrderMenuItem(mi, 1);
                        actionWithOptionToOrder(options[position], orderMenuItemOption);

                        mOptionsNames.put(mi.getName(), 1);

                        mCheckedCount = 1;
                        optionIsAdded = true;
                        getBaseActivity().storeNestedOrderItemCacheAsync(orderMenuItemOption, orderMenuItemOption.getMenuItemId());
                        break;
                    }
                    else if (orderMenuItemOption != null && orderItem.getAllOptions() != null && !orderItem.getAllOptions().isEmpty())
                    {
                        for (OrderMenuItem nestedMenuItemOption : orderMenuItemOption.getAllOptions())
                        {
                            if (nestedMenuItemOption != null && nestedMenuItemOption.getMenuItemId() == mMenuItem.getId())
                            {
                                options[position] = new OrderMenuItem(mi, 1);
                                actionWithOptionToOrder(options[position], nestedMenuItemOption);

                                mOptionsNames.put(mi.getName(), 1);

                                mCheckedCount = 1;
                                optionIsAdded = true;
                                getBaseActivity().storeNestedOrderItemCacheAsync(nestedMenuItemOption, nestedMenuItemOption.getMenuItemId());
                                break;
                            }
                            else if (nestedMenuItemOption != null && nestedMenuItemOption.getAllOptions() != null && !nestedMenuItemOption.getAllOptions().isEmpty())
                            {
                                for (OrderMenuItem innerNestedMenuItemOption : nestedMenuItemOption.getAllOptions())
                                {
                                    if (innerNestedMenuItemOption != null && innerNestedMenuItemOption.getMenuItemId() == mMenuItem.getId())
                                    {
                                        options[position] = new OrderMenuItem(mi, 1);
                                        actionWithOptionToOrder(options[position], innerNestedMenuItemOption);

                                        mOptionsNames.put(mi.getName(), 1);

                                        mCheckedCount = 1;
                                        optionIsAdded = true;
                                        getBaseActivity().storeNestedOrderItemCacheAsync(innerNestedMenuItemOption, innerNestedMenuItemOption.getMenuItemId());
                                        break;
                                    }
                                }
                            }
                            // The break above leaves only the innermost loop, so optionIsAdded is
                            // checked to stop the outer loops as well.
                            if (optionIsAdded)
                            {
                                break;
                            }
                        }
                        if (optionIsAdded)
                        {
                            break;
                        }
                    }
                }

                if(!optionIsAdded)
                {
                    options[position] = new OrderMenuItem(mi, 1);
                    actionWithOptionToOrder(options[position], orderItem);
                    mOptionsNames.put(mi.getName(), 1);
                    mCheckedCount = 1;
                }

                // Removes every other chosen tile of the group from the order and the map, so only
                // position stays selected.
                for (int i = 0; i < mMenuItemOption.getItems().size(); i++)
                {
                    if (i == position)
                    {
                        continue;
                    }
                    if (!mOptionsNames.get(mMenuItemOption.getItems().get(i).getName()).equals(0))
                    {
                        orderItem.removeOption(options[i]);
                        options[i] = null;
                        mOptionsNames.put(mMenuItemOption.getItems().get(i).getName(), 0);
                    }
                }
            }
            else if (options[position] != null || (mOptionsNames.get(mi.getName()) == 1))
            {
                orderItem.removeOption(options[position]);
                options[position] = null;
                mOptionsNames.put(mi.getName(), 0);
                mCheckedCount = 0;
            }

            final MenuItemOptionsTileActivity activity = (MenuItemOptionsTileActivity) getBaseActivity();
            // An item with options of its own opens its options screen with a fresh quantity-1
            // entry. Otherwise the host confirms the group and receives the current no-thanks
            // flag.
            if (mi.getOptions() != null && mi.getOptions().size() > 0)
            {
                mAdapter.notifyDataSetChanged();
                mAdapter.setCheckedAll(true);
                Restaurant restaurant = ((MenuItemOptionsTileActivity) getActivity()).getRestaurant();
                int menuType = ((MenuItemOptionsTileActivity) getActivity()).getMenuType();
                orderItem = new OrderMenuItem(mi, 1);
                gotoMenuItemOptions(orderItem, mi, activity, restaurant, menuType);
            }
            else
            {
                mAdapter.setCheckedAll(true);
                mAdapter.notifyDataSetChanged();
                activity.confirm(mNoThanksChecked);
            }
        }
        else if (mIsBrowseOnly)
        {
            if ((mi.getOptions() != null && mi.getOptions().size() > 0) || mi.getPrices().size() > 1)
            {
                Restaurant restaurant = ((MenuItemOptionsTileActivity) getActivity()).getRestaurant();
                int menuType = ((MenuItemOptionsTileActivity) getActivity()).getMenuType();
                final MenuItemOptionsTileActivity activity = (MenuItemOptionsTileActivity) getBaseActivity();
                gotoMenuItemOptions(new OrderMenuItem(mi, 1), mi, activity, restaurant, menuType);
            }
        }
        else if((options[position] != null && mi.getOptions() != null && mi.getOptions().size() > 0) || mi.getPrices().size() > 1 || mi.isCustomizable())
        {
            Restaurant restaurant = ((MenuItemOptionsTileActivity) getActivity()).getRestaurant();
            int menuType = ((MenuItemOptionsTileActivity) getActivity()).getMenuType();
            final MenuItemOptionsTileActivity activity = (MenuItemOptionsTileActivity) getBaseActivity();
            gotoMenuItemOptions(options[position], mi, activity, restaurant, menuType);
        }
        else if (maxQty == 1)
        {
            if ((mi.getOptions() != null && mi.getOptions().size() > 0) || mi.getPrices().size() > 1 || mi.isCustomizable())
            {
                mAdapter.notifyDataSetChanged();
                mAdapter.setCheckedAll(true);
                Restaurant restaurant = ((MenuItemOptionsTileActivity) getActivity()).getRestaurant();
                int menuType = ((MenuItemOptionsTileActivity) getActivity()).getMenuType();
                final MenuItemOptionsTileActivity activity = (MenuItemOptionsTileActivity) getBaseActivity();
                gotoMenuItemOptions(new OrderMenuItem(mi, 1), mi, activity, restaurant, menuType);
            }
            else
            {
                mi = mMenuItemOption.getItems().get(position);
                if (mOptionsNames.get(mi.getName()) == 0)
                {
                    options[position] = new OrderMenuItem(mi, 1);
                    actionWithOptionToOrder(options[position], orderItem);
                    mOptionsNames.put(mi.getName(), 1);
                    mCheckedCount = 1;
                    for (int i = 0; i < mMenuItemOption.getItems().size(); i++)
                    {
                        if (i == position)
                        {
                            continue;
                        }
                        if (!mOptionsNames.get(mMenuItemOption.getItems().get(i).getName()).equals(0))
                        {
                            orderItem.removeOption(options[i]);
                            options[i] = null;
                            mOptionsNames.put(mMenuItemOption.getItems().get(i).getName(), 0);
                        }
                    }
                }
                else if (options[position] != null || (mOptionsNames.get(mi.getName()) == 1))
                {
                    orderItem.removeOption(options[position]);
                    options[position] = null;
                    mOptionsNames.put(mi.getName(), 0);
                    mCheckedCount = 0;
                }
                mAdapter.notifyDataSetChanged();
            }
        }
        else if (mCheckedCount < maxQty)
        {
            if ((mi.getOptions() != null && mi.getOptions().size() > 0) || mi.getPrices().size() > 1 || mi.isCustomizable())
            {
                mi = mMenuItemOption.getItems().get(position);
                if (mOptionsNames.get(mi.getName()) == 0)
                {
                    options[position] = new OrderMenuItem(mi, 1);
                    actionWithOptionToOrder(options[position], orderItem);
                    mOptionsNames.put(mi.getName(), 1);
                    mCheckedCount++;
                }

                mAdapter.notifyDataSetChanged();
                mAdapter.setCheckedAll(true);
                Restaurant restaurant = ((MenuItemOptionsTileActivity) getActivity()).getRestaurant();
                int menuType = ((MenuItemOptionsTileActivity) getActivity()).getMenuType();
                final MenuItemOptionsTileActivity activity = (MenuItemOptionsTileActivity) getBaseActivity();
                OrderMenuItem orderMenuItem = new OrderMenuItem(mi, 1);
                gotoMenuItemOptions(orderMenuItem, mi, activity, restaurant, menuType);
            }
            else
            {

                // Raises the tapped name's count by one, unless single selection already has it or
                // the group total has reached the maximum.
                skipOrAddToOptionsNames(mi);

                int optionQuantity = 1;
                if (mOptionsNames.size() != 0 && mOptionsNames.get(mi.getName()) > 0) {
                    optionQuantity = mOptionsNames.get(mi.getName());
                }

                // A count above 1 updates the quantity of the first order entry with this name
                // instead of adding another entry. Example: with maximum 3 and A already at 1, the
                // count becomes 2 and that entry's quantity is set to 2.
                if (mOptionsNames.get(mi.getName()) > 1)
                {

                    for (int i = 0; i < orderItem.getAllOptions().size(); i++) {
                        if (mi.getName().equals(orderItem.getAllOptions().get(i).getName())) {
                            orderItem.setOption(i, options[position], optionQuantity);
                            break;
                        }
                    }
                } else {
                    // A count of 1 gets a new slot entry, with the count as its quantity, and
                    // passes it to the order.
                    options[position] = new OrderMenuItem(mi, optionQuantity);
                    actionWithOptionToOrder(options[position], orderItem);
                }

                // The total is recomputed from every count in the map, so it equals their sum even
                // when the count was not raised.
                int quantityAllOptions = 0;
                for (Map.Entry<String, Integer> entry : mOptionsNames.entrySet()) {
                    quantityAllOptions += entry.getValue();
                }

                mCheckedCount = quantityAllOptions;
                mAdapter.notifyDataSetChanged();
            }
        }
        else
        {
            // At the maximum with single selection on, tapping an already selected item removes
            // every order entry with its name and clears its slot and count. mCheckedCount then
            // becomes the total of this group's remaining counts.
            if(options[position] != null && mMenuItemOption.isSingleSelectionFlag())
            {
                List<OrderMenuItem> optionsByName = orderItem.getOptionsByName(options[position].getName());
                if(optionsByName.size() > 0)
                {
                    removeFromOrderItemOptions(orderItem, optionsByName);
                    options[position] = null;
                    mOptionsNames.put(mi.getName(), 0);
                    mCheckedCount = 0;
                    for (Map.Entry<String, Integer> entry : mOptionsNames.entrySet())
                        mCheckedCount += entry.getValue();
                    mAdapter.notifyDataSetChanged();
                    return;
                }
            }

            mAdapter.setCheckedAll(true);
            mAdapter.notifyDataSetChanged();
            mOptionErrorMessage.setVisibility(View.VISIBLE);
            mOptionToppings.setVisibility(View.GONE);
            // Passes maxQty and an "s" suffix when it is above 1, then asks the host to shake the
            // dialog.
            mOptionErrorMessage.setText(String.format(getResources().getString(R.string.you_have_to_select_most), maxQty, maxQty > 1 ? "s" : ""));
            mListener.shakeDialog();
        }
    }

    private void gotoMenuItemOptions(OrderMenuItem orderItem, MenuItem mi, final MenuItemOptionsTileActivity activity, Restaurant restaurant, int menuType)
    {
        // The details-hiding flag is always added, and the browse-only flag is added in
        // browse-only mode. onActivityResult handles results for request code 0 only.
        int flags = mIsBrowseOnly ? MenuItemOptionsTileActivity.FLAG_BROWSE_ONLY : MenuItemOptionsTileActivity.FLAG_NONE;
        flags |= MenuItemOptionsTileActivity.FLAG_HIDE_ITEM_DETAILS;
        ActivityNav.gotoMenuItemOptions(activity, 0, restaurant, menuType, mi, null, null, orderItem, flags);
    }

    /**
     * Example: with maximum 3 and counts {A:1, B:2}, the total is 3, so A stays at 1. In a
     * single-selection group, a name already above 0 is left unchanged.
     */
    private void skipOrAddToOptionsNames(MenuItem mi)
    {
        if(mMenuItemOption.isSingleSelectionFlag())
        {
            Integer quantityOfOptions = mOptionsNames.get(mi.getName());
            if(quantityOfOptions != null && quantityOfOptions > 0)
                return;
        }

        int optionsQuantity = 0;
        for (Map.Entry<String, Integer> entry : mOptionsNames.entrySet()) {
            optionsQuantity += entry.getValue();
        }
        if(optionsQuantity >= mMenuItemOption.getMaxQuantity())
            return;

        mOptionsNames.put(mi.getName(), mOptionsNames.get(mi.getName())+1);
    }

    /**
     * In single-selection groups this toggles by name. When entries with the option's name exist,
     * they are removed and nothing is added; when none exist, the option is added. In other groups
     * the option is always added under this group.
     */
    private void actionWithOptionToOrder(OrderMenuItem option, OrderMenuItem orderItem)
    {
        if(mMenuItemOption.isSingleSelectionFlag())
        {
            List<OrderMenuItem> optionsByName = orderItem.getOptionsByName(option.getName());
            boolean isShouldNotAdd = optionsByName.size() > 0;
            removeFromOrderItemOptions(orderItem, optionsByName);
            if(isShouldNotAdd)
                return;
        }

        orderItem.addOption(mMenuItemOption, option);
    }

    private void removeFromOrderItemOptions(OrderMenuItem orderItem, List<OrderMenuItem> optionsByName)
    {
        for(OrderMenuItem item : optionsByName)
        {
            orderItem.removeOption(item);
        }
    }

    /**
     * Applies a count that the caller has already lowered in the map. A remaining count sets the
     * first same-named order entry's quantity to it, and a count of 0 removes the slot's entry and
     * empties the slot. The total drops by one and never below 0. Example: with A at 2, pressing
     * remove makes the adapter set 1, then the entry's quantity becomes 1 and the total goes from
     * 2 to 1.
     */
    public void removeMenuItem(MenuItem mi, int position)
    {
        OrderMenuItem orderItem = ((OrderHolder)getActivity()).getOrderItem();

        // Returns without changes when the host holds no order item.
        if(orderItem == null)
            return;

        if(!mOptionsNames.get(mi.getName()).equals(0))
         {
            if (orderItem.getAllOptions().size() != 0) {

                for (int i = 0; i < orderItem.getAllOptions().size(); i++) {
                    if (mi.getName().equals(orderItem.getAllOptions().get(i).getName())) {
                        orderItem.setOption(i, options[position], mOptionsNames.get(mi.getName()));
                        break;
                    }
                }
            }

            if(mCheckedCount != 0)
                mCheckedCount--;
        }
        else
        {
            orderItem.removeOption(options[position]);
            options[position] = null;
            if(mCheckedCount != 0)
                mCheckedCount--;
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Takes the entry returned by the options screen, from the intent extra or, when that is
     * absent, from the cache manager. The tile with the matching id takes it into its slot with
     * count 1, and in maximum-1 groups every other chosen tile is cleared. Example: with maximum
     * 1, B chosen and A returned, B leaves the order, A takes its slot, and the total stays 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        OrderMenuItem orderItem = ((OrderHolder)getActivity()).getOrderItem();

        switch (requestCode)
        {
            case 0:
                if (resultCode == Activity.RESULT_OK)
                {
                    mMenuItemOption.getMinQuantity();
                    int maxQty = mMenuItemOption.getMaxQuantity();
                    OrderMenuItem omi = data.getParcelableExtra("orderItem");
                    if(omi == null)
                    {
                        omi = getBaseActivity().getCacheManager().getExtraOrderMenuItem();
                    }
                    MenuItem mi;
                    for (int i = 0; i < mMenuItemOption.getItems().size(); i++)
                    {
                        mi = mMenuItemOption.getItems().get(i);
                        if (mi.getId() == omi.getMenuItemId())
                        {
                            // An earlier entry for the same tile is first removed from the order
                            // and from the total, so the item is not counted twice.
                            if (options[i] != null)
                            {
                                orderItem.removeOption(options[i]); //need remove from order
                                mCheckedCount--;
                            }
                            options[i] = omi;
                            actionWithOptionToOrder(omi, orderItem);
                            mOptionsNames.put(mi.getName(), 1);
                            mCheckedCount++;
                        }
                        else if(maxQty == 1)
                        {
                            if(options[i] != null)
                            {
                                orderItem.removeOption(options[i]); //need remove from order
                                options[i] = null;
                                mOptionsNames.put(mi.getName(), 0);
                                mCheckedCount--;
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Taps on tiles that already have a count are ignored. More of such an item is added with
        // the tile's add button, which reaches checkMenuItem through onAddClicked.
        if(mAdapter.isCountNotZero(position))
            return;

        checkMenuItem(position);
    }

    public void onClick(View v)
    {
        // Click handler of the no-thanks row. Passing false means that a second tap on a chosen
        // no-thanks clears it.
        noThanksCallback(false);
    }

    /**
     * With isNext, or when no-thanks is not yet chosen, this clears every chosen tile from the
     * order and the map and sets the total to 0. It then marks the group discarded on the order
     * and has the host confirm with true. Otherwise it only hides the check and clears the flag.
     * Both paths use the check view that init sets when the row is shown.
     */
    public void noThanksCallback(boolean isNext)
    {
        if(isNext || mNoThanksChecked == false) {
            OrderMenuItem orderItem = ((OrderHolder) getActivity()).getOrderItem();

            //clear all checkbox
            for (int i = 0; i < mMenuItemOption.getItems().size(); i++) {
                if (!mOptionsNames.get(mMenuItemOption.getItems().get(i).getName()).equals(0)) {
                    orderItem.removeOption(options[i]);
                    options[i] = null;
                    mOptionsNames.put(mMenuItemOption.getItems().get(i).getName(), 0);
                }
            }
            mCheckedCount = 0;
            mAdapter.notifyDataSetChanged();


            mNoThanksChecked = true;
            mNoThanksCheckView.setVisibility(View.VISIBLE);
            orderItem.discardOption(mMenuItemOption);

            final MenuItemOptionsTileActivity activity = (MenuItemOptionsTileActivity) getBaseActivity();
            activity.confirm(true);
        } else {
            mNoThanksCheckView.setVisibility(View.GONE);

            mNoThanksChecked = false;
        }
    }

    /**
     * Returns false before init runs, and also when init hid the row for browse-only mode or a
     * minimum above 0.
     */
    public boolean isNoThanksVisible()
    {
        return noThanksHeader != null && noThanksHeader.getVisibility() == View.VISIBLE;
    }

    /**
     * Undoes one unit of mi, found by id among the adapter's items. Counts of 0 or 1 become 0 and
     * larger counts drop by one, then removeMenuItem applies the change to the order and the limit
     * error is hidden. An item missing from the adapter, or a missing adapter, changes nothing.
     */
    public void update(MenuItem mi, OrderMenuItem omi)
    {
        int pos = -1;

        if (mAdapter != null)
        {
            for (int i = 0; i < mAdapter.getItems().size(); i++)
            {
                if (mAdapter.getItems().get(i).getId() == mi.getId())
                {
                    pos = i;
                    break;
                }
            }
        }

        try
        {
            if (pos != -1)
            {
                if(mOptionsNames.get(mi.getName()) != 1 && mOptionsNames.get(mi.getName()) != 0)
                    mOptionsNames.put(mi.getName(), mOptionsNames.get(mi.getName()) - 1);
                else
                    mOptionsNames.put(mi.getName(), 0);

                removeMenuItem(mi, pos);
                mAdapter.setCheckedAll(false);
                mAdapter.notifyDataSetChanged();

                mOptionErrorMessage.setVisibility(View.GONE);
                mOptionToppings.setVisibility(View.VISIBLE);
            }
        } catch (Exception e)
        {
        }
    }

    @Override
    public void onAddClicked(int position)
    {
        // Add buttons go straight to checkMenuItem, skipping the count check that onItemClick
        // makes.
        checkMenuItem(position);
    }

    @Override
    public void onRemoveClicked(int position)
    {
        // By the time this runs, the adapter's remove listener has already lowered the count that
        // removeMenuItem reads.
        removeMenuItem(mAdapter.getItem(position), position);
    }


    /**
     * Grid adapter over the group's items. It reads and writes the fragment's name-count map and
     * reads the host's order item each time a tile is drawn.
     */
    private class ItemDetailOptionsListAdapter extends BaseListAdapter
    {
        private List<MenuItem> mMenuItems;
        private Context mContext;
        private boolean mShowShadow;
        private boolean mSizeOptions;
        private boolean mSingleSelectionFlag;
        /**
         * Set to true after selections and to false after removals. When it is false and single
         * selection is off, tiles show the plain check image; otherwise they show the confirm
         * image.
         */
        private boolean mCheckedFlag;
        private int mAccentColor;
        private LayoutInflater mInflater;
        private QuantityButtonListener mCallBack;

        public ItemDetailOptionsListAdapter(BaseActivity context, List<MenuItem> menuItems, boolean showShadow, boolean sizeOptions, int accentColor, QuantityButtonListener callBack)
        {
            super(context);
            mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            mMenuItems = menuItems;
            mContext = context;
            mShowShadow = showShadow;
            mSizeOptions = sizeOptions;
            mAccentColor = accentColor;
            mSingleSelectionFlag = mMenuItemOption.isSingleSelectionFlag();

            mCallBack = callBack;

            // Fills the map, with every name at 0, only when initOptions has not already built it.
            if(mOptionsNames == null)
            {
                mOptionsNames = new HashMap<>();
                for(int i = 0; i < menuItems.size(); i++)
                {
                    mOptionsNames.put(menuItems.get(i).getName(),0);
                }
            }

        }

        public void setCheckedAll(boolean flag)
        {
            mCheckedFlag = flag;
        }

        public List<MenuItem> getItems()
        {
            return mMenuItems;
        }

        @Override
        public int getCount()
        {
            return mMenuItems.size();
        }

        @Override
        public MenuItem getItem(int i)
        {
            return mMenuItems.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            return getItem(i).getId();
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup)
        {
            final ViewHolder viewHolder;

            if (view == null)
            {
                view = mInflater.inflate(R.layout.list_item_options_item_tile, viewGroup, false);

                viewHolder = new ViewHolder();

                viewHolder.contentLay = (RelativeLayout)view.findViewById(R.id.options_item_row);
                viewHolder.menuItemInfo = (TextView) view.findViewById(R.id.options_item_row_name);
                viewHolder.menuItemPrice = (TextView) view.findViewById(R.id.options_item_row_price);
                viewHolder.menuItemPrice.setTextColor(mAccentColor);
                viewHolder.menuItemCount = (TextView) view.findViewById(R.id.options_item_row_count);
                viewHolder.confirmeImage = (ImageView) view.findViewById(R.id.confirm_image);
                viewHolder.checkedV = view.findViewById(R.id.checked_v);
                viewHolder.deleteModifier = (ImageView) view.findViewById(R.id.remove_image);
                viewHolder.checkImage = (ImageView) view.findViewById(R.id.check_image);
                viewHolder.checkImageLay = (RelativeLayout) view.findViewById(R.id.check_image_lay);
                viewHolder.deleteModifier = (ImageView) view.findViewById(R.id.remove_image);
                viewHolder.deleteModifierLay = (RelativeLayout)view.findViewById(R.id.remove_image_lay);

                viewHolder.optionsRow = (LinearLayout) view.findViewById(R.id.options_row);

                viewHolder.deleteModifierLay.setTag(position);
                viewHolder.checkImageLay.setVisibility(View.GONE);
                viewHolder.deleteModifierLay.setVisibility(View.GONE);
                viewHolder.menuItemCount.setVisibility(View.GONE);

                view.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Also refreshes the icon on recycled rows, since mCheckedFlag may have changed since
            // they were last drawn.
            setImageIconToRight(viewHolder);

            // Listeners are set on every bind, not only when a row is created, so a recycled row
            // acts on its current position.
            viewHolder.checkImageLay.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(mCallBack != null)
                        mCallBack.onAddClicked(position);
                }
            });

            viewHolder.deleteModifierLay.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The remove button lowers the name's count by one, with a floor of 0, before
                    // it calls onRemoveClicked. A count of 1 or 0 becomes 0, and the controls then
                    // hide.
                    if(mOptionsNames.get(getItem(position).getName()) != 1)
                    {
                        if(isCountNotZero(position))
                        {
                            mOptionsNames.put(getItem(position).getName(), mOptionsNames.get(getItem(position).getName()) - 1);
                            viewHolder.menuItemCount.setText(String.valueOf(mOptionsNames.get(getItem(position).getName())));
                        }
                        else
                        {
                            mOptionsNames.put(getItem(position).getName(), 0);
                            setVisibility(viewHolder, View.GONE);
                            viewHolder.menuItemInfo.setEms(100);
                        }
                    }
                    else
                    {
                        mOptionsNames.put(getItem(position).getName(), 0);
                        setVisibility(viewHolder, View.GONE);
                        viewHolder.menuItemInfo.setEms(100);
                    }

                    if(mCallBack != null)
                        mCallBack.onRemoveClicked(position);

                    setCheckedAll(false);
                    notifyDataSetChanged();
                    mOptionErrorMessage.setVisibility(View.GONE);
                    mOptionToppings.setVisibility(View.VISIBLE);
                }
            });

            MenuItem currentPairing = getItem(position);

            viewHolder.menuItemInfo.setText(currentPairing.getName());

            // Nonzero amounts are joined with a slash and zero prices are skipped, so amounts 0, x
            // and y give "x/y", followed by the calories text. An empty result hides the price.
            StringBuilder priceString = new StringBuilder();
            String separator = "";
            for (int i = 0, size = currentPairing.getPrices().size(); i < size; i++)
            {
                Price price = currentPairing.getPrices().get(i);
                if (price.getAmount() != 0)
                {
                    priceString.append(separator);
                    priceString.append(Utils.formatShortPrice(price.getAmount()));
                    separator = "/";
                }
            }

            String calories = Utils.getCalories(mListener.provideRestaurant(), currentPairing);
            priceString.append(calories);

            if(!priceString.toString().equalsIgnoreCase(""))
            {
                viewHolder.menuItemPrice.setVisibility(View.VISIBLE);
                viewHolder.menuItemPrice.setText(priceString);
                setImageIconToRight(viewHolder);
            }
            else
            {
                viewHolder.menuItemPrice.setVisibility(View.GONE);
            }

            // The host context must be an OrderHolder. The list choice matches initOptions, so the
            // tiles and the slots agree.
            OrderMenuItem orderItem = ((OrderHolder)mContext).getOrderItem();

            List<OrderMenuItem> list;
            if (mSizeOptions)
                list = orderItem.getSizeOptions();

            else
                list = orderItem.getCommonOptions();

            boolean isOptionAdded = false;
            boolean isQuantityOne = false;
            // isQuantityOne marks groups in which only one unit of an item counts: groups with
            // maximum 1 or with single selection.
            for (OrderMenuItem pOption : list)
            {
                if (pOption.getMenuItemId() == currentPairing.getId())
                {
                    if(mMenuItemOption.getMaxQuantity() == 1 || mMenuItemOption.isSingleSelectionFlag())
                        isQuantityOne = true;

                    isOptionAdded = true;
                    break;
                }
            }

            // if selected
            if (isOptionAdded)
            {
                // For an order of quantity 1 in such a group, a count above 1 is reset to 0 and
                // the tile's controls are hidden.
                if (orderItem.getOrderItemQuantity() == 1 && isQuantityOne && mOptionsNames.get(getItem(position).getName())> 1)
                {
                    setVisibility(viewHolder, View.GONE);
                    mOptionsNames.put(getItem(position).getName(), 0);
                }
                else if(isCountNotZero(position))
                {
                    setVisibility(viewHolder, View.VISIBLE);
                    changeCountVisibility(viewHolder);
                    // Narrows the name to 7 ems to make room for the count and the buttons. The
                    // remove button sets it back to 100 ems when it hides the controls.
                    viewHolder.menuItemInfo.setEms(7);

                    viewHolder.menuItemCount.setText(String.valueOf(mOptionsNames.get(getItem(position).getName())));
                }
                else
                {
                    setVisibility(viewHolder, View.GONE);
                }
            }
            else
            {
                setVisibility(viewHolder, View.GONE);
            }

            return view;
        }

       public void setVisibility(ViewHolder viewHolder, int visibility)
       {
           viewHolder.checkedV.setVisibility(visibility);
           viewHolder.checkImageLay.setVisibility(visibility);
           viewHolder.deleteModifierLay.setVisibility(visibility);
           viewHolder.menuItemCount.setVisibility(visibility);
       }

       public boolean isCountNotZero(int position)
       {
           // Looks the count up by item name, so items that share a name report the same count.
           return mOptionsNames.get(getItem(position).getName()) != 0;
       }

       @Override
        public boolean isEnabled(int position)
        {
            return true;
        }

        private void setImageIconToRight(ViewHolder viewHolder)
        {
            if(!mCheckedFlag && !mSingleSelectionFlag)
            {
                viewHolder.checkImage.setVisibility(View.VISIBLE);
                viewHolder.confirmeImage.setVisibility(View.GONE);
            }
            else
            {
                viewHolder.checkImage.setVisibility(View.GONE);
                viewHolder.confirmeImage.setVisibility(View.VISIBLE);
            }
        }

        private void changeCountVisibility(ViewHolder viewHolder)
        {
            // Single-selection groups hide the count, since each chosen item there has one unit.
            viewHolder.menuItemCount.setVisibility(mSingleSelectionFlag? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Holds a row's views, looked up once per created row and kept as its tag, so recycled rows
     * skip findViewById.
     */
    static class ViewHolder
    {
        public TextView menuItemPrice;
        TextView menuItemInfo;
        ImageView checkImage;
        RelativeLayout checkImageLay;
        ImageView deleteModifier;
        TextView menuItemCount;
        LinearLayout optionsRow;
        RelativeLayout contentLay;
        ImageView confirmeImage;
        RelativeLayout deleteModifierLay;
        View checkedV;
    }
}

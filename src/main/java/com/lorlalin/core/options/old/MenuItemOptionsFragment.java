/*
 * Shows one option group of a menu item as a tappable list and mirrors every pick into the order
 * item that the host activity exposes through OrderHolder. Three pieces of state move together:
 * the options array (one order line per entry, by entry index), mOptionsNames (picked quantity per
 * entry name) and mCheckedCount (the running total checked against the group's maximum).
 * newInstance and onCreateView seed that state from the order item, init builds the description,
 * the "No thanks" header and the adapter, and each tap goes through onItemClick to checkMenuItem.
 * Entries with nested options open a further screen with request code 0, and onActivityResult
 * folds its result back into the same state.
 */
package com.lorlalin.core.options.old;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.lorlalin.core.options.PageEnum;
import com.lorlalin.core.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Displays a list of available items that a user can include with their menu
 * item order.
 */
public class MenuItemOptionsFragment extends BaseFragment<BaseActivity>
        implements AdapterView.OnItemClickListener, Consts, View.OnClickListener {
    /**
     * Bundle key for the "No thanks" flag; the other saved values use the literal keys
     * "menuItemOption" and "menuItem", which newInstance, onCreateView and onSaveInstanceState
     * must keep identical.
     */
    private static final String KEY_NO_THANKS_CHECKED = "NO_THANKS_CHECKED";
    /**
     * Filled from the "title" argument in onCreateView, so getTitle returns an empty string until
     * the view exists.
     */
    private String mTitleMessage = "";
    private MenuItemOption mMenuItemOption;

    private MenuItem mMenuItem;
    private ListView mListView;
    private ItemDetailOptionsListAdapter mAdapter;
    /**
     * Parallel to mMenuItemOption.getItems(): slot i holds the order line added for entry i, or
     * null while that entry is not picked. Sized by initOptions, so it stays null if initOptions
     * never ran.
     */
    private OrderMenuItem options[];
    /**
     * Total picked quantity over the whole group, compared with the group's max quantity in
     * checkMenuItem. Some paths set it straight to 0 or 1, others recompute it as the sum of
     * mOptionsNames.
     */
    private int mCheckedCount;

    /**
     * Browse-only mode shows entries and opens nested screens but never changes the order item.
     */
    private boolean mIsBrowseOnly;
    private boolean mNoThanksChecked = false;
    private RelativeLayout mOptionToppingsLayout;
    private RelativeLayout mNoThanksCheckView;
    private TextView mOptionErrorMessage;
    private TextView mOptionToppings;
    /**
     * Chooses which list of the order item holds this group's picks: size options when true,
     * common options otherwise.
     */
    private boolean mSizeOptions;
    /**
     * Picked quantity per entry, keyed by entry name, so two entries with the same name share one
     * count. The adapter reads it to draw the "(x n)" label and the check and minus controls.
     */
    private HashMap<String, Integer> mOptionsNames;
    private MenuItemOptionsFragmentListener mListener;
    /**
     * The fragment layout's options_row view, reused as the "No thanks" header above the list;
     * isNothanksVisible reads its visibility.
     */
    LinearLayout noThanksHeader;
    /**
     * Tints the check, plus and minus icons and the price text of each row.
     */
    private int mAccentColor;

    /**
     * Stores the group, the parent item, the title, the accent color and both flags as arguments.
     * The "No thanks" flag and the selection state are written straight into instance fields, so
     * they live only in this instance until onCreateView re-derives them.
     */
    public static MenuItemOptionsFragment newInstance(MenuItemOption pMenuItemOption, MenuItem pMenuItem,
            OrderMenuItem tempOrderItem, boolean isBrowseOnly, boolean sizeOptions, String title, int pAccentColor) {
        final MenuItemOptionsFragment f = new MenuItemOptionsFragment();
        final Bundle args = new Bundle();
        args.putParcelable("menuItemOption", pMenuItemOption);
        args.putParcelable("menuItem", pMenuItem);
        args.putString("title", title);
        args.putInt("accentColor", pAccentColor);
        args.putBoolean("isBrowseOnly", isBrowseOnly);
        args.putBoolean("SIZE_OPTIONS", sizeOptions);
        f.setArguments(args);
        // The group counts as already declined when the order item marked it discarded earlier; a
        // null order item means not declined.
        f.mNoThanksChecked = tempOrderItem != null && tempOrderItem.isOptionDiscarded(pMenuItemOption);
        // The fragment is not attached yet at this point, so getActivity() inside initOptions
        // returns null and a null order item only leaves the selection state empty.
        f.initOptions(pMenuItemOption, tempOrderItem, sizeOptions);
        return f;
    }

    public MenuItemOption getMenuItemOption() {
        return mMenuItemOption;
    }

    /**
     * Host contract of the option and size pages, kept by MenuItemOptionsActivity and
     * MenuItemOptionsNewActivity. onAttach rejects any host that does not implement it.
     */
    public interface MenuItemOptionsFragmentListener {
        Restaurant provideRestaurant();

        void shakeDialog();

        int getMenuType();

        void confirm(boolean noThanksChecked);

        void addFragment(int requestCode, Restaurant restaurant, int menuType, MenuItem menuItem,
                         PageEnum.PageType pageType, Integer optionNum, OrderMenuItem orderItem,
                         boolean browseOnly, boolean updating, boolean sizeOptions);

        void removeSizeOptions(OrderMenuItem orderItem);
    }

    /**
     * The host is cast to the listener here; on failure a new ClassCastException is thrown whose
     * message names the host, so an unsuitable host fails at attach time.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            mListener = (MenuItemOptionsFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString() + " must implement MenuItemOptionsFragmentListener");
        }
    }

    public String getTitle() {
        return mTitleMessage;
    }

    /**
     * Writes the message into the error field in red and hides the description; mTitleMessage
     * keeps the argument title. Needs the views from onCreateView.
     */
    @Override
    public void setTitle(String message) {
        mOptionToppings.setVisibility(View.GONE);
        mOptionErrorMessage.setVisibility(View.GONE);
        mOptionErrorMessage.setVisibility(View.VISIBLE);
        mOptionErrorMessage.setTextColor(Color.RED);
        mOptionErrorMessage.setText(message);
    }

    public boolean isSizeOptions() {
        return mSizeOptions;
    }

    /**
     * Rebuilds options, mOptionsNames and mCheckedCount for the group from the order item's size
     * or common options. Example: entries Cheese and Bacon, and the order holds a Bacon line with
     * quantity 2, give options = [null, BaconLine], counts Cheese 0 and Bacon 2, and mCheckedCount
     * 2.
     */
    private void initOptions(MenuItemOption menuItemOption, OrderMenuItem orderItem, boolean isSizeOptions) {
        int size = menuItemOption.getItems().size();

        options = new OrderMenuItem[size];
        mOptionsNames = new HashMap<String, Integer>();

        mCheckedCount = 0;

        for (int i = 0; i < options.length; i++) {
            MenuItem mi = menuItemOption.getItems().get(i);
            // Every entry name starts at 0, so later lookups by entry name find a value; duplicate
            // names collapse into one key.
            mOptionsNames.put(mi.getName(), 0);
        }

        // Without an order item the array stays all null and every count stays 0; an attached
        // fragment also closes its activity.
        if (orderItem == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }

        List<OrderMenuItem> list;
        if (isSizeOptions) {
            list = orderItem.getSizeOptions();
        } else {
            list = orderItem.getCommonOptions();
        }

        for (int i = 0; i < options.length; i++) {
            MenuItem mi = menuItemOption.getItems().get(i);

            // Entries and order lines are matched by menu item id; the first matching line wins.
            for (OrderMenuItem omi : list) {
                if (omi.getMenuItemId() == mi.getId()) {
                    options[i] = omi;
                    // The count is keyed by the order line's name, so a line whose name matches no
                    // entry fills its slot but adds nothing to the counts.
                    if (mOptionsNames.containsKey(omi.getName())) {
                        mOptionsNames.put(omi.getName(), omi.getOrderItemQuantity());
                        mCheckedCount += omi.getOrderItemQuantity();
                    }
                    break;
                }
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent, so the root view's layout params come from the layout file
        // alone.
        View view = inflater.inflate(R.layout.fragment_menu_item_options, null);
        // The host must implement OrderHolder; its order item may be null, and both branches below
        // then finish the activity before init runs.
        OrderMenuItem mOrderItem = ((OrderHolder) getActivity()).getOrderItem();
        mOptionToppingsLayout = (RelativeLayout) view.findViewById(R.id.option_toppings_layout);
        mOptionToppings = (TextView) view.findViewById(R.id.option_toppings);
        TextView optionTitle = (TextView) view.findViewById(R.id.option_title);
        optionTitle.setText(getArguments().getString("title"));
        mAccentColor = getArguments().getInt("accentColor");
        mTitleMessage = getArguments().getString("title");
        mOptionErrorMessage = (TextView) view.findViewById(R.id.option_error);
        mListView = (ListView) view.findViewById(R.id.fragment_list_view);
        // Both flags come from the arguments on every path, including the restore path.
        mIsBrowseOnly = getArguments().getBoolean("isBrowseOnly", false);
        mSizeOptions = getArguments().getBoolean("SIZE_OPTIONS", false);
        // Restore path: the option group, the parent menu item and the "No thanks" flag come from
        // saved state, and the selections are recomputed against the host's current order item.
        if (savedInstanceState != null) {
            mMenuItemOption = savedInstanceState.getParcelable("menuItemOption");
            mMenuItem = savedInstanceState.getParcelable("menuItem");
            mNoThanksChecked = savedInstanceState.getBoolean(KEY_NO_THANKS_CHECKED);
            if (mOrderItem == null) {
                getActivity().finish();
                return view;
            }
            initOptions(mMenuItemOption, mOrderItem, mSizeOptions);

        } else if (getArguments() != null) {
            mMenuItemOption = getArguments().getParcelable("menuItemOption");
            mMenuItem = getArguments().getParcelable("menuItem");
            // On this first-creation path the selection state built by initOptions in newInstance
            // is kept; only the order item's presence is checked.
            if (mOrderItem == null) {
                getActivity().finish();
                return view;
            }
            // Replaces the flag that newInstance set, using the host's current order item.
            mNoThanksChecked = mOrderItem.isOptionDiscarded(mMenuItemOption);
        } else {
            // Without arguments or saved state the list has no adapter, and init returns at once
            // because mMenuItemOption is null.
            mListView.setAdapter(null);
        }
        init(inflater, container, savedInstanceState, view);

        return view;
    }

    /**
     * Does nothing without a group or when the group has no entries. The description text comes
     * from the group's own description when it is not blank, otherwise from a sentence built from
     * the parent item's name and the group's min quantity; with neither, it returns before the
     * header and adapter are set up.
     */
    private void init(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState,
            View view) {
        if (mMenuItemOption == null) {
            return;
        }

        List<MenuItem> mis = mMenuItemOption.getItems();

        if (null != mis && mis.size() > 0) {
            if (mIsBrowseOnly) {
                // Browse-only hides the description and uses a transparent selector, so tapped
                // rows show no highlight.
                mOptionToppingsLayout.setVisibility(View.GONE);
                mListView.setSelector(new ColorDrawable(getResources().getColor(R.color.transparent)));
            } else {
                if (mMenuItemOption.getDescription() != null
                        && !mMenuItemOption.getDescription().trim().equals("")) {
                    mOptionToppings.setText(mMenuItemOption.getDescription());
                } else if (mMenuItem != null) {
                    // Example: a min quantity of 2 on an item named Pizza builds the "your" label,
                    // Pizza, the "come with" label, 2 and the "topping(s)" label, joined by single
                    // spaces.
                    if (mMenuItemOption.getMinQuantity() >= 1) {
                        mOptionToppings
                                .setText(getString(R.string.label_your) + " " + mMenuItem.getName() + " "
                                        + getString(R.string.label_come_with) + " "
                                        + mMenuItemOption.getMinQuantity() + " "
                                        + getString(R.string.label_topping_s));
                    } else {
                        mOptionToppings.setText(getString(R.string.label_you_can_add_toppings)
                                + " " + mMenuItem.getName());
                    }
                } else {
                    return;
                }
            }
            // The header shows only when picks are optional (min quantity 0) and the screen is not
            // browse-only.
            boolean showNoThanksHeader = !mIsBrowseOnly && mMenuItemOption.getMinQuantity() == 0;

            noThanksHeader = (LinearLayout) view.findViewById(R.id.options_row);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) noThanksHeader.getLayoutParams();
            // Small screens give the header row 60 dp, all others 70 dp; the existing params
            // object is changed in place.
            int screenSize = getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                params.height = Utils.dpToPx(getActivity(), 60);
            } else {
                params.height = Utils.dpToPx(getActivity(), 70);
            }
            if (showNoThanksHeader) {
                // A header tap reaches onClick, which calls nothankscallback(false).
                noThanksHeader.setOnClickListener(this);
                TextView menuItemInfo = (TextView) view.findViewById(R.id.options_item_row_name);
                menuItemInfo.setText(R.string.no_thanks);
                View shadow = view.findViewById(R.id.options_item_top_shadow);
                shadow.setVisibility(View.VISIBLE);
                mNoThanksCheckView = (RelativeLayout) view.findViewById(R.id.check_image_lay);
                ImageView noThanksImgView = (ImageView) view.findViewById(R.id.confirm_image);
                // The check drawable is tinted with the accent color using SRC_IN, so only its
                // opaque pixels take that color.
                Drawable drawableCheck = getResources().getDrawable(R.drawable.modifier_check);
                drawableCheck.setColorFilter(
                        new PorterDuffColorFilter(mAccentColor, PorterDuff.Mode.SRC_IN));
                noThanksImgView.setImageDrawable(drawableCheck);
                // The header check mirrors mNoThanksChecked, which was set before init on every
                // path.
                mNoThanksCheckView.setVisibility(mNoThanksChecked ? View.VISIBLE : View.GONE);
            } else {
                noThanksHeader.setVisibility(View.GONE);
            }
            // The adapter is handed the group's own entry list, so list positions are entry
            // indexes; false turns off the shadow on the first row.
            mAdapter = new ItemDetailOptionsListAdapter(getBaseActivity(), mis, false,
                    mSizeOptions, mAccentColor);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);
        }
    }

    /**
     * Only the option group, the parent menu item and the no-thanks flag are written here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("menuItemOption", mMenuItemOption);
        outState.putParcelable("menuItem", mMenuItem);
        outState.putBoolean(KEY_NO_THANKS_CHECKED, mNoThanksChecked);
    }

    /**
     * True as soon as any slot holds an order line; otherwise the result is the "No thanks" flag,
     * so an untouched group without that flag reports false.
     */
    public boolean hasChosenItems() {
        for (OrderMenuItem option : options) {
            if (option != null) {
                return true;
            }
        }
        return mNoThanksChecked;
    }

    /**
     * Draws one row per entry. It reads the fragment's mOptionsNames, mMenuItemOption, mListener
     * and the host's order item directly, so its rows always reflect the fragment's current state.
     */
    private class ItemDetailOptionsListAdapter extends BaseListAdapter {

        private List<MenuItem> mMenuItems;
        private boolean mShowShadow;
        private Context mContext;
        /**
         * Set through setCheckedAll; while true, or for a single-selection group, rows show the
         * check icon instead of the plus icon.
         */
        private boolean mCheckedFlag;
        private boolean mSizeOptions;
        private int mAccentColor;
        private boolean mSingleSelectionFlag;

        public ItemDetailOptionsListAdapter(BaseActivity pContext, List<MenuItem> pMenuItems,
                boolean pShowShadow, boolean sizeOptions, int accentColor) {
            super(pContext);
            mMenuItems = pMenuItems;
            mContext = pContext;
            mShowShadow = pShowShadow;
            mSizeOptions = sizeOptions;
            mAccentColor = accentColor;
            // Read once here, so the icon choice ignores later changes to the group object.
            mSingleSelectionFlag = mMenuItemOption.isSingleSelectionFlag();
            // Only used when initOptions never ran; every entry name then starts at 0.
            if (mOptionsNames == null) {
                mOptionsNames = new HashMap<String, Integer>();
                for (int i = 0; i < mMenuItems.size(); i++) {
                    mOptionsNames.put(mMenuItems.get(i).getName(), 0);
                }
            }
        }

        public void setCheckedAll(boolean pCheckedFlag) {
            mCheckedFlag = pCheckedFlag;
        }

        public List<MenuItem> getItems() {
            return mMenuItems;
        }

        @Override
        public int getCount() {
            return mMenuItems.size();
        }

        @Override
        public MenuItem getItem(int i) {
            return mMenuItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are the entries' menu item ids.
            return getItem(i).getId();
        }

        /**
         * Binds a row from the order item, not from the options array: an entry counts as present
         * when the order holds a line with its id, and its drawn count comes from mOptionsNames.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            View contentView = view;
            if (contentView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // New rows start with the check, minus and count views hidden; the bind below
                // decides their final visibility.
                contentView = inflater.inflate(R.layout.options_item_row, viewGroup, false);

                viewHolder = new ViewHolder();

                viewHolder.contentLay = (RelativeLayout) contentView.findViewById(R.id.options_item_row);
                viewHolder.menuItemInfo = (TextView) contentView
                        .findViewById(R.id.options_item_row_name);
                viewHolder.menuItemPrice = (TextView) contentView
                        .findViewById(R.id.options_item_row_price);
                viewHolder.menuItemPrice.setTextColor(mAccentColor);
                viewHolder.menuItemCount = (TextView) contentView
                        .findViewById(R.id.options_item_row_count);

                viewHolder.shadow = contentView.findViewById(R.id.options_item_top_shadow);
                viewHolder.confirmeImage = (ImageView) contentView
                        .findViewById(R.id.confirm_image);
                viewHolder.deleteModifier = (ImageView)
                        contentView.findViewById(R.id.remove_image);
                viewHolder.checkImage = (ImageView) contentView
                        .findViewById(R.id.check_image);
                viewHolder.checkImageLay = (RelativeLayout) contentView
                        .findViewById(R.id.check_image_lay);
                viewHolder.deleteModifier = (ImageView) contentView
                        .findViewById(R.id.remove_image);
                viewHolder.deleteModifierLay = (RelativeLayout) contentView
                        .findViewById(R.id.remove_image_lay);
                viewHolder.optionsRow = (LinearLayout) contentView
                        .findViewById(R.id.options_row);
                viewHolder.deleteModifierLay.setTag(position);
                viewHolder.checkImageLay.setVisibility(View.GONE);
                viewHolder.deleteModifierLay.setVisibility(View.GONE);
                viewHolder.menuItemCount.setVisibility(View.GONE);

                contentView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) contentView.getTag();
            }
            // Fresh plus, check and minus drawables are loaded and tinted on every bind, including
            // for recycled rows.
            Drawable check = getResources().getDrawable(R.drawable.plus);
            check.setColorFilter(
                    new PorterDuffColorFilter(mAccentColor, PorterDuff.Mode.SRC_IN));
            viewHolder.checkImage.setImageDrawable(check);
            Drawable drawableCheck = getResources().getDrawable(R.drawable.modifier_check);
            drawableCheck
                    .setColorFilter(new PorterDuffColorFilter(mAccentColor, PorterDuff.Mode.SRC_IN));
            viewHolder.confirmeImage.setImageDrawable(drawableCheck);
            setImageIconToRight(viewHolder);
            Drawable minus = getResources().getDrawable(R.drawable.minus);
            minus.setColorFilter(
                    new PorterDuffColorFilter(mAccentColor, PorterDuff.Mode.SRC_IN));
            viewHolder.deleteModifier.setImageDrawable(minus);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.contentLay.getLayoutParams();
            // Each row is forced to 70 dp high regardless of screen size.
            params.height = Utils.dpToPx(mContext, 70);
            viewHolder.contentLay.setLayoutParams(params);
            // Minus tap: a count of 0 or 1 goes to 0 and hides the row's controls; a higher count
            // drops by one and relabels, e.g. 3 becomes "(x 2)". The count changes first because
            // removeMenuItem reads the new count.
            viewHolder.deleteModifierLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (mOptionsNames.get(getItem(position).getName()) == 1
                            || mOptionsNames.get(getItem(position).getName()) == 0) {
                        mOptionsNames.put(getItem(position).getName(), 0);
                        viewHolder.checkImageLay.setVisibility(View.GONE);
                        viewHolder.deleteModifierLay.setVisibility(View.GONE);
                        viewHolder.menuItemCount.setVisibility(View.GONE);
                        // 100 ems lets the name use the full row width once the count and controls
                        // are hidden.
                        viewHolder.menuItemInfo.setEms(100);
                    } else {
                        mOptionsNames.put(getItem(position).getName(),
                                mOptionsNames.get(getItem(position).getName()) - 1);
                        viewHolder.menuItemCount.setText("(x "+String.valueOf(mOptionsNames.get(getItem(position).getName()))+")");
                    }
                    removeMenuItem(getItem(position), position);
                    // Switching back to plus icons and replacing the error with the description
                    // signals that there is room to pick again.
                    setCheckedAll(false);
                    notifyDataSetChanged();
                    mOptionErrorMessage.setVisibility(View.GONE);
                    mOptionToppings.setVisibility(View.VISIBLE);
                }
            });
            MenuItem currentPairing = getItem(position);
            viewHolder.menuItemInfo.setText(currentPairing.getName());

            if (mShowShadow && position == 0) {
                viewHolder.shadow.setVisibility(View.VISIBLE);
            } else {
                viewHolder.shadow.setVisibility(View.GONE);
            }

            // Joins the non-zero prices with "/" and skips zero ones. Example: prices 0, 1.5 and 2
            // give formatShortPrice(1.5) + "/" + formatShortPrice(2); the calorie text from
            // Utils.getCalories is then appended.
            StringBuilder priceString = new StringBuilder();
            int size = currentPairing.getPrices().size();
            String separator = "";
            for (int i = 0; i < size; i++) {
                Price price = currentPairing.getPrices().get(i);
                if (price.getAmount() != 0) {
                    priceString.append(separator);
                    priceString.append(Utils.formatShortPrice(price.getAmount()));
                    separator = "/";
                }
            }
            String calories = Utils.getCalories(mListener.provideRestaurant(), currentPairing);
            priceString.append(calories);

            // The price view is hidden only when both the prices and the calorie text produced
            // nothing.
            if (!priceString.toString().equalsIgnoreCase("")) {
                viewHolder.menuItemPrice.setVisibility(View.VISIBLE);
                viewHolder.menuItemPrice.setText(priceString);
                setImageIconToRight(viewHolder);
            } else {
                viewHolder.menuItemPrice.setVisibility(View.GONE);
                viewHolder.checkImage.setImageDrawable(check);
            }
            // The adapter's context must also implement OrderHolder.
            OrderMenuItem orderItem = ((OrderHolder) mContext).getOrderItem();

            List<OrderMenuItem> list;

            if (mSizeOptions) {
                list = orderItem.getSizeOptions();
            } else {
                list = orderItem.getCommonOptions();
            }
            boolean found = false;
            boolean quantityOneFound = false;
            // quantityOneFound marks a present line in a group that allows at most one pick or is
            // single-selection.
            for (OrderMenuItem oItem : list) {
                if (oItem.getMenuItemId() == currentPairing.getId()) {
                    if (mMenuItemOption.getMaxQuantity() == 1 || mMenuItemOption.isSingleSelectionFlag()) {
                        quantityOneFound = true;
                    }
                    found = true;
                    break;
                }
            }
            if (found) {
                // When the order item's quantity is 1, the group allows one pick and this entry's
                // count is above 1, the row is shown unpicked and the count is written back as 0
                // during the bind.
                if (orderItem.getOrderItemQuantity() == 1 && quantityOneFound && mOptionsNames.get(getItem(position).getName()) > 1) {
                    viewHolder.checkImageLay.setVisibility(View.GONE);
                    viewHolder.deleteModifierLay.setVisibility(View.GONE);
                    viewHolder.menuItemCount.setVisibility(View.GONE);
                    mOptionsNames.put(getItem(position).getName(), 0);
                } else {
                    // A present entry with a non-zero count shows the check and minus controls,
                    // narrows the name to 7 ems and labels the count, e.g. "(x 2)".
                    if (mOptionsNames.get(getItem(position).getName()) != 0) {
                            viewHolder.checkImageLay.setVisibility(View.VISIBLE);
                            viewHolder.deleteModifierLay.setVisibility(View.VISIBLE);
                            changeCountVisibility(viewHolder);
                            viewHolder.menuItemInfo.setEms(7);
                            viewHolder.menuItemCount.setText("(x "+String.valueOf(mOptionsNames.get(getItem(position).getName()))+")");
                    } else {
                        viewHolder.checkImageLay.setVisibility(View.GONE);
                        viewHolder.deleteModifierLay.setVisibility(View.GONE);
                        viewHolder.menuItemCount.setVisibility(View.GONE);
                    }
                }
            } else {
                viewHolder.checkImageLay.setVisibility(View.GONE);
                viewHolder.deleteModifierLay.setVisibility(View.GONE);
                viewHolder.menuItemCount.setVisibility(View.GONE);
            }

            return contentView;
        }

        /**
         * Chooses between the plus icon (more can be added) and the check icon (already picked or
         * single-selection).
         */
        private void setImageIconToRight(final ViewHolder viewHolder) {
            if (mCheckedFlag || mSingleSelectionFlag) {
                viewHolder.checkImage.setVisibility(View.GONE);
                viewHolder.confirmeImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkImage.setVisibility(View.VISIBLE);
                viewHolder.confirmeImage.setVisibility(View.GONE);
            }
        }

        class ViewHolder {
            public TextView menuItemInfo;
            public TextView menuItemPrice;
            public TextView menuItemCount;
            public ImageView deleteModifier;
            public ImageView checkImage;
            public RelativeLayout checkImageLay;
            public RelativeLayout contentLay;
            public ImageView confirmeImage;
            public View shadow;
            public LinearLayout optionsRow;
            RelativeLayout deleteModifierLay;

        }

        /**
         * Single-selection groups never show the "(x n)" count.
         */
        private void changeCountVisibility(ViewHolder viewHolder) {
            viewHolder.menuItemCount.setVisibility(mSingleSelectionFlag ? View.GONE : View.VISIBLE);
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row stays clickable, including in browse-only mode.
            return true;
        }

    }

    /**
     * Handles a tap on entry position. The min and max quantity pick the path: exactly one allowed
     * (min 0 or 1, max 1); browse-only; customizable or multi-price entries; max 1 with another
     * min; or multi-pick, bounded by max.
     */
    private void checkMenuItem(int position) {
        int maxQty = mMenuItemOption.getMaxQuantity();
        int minQty = mMenuItemOption.getMinQuantity();
        OrderMenuItem orderItem = ((OrderHolder) getActivity()).getOrderItem();

        // Any new tap replaces a shown error with the description.
        if (mOptionErrorMessage != null && mOptionErrorMessage.getVisibility() == View.VISIBLE) {
            mOptionErrorMessage.setVisibility(View.GONE);
            mOptionToppings.setVisibility(View.VISIBLE);
        }
        // In an optional group, any tap on an entry clears "No thanks".
        if(minQty==0 &&  mNoThanksCheckView != null){
            mNoThanksChecked=false;
            mNoThanksCheckView.setVisibility(View.GONE);
        }
        MenuItem tappedItem = mMenuItemOption.getItems().get(position);

        // One-pick groups. An unpicked entry is attached to the order line of the parent menu
        // item, searched up to three levels deep in the order item's options; the first match wins
        // and is cached through storeNestedOrderItemCacheAsync. Without a match the pick goes on
        // the root order item.
        if ((minQty == 0 && maxQty == 1) || (minQty == 1 && maxQty == 1)) {
            if (mOptionsNames.get(tappedItem.getName()) == 0) {
                boolean optionIsAdded = false;
                for (OrderMenuItem orderMenuItemOption : orderItem.getAllOptions()) {
                    if (orderMenuItemOption != null && orderMenuItemOption.getMenuItemId() == mMenuItem.getId()) {
                        options[position] = new OrderMenuItem(tappedItem, 1);
                        actionWithOptionToOrder(options[position], orderMenuItemOption);
                        mOptionsNames.put(tappedItem.getName(), 1);
                        mCheckedCount = 1;
                        optionIsAdded = true;
                        getBaseActivity().storeNestedOrderItemCacheAsync(orderMenuItemOption, orderMenuItemOption.getMenuItemId());
                        break;
                    } else if (orderMenuItemOption != null && orderItem.getAllOptions() != null && !orderItem.getAllOptions().isEmpty()) {
                        for (OrderMenuItem orderMenuItemNestedOptions : orderMenuItemOption.getAllOptions()) {
                            if (orderMenuItemNestedOptions!= null && orderMenuItemNestedOptions.getMenuItemId() == mMenuItem.getId()) {
                                options[position] = new OrderMenuItem(tappedItem, 1);
                                actionWithOptionToOrder(options[position], orderMenuItemNestedOptions);
                                mOptionsNames.put(tappedItem.getName(), 1);
                                mCheckedCount = 1;
                                optionIsAdded = true;
                                getBaseActivity().storeNestedOrderItemCacheAsync(orderMenuItemNestedOptions, orderMenuItemNestedOptions.getMenuItemId());
                            break;
                            } else if (orderMenuItemNestedOptions!= null && orderMenuItemNestedOptions.getAllOptions()!= null &&
                                    !orderMenuItemNestedOptions.getAllOptions().isEmpty()) {
                                for (OrderMenuItem nestedMenuItemNestedOptions : orderMenuItemNestedOptions.getAllOptions()) {
                                    if (nestedMenuItemNestedOptions!= null && nestedMenuItemNestedOptions.getMenuItemId() == mMenuItem.getId()) {
                                        options[position] = new OrderMenuItem(tappedItem, 1);
                                        actionWithOptionToOrder(options[position], nestedMenuItemNestedOptions);
                                        mOptionsNames.put(tappedItem.getName(), 1);
                                        mCheckedCount = 1;
                                        optionIsAdded = true;
                                        getBaseActivity().storeNestedOrderItemCacheAsync(nestedMenuItemNestedOptions, nestedMenuItemNestedOptions.getMenuItemId());
                                        break;
                                    }
                                }
                            }
                            // Carries the inner break outward so the search stops at the first
                            // match.
                            if (optionIsAdded) {
                                break;
                            }
                        }
                        if (optionIsAdded) {
                            break;
                        }
                    }

                }
                // No line for the parent item was found at any depth, so the pick is added to the
                // root order item.
                if (!optionIsAdded) {
                    options[position] = new OrderMenuItem(tappedItem, 1);
                    actionWithOptionToOrder(options[position], orderItem);
                    mOptionsNames.put(tappedItem.getName(), 1);
                    mCheckedCount = 1;
                }

                // Drops every other picked entry from the order item so that only one pick
                // remains.
                for (int i = 0; i < mMenuItemOption.getItems().size(); i++) {
                    if (i != position) {
                        if (mOptionsNames.get(mMenuItemOption.getItems().get(i).getName()) != 0) {
                            orderItem.removeOption(options[i]);
                            options[i] = null;
                            mOptionsNames.put(mMenuItemOption.getItems().get(i).getName(), 0);
                        }
                    }
                }
            } else {
                // Tapping the already picked entry unpicks it and resets the total to 0.
                if (options[position] != null || mOptionsNames.get(tappedItem.getName()) == 1) {
                    orderItem.removeOption(options[position]);
                    options[position] = null;
                    mOptionsNames.put(tappedItem.getName(), 0);
                    mCheckedCount = 0;
                }

            }
            BaseActivity activity = getBaseActivity();

            // An entry with its own options opens the nested screen with a fresh one-unit order
            // line; otherwise the page confirms at once. After the clearing above, an optional
            // group passes false to confirm.
            if (tappedItem.getOptions() != null && tappedItem.getOptions().size() > 0) {
                mAdapter.notifyDataSetChanged();
                mAdapter.setCheckedAll(true);
                Restaurant restaurant = mListener.provideRestaurant();
                int menuType = mListener.getMenuType();


                OrderMenuItem tempOrderItem = new OrderMenuItem(tappedItem, 1);
                // Request code 0 is the one onActivityResult handles.
                ActivityNav.gotoMenuItemOptions2(activity, 0, restaurant, menuType, tappedItem, null, null, tempOrderItem, mIsBrowseOnly);
            } else {
                mAdapter.setCheckedAll(true);
                mAdapter.notifyDataSetChanged();
                mListener.confirm(mNoThanksChecked);
            }
            return;
        }
        // Browse-only never touches the order; only entries with options or with more than one
        // price open the nested screen, and other taps do nothing.
        if (mIsBrowseOnly) {
            if ((tappedItem.getOptions() != null && tappedItem.getOptions().size() > 0) || tappedItem.getPrices().size() > 1) {

                Restaurant restaurant = mListener.provideRestaurant();
                int menuType = mListener.getMenuType();

                BaseActivity activity = getBaseActivity();
                ActivityNav.gotoMenuItemOptions2(activity, 0, restaurant, menuType, tappedItem, null, null,
                    new OrderMenuItem(tappedItem, 1), mIsBrowseOnly);

            }
        } else if (((options[position] != null && tappedItem.getOptions() != null && tappedItem.getOptions().size() > 0)
                || tappedItem.getPrices().size() > 1) || tappedItem.isCustomizable()) {

            // Reached for a customizable entry, one with several prices, or an already picked
            // entry with options. The nested screen gets the entry's slot, which is null when the
            // entry is not picked.
            Restaurant restaurant = mListener.provideRestaurant();
            int menuType = mListener.getMenuType();

            BaseActivity activity = getBaseActivity();
            ActivityNav.gotoMenuItemOptions2(activity, 0, restaurant, menuType, tappedItem, null, null,
                    options[position], mIsBrowseOnly);
        } else if (maxQty == 1) {
            // With max 1, this path runs only when min is neither 0 nor 1, because those
            // combinations returned earlier; an entry reaching it with nested options has an empty
            // slot.
            if ((tappedItem.getOptions() != null && tappedItem.getOptions().size() > 0)
                    || tappedItem.getPrices().size() > 1 || tappedItem.isCustomizable()) {
                mAdapter.notifyDataSetChanged();
                mAdapter.setCheckedAll(true);
                Restaurant restaurant = mListener.provideRestaurant();
                int menuType = mListener.getMenuType();

                BaseActivity activity = getBaseActivity();
                ActivityNav.gotoMenuItemOptions2(activity, 0, restaurant, menuType, tappedItem, null, null,
                        new OrderMenuItem(tappedItem, 1), mIsBrowseOnly);
            } else {
                // Same toggle as the one-pick path, but always on the root order item and without
                // confirming.
                MenuItem mi = mMenuItemOption.getItems().get(position);

                if (mOptionsNames.get(mi.getName()) == 0) {
                    options[position] = new OrderMenuItem(mi, 1);
                    actionWithOptionToOrder(options[position], orderItem);
                    mOptionsNames.put(mi.getName(), 1);
                    mCheckedCount = 1;

                    for (int i = 0; i < mMenuItemOption.getItems().size(); i++) {
                        if (i != position) {
                            if (mOptionsNames.get(mMenuItemOption.getItems().get(i).getName()) != 0) {
                                orderItem.removeOption(options[i]);
                                options[i] = null;
                                mOptionsNames.put(mMenuItemOption.getItems().get(i).getName(), 0);
                            }
                        }
                    }
                } else {
                    if (options[position] != null || mOptionsNames.get(mi.getName()) == 1) {
                        orderItem.removeOption(options[position]);
                        options[position] = null;
                        mOptionsNames.put(mi.getName(), 0);
                        mCheckedCount = 0;
                    }
                }

                mAdapter.notifyDataSetChanged();
            }

        } else {
            // Multi-pick groups while the total is below the maximum.
            if (mCheckedCount < maxQty) {

                // A customizable entry is added as one more pick, and then opens its nested
                // screen. The nested result completes it in onActivityResult.
                if ((tappedItem.getOptions() != null && tappedItem.getOptions().size() > 0)
                        || tappedItem.getPrices().size() > 1 || tappedItem.isCustomizable()) {
                    MenuItem mi = mMenuItemOption.getItems().get(position);

                    // The entry counts as one pick only on its first tap; later taps just reopen
                    // the nested screen.
                    if (mOptionsNames.get(mi.getName()) == 0) {
                        options[position] = new OrderMenuItem(mi, 1);
                        actionWithOptionToOrder(options[position], orderItem);
                        mOptionsNames.put(mi.getName(), 1);
                        mCheckedCount++;
                    }

                    mAdapter.notifyDataSetChanged();
                    mAdapter.setCheckedAll(true);
                    Restaurant restaurant = mListener.provideRestaurant();
                    int menuType = mListener.getMenuType();

                    BaseActivity activity = getBaseActivity();
                    OrderMenuItem tempOrderItem = new OrderMenuItem(tappedItem, 1);

                    ActivityNav.gotoMenuItemOptions2(activity, 0, restaurant, menuType, tappedItem, null, null, tempOrderItem, mIsBrowseOnly);
                    return;
                }

                // Raises the entry's count by one when there is room; the count then decides
                // whether to update an existing line or add a new one.
                skipOrAddToOptionsNames(tappedItem);

                int optionQuantity = 1;

                // Example: a count of 0 becomes 1 and adds a new one-unit line; a count of 1
                // becomes 2 and updates the line already in the order.
                if (mOptionsNames.size() != 0 &&
                        mOptionsNames.get(tappedItem.getName()) > 0) {
                    optionQuantity = mOptionsNames.get(tappedItem.getName());
                }

                // A count above 1 means the order already holds a line for this entry, so the
                // first option with the same name is set to the new quantity.
                if (mOptionsNames.get(tappedItem.getName()) > 1) {
                    for (int i = 0; i < orderItem.getAllOptions().size(); i++) {
                        if (tappedItem.getName().equals(orderItem.getAllOptions().get(i).getName())) {
                            orderItem.setOption(i, options[position], optionQuantity);
                            break;
                        }
                    }
                } else {
                    options[position] = new OrderMenuItem(tappedItem, optionQuantity);
                    actionWithOptionToOrder(options[position], orderItem);
                }
                // The total is recomputed from all counts rather than incremented, so it matches
                // whatever skipOrAddToOptionsNames allowed.
                int quantityAllOptions = 0;
                for (Map.Entry<String, Integer> entry : mOptionsNames.entrySet()) {
                    quantityAllOptions += entry.getValue();
                }
                mCheckedCount = quantityAllOptions;
                mAdapter.notifyDataSetChanged();
            } else {
                // At the limit, tapping a picked entry of a single-selection group removes every
                // line with its name, zeroes its count and recomputes the total instead of showing
                // an error.
                if (options[position] != null && mMenuItemOption.isSingleSelectionFlag()) {
                    List<OrderMenuItem> optionsByName = orderItem.getOptionsByName(options[position].getName());
                    if (optionsByName.size() > 0) {
                        removeFromOrderItemOptions(orderItem, optionsByName);
                        mOptionsNames.put(tappedItem.getName(), 0);
                        options[position] = null;
                        int total = 0;
                        for (Map.Entry<String, Integer> entry : mOptionsNames.entrySet()) {
                            total += entry.getValue();
                        }
                        mCheckedCount = total;
                        mAdapter.notifyDataSetChanged();
                        return;
                    }
                }
                mAdapter.setCheckedAll(true);
                mAdapter.notifyDataSetChanged();
                mOptionErrorMessage.setVisibility(View.VISIBLE);
                mOptionToppings.setVisibility(View.GONE);
                // Example: a max of 3 formats the message with 3 and "s"; a max of 1 passes an
                // empty suffix.
                mOptionErrorMessage.setText(String.format(
                        getResources().getString(R.string.you_have_to_select_most), maxQty,
                        maxQty > 1 ? "s" : ""));
                mListener
                        .shakeDialog();
            }
        }
    }

    /**
     * Adds one to the entry's count unless the group is single-selection and the entry is already
     * counted, or the counts already sum to the group's max. Example: max 3 with Cheese 1 and
     * Bacon 2 sums to 3, so nothing changes.
     */
    private void skipOrAddToOptionsNames(MenuItem mi) {
        if (mMenuItemOption.isSingleSelectionFlag()) {
            Integer quantityOfOptions = mOptionsNames.get(mi.getName());
            if (quantityOfOptions != null && quantityOfOptions > 0) {
                return;
            }
        }

        int optionsQuantity = 0;
        for (Map.Entry<String, Integer> entry : mOptionsNames.entrySet()) {
            optionsQuantity += entry.getValue();
        }

        if (optionsQuantity >= mMenuItemOption.getMaxQuantity()) {
            return;
        }

        mOptionsNames.put(mi.getName(), mOptionsNames.get(mi.getName()) + 1);
    }


    /**
     * In a single-selection group this acts as a toggle: order lines with the same name are
     * removed, and the new option is added only when none existed. Other groups always add the
     * option under this group.
     */
    private void actionWithOptionToOrder(OrderMenuItem option, OrderMenuItem orderItem) {
        if (mMenuItemOption.isSingleSelectionFlag()) {
            List<OrderMenuItem> optionsByName = orderItem.getOptionsByName(option.getName());
            boolean isShouldNotAdd = optionsByName.size() > 0;

            removeFromOrderItemOptions(orderItem, optionsByName);

            if (isShouldNotAdd) {
                return;
            }
        }
        orderItem.addOption(mMenuItemOption,option);
    }

    /**
     * Removes each listed line from the order item one by one.
     */
    private void removeFromOrderItemOptions(OrderMenuItem orderItem, List<OrderMenuItem> optionsByName) {
        for (OrderMenuItem item : optionsByName) {
            orderItem.removeOption(item);
        }
    }

    /**
     * Called after the caller has already changed the entry's count. A non-zero count overwrites
     * the first order option with the same name with the slot's line and that count; a zero count
     * removes the line and clears the slot. Example: Bacon going from 3 to 2 sets its line to 2
     * and drops mCheckedCount from 3 to 2.
     */
    public void removeMenuItem(MenuItem mi, int position) {
        OrderMenuItem orderItem = ((OrderHolder) getActivity()).getOrderItem();
        if (orderItem == null) {
            return;
        }

        if (mOptionsNames.get(mi.getName()) != 0) {
            for (int i = 0; i < orderItem.getAllOptions().size(); i++) {
                if (mi.getName().equals(orderItem.getAllOptions().get(i).getName())) {
                    orderItem.setOption(i, options[position], mOptionsNames.get(mi.getName()));
                    break;
                }
            }
            // The total never goes below 0.
            if (mCheckedCount != 0) {
                mCheckedCount--;
            }

        } else {
            orderItem.removeOption(options[position]);
            options[position] = null;
            if (mCheckedCount != 0) {
                mCheckedCount--;
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Folds the nested screen's result back in. The order line comes from the "orderItem" extra,
     * or from the cache manager when that extra is missing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OrderMenuItem orderItem = ((OrderHolder) getActivity()).getOrderItem();

        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    int minQty = mMenuItemOption.getMinQuantity();
                    int maxQty = mMenuItemOption.getMaxQuantity();

                    OrderMenuItem omi = (OrderMenuItem) data.getParcelableExtra("orderItem");
                    if (omi == null) {
                        omi = getBaseActivity().getCacheManager().getExtraOrderMenuItem();
                    }

                    // The entry whose id matches the result gets the result as its line and a
                    // count of 1, replacing any earlier line. In a max-1 group every other picked
                    // entry is removed. Example: Cheese picked and Bacon returned gives Cheese
                    // removed and Bacon added, leaving a total of 1.
                    for (int i = 0; i < mMenuItemOption.getItems().size(); i++) {
                        MenuItem mi = mMenuItemOption.getItems().get(i);
                        if (mi.getId() == omi.getMenuItemId()) {
                            if (options[i] != null) {
                                orderItem.removeOption(options[i]);
                                // The earlier line is taken off the total first, so replacing a
                                // pick leaves the total unchanged.
                                mCheckedCount = mCheckedCount - 1;
                            }
                            options[i] = omi;
                            actionWithOptionToOrder(omi, orderItem);
                            mOptionsNames.put(mi.getName(), 1);
                            mCheckedCount = mCheckedCount + 1;
                        } else {
                            if (maxQty == 1 && options[i] != null) {
                                orderItem.removeOption(options[i]);
                                options[i] = null;
                                mOptionsNames.put(mi.getName(), 0);
                                mCheckedCount = mCheckedCount - 1;
                            }

                        }
                    }

                    mAdapter.notifyDataSetChanged();
                    // The host must be a MenuItemOptionsActivity here; once it reports no further
                    // option pages, the page confirms.
                    if (!((MenuItemOptionsActivity) getActivity()).hasAnotherOptions()) {
                        ((MenuItemOptionsActivity) getActivity()).confirm(mNoThanksChecked);
                    }
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        checkMenuItem(position);
    }

    /**
     * Only the "No thanks" header registers this listener.
     */
    @Override
    public void onClick(View v) {
        nothankscallback(false);
    }

    /**
     * With next false and "No thanks" already checked, it only unchecks. Otherwise it removes
     * every pick from the order item, zeroes all counts, marks the group discarded and confirms
     * with true. Needs the header views from init.
     */
    public void nothankscallback(boolean next) {
        if (!next && mNoThanksChecked) {
            mNoThanksCheckView.setVisibility(View.GONE);
            mNoThanksChecked = false;
        } else {
            OrderMenuItem orderItem = ((OrderHolder) getActivity()).getOrderItem();
            for (int position = 0; position < mMenuItemOption.getItems().size(); position++) {
                if (mOptionsNames.get(mMenuItemOption.getItems().get(position).getName()) != 0) {
                    orderItem.removeOption(options[position]);
                    options[position] = null;
                    mOptionsNames.put(mMenuItemOption.getItems().get(position).getName(), 0);
                }
            }
            mCheckedCount = 0;
            mAdapter.notifyDataSetChanged();

            mNoThanksChecked = true;
            mNoThanksCheckView.setVisibility(View.VISIBLE);
            orderItem.discardOption(mMenuItemOption);
            mListener.confirm(true);
        }
    }

    /**
     * False before init has run and whenever the header was hidden (browse-only or min quantity
     * above 0).
     */
    public boolean isNothanksVisible() {
        if (noThanksHeader != null && noThanksHeader.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Undoes one unit of entry mItem, located by id among the adapter rows; without an adapter or
     * a matching row nothing changes.
     */
    public void update(MenuItem mItem, OrderMenuItem omi) {
        int pos = -1;
        if(mAdapter != null) {
            for (int i = 0; i < mAdapter.getItems().size(); i++) {
                if (mAdapter.getItems().get(i).getId() == mItem.getId()) {
                    pos = i;
                    break;
                }
            }
        }

        if(pos != -1) {
            try {
                // A count above 1 drops by one; a count of 0 or 1 becomes 0. removeMenuItem then
                // updates or removes the order line using that new count.
                if(mOptionsNames.get(mItem.getName()) != 1 && mOptionsNames.get(mItem.getName()) != 0){
                    mOptionsNames.put(mItem.getName(),mOptionsNames.get(mItem.getName())-1);
                }else{
                    mOptionsNames.put(mItem.getName(),0);
                }
                removeMenuItem(mItem,pos);
                mAdapter.setCheckedAll(false);
                mAdapter.notifyDataSetChanged();
                mOptionErrorMessage.setVisibility(View.GONE);
                mOptionToppings.setVisibility(View.VISIBLE);

            }catch (Exception e){}
        }
    }



}

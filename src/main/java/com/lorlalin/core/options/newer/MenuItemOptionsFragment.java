/*
 * Shows one option group of a menu item as a tappable list, lets the user pick choices within the
 * group's minimum and maximum quantities, and writes each pick into the order item held by the
 * host activity through OrderHolder. Three pieces of state are kept in step: the options array
 * (one order entry or null per list position), mOptionsNames (a picked count per choice name) and
 * mCheckedCount (the total checked against the maximum). The inner adapter redraws rows from these
 * each time notifyDataSetChanged is called. Taps go from onItemClick to checkMenuItem, which
 * toggles, adds, reports the limit or opens a nested options screen with request code 0, whose
 * result returns through onActivityResult. newInstance builds the counts before any view exists,
 * onCreateView rebuilds them after a restore, and init then sets up the header and adapter.
 */
package com.lorlalin.core.options.newer;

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
import com.lorlalin.core.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves two click paths: list rows arrive through onItemClick, and the "no thanks" header row
 * arrives through onClick. The host must implement MenuItemOptionsFragmentListener and
 * OrderHolder, and several methods also cast it to MenuItemOptionsNewerActivity.
 */
public class MenuItemOptionsFragment extends BaseFragment<BaseActivity> implements AdapterView.OnItemClickListener,
        Consts, View.OnClickListener {

    /**
     * Red error line that replaces the toppings line when the limit is hit or setTitle is called;
     * every later tap or removal hides it again and shows the toppings line.
     */
    private TextView mOptionErrorMessage;
    /**
     * Assigned in onAttach; gives the restaurant used for the calorie text on each row and the
     * shake effect shown on a limit error.
     */
    private MenuItemOptionsFragmentListener mListener;

    /**
     * The group, the item, the title, the accent colour and the flags go into the arguments, but
     * the no-thanks flag and the counts are set straight on the new instance. A fragment recreated
     * by the system starts without them, which is why onCreateView calls initOptions again on the
     * restore path.
     */
    public static MenuItemOptionsFragment newInstance(MenuItemOption menuItemOption, MenuItem menuItem,
                                                      OrderMenuItem orderItem, boolean isBrowseOnly,
                                                      boolean sizeOptions, String title, int accentColor) {
        MenuItemOptionsFragment fragment = new MenuItemOptionsFragment();
        Bundle args = new Bundle();
        args.putParcelable("menuItemOption", menuItemOption);
        args.putParcelable("menuItem", menuItem);
        args.putString("title", title);
        args.putInt("accentColor", accentColor);
        args.putBoolean("isBrowseOnly", isBrowseOnly);
        args.putBoolean("SIZE_OPTIONS", sizeOptions);
        fragment.setArguments(args);
        // Starts ticked only when an existing order has already discarded this option group; a
        // null order item gives false.
        fragment.mNoThanksChecked = orderItem != null && orderItem.isOptionDiscarded(menuItemOption);
        // Runs before the fragment is attached, so getActivity() is null here and a null order
        // item just returns with every count left at zero.
        fragment.initOptions(menuItemOption, orderItem, sizeOptions);
        return fragment;
    }

    /**
     * Holder of the tick mark inside the no-thanks header; it is assigned only when init shows
     * that header, so it stays null otherwise.
     */
    private RelativeLayout mNoThanksCheckView;
    /**
     * Bundle key for the no-thanks flag, written by onSaveInstanceState and read back in
     * onCreateView.
     */
    private static final String KEY_NO_THANKS_CHECKED = "NO_THANKS_CHECKED";
    private MenuItemOption mMenuItemOption;
    private MenuItem mMenuItem;
    private RelativeLayout mOptionToppingsLayout;
    private ListView mListView;
    private TextView mOptionToppings;
    private ItemDetailOptionsListAdapter mAdapter;
    /**
     * One slot per choice, in the same order as the group's item list: the OrderMenuItem currently
     * in the order for that choice, or null when it is not picked.
     */
    private OrderMenuItem[] options;
    /**
     * Picked count per choice name; choices that share a name share one entry. Most code unboxes
     * get() directly, so every listed name must be present, which initOptions and the adapter
     * constructor ensure by putting 0 for each.
     */
    private HashMap<String, Integer> mOptionsNames;
    /**
     * Running total of picked units, compared against the group's maximum in checkMenuItem; some
     * branches set it to 1 or 0 outright and others add to or subtract from it.
     */
    private int mCheckedCount;
    private boolean mIsBrowseOnly;
    private boolean mNoThanksChecked = false;
    private boolean mSizeOptions;
    private int mAccentColor;
    /**
     * Header row used both for the "no thanks" choice and for its hidden state; isNoThanksVisible
     * reads its visibility.
     */
    LinearLayout noThanksHeader;
    /**
     * Filled from the "title" argument in onCreateView and returned by getTitle; it stays empty
     * until the view is created.
     */
    private String mTitleMessage = "";

    public MenuItemOption getMenuItemOption() {
        return mMenuItemOption;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails here at attach time, with a message
        // naming the context, rather than later on first use.
        try {
            mListener = (MenuItemOptionsFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement MenuItemOptionsFragmentListener");
        }
    }

    public String getTitle() {
        return mTitleMessage;
    }

    /**
     * Shows the given text as a red error in place of the toppings line. It uses views assigned in
     * onCreateView, so it works only after the view has been created.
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

    public interface MenuItemOptionsFragmentListener {
        Restaurant provideRestaurant();
        void shakeDialog();
    }

    /**
     * Seeds every listed choice name with 0, then copies quantities from the order's matching
     * options. Example: choices Cheese (id 5) and Bacon (id 7), with the order holding Bacon at
     * quantity 2, give options = [null, bacon entry], counts {Cheese 0, Bacon 2} and mCheckedCount
     * 2.
     */
    private void initOptions(final MenuItemOption menuItemOption, OrderMenuItem oMenuItem, boolean sizeOptions) {
        int size = menuItemOption.getItems().size();
        this.options = new OrderMenuItem[size];
        mOptionsNames = new HashMap<>();
        mCheckedCount = 0;
        MenuItem mi;
        for (int i = 0; i < options.length; i++) {
            mi = menuItemOption.getItems().get(i);
            mOptionsNames.put(mi.getName(), 0);
        }
        // With no order item there is nothing to restore; the host activity is finished when one
        // is attached, and the names keep their zero counts.
        if (oMenuItem == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }
        // Size groups read the order's size options and all other groups read its common options,
        // so the same choice id is never matched across the two lists.
        List<OrderMenuItem> list = sizeOptions ? oMenuItem.getSizeOptions() : oMenuItem.getCommonOptions();
        for (int i = 0; i < options.length; i++) {
            mi = menuItemOption.getItems().get(i);
            for (OrderMenuItem omi : list) {
                // Matching is by menu item id. The counts map is keyed by name, so a matched entry
                // whose name is not among the listed names fills its slot but adds nothing to the
                // counts.
                if (omi.getMenuItemId() != mi.getId()) {
                    continue;
                }
                options[i] = omi;
                if (mOptionsNames.containsKey(omi.getName())) {
                    mOptionsNames.put(omi.getName(), omi.getOrderItemQuantity());
                    mCheckedCount += omi.getOrderItemQuantity();
                }
                // Only the first order entry with a given id is used for each position.
                break;
            }
        }
    }

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_item_options, container, false);
        // The host activity must implement OrderHolder; its current order item decides below
        // whether the screen can be shown at all.
        OrderMenuItem mOrderItem = ((OrderHolder) getActivity()).getOrderItem();
        mOptionToppingsLayout = (RelativeLayout) view.findViewById(R.id.option_toppings_layout);
        mOptionToppings = (TextView) view.findViewById(R.id.option_toppings);
        mOptionErrorMessage = (TextView) view.findViewById(R.id.option_error);
        mListView = (ListView) view.findViewById(R.id.fragment_list_view);
        TextView optionTitle = (TextView) view.findViewById(R.id.option_title);

        Bundle args = getArguments();
        if (args != null) {
            optionTitle.setText(args.getString("title"));
            mAccentColor = args.getInt("accentColor");
            mTitleMessage = args.getString("title");
            mIsBrowseOnly = args.getBoolean("isBrowseOnly", false);
            mSizeOptions = args.getBoolean("SIZE_OPTIONS", false);
        }
        // Restore path: the definitions and the no-thanks flag come from onSaveInstanceState, but
        // the options array and counts are not saved, so initOptions rebuilds them from the live
        // order item.
        if (savedInstanceState != null) {
            mMenuItemOption = savedInstanceState.getParcelable("menuItemOption");
            mMenuItem = savedInstanceState.getParcelable("menuItem");
            mNoThanksChecked = savedInstanceState.getBoolean(KEY_NO_THANKS_CHECKED);
            // Without an order item there is nothing to edit; the activity is closed and the bare
            // inflated view is returned without running init.
            if (mOrderItem == null) {
                getActivity().finish();
                return view;
            }
            initOptions(mMenuItemOption, mOrderItem, mSizeOptions);
        } else if (args != null) {
            mMenuItemOption = args.getParcelable("menuItemOption");
            mMenuItem = args.getParcelable("menuItem");
            if (mOrderItem == null) {
                getActivity().finish();
                return view;
            }
            mNoThanksChecked = mOrderItem.isOptionDiscarded(mMenuItemOption);
        } else {
            // No arguments and no saved state leave mMenuItemOption null, so init below returns at
            // once and the list stays empty.
            mListView.setAdapter(null);
        }
        init(view);
        return view;
    }

    /**
     * Fills the explanatory line, sizes and sets up the no-thanks header, and attaches the
     * adapter. It does nothing when the group is missing or has no choices.
     */
    private void init(View view) {
        if (mMenuItemOption == null) {
            return;
        }
        List<MenuItem> mis = mMenuItemOption.getItems();
        if (null != mis && mis.size() > 0) {
            // Browse-only mode hides the explanatory line and gives the list a transparent
            // selector, so taps show no highlight.
            if (mIsBrowseOnly) {
                mOptionToppingsLayout.setVisibility(View.GONE);
                mListView.setSelector(new ColorDrawable(getResources().getColor(R.color.transparent)));
            } else if (mMenuItemOption.getDescription() == null || mMenuItemOption.getDescription().trim().equals("")) {
                if (mMenuItem == null) {
                    return;
                }
                // A minimum of 1 or more uses the "your" text with the item name and that minimum,
                // e.g. name and 2 for a group needing two picks; a minimum of 0 uses the "you can
                // add" text with the name only.
                if (mMenuItemOption.getMinQuantity() >= 1) {
                    mOptionToppings.setText(getString(R.string.title_your,
                            new Object[] {
                                    mMenuItem.getName(),
                                    mMenuItemOption.getMinQuantity()
                            }));
                } else {
                    mOptionToppings.setText(getString(R.string.title_you_can_add_toppings,
                            new Object[] {
                                    mMenuItem.getName()
                            }));
                }
            } else {
                mOptionToppings.setText(mMenuItemOption.getDescription());
            }

            // "No thanks" is offered only when picking nothing is allowed, that is a minimum of 0,
            // and only outside browse-only mode.
            boolean showNoThanksHeader = !mIsBrowseOnly && mMenuItemOption.getMinQuantity() == 0;
            noThanksHeader = (LinearLayout) view.findViewById(R.id.options_row);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) noThanksHeader.getLayoutParams();
            Context context = getContext();
            if (context != null) {
                // The screen size bits are masked out of screenLayout; small screens get a 60dp
                // header and all others 70dp. The params object is changed in place.
                int screenSize = context.getResources().getConfiguration().screenLayout
                        & Configuration.SCREENLAYOUT_SIZE_MASK;
                if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                    params.height = Utils.dpToPx(getActivity(), 60);
                } else {
                    params.height = Utils.dpToPx(getActivity(), 70);
                }
            }

            if (showNoThanksHeader) {
                noThanksHeader.setOnClickListener(this);
                TextView menuItemInfo = (TextView) view.findViewById(R.id.options_item_row_name);
                menuItemInfo.setText(R.string.no_thanks);
                View shadow = view.findViewById(R.id.options_item_top_shadow);
                shadow.setVisibility(View.VISIBLE);
                mNoThanksCheckView = (RelativeLayout) view.findViewById(R.id.check_image_lay);
                ImageView noThanksImgView = (ImageView) view.findViewById(R.id.confirm_image);
                Drawable drawableCheck = getResources().getDrawable(R.drawable.modifier_check);
                // SRC_IN keeps the drawable's shape and replaces its colour with the accent
                // colour; the same tinting is used for every icon in the rows.
                drawableCheck.setColorFilter(new PorterDuffColorFilter(mAccentColor, PorterDuff.Mode.SRC_IN));
                noThanksImgView.setImageDrawable(drawableCheck);
                // The tick shows the flag as loaded from the arguments, the saved state or the
                // order.
                mNoThanksCheckView.setVisibility(mNoThanksChecked ? View.VISIBLE : View.GONE);
            } else {
                noThanksHeader.setVisibility(View.GONE);
            }
            // The adapter is given false for showShadow, so row shadows stay hidden and only the
            // header's own top shadow is shown.
            mAdapter = new ItemDetailOptionsListAdapter(getBaseActivity(), mis, false, mSizeOptions, mAccentColor);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);
        }
    }

    /**
     * Only the definitions and the no-thanks flag are saved; picks live in the order item and are
     * read back from it on restore.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("menuItemOption", mMenuItemOption);
        outState.putParcelable("menuItem", mMenuItem);
        outState.putBoolean(KEY_NO_THANKS_CHECKED, mNoThanksChecked);
    }

    /**
     * Draws one row per choice, using the fragment's shared counts and the host's live order item
     * each time a row is bound. Every change to picks is followed by notifyDataSetChanged so the
     * icons and counts match the state.
     */
    private class ItemDetailOptionsListAdapter extends BaseListAdapter {
        private List<MenuItem> mMenuItems;
        private Context mContext;
        private boolean mShowShadow;
        private boolean mSingleSelectionFlag;
        /**
         * Set true after a pick and false after a removal; together with single selection it
         * decides whether rows show the plus icon or the tick.
         */
        private boolean mCheckedFlag;
        private boolean mSizeOptions;
        private int mAccentColor;

        public void setCheckedAll(boolean flag) {
            mCheckedFlag = flag;
        }

        public List<MenuItem> getItems() {
            return mMenuItems;
        }

        public ItemDetailOptionsListAdapter(BaseActivity pContext, List<MenuItem> pMenuItems,
                                            boolean showShadow, boolean sizeOptions, int accentColor) {
            super(pContext);
            mMenuItems = pMenuItems;
            mContext = pContext;
            mShowShadow = showShadow;
            mSizeOptions = sizeOptions;
            mAccentColor = accentColor;
            // Reads the fragment's mMenuItemOption, so the adapter can only be built after that
            // field is set, as init does.
            mSingleSelectionFlag = mMenuItemOption.isSingleSelectionFlag();

            // Fallback for when initOptions never ran on this instance: every listed name gets a
            // count of 0, so the unboxing reads in getView do not meet a missing key.
            if (mOptionsNames == null) {
                mOptionsNames = new HashMap<String, Integer>();
                for (int i = 0; i < mMenuItems.size(); i++) {
                    mOptionsNames.put(mMenuItems.get(i).getName(), 0);
                }
            }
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
            return getItem(i).getId();
        }

        /**
         * Recycles row views through a ViewHolder stored in the view's tag; the holder is built
         * only when a new row is inflated, and everything after the if/else is rebound on every
         * call.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            View contentView = view;
            final ViewHolder viewHolder;
            if (contentView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                contentView = inflater.inflate(R.layout.options_item_row, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.contentLay = (RelativeLayout) contentView.findViewById(R.id.options_item_row);
                viewHolder.menuItemInfo = (TextView) contentView.findViewById(R.id.options_item_row_name);
                viewHolder.menuItemPrice = (TextView) contentView.findViewById(R.id.options_item_row_price);
                viewHolder.menuItemPrice.setTextColor(mAccentColor);
                viewHolder.menuItemCount = (TextView) contentView.findViewById(R.id.options_item_row_count);
                viewHolder.shadow = contentView.findViewById(R.id.options_item_top_shadow);
                viewHolder.confirmeImage = (ImageView) contentView.findViewById(R.id.confirm_image);
                viewHolder.deleteModifier = (ImageView) contentView.findViewById(R.id.remove_image);
                viewHolder.checkImage = (ImageView) contentView.findViewById(R.id.check_image);
                viewHolder.checkImageLay = (RelativeLayout) contentView.findViewById(R.id.check_image_lay);
                viewHolder.deleteModifier = (ImageView) contentView.findViewById(R.id.remove_image);
                viewHolder.deleteModifierLay = (RelativeLayout) contentView.findViewById(R.id.remove_image_lay);
                viewHolder.optionsRow = (LinearLayout) contentView.findViewById(R.id.options_row);
                viewHolder.deleteModifierLay.setTag(position);
                // A newly inflated row starts with the tick, remove button and count label hidden;
                // the order check further down shows them when the choice is picked.
                viewHolder.checkImageLay.setVisibility(View.GONE);
                viewHolder.deleteModifierLay.setVisibility(View.GONE);
                viewHolder.menuItemCount.setVisibility(View.GONE);

                contentView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) contentView.getTag();
            }

            // The plus, tick and minus drawables are fetched and tinted again on every bind, and
            // setImageIconToRight then chooses between plus and tick.
            Drawable check = getResources().getDrawable(R.drawable.plus);
            check.setColorFilter(new PorterDuffColorFilter(mAccentColor, PorterDuff.Mode.SRC_IN));
            viewHolder.checkImage.setImageDrawable(check);
            Drawable drawableCheck = getResources().getDrawable(R.drawable.modifier_check);
            drawableCheck.setColorFilter(new PorterDuffColorFilter(mAccentColor, PorterDuff.Mode.SRC_IN));
            viewHolder.confirmeImage.setImageDrawable(drawableCheck);
            setImageIconToRight(viewHolder);

            Drawable minus = getResources().getDrawable(R.drawable.minus);
            minus.setColorFilter(new PorterDuffColorFilter(mAccentColor, PorterDuff.Mode.SRC_IN));
            viewHolder.deleteModifier.setImageDrawable(minus);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.contentLay.getLayoutParams();
            // Every row's content is forced to 70dp high, converted to pixels for the current
            // density.
            params.height = Utils.dpToPx(mContext, 70);
            viewHolder.contentLay.setLayoutParams(params);

            // The remove button lowers this choice's count by one, or sets it to 0 when it was 1
            // or 0, hiding the controls and widening the name with setEms(100). Example: a count
            // of 3 becomes 2 and the label reads "(x 2)". removeMenuItem then updates the order
            // using the new count.
            viewHolder.deleteModifierLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The name must be a key in mOptionsNames, because both get() calls are
                    // unboxed for the comparison.
                    if (mOptionsNames.get(getItem(position).getName()) != 1 &&
                            mOptionsNames.get(getItem(position).getName()) != 0) {
                        mOptionsNames.put(getItem(position).getName(),
                                mOptionsNames.get(getItem(position).getName()) - 1);
                        viewHolder.menuItemCount.setText("(x " + mOptionsNames.get(getItem(position)
                                .getName()) + ")");
                    } else {
                        mOptionsNames.put(getItem(position).getName(), 0);
                        viewHolder.checkImageLay.setVisibility(View.GONE);
                        viewHolder.deleteModifierLay.setVisibility(View.GONE);
                        viewHolder.menuItemCount.setVisibility(View.GONE);
                        viewHolder.menuItemInfo.setEms(100);
                    }
                    removeMenuItem(getItem(position), position);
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
            // Joins every non-zero price with "/" and skips zero amounts. For example, three
            // prices whose middle one is 0 give the first and third formatted amounts separated by
            // one slash. The calorie text is then appended.
            StringBuilder priceString = new StringBuilder();
            int size = currentPairing.getPrices().size();
            String separator = "";
            for (int i = 0; i < size; i++) {
                Price price = currentPairing.getPrices().get(i);
                if (price.getAmount() != 0) {
                    priceString.append(separator)
                            .append(Utils.formatShortPrice(price.getAmount()));
                    separator = "/";
                }
            }
            String calories = Utils.getCalories(mListener.provideRestaurant(), currentPairing);
            priceString.append(calories);
            // The price view is shown only when prices or calories produced some text; otherwise
            // it is hidden and the plain plus icon is set.
            if (!priceString.toString().equalsIgnoreCase("")) {
                viewHolder.menuItemPrice.setVisibility(View.VISIBLE);
                viewHolder.menuItemPrice.setText(priceString);
                setImageIconToRight(viewHolder);
            } else {
                viewHolder.menuItemPrice.setVisibility(View.GONE);
                viewHolder.checkImage.setImageDrawable(check);
            }
            // The live order item is read on each bind, using the size or common list in the same
            // way as initOptions.
            OrderMenuItem orderItem = ((OrderHolder) mContext).getOrderItem();
            List<OrderMenuItem> list = mSizeOptions ? orderItem.getSizeOptions() : orderItem.getCommonOptions();
            boolean found = false;
            boolean quantityOneFound = false;
            // found is set when this choice's id is in the order; quantityOneFound also notes that
            // the group allows one pick, by a maximum of 1 or single selection.
            for (OrderMenuItem oItem : list) {
                if (oItem.getMenuItemId() != currentPairing.getId()) {
                    continue;
                }
                if ((mMenuItemOption.getMaxQuantity() == 1 || mMenuItemOption.isSingleSelectionFlag())) {
                    quantityOneFound = true;
                }
                found = true;
                break;
            }
            if (found) {
                // When the order item's quantity is 1, the group is single-pick and this choice's
                // count is above 1, the count is reset to 0 and the row drawn as unpicked.
                if (orderItem.getOrderItemQuantity() == 1 && quantityOneFound &&
                        mOptionsNames.get(getItem(position).getName()) > 1) {
                    viewHolder.checkImageLay.setVisibility(View.GONE);
                    viewHolder.deleteModifierLay.setVisibility(View.GONE);
                    viewHolder.menuItemCount.setVisibility(View.GONE);
                    mOptionsNames.put(getItem(position).getName(), 0);
                } else if (mOptionsNames.get(getItem(position).getName()) != 0) {
                    viewHolder.checkImageLay.setVisibility(View.VISIBLE);
                    viewHolder.deleteModifierLay.setVisibility(View.VISIBLE);
                    changeCountVisibility(viewHolder);
                    viewHolder.menuItemInfo.setEms(7);

                    viewHolder.menuItemCount.setText("(x " + mOptionsNames.get(getItem(position)
                            .getName()) + ")");
                } else {
                    viewHolder.checkImageLay.setVisibility(View.GONE);
                    viewHolder.deleteModifierLay.setVisibility(View.GONE);
                    viewHolder.menuItemCount.setVisibility(View.GONE);
                }
            } else {
                viewHolder.checkImageLay.setVisibility(View.GONE);
                viewHolder.deleteModifierLay.setVisibility(View.GONE);
                viewHolder.menuItemCount.setVisibility(View.GONE);
            }
            return contentView;
        }

        /**
         * The plus icon shows only while nothing has been picked in this session and the group is
         * not single selection; otherwise the tick shows instead.
         */
        private void setImageIconToRight(ViewHolder viewHolder) {
            if (!mCheckedFlag && !mSingleSelectionFlag) {
                viewHolder.checkImage.setVisibility(View.VISIBLE);
                viewHolder.confirmeImage.setVisibility(View.GONE);
            } else {
                viewHolder.checkImage.setVisibility(View.GONE);
                viewHolder.confirmeImage.setVisibility(View.VISIBLE);
            }
        }

        private void changeCountVisibility(ViewHolder viewHolder) {
            viewHolder.menuItemCount.setVisibility(mSingleSelectionFlag ? View.GONE : View.VISIBLE);
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        class ViewHolder {
            TextView menuItemInfo;
            public TextView menuItemPrice;
            public View shadow;
            TextView menuItemCount;
            ImageView deleteModifier;
            RelativeLayout deleteModifierLay;
            ImageView checkImage;
            RelativeLayout checkImageLay;
            LinearLayout optionsRow;
            RelativeLayout contentLay;
            ImageView confirmeImage;

        }
    }

    /**
     * True when any position holds an order entry, or when the user chose "no thanks" and so made
     * an explicit empty choice.
     */
    public boolean hasChosenItems() {
        for (OrderMenuItem option : options) {
            if (option != null) return true;
        }
        return mNoThanksChecked;
    }

    /**
     * Branches in order of priority: groups with a maximum of 1 and a minimum of 0 or 1 toggle one
     * pick; browse-only mode only opens nested screens; an item needing further choices opens its
     * nested screen; other groups with a maximum of 1 toggle; remaining room under the maximum
     * adds a unit; otherwise the limit error is shown.
     */
    private void checkMenuItem(int position) {
        int maxQty = mMenuItemOption.getMaxQuantity();
        int minQty = mMenuItemOption.getMinQuantity();
        OrderMenuItem orderItem = ((OrderHolder) getActivity()).getOrderItem();

        // Any tap clears a showing limit error and brings back the toppings line.
        if (mOptionErrorMessage != null && mOptionErrorMessage.getVisibility() == View.VISIBLE) {
            mOptionErrorMessage.setVisibility(View.GONE);
            mOptionToppings.setVisibility(View.VISIBLE);
        }

        // Tapping any choice in a group that allows none un-ticks "no thanks", so the two never
        // show as chosen together.
        if (minQty == 0 && mNoThanksCheckView != null) {
            mNoThanksChecked = false;
            mNoThanksCheckView.setVisibility(View.GONE);
        }
        MenuItem mi = mMenuItemOption.getItems().get(position);
        // Toggle for groups with a maximum of 1 and a minimum of 0 or 1: an unpicked choice
        // becomes the only pick, and a picked one is removed.
        if ((minQty == 0 && maxQty == 1) || (minQty == 1 && maxQty == 1)) {
            if (mOptionsNames.get(mi.getName()) == 0) {
                boolean optionIsAdded = false;
                // Look for the parent menu item among the order's options, up to two levels deep
                for (OrderMenuItem orderMenuItemOption : orderItem.getAllOptions()) {
                    // The pick is attached under the order option whose id equals the parent menu
                    // item, when one is found; the cache for that option is then stored in the
                    // background.
                    if (orderMenuItemOption != null && orderMenuItemOption.getMenuItemId() == mMenuItem.getId()) {
                        this.options[position] = new OrderMenuItem(mi, 1);
                        actionWithOptionToOrder(this.options[position], orderMenuItemOption);
                        mOptionsNames.put(mi.getName(), 1);
                        mCheckedCount = 1;
                        optionIsAdded = true;
                        getBaseActivity().storeNestedOrderItemCacheAsync(orderMenuItemOption, orderMenuItemOption.getMenuItemId());
                        break;
                    } else if (orderMenuItemOption != null && orderItem.getAllOptions() != null && !orderItem.getAllOptions().isEmpty()) {
                        for (OrderMenuItem orderItemOption : orderMenuItemOption.getAllOptions()) {
                            if (orderItemOption != null && orderItemOption.getMenuItemId() == mMenuItem.getId()) {
                                this.options[position] = new OrderMenuItem(mi, 1);
                                actionWithOptionToOrder(this.options[position], orderItemOption);
                                mOptionsNames.put(mi.getName(), 1);
                                mCheckedCount = 1;
                                optionIsAdded = true;
                                getBaseActivity().storeNestedOrderItemCacheAsync(orderItemOption, orderItemOption.getMenuItemId());
                                break;
                            } else if (orderItemOption != null && orderItemOption.getAllOptions() != null && !orderItemOption.getAllOptions().isEmpty()) {
                                for (OrderMenuItem nestedOrderItemOption : orderItemOption.getAllOptions()) {
                                    if (nestedOrderItemOption != null && nestedOrderItemOption.getMenuItemId() == mMenuItem.getId()) {
                                        this.options[position] = new OrderMenuItem(mi, 1);
                                        actionWithOptionToOrder(this.options[position], nestedOrderItemOption);
                                        mOptionsNames.put(mi.getName(), 1);
                                        mCheckedCount = 1;
                                        optionIsAdded = true;
                                        getBaseActivity().storeNestedOrderItemCacheAsync(nestedOrderItemOption, nestedOrderItemOption.getMenuItemId());
                                        break;
                                    }
                                }
                            }
                            if (optionIsAdded) {
                                break;
                            }
                        }
                        if (optionIsAdded) {
                            break;
                        }
                    }
                }
                // When the parent item is not found among the order's options at any of the levels
                // searched, the pick goes straight onto the top-level order item.
                if (!optionIsAdded) {
                    this.options[position] = new OrderMenuItem(mi, 1);
                    actionWithOptionToOrder(this.options[position], orderItem);
                    mOptionsNames.put(mi.getName(), 1);
                    mCheckedCount = 1;
                }
                // Every other position with a non-zero count is removed from the top-level order
                // item and cleared, so at most one pick remains.
                for (int i = 0; i < mMenuItemOption.getItems().size(); i++) {
                    if (i != position && mOptionsNames.get(mMenuItemOption.getItems().get(i).getName()) != 0) {
                        orderItem.removeOption(this.options[i]);

                        this.options[i] = null;
                        mOptionsNames.put(mMenuItemOption.getItems().get(i).getName(), 0);
                    }
                }
            } else if (options[position] != null || mOptionsNames.get(mi.getName()) == 1) {
                orderItem.removeOption(this.options[position]);
                this.options[position] = null;
                mOptionsNames.put(mi.getName(), 0);
                mCheckedCount = 0;
            }
            MenuItemOptionsNewerActivity activity = (MenuItemOptionsNewerActivity) getBaseActivity();
            // A choice with its own options opens the nested screen on a new order entry of
            // quantity 1, with request code 0 so the result reaches onActivityResult. Otherwise
            // the activity confirms at once with the current no-thanks flag.
            if (mi.getOptions() != null && mi.getOptions().size() > 0) {
                mAdapter.notifyDataSetChanged();
                mAdapter.setCheckedAll(true);
                Restaurant restaurant = ((MenuItemOptionsNewerActivity) getActivity()).getRestaurant();
                int menuType = ((MenuItemOptionsNewerActivity) getActivity()).getMenuType();
                orderItem = new OrderMenuItem(mi, 1);
                ActivityNav.gotoMenuItemOptions2(activity, 0,
                        restaurant, menuType, mi, null, null, orderItem, mIsBrowseOnly);
            } else {
                mAdapter.setCheckedAll(true);
                mAdapter.notifyDataSetChanged();
                activity.confirm(mNoThanksChecked);
            }
        } else if (mIsBrowseOnly) {
            if ((mi.getOptions() != null && mi.getOptions().size() > 0) || mi.getPrices().size() > 1) {
                Restaurant restaurant = ((MenuItemOptionsNewerActivity) getActivity()).getRestaurant();
                int menuType = ((MenuItemOptionsNewerActivity) getActivity()).getMenuType();
                MenuItemOptionsNewerActivity activity = (MenuItemOptionsNewerActivity) getBaseActivity();
                ActivityNav.gotoMenuItemOptions2(activity, 0,
                        restaurant, menuType, mi, null, null,
                        new OrderMenuItem(mi, 1), mIsBrowseOnly);
            }
        } else if ((options[position] != null && (mi.getOptions() != null && mi.getOptions().size() > 0))
                || (mi.getPrices().size() > 1) || mi.isCustomizable()) {
            Restaurant restaurant = ((MenuItemOptionsNewerActivity)getActivity()).getRestaurant();
            int menuType = ((MenuItemOptionsNewerActivity)getActivity()).getMenuType();
            MenuItemOptionsNewerActivity activity = (MenuItemOptionsNewerActivity) getBaseActivity();
            ActivityNav.gotoMenuItemOptions2(activity, 0,
                    restaurant, menuType, mi, null, null,
                    options[position], mIsBrowseOnly);
        } else if (maxQty == 1) {
            if ((mi.getOptions() != null && mi.getOptions().size() > 0)
                    || (mi.getPrices().size() > 1) || mi.isCustomizable()) {
                mAdapter.notifyDataSetChanged();
                mAdapter.setCheckedAll(true);
                Restaurant restaurant = ((MenuItemOptionsNewerActivity)getActivity()).getRestaurant();
                int menuType = ((MenuItemOptionsNewerActivity)getActivity()).getMenuType();
                MenuItemOptionsNewerActivity activity = (MenuItemOptionsNewerActivity) getBaseActivity();
                ActivityNav.gotoMenuItemOptions2(activity, 0,
                        restaurant, menuType, mi, null, null,
                        new OrderMenuItem(mi, 1), mIsBrowseOnly);
            } else {
                mi = mMenuItemOption.getItems().get(position);
                if (mOptionsNames.get(mi.getName()) == 0) {
                    options[position] = new OrderMenuItem(mi, 1);
                    actionWithOptionToOrder(this.options[position], orderItem);
                    mOptionsNames.put(mi.getName(), 1);
                    mCheckedCount = 1;
                    for (int i = 0; i < mMenuItemOption.getItems().size(); i++) {
                        if (i != position && mOptionsNames.get(mMenuItemOption.getItems().get(i).getName()) != 0) {
                            orderItem.removeOption(this.options[i]);
                            this.options[i] = null;
                            mOptionsNames.put(mMenuItemOption.getItems().get(i).getName(), 0);
                        }
                    }
                } else if (options[position] != null || mOptionsNames.get(mi.getName()) == 1) {
                    orderItem.removeOption(this.options[position]);
                    this.options[position] = null;
                    mOptionsNames.put(mi.getName(), 0);
                    mCheckedCount = 0;
                }
                mAdapter.notifyDataSetChanged();
            }
        } else if (mCheckedCount < maxQty) {
            // There is room left under the limit. An item that needs further choices is added as
            // one more pick before the nested screen opens. A plain item adds one more unit.
            if ((mi.getOptions() != null && mi.getOptions().size() > 0)
                    || (mi.getPrices().size() > 1) || mi.isCustomizable()) {
                // Only the first tap adds a unit; later taps on an already-picked choice reopen
                // the nested screen without raising the count.
                mi = mMenuItemOption.getItems().get(position);
                if (mOptionsNames.get(mi.getName()) == 0) {
                    this.options[position] = new OrderMenuItem(mi, 1);
                    actionWithOptionToOrder(this.options[position], orderItem);
                    mOptionsNames.put(mi.getName(), 1);
                    mCheckedCount++;
                }
                mAdapter.notifyDataSetChanged();
                mAdapter.setCheckedAll(true);
                Restaurant restaurant = ((MenuItemOptionsNewerActivity)getActivity()).getRestaurant();
                int menuType = ((MenuItemOptionsNewerActivity)getActivity()).getMenuType();
                MenuItemOptionsNewerActivity activity = (MenuItemOptionsNewerActivity) getBaseActivity();
                OrderMenuItem orderMenuItem = new OrderMenuItem(mi, 1);
                ActivityNav.gotoMenuItemOptions2(activity, 0,
                        restaurant, menuType, mi, null, null,
                        orderMenuItem, mIsBrowseOnly);
            } else {
                // skipOrAddToOptionsNames raises this choice's count unless the limit or single
                // selection forbids it; optionQuantity is then that count, or 1 when it is still
                // 0.
                skipOrAddToOptionsNames(mi);
                final int optionQuantity = mOptionsNames.size() != 0 && mOptionsNames.get(mi.getName()) > 0
                        ? mOptionsNames.get(mi.getName()) : 1;
                // With a count above 1, the top-level order entry with the same name has its
                // quantity rewritten through setOption; a first unit adds a new entry.
                if (mOptionsNames.get(mi.getName()) > 1) {
                    for (int i = 0; i < orderItem.getAllOptions().size(); i++) {
                        if (mi.getName().equals(orderItem.getAllOptions().get(i).getName())) {
                            orderItem.setOption(i, this.options[position], optionQuantity);
                            break;
                        }
                    }
                } else {
                    this.options[position] = new OrderMenuItem(mi, optionQuantity);
                    actionWithOptionToOrder(this.options[position], orderItem);
                }
                // The total is recomputed as the sum of all name counts rather than increased by
                // one; e.g. {Cheese 2, Bacon 1} gives 3.
                int quantityAllOptions = 0;
                for (Map.Entry<String, Integer> entry : mOptionsNames.entrySet()) {
                    quantityAllOptions += entry.getValue();
                }
                mCheckedCount = quantityAllOptions;
                mAdapter.notifyDataSetChanged();
            }
        } else {
            // At the limit, a tap on an already-picked choice in a single-selection group removes
            // every order entry with its name and subtracts its count, instead of reporting the
            // limit.
            if (options[position] != null && mMenuItemOption.isSingleSelectionFlag()) {
                List<OrderMenuItem> optionsByName = orderItem.getOptionsByName(options[position].getName());
                if(optionsByName.size() > 0) {
                    removeFromOrderItemOptions(orderItem, optionsByName);
                    mCheckedCount -= mOptionsNames.get(mi.getName());
                    mOptionsNames.put(mi.getName(), 0);
                    options[position] = null;
                    mAdapter.notifyDataSetChanged();
                    return;
                }
            }
            // Otherwise the limit error is shown with the maximum and a plural suffix, e.g. a
            // maximum of 3 fills in 3 and "s", and the host shakes the dialog.
            mAdapter.setCheckedAll(true);
            mAdapter.notifyDataSetChanged();
            mOptionErrorMessage.setVisibility(View.VISIBLE);
            mOptionToppings.setVisibility(View.GONE);
            mOptionErrorMessage.setText(String.format(getResources()
                            .getString(R.string.you_have_to_select_most), maxQty, maxQty > 1 ? "s" : ""));
            mListener.shakeDialog();
        }
    }

    /**
     * Raises a choice's count by one, except when a single-selection group already has that choice
     * picked or the counts already add up to the maximum. Example: maximum 3 with Cheese 2 and
     * Bacon 1 leaves every count as it is.
     */
    private void skipOrAddToOptionsNames(MenuItem mi) {
        if (mMenuItemOption.isSingleSelectionFlag()) {
            Integer quantityOfOptions = mOptionsNames.get(mi.getName());
            if (quantityOfOptions != null && quantityOfOptions > 0) return;
        }
        int optionsQuantity = 0;
        for (Map.Entry<String, Integer> entry : mOptionsNames.entrySet()) {
            optionsQuantity += entry.getValue();
        }
        if (optionsQuantity >= mMenuItemOption.getMaxQuantity()) return;
        mOptionsNames.put(mi.getName(), mOptionsNames.get(mi.getName()) + 1);
    }


    /**
     * In single-selection groups, any entries already in the order with the same name are removed;
     * when there were any, the new entry is not added, so a repeat acts as a removal.
     */
    private void actionWithOptionToOrder(OrderMenuItem option, OrderMenuItem orderItem) {
        if (mMenuItemOption.isSingleSelectionFlag()) {
            List<OrderMenuItem> optionsByName = orderItem.getOptionsByName(option.getName());
            boolean isShouldNotAdd = optionsByName.size() > 0;
            removeFromOrderItemOptions(orderItem, optionsByName);
            if (isShouldNotAdd) return;
        }
        orderItem.addOption(mMenuItemOption, option);
    }

    private void removeFromOrderItemOptions(OrderMenuItem orderItem, List<OrderMenuItem> optionsByName) {
        for (OrderMenuItem item : optionsByName) {
            orderItem.removeOption(item);
        }
    }

    /**
     * Called after the caller has already lowered this choice's count. A still non-zero count
     * rewrites the quantity of the first top-level entry with the same name, and a zero count
     * removes the entry and clears its slot; the total drops by one but never below 0.
     */
    public void removeMenuItem(MenuItem mi, int position) {
        OrderMenuItem orderItem = ((OrderHolder) getActivity()).getOrderItem();
        if (orderItem == null) {
            return;
        }
        if (mOptionsNames.get(mi.getName()) != 0) {
            for (int i = 0; i < orderItem.getAllOptions().size(); i++) {
                if (mi.getName().equals(orderItem.getAllOptions().get(i).getName())) {
                    orderItem.setOption(i, this.options[position], mOptionsNames.get(mi.getName()));
                    break;
                }
            }
            if (mCheckedCount != 0) {
                mCheckedCount--;
            }
        } else {
            orderItem.removeOption(this.options[position]);
            this.options[position] = null;
            if (mCheckedCount != 0) {
                mCheckedCount--;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Receives the result of a nested screen opened with request code 0. The chosen entry comes
     * from the "orderItem" extra or, failing that, from the cache manager, and is used without a
     * null check, so one of the two must supply it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OrderMenuItem orderItem = ((OrderHolder)getActivity()).getOrderItem();
        switch (requestCode) {
            case 0: {
                if (resultCode == Activity.RESULT_OK) {
                    int minQty = mMenuItemOption.getMinQuantity();
                    int maxQty = mMenuItemOption.getMaxQuantity();
                    OrderMenuItem omi = data.getParcelableExtra("orderItem");
                    if (omi == null) {
                        omi = getBaseActivity().getCacheManager().getExtraOrderMenuItem();
                    }
                    MenuItem mi;
                    for (int i = 0; i < mMenuItemOption.getItems().size(); i++) {
                        mi = mMenuItemOption.getItems().get(i);
                        // The choice whose id matches takes the returned entry in place of any old
                        // one; the minus and plus leave the total unchanged when an old entry
                        // existed.
                        if (mi.getId() == omi.getMenuItemId()) {
                            if (options[i] != null) {
                                orderItem.removeOption(options[i]);
                                mCheckedCount--;
                            }
                            options[i] = omi;
                            actionWithOptionToOrder(omi, orderItem);
                            mOptionsNames.put(mi.getName(), 1);
                            mCheckedCount++;
                        } else if (maxQty == 1 && options[i] != null) {
                            orderItem.removeOption(options[i]);
                            options[i] = null;
                            mOptionsNames.put(mi.getName(), 0);
                            mCheckedCount--;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        checkMenuItem(position);
    }

    /**
     * Registered only on the no-thanks header in init.
     */
    @Override
    public void onClick(View v) {
        noThanksCallback(false);
    }

    /**
     * A header tap (isNext false) while "no thanks" is ticked un-ticks it and does nothing else.
     * Any other call clears every pick from the top-level order item, ticks the header, marks the
     * group discarded in the order and confirms; with isNext true it always takes this clearing
     * path.
     */
    public void noThanksCallback(boolean isNext) {
        if (!isNext && mNoThanksChecked) {
            mNoThanksCheckView.setVisibility(View.GONE);
            mNoThanksChecked = false;
        } else {
                OrderMenuItem orderItem = ((OrderHolder)getActivity()).getOrderItem();
            for (int i = 0; i < mMenuItemOption.getItems().size(); i++) {
                if (mOptionsNames.get(mMenuItemOption.getItems().get(i).getName()) != 0) {
                    orderItem.removeOption(this.options[i]);
                    this.options[i] = null;
                    mOptionsNames.put(mMenuItemOption.getItems().get(i).getName(), 0);
                }
            }
            mCheckedCount = 0;
            mAdapter.notifyDataSetChanged();
            mNoThanksChecked = true;
            mNoThanksCheckView.setVisibility(View.VISIBLE);
            orderItem.discardOption(mMenuItemOption);
            MenuItemOptionsNewerActivity activity = (MenuItemOptionsNewerActivity) getBaseActivity();
            activity.confirm(true);
        }
    }

    public boolean isNoThanksVisible() {
        return noThanksHeader != null && noThanksHeader.getVisibility() == View.VISIBLE;
    }

    /**
     * Finds the adapter position of the item by id, then follows the same steps as a row's remove
     * button: lowers the count (a count of 2 becomes 1; 1 or 0 becomes 0), updates the order
     * through removeMenuItem and redraws. Nothing happens when the adapter does not exist or the
     * id is not listed.
     */
    public void update(MenuItem mi, OrderMenuItem omi) {
        int pos = -1;
        if (mAdapter != null) {
            for (int i=0; i<mAdapter.getItems().size(); i++) {
                if (mAdapter.getItems().get(i).getId() == mi.getId()) {
                    pos = i;
                    break;
                }
            }
        }
        if (pos != -1) {
            try {
                if (mOptionsNames.get(mi.getName()) != 1 && mOptionsNames.get(mi.getName()) != 0) {
                    mOptionsNames.put(mi.getName(), mOptionsNames.get(mi.getName()) - 1);
                } else {
                    mOptionsNames.put(mi.getName(), 0);
                }
                removeMenuItem(mi, pos);
                mAdapter.setCheckedAll(false);
                mAdapter.notifyDataSetChanged();
                mOptionErrorMessage.setVisibility(View.GONE);
                mOptionToppings.setVisibility(View.VISIBLE);
            } catch (Exception e) {}
        }
    }
}

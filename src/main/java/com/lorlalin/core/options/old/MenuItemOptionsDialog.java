/*
 * Builds a paged dialog in which the user picks a menu item's size, the options of the chosen
 * price, the menu options, special instructions and a membership code, then returns the edited
 * order item to the host activity. newInstance packs the inputs into fragment arguments.
 * onCreateView unpacks them, fills the shared page list mFragments that the PagerAdapter shows,
 * and opens the pager on a page derived from the requested page type. Next, Done and the
 * options-menu confirm item all route to confirm, which checks each options page and then jumps to
 * a page needing attention, jumps to the last page, or finishes the host with RESULT_OK.
 * setBaseActivity must be called before the view is created, because the host reference is used
 * there and on every exit path.
 */
package com.lorlalin.core.options.old;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.adapters.PagerAdapter;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.MenuItemOption;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.Price;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.fragments.BaseFragment;
import com.lorlalin.core.fragments.OrderHolder;
import com.lorlalin.core.fragments.TextAreaFragment;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.options.PageEnum;
import com.lorlalin.core.ui.FixedSpeedScroller;
import com.lorlalin.core.ui.widgets.CirclePageIndicator;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the OrderHolder for its pages through getOrderItem and setOrderItem, and takes
 * special-instruction text through onTextChanged. The host context must implement
 * MenuItemOptionsInteraction, which onAttach enforces.
 */
public class MenuItemOptionsDialog extends DialogFragment implements OrderHolder, TextAreaFragment.Callback, View.OnClickListener
{
    /**
     * Argument keys read back in onCreateView. The order item travels under the literal key
     * "orderItem", which is also the key of the result extra set in proceedToConfirmation.
     */
    public static final String EXTRA_RESTAURANT = "restaurant";
    public static final String EXTRA_MENU_TYPE = "menuType";
    public static final String EXTRA_MENU_ITEM = "menuItem";

    /**
     * Holds the bitwise OR of the FLAG_ values below.
     */
    public static final String EXTRA_FLAGS = "FLAGS";
    public static final String EXTRA_PAGE_TYPE = "pageType";
    private static final String EXTRA_PREVIOUS_ACTIVITY = "extra_previous_activity";
    private static final String EXTRA_ACCENT_COLOR = "accentColor";
    public static final String EXTRA_OPTION_NUMBER = "optionNumber";
    /**
     * The flags are distinct powers of two, so they can be combined and each one tested with a
     * mask. Example: FLAG_BROWSE_ONLY | FLAG_FREE_ITEM is 17. In onCreateView, 17 & 1 equals 1, so
     * browse-only is set, while 17 & 2 is 0, so updating is not set.
     */
    public static final int FLAG_NONE = 0;
    public static final int FLAG_BROWSE_ONLY = 1;
    public static final int FLAG_UPDATING = 2;
    public static final int FLAG_SIZE_OPTIONS = 4;
    public static final int FLAG_DISPLAY_SIZE_OPTIONS = 8;
    public static final int FLAG_FREE_ITEM = 16;
    private static final String TAG = MenuItemOptionsDialog.class.getSimpleName();

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private RelativeLayout mPrevBtn;
    private RelativeLayout mNextBtn;
    private TextView mCancelBtn;
    private TextView mDoneBtn;
    private TextView mDoneBtnFull;
    /**
     * Index of the pager page last recorded. onCreateView seeds it from mOptionNum and then
     * overwrites it with the pager's actual item. The page listener, addFragment and confirm
     * update it afterwards.
     */
    private int mCurrentPageNum;
    private BaseActivity mBaseActivity;
    private boolean mUpdating;
    private boolean mFreeItem;

    private MenuItemOptionsInteraction mListener;
    private Restaurant mRestaurant;
    private OrderMenuItem mOrderItem;
    private MenuItem mMenuItem;
    private int mMenuType;
    private boolean mHasSize;
    private boolean mHasOptions;
    private boolean mHasSpecialInstruction;
    private List<Fragment> mFragments;
    private int mFlags = FLAG_NONE;
    private CirclePageIndicator mPageIndicator;
    private PageType mPageType;
    /**
     * Option index from the arguments. It offsets the target page for PageType.Option and is
     * handed to the size page when size options are displayed.
     */
    private int mOptionNum;
    /**
     * Page the pager opens on in onCreateView. calculateNumberOfPage computes it from the page
     * counts.
     */
    private int mPageNum;

    private MembershipFragment mMembershipFragment;

    private int mPreviousRequestCode;

    /**
     * Tint applied to the Next and Done button backgrounds and passed on to the size and options
     * pages.
     */
    private int mAccentColor;
    /**
     * Number of options on the selected price. calculateNumberOfPage and gotoMandatoryOption add
     * it to page positions after the size page.
     */
    private int mPriceSizeOptionSize;

    /**
     * Fragments are re-created by the framework through this no-argument constructor. All inputs
     * therefore go through the arguments bundle built by newInstance, not through constructor
     * parameters.
     */
    public MenuItemOptionsDialog() {
        mCurrentPageNum = 0;
    }

    /**
     * Each parameter goes into the arguments bundle, so the values survive fragment re-creation.
     * Nothing is read back until onCreateView.
     */
    public static MenuItemOptionsDialog newInstance(Restaurant restaurant, int menuType, OrderMenuItem orderItem, MenuItem menuItem, int flags, int extraPageType, int extraOptionNumber, int accentColor)
    {
        MenuItemOptionsDialog f = new MenuItemOptionsDialog();

        Bundle args = new Bundle();
        args.putParcelable(EXTRA_RESTAURANT, restaurant);
        args.putInt(EXTRA_MENU_TYPE, menuType);
        args.putParcelable("orderItem", orderItem);
        args.putParcelable(EXTRA_MENU_ITEM, menuItem);
        args.putInt(EXTRA_FLAGS, flags);
        args.putInt(EXTRA_OPTION_NUMBER, extraOptionNumber);
        args.putInt(EXTRA_ACCENT_COLOR, accentColor);

        // A negative extraPageType means no target page. onCreateView detects this with
        // containsKey, and a stored value is used as a PageType ordinal.
        if (extraPageType >= 0) {
            args.putInt(EXTRA_PAGE_TYPE,extraPageType);
        }

        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (MenuItemOptionsInteraction) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement MenuItemOptionsInteraction");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Width is the display width less 20dp. The size is applied on every resume, once the
        // dialog window exists.
        int dialogWidth = Utils.getDisplayWidth(getActivity()) - Utils.dpToPx(getActivity(), 20);
        // The cast truncates the value. Example: a display 1920 px high gives a dialog 1536 px
        // high.
        int dialogHeight = (int)(Utils.getDisplayHeight(getActivity()) * 0.8);

        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }

    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();
        // All three buttons run the same validation. confirm itself decides whether to move to
        // another page or to finish.
        if (viewId == R.id.next_button || viewId == R.id.done_btn || viewId == R.id.done_btn_full)
        {
            confirm(false);
        }
        else if (viewId == R.id.prev_button)
        {
            // On the first page this does nothing, so the index never goes below 0.
            if (mPager.getCurrentItem() != 0) {
                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            }
        }
        else if (viewId == R.id.cancel_btn || viewId == R.id.dlg_btn_close)
        {
            // Cancel and the close icon dismiss the dialog and end the host activity instead of
            // returning RESULT_OK. The order item is still cached, and the intent carries the
            // current page index and the menu item.
            this.dismiss();
            Intent intent = new Intent();
            mBaseActivity.getCacheManager().storeExtraOrderMenuItem(mOrderItem);
            intent.putExtra("num", mCurrentPageNum);
            intent.putExtra(EXTRA_MENU_ITEM, (Parcelable) mMenuItem);
            // The host receives result code 10242 rather than RESULT_OK or RESULT_CANCELED.
            mBaseActivity.setResult(10242, intent);
            mBaseActivity.finish();
        }
    }

    /**
     * Adds the menu item options into the dialog
     */
    public void addFragment(int requestCode, Restaurant restaurant, int menuType, MenuItem menuItem, PageEnum.PageType pageType, Integer optionNum, OrderMenuItem orderMenuItem, boolean browseOnly, boolean updating, boolean sizeOptions)
    {
        // add item size options
        if (menuItem.getPrices().size() > 1)
        {
            // A size page is needed only when the item has more than one price. The title check
            // below keeps a second size page with the same title out of the list when this method
            // is called again.
            mHasSize = true;
            String title = getString(R.string.title_menu_item_options_size);
            if (mFreeItem) {
                title = getString(R.string.part_free) + " " + menuItem.getName();
            }
            MenuItemSizeFragment sizeFragment = MenuItemSizeFragment.newInstance(menuItem, browseOnly, optionNum, title, mAccentColor);

            // Existing pages are scanned so that repeated calls do not stack duplicate pages. Only
            // pages of the same fragment class are compared.
            boolean toadd = true;
            if (mFragments != null && mFragments.size() != 0) {
                for (int i=0; i < mFragments.size();i++) {
                    if (mFragments.get(i) instanceof MenuItemSizeFragment) {
                        if (((MenuItemSizeFragment)mFragments.get(i)).getTitle().equals(title)) {
                            toadd = false;
                        }
                    }
                }
            }
            if (toadd) {
                mFragments.add(sizeFragment);
            }
        }

        // add (mandatory) options
        List<MenuItemOption> options = menuItem.getOptions();
        if (options != null && options.size() > 0)
        {
            mHasOptions = true;
            // When the restaurant shows price options first for this menu type and requestCode is
            // 12, options are inserted rather than appended. The pre-increment places the first
            // one at index 1, right after the first page. Example: three new option pages go to
            // indexes 1, 2 and 3.
            int fragmentIndex = 0;

            for (MenuItemOption menuItemOption : options)
            {
                String title = "";
                if (menuItemOption.getName() != null) {
                    title = menuItemOption.getName();
                }
                if (mFreeItem) {
                    title = getString(R.string.part_free) + " " + menuItem.getName();
                }
                MenuItemOptionsFragment optionsFragment = MenuItemOptionsFragment.newInstance(menuItemOption, menuItem, orderMenuItem, browseOnly, sizeOptions, title, mAccentColor);
                boolean toadd = true;
                if (mFragments != null && mFragments.size() != 0) {
                    for (int i=0; i < mFragments.size();i++) {
                        if (mFragments.get(i) instanceof MenuItemOptionsFragment) {
                            if (((MenuItemOptionsFragment)mFragments.get(i)).getTitle().equals(title)) {
                                toadd = false;
                            }
                            // A size-options call adds nothing once any size-options page exists,
                            // so the list holds at most one such page.
                            if (((MenuItemOptionsFragment)mFragments.get(i)).isSizeOptions() && sizeOptions) {
                                toadd = false;
                            }
                        }
                    }
                }
                if (toadd) {
                    if (getRestaurant().getDisplayPriceOptionsFirst(menuType) && requestCode == 12)
                    {
                        mFragments.add(++fragmentIndex, optionsFragment);
                    }
                    else {
                        mFragments.add(optionsFragment);
                    }
                }
            }
        }

        // add special instruction
        if (menuItem.isCustomizable() && !browseOnly)
        {
            // This flag lets the MembershipCode page target count the special-instruction page.
            mHasSpecialInstruction = true;
            String title = getString(R.string.title_menu_item_options_special);
            if (mFreeItem) {
                title = getString(R.string.part_free) + " " + menuItem.getName();
            }
            final TextAreaFragment taFragment = TextAreaFragment.newInstance(orderMenuItem.getSpecialInstructions(), restaurant.getPreferences().getPOSConnectedFlag() ? 20 : 500, title);
            mFragments.add(taFragment);
        }

        // The membership page is offered only when a host activity is set and the call is neither
        // for size options nor browse-only. Inside, the page is skipped when the restaurant
        // ignores membership codes and the item has no code.
        if (mBaseActivity != null && !sizeOptions && !browseOnly)
        {
            // check if membership number needs to be specified
            if (mBaseActivity.getOrderManager().supportsMembershipPayments(restaurant, getMenuType()) && !(mBaseActivity.getOrderManager().isMembershipCodeIgnored(mRestaurant) && TextUtils.isEmpty(orderMenuItem.getMembershipCode())))
            {
                String title = getString(R.string.title_menu_item_options_membership);
                if (mFreeItem) {
                    title = getString(R.string.part_free) + " " + menuItem.getName();
                }
			    mMembershipFragment = MembershipFragment.newInstance(mRestaurant, orderMenuItem, title);
			    mFragments.add(mMembershipFragment);
		    }
        }

        // Unlike calculateNumberOfPage, this block adds to the existing mPageNum without resetting
        // it first.
        if (pageType != null && !sizeOptions)
        {
            // MembershipCode has no break, so it falls through into SpecialInstruction. Example:
            // with a size page, two options and special instructions, MembershipCode adds 1, then
            // 1, then 2, for a total of 4.
            switch (pageType)
            {
                case MembershipCode:
                    if (mHasSpecialInstruction){
                        mPageNum++;
                    }

                case SpecialInstruction:
                    if (mHasSize){
                        mPageNum++;
                    }
                    if (mHasOptions && options != null){
                        mPageNum = mPageNum + options.size();
                    }

                    break;

                // The option page is taken to sit after the size page, offset by mOptionNum.
                case Option:
                    if (mHasSize){
                        mPageNum++;
                    }
                    mPageNum = mPageNum + mOptionNum;
                    break;

            }
        }

        // The pager advances one page from its last recorded position per call. Example: from page
        // 0, the pager moves to page 1 once the new pages are in the adapter.
        mCurrentPageNum++;
        // The adapter must be given the list and notified before setCurrentItem below, or the new
        // page index would be beyond the pages the pager knows about.
        mPagerAdapter.setFragments(mFragments);
        mPagerAdapter.notifyDataSetChanged();

        // A single page, or none, needs no dots.
        if(mPagerAdapter.getCount()<=1){
            mPageIndicator.setVisibility(View.GONE);
        }
        else{
            mPageIndicator.setVisibility(View.VISIBLE);
        }

        // This assumes the order item already has a price. When that price has no options, the
        // host is told that the size choice is complete.
        if(mOrderItem.getPrice().getOptions().size() == 0){
            mListener.onSelectItemSize(mOrderItem);
        }

        mPager.setCurrentItem(mCurrentPageNum);

        // All three buttons are hidden first, so only the buttons chosen below stay visible.
        mCancelBtn.setVisibility(View.GONE);
        mDoneBtn.setVisibility(View.GONE);
        mDoneBtnFull.setVisibility(View.GONE);

        if (mFragments != null) {
            if (mCurrentPageNum ==0 && (mFragments.size() > 1)) {
                mCancelBtn.setVisibility(View.VISIBLE);
            }
            else if(mCurrentPageNum ==0 && mFragments.size() ==1) {
                mCancelBtn.setVisibility(View.GONE);
            }

            // With several pages, the last page shows Done and every other page shows Next.
            if (mCurrentPageNum >= 0 && (mFragments.size() > 1)) {
                if (mCurrentPageNum == mFragments.size() - 1) {
                    mNextBtn.setVisibility(View.GONE);
                    mDoneBtn.setVisibility(View.VISIBLE);
                }
                else {
                    mDoneBtn.setVisibility(View.GONE);
                    mNextBtn.setVisibility(View.VISIBLE);
                }
            }
            else if(mFragments.size() == 1) {
                // A single page shows only the full-width Done button.
                mDoneBtnFull.setVisibility(View.VISIBLE);
                mCancelBtn.setVisibility(View.GONE);
                mNextBtn.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Update the optionmenu option current base on the orderItem
     */
    public void update(MenuItem menuItem, OrderMenuItem orderItem, int position)
    {
        try {
            // Only the current page is refreshed, and only when the order item belongs to this
            // menu item, its chosen option count differs from the menu's option count, and the
            // page is an options page.
            if (orderItem.getMenuItemId() == menuItem.getId() && orderItem.getAllOptions().size() != menuItem.getOptions().size() && mFragments.get(mPager.getCurrentItem()) instanceof MenuItemOptionsFragment) {
                ((MenuItemOptionsFragment)mFragments.get(mPager.getCurrentItem())).update(menuItem,orderItem);
            }
        } catch (Exception e) {
            // Failures such as missing option lists are logged and otherwise ignored, so a refresh
            // problem never propagates to the caller.
            Log.e(TAG, "update: could not refresh the current options page", e);
        }
    }

    /**
     * Used without null checks by the indicator radius, page listener, cancel, home,
     * validateMenuItem and confirmation paths.
     */
    public void setBaseActivity(BaseActivity baseActivity)
    {
        mBaseActivity = baseActivity;
    }

    /**
     * Returns the restaurant associated to the menu option
     */
    public Restaurant getRestaurant()
    {
        return mRestaurant;
    }

    /**
     * Returns the menu type associated to the menu option
    */
    public int getMenuType()
    {
        return mMenuType;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item)
    {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home)
        {
            // The host is finished without a result being set here.
            mBaseActivity.finish();
            return true;
        }
        else if (itemId == R.id.options_confirm)
        {
            // Confirm from the options menu goes through the same validation as the Next and Done
            // buttons.
            confirm(false);
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Window settings go in before the fragment's view becomes the dialog content, as
        // Window.requestFeature requires.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the layout's own background visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setCancelable(false);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // The view is inflated before any validation, so every early return below still hands back
        // a view.
        View view = inflater.inflate(R.layout.activity_menu_item_options, container, false);

        // A fresh list is created each time the view is built. The adapter created further down
        // receives this same list.
        mFragments = new ArrayList<Fragment>();

        Bundle extras = getArguments();

        mRestaurant = (Restaurant) extras.getParcelable(EXTRA_RESTAURANT);
        mMenuType = extras.getInt(EXTRA_MENU_TYPE, 0);
        mOrderItem = (OrderMenuItem) extras.getParcelable("orderItem");
        mMenuItem = (MenuItem) extras.getParcelable(EXTRA_MENU_ITEM);
        mAccentColor = extras.getInt(EXTRA_ACCENT_COLOR);
        // Dismisses the dialog and finishes the host when the order item or menu item is missing.
        // The explicit return below stops further setup.
        validateMenuItem();
        if (mOrderItem == null || mMenuItem == null) {
            return view;
        }
        mFlags = extras.getInt(EXTRA_FLAGS, FLAG_NONE);
        boolean browseOnly = (mFlags & FLAG_BROWSE_ONLY) == FLAG_BROWSE_ONLY;

        mUpdating = (mFlags & FLAG_UPDATING) == FLAG_UPDATING;

        boolean sizeOptions = (mFlags & FLAG_SIZE_OPTIONS) == FLAG_SIZE_OPTIONS;
        boolean displaySizeOptions = (mFlags & FLAG_DISPLAY_SIZE_OPTIONS) == FLAG_DISPLAY_SIZE_OPTIONS;
        mFreeItem = (mFlags & FLAG_FREE_ITEM) == FLAG_FREE_ITEM;
        if (extras.containsKey(EXTRA_PAGE_TYPE)) {
            // The stored int is used directly as an ordinal. newInstance only stores non-negative
            // values, and a value of 4 or more would throw.
            mPageType = PageType.values()[extras.getInt(EXTRA_PAGE_TYPE, -1)];
        } else {
            mPageType = null;
        }
        mOptionNum = extras.getInt(EXTRA_OPTION_NUMBER, 0);
        Log.e(TAG, "onCreateView: mPageType=" + mPageType +"  mOptionNum = " +mOptionNum);

        // This seed value is later replaced by the pager's actual current item.
        mCurrentPageNum = mOptionNum;

        // Without a requested page, an editable dialog jumps to the first unsatisfied mandatory
        // page once it is built.
        boolean gotoMandatoryOption = !browseOnly && mPageType == null;

        // Pages are added in this order: size, options of the selected price, menu options,
        // special instructions, membership. Example: three prices, a selected price with one
        // option, two distinct menu options and a customizable item give size at 0, price option
        // at 1, menu options at 2 and 3, and special instructions at 4.
        if (mMenuItem.getPrices().size() > 1) {
            addMenuSize(browseOnly, displaySizeOptions);
            validateMenuItem();
            if(mOrderItem == null) {
                getActivity().finish();
                return view;
            }
            // No price is selected yet when p is null, and then no price-option pages are added.
            Price p = mOrderItem.getPrice();
            if (p != null && p.getOptions().size()>0) {
                mPriceSizeOptionSize = p.getOptions().size();
                addMenuOptions(browseOnly, true, p.getOptions());
            }
        }

        // Whether these pages count as size options depends on FLAG_SIZE_OPTIONS.
        List<MenuItemOption> options = mMenuItem.getOptions();
        if (options != null && options.size() > 0)
        {
            validateMenuItem();
            addMenuOptions(browseOnly, sizeOptions, options);
        }

        // add special instruction
        if (mMenuItem.isCustomizable() && !browseOnly)
        {
            // Browse-only dialogs never get a special-instruction page.
            addMenuSpecialInstructions();
        }

        // The same membership rule as in addFragment applies here, checked against mOrderItem.
        if (mBaseActivity != null && !sizeOptions && !browseOnly)
        {
            // check if membership number needs to be specified
            if (mBaseActivity.getOrderManager().supportsMembershipPayments(mRestaurant, getMenuType()) && !(mBaseActivity.getOrderManager().isMembershipCodeIgnored(mRestaurant) && TextUtils.isEmpty(mOrderItem.getMembershipCode())))
            {
			    addMenuMembership();
		    }
        }

        // When size options are displayed, the dialog opens on page 1, right after the size page.
        // With no page type it opens on the current value of mPageNum.
        if (mPageType != null && !displaySizeOptions) {
            calculateNumberOfPage(options);
        } else if(displaySizeOptions){
            mPageNum = 1;
        }

        mPager = (ViewPager) view.findViewById(R.id.pager);
        ImageView mCloseIcon = (ImageView) view.findViewById(R.id.dlg_btn_close);
        mCloseIcon.setOnClickListener(this);
        mCancelBtn  = (TextView) view.findViewById(R.id.cancel_btn);
        mNextBtn    = (RelativeLayout) view.findViewById(R.id.next_button);
        // SRC_IN keeps the background's shape and alpha but replaces its colour with the accent.
        mNextBtn.getBackground().setColorFilter(new PorterDuffColorFilter(mAccentColor, PorterDuff.Mode.SRC_IN));
        mPrevBtn    = (RelativeLayout) view.findViewById(R.id.prev_button);
        mDoneBtn    = (TextView) view.findViewById(R.id.done_btn);
        mDoneBtn.getBackground().setColorFilter(new PorterDuffColorFilter(mAccentColor, PorterDuff.Mode.SRC_IN));
        mDoneBtnFull = (TextView) view.findViewById(R.id.done_btn_full);
        mDoneBtnFull.getBackground().setColorFilter(new PorterDuffColorFilter(mAccentColor, PorterDuff.Mode.SRC_IN));

        this.mNextBtn.setOnClickListener(this);
        this.mCancelBtn.setOnClickListener(this);
        this.mDoneBtn.setOnClickListener(this);
        this.mDoneBtnFull.setOnClickListener(this);
        this.mCancelBtn.setOnClickListener(this);
        this.mPrevBtn.setOnClickListener(this);

        // Modify the scroll speed of the ViewPager
        FixedSpeedScroller scroller = new FixedSpeedScroller(getActivity());
        scroller.applyTo(mPager);

        // The adapter is built after every page has been added, so the pager starts with the
        // complete list.
        mPagerAdapter = new PagerAdapter(getChildFragmentManager(), mFragments);
        mPager.setAdapter(mPagerAdapter);
        mPageIndicator = (CirclePageIndicator) view.findViewById(R.id.pageIndicator);
        mPageIndicator.setFillColor(getResources().getColor(R.color.option_selected_dot_color));
        mPageIndicator.setPageColor(getResources().getColor(R.color.option_unselected_dot_color));
        mPageIndicator.setViewPager(mPager);
        mPageIndicator.setRadius(Utils.dpToPx(mBaseActivity,5));
        mPager.setCurrentItem(mPageNum);
        // The value is read back because ViewPager clamps an out-of-range target to a valid page.
        mCurrentPageNum = mPager.getCurrentItem();

        // The listener is registered through the indicator rather than directly on the pager.
        mPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any scroll hides the soft keyboard, so the keyboard opened on the
                // special-instruction text area does not stay over other pages.
                InputMethodManager imm = (InputMethodManager) mBaseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mPager.getWindowToken(), 0);
            }

            @Override
            public void onPageSelected(int position) {
                // Previous replaces Cancel on every page. The first page then reverses this below,
                // and the last page swaps Next for Done.
                mCurrentPageNum = position;
                if(mCurrentPageNum< mFragments.size()){
                    mPrevBtn.setVisibility(View.VISIBLE);
                    mCancelBtn.setVisibility(View.GONE);
                }
                if(mCurrentPageNum == mFragments.size()-1) {
                    mNextBtn.setVisibility(View.GONE);
                    mDoneBtn.setVisibility(View.VISIBLE);

                }
                else {
                    mNextBtn.setVisibility(View.VISIBLE);
                    mDoneBtn.setVisibility(View.GONE);
                }

                if(mCurrentPageNum ==0) {
                    mPrevBtn.setVisibility(View.GONE);
                    mCancelBtn.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Dots are hidden when there is one page or none.
        if(mPagerAdapter.getCount()<=1){
            mPageIndicator.setVisibility(View.GONE);
        }
        // No error text is shown here. The pager only moves to the first page that still needs
        // input.
        if (gotoMandatoryOption)
        {
            gotoMandatoryOption(false);
        }

        // The initial button state follows the same rules as in addFragment, except that Cancel
        // shows on any page of a multi-page dialog.
        if (mFragments != null) {
            if (mCurrentPageNum >= 0 && (mFragments.size() > 1)) {
                mCancelBtn.setVisibility(View.VISIBLE);
                if (mCurrentPageNum == mFragments.size() - 1) {
                    mNextBtn.setVisibility(View.GONE);
                    mDoneBtn.setVisibility(View.VISIBLE);
                }
                else {
                    mDoneBtn.setVisibility(View.GONE);
                    mNextBtn.setVisibility(View.VISIBLE);
                }
            }
            else if(mFragments.size() == 1) {
                mDoneBtnFull.setVisibility(View.VISIBLE);
                mCancelBtn.setVisibility(View.GONE);
                mNextBtn.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Callers must still return after it runs, because dismissing does not stop the calling
     * method.
     */
    protected void validateMenuItem()
    {
        if (mOrderItem == null || mMenuItem == null)
        {
            this.dismiss();
            mBaseActivity.finish();
        }
    }

    private void calculateNumberOfPage(List<MenuItemOption> options) {
        // Reset first, so that repeated calls do not accumulate.
        mPageNum = 0 ;
        switch (mPageType)
        {
            // Falls through into SpecialInstruction. Example: with the pages from onCreateView's
            // example plus membership, 1 for special instructions, plus 1 for size, plus 1 price
            // option, plus 2 options gives 5, the membership page.
            case MembershipCode:
                if (mHasSpecialInstruction){
                    mPageNum++;
                }

            // Size is not a case, so a Size request keeps mPageNum at 0, which is the size page
            // when one exists.
            case SpecialInstruction:
                if (mHasSize){
                    mPageNum++;
                    mPageNum = mPageNum + mPriceSizeOptionSize;
                }
                if (mHasOptions && options != null){
                    mPageNum = mPageNum + options.size();
                }

                break;

            // Example from onCreateView's layout: size 1, plus 1 price option, plus mOptionNum 1,
            // gives page 3, the second menu option.
            case Option:
                if (mHasSize){
                    mPageNum++;
                    mPageNum = mPageNum +  mPriceSizeOptionSize;
                }
                mPageNum = mPageNum + mOptionNum;
                break;

        }
    }

    /**
     * The reference is kept so that isAllMandatorySet and proceedToConfirmation can read the
     * entered number.
     */
    private void addMenuMembership() {
        String title = getString(R.string.title_menu_item_options_membership);
        if (mFreeItem) {
            title = getString(R.string.part_free) + " " + mMenuItem.getName();
        }
        mMembershipFragment = MembershipFragment.newInstance(mRestaurant, mOrderItem, title);
        mFragments.add(mMembershipFragment);
    }

    /**
     * Sets the flag that calculateNumberOfPage uses to count this page for the MembershipCode
     * target.
     */
    private void addMenuSpecialInstructions() {
        mHasSpecialInstruction = true;
        String title = getString(R.string.title_menu_item_options_special);
        if (mFreeItem) {
            title = getString(R.string.part_free) + " " + mMenuItem.getName();
        }
        final TextAreaFragment taFragment = TextAreaFragment.newInstance(mOrderItem.getSpecialInstructions(), mRestaurant.getPreferences().getPOSConnectedFlag() ? 20 : 500, title);
        mFragments.add(taFragment);
    }

    /**
     * Adds one page per option. An option is skipped when an options page with the same title
     * already exists, or, for size-option calls, when any size-options page exists.
     */
    private void addMenuOptions(boolean browseOnly, boolean sizeOptions, List<MenuItemOption> options) {
        mHasOptions = true;
        for (MenuItemOption menuItemOption : options)
        {
            String title = menuItemOption.getName();
            if (mFreeItem) {
                title = getString(R.string.part_free) + " " + mMenuItem.getName();
            }
            MenuItemOptionsFragment optionsFragment = MenuItemOptionsFragment.newInstance(menuItemOption, mMenuItem, mOrderItem, browseOnly, sizeOptions, title, mAccentColor);
            boolean toadd = true;
            if (mFragments != null && mFragments.size() != 0) {
                for (int i=0; i < mFragments.size();i++) {
                    if (mFragments.get(i) instanceof MenuItemOptionsFragment) {
                        if (((MenuItemOptionsFragment) mFragments.get(i)).getTitle().equals(title)) {
                            toadd = false;
                        }
                        if (((MenuItemOptionsFragment) mFragments.get(i)).isSizeOptions() && sizeOptions) {
                            toadd = false;
                        }
                    }
                }
            }
            if (toadd) {
                mFragments.add(optionsFragment);
            }
        }
    }

    /**
     * Size pages are compared only by title, so a second call with the same title adds nothing.
     */
    private void addMenuSize(boolean browseOnly, boolean displaySizeOptions) {
        mHasSize = true;
        String title = getString(R.string.title_menu_item_options_size);
        if (mFreeItem) {
            title = getString(R.string.part_free) + " " + mMenuItem.getName();
        }
        MenuItemSizeFragment sizeFragment = MenuItemSizeFragment.newInstance(mMenuItem, browseOnly, (displaySizeOptions) ? Integer.valueOf(mOptionNum) : null, title, mAccentColor);

        boolean toadd = true;
        if (mFragments != null && mFragments.size() != 0) {
            for (int i=0; i < mFragments.size();i++) {
                if (mFragments.get(i) instanceof MenuItemSizeFragment) {
                    if (((MenuItemSizeFragment)mFragments.get(i)).getTitle().equals(title)) {
                        toadd = false;
                    }
                }
            }
        }
        if (toadd) {
            mFragments.add(sizeFragment);
        }

    }

    /**
     * fromOptionsSelection suppresses the no-thanks handling and the unsatisfied-mandatory branch.
     */
    public void confirm(boolean fromOptionsSelection)
    {
        // The index is refreshed from the pager, because the user may have swiped since it was
        // last recorded.
        mCurrentPageNum = mPager.getCurrentItem();
        if (isAllMandatorySet())
        {
            // The current page is checked first. An empty selection there with a positive minimum
            // stops confirm with an error on that page.
            if(isSelectionLowerMinQuantity()) {
                showErrorMinQuantity(((MenuItemOptionsFragment)mFragments.get(mCurrentPageNum)).getMenuItemOption());
                return;
            }
            // Pages are checked in order, and the first one needing attention ends confirm.
            int fragmentSize = mFragments.size();
            for (int pageIndex = 0; pageIndex < fragmentSize; pageIndex++)
            {
                Fragment fragment = mFragments.get(pageIndex);
                if (fragment instanceof MenuItemOptionsFragment)
                {
                    MenuItemOptionsFragment mifFragment = (MenuItemOptionsFragment) fragment;
                    // An options page with nothing chosen.
                    if (!mifFragment.hasChosenItems())
                    {
                        // When that page is not the current one, the pager moves to it and confirm
                        // stops there, whether the page comes before or after the current one.
                        if(mCurrentPageNum != pageIndex) {
                            if(mCurrentPageNum > pageIndex) {
                                if(mMenuItem.getOptions() != null) {
                                    if(pageIndex < mMenuItem.getOptions().size()) {
                                        MenuItemOption itemMenuItemOption = mMenuItem.getOptions().get(pageIndex);
                                        mPager.setCurrentItem(pageIndex, true);
                                    }
                                }
                            }

                            mCurrentPageNum = pageIndex;
                            mPager.setCurrentItem(pageIndex, true);
                            return;
                        } else {
                            // Here pageIndex equals mCurrentPageNum, so the else branch is the one
                            // taken.
                            if(mCurrentPageNum > pageIndex) {
                                if(mMenuItem.getOptions() != null) {
                                    if( mCurrentPageNum < mMenuItem.getOptions().size()) {
                                        mPager.setCurrentItem(pageIndex, true);
                                        return;
                                    }
                                }
                            } else {
                                // Every path through the loop body returns on the first pass. The
                                // loop therefore runs at most once and works on the page's own
                                // option rather than the list element.
                                List<MenuItemOption> itemOptions = mMenuItem.getOptions() != null ? mMenuItem.getOptions() : new ArrayList<MenuItemOption>();
                                for(MenuItemOption itemMenuItemOption : itemOptions) {
                                    itemMenuItemOption = mifFragment.getMenuItemOption();
                                    // A page with a non-zero minimum and no visible no-thanks
                                    // choice gets the minimum-quantity error.
                                    if(itemMenuItemOption.getMinQuantity()!=0 && mFragments.get(mCurrentPageNum) instanceof MenuItemOptionsFragment && !((MenuItemOptionsFragment) mFragments.get(mCurrentPageNum)).isNothanksVisible()) {
                                        showErrorMinQuantity(itemMenuItemOption);
                                        return;
                                    }
                                    // When a no-thanks choice is visible, confirming from a button
                                    // triggers it instead of showing an error.
                                    if(!fromOptionsSelection && mFragments != null && mCurrentPageNum <mFragments.size() ) {
                                        if(mFragments.get(mCurrentPageNum) instanceof MenuItemOptionsFragment && ((MenuItemOptionsFragment)mFragments.get(mCurrentPageNum)).isNothanksVisible()) {
                                            ((MenuItemOptionsFragment)mFragments.get(mCurrentPageNum)).nothankscallback(true);
                                            return;
                                        }
                                    }
                                    String warningMessage = String.format(getResources().getString(R.string.you_have_to_select), 1, (itemMenuItemOption.getMinQuantity()>1)?"s":"");
                                    ((BaseFragment) mFragments.get(mCurrentPageNum)).setTitle(warningMessage);
                                    Animation shake = AnimationUtils.loadAnimation(mBaseActivity, R.anim.dialog_shake);
                                    getView().startAnimation(shake);
                                    return;
                                }

                                // When the menu item has no options, only the no-thanks check
                                // applies, and otherwise checking continues with the next page.
                                if(itemOptions.size()==0){
                                    if(!fromOptionsSelection && mFragments != null && mCurrentPageNum <mFragments.size() ) {
                                        if(mFragments.get(mCurrentPageNum) instanceof MenuItemOptionsFragment && ((MenuItemOptionsFragment)mFragments.get(mCurrentPageNum)).isNothanksVisible()) {
                                            ((MenuItemOptionsFragment)mFragments.get(mCurrentPageNum)).nothankscallback(true);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    } else if (mMenuItem.getOptions() != null && mifFragment instanceof MenuItemOptionsFragment){
                        MenuItemOption itemMenuItemOption = mifFragment.getMenuItemOption();
                        // An option whose mandatory rule is unsatisfied ends confirm on every path
                        // inside this block, unless the call came from an options selection.
                        if (itemMenuItemOption != null & !getOrderItem().isMandatorySatisfied(itemMenuItemOption) && !fromOptionsSelection) {
                            if(itemMenuItemOption.getMinQuantity()!=0) {
                                if(!fromOptionsSelection && mFragments != null && mCurrentPageNum <mFragments.size() ) {
                                    if(mFragments.get(mCurrentPageNum) instanceof MenuItemOptionsFragment && ((MenuItemOptionsFragment)mFragments.get(mCurrentPageNum)).isNothanksVisible()) {
                                        ((MenuItemOptionsFragment)mFragments.get(mCurrentPageNum)).nothankscallback(true);
                                        return;
                                    }
                                }
                                mPager.setCurrentItem(pageIndex, true);
                                showErrorMinQuantity(itemMenuItemOption);
                            } else {
                                if(!fromOptionsSelection && mFragments != null && mCurrentPageNum <mFragments.size() ) {
                                    if(mFragments.get(mCurrentPageNum) instanceof MenuItemOptionsFragment && ((MenuItemOptionsFragment)mFragments.get(mCurrentPageNum)).isNothanksVisible()) {
                                        ((MenuItemOptionsFragment)mFragments.get(mCurrentPageNum)).nothankscallback(true);
                                        return;
                                    }
                                }
                            }
                            return;
                        }
                        else {
                            // Quantities are checked only when the order already holds options.
                            if (itemMenuItemOption != null && mOrderItem.getAllOptions() != null && !mOrderItem.getAllOptions().isEmpty()) {
                                // Sums the quantities of order options that belong to this
                                // option's items. needToTickYet records whether any matched.
                                int totalQuantity = 0;
                                boolean needToTickYet = false;
                                if(itemMenuItemOption.getItems() != null) {
                                    for (int i=0;i<itemMenuItemOption.getItems().size();i++) {
                                        MenuItem mitem = itemMenuItemOption.getItems().get(i);
                                        if(mOrderItem.getAllOptions() != null) {
                                            for (OrderMenuItem o : mOrderItem.getAllOptions()) {
                                                if (o.getMenuItemId() == mitem.getId()) {
                                                    totalQuantity += o.getOrderItemQuantity();
                                                    needToTickYet = true;
                                                }
                                            }
                                        }
                                    }
                                    // The limits scale with the order quantity. Example: minimum
                                    // 2, maximum 3 and quantity 2 allow 4 to 6, so a total of 3
                                    // shows the minimum error and 7 shows the maximum warning.
                                    if (totalQuantity < itemMenuItemOption.getMinQuantity() * mOrderItem.getOrderItemQuantity() && needToTickYet) {
                                        mPager.setCurrentItem(pageIndex, true);
                                        showErrorMinQuantity(itemMenuItemOption);
                                        return;
                                    } else if (totalQuantity > itemMenuItemOption.getMaxQuantity() * mOrderItem.getOrderItemQuantity() && needToTickYet) {
                                        // The pager moves to the offending page, but the title set
                                        // below uses mCurrentPageNum.
                                        mPager.setCurrentItem(pageIndex, true);
                                        String warningMessage = String.format(getResources().getString(R.string.you_have_to_select_most), itemMenuItemOption.getMaxQuantity(), (itemMenuItemOption.getMaxQuantity()>1)?"s":"");
                                        ((BaseFragment) mFragments.get(mCurrentPageNum)).setTitle(warningMessage);
                                        Animation shake = AnimationUtils.loadAnimation(mBaseActivity, R.anim.dialog_shake);
                                        getView().startAnimation(shake);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Confirming before the last page jumps to the last page instead of finishing.
            // Example: five pages, confirm on page 1 goes to page 4, and confirm again there
            // finishes.
            if (mCurrentPageNum < mFragments.size() - 1) {
                mPager.setCurrentItem(mFragments.size() - 1);
            } else {
                proceedToConfirmation();
            }
        }

        else if (mPageType != null)
        {
            // With a requested page type, the pager moves to the missing input without showing an
            // error.
            gotoMandatoryOption(false);
        }
        else
        {
            gotoMandatoryOption(true);
        }


    }

    /**
     * True only when the current page is an options page with nothing chosen and a positive
     * minimum quantity.
     */
    protected boolean isSelectionLowerMinQuantity() {
        Fragment fragment = mFragments.get(mCurrentPageNum);

        if (mFragments.get(mCurrentPageNum) instanceof MenuItemOptionsFragment)
        {
            MenuItemOptionsFragment mifFragment = (MenuItemOptionsFragment) fragment;

            if (mifFragment.hasChosenItems() == false && mifFragment.getMenuItemOption().getMinQuantity() > 0)
            {
                return true;
            }
            else
            {
                return false;
            }

        }
        return false;
    }

    protected void showErrorMinQuantity(MenuItemOption menuItemOption) {
        // The message gets the minimum and a plural "s" when it is above 1. Example: minimum 2
        // formats with 2 and "s". The text is written into the title of the page at
        // mCurrentPageNum.
        String warningMessage = String.format(getResources().getString(R.string.you_have_to_select), menuItemOption.getMinQuantity(), (menuItemOption.getMinQuantity()>1)?"s":"");
        ((BaseFragment) mFragments.get(mCurrentPageNum)).setTitle(warningMessage);
        Animation shake = AnimationUtils.loadAnimation(mBaseActivity, R.anim.dialog_shake);
        // The whole dialog view shakes, not just the page.
        getView().startAnimation(shake);
    }

    private void proceedToConfirmation()
    {
        // A membership number is applied only when the membership page exists.
        if (mMembershipFragment != null)
        {
            String membershipNum = mMembershipFragment.getMNum();

            // For a new item opened without a target page, an empty field falls back to the
            // restaurant's order-wide code when membership codes apply to the entire order.
            if (!mUpdating && mPageType == null && TextUtils.isEmpty(membershipNum) && mBaseActivity.getOrderManager().isMembershipCodeForEntireOrder(mRestaurant))
            {
                membershipNum = mBaseActivity.getOrderManager().getMembershipCode(mRestaurant);
            }

            // An empty number leaves any code already on the order item unchanged.
            if (!TextUtils.isEmpty(membershipNum))
            {
                mOrderItem.setMembershipCode(membershipNum);
            }
        }

        Intent intent = new Intent();
        intent.putExtra("orderItem", (Parcelable) mOrderItem);
        mBaseActivity.getCacheManager().storeExtraOrderMenuItem(mOrderItem);
        // The host reads the order item from the "orderItem" extra. It is also stored through the
        // cache manager.
        mBaseActivity.setResult(Activity.RESULT_OK, intent);
        mBaseActivity.finish();
    }

    private boolean isAllMandatorySet()
    {
        // For a new item opened without a target page, an empty membership field blocks
        // confirmation when the order manager holds a code for the restaurant that is neither
        // ignored nor order-wide.
        if (!mUpdating && mPageType == null && mMembershipFragment != null)
        {
            OrderServiceManager orderManager = mBaseActivity.getOrderManager();
            if (!orderManager.isMembershipCodeIgnored(mRestaurant) && !orderManager.isMembershipCodeForEntireOrder(mRestaurant) && !TextUtils.isEmpty(orderManager.getMembershipCode(mRestaurant))
                    && TextUtils.isEmpty(mMembershipFragment.getMNum()))
            {
                return false;
            }
        }

        // With a size page, a price must be chosen. Without one, this check always passes.
        return !mHasSize || getOrderItem().getPrice() != null;
    }

    private void gotoMandatoryOption(boolean generateError)
    {
        // An unchosen size always sends the user to page 0, where the size page is the first one
        // added.
        if (mHasSize && getOrderItem() != null && getOrderItem().getPrice() == null)
        {
            if (generateError)
            {
                ((BaseFragment) mFragments.get(0)).setTitle(getString(R.string.msg_you_have_to_select_size));
                Animation shake = AnimationUtils.loadAnimation(mBaseActivity, R.anim.dialog_shake);
                getView().startAnimation(shake);
            }

            // Runs with or without the error, so the dialog always lands on the size page.
            mPager.setCurrentItem(0, true);
        }
        else
        {
            // Option i is taken to be on page i, plus 1 and the price-size option pages when there
            // is a size page. This relies on option pages directly following those pages.
            int pos = (mHasSize ? 1 + mPriceSizeOptionSize : 0);

            // Each option advances pos by one, so the first unsatisfied option decides the target.
            // Example: a size page plus 1 price option start pos at 2, and an unsatisfied second
            // option gives page 3.
            for (MenuItemOption menuItemOption : mMenuItem.getOptions() != null ? mMenuItem.getOptions() : new ArrayList<MenuItemOption>())
            {
                if (!getOrderItem().isMandatorySatisfied(menuItemOption))
                {
                    // The error appears only when the user is already past that page. It is
                    // written into the target page's title.
                    if (generateError && mPager.getCurrentItem() > pos)
                    {
                        String warningMessage = getString(R.string.msg_you_have_to_select_options);
                        ((BaseFragment) mFragments.get(pos)).setTitle(warningMessage);
                        Animation shake = AnimationUtils.loadAnimation(mBaseActivity, R.anim.dialog_shake);
                        getView().startAnimation(shake);
                    }

                    mPager.setCurrentItem(pos, true);
                    return;
                }

                pos++;
            }

            // Once all options are satisfied, a new item with a membership page and no target page
            // moves to the last page, where onCreateView adds the membership page.
            if (!mUpdating && mPageType == null && mMembershipFragment != null) {
                mPager.setCurrentItem(mPagerAdapter.getCount()-1, true);
            }
        }
    }

    @Override
    public OrderMenuItem getOrderItem()
    {
        return mOrderItem;
    }

    @Override
    public void setOrderItem(OrderMenuItem orderItem)
    {
        mOrderItem = orderItem;
    }

    @Override
    public void onTextChanged(TextAreaFragment fragment, String text) {
        // The text is written straight into the order item, so it is included in the result
        // without a separate save step.
        mOrderItem.setSpecialInstructions(text);
    }

    /**
     * Removes at most one page, the first size-options page found. It changes only mFragments.
     */
    public void removeSizeOptions() {
        int indexSizeOptions = -1;

        if (mFragments != null && mFragments.size() != 0) {
            for (int i=0; i < mFragments.size();i++) {
                if (mFragments.get(i) instanceof MenuItemOptionsFragment) {
                    if (((MenuItemOptionsFragment)mFragments.get(i)).isSizeOptions()) {
                        indexSizeOptions = i;
                        break;
                    }
                }
            }
        }
        if (indexSizeOptions != -1) {
            mFragments.remove(indexSizeOptions);
        }
    }

    /**
     * The ordinals 0 to 3 are what EXTRA_PAGE_TYPE carries, so reordering these constants changes
     * the meaning of stored values.
     */
    public enum PageType {
        Size,
        Option,
        SpecialInstruction,
        MembershipCode
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================

    public interface MenuItemOptionsInteraction
    {
        /**
         * Called by addFragment when the order item's price has no options.
         */
        void onSelectItemSize(OrderMenuItem orderItem);
    }
}

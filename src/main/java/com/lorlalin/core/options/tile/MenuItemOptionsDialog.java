package com.lorlalin.core.options.tile;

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
import android.support.annotation.NonNull;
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
import com.lorlalin.core.fragments.TextAreaFragment;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.options.PageEnum;
import com.lorlalin.core.ui.FixedSpeedScroller;
import com.lorlalin.core.ui.widgets.CirclePageIndicator;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Options dialog of the tile flow, shown by MenuItemOptionsTileActivity. Its pages, in this order,
 * are the size page, the chosen price's options, the item's options, special instructions and the
 * membership number (tile.MenuItemSizeFragment, tile.MenuItemOptionsFragment, TextAreaFragment,
 * tile.MembershipFragment). The pages read and edit the order item held by the activity. Done
 * checks the pages and returns the item to the activity's caller with RESULT_OK; cancel returns
 * 10242. Both finish the activity.
 */
public class MenuItemOptionsDialog extends DialogFragment implements View.OnClickListener {

    private static final String EXTRA_RESTAURANT = "restaurant";
    private static final String EXTRA_MENU_TYPE = "menuType";
    private static final String EXTRA_ORDER_ITEM = "orderItem";
    private static final String EXTRA_MENU_ITEM = "menuItem";
    private static final String EXTRA_FLAGS = "FLAGS";
    private static final String EXTRA_PAGE_TYPE = "pageType";
    private static final String EXTRA_OPTION_NUMBER = "optionNumber";
    private static final String EXTRA_ACCENT_COLOR = "accentColor";

    /**
     * Bits of the "FLAGS" extra, as ActivityNav and the options pages set them.
     */
    private static final int FLAG_BROWSE_ONLY = 1;
    private static final int FLAG_UPDATING = 2;
    private static final int FLAG_SIZE_OPTIONS = 4;
    private static final int FLAG_DISPLAY_SIZE_OPTIONS = 8;
    private static final int FLAG_FREE_ITEM = 16;
    private static final String TAG = MenuItemOptionsDialog.class.getSimpleName();

    private BaseActivity mBaseActivity;
    private MenuItemOptionsInteraction mListener;

    private List<Fragment> mFragments;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private CirclePageIndicator mPageIndicator;
    private RelativeLayout mPrevBtn;
    private RelativeLayout mNextBtn;
    private TextView mCancelBtn;
    private TextView mDoneBtn;
    private TextView mDoneBtnFull;

    private Restaurant mRestaurant;
    private int mMenuType;
    private MenuItem mMenuItem;
    private OrderMenuItem mOrderItem;
    private int mAccentColor;
    private boolean mUpdating;
    private boolean mFreeItem;
    private PageEnum.PageType mPageType;
    private int mOptionNum;

    private boolean mHasSize;
    private boolean mHasOptions;
    private boolean mHasSpecialInstruction;
    private int mPriceSizeOptionSize;
    private MembershipFragment mMembershipFragment;

    /**
     * Page the pager opens on when the view is built.
     */
    private int mPageNum;
    private int mCurrentPageNum = 0;

    /**
     * A negative pageType leaves the page type unset; otherwise it is a PageEnum.PageType ordinal.
     */
    public static MenuItemOptionsDialog newInstance(Restaurant restaurant, int menuType, OrderMenuItem orderItem, MenuItem menuItem,
                                                    int flags, int pageType, int optionNumber, int accentColor) {
        MenuItemOptionsDialog dialog = new MenuItemOptionsDialog();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_RESTAURANT, restaurant);
        args.putInt(EXTRA_MENU_TYPE, menuType);
        args.putParcelable(EXTRA_ORDER_ITEM, orderItem);
        args.putParcelable(EXTRA_MENU_ITEM, menuItem);
        args.putInt(EXTRA_FLAGS, flags);
        args.putInt(EXTRA_OPTION_NUMBER, optionNumber);
        args.putInt(EXTRA_ACCENT_COLOR, accentColor);
        if (pageType >= 0) {
            args.putInt(EXTRA_PAGE_TYPE, pageType);
        }
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Must be called before the dialog's view is created.
     */
    public void setBaseActivity(BaseActivity baseActivity) {
        mBaseActivity = baseActivity;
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
        // Display width less 20 dp, and 80% of the display height.
        int width = Utils.getDisplayWidth(getActivity()) - Utils.dpToPx(getActivity(), 20);
        int height = (int) (Utils.getDisplayHeight(getActivity()) * 0.80);
        getDialog().getWindow().setLayout(width, height);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        dialog.setCancelable(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_menu_item_options, container, false);
        mFragments = new ArrayList<>();

        Bundle args = getArguments();
        mRestaurant = args.getParcelable(EXTRA_RESTAURANT);
        mMenuType = args.getInt(EXTRA_MENU_TYPE, 0);
        mOrderItem = args.getParcelable(EXTRA_ORDER_ITEM);
        mMenuItem = args.getParcelable(EXTRA_MENU_ITEM);
        mAccentColor = args.getInt(EXTRA_ACCENT_COLOR);
        if (!validateMenuItem()) {
            return view;
        }

        int flags = args.getInt(EXTRA_FLAGS, 0);
        boolean browseOnly = (flags & FLAG_BROWSE_ONLY) == FLAG_BROWSE_ONLY;
        mUpdating = (flags & FLAG_UPDATING) == FLAG_UPDATING;
        boolean sizeOptions = (flags & FLAG_SIZE_OPTIONS) == FLAG_SIZE_OPTIONS;
        boolean displaySizeOptions = (flags & FLAG_DISPLAY_SIZE_OPTIONS) == FLAG_DISPLAY_SIZE_OPTIONS;
        mFreeItem = (flags & FLAG_FREE_ITEM) == FLAG_FREE_ITEM;
        mPageType = args.containsKey(EXTRA_PAGE_TYPE) ? PageEnum.PageType.values()[args.getInt(EXTRA_PAGE_TYPE)] : null;
        mOptionNum = args.getInt(EXTRA_OPTION_NUMBER, 0);

        // With no page asked for, an editable item opens on its first unmet requirement.
        boolean gotoMandatoryOption = !browseOnly && mPageType == null;

        if (mMenuItem.getPrices().size() > 1) {
            addMenuSize(browseOnly, displaySizeOptions);
            Price price = mOrderItem.getPrice();
            if (price != null && price.getOptions().size() > 0) {
                mPriceSizeOptionSize = price.getOptions().size();
                addMenuOptions(browseOnly, true, price.getOptions());
            }
        }

        List<MenuItemOption> options = mMenuItem.getOptions();
        if (options != null && options.size() > 0) {
            addMenuOptions(browseOnly, sizeOptions, options);
        }

        if (mMenuItem.isCustomizable() && !browseOnly) {
            addMenuSpecialInstructions();
        }

        if (mBaseActivity != null && !sizeOptions && !browseOnly && needsMembershipPage(mOrderItem)) {
            addMenuMembership();
        }

        if (mPageType != null && !displaySizeOptions) {
            calculateNumberOfPage(options);
        } else if (displaySizeOptions) {
            // The page right after the size page.
            mPageNum = 1;
        }

        mPager = (ViewPager) view.findViewById(R.id.pager);
        ImageView closeIcon = (ImageView) view.findViewById(R.id.dlg_btn_close);
        closeIcon.setOnClickListener(this);
        mCancelBtn = (TextView) view.findViewById(R.id.cancel_btn);
        mNextBtn = (RelativeLayout) view.findViewById(R.id.next_button);
        mNextBtn.getBackground().setColorFilter(new PorterDuffColorFilter(mAccentColor, PorterDuff.Mode.SRC_IN));
        mPrevBtn = (RelativeLayout) view.findViewById(R.id.prev_button);
        mDoneBtn = (TextView) view.findViewById(R.id.done_btn);
        mDoneBtn.getBackground().setColorFilter(new PorterDuffColorFilter(mAccentColor, PorterDuff.Mode.SRC_IN));
        mDoneBtnFull = (TextView) view.findViewById(R.id.done_btn_full);
        mDoneBtnFull.getBackground().setColorFilter(new PorterDuffColorFilter(mAccentColor, PorterDuff.Mode.SRC_IN));

        mNextBtn.setOnClickListener(this);
        mPrevBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mDoneBtn.setOnClickListener(this);
        mDoneBtnFull.setOnClickListener(this);

        new FixedSpeedScroller(getActivity()).applyTo(mPager);

        // The pages are nested in this dialog, so they live in its child fragment manager.
        mPagerAdapter = new PagerAdapter(getChildFragmentManager(), mFragments);
        mPager.setAdapter(mPagerAdapter);

        mPageIndicator = (CirclePageIndicator) view.findViewById(R.id.pageIndicator);
        mPageIndicator.setFillColor(getResources().getColor(R.color.option_selected_dot_color));
        mPageIndicator.setPageColor(getResources().getColor(R.color.option_unselected_dot_color));
        mPageIndicator.setViewPager(mPager);
        mPageIndicator.setRadius(Utils.dpToPx(mBaseActivity, 5));
        mPager.setCurrentItem(mPageNum);
        mCurrentPageNum = mPageNum;
        mPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                InputMethodManager imm = (InputMethodManager) mBaseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mPager.getWindowToken(), 0);
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPageNum = position;
                // Cancel on the first page, Previous on the others; Done on the last page, Next
                // on the others.
                if (mCurrentPageNum == 0) {
                    mPrevBtn.setVisibility(View.GONE);
                    mCancelBtn.setVisibility(View.VISIBLE);
                } else {
                    mPrevBtn.setVisibility(View.VISIBLE);
                    mCancelBtn.setVisibility(View.GONE);
                }
                if (mCurrentPageNum == mFragments.size() - 1) {
                    mNextBtn.setVisibility(View.GONE);
                    mDoneBtn.setVisibility(View.VISIBLE);
                } else {
                    mNextBtn.setVisibility(View.VISIBLE);
                    mDoneBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        if (mPagerAdapter.getCount() <= 1) {
            mPageIndicator.setVisibility(View.GONE);
        }

        if (gotoMandatoryOption) {
            gotoMandatoryOption(false);
        }

        if (mFragments.size() > 1) {
            mCancelBtn.setVisibility(View.VISIBLE);
        }
        updateButtons();
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.next_button || id == R.id.done_btn || id == R.id.done_btn_full) {
            confirm(false);
        } else if (id == R.id.prev_button) {
            if (mPager.getCurrentItem() != 0) {
                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            }
        } else if (id == R.id.cancel_btn || id == R.id.dlg_btn_close) {
            // The item is cached and 10242 goes back with the current page and the menu item.
            dismiss();
            Intent intent = new Intent();
            mBaseActivity.getCacheManager().storeExtraOrderMenuItem(mOrderItem);
            intent.putExtra("num", mCurrentPageNum);
            intent.putExtra(EXTRA_MENU_ITEM, (Parcelable) mMenuItem);
            mBaseActivity.setResult(10242, intent);
            mBaseActivity.finish();
        }
    }

    /**
     * Adds the pages of a further menu item (a nested option or the options of a chosen size) and
     * moves one page on. Pages whose title is already present are not added twice, and only one
     * size-options page is kept.
     */
    public void addFragment(int requestCode, Restaurant restaurant, int menuType, MenuItem menuItem,
                            PageEnum.PageType pageType, Integer optionNum, OrderMenuItem orderMenuItem,
                            boolean browseOnly, boolean updating, boolean sizeOptions) {
        if (menuItem.getPrices().size() > 1) {
            mHasSize = true;
            String title = pageTitle(getString(R.string.title_menu_item_options_size), menuItem);
            if (!hasSizePage(title)) {
                mFragments.add(MenuItemSizeFragment.newInstance(menuItem, browseOnly, optionNum, title, mAccentColor));
            }
        }

        List<MenuItemOption> options = menuItem.getOptions();
        if (options != null && options.size() > 0) {
            mHasOptions = true;
            int optionPosition = 0;
            for (MenuItemOption menuItemOption : options) {
                String title = pageTitle(menuItemOption.getName() != null ? menuItemOption.getName() : "", menuItem);
                if (!hasOptionsPage(title, sizeOptions)) {
                    MenuItemOptionsFragment optionsFragment = MenuItemOptionsFragment.newInstance(menuItemOption, menuItem, orderMenuItem, browseOnly, sizeOptions, title, mAccentColor);
                    // With price options shown first, the pages of request 12 go in from index 1
                    // on, in their own order.
                    if (mRestaurant.getDisplayPriceOptionsFirst(menuType) && requestCode == 12) {
                        optionPosition++;
                        mFragments.add(optionPosition, optionsFragment);
                    } else {
                        mFragments.add(optionsFragment);
                    }
                }
            }
        }

        if (menuItem.isCustomizable() && !browseOnly) {
            mHasSpecialInstruction = true;
            String title = pageTitle(getString(R.string.title_menu_item_options_special), menuItem);
            mFragments.add(TextAreaFragment.newInstance(orderMenuItem.getSpecialInstructions(),
                    restaurant.getPreferences().getPOSConnectedFlag() ? 20 : 500, title));
        }

        if (mBaseActivity != null && !sizeOptions && !browseOnly
                && mBaseActivity.getOrderManager().supportsMembershipPayments(restaurant, mMenuType)
                && (!mBaseActivity.getOrderManager().isMembershipCodeIgnored(mRestaurant) || !TextUtils.isEmpty(orderMenuItem.getMembershipCode()))) {
            String title = pageTitle(getString(R.string.title_menu_item_options_membership), menuItem);
            mMembershipFragment = MembershipFragment.newInstance(mRestaurant, orderMenuItem, title);
            mFragments.add(mMembershipFragment);
        }

        if (pageType != null && !sizeOptions) {
            switch (pageType) {
                case MembershipCode:
                    if (mHasSpecialInstruction) {
                        mPageNum++;
                    }
                    // fall through: the membership page comes after all the pages below
                case SpecialInstruction:
                    if (mHasSize) {
                        mPageNum++;
                    }
                    if (mHasOptions && options != null) {
                        mPageNum += options.size();
                    }
                    break;
                case Option:
                    if (mHasSize) {
                        mPageNum++;
                    }
                    mPageNum += mOptionNum;
                    break;
                default:
                    break;
            }
        }

        mCurrentPageNum++;
        mPagerAdapter.setFragments(mFragments);
        mPagerAdapter.notifyDataSetChanged();
        mPageIndicator.setVisibility(mPagerAdapter.getCount() <= 1 ? View.GONE : View.VISIBLE);

        // A price with no options of its own makes the size choice final.
        if (mOrderItem.getPrice().getOptions().size() == 0) {
            mListener.onSelectItemSize(mOrderItem);
        }
        mPager.setCurrentItem(mCurrentPageNum);

        mCancelBtn.setVisibility(mCurrentPageNum == 0 && mFragments.size() > 1 ? View.VISIBLE : View.GONE);
        mDoneBtn.setVisibility(View.GONE);
        mDoneBtnFull.setVisibility(View.GONE);
        updateButtons();
    }

    /**
     * Passes the item's options on to the options page on screen, when the order item belongs to
     * the menu item and their option counts differ.
     */
    public void update(MenuItem menuItem, OrderMenuItem orderItem) {
        try {
            if (orderItem.getMenuItemId() == menuItem.getId()
                    && orderItem.getAllOptions().size() != menuItem.getOptions().size()
                    && mFragments.get(mPager.getCurrentItem()) instanceof MenuItemOptionsFragment) {
                ((MenuItemOptionsFragment) mFragments.get(mPager.getCurrentItem())).update(menuItem, orderItem);
            }
        } catch (Exception e) {
            // As in the other flows' dialogs, an update that does not fit the page on screen is
            // logged and dropped.
            Log.e(TAG, "update: could not refresh the current options page", e);
        }
    }

    /**
     * Drops the first size-options page, if there is one.
     */
    public void removeSizeOptions() {
        if (mFragments == null) {
            return;
        }
        for (int i = 0; i < mFragments.size(); i++) {
            if (mFragments.get(i) instanceof MenuItemOptionsFragment
                    && ((MenuItemOptionsFragment) mFragments.get(i)).isSizeOptions()) {
                mFragments.remove(i);
                return;
            }
        }
    }

    /**
     * Checks the size, the membership number and every options page. The first page that needs
     * attention is shown (with its error as the page title) and nothing else happens; from the last
     * page a complete item is returned. noThanksIsChecked tells that the "No thanks" choice of the
     * page on screen was already confirmed.
     */
    public void confirm(boolean noThanksIsChecked) {
        mCurrentPageNum = mPager.getCurrentItem();
        if (!isAllMandatorySet()) {
            gotoMandatoryOption(mPageType == null);
            return;
        }
        if (isSelectionLowerMinQuantity()) {
            showErrorMinQuantity(((MenuItemOptionsFragment) mFragments.get(mCurrentPageNum)).getMenuItemOption());
            return;
        }

        for (int pos = 0; pos < mFragments.size(); pos++) {
            if (!(mFragments.get(pos) instanceof MenuItemOptionsFragment)) {
                continue;
            }
            MenuItemOptionsFragment optionsFragment = (MenuItemOptionsFragment) mFragments.get(pos);
            if (!optionsFragment.hasChosenItems()) {
                if (mCurrentPageNum != pos) {
                    // An earlier or later page with nothing chosen: show it.
                    mCurrentPageNum = pos;
                    mPager.setCurrentItem(pos, true);
                    return;
                }
                // The page on screen has nothing chosen. Only the page's own option is looked at.
                List<MenuItemOption> itemOptions = mMenuItem.getOptions() != null ? mMenuItem.getOptions() : new ArrayList<MenuItemOption>();
                for (MenuItemOption option : itemOptions) {
                    option = optionsFragment.getMenuItemOption();
                    if (option.getMinQuantity() != 0 && !isNoThanksOnScreen()) {
                        showErrorMinQuantity(option);
                    } else {
                        if (!noThanksIsChecked && isNoThanksOnScreen()) {
                            currentOptionsFragment().noThanksCallback(true);
                            return;
                        }
                        String warningMessage = String.format(getResources().getString(R.string.you_have_to_select), 1, (option.getMinQuantity() > 1) ? "s" : "");
                        showError(warningMessage);
                    }
                    return;
                }
                // No item options: an optional page with "No thanks" asks for it.
                if (!noThanksIsChecked && isNoThanksOnScreen()) {
                    currentOptionsFragment().noThanksCallback(true);
                    return;
                }
            } else if (mMenuItem.getOptions() != null) {
                MenuItemOption option = optionsFragment.getMenuItemOption();
                boolean unsatisfied = option != null && !mOrderItem.isMandatorySatisfied(option);
                if (unsatisfied && !noThanksIsChecked) {
                    if (isNoThanksOnScreen()) {
                        currentOptionsFragment().noThanksCallback(true);
                    } else if (option.getMinQuantity() != 0) {
                        mPager.setCurrentItem(pos, true);
                        showErrorMinQuantity(option);
                    }
                    return;
                } else if (option != null && mOrderItem.getAllOptions() != null && !mOrderItem.getAllOptions().isEmpty()) {
                    // Quantities chosen among this option's items, against limits that scale with
                    // the item quantity; checked only when one of its items was chosen.
                    int quantity = 0;
                    boolean found = false;
                    if (option.getItems() != null) {
                        for (MenuItem item : option.getItems()) {
                            for (OrderMenuItem chosen : mOrderItem.getAllOptions()) {
                                if (chosen.getMenuItemId() == item.getId()) {
                                    quantity += chosen.getOrderItemQuantity();
                                    found = true;
                                }
                            }
                        }
                    }
                    if (found && quantity < option.getMinQuantity() * mOrderItem.getOrderItemQuantity()) {
                        mPager.setCurrentItem(pos, true);
                        showErrorMinQuantity(option);
                        return;
                    } else if (found && quantity > option.getMaxQuantity() * mOrderItem.getOrderItemQuantity()) {
                        mPager.setCurrentItem(pos, true);
                        String warningMessage = String.format(getResources().getString(R.string.you_have_to_select_most), option.getMaxQuantity(), (option.getMaxQuantity() > 1) ? "s" : "");
                        showError(warningMessage);
                        return;
                    }
                }
            }
        }

        // The item is returned only from the last page; Done on an earlier page goes there.
        if (mCurrentPageNum < mFragments.size() - 1) {
            mPager.setCurrentItem(mFragments.size() - 1);
        } else {
            proceedToConfirmation();
        }
    }

    /**
     * Without the order item or the menu item there is nothing to show: the dialog and the
     * activity close.
     */
    private boolean validateMenuItem() {
        if (mOrderItem == null || mMenuItem == null) {
            dismiss();
            mBaseActivity.finish();
            return false;
        }
        return true;
    }

    private boolean needsMembershipPage(OrderMenuItem orderItem) {
        OrderServiceManager orderManager = mBaseActivity.getOrderManager();
        return orderManager.supportsMembershipPayments(mRestaurant, mMenuType)
                && (!orderManager.isMembershipCodeIgnored(mRestaurant) || !TextUtils.isEmpty(orderItem.getMembershipCode()));
    }

    /**
     * A free item titles every page with the "free" label and the item name.
     */
    private String pageTitle(String title, MenuItem menuItem) {
        return mFreeItem ? getString(R.string.part_free) + " " + menuItem.getName() : title;
    }

    private boolean hasSizePage(String title) {
        for (Fragment fragment : mFragments) {
            if (fragment instanceof MenuItemSizeFragment && ((MenuItemSizeFragment) fragment).getTitle().equals(title)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasOptionsPage(String title, boolean sizeOptions) {
        for (Fragment fragment : mFragments) {
            if (fragment instanceof MenuItemOptionsFragment) {
                MenuItemOptionsFragment optionsFragment = (MenuItemOptionsFragment) fragment;
                if (optionsFragment.getTitle().equals(title) || (sizeOptions && optionsFragment.isSizeOptions())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void addMenuSize(boolean browseOnly, boolean displaySizeOptions) {
        mHasSize = true;
        String title = pageTitle(getString(R.string.title_menu_item_options_size), mMenuItem);
        if (!hasSizePage(title)) {
            mFragments.add(MenuItemSizeFragment.newInstance(mMenuItem, browseOnly,
                    displaySizeOptions ? Integer.valueOf(mOptionNum) : null, title, mAccentColor));
        }
    }

    private void addMenuOptions(boolean browseOnly, boolean sizeOptions, List<MenuItemOption> options) {
        mHasOptions = true;
        for (MenuItemOption menuItemOption : options) {
            String title = pageTitle(menuItemOption.getName(), mMenuItem);
            if (!hasOptionsPage(title, sizeOptions)) {
                mFragments.add(MenuItemOptionsFragment.newInstance(menuItemOption, mMenuItem, mOrderItem, browseOnly, sizeOptions, title, mAccentColor));
            }
        }
    }

    private void addMenuSpecialInstructions() {
        mHasSpecialInstruction = true;
        String title = pageTitle(getString(R.string.title_menu_item_options_special), mMenuItem);
        // POS-connected restaurants take 20 characters, the others 500.
        mFragments.add(TextAreaFragment.newInstance(mOrderItem.getSpecialInstructions(),
                mRestaurant.getPreferences().getPOSConnectedFlag() ? 20 : 500, title));
    }

    private void addMenuMembership() {
        String title = pageTitle(getString(R.string.title_menu_item_options_membership), mMenuItem);
        mMembershipFragment = MembershipFragment.newInstance(mRestaurant, mOrderItem, title);
        mFragments.add(mMembershipFragment);
    }

    /**
     * Index of the requested page, counted in the order the pages are added.
     */
    private void calculateNumberOfPage(List<MenuItemOption> options) {
        mPageNum = 0;
        switch (mPageType) {
            case MembershipCode:
                if (mHasSpecialInstruction) {
                    mPageNum++;
                }
                // fall through
            case SpecialInstruction:
                if (mHasSize) {
                    mPageNum++;
                    mPageNum += mPriceSizeOptionSize;
                }
                if (options != null) {
                    mPageNum += options.size();
                }
                break;
            case Option:
                if (mHasSize) {
                    mPageNum++;
                    mPageNum += mPriceSizeOptionSize;
                }
                mPageNum += mOptionNum;
                break;
            default:
                break;
        }
    }

    /**
     * Next on every page but the last, Done there; a single page shows only the full-width Done.
     */
    private void updateButtons() {
        if (mFragments.size() > 1) {
            if (mCurrentPageNum == mFragments.size() - 1) {
                mNextBtn.setVisibility(View.GONE);
                mDoneBtn.setVisibility(View.VISIBLE);
            } else {
                mDoneBtn.setVisibility(View.GONE);
                mNextBtn.setVisibility(View.VISIBLE);
            }
        } else if (mFragments.size() == 1) {
            mDoneBtnFull.setVisibility(View.VISIBLE);
            mCancelBtn.setVisibility(View.GONE);
            mNextBtn.setVisibility(View.GONE);
        }
    }

    private MenuItemOptionsFragment currentOptionsFragment() {
        return (MenuItemOptionsFragment) mFragments.get(mCurrentPageNum);
    }

    private boolean isNoThanksOnScreen() {
        return mCurrentPageNum < mFragments.size()
                && mFragments.get(mCurrentPageNum) instanceof MenuItemOptionsFragment
                && currentOptionsFragment().isNoThanksVisible();
    }

    /**
     * True when the page on screen is an options page with a minimum and nothing chosen.
     */
    private boolean isSelectionLowerMinQuantity() {
        if (mFragments.get(mCurrentPageNum) instanceof MenuItemOptionsFragment) {
            MenuItemOptionsFragment optionsFragment = currentOptionsFragment();
            return !optionsFragment.hasChosenItems() && optionsFragment.getMenuItemOption().getMinQuantity() > 0;
        }
        return false;
    }

    private void showErrorMinQuantity(MenuItemOption option) {
        String warningMessage = String.format(getResources().getString(R.string.you_have_to_select), option.getMinQuantity(), (option.getMinQuantity() > 1) ? "s" : "");
        showError(warningMessage);
    }

    /**
     * Puts the message in the title of the page on screen and shakes the dialog.
     */
    private void showError(String message) {
        ((BaseFragment) mFragments.get(mCurrentPageNum)).setTitle(message);
        Animation shake = AnimationUtils.loadAnimation(mBaseActivity, R.anim.dialog_shake);
        getView().startAnimation(shake);
    }

    /**
     * A new item opened without a page type needs a membership number when the restaurant has a
     * code that is neither ignored nor set for the whole order; and a size must be chosen when
     * the item has sizes.
     */
    private boolean isAllMandatorySet() {
        if (!mUpdating && mPageType == null && mMembershipFragment != null) {
            OrderServiceManager orderManager = mBaseActivity.getOrderManager();
            if (!orderManager.isMembershipCodeIgnored(mRestaurant) && !orderManager.isMembershipCodeForEntireOrder(mRestaurant)
                    && !TextUtils.isEmpty(orderManager.getMembershipCode(mRestaurant))
                    && TextUtils.isEmpty(mMembershipFragment.getMNum())) {
                return false;
            }
        }
        return !mHasSize || mOrderItem.getPrice() != null;
    }

    /**
     * Shows the size page when no size is chosen, else the first option page whose option is not
     * satisfied, else (new item with a membership page) the last page.
     */
    private void gotoMandatoryOption(boolean showError) {
        if (mHasSize && mOrderItem.getPrice() == null) {
            if (showError) {
                ((BaseFragment) mFragments.get(0)).setTitle(getString(R.string.msg_you_have_to_select_size));
                Animation shake = AnimationUtils.loadAnimation(mBaseActivity, R.anim.dialog_shake);
                getView().startAnimation(shake);
            }
            mPager.setCurrentItem(0, true);
            return;
        }
        // Option pages follow the size page and the chosen price's option pages, in the menu
        // item's option order.
        int pos = mHasSize ? 1 + mPriceSizeOptionSize : 0;
        List<MenuItemOption> itemOptions = mMenuItem.getOptions() != null ? mMenuItem.getOptions() : new ArrayList<MenuItemOption>();
        for (MenuItemOption option : itemOptions) {
            if (!mOrderItem.isMandatorySatisfied(option)) {
                // The error is shown only when the user is already past that page.
                if (showError && mPager.getCurrentItem() > pos) {
                    mCurrentPageNum = pos;
                    showError(getString(R.string.msg_you_have_to_select_options));
                }
                mPager.setCurrentItem(pos, true);
                return;
            }
            pos++;
        }
        if (!mUpdating && mPageType == null && mMembershipFragment != null) {
            mPager.setCurrentItem(mPagerAdapter.getCount() - 1, true);
        }
    }

    /**
     * Takes the membership number (or, for a new item without one, the order-wide code), then
     * returns the order item with RESULT_OK, also through the cache, and finishes the activity.
     */
    private void proceedToConfirmation() {
        if (mMembershipFragment != null) {
            String membershipNum = mMembershipFragment.getMNum();
            if (!mUpdating && mPageType == null && TextUtils.isEmpty(membershipNum)
                    && mBaseActivity.getOrderManager().isMembershipCodeForEntireOrder(mRestaurant)) {
                membershipNum = mBaseActivity.getOrderManager().getMembershipCode(mRestaurant);
            }
            if (!TextUtils.isEmpty(membershipNum)) {
                mOrderItem.setMembershipCode(membershipNum);
            }
        }

        Intent intent = new Intent();
        intent.putExtra("orderItem", (Parcelable) mOrderItem);
        mBaseActivity.getCacheManager().storeExtraOrderMenuItem(mOrderItem);
        mBaseActivity.setResult(Activity.RESULT_OK, intent);
        mBaseActivity.finish();
    }

    /**
     * Implemented by the host activity.
     */
    public interface MenuItemOptionsInteraction {
        /**
         * Called from addFragment when the chosen price has no options of its own.
         */
        void onSelectItemSize(OrderMenuItem orderItem);
    }
}

/*
 * Builds a paged dialog for customizing one menu item in an order. From its arguments it creates
 * pages for the size, the chosen price's options, the item's options, special instructions and a
 * membership code, and shows them in a ViewPager with a dot indicator. On confirm it checks
 * mandatory choices and quantity limits, then returns the edited order item to the host activity.
 * All pages share one order item through the OrderHolder methods, and the page list mFragments is
 * the one index space that the button handling, calculateNumberOfPage, gotoMandatoryOption and
 * confirm all count in. setBaseActivity must be called before the view is created, and the
 * attaching context must implement MenuItemOptionsInteraction.
 */
package com.lorlalin.core.options.newer;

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
import android.view.WindowManager;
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
 * Hosts the option pages as child fragments. It implements OrderHolder so the pages can read and
 * replace the shared order item, and TextAreaFragment.Callback so typed special instructions are
 * written straight into that item.
 */
public class MenuItemOptionsDialog extends DialogFragment implements OrderHolder, TextAreaFragment.Callback, View.OnClickListener {
    public static final String EXTRA_RESTAURANT = "restaurant";
    public static final String EXTRA_MENU_TYPE = "menuType";
    public static final String EXTRA_MENU_ITEM = "menuItem";
    /**
     * Holds a bit mask of the FLAG_ constants below, which onCreateView decodes one bit at a time
     * with AND tests.
     */
    public static final String EXTRA_FLAGS = "FLAGS";
    /**
     * Holds a PageType ordinal naming the page to open first; when the key is absent the dialog
     * instead jumps to the first unsatisfied mandatory option.
     */
    public static final String EXTRA_PAGE_TYPE = "pageType";
    private static final String EXTRA_PREVIOUS_ACTIVITY = "extra_previous_activity";
    private static final String EXTRA_ACCENT_COLOR = "accentColor";
    /**
     * Zero-based index of an option page used when opening on an Option page, and passed to the
     * size page when size options are displayed.
     */
    public static final String EXTRA_OPTION_NUMBER = "optionNumber";
    /**
     * Each flag is a distinct power of two so flags can be ORed together; for example BROWSE_ONLY
     * | FREE_ITEM is 17, and both bits test true in onCreateView.
     */
    public static final int FLAG_NONE = 0;
    public static final int FLAG_BROWSE_ONLY = 1;
    public static final int FLAG_UPDATING = 2;
    public final static int FLAG_SIZE_OPTIONS = 4;
    public final static int FLAG_DISPLAY_SIZE_OPTIONS = 8;
    public final static int FLAG_FREE_ITEM = 16;
    private static final String TAG = MenuItemOptionsDialog.class.getSimpleName();
    /**
     * Host activity supplied through setBaseActivity rather than onAttach; it is used to finish
     * with a result and to reach the order and cache managers.
     */
    private BaseActivity mBaseActivity;
    /**
     * Ordered page list handed to the pager adapter. A page's index here is its pager position,
     * which the index arithmetic in confirm, calculateNumberOfPage and gotoMandatoryOption depends
     * on.
     */
    private List<Fragment> mFragments;
    private TextView mCancelBtn;
    private ViewPager mPager;
    private TextView mDoneBtn;
    private TextView mDoneBtnFull;
    private RelativeLayout mPrevBtn;
    private RelativeLayout mNextBtn;
    private PagerAdapter mPagerAdapter;
    private CirclePageIndicator mPageIndicator;
    /**
     * Pager index to open on, derived from the page type in calculateNumberOfPage or set to 1 when
     * size options are displayed.
     */
    private int mPageNum;
    private Restaurant mRestaurant;
    private int mMenuType;
    private MenuItem mMenuItem;
    /**
     * Order item being edited; pages may replace it through setOrderItem, and confirm returns
     * whatever instance is held here.
     */
    private OrderMenuItem mOrderItem;
    private MenuItemOptionsInteraction mListener;
    private boolean mUpdating;
    private boolean mHasSpecialInstruction;
    private boolean mHasOptions;
    private boolean mHasSize;
    /**
     * Mirrors the pager's current position; it is resynced from the pager in onPageSelected and at
     * the start of confirm.
     */
    private int mCurrentPageNum=0;
    private PageType mPageType;
    private int mOptionNum;
    private int mAccentColor;
    /**
     * Count of option pages taken from the selected price; these pages sit right after the size
     * page, so they shift every later option index by this amount.
     */
    private int mPriceSizeOptionSize;
    /**
     * Set only when a membership page was added; a non-null value is what turns on the membership
     * checks in isAllMandatorySet, proceedToConfirmation and gotoMandatoryOption.
     */
    private MembershipFragment mMembershipFragment;
    private boolean mFreeItem = false;

    /**
     * Packs every input into the argument bundle so the dialog can be recreated by the framework.
     * The order item goes under the literal key "orderItem", which onCreateView reads back with
     * the same literal.
     */
    public static MenuItemOptionsDialog newInstance(Restaurant restaurant, int menuType, OrderMenuItem ord, MenuItem mi, int flags, int pageType, int optionNumber, int accentColor) {
        MenuItemOptionsDialog fragment = new MenuItemOptionsDialog();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_RESTAURANT, restaurant);
        args.putInt(EXTRA_MENU_TYPE, menuType);
        args.putParcelable("orderItem", ord);
        args.putParcelable(EXTRA_MENU_ITEM, mi);
        args.putInt(EXTRA_FLAGS, flags);
        args.putInt(EXTRA_OPTION_NUMBER, optionNumber);
        args.putInt(EXTRA_ACCENT_COLOR, accentColor);
        // A negative pageType leaves the key out, so onCreateView sees a null page type and
        // enables the jump to the first unsatisfied mandatory option.
        if(pageType >= 0) {
            args.putInt(EXTRA_PAGE_TYPE, pageType);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // The host context must implement MenuItemOptionsInteraction; otherwise attaching fails
        // with a ClassCastException that names the context.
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
        // The window size is set here because the dialog window exists by resume. For example, a
        // 1080x1920 display gives a width of 1080 px minus 20 dp and a height of 1536 px, which is
        // 80 percent.
        int width = Utils.getDisplayWidth(getActivity()) - Utils.dpToPx(getActivity(), 20);
        int height = (int) (Utils.getDisplayHeight(getActivity()) * 0.80);
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public void onClick(View v) {
        // Next and both done buttons all go through confirm, so moving forward is always validated
        // and may land on a different page than the next one.
        int id = v.getId();
        if (id == R.id.next_button) {
            confirm(false);

        } else if (id == R.id.prev_button) {
            // Steps back one page, and does nothing on the first page.
            if (mPager.getCurrentItem() != 0)
                mPager.setCurrentItem(mPager.getCurrentItem() - 1);

        } else if (id == R.id.cancel_btn || id == R.id.dlg_btn_close) {
            // Cancel and close skip validation. They still cache the partly edited order item, and
            // they report the current page and the menu item to the host under result code 10242
            // before finishing it.
            dismiss();
            Intent intent = new Intent();
            mBaseActivity.getCacheManager().storeExtraOrderMenuItem(mOrderItem);
            intent.putExtra("num", mCurrentPageNum);
            intent.putExtra(EXTRA_MENU_ITEM, (Parcelable) mMenuItem);
            mBaseActivity.setResult(10242, intent);
            mBaseActivity.finish();

        } else if (id == R.id.done_btn || id == R.id.done_btn_full) {
            confirm(false);

        }
    }

    /**
     * Appends the pages of another menu item to an already built pager, so it must run after
     * onCreateView has created the pager, adapter, indicator and buttons. Pages are skipped when a
     * page of the same kind has the same title. mPageNum is increased here without being reset.
     * The method then moves the pager one page past mCurrentPageNum and resets the button
     * visibility for the new page count.
     */
    public void addFragment(int requestCode, Restaurant restaurant, int menuType, MenuItem menuItem, PageEnum.PageType pageType, Integer optionNum, OrderMenuItem orderMenuItem, boolean browseOnly, boolean updating, boolean sizeOptions) {
        //	  if the menu item has prices > 1 there is the size fragment
        if (menuItem.getPrices().size() > 1) {
            mHasSize = true;
            String title = getString(R.string.title_menu_item_options_size);
            // For a free item every page title becomes the free prefix plus the item name, so the
            // title check below compares against that shared title.
            if (mFreeItem) title = getString(R.string.part_free) + " " + menuItem.getName();
            MenuItemSizeFragment sizeFragment = MenuItemSizeFragment.newInstance(menuItem, browseOnly, optionNum, title, mAccentColor);
            boolean addFragment = true;
            // Keeps at most one size page per title, comparing only against existing size pages.
            if (mFragments != null && mFragments.size() != 0) {
                for (int i = 0; i < mFragments.size(); i++) {
                    if (mFragments.get(i) instanceof MenuItemSizeFragment) {
                        if (((MenuItemSizeFragment) mFragments.get(i)).getTitle().equals(title)) {
                            addFragment = false;
                        }
                    }
                }
            }
            if (addFragment) mFragments.add(sizeFragment);
        }

        List<MenuItemOption> options = menuItem.getOptions();
        int optionPosition = 0;
        if (options != null && options.size() > 0) {
            mHasOptions = true;
            for (MenuItemOption menuItemOption : options) {
                // A missing option name becomes an empty title so the equals test below has a
                // string to compare.
                String title = (menuItemOption.getName()!=null)?menuItemOption.getName():"";
                if (mFreeItem) title = getString(R.string.part_free) + " " + menuItem.getName();

                MenuItemOptionsFragment optionsFragment = MenuItemOptionsFragment.newInstance(menuItemOption, menuItem, orderMenuItem, browseOnly, sizeOptions, title, mAccentColor);
                boolean addFragment = true;
                if (mFragments != null && mFragments.size() != 0) {
                    for (int i = 0; i < mFragments.size(); i++) {
                        if (mFragments.get(i) instanceof MenuItemOptionsFragment) {
                            if (((MenuItemOptionsFragment) mFragments.get(i)).getTitle().equals(title)) {
                                addFragment = false;
                            }
                            // Only one set of size-option pages may exist. If any existing option
                            // page is a size-options page and this call also adds size options,
                            // the new page is dropped.
                            if (((MenuItemOptionsFragment) mFragments.get(i)).isSizeOptions() && sizeOptions) {
                                addFragment = false;
                            }
                        }
                    }
                }
                if (addFragment) {
                    // With price options shown first and request code 12, pages are inserted at
                    // indices 1, 2, 3 and so on; for example, three options go to positions 1 to 3
                    // and push the older pages back while index 0 stays put. Otherwise pages are
                    // appended.
                    if (getRestaurant().getDisplayPriceOptionsFirst(menuType) && requestCode == 12) {
                        optionPosition++;
                        mFragments.add(optionPosition, optionsFragment);
                    } else {
                        mFragments.add(optionsFragment);
                    }
                }
            }
        }

        if (menuItem.isCustomizable() && !browseOnly) {
            // special instructions fragment
            mHasSpecialInstruction = true;
            String title = getString(R.string.title_menu_item_options_special);
            if (mFreeItem) title = getString(R.string.part_free) + " " + menuItem.getName();

            TextAreaFragment taFragment = TextAreaFragment.newInstance(
                    orderMenuItem.getSpecialInstructions(),
                    restaurant.getPreferences().getPOSConnectedFlag() ? 20 : 500, title);
            mFragments.add(taFragment);
        }

        // A membership page needs the host activity, editable non-size pages and restaurant
        // support for membership payments, plus either a membership code that is not ignored or a
        // code already on the item.
        if(mBaseActivity != null && !sizeOptions && !browseOnly && mBaseActivity.getOrderManager().supportsMembershipPayments(restaurant, getMenuType()) &&
                (!mBaseActivity.getOrderManager().isMembershipCodeIgnored(mRestaurant) || !TextUtils.isEmpty(orderMenuItem.getMembershipCode()))) {
            String title = getString(R.string.title_menu_item_options_membership);
            if (mFreeItem) title = getString(R.string.part_free) + " " + menuItem.getName();

            mMembershipFragment = MembershipFragment.newInstance(mRestaurant, orderMenuItem, title);
            mFragments.add(mMembershipFragment);
        }

        // MembershipCode falls through into SpecialInstruction. For example, with special
        // instructions, a size page and 3 options, MembershipCode adds 1 + 1 + 3 = 5 to mPageNum,
        // while Option adds 1 plus mOptionNum.
        if(pageType != null && !sizeOptions)
            switch(pageType) {
                case MembershipCode:
                    if(mHasSpecialInstruction)
                        mPageNum++;
                case SpecialInstruction:
                    if(mHasSize) mPageNum++;
                    if (mHasOptions && options != null) mPageNum += options.size();

                    break;
                case Option:
                    if(mHasSize) {
                        mPageNum++;
                    }
                    mPageNum  = mPageNum + mOptionNum;
                    break;
                default:
                    break;
            }

        // Advances the remembered position by one; the pager is moved there further down, after
        // the adapter has the new pages.
        mCurrentPageNum++;
        mPagerAdapter.setFragments(mFragments);
        mPagerAdapter.notifyDataSetChanged();
        // The dot indicator is only shown when there is more than one page to move between.
        if (mPagerAdapter.getCount() <= 1) {
            mPageIndicator.setVisibility(View.GONE);
        } else {
            mPageIndicator.setVisibility(View.VISIBLE);
        }

        // When the selected price carries no options, the host is told a size was selected,
        // passing the current order item.
        if(mOrderItem.getPrice().getOptions().size() == 0) {
            mListener.onSelectItemSize(mOrderItem);
        }
        mPager.setCurrentItem(mCurrentPageNum);
        mCancelBtn.setVisibility(View.GONE);
        mDoneBtn.setVisibility(View.GONE);
        mDoneBtnFull.setVisibility(View.GONE);
        // With several pages, the last one shows Done instead of Next and cancel appears only on
        // page 0. A single page shows only the full-width done button.
        if(mFragments != null) {
            if (mCurrentPageNum == 0 && mFragments.size() > 1) {
                mCancelBtn.setVisibility(View.VISIBLE);
            } else {
                mCancelBtn.setVisibility(View.GONE);
            }
            if (mCurrentPageNum >= 0 && mFragments.size() > 1) {
                if (mCurrentPageNum == mFragments.size() - 1) {
                    mNextBtn.setVisibility(View.GONE);
                    mDoneBtn.setVisibility(View.VISIBLE);
                } else {
                    mDoneBtn.setVisibility(View.GONE);
                    mNextBtn.setVisibility(View.VISIBLE);
                }
            }else if (mFragments.size() == 1) {
                mDoneBtnFull.setVisibility(View.VISIBLE);
                mCancelBtn.setVisibility(View.GONE);
                mNextBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Refreshes the visible page with new menu data. It forwards only when the order belongs to
     * this menu item, its chosen option count differs from the item's option count, and the
     * current page is an options page. Any exception is logged and swallowed so a failed refresh
     * does not propagate.
     */
    public void update(MenuItem itemMenu, OrderMenuItem order){
        try {
            if (order.getMenuItemId() == itemMenu.getId()) {
                if (order.getAllOptions().size() != itemMenu.getOptions().size()) {
                    if(mFragments.get(mPager.getCurrentItem()) instanceof MenuItemOptionsFragment)
                    ((MenuItemOptionsFragment) (mFragments.get(mPager.getCurrentItem()))).update(itemMenu, order);
                }
            }
        }
        catch (Exception ex) {
            Log.e(TAG, "update: " + ex.getMessage(), ex);
        }
    }

    public void setBaseActivity(BaseActivity baseActivity) {
        mBaseActivity = baseActivity;
    }

    public Restaurant getRestaurant() {
        return mRestaurant;
    }

    public int getMenuType() {
        return mMenuType;
    }

    // TOOLBAR
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar home item finishes the host without setting a result here, while the confirm
        // item runs the same validation as the done buttons.
        if (itemId == android.R.id.home) {
            mBaseActivity.finish();
            return true;
        } else if (itemId == R.id.options_confirm) {
            confirm(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title feature is requested before any content is set. The transparent background
        // lets the layout draw its own frame.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.windowAnimations = R.style.DialogAnimation;
        }
        // Making the dialog not cancelable means the back key and outside touches do not close it,
        // so it closes only through the buttons handled in onClick or through confirm.
        dialog.setCancelable(false);

        return dialog;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the page list in a fixed order: size, the chosen price's options, item options,
        // special instructions, then membership. It then wires the buttons and pager, chooses the
        // first page, optionally jumps to the first unsatisfied mandatory option, and sets the
        // initial button state.
        View view = inflater.inflate(R.layout.activity_menu_item_options, container, false);
        mFragments = new ArrayList<>();

        Bundle extras = getArguments();
        // Get extras
        if (extras != null) {
            mRestaurant = extras.getParcelable(EXTRA_RESTAURANT);
            mMenuType = extras.getInt(EXTRA_MENU_TYPE, 0);
            mOrderItem = extras.getParcelable("orderItem");
            mMenuItem = extras.getParcelable(EXTRA_MENU_ITEM);
            mAccentColor = extras.getInt(EXTRA_ACCENT_COLOR);
        }
        // If the order item or menu item is missing, validateMenuItem closes everything and the
        // check below returns the bare inflated view.
        validateMenuItem();
        if (mOrderItem == null || mMenuItem == null) {
            return view;
        }

        int flags = extras.getInt(MenuItemOptionsDialog.EXTRA_FLAGS, 0);
        boolean browseOnly = ((flags & MenuItemOptionsDialog.FLAG_BROWSE_ONLY) == MenuItemOptionsDialog.FLAG_BROWSE_ONLY);
        mUpdating = ((flags & MenuItemOptionsDialog.FLAG_UPDATING) == MenuItemOptionsDialog.FLAG_UPDATING);
        boolean sizeOptions = ((flags & MenuItemOptionsDialog.FLAG_SIZE_OPTIONS) == MenuItemOptionsDialog.FLAG_SIZE_OPTIONS);
        boolean displaySizeOptions = ((flags & MenuItemOptionsDialog.FLAG_DISPLAY_SIZE_OPTIONS) == MenuItemOptionsDialog.FLAG_DISPLAY_SIZE_OPTIONS);
        mFreeItem = ((flags & MenuItemOptionsDialog.FLAG_FREE_ITEM) == MenuItemOptionsDialog.FLAG_FREE_ITEM);

        // The stored int must be a valid PageType ordinal from 0 to 3, since it indexes
        // PageType.values() directly.
        mPageType = extras.containsKey(EXTRA_PAGE_TYPE) ? PageType.values()[extras.getInt(EXTRA_PAGE_TYPE, -1)] : null;
        mOptionNum = extras.getInt(EXTRA_OPTION_NUMBER, 0);
        Log.e(TAG, "onCreateView: mPageType=" + mPageType + "  mOptionNum = " + mOptionNum);
        // Provisional value only; it is overwritten from the pager once the starting page has been
        // set.
        mCurrentPageNum = mOptionNum;
        // The jump to a mandatory option happens only when the item can be edited and no specific
        // page was requested.
        boolean gotoMandatoryOption = !browseOnly && mPageType == null;

        //MENU ITEM SIZE
        if (mMenuItem.getPrices().size() > 1) {
            addMenuSize(browseOnly, displaySizeOptions);
            validateMenuItem();

            // price options fragments..
            if (mOrderItem == null) {
                // something has gone wrong; finish activity since we don't have enough data
                getActivity().finish();
                return view;
            }
            Price price = mOrderItem.getPrice();
            if (price != null && price.getOptions().size() > 0) {
                mPriceSizeOptionSize = price.getOptions().size();
                addMenuOptions(browseOnly, true, price.getOptions());
            }

        }

        //OPTIONS
        List<MenuItemOption> options = mMenuItem.getOptions();
        if (options != null && options.size() > 0) {
            validateMenuItem();
            addMenuOptions(browseOnly, sizeOptions, options);
        }

        //CUSTOM INSTRUCTIONS
        if (mMenuItem.isCustomizable() && !browseOnly) {
            addMenuSpecialInstructions();
        }

        //MEMBERSHIP CODE
        if(mBaseActivity != null && !sizeOptions && !browseOnly && mBaseActivity.getOrderManager().supportsMembershipPayments(mRestaurant, getMenuType()) &&
                (!mBaseActivity.getOrderManager().isMembershipCodeIgnored(mRestaurant) || !TextUtils.isEmpty(mOrderItem.getMembershipCode())))
            addMenuMembership();

        // An explicit page type picks the start page by counting pages; displaying size options
        // instead opens index 1, the first page after the size page.
        if(mPageType != null && !displaySizeOptions) {
            calculateNumberOfPage(options);
        }
        else if (displaySizeOptions) mPageNum = 1;

        mPager = (ViewPager) view.findViewById(R.id.pager);

        ImageView mCloseIcon = (ImageView) view.findViewById(R.id.dlg_btn_close);
        mCloseIcon.setOnClickListener(this);
        mCancelBtn = (TextView) view.findViewById(R.id.cancel_btn);
        mNextBtn = (RelativeLayout) view.findViewById(R.id.next_button);
        // SRC_IN keeps the background drawable's shape but paints it entirely in the accent color.
        mNextBtn.getBackground().setColorFilter(new PorterDuffColorFilter(mAccentColor, PorterDuff.Mode.SRC_IN));

        mPrevBtn = (RelativeLayout) view.findViewById(R.id.prev_button);
        mDoneBtn = (TextView) view.findViewById(R.id.done_btn);
        mDoneBtn.getBackground().setColorFilter(new PorterDuffColorFilter(mAccentColor, PorterDuff.Mode.SRC_IN));
        mDoneBtnFull = (TextView) view.findViewById(R.id.done_btn_full);
        mDoneBtnFull.getBackground().setColorFilter(new PorterDuffColorFilter(mAccentColor, PorterDuff.Mode.SRC_IN));

        mNextBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mDoneBtn.setOnClickListener(this);
        mDoneBtnFull.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mPrevBtn.setOnClickListener(this);


        FixedSpeedScroller scroller = new FixedSpeedScroller(getActivity());
        scroller.applyTo(mPager);

        // The adapter is built on the child fragment manager because the pages live inside this
        // dialog fragment.
        mPagerAdapter = new PagerAdapter(getChildFragmentManager(), mFragments);
        mPager.setAdapter(mPagerAdapter);

        mPageIndicator = (CirclePageIndicator) view.findViewById(R.id.pageIndicator);
        mPageIndicator.setFillColor(getResources().getColor(R.color.option_selected_dot_color));
        mPageIndicator.setPageColor(getResources().getColor(R.color.option_unselected_dot_color));
        mPageIndicator.setViewPager(mPager);
        mPageIndicator.setRadius(Utils.dpToPx(mBaseActivity, 5));
        // The pager clamps the requested index to its page range, so the position is read back;
        // for example, a request for page 7 with 5 pages yields 4.
        mPager.setCurrentItem(mPageNum);
        mCurrentPageNum = mPager.getCurrentItem();
        mPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            // Hides the soft keyboard as soon as a swipe starts, so a keyboard opened on the
            // special-instructions page does not stay over the next page.
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                InputMethodManager imm = (InputMethodManager) mBaseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mPager.getWindowToken(), 0);
            }

            // On the first page, prev is hidden and cancel is shown. On the last page, Done
            // replaces Next. For example, with 3 pages, position 0 shows cancel and next, and
            // position 2 shows prev and done.
            public void onPageSelected(int position) {
                mCurrentPageNum = position;
                if (mCurrentPageNum < mFragments.size()) {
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
                if (mCurrentPageNum == 0) {
                    mPrevBtn.setVisibility(View.GONE);
                    mCancelBtn.setVisibility(View.VISIBLE);
                }
            }

        });


        // With zero or one page there is nothing to page between, so the dots are hidden.
        if (mPagerAdapter.getCount() <= 1) {
            mPageIndicator.setVisibility(View.GONE);
        }

        if(gotoMandatoryOption) {
            gotoMandatoryOption(false);
        }

        // Sets the starting button state. With more than one page, cancel is shown whatever the
        // start index, and Done replaces Next when starting on the last page.
        if(mFragments != null)
        if (mCurrentPageNum >= 0 && mFragments.size() > 1) {
            mCancelBtn.setVisibility(View.VISIBLE);
            if (mCurrentPageNum == mFragments.size() - 1) {
                mNextBtn.setVisibility(View.GONE);
                mDoneBtn.setVisibility(View.VISIBLE);
            } else {
                mDoneBtn.setVisibility(View.GONE);
                mNextBtn.setVisibility(View.VISIBLE);
            }
        }else if (mFragments.size() == 1) {
            mDoneBtnFull.setVisibility(View.VISIBLE);
            mCancelBtn.setVisibility(View.GONE);
            mNextBtn.setVisibility(View.GONE);
        }

            return view;

    }
    /**
     * Dismisses the dialog and finishes the host activity when either item is missing. It does not
     * stop the caller, so callers check the fields again and return early themselves.
     */
    protected void validateMenuItem() {
        // something has gone wrong; finish activity since we don't have enough data
        if (mOrderItem == null || mMenuItem == null) {
            dismiss();
            mBaseActivity.finish();
        }
}

    /**
     * Computes the start index by counting the pages onCreateView puts before the target. Example:
     * a size page with 2 price options, 3 item options and special instructions give indices 0
     * size, 1 and 2 price options, 3 to 5 options, 6 special, 7 membership. SpecialInstruction
     * yields 1 + 2 + 3 = 6, MembershipCode yields 7, and Option with mOptionNum 1 yields 1 + 2 + 1
     * = 4. Size leaves 0.
     */
    private void calculateNumberOfPage(List<MenuItemOption> options) {
        mPageNum = 0;
        switch(mPageType) {
            case MembershipCode:
                if(mHasSpecialInstruction)
                    mPageNum++;
            case SpecialInstruction:
                if (mHasSize)
                    mPageNum += 1 + mPriceSizeOptionSize;
                if (mHasOptions && options != null)
                    mPageNum += options.size();
                break;
            case Option:
                if (mHasSize) {
                    mPageNum++;
                    mPageNum += mPriceSizeOptionSize; // number of size options before the mandatory options
                }
                mPageNum += mOptionNum;
                break;
            case Size:
        }
    }

    private void addMenuMembership() {
        String title = getString(R.string.title_menu_item_options_membership);
        if (mFreeItem) title = getString(R.string.part_free) + " " + mMenuItem.getName();
        mMembershipFragment = MembershipFragment.newInstance(mRestaurant, mOrderItem, title);
        mFragments.add(mMembershipFragment);
    }

    private void addMenuSpecialInstructions() {
        // special instructions fragment
        mHasSpecialInstruction = true;
        String title = getString(R.string.title_menu_item_options_special);
        if (mFreeItem) title = getString(R.string.part_free) + " " + mMenuItem.getName();

        TextAreaFragment taFragment = TextAreaFragment.newInstance(
                mOrderItem.getSpecialInstructions(),
                mRestaurant.getPreferences().getPOSConnectedFlag() ? 20 : 500, title);
        mFragments.add(taFragment);
    }

    /**
     * Adds one options page per option unless an options page with the same title already exists,
     * or a size-options page exists and these are size options too. A second call with size
     * options therefore adds nothing.
     */
    private void addMenuOptions(boolean browseOnly, boolean sizeOptions, List<MenuItemOption> options) {
        mHasOptions = true;
        for (MenuItemOption menuItemOption : options) {
            String title = menuItemOption.getName();
            if (mFreeItem) title = getString(R.string.part_free) + " " + mMenuItem.getName();
            MenuItemOptionsFragment optionsFragment = MenuItemOptionsFragment.newInstance(menuItemOption, mMenuItem, mOrderItem, browseOnly, sizeOptions, title, mAccentColor);
            boolean addFragment = true;
            if (mFragments != null && mFragments.size() != 0) {
                for (int i = 0; i < mFragments.size(); i++) {
                    if (mFragments.get(i) instanceof MenuItemOptionsFragment) {
                        if (((MenuItemOptionsFragment) mFragments.get(i)).getTitle().equals(title)) {
                            addFragment = false;
                        }
                        if (((MenuItemOptionsFragment) mFragments.get(i)).isSizeOptions() && sizeOptions) {
                            addFragment = false;
                        }
                    }
                }
            }
            if (addFragment) {
                mFragments.add(optionsFragment);
            }
        }
    }

    private void addMenuSize(boolean browseOnly, boolean displaySizeOptions) {
        mHasSize = true;
        String title = getString(R.string.title_menu_item_options_size);
        if (mFreeItem) title = getString(R.string.part_free) + " " + mMenuItem.getName();
        // The size page receives the option number only when size options are displayed, and null
        // otherwise.
        MenuItemSizeFragment sizeFragment = MenuItemSizeFragment.newInstance(mMenuItem, browseOnly, displaySizeOptions ? mOptionNum : null, title, mAccentColor);
        boolean addFragment = true;
        if (mFragments != null && mFragments.size() != 0) {
            for (int i = 0; i < mFragments.size(); i++) {
                if (mFragments.get(i) instanceof MenuItemSizeFragment) {
                    if (((MenuItemSizeFragment) mFragments.get(i)).getTitle().equals(title)) {
                        addFragment = false;
                    }
                }
            }
        }
        if (addFragment) {
            mFragments.add(sizeFragment);
        }
    }

    /**
     * Validates the whole item before finishing. If a size or required membership code is missing
     * it jumps there. Otherwise it checks the current page's minimum, scans option pages in order
     * for ones with nothing chosen, and checks chosen quantities against min and max scaled by the
     * item quantity. If all pass it moves to the last page, or completes when already there. Every
     * call in this class passes false for noThanksIsChecked.
     */
    public void confirm(boolean noThanksIsChecked){

        mCurrentPageNum = mPager.getCurrentItem();
        if (isAllMandatorySet()) {
                // The cast below holds because isSelectionLowerMinQuantity is true only when the
                // current page is an options page.
                if(isSelectionLowerMinQuantity()) {
                    showErrorMinQuantity(((MenuItemOptionsFragment)mFragments.get(mCurrentPageNum)).getMenuItemOption());
                    return;
                }

                // Checks option pages in pager order, and the first page that fails decides where
                // the pager goes and ends the method.
                for (int pos = 0; pos < mFragments.size(); pos++)
                    if (mFragments.get(pos) instanceof MenuItemOptionsFragment) {
                        MenuItemOptionsFragment itemOptionsFragment = (MenuItemOptionsFragment) mFragments.get(pos);
                        if (!itemOptionsFragment.hasChosenItems()) {
                            // An empty page other than the current one: the pager ends on that
                            // page and validation stops there.
                            if (mCurrentPageNum != pos) {
                                if (mCurrentPageNum > pos) {
                                    if (mMenuItem.getOptions() != null && pos < mMenuItem.getOptions().size()) {
                                        mPager.setCurrentItem(pos, true);
                                    }
                                }
                                mCurrentPageNum = pos;
                                mPager.setCurrentItem(pos, true);
                                return;
                            } else {
                                // pos == mCurrentPageNum
                                if (mCurrentPageNum > pos) {
                                    if (mMenuItem.getOptions() != null && mCurrentPageNum < mMenuItem.getOptions().size()) {
                                        mPager.setCurrentItem(pos, true);
                                        return;
                                    }
                                } else {
                                    // only the current page's option is checked
                                    List<MenuItemOption> itemOptions = mMenuItem.getOptions() != null ? mMenuItem.getOptions() : new ArrayList<MenuItemOption>();
                                    for (MenuItemOption option : itemOptions) {
                                        option = itemOptionsFragment.getMenuItemOption();
                                        // A mandatory option with no no-thanks control gets the
                                        // minimum-quantity error. Otherwise a visible, unchecked
                                        // no-thanks control is triggered, and failing that a
                                        // select warning is shown with a shake.
                                        if (option.getMinQuantity() != 0 &&
                                                mFragments.get(mCurrentPageNum) instanceof MenuItemOptionsFragment &&
                                                !((MenuItemOptionsFragment) mFragments.get(mCurrentPageNum)).isNoThanksVisible()) {
                                            showErrorMinQuantity(option);
                                        } else {
                                            if (!noThanksIsChecked && mFragments != null && mCurrentPageNum < mFragments.size()
                                                    && mFragments.get(mCurrentPageNum) instanceof MenuItemOptionsFragment
                                                    && ((MenuItemOptionsFragment) mFragments.get(mCurrentPageNum)).isNoThanksVisible()) {
                                          ((MenuItemOptionsFragment) mFragments.get(mCurrentPageNum)).noThanksCallback(true);
                                                 return;
                                            }
                                            String warningMessage = String.format(getResources().getString(R.string.you_have_to_select), 1, (option.getMinQuantity() > 1) ? "s" : "");
                                            ((BaseFragment) mFragments.get(mCurrentPageNum)).setTitle(warningMessage);

                                            Animation shake = AnimationUtils.loadAnimation(mBaseActivity, R.anim.dialog_shake);
                                            getView().startAnimation(shake);
                                        }
                                        return;
                                    }
                                    //                              option optional with no noThanks option
                                    if (itemOptions.size() == 0 &&  !noThanksIsChecked && mFragments != null && mCurrentPageNum < mFragments.size()
                                            && mFragments.get(mCurrentPageNum) instanceof MenuItemOptionsFragment
                                            && ((MenuItemOptionsFragment) mFragments.get(mCurrentPageNum)).isNoThanksVisible()) {
                                        ((MenuItemOptionsFragment) mFragments.get(mCurrentPageNum)).noThanksCallback(true);
                                        return;
                                    }
                                }
                            }
                        } else {
                            //hasChosenItems() == true
                            if (mMenuItem.getOptions() != null) {
                                MenuItemOption option = itemOptionsFragment.getMenuItemOption();
                                //check if has No Thanks
                                boolean isNoThanks = option!=null & !getOrderItem().isMandatorySatisfied(option);
                                // The option is present but the order item does not satisfy it,
                                // and no-thanks was not passed in. A mandatory option either
                                // triggers the page's no-thanks control or shows the min error on
                                // that page. An optional option just triggers no-thanks when
                                // visible. In every case the method returns.
                                if(isNoThanks && !noThanksIsChecked){
                                    //in this case if the option is mandatory -> error
                                    if(option.getMinQuantity() != 0) {
                                        if (mFragments != null && mCurrentPageNum < mFragments.size() && mCurrentPageNum < mFragments.size()
                                                && mFragments.get(mCurrentPageNum) instanceof MenuItemOptionsFragment
                                                && ((MenuItemOptionsFragment) mFragments.get(mCurrentPageNum)).isNoThanksVisible()) {
                                          ((MenuItemOptionsFragment) mFragments.get(mCurrentPageNum)).noThanksCallback(true);
                                            return;
                                        }
                                        mPager.setCurrentItem(pos, true);
                                        showErrorMinQuantity(option);
                                    }
                                    //in this case if the option is not mandatory -> ok
                                    else if (mFragments != null && mCurrentPageNum < mFragments.size() && mFragments.get(mCurrentPageNum) instanceof MenuItemOptionsFragment
                                    && ((MenuItemOptionsFragment) mFragments.get(mCurrentPageNum)).isNoThanksVisible()) {
                                        ((MenuItemOptionsFragment) mFragments.get(mCurrentPageNum)).noThanksCallback(true);
                                        return;
                                    }
                                    return;
                                }
                                 else if (option!=null && mOrderItem.getAllOptions() != null &&
                                        !mOrderItem.getAllOptions().isEmpty()){
                                    // totalQuantity totals the quantities of the order's chosen
                                    // options whose menu item id belongs to one of this option's
                                    // items.
                                    int totalQuantity = 0;
                                    // Set when at least one chosen order option matches one of
                                    // this option's items; the limit checks below run only in that
                                    // case.
                                    boolean trovato = false;
                                    if(option.getItems() != null)
                                    for (int i = 0; i < option.getItems().size(); i++){
                                            MenuItem mitem = option.getItems().get(i);
                                            if(mOrderItem.getAllOptions() != null)
                                                for (OrderMenuItem o : mOrderItem.getAllOptions()) {
                                                    if(o.getMenuItemId() == mitem.getId()) {
                                                        totalQuantity = totalQuantity + o.getOrderItemQuantity();
                                                        trovato = true;
                                                    }
                                                }
                                        }
                                    // Limits scale with the item quantity. For example, min 2, max
                                    // 4 and quantity 3 allow totals from 6 to 12, so 5 fails the
                                    // minimum, 13 fails the maximum and 7 passes.
                                    if(totalQuantity < (option.getMinQuantity()*mOrderItem.getOrderItemQuantity()) && trovato){
                                        mPager.setCurrentItem(pos, true);
                                        showErrorMinQuantity(option);
                                        return;
                                    }
                                    else if(totalQuantity > (option.getMaxQuantity()*mOrderItem.getOrderItemQuantity()) && trovato) {
                                        mPager.setCurrentItem(pos, true);
                                        // The warning text is set on the page at mCurrentPageNum,
                                        // which is the page that was current when confirm started.
                                        String warningMessage =  String.format(getResources().getString(R.string.you_have_to_select_most), option.getMaxQuantity(), (option.getMaxQuantity()>1)?"s":"");
                                        ((BaseFragment)mFragments.get(mCurrentPageNum)).setTitle(warningMessage);

                                        Animation shake = AnimationUtils.loadAnimation(mBaseActivity, R.anim.dialog_shake);
                                        getView().startAnimation(shake);
                                        return;
                                    }
                                }
                            }
                        }
                    }

                // When every page passes but the user is not on the last page, the pager moves to
                // the last page, so Next from an early page skips ahead to the end. Completion
                // happens only from the last page.
                if (mCurrentPageNum < mFragments.size() - 1) {
                    // maybe a size or an option isn't set?
                    mPager.setCurrentItem(mFragments.size() - 1);
                    return;

                } else {
                    proceedToConfirmation();
                }
        } else {
                // if either the size or options are not set, send the user to go and select or say they've not made a choice
                if (mPageType != null)
                    gotoMandatoryOption(false);
                else
                    gotoMandatoryOption(true);
        }
    }

    /**
     * True when the current page is an options page with nothing chosen and a minimum above zero.
     * mCurrentPageNum must be a valid index into mFragments.
     */
    protected boolean isSelectionLowerMinQuantity() {
        Fragment currentFragment = mFragments.get(mCurrentPageNum);
        if(mFragments.get(mCurrentPageNum) instanceof MenuItemOptionsFragment) {
            MenuItemOptionsFragment menuItemOptionsFragment = (MenuItemOptionsFragment)currentFragment;
            if(!menuItemOptionsFragment.hasChosenItems() && menuItemOptionsFragment.getMenuItemOption().getMinQuantity() > 0) {
                return true;
            }
        }
        return false;
    }

    protected void showErrorMinQuantity(MenuItemOption option) {
        // The format gets the minimum count and an "s" only when it exceeds 1; for example, min 3
        // fills in 3 and "s". The message goes on the current page, which must be a BaseFragment,
        // and the whole dialog view shakes.
        String warningMessage = String.format(getResources().getString(R.string.you_have_to_select), option.getMinQuantity(), (option.getMinQuantity()>1)?"s":"");
            ((BaseFragment)mFragments.get(mCurrentPageNum)).setTitle(warningMessage);
            Animation shake = AnimationUtils.loadAnimation(mBaseActivity, R.anim.dialog_shake);
            getView().startAnimation(shake);
    }

    /**
     * Determine if mandatory sizes and options have been set
     *
     * @return true if all mandatory values are set
     */
    private boolean isAllMandatorySet() {

        // This applies to new items opened without a page type when the restaurant has a
        // membership code that is neither ignored nor applied to the entire order. In that case
        // the membership entry is required, and the size check below still applies.
        if (!mUpdating && mPageType == null && mMembershipFragment != null) {
            // The entered number is read from the membership page itself, so an empty field blocks
            // confirmation only under the conditions listed above.
            OrderServiceManager orderMgr = mBaseActivity.getOrderManager();
            if(!orderMgr.isMembershipCodeIgnored(mRestaurant) && !orderMgr.isMembershipCodeForEntireOrder(mRestaurant) && !TextUtils.isEmpty(orderMgr.getMembershipCode(mRestaurant))
                    && TextUtils.isEmpty(mMembershipFragment.getMNum()))
                return false;
        }
        // The item is complete unless it has sizes and no price has been chosen yet.
        return (!mHasSize || getOrderItem().getPrice() != null);
    }

    /**
     * Finishes the edit by copying the membership number into the order item, storing the item
     * both in the result intent under "orderItem" and in the cache manager, and finishing the host
     * with RESULT_OK.
     */
    private void proceedToConfirmation() {
        if (mMembershipFragment != null) {
            String membershipNum = mMembershipFragment.getMNum();
            // if no code was entered, use the membership code set for the entire order
            if(!mUpdating && mPageType == null && TextUtils.isEmpty(membershipNum) &&
                    mBaseActivity.getOrderManager().isMembershipCodeForEntireOrder(mRestaurant)) {
                membershipNum = mBaseActivity.getOrderManager().getMembershipCode(mRestaurant);
            }
            // An empty number leaves any code already on the order item unchanged rather than
            // clearing it.
            if (!TextUtils.isEmpty(membershipNum)) mOrderItem.setMembershipCode(membershipNum);
        }

        Intent intent = new Intent();
        intent.putExtra("orderItem", (Parcelable) mOrderItem);
        mBaseActivity.getCacheManager().storeExtraOrderMenuItem(mOrderItem);
        mBaseActivity.setResult(Activity.RESULT_OK, intent);
        mBaseActivity.finish();
    }

    private void gotoMandatoryOption(boolean showAlert) {
        // go to size
        if (mHasSize && getOrderItem() != null && getOrderItem().getPrice() == null) {
            // The alert goes on page 0 because the size page is always added first.
            if (showAlert) {
                ((BaseFragment)mFragments.get(0)).setTitle(getString(R.string.msg_you_have_to_select_size));
                Animation shake = AnimationUtils.loadAnimation(mBaseActivity, R.anim.dialog_shake);
                getView().startAnimation(shake);
            }
            mPager.setCurrentItem(0, true);
        }
        // go to mandatory option
        else {
            // Option pages are taken to start right after the size page and the chosen price's
            // option pages, and to follow the menu item's option order. Example: a size page and
            // options A, B, C with B unsatisfied gives index 2.
            int pos = (mHasSize ? 1 + mPriceSizeOptionSize : 0);
            if (mMenuItem.getOptions() != null)
            for (MenuItemOption option : mMenuItem.getOptions()) {
                if (!getOrderItem().isMandatorySatisfied(option)) {
                    // The alert is shown only when the user is already past the target page;
                    // otherwise the pager just moves there.
                    if (showAlert && mPager.getCurrentItem() > pos) {
                        String warningMessage = getString(R.string.msg_you_have_to_select_options);
                        ((BaseFragment)mFragments.get(pos)).setTitle(warningMessage);

                        Animation shake = AnimationUtils.loadAnimation(mBaseActivity, R.anim.dialog_shake);
                        getView().startAnimation(shake);
                    }
                    mPager.setCurrentItem(pos, true);
                    return;
                }
                pos++;
            }
            // if we get here everything is selected
            // if the user press confirm without adding a membership code then
            // check if a membership code is needed or allowed
            if (!mUpdating && mPageType == null && mMembershipFragment != null) {
                mPager.setCurrentItem(mPagerAdapter.getCount() - 1, true);
            }
        }
    }

    @Override
    public OrderMenuItem getOrderItem() {
        return mOrderItem;
    }

    // ORDER HOLDER INTERFACE
    // =======================================================================
    @Override
    public void setOrderItem(OrderMenuItem orderItem) {
        // Pages replace the shared order item here; confirm and proceedToConfirmation then work on
        // the replacement.
        mOrderItem = orderItem;
    }

    // TEXT INTERFACE
    // =======================================================================
    @Override
    public void onTextChanged(TextAreaFragment fragment, String text) {
        // Each text change is written straight into the order item, so the instructions travel
        // with it to proceedToConfirmation or to the cancel path.
        mOrderItem.setSpecialInstructions(text);
    }

    /**
     * Removes only the first size-options page found, and does nothing if there is none. Only
     * mFragments changes; nothing here notifies the pager adapter.
     */
    public void removeSizeOptions(){
        int indexSizeOptions = -1;
        if(mFragments != null && mFragments.size() != 0) {
            for (int i = 0; i < mFragments.size(); i++) {
                if (mFragments.get(i) instanceof MenuItemOptionsFragment) {
                    if (((MenuItemOptionsFragment) mFragments.get(i)).isSizeOptions()) {

                        indexSizeOptions = i;
                        break;
                    }
                }
            }
        }
        if(indexSizeOptions != -1) mFragments.remove(indexSizeOptions);
    }
    // INNER TYPES
    // =======================================================================

    public enum PageType {
        /**
         * Constants are stored in the arguments by ordinal and read back through values(), so
         * reordering them would change what stored ints mean.
         */
        Size,
        Option,
        SpecialInstruction,
        MembershipCode
    }

    /**
     * Implemented by the host context, as checked in onAttach; addFragment calls it when the order
     * item's price has no options.
     */
    public interface MenuItemOptionsInteraction {
        void onSelectItemSize(OrderMenuItem orderItem);
    }
}

/*
 * A dialog fragment that walks the user through configuring one menu item on a ViewPager, with one
 * page per step: size choice, each option group, special instructions and membership code.
 * onCreateView reads the arguments that newInstance packed, builds the pages in that fixed order,
 * and opens either a requested page or the first unmet mandatory step. Next and Done both run
 * confirm, which checks option quantities and moves forward. When every check passes on the last
 * page, the order item goes back to the host activity through setResult and the host finishes.
 * setBaseActivity must be called before the view is created, because most paths use mBaseActivity.
 */
package com.lorlalin.core.options;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.fragments.BaseFragment;
import com.lorlalin.core.fragments.OrderHolder;
import com.lorlalin.core.fragments.TextAreaFragment;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.options.old.MembershipFragment;
import com.lorlalin.core.options.old.MenuItemOptionsFragment;
import com.lorlalin.core.options.old.MenuItemSizeFragment;
import com.lorlalin.core.ui.FixedSpeedScroller;
import com.lorlalin.core.ui.widgets.CirclePageIndicator;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OrderHolder so the child pages can read and replace the shared order item, and
 * TextAreaFragment.Callback so the special-instructions page can push its text into that item.
 */
public class MenuItemOptionsSelectDialog extends DialogFragment implements OrderHolder, TextAreaFragment.Callback,View.OnClickListener {
	
	/**
	 * Argument keys that newInstance writes and onCreateView reads back. The order item itself is
	 * stored under the literal key "orderItem".
	 */
	public static final String EXTRA_RESTAURANT = "restaurant";
    public static final String EXTRA_MENU_TYPE = "menuType";
    public static final String EXTRA_MENU_ITEM = "menuItem";
    public static final String EXTRA_FLAGS = "FLAGS";
    public static final String EXTRA_PAGE_TYPE = "pageType";
    private static final String EXTRA_ACCENT_COLOR = "accent_color";
    public static final String EXTRA_OPTION_NUMBER = "optionNumber";

	/**
	 * Bit flags that callers combine with OR. onCreateView tests each one by masking, so
	 * FLAG_UPDATING | FLAG_FREE_ITEM (0x12) sets mUpdating and mFreeItem and leaves the other
	 * flags off.
	 */
	public static final int FLAG_NONE = 0x00000000;
	public static final int FLAG_BROWSE_ONLY = 0x00000001;
	public static final int FLAG_UPDATING = 0x00000002;
	public static final int FLAG_SIZE_OPTIONS = 0x00000004;
	public static final int FLAG_DISPLAY_SIZE_OPTIONS = 0x00000008;
	public static final int FLAG_FREE_ITEM = 0x00000010;
	private static final String TAG = MenuItemOptionsSelectDialog.class.getSimpleName();
	
	private BaseActivity mBaseActivity;
	
	private Restaurant mRestaurant;
	private int mMenuType;
	private OrderMenuItem mOrderItem;
	private MenuItem mMenuItem;
	private int mFlags = FLAG_NONE;
	/**
	 * The page the caller asked to open, or null when newInstance got a negative page type. A null
	 * value also turns on mandatory-option navigation and the order-wide membership rules.
	 */
	private PageType mPageType;
	/**
	 * Index of an option group for the Option page type. When FLAG_DISPLAY_SIZE_OPTIONS is set, it
	 * is also the preselected value handed to the size page.
	 */
	private int mOptionNum;
	
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	/**
	 * Pager position as last recorded by the page listener, confirm, and addFragment, which
	 * increments it.
	 */
	private int mCurrentPageNum = 0;
	private boolean mGotoMandatoryOption;
	private boolean mUpdating;
	private boolean mSizeOptions;
	private boolean mDisplaySizeOptions;
	private boolean mFreeItem;
	/**
	 * Record which kinds of page exist. Page indices depend on them because the size page, when
	 * present, always comes first.
	 */
	private boolean mHasSize, mHasOptions, mHasSpecialInstruction;
	
	/**
	 * Non-null only when a membership page was added. Its presence turns on the membership checks
	 * in isAllMandatorySet and proceedToConfirmation.
	 */
	private MembershipFragment mMembershipFragment;
	
	/**
	 * Pages in display order. The same list instance is handed to the PagerAdapter.
	 */
	private List<Fragment> mFragments;

    private CirclePageIndicator mPageIndicator;
    /**
     * Start page computed from mPageType. addFragment adds to it without resetting it.
     */
    private int mPageNum;
    private int mAccentColor;
    private TextView mCancelBtn;
    private RelativeLayout mNextBtn;
    private RelativeLayout mPrevBtn;
    private TextView mDoneBtn;
    private TextView mDoneBtnFull;

    /**
     * extraPageType is a PageType ordinal. For example, 1 opens the Option page and -1 means no
     * page was requested.
     */
    public static MenuItemOptionsSelectDialog newInstance(Restaurant restaurant, int menuType, OrderMenuItem item, MenuItem menuItem, int flags, int extraPageType, int extraOptionNumber, int accentColor) {
        MenuItemOptionsSelectDialog f = new MenuItemOptionsSelectDialog();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_RESTAURANT, restaurant);
        args.putInt(EXTRA_MENU_TYPE, menuType);
        args.putParcelable("orderItem", item);
        args.putParcelable(EXTRA_MENU_ITEM, menuItem);
        args.putInt(EXTRA_FLAGS, flags);
        args.putInt(EXTRA_OPTION_NUMBER, extraOptionNumber);
        args.putInt(EXTRA_ACCENT_COLOR, accentColor);

        // A negative value leaves the key out entirely. onCreateView uses containsKey to turn that
        // absence into a null mPageType.
        if(extraPageType >= 0)
            args.putInt(EXTRA_PAGE_TYPE, extraPageType);

        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_menu_item_options, null);
        mFragments = new ArrayList<>();

        Bundle args = getArguments();

        mRestaurant = args.getParcelable(EXTRA_RESTAURANT);
        mMenuType = args.getInt(EXTRA_MENU_TYPE, 0);
        mOrderItem = args.getParcelable("orderItem");
        mMenuItem = args.getParcelable(EXTRA_MENU_ITEM);
        mAccentColor = args.getInt(EXTRA_ACCENT_COLOR);

        // Without both the order item and the menu item there is nothing to edit, so the dialog
        // closes, the host finishes, and the bare layout is returned.
        if (mOrderItem == null || mMenuItem == null) {
            dismiss();
            mBaseActivity.finish();
            return view;
        }

        mFlags = args.getInt(EXTRA_FLAGS, FLAG_NONE);
        boolean browseOnly = (mFlags & FLAG_BROWSE_ONLY) == FLAG_BROWSE_ONLY;
        mUpdating = (mFlags & FLAG_UPDATING) == FLAG_UPDATING;
        mSizeOptions = (mFlags & FLAG_SIZE_OPTIONS) == FLAG_SIZE_OPTIONS;
        mDisplaySizeOptions = (mFlags & FLAG_DISPLAY_SIZE_OPTIONS) == FLAG_DISPLAY_SIZE_OPTIONS;
        mFreeItem = (mFlags & FLAG_FREE_ITEM) == FLAG_FREE_ITEM;

        // The stored int is used as an index into PageType.values(), so 3 gives MembershipCode.
        mPageType = args.containsKey(EXTRA_PAGE_TYPE) ? PageType.values()[args.getInt(EXTRA_PAGE_TYPE, -1)] : null;
        mOptionNum = args.getInt(EXTRA_OPTION_NUMBER, 0);
        mCurrentPageNum = mOptionNum;
        // Only an editing session that did not ask for a specific page jumps to the first unmet
        // mandatory step.
        mGotoMandatoryOption = !browseOnly && mPageType == null;

        // A size page exists only when the item has more than one price. For a free item, every
        // page title becomes the free prefix plus the item name instead of the step name.
        if(mMenuItem.getPrices().size()>1) {
            mHasSize = true;
            String title = getString(R.string.title_menu_item_options_size);
            if (mFreeItem) {
                title = getString(R.string.part_free) + " " + mMenuItem.getName();
            }
            // The ternary boxes mOptionNum to an Integer. Without the display-size flag the size
            // page gets null, meaning no preselection.
            MenuItemSizeFragment sizeFragment = MenuItemSizeFragment.newInstance(mMenuItem, browseOnly, mDisplaySizeOptions ? mOptionNum : null, title, mAccentColor);
            boolean addFragment = true;
            // Skips a size page whose title matches an existing size page. Here the list was just
            // created and is empty, so the loop only has an effect when the same code runs in
            // addFragment.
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



        List<MenuItemOption> options = mMenuItem.getOptions();
        if( options != null && options.size()>0) {
            mHasOptions = true;
            for (MenuItemOption menuItemOption : options) {
                String title = menuItemOption.getName();
                if (mFreeItem) {
                    title = getString(R.string.part_free) + " " + mMenuItem.getName();
                }
                // Option pages take their accent from the restaurant through Utils.getAccentColor,
                // not from the accent color argument.
                MenuItemOptionsFragment optionsFragment = MenuItemOptionsFragment.newInstance(menuItemOption, mMenuItem, mOrderItem, browseOnly, mSizeOptions, title, Utils.getAccentColor(getContext(), mRestaurant));
                boolean addFragment = true;
                // An option page is skipped when an existing option page has the same title, or
                // when both it and an existing page are in size-options mode. For example, with
                // FLAG_FREE_ITEM all option titles are equal, so only the first option group gets
                // a page.
                if (mFragments != null && mFragments.size() != 0) {
                    for (int i = 0; i < mFragments.size(); i++) {
                        if (mFragments.get(i) instanceof MenuItemOptionsFragment) {
                            if (((MenuItemOptionsFragment) mFragments.get(i)).getTitle().equals(title))
                                addFragment = false;

                            if (((MenuItemOptionsFragment) mFragments.get(i)).isSizeOptions() && mSizeOptions) {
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

        // The special-instructions page appears only for customizable items outside browse mode.
        // Its length limit is 20 when the restaurant is POS-connected and 500 otherwise.
        if (mMenuItem.isCustomizable() && !browseOnly) {
            mHasSpecialInstruction = true;
            String title = getString(R.string.title_menu_item_options_special);
            if (mFreeItem) {
                title = getString(R.string.part_free) + " " + mMenuItem.getName();
            }
            TextAreaFragment taFragment = TextAreaFragment.newInstance(mOrderItem.getSpecialInstructions(), mRestaurant.getPreferences().getPOSConnectedFlag() ? 20 : 500, title);
            mFragments.add(taFragment);
        }

        // A membership page is added only when editing normal options, and only when the order
        // manager supports membership payments for this restaurant and menu type. It also needs
        // either membership codes not being ignored or the item already carrying a code.
        if (mBaseActivity != null && !mSizeOptions && !browseOnly && mBaseActivity
                .getOrderManager()
                .supportsMembershipPayments(mRestaurant, getMenuType())) {
            if ((!mBaseActivity.getOrderManager().isMembershipCodeIgnored(mRestaurant) || !TextUtils
                    .isEmpty(mOrderItem.getMembershipCode()))) {
                if (mFreeItem) {
                    String membershipTitle = getString(R.string.part_free) + " " + mMenuItem.getName();
                    mMembershipFragment = MembershipFragment.newInstance(mRestaurant, mOrderItem, membershipTitle);
                } else {
                    mMembershipFragment = MembershipFragment.newInstance(mRestaurant, mOrderItem, getString(R.string.title_menu_item_options_membership));
                }
                mFragments.add(mMembershipFragment);
            }
        }

        // page index of the requested page: size page, then option pages, then special instructions, then membership
        if(mPageType!=null && mDisplaySizeOptions==false) {
            // Worked example: a size page, three option groups, special instructions and a
            // membership request give 1 + 1 + 3 = 5, the sixth page. An Option request with a size
            // page and mOptionNum 2 gives page 3. This block is skipped when the display-size flag
            // is set, which leaves page 0, the size page.
            mPageNum = 0;
            switch(mPageType) {
                // This case has no break, so it falls into SpecialInstruction to also count the
                // size and option pages ahead of it.
                case MembershipCode:
                    if(mHasSpecialInstruction)
                        mPageNum++;
                case SpecialInstruction:
                    if(mHasSize)
                        mPageNum++;
                    if(mHasOptions)
                        mPageNum+=options.size();
                    break;
                case Option:
                    if(mHasSize)
                        mPageNum++;
                    mPageNum+=mOptionNum;
                    break;
                case Size:
                default:
                    break;
            }
        }

        mPager = (ViewPager) view.findViewById(R.id.pager);

        ImageView mCloseIcon = (ImageView) view.findViewById(R.id.dlg_btn_close);
        mCloseIcon.setOnClickListener(this);

        mCancelBtn = (TextView) view.findViewById(R.id.cancel_btn);
        mNextBtn = (RelativeLayout) view.findViewById(R.id.next_button);
        // SRC_IN keeps the background drawable's shape but replaces its colour with the brand
        // active colour.
        mNextBtn.getBackground().setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(mBaseActivity), PorterDuff.Mode.SRC_IN));
        mPrevBtn = (RelativeLayout) view.findViewById(R.id.prev_button);
        mDoneBtn = (TextView) view.findViewById(R.id.done_btn);
        mDoneBtn.getBackground().setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(mBaseActivity), PorterDuff.Mode.SRC_IN));
        mDoneBtnFull = (TextView) view.findViewById(R.id.done_btn_full);
        mDoneBtnFull.getBackground().setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(mBaseActivity), PorterDuff.Mode.SRC_IN));

        mNextBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mDoneBtn.setOnClickListener(this);
        mDoneBtnFull.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mPrevBtn.setOnClickListener(this);

        FixedSpeedScroller scroller = new FixedSpeedScroller(getActivity());
        scroller.applyTo(mPager);
        // The adapter shares mFragments, and the pages are children of this dialog, so they are
        // managed by the child fragment manager.
        mPagerAdapter = new com.lorlalin.core.adapters.PagerAdapter(getChildFragmentManager(), mFragments);
        mPager.setAdapter(mPagerAdapter);

        mPageIndicator = (CirclePageIndicator) view.findViewById(R.id.pageIndicator);
        mPageIndicator.setFillColor(getResources().getColor(R.color.option_selected_dot_color));
        mPageIndicator.setPageColor(getResources().getColor(R.color.option_unselected_dot_color));
        mPageIndicator.setViewPager(mPager);
        mPageIndicator.setRadius(Utils.dpToPx(mBaseActivity, 5));

        // ViewPager clamps an out-of-range index into the adapter's range, so the actual page is
        // read back rather than assuming mPageNum.
        mPager.setCurrentItem(mPageNum);
        mCurrentPageNum = mPager.getCurrentItem();
        mPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                ((InputMethodManager) mBaseActivity.getSystemService(mBaseActivity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mPager.getWindowToken(), 0);

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPageNum = position;

                // Any valid position is below the page count, so Previous is shown here and the
                // page-0 check below switches back to Cancel.
                if (mCurrentPageNum<mFragments.size()) {
                    mPrevBtn.setVisibility(View.VISIBLE);
                    mCancelBtn.setVisibility(View.GONE);
                }


                if (mCurrentPageNum==mFragments.size()-1){
                    mNextBtn.setVisibility(View.GONE);
                    mDoneBtn.setVisibility(View.VISIBLE);
                }
                else{
                    mNextBtn.setVisibility(View.VISIBLE);
                    mDoneBtn.setVisibility(View.GONE);
                }

                if (mCurrentPageNum==0){
                    mPrevBtn.setVisibility(View.GONE);
                    mCancelBtn.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });


        // The dot indicator is hidden when there is at most one page.
        if (mPagerAdapter.getCount()<=1){
            mPageIndicator.setVisibility(View.GONE);
        }
        if (mGotoMandatoryOption){
            // With check false this only moves the pager to the size page or the first unsatisfied
            // option group, without any message or shake.
            gotoMandatoryOption(false);
        }




        // The page listener was attached after the first setCurrentItem, so buttons for the
        // starting page are set here. A single page shows only the full-width Done button.
        if (mFragments!=null) {
            if (mCurrentPageNum >= 0 && mFragments.size() > 1) {
                mCancelBtn.setVisibility(View.VISIBLE);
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

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog is sized to the display width minus 20dp and 80% of the display height. For
        // example, a 1080x1920 px screen at density 3 gives 1020 x 1536.
        int width = Utils.getDisplayWidth(getActivity())- Utils.dpToPx(getActivity(),20);
        double ratio = 0.8;
        int height = (int) (Utils.getDisplayHeight(getActivity()) *ratio);
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.done_btn || id == R.id.done_btn_full || id == R.id.next_button) {
            confirm(false);
        } else if (id == R.id.prev_button) {
            if (mPager.getCurrentItem() != 0) {
                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            }
        } else if (id == R.id.dlg_btn_close || id == R.id.cancel_btn) {
            dismiss();
            Intent intent = new Intent();
            mBaseActivity.getCacheManager().storeExtraOrderMenuItem(mOrderItem);
            intent.putExtra("num", mCurrentPageNum);
            intent.putExtra("menuItem", (Parcelable) mMenuItem);
            mBaseActivity.setResult(10242,intent);
            mBaseActivity.finish();
        }
    }

    /**
     * Appends pages for the given menu item to the live pager, using the same page-building rules
     * as onCreateView but with the parameters instead of the arguments. mFreeItem still comes from
     * this dialog's flags. Must run after onCreateView, since it uses mPagerAdapter, mPager and
     * mPageIndicator.
     */
    public void addFragment(int requestCode, Restaurant restaurant, int menuType, MenuItem menuItem, PageEnum.PageType pageType, Integer optionNum, OrderMenuItem item, boolean browseOnly, boolean updating, boolean sizeOptions){

        if(menuItem.getPrices().size()>1) {
            mHasSize = true;
            String title = getString(R.string.title_menu_item_options_size);
            if (mFreeItem) {
                title = getString(R.string.part_free) + " " + menuItem.getName();
            }
            MenuItemSizeFragment sizeFragment = MenuItemSizeFragment.newInstance(menuItem, browseOnly, optionNum, title, mAccentColor);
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

        List<MenuItemOption> options = menuItem.getOptions();
        if( options != null && options.size()>0) {
            mHasOptions = true;
            for (MenuItemOption option : options) {
                String title = option.getName();
                if (mFreeItem) {
                    title = getString(R.string.part_free) + " " + menuItem.getName();
                }
                MenuItemOptionsFragment optionsFragment = MenuItemOptionsFragment.newInstance(option, menuItem, item, browseOnly, sizeOptions, title, Utils.getAccentColor(getContext(),mRestaurant));
                boolean addFragment = true;
                if (mFragments != null && mFragments.size() != 0) {
                    for (int i = 0; i < mFragments.size(); i++) {
                        if (mFragments.get(i) instanceof MenuItemOptionsFragment) {
                            if (((MenuItemOptionsFragment) mFragments.get(i)).getTitle().equals(title))
                                addFragment = false;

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

        if (menuItem.isCustomizable() && !browseOnly) {
            mHasSpecialInstruction = true;
            String title = getString(R.string.title_menu_item_options_special);
            if (mFreeItem) {
                title = getString(R.string.part_free) + " " + menuItem.getName();
            }
            TextAreaFragment taFragment = TextAreaFragment.newInstance(item.getSpecialInstructions(), restaurant.getPreferences().getPOSConnectedFlag() ? 20 : 500, title);
            mFragments.add(taFragment);
        }

        if (mBaseActivity != null && !sizeOptions && !browseOnly && mBaseActivity
                .getOrderManager()
                .supportsMembershipPayments(restaurant, getMenuType())) {
            if ((!mBaseActivity.getOrderManager().isMembershipCodeIgnored(mRestaurant) || !TextUtils
                    .isEmpty(item.getMembershipCode()))) {
                if (mFreeItem) {
                    String membershipTitle = getString(R.string.part_free) + " " + menuItem.getName();
                    mMembershipFragment = MembershipFragment.newInstance(mRestaurant, item, membershipTitle);
                } else {
                    mMembershipFragment = MembershipFragment.newInstance(mRestaurant, item, getString(R.string.title_menu_item_options_membership));
                }
                mFragments.add(mMembershipFragment);
            }
        }

        // Adds the requested page's offset onto the existing mPageNum instead of starting from
        // zero.
        if(pageType!=null && sizeOptions==false) {
            switch(pageType) {
                case MembershipCode:
                    if(mHasSpecialInstruction)
                        mPageNum++;
                case SpecialInstruction:
                    if(mHasSize)
                        mPageNum++;
                    if(mHasOptions && options != null)
                        mPageNum+=options.size();
                    break;
                case Option:
                    if(mHasSize)
                        mPageNum++;
                    mPageNum+=mOptionNum;
                    break;
                case Size:
                default:
                    break;
            }
        }

        // Moves one page past the last recorded position. If three old pages existed and page 2
        // was current, this lands on page 3, the first appended page.
        mCurrentPageNum +=1;

        // The adapter must see the new pages before setCurrentItem, otherwise the pager clamps the
        // target to the old page count.
        mPagerAdapter.setFragments(mFragments);
        mPagerAdapter.notifyDataSetChanged();
        if (mPagerAdapter.getCount()<=1){
            mPageIndicator.setVisibility(View.GONE);
        }else{
            mPageIndicator.setVisibility(View.VISIBLE);
        }

        mPager.setCurrentItem(mCurrentPageNum);

        // All three buttons are reset before being recomputed: Cancel only on page 0 with several
        // pages, Done on the last page, and full-width Done alone when there is one page.
        mCancelBtn.setVisibility(View.GONE);
        mDoneBtn.setVisibility(View.GONE);
        mDoneBtnFull.setVisibility(View.GONE);

        if (mFragments!=null) {
            if (mCurrentPageNum == 0 && mFragments.size() > 1) {
                mCancelBtn.setVisibility(View.VISIBLE);
            } else {
                mCancelBtn.setVisibility(View.GONE);
            }

            if (mCurrentPageNum>=0 && mFragments.size()>1) {
                if (mCurrentPageNum == mFragments.size() - 1) {
                    mNextBtn.setVisibility(View.GONE);
                    mDoneBtn.setVisibility(View.VISIBLE);
                } else {
                    mDoneBtn.setVisibility(View.GONE);
                    mNextBtn.setVisibility(View.VISIBLE);

                }
            } else if (mFragments.size()==1) {
                mDoneBtnFull.setVisibility(View.VISIBLE);
                mCancelBtn.setVisibility(View.GONE);
                mNextBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Refreshes the current options page only for the same menu item, when the chosen option count
     * differs from the item's option count. Any exception, for example from null options, is
     * logged and leaves the page unchanged.
     */
    public void update(MenuItem menuItem, OrderMenuItem orderMenuItem, int num){




            try {

                if (orderMenuItem.getMenuItemId() == menuItem.getId()
                    && orderMenuItem.getAllOptions().size()!=menuItem.getOptions().size()
                    && (mFragments.get(mPager.getCurrentItem())) instanceof MenuItemOptionsFragment) {
                    ((MenuItemOptionsFragment)mFragments.get(mPager.getCurrentItem())).update(menuItem, orderMenuItem);

                }
            } catch (Exception e){
                Log.e(TAG, "update: could not refresh the current options page", e);
            }


    }




	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Must be called before the view is created. The button tinting, keyboard handling, confirm
     * and cancel all dereference mBaseActivity.
     */
    public void setBaseActivity(BaseActivity baseActivity){
        mBaseActivity = baseActivity;
    }



    public Restaurant getRestaurant(){
		return mRestaurant;
	}
	
	
	public int getMenuType(){
		return mMenuType;
	}

	/**
	 * Home finishes the host without setting a result. The confirm menu action runs the same
	 * validation as the Done button.
	 */
	@Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			mBaseActivity.finish();
			return true;
		}
		if (id == R.id.options_confirm) {
            confirm(false);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before content is set, so this happens while the
        // dialog is being created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The window background is transparent so that only the inflated layout's own background
        // is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        dialog.setCancelable(false);

        return dialog;
    }

	/**
	 * Validates and moves forward; every caller here passes nothanks as false. If
	 * isAllMandatorySet fails, it navigates to the missing step. Otherwise it walks the pages in
	 * order and stops at the first option problem. If none is found, it jumps to the last page, or
	 * finishes when already there.
	 */
	public void confirm(boolean nothanks) {
		mCurrentPageNum = mPager.getCurrentItem();

		if (isAllMandatorySet()) {
			for(int pos=0;pos<mFragments.size();pos++) {
				Fragment f = mFragments.get(pos);
                // First case: an option page whose page reports no chosen items.
                if(f instanceof MenuItemOptionsFragment && ((MenuItemOptionsFragment) f).hasChosenItems()==false) {

                    // An empty option page other than the current one is opened and the walk
                    // stops. For example, pressing Next on page 1 while page 2 has nothing chosen
                    // moves to page 2.
                    if (mCurrentPageNum != pos) {
                        if (mCurrentPageNum > pos) {
                            if (pos >= 0 && mMenuItem.getOptions() != null && pos < mMenuItem.getOptions().size()) {
                                MenuItemOption option = mMenuItem.getOptions().get(pos);
                                mPager.setCurrentItem(pos, true);
                            }
                        }
                        mCurrentPageNum = pos;
                        mPager.setCurrentItem(pos, true);
                        return;
                    } else {
                        if (mCurrentPageNum > pos) {
                            if (mMenuItem.getOptions() != null && mCurrentPageNum < mMenuItem.getOptions().size()) {
                                mPager.setCurrentItem(pos, true);
                                return;
                            }
                        } else {
                            // only the current page's option is checked
                            for (MenuItemOption o : mMenuItem.getOptions() != null ? mMenuItem.getOptions() : new ArrayList<MenuItemOption>()) {
                                o = ((MenuItemOptionsFragment) f).getMenuItemOption();
                                // A required group with no no-thanks prompt showing gets a message
                                // with its minimum. For example, a minimum of 2 formats as 2 with
                                // the plural "s", then the dialog shakes.
                                if (o.getMinQuantity() != 0 && mFragments.get(mCurrentPageNum) instanceof MenuItemOptionsFragment
                                        && ((MenuItemOptionsFragment) mFragments.get(mCurrentPageNum)).isNothanksVisible() == false) {
                                    String msg = String.format(getResources().getString(R.string.you_have_to_select), o.getMinQuantity(), o.getMinQuantity() > 1 ? "s" : "");
                                    ((BaseFragment) mFragments.get(mCurrentPageNum)).setTitle(msg);
                                    Animation animShake = AnimationUtils.loadAnimation(mBaseActivity, R.anim.dialog_shake);
                                    getView().startAnimation(animShake);
                                } else {
                                    // Reached when the minimum is 0 or a no-thanks prompt is
                                    // showing. A visible prompt is triggered through
                                    // nothankscallback and validation stops; otherwise the message
                                    // asks for 1.
                                    if (nothanks == false && mFragments != null && mCurrentPageNum < mFragments.size()) {
                                        if (mFragments.get(mCurrentPageNum) instanceof MenuItemOptionsFragment && ((MenuItemOptionsFragment) mFragments.get(mCurrentPageNum)).isNothanksVisible() == true) {
                                            ((MenuItemOptionsFragment) mFragments.get(mCurrentPageNum)).nothankscallback(true);
                                            return;
                                        }
                                    }
                                    String msg = String.format(getResources().getString(R.string.you_have_to_select), 1, o.getMinQuantity() > 1 ? "s" : "");
                                    ((BaseFragment) mFragments.get(mCurrentPageNum)).setTitle(msg);
                                    Animation animShake = AnimationUtils.loadAnimation(mBaseActivity, R.anim.dialog_shake);
                                    getView().startAnimation(animShake);
                                }

                                return;

                            }
                        }
                    }
                }
                else if (f instanceof MenuItemOptionsFragment && mMenuItem.getOptions()!=null && optionIndex(mCurrentPageNum) >= 0 && mMenuItem.getOptions().size()>optionIndex(mCurrentPageNum)) {
                    MenuItemOption menuItemOption = mMenuItem.getOptions().get(optionIndex(mCurrentPageNum));
                    // An unsatisfied group shows the no-thanks prompt when one is visible.
                    // Otherwise a group with a minimum gets the required-count message. Either way
                    // confirm stops here.
                    if (!getOrderItem().isMandatorySatisfied(menuItemOption) && nothanks == false) {
                        if (menuItemOption.getMinQuantity() != 0) {
                            if (nothanks == false && mFragments != null && mCurrentPageNum < mFragments.size()) {

                                if (mFragments.get(mCurrentPageNum) instanceof MenuItemOptionsFragment && ((MenuItemOptionsFragment) mFragments.get(mCurrentPageNum)).isNothanksVisible() == true) {
                                    ((MenuItemOptionsFragment) mFragments.get(mCurrentPageNum)).nothankscallback(true);
                                    return;
                                }
                            }
                            String msg = String.format(getResources().getString(R.string.you_have_to_select), menuItemOption.getMinQuantity(), menuItemOption.getMinQuantity() > 1 ? "s" : "");
                            ((BaseFragment) mFragments.get(mCurrentPageNum)).setTitle(msg);
                            Animation animShake = AnimationUtils.loadAnimation(mBaseActivity, R.anim.dialog_shake);
                            getView().startAnimation(animShake);
                        } else {
                            if (nothanks == false && mFragments != null && mCurrentPageNum < mFragments.size()) {

                                if (mFragments.get(mCurrentPageNum) instanceof MenuItemOptionsFragment && ((MenuItemOptionsFragment) mFragments.get(mCurrentPageNum)).isNothanksVisible() == true) {
                                    ((MenuItemOptionsFragment) mFragments.get(mCurrentPageNum)).nothankscallback(true);
                                    return;
                                }
                            }
                        }

                        return;
                    }
                    else if (mOrderItem.getAllOptions() != null && !mOrderItem.getAllOptions().isEmpty()) {
                        int quantity = 0;
                        boolean found = false;
                        if (menuItemOption.getItems() != null) {
                            for (int i = 0; i < menuItemOption.getItems().size(); i++) {
                                MenuItem mitem = menuItemOption.getItems()
                                        .get(i);
                                if (mOrderItem.getAllOptions() != null) {
                                    for (OrderMenuItem o : mOrderItem.getAllOptions()) {
                                        if (o.getMenuItemId() == mitem.getId()) {
                                            quantity += o.getOrderItemQuantity();
                                            found = true;
                                        }
                                    }
                                }
                            }

                            if (quantity < menuItemOption.getMinQuantity() && found == true) {
                                String msg = String.format(getResources().getString(R.string.you_have_to_select), menuItemOption.getMinQuantity(), menuItemOption.getMinQuantity() > 1 ? "s" : "");
                                ((BaseFragment) mFragments.get(mCurrentPageNum)).setTitle(msg);
                                Animation animShake = AnimationUtils.loadAnimation(mBaseActivity, R.anim.dialog_shake);
                                getView().startAnimation(animShake);
                                return;
                            } else if (quantity > menuItemOption.getMaxQuantity() && found == true) {
                                String msg = String.format(getResources().getString(R.string.you_have_to_select_most), menuItemOption.getMaxQuantity(), menuItemOption.getMaxQuantity() > 1 ? "s" : "");
                                ((BaseFragment) mFragments.get(mCurrentPageNum)).setTitle(msg);
                                Animation animShake = AnimationUtils.loadAnimation(mBaseActivity, R.anim.dialog_shake);
                                getView().startAnimation(animShake);
                                return;
                            }
                        }
                    }
                }

			}

            // With four pages, Next on page 1 jumps straight to page 3 so the trailing steps are
            // seen. Done on page 3 returns the result.
            if (mCurrentPageNum<mFragments.size()-1)
                mPager.setCurrentItem(mFragments.size()-1);
            else
                proceedToConfirmation();


		}
		else {
			// When a mandatory step is missing, a session opened on a specific page navigates only
			// when updating. A full session always navigates, showing the message and shake.
			if (mPageType != null) {
				if (mUpdating)
					gotoMandatoryOption(true);
			}
			else {
				gotoMandatoryOption(true);
			}
		}
	}

	/**
	 * For a fresh full session with an empty membership field and an order-wide code, the
	 * order-wide code is used. Only a non-empty code is written to the item. The item is then
	 * cached and returned with RESULT_OK, and the host finishes.
	 */
	private void proceedToConfirmation() {
		if (mMembershipFragment != null) {
			String membershipNum = mMembershipFragment.getMNum();
			if (!mUpdating && mPageType == null && TextUtils.isEmpty(membershipNum) && mBaseActivity.getOrderManager().isMembershipCodeForEntireOrder(mRestaurant)){
				membershipNum = mBaseActivity.getOrderManager().getMembershipCode(mRestaurant);
			}

			
			if (!TextUtils.isEmpty(membershipNum)){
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
	 * The membership rule applies only to a fresh full session with a membership page. The code
	 * may be left out when it is ignored, when it applies to the entire order, or when no
	 * order-wide code is stored; otherwise the page must hold a number. The size rule needs a
	 * chosen price when a size page exists.
	 */
	private boolean isAllMandatorySet() {
		if (!mUpdating && mPageType == null && mMembershipFragment != null){
			OrderServiceManager manager = mBaseActivity.getOrderManager();
			boolean canHaveNoMembershipCode = false;
			if (manager.isMembershipCodeIgnored(mRestaurant) || manager.isMembershipCodeForEntireOrder(mRestaurant)){
				canHaveNoMembershipCode = true;					
			}else if (TextUtils.isEmpty(manager.getMembershipCode(mRestaurant))){
				canHaveNoMembershipCode = true;	
			}
			
			if (!canHaveNoMembershipCode && TextUtils.isEmpty(mMembershipFragment.getMNum())){
				return false;
			}
		}
		return (!mHasSize || getOrderItem().getPrice() != null);
	}

    /**
     * Maps a page to an option-group index, assuming option pages directly follow the size page.
     * With a size page, page 3 maps to option 2.
     */
    private int optionIndex(int page) {
        return mHasSize ? page - 1 : page;
    }

    /**
     * Finds the first unmet step in page order: the size page 0 when no price is chosen, then each
     * option group. check adds the message and shake; for an option group, this happens only when
     * the pager is past that group. For example, with size chosen and groups A satisfied and B
     * not, it moves to page 2.
     */
    private void gotoMandatoryOption(boolean check) {
        if (mHasSize && getOrderItem()!=null && getOrderItem().getPrice() == null) {
            if(check) {
                ((BaseFragment) mFragments.get(0)).setTitle(getString(R.string.msg_you_have_to_select_size));
                Animation animShake = AnimationUtils.loadAnimation(mBaseActivity, R.anim.dialog_shake);
                getView().startAnimation(animShake);
            }
            mPager.setCurrentItem(0, true);
            return;
        }

        int pos = mHasSize==true?1:0;
        for(MenuItemOption option: mMenuItem.getOptions() != null ? mMenuItem.getOptions() : new ArrayList<MenuItemOption>()) {
            if (!getOrderItem().isMandatorySatisfied(option)) {
                if(check) {
                    if (mPager.getCurrentItem() > pos) {
                        String msg = getString(R.string.msg_you_have_to_select_options);
                        ((BaseFragment) mFragments.get(pos)).setTitle(msg);
                        Animation animShake = AnimationUtils.loadAnimation(mBaseActivity, R.anim.dialog_shake);
                        getView().startAnimation(animShake);
                    }
                }
                mPager.setCurrentItem(pos, true);
                return;
            }
            pos++;
        }
        // With everything satisfied in a fresh full session, the last page, where the membership
        // page was appended, is opened.
        if (!mUpdating && mPageType==null && mMembershipFragment!=null)
            mPager.setCurrentItem(mPagerAdapter.getCount() - 1, true);
    }

	@Override
	public OrderMenuItem getOrderItem() {
		return mOrderItem;
	}

	@Override
	public void setOrderItem(OrderMenuItem item) {
		this.mOrderItem = item;
	}

	@Override
	public void onTextChanged(TextAreaFragment fragment, String text) {
		mOrderItem.setSpecialInstructions(text);
	}

	/**
	 * Ordinals travel through EXTRA_PAGE_TYPE as ints, so reordering these constants changes which
	 * page a stored value opens.
	 */
	public enum PageType {
		Size,
		Option,
		SpecialInstruction,
		MembershipCode
	}
}

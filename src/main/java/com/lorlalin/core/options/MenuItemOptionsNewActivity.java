/*
 * Collects option choices for one menu item, mostly by delegating to a MenuItemOptionsSelectDialog
 * that onCreate builds from intent extras. When the intent carries no order item, it falls back to
 * the cache manager's extra order item, and on success it writes the finished item back there and
 * returns RESULT_OK. Calls from the dialog and results from child activities are forwarded to the
 * dialog whenever it exists. The pager-based checks in confirm (size price, mandatory options,
 * membership code) run only while optionsDialog is null.
 */
package com.lorlalin.core.options;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.adapters.PagerAdapter;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.MenuItemOption;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.fragments.OrderHolder;
import com.lorlalin.core.fragments.TextAreaFragment;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.options.old.MembershipFragment;
import com.lorlalin.core.options.old.MenuItemOptionsFragment;
import com.lorlalin.core.ui.FontFactory;
import com.lorlalin.core.utils.Utils;

import java.util.Iterator;
import java.util.List;

public class MenuItemOptionsNewActivity extends BaseActivity implements OrderHolder, TextAreaFragment.Callback, MenuItemOptionsFragment.MenuItemOptionsFragmentListener {
    /**
     * Bit values that combine with OR in the "FLAGS" extra and are passed to the dialog unchanged;
     * for example, BROWSE_ONLY | SIZE_OPTIONS gives 5.
     */
    public static final int FLAG_NONE = 0;
    public static final int FLAG_BROWSE_ONLY = 1;
    public static final int FLAG_UPDATING = 2;
    public static final int FLAG_SIZE_OPTIONS = 4;
    public static final int FLAG_DISPLAY_SIZE_OPTIONS = 8;
    public static final int FLAG_FREE_ITEM = 16;


    /**
     * The data set for the ViewPager.
     */
    private List<Fragment> mFragments;
    /**
     * When null, the membership checks in isAllMandatorySet, gotoMandatoryOption and
     * proceedToConfirmation are all skipped.
     */
    private MembershipFragment mMembershipFragment;
    /**
     * Flag that is true if we are editing an existing order item, false if we are adding a new one.
     */
    private boolean mUpdating;
    /**
     * When true, page 0 is the size page and option pages start at index 1; an order item with a
     * null price then counts as having no size chosen.
     */
    private boolean mHasSize;

    /**
     * The pager widget, which handles animation and allows swiping horizontally to access previous
     * and next wizard steps.
     */
    private ViewPager mPager;
    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private PagerAdapter mPagerAdapter;

    private Restaurant mRestaurant;
    private int mMenuType;
    private OrderMenuItem mOrderItem;
    private MenuItem mMenuItem;

    private TextView mTitleView;
    /**
     * Raw flags from the intent; they are not decoded here.
     */
    private int mFlags;

    /**
     * Created in showDialog; while it is non-null, confirm and addFragment hand their work to it.
     */
    private MenuItemOptionsSelectDialog optionsDialog;

    /**
     * Null unless the intent has a "pageType" extra; a non-null value turns off the default
     * membership code and the final jump to the membership page.
     */
    private PageType mPageType;
    private int mOptionNum;

    /**
     * The int "pageType" extra is an ordinal of this enum; addFragment takes PageEnum.PageType
     * instead.
     */
    public enum PageType {
        Size,
        Option,
        SpecialInstruction,
        MembershipCode
    }


    /**
     * Does nothing until the dialog has been created.
     */
    public void addFragment(int requestCode, Restaurant restaurant, int menuType, MenuItem menuItem, PageEnum.PageType pageType, Integer optNum, OrderMenuItem orderItem, boolean browseOnly, boolean updating, boolean sizeOptions) {
        if (optionsDialog != null) {
            optionsDialog.addFragment(requestCode, restaurant, menuType, menuItem, pageType, optNum, orderItem, browseOnly, updating, sizeOptions);
        }
    }

    /**
     * A new size was chosen: the earlier size's option leaves the order item. The select dialog
     * keeps its size-options page.
     */
    public void removeSizeOptions(OrderMenuItem orderMenuItem) {
        mOrderItem.removeOptionById(orderMenuItem);
    }

    /**
     * If the dialog's view does not exist yet, or no longer exists, no animation plays.
     */
    public void shakeDialog() {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.dialog_shake);
        View view = getOptionsDialog().getView();
        if (view != null) {
            view.startAnimation(shake);
        }
    }

    public Restaurant provideRestaurant() {
        return getRestaurant();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

        mRestaurant = intent.getParcelableExtra("restaurant");
        mMenuType = intent.getIntExtra("menuType", 0);
        // Read once here; onResume may read it again.
        mOrderItem = intent.getParcelableExtra("orderItem");
        if (mOrderItem == null) {
            mOrderItem = getCacheManager().getExtraOrderMenuItem();
        }

        mMenuItem = intent.getParcelableExtra("menuItem");

        mFlags = intent.getIntExtra("FLAGS",0);

        // The extra must be a valid ordinal; for example, 2 gives SpecialInstruction, and a value
        // outside 0 to 3 throws.
        mPageType = intent.hasExtra("pageType") ?
                PageType.values()[intent.getIntExtra("pageType",-1)] :
                null;
        mOptionNum = intent.getIntExtra("optionNumber",0);

        // Built last so the dialog receives every field read above.
        showDialog();
    }

    public Restaurant getRestaurant() {
        return mRestaurant;
    }

    public int getMenuType() {
        return mMenuType;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        int id = item.getItemId();
        // Finishing here never calls setResult, so the caller receives the default cancelled
        // result.
        if (id == android.R.id.home) {
            finish();
            return true;

        } else if (id == R.id.options_confirm) {
            confirm(false);
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * isNoThanksChecked lets the current option pass even when its mandatory quantity is not met.
     */
    public void confirm(boolean isNoThanksChecked) {
        if (optionsDialog != null) {
            optionsDialog.confirm(isNoThanksChecked);

            return;
        }
        int currentPosition = mPager.getCurrentItem();

        if (!isAllMandatorySet()) {

            // In single-page mode it only redirects while updating; otherwise it returns without
            // confirming.
            if (mPageType != null) {
                if (mUpdating) {
                    gotoMandatoryOption(true);
                }
            } else {
                gotoMandatoryOption(true);
            }

        } else {
            // Walks the pages in order, and the first options page that has nothing chosen decides
            // the outcome.
            for (int i = 0; i < mFragments.size(); i++) {
                Fragment f = mFragments.get(i);
                if (!(f instanceof MenuItemOptionsFragment)) {
                    continue;
                }

                MenuItemOptionsFragment fragment = (MenuItemOptionsFragment) f;
                if (!fragment.hasChosenItems()) {
                    // If that empty page is not the current one, the pager jumps to it. When it
                    // lies before the current page and matches a menu option, an alert also
                    // appears: minQuantity 3 shows 3 with suffix "s", and minQuantity 0 shows 1
                    // with "".
                    if (currentPosition != i) {
                        if (currentPosition > i && mMenuItem.getOptions() != null && i < mMenuItem.getOptions().size()) {

                            MenuItemOption option = mMenuItem.getOptions().get(i);

                            mPager.setCurrentItem(i, true);
                            if (option.getMinQuantity() != 0) {
                                showAlert(null, String.format(getResources().getString(R.string.you_have_to_select), option.getMinQuantity(), option.getMinQuantity() > 1 ? "s" : ""));
                            } else {
                                showAlert(null, String.format(getResources().getString(R.string.you_have_to_select), 1, option.getMinQuantity() > 1 ? "s" : ""));
                            }
                        }
                        mPager.setCurrentItem(i, true);
                        return;
                    }

                    // This branch handles the case where the empty page is the current one.
                    if (currentPosition > i) {
                        if (mMenuItem.getOptions() != null && currentPosition < mMenuItem.getOptions().size()) {
                            mPager.setCurrentItem(i, true);
                            return;
                        }
                    } else {
                        // This alert reads the menu item's first option, whatever the current
                        // page.
                        Iterator<MenuItemOption> iterator = mMenuItem.getOptions().iterator();
                        if (iterator.hasNext()) {
                            MenuItemOption option = iterator.next();
                            if (option.getMinQuantity() != 0) {
                                showAlert(null, String.format(getResources().getString(R.string.you_have_to_select), option.getMinQuantity(), option.getMinQuantity() > 1 ? "s" : ""));
                            } else {
                                showAlert(null, String.format(getResources().getString(R.string.you_have_to_select), 1, option.getMinQuantity() > 1 ? "s" : ""));
                            }
                            return;
                        }
                    }
                } else {
                    // This page has choices, so the option at the current pager position is
                    // checked, not the option at i; the check is skipped when no option exists at
                    // that position.
                    if (mMenuItem.getOptions() == null || mMenuItem.getOptions().size() <= currentPosition) {
                        continue;
                    }

                    MenuItemOption opt = mMenuItem.getOptions().get(currentPosition);
                    // Stops when the option is unsatisfied and "no thanks" is off, but the alert
                    // appears only for a nonzero minQuantity.
                    if (!getOrderItem().isMandatorySatisfied(opt) && !isNoThanksChecked) {
                        if (opt.getMinQuantity() != 0) {
                            showAlert(null, String.format(getResources().getString(R.string.you_have_to_select), opt.getMinQuantity(), opt.getMinQuantity() > 1 ? "s" : ""));
                        }
                        return;
                    }
                }
            }

            // Reached only when no page stopped the loop.
            proceedToConfirmation();
        }
    }

    public void proceedToConfirmation() {
        // For a new item in the full flow with an empty field, the restaurant's stored code is
        // used when it applies to the whole order. An empty result leaves the item's existing code
        // untouched.
        if (mMembershipFragment != null) {
            String membershipNum = mMembershipFragment.getMNum();
            if (!mUpdating && mPageType == null && TextUtils.isEmpty(membershipNum) && getOrderManager().isMembershipCodeForEntireOrder(mRestaurant)) {
                membershipNum = getOrderManager().getMembershipCode(mRestaurant);
            }
            if (!TextUtils.isEmpty(membershipNum)) {
                mOrderItem.setMembershipCode(membershipNum);
            }
        }

        final Intent result = new Intent();
        // The order item goes back through the cache manager; the result intent carries no extras.
        getCacheManager().storeExtraOrderMenuItem(mOrderItem);
        setResult(RESULT_OK, result);
        finish();
    }

    private boolean isAllMandatorySet() {
        // The membership code is required only for a new item in the full flow, where the
        // restaurant neither ignores the code nor applies it to the whole order, and a stored code
        // exists. In that case the answer depends only on the field being non-empty, and the size
        // check is skipped.
        if (!mUpdating && mPageType == null && mMembershipFragment != null) {
            OrderServiceManager osm = getOrderManager();
            if (!osm.isMembershipCodeIgnored(mRestaurant) && !osm.isMembershipCodeForEntireOrder(mRestaurant) && !TextUtils.isEmpty(osm.getMembershipCode(mRestaurant))) {
                return !TextUtils.isEmpty(mMembershipFragment.getMNum());
            }
        }
        if (mHasSize && getOrderItem().getPrice() == null) {
            return false;
        }
        return true;
    }

    private void gotoMandatoryOption(boolean showDialog) {
        // A missing size wins first and sends the pager to page 0.
        if (mHasSize && getOrderItem().getPrice() == null) {
            if (showDialog) {
                final AlertFragment fragment = AlertFragment.newInstance(getString(R.string.msg_you_have_to_select_size));
                fragment.setDisplayCloseIcon(false).show(this);
            }

            mPager.setCurrentItem(0, true);
            return;
        }

        // Option pages are counted from this offset. For example, with a size page and the second
        // option unsatisfied, numOptions is 2: from page 3 an alert appears, from page 1 it does
        // not, and the pager moves to 2 in both cases.
        int numOptions = mHasSize ? 1 : 0;
        for (MenuItemOption option : mMenuItem.getOptions()) {
            if (!getOrderItem().isMandatorySatisfied(option)) {

                if (showDialog && (mPager.getCurrentItem() > numOptions)) {
                    final AlertFragment fragment = AlertFragment.newInstance(getString(R.string.msg_you_have_to_select_options));
                    fragment.setDisplayCloseIcon(false).show(this);
                }
                mPager.setCurrentItem(numOptions, true);
                return;
            }

            numOptions++;
        }

        // When every option is satisfied, a new item in the full flow moves to the last page.
        if (!mUpdating && mPageType == null && mMembershipFragment != null) {
            mPager.setCurrentItem(((mPagerAdapter.getCount()) - 1), true);
        }
    }

    @Override
    public OrderMenuItem getOrderItem() {
        return mOrderItem;
    }

    @Override
    public void setOrderItem(OrderMenuItem orderItem) {
        mOrderItem = orderItem;
    }

    public boolean hasAnotherOptions() {
        // Counts the pager's child views, which is not the adapter's page count.
        return mPager.getChildCount() > 1;
    }

    @Override
    public void onTextChanged(TextAreaFragment fragment, String text) {
        mOrderItem.setSpecialInstructions(text);
    }

    @Override
    public String getTrackableName() {
        return "MenuItemOptions";
    }

    @Override
    public void setTitle(CharSequence text) {
        // mTitleView exists only after setActionBarStyle; until then the platform title is used.
        if (null != mTitleView) {
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(text);
        } else {
            super.setTitle(text);
        }
    }

    @Override
    public void setActionBarStyle() {
        super.setActionBarStyle();

        // The bar takes its color from Utils and its title font from FontFactory, and its title
        // view is kept for setTitle.
        final View customView = getLayoutInflater().inflate(R.layout.campus_bar, null);
        RelativeLayout main = (RelativeLayout) customView.findViewById(R.id.main_lay);
        main.setBackgroundColor(Utils.getBarColor(this));
        mTitleView = (TextView) customView.findViewById(R.id.title_custom_ab);
        mTitleView.setTypeface(FontFactory.getInstance().getTypeface(this, FontFactory.FONT_MAIN_TEXT));
    }

    public MenuItemOptionsSelectDialog getOptionsDialog() {
        return optionsDialog;
    }

    void showDialog() {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        int color = Utils.getAccentColor(this, mRestaurant);
        // The raw "pageType" int is passed, which is -1 when the extra is absent.
        optionsDialog = MenuItemOptionsSelectDialog.newInstance(mRestaurant, mMenuType, mOrderItem, mMenuItem, mFlags, getIntent().getIntExtra("pageType", -1), mOptionNum, color);
        // Gives the dialog the activity so it can call back into it.
        optionsDialog.setBaseActivity(this);
        // The dialog cannot be dismissed by Back or by touching outside it.
        optionsDialog.setCancelable(false);
        optionsDialog.show(ft, "dialog");

    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();

        // Runs on every resume, including the first one after onCreate, and only when the intent
        // has the "orderItem" key.
        if (intent.hasExtra("orderItem")) {
            mOrderItem = intent.getParcelableExtra("orderItem");
            if (mOrderItem == null) {
                mOrderItem = getCacheManager().getExtraOrderMenuItem();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data are ignored for every result code.
        if (data == null && resultCode == 10242) {
            return;
        }
        if (data == null) {
            return;
        }

        switch (resultCode) {
            // This result code carries an order item, its menu item and a page number, all
            // forwarded to the dialog.
            case 10242: {
                OrderMenuItem item = data.getParcelableExtra("orderItem");
                if (item == null) {
                    item = getCacheManager().getExtraOrderMenuItem();
                }

                // Defaults to page 0 when the extra is absent.
                int pageNum = data.getIntExtra("num", 0);

                final MenuItem mi = data.getParcelableExtra("menuItem");
                if (optionsDialog != null) {
                    optionsDialog.update(mi, item, pageNum);
                }
                break;
            }

            // Any other code merges the returned item. The first option of mOrderItem with the
            // same menu item id takes the returned item's options; if none matches, the returned
            // item replaces mOrderItem entirely.
            default:
                OrderMenuItem item = data.getParcelableExtra("orderItem");
                if (item == null) {
                    item = getCacheManager().getExtraOrderMenuItem();
                }

                if (item != null) {
                    boolean found = false;
                    if (mOrderItem.getAllOptions() != null) {
                        for (int i = 0; i < mOrderItem.getAllOptions().size(); i++) {
                            if (mOrderItem.getAllOptions().get(i).getMenuItemId() == item.getMenuItemId()) {
                                mOrderItem.getAllOptions().get(i).setOptions(item.getAllOptions());
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        mOrderItem = item;
                    }
                }
                if (optionsDialog != null) {
                    // After the merge, the dialog's confirmation always runs with "no thanks" off.
                    optionsDialog.confirm(false);
                }

                break;
        }
    }

}

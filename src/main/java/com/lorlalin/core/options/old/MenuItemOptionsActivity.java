/*
 * Hosts the menu item options dialog and returns the edited order item to the activity that
 * started it. onCreate reads the restaurant, menu type, order item, menu item, flags, page type,
 * option number and request code from the launching intent, then showDialog builds a
 * MenuItemOptionsDialog from those fields. Most actions are forwarded to that dialog while it
 * exists; confirm also has its own page-by-page validation over mPager and mFragments for when no
 * dialog is set. Results are returned by storing the order item in the cache manager before
 * setResult and finish, and onActivityResult merges sub-item results back into mOrderItem or hands
 * them to the dialog.
 */
package com.lorlalin.core.options.old;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.lorlalin.core.options.PageEnum;
import com.lorlalin.core.utils.Utils;

import java.util.List;

public class MenuItemOptionsActivity extends BaseActivity implements OrderHolder,
        TextAreaFragment.Callback, MenuItemOptionsFragment.MenuItemOptionsFragmentListener,
        MenuItemOptionsDialog.MenuItemOptionsInteraction  {

    /**
     * Bit flags meant to be combined with OR, e.g. FLAG_BROWSE_ONLY | FLAG_SIZE_OPTIONS gives
     * 0x05; the combined value arrives in the "FLAGS" extra and is passed unchanged to the dialog.
     */
    public static final int FLAG_NONE = 0x00;
    public static final int FLAG_BROWSE_ONLY = 0x01;
    public static final int FLAG_UPDATING = 0x02;
    public static final int FLAG_SIZE_OPTIONS = 0x04;
    public static final int FLAG_DISPLAY_SIZE_OPTIONS = 0x08;
    public static final int FLAG_FREE_ITEM = 0x10;

    private static final String TAG = MenuItemOptionsActivity.class.getSimpleName();

    private TextView mTitleView;
    /**
     * Assigned only by showDialog; every forwarding method checks it for null and does nothing (or
     * falls back) when it is unset.
     */
    private MenuItemOptionsDialog optionsDialog;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    /**
     * When non-null, its entered number is checked by isAllMandatorySet and copied into the order
     * item by proceedToConfirmation.
     */
    private MembershipFragment mMembershipFragment;
    /**
     * The menu item that has options that we are managing.
     */
    private MenuItem mMenuItem;

    /**
     * True if we have size options.
     */
    private boolean mHasSize;

    /**
     * True if editing existing order item.
     */
    private boolean mUpdating;

    /**
     * The list of pages that belong to this menu
     * item organized by the menu item options.
     */
    private List<Fragment> mFragments;

    /**
     * The parameters for this menu item.
     */
    private int mFlags;
    private Restaurant mRestaurant;
    private OrderMenuItem mOrderItem;
    private int mMenuType;
    /**
     * Read from the "RESTAURANT_ID" extra; only compared with REQUEST_CODE_EDIT_OPTION to decide
     * whether a size choice ends the activity.
     */
    private int mRequestCode;
    private int mOptionNum;
    /**
     * Enum form of the "pageType" extra, looked up by ordinal; null when the extra is absent,
     * which marks the normal new-item flow in the membership and confirm checks.
     */
    private PageEnum.PageType mPageType;

    /**
     * Raw int form of the same "pageType" extra, -1 when absent; this is the value handed to the
     * dialog.
     */
    private int mExtraPageType;

    public void addFragment(int requestCode, Restaurant restaurant,
                            int menuType, MenuItem menuItem,
                            PageEnum.PageType pageType, Integer optionNum,
                            OrderMenuItem orderMenuItem, boolean browseOnly,
                            boolean updating, boolean sizeOptions) {
        // Without a dialog the request is dropped; no page is added here.
        if (optionsDialog != null){
            optionsDialog.addFragment(requestCode, restaurant, menuType, menuItem,
                    pageType, optionNum, orderMenuItem, browseOnly, updating, sizeOptions);
        }
    }

    /**
     * Removes the size page from the dialog and the matching option from the order item; both
     * steps are skipped together when no dialog exists.
     */
    public void removeSizeOptions(OrderMenuItem orderMenuItem) {
        if (optionsDialog != null){
            optionsDialog.removeSizeOptions();
            mOrderItem.removeOptionById(orderMenuItem);
        }
    }

    /**
     * Do we have menu item options that can be displayed.
     * @return true if we have options that apply to this
     * menu item
     */
    public boolean hasAnotherOptions() {
        // Counts the pager's attached child views rather than the adapter's page count, so it is
        // true only when more than one page view is attached.
        return mPager.getChildCount() > 1;
    }

    @Override
    public void shakeDialog() {
        // The shake plays on the dialog's root view; if that view has not been created yet the
        // animation is skipped.
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.dialog_shake);
        View view = getOptionsDialog().getView();
        if (view != null) {
            view.startAnimation(shake);
        }
    }

    @Override
    public void onSelectItemSize(OrderMenuItem orderMenuItem) {
        // Only the edit-option request ends the activity as soon as a size is picked; other
        // requests keep the dialog open.
        if (mRequestCode == REQUEST_CODE_EDIT_OPTION)
            returnToMainDetailActivity(orderMenuItem);
    }

    /**
     * The item goes both into the "orderItem" extra and the cache manager, because readers here
     * take the extra first and fall back to the cache when it is null.
     */
    protected void returnToMainDetailActivity(OrderMenuItem orderMenuItem){
        Intent data = new Intent();
        data.putExtra("orderItem", (Parcelable) orderMenuItem);
        getCacheManager().storeExtraOrderMenuItem(orderMenuItem);
        setResult(RESULT_OK, data);
        finish();
    }


    @Override
    public Restaurant provideRestaurant() {
        return getRestaurant();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate: " );
        Intent intent = getIntent();

        mRestaurant = intent.getParcelableExtra("restaurant");
        mMenuType = intent.getIntExtra("menuType", 0);
        mOrderItem = intent.getParcelableExtra("orderItem");
        // A missing extra falls back to the order item cached by a previous screen.
        if (mOrderItem == null)
            mOrderItem = getCacheManager().getExtraOrderMenuItem();

        // With no order item there is nothing to edit, so the activity finishes and returns before
        // showDialog runs.
        if (mOrderItem == null) {
            finish();
            return;
        }

        mMenuItem = intent.getParcelableExtra("menuItem");
        mFlags = intent.getIntExtra("FLAGS", 0);
        // The stored int is used as an index into PageType.values(), so it must be a valid ordinal
        // whenever the extra is present.
        mPageType = intent.hasExtra("pageType")
                ? PageEnum.PageType.values()[intent.getIntExtra("pageType", -1)] : null;
        mOptionNum = intent.getIntExtra("optionNumber", 0);
        mRequestCode = intent.getIntExtra("RESTAURANT_ID", REQUEST_CODE_CHOOSE_OPTIONS);
        mExtraPageType = getIntent().getIntExtra("pageType", -1);

        // Must run after every field above is read, because newInstance captures them when the
        // dialog is built.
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
        int itemId = item.getItemId();
        // Home leaves without setting a result; the confirm action validates with "no thanks"
        // unchecked.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == R.id.options_confirm) {
            confirm(false/*isChecked*/);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With a dialog, validation is delegated entirely. Otherwise pages are walked in order: a page
     * with no choice stops confirmation, e.g. on page 2 with page 0 empty, the pager scrolls to 0
     * and an alert asks for the option's minimum quantity.
     */
    public void confirm(boolean noThanksIsChecked) {
        if (optionsDialog != null){
            optionsDialog.confirm(noThanksIsChecked);
        } else {
            int currentPageNum = mPager.getCurrentItem();
            if (isAllMandatorySet()) {
                for (int i = 0; i < mFragments.size(); i++) {
                    Fragment fragment = mFragments.get(i);

                    // Only option pages are checked; other fragments such as text or membership
                    // pages never block confirmation.
                    if (!(fragment instanceof MenuItemOptionsFragment))
                        continue;

                    MenuItemOptionsFragment f = (MenuItemOptionsFragment) fragment;

                    // Nothing chosen yet on this page
                    if (!f.hasChosenItems()) {
                        MenuItemOption menuOpt;

                        // Check if is on the same page as the first page that needs to be fulfilled
                        if (currentPageNum != i) {
                            // The fragment index i is used as the index into the menu item's
                            // options, and the bounds check keeps get(i) inside the list.
                            if (currentPageNum > i && mMenuItem.getOptions() != null
                                    && i < mMenuItem.getOptions().size()) {
                                menuOpt = mMenuItem.getOptions().get(i);
                                // Scroll to the first page that needs to be fulfilled
                                mPager.setCurrentItem(i, true);
                                // Show alert message with number of required options
                                if (menuOpt.getMinQuantity() != 0) {
                                    // Arguments are the count and a plural suffix, e.g. a minimum
                                    // of 3 gives 3 and "s", a minimum of 1 gives 1 and "".
                                    showAlert(null, String.format(getResources().getString(R.string.you_have_to_select),
                                            menuOpt.getMinQuantity(), (menuOpt.getMinQuantity() > 1 ? "s" : "")));
                                } else {
                                    // A minimum of 0 still asks for 1, with no plural suffix.
                                    showAlert(null, String.format(getResources().getString(R.string.you_have_to_select),
                                            1, (menuOpt.getMinQuantity() > 1 ? "s" : "")));
                                }
                            }
                            // Scroll to the first page that needs to be fulfilled
                            mPager.setCurrentItem(i, true);
                            return;
                        }

                        // Toggle page to the next one with an incomplete section
                        // The user is on the current page and requires to click on confirm again
                        if (currentPageNum > i) {
                            if (mMenuItem.getOptions() == null || currentPageNum >= mMenuItem.getOptions().size())
                                continue;
                            mPager.setCurrentItem(i, true);
                            return;
                        } else {
                            // Show the same message as before
                            for (MenuItemOption menuItemOption : mMenuItem.getOptions()) {
                                menuOpt = menuItemOption;
                                if (menuOpt.getMinQuantity() != 0) {
                                    showAlert(null, String.format(getResources().getString(R.string.you_have_to_select),
                                            menuOpt.getMinQuantity(), (menuOpt.getMinQuantity() > 1 ? "s" : "")));
                                } else {
                                    showAlert(null, String.format(getResources().getString(R.string.you_have_to_select),
                                            1, (menuOpt.getMinQuantity() > 1 ? "s" : "")));
                                }
                                return;
                            }
                        }
                    } else {
                        // Order is ready to confirm for this page in the current order item
                        if (mMenuItem.getOptions() == null || mMenuItem.getOptions().size() <= currentPageNum) {
                            // When the current page has no matching option (it lies past the
                            // options list), this page is passed.
                            continue; // no options
                        }

                        // Check if this menu item option section has been fulfilled
                        MenuItemOption menuItemOption = mMenuItem.getOptions().get(currentPageNum);
                        // An unmet section blocks confirmation unless "no thanks" is checked; the
                        // alert appears only for a non-zero minimum, but the return happens either
                        // way.
                        if (!getOrderItem().isMandatorySatisfied(menuItemOption) && !noThanksIsChecked) {
                            // Only alert when a minimum quantity is set
                            if (menuItemOption.getMinQuantity() != 0) {
                                // Prompt the user
                                showAlert(null, String.format(getResources().getString(R.string.you_have_to_select),
                                        menuItemOption.getMinQuantity(), (menuItemOption.getMinQuantity() > 1 ? "s" : "")));
                            }
                            return;
                        }
                    }
                }
                // Reached only when every option page passed its check.
                proceedToConfirmation();
            } else {
                // With a page type set, the pager jumps to the missing option only while updating;
                // in the normal flow it always jumps.
                if (mPageType != null) {
                    if (mUpdating) {
                        gotoMandatoryOption(true/*showAlert*/);
                    }
                } else {
                    gotoMandatoryOption(true/*showAlert*/);
                }
            }
        }
    }

    /**
     * Copies the membership number into the order item, caches the item and finishes with
     * RESULT_OK and an empty intent, so the caller reads the item from the cache manager.
     */
    public void proceedToConfirmation() {
        if (mMembershipFragment != null) {
            String membershipNum = mMembershipFragment.getMNum();

            // For a new item in the normal flow, an empty field falls back to the stored code when
            // that code applies to the entire order.
            if ((!mUpdating) && (mPageType == null)) {
                if (TextUtils.isEmpty(membershipNum) &&
                        getOrderManager().isMembershipCodeForEntireOrder(
                                mRestaurant)) {
                    membershipNum = getOrderManager().getMembershipCode(mRestaurant);
                }
            }

            // An empty number leaves any existing membership code on the item untouched.
            if (!TextUtils.isEmpty(membershipNum)) {
                mOrderItem.setMembershipCode(membershipNum);
            }
        }

        final Intent data = new Intent();
        getCacheManager().storeExtraOrderMenuItem(mOrderItem);
        setResult(RESULT_OK, data);

        finish();
    }

    /**
     * For a new item in the normal flow, the field must be filled when the code is neither ignored
     * nor order-wide and a stored code exists; that branch returns immediately, so the size check
     * below is not reached.
     */
    private boolean isAllMandatorySet() {
        if ((!mUpdating) && (mPageType == null)) {
            // Check if membership has been fulfilled
            if (mMembershipFragment != null) {
                OrderServiceManager orderManager = getOrderManager();
                //If IgnoredMNum flag is true, then it does not need to check that user filled the M Num input.
                if (!orderManager.isMembershipCodeIgnored(mRestaurant) && !orderManager.isMembershipCodeForEntireOrder(mRestaurant)
                        && !TextUtils.isEmpty(orderManager.getMembershipCode(mRestaurant))) {
                    return !TextUtils.isEmpty(mMembershipFragment.getMNum());
                }
            }
        }
        // Having a price means a size was chosen; with no size options this check always passes.
        if (!mHasSize) {
            // Menu item does not have size options
            return true;
        }

        // check size options.
        return (getOrderItem().getPrice() != null);
    }

    /**
     * Move to the earliest mandatory group that has not
     * been properly filled out by the user.
     *
     * @param showAlert true to show an alert about what is missing
     */
    private void gotoMandatoryOption(boolean showAlert) {
        // A missing size takes priority: the size page is page 0, so the pager goes there first.
        if ((mHasSize) && (getOrderItem().getPrice() == null)) {
            if (showAlert) {
                AlertFragment.newInstance(getString(R.string.msg_you_have_to_select_size))
                        .setDisplayCloseIcon(false).show(this);
            }
            mPager.setCurrentItem(0, true);
        } else {
            // Option pages start after the size page when there is one. E.g. with sizes, option A
            // satisfied and option B not: pos goes 1 then 2, and the pager moves to page 2.
            int pos = mHasSize ? 1 : 0;
            for (MenuItemOption menuItemOption : mMenuItem.getOptions()) {
                if (!getOrderItem().isMandatorySatisfied(menuItemOption)) {
                    // The alert appears only when the user is already past the missing page, not
                    // when they are before it.
                    if (showAlert && mPager.getCurrentItem() > pos) {
                        AlertFragment.newInstance(getString(R.string.msg_you_have_to_select_options))
                                .setDisplayCloseIcon(false).show(this);
                    }
                    mPager.setCurrentItem(pos, true);
                    return;
                } else {
                    pos++;
                }
            }

            // With every option satisfied, a new item moves to the last page, where the membership
            // page sits.
            if ((!mUpdating) && (mPageType == null) && (mMembershipFragment != null)) {
                mPager.setCurrentItem(mPagerAdapter.getCount() - 1, true);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These lifecycle overrides only log and defer to the superclass.
        Log.d(TAG, "onSaveInstanceState: ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
    }

    @Override
    protected void onPause(){
        super.onPause();
        Log.d(TAG, "onPause: ");

    }

    @Override
    public OrderMenuItem getOrderItem() {
        return mOrderItem;
    }

    @Override
    public void setOrderItem(OrderMenuItem orderItem) {
        this.mOrderItem = orderItem;
    }

    @Override
    public void onTextChanged(TextAreaFragment fragment, String text) {
        // Special instructions are written straight into the current order item on each text
        // change.
        mOrderItem.setSpecialInstructions(text);
    }

    @Override
    public String getTrackableName() {
        return "MenuItemOptions";
    }

    @Override
    public void setTitle(CharSequence title) {
        // Uses the custom title view when one is set, otherwise the activity's default title.
        if (null != mTitleView) {
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(title);
        } else {
            super.setTitle(title);
        }
    }

    public MenuItemOptionsDialog getOptionsDialog(){
        return optionsDialog;
    }

    void showDialog() {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Removes any earlier dialog tagged "dialog" in the same transaction, so only one options
        // dialog is shown at a time.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // The restaurant's accent color is computed once here and passed to the dialog for
        // theming.
        int accentColor = Utils.getAccentColor(this, mRestaurant);

        // Create and show the dialog.
        optionsDialog = MenuItemOptionsDialog.newInstance(mRestaurant, mMenuType,  mOrderItem,  mMenuItem
        ,mFlags, mExtraPageType,  mOptionNum, accentColor);
        // Gives the dialog a direct reference back to this activity for its callbacks.
        optionsDialog.setBaseActivity(this);
        // Back presses and outside touches will not dismiss the dialog, so it closes only through
        // its own actions.
        optionsDialog.setCancelable(false);
        // Commits the transaction with the "dialog" tag that the lookup above searches for on the
        // next call.
        optionsDialog.show(ft, "dialog");
    }
    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // Whenever the launching intent carries an "orderItem" extra, mOrderItem is reassigned
        // from it on each resume, with the cache as fallback if the extra is null.
        if (intent.hasExtra("orderItem")) {
            mOrderItem = intent.getParcelableExtra("orderItem");
            if (mOrderItem == null)
                mOrderItem = getCacheManager().getExtraOrderMenuItem();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 10242 with no data is ignored, as is any other result without data.
        if (data == null && resultCode == 10242) {
            // No options to update
            return;
        }

        if (data == null) {
            return;
        }

        // For result code 10242, the returned menu item, order item (cache fallback) and "num"
        // (default 0) go to the dialog's update.
        if (resultCode == 10242) {
            OrderMenuItem orderMenuItem = data.getParcelableExtra("orderItem");
            if (null == orderMenuItem) {
                orderMenuItem = getCacheManager().getExtraOrderMenuItem();
            }
            int num = data.getIntExtra("num", 0);
            MenuItem menuItem = data.getParcelableExtra("menuItem");
            if (optionsDialog != null){
                optionsDialog.update(menuItem, orderMenuItem, num);
            }
            return;
        }

        OrderMenuItem orderMenuItem = data.getParcelableExtra("orderItem");
        if (null == orderMenuItem) {
            orderMenuItem = getCacheManager().getExtraOrderMenuItem();
        }
        if (null != orderMenuItem) {
            boolean found = false;
            // Other results: the returned item's options replace those of the first sub-option
            // with the same menu item id; e.g. a returned item with id 7 updates only the
            // sub-option with id 7.
            if (mOrderItem.getAllOptions() != null) {
                for (int i = 0; i < mOrderItem.getAllOptions().size(); i++) {
                    if (mOrderItem.getAllOptions().get(i).getMenuItemId() == orderMenuItem.getMenuItemId()) {
                        mOrderItem.getAllOptions().get(i).setOptions(orderMenuItem.getAllOptions());
                        found = true;
                        break;
                    }
                }
            }
            // With no matching sub-option, the returned item replaces mOrderItem entirely.
            if (!found) {
                mOrderItem = orderMenuItem;
            }
        }

        if (optionsDialog != null) {
            // Re-runs the dialog's confirmation with "no thanks" unchecked after the merge.
            optionsDialog.confirm(false/*isChecked*/);
        }
    }

}

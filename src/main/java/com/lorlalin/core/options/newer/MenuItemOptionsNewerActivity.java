/*
 * Hosts the menu-item options flow inside a MenuItemOptionsDialog. onCreate reads the restaurant,
 * menu type, order item, menu item, flags, option number, request code and page type from the
 * intent, then shows the dialog. When the order item comes from neither the intent nor the cache
 * manager, the activity finishes instead. The activity owns the OrderMenuItem that fragments read
 * and replace through OrderHolder, and several methods forward to the dialog when it exists.
 * Results from child activities either refresh the dialog or merge the returned options into the
 * order item and then confirm.
 */
package com.lorlalin.core.options.newer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.fragments.OrderHolder;
import com.lorlalin.core.fragments.TextAreaFragment;
import com.lorlalin.core.options.PageEnum;
import com.lorlalin.core.utils.Utils;

public class MenuItemOptionsNewerActivity
        extends BaseActivity
        implements OrderHolder, TextAreaFragment.Callback,
        MenuItemOptionsFragment.MenuItemOptionsFragmentListener,
        MenuItemOptionsDialog.MenuItemOptionsInteraction {

    private static final String TAG = MenuItemOptionsNewerActivity.class.getSimpleName();
    private OrderMenuItem mOrderItem;
    private MenuItem mMenuItem;
    private int mFlags;
    private int mExtraPageType;
    private Restaurant mRestaurant;
    private int mOptionNum;
    private int mMenuType;
    /**
     * Read from the intent's "RESTAURANT_ID" extra, with REQUEST_CODE_CHOOSE_OPTIONS as the
     * default; onSelectItemSize checks it against REQUEST_CODE_EDIT_OPTION.
     */
    private int mRequestCode;
    public static final int FLAG_NONE = 0;
    /**
     * Null until showDialog runs, which is why the forwarding methods check it first.
     */
    private MenuItemOptionsDialog optionsDialog;

    public void addFragment(int requestCode, Restaurant restaurant, int menuType,
                            MenuItem menuItem, PageEnum.PageType pageType, Integer optionNum,
                            OrderMenuItem orderMenuItem, boolean browseOnly, boolean updating, boolean sizeOptions) {
        if (optionsDialog != null) {
            optionsDialog.addFragment(requestCode, restaurant, menuType, menuItem, pageType, optionNum, orderMenuItem, browseOnly, updating, sizeOptions);
        }
    }

    /**
     * The dialog drops its size-options page first; the option is removed from the activity's
     * order item only when a dialog exists.
     */
    public void removeSizeOptions(OrderMenuItem item) {
        if (optionsDialog != null) {
            optionsDialog.removeSizeOptions();
            mOrderItem.removeOptionById(item);
        }
    }

    @Override
    public void shakeDialog() {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.dialog_shake);
        View dialogView = getOptionsDialog().getView();
        // Nothing animates while the dialog has no view yet.
        if (dialogView != null) {
            dialogView.startAnimation(shake);
        }
    }

    @Override
    public Restaurant provideRestaurant() {
        return getRestaurant();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.e(TAG, "onCreate: ");
        Intent intent = getIntent();
        mRestaurant = intent.getParcelableExtra("restaurant");
        mMenuType = intent.getIntExtra("menuType", 0);
        mOrderItem = intent.getParcelableExtra("orderItem");
        // Falls back to the cached extra order item when the intent has none. If neither exists,
        // the activity finishes before reading the remaining extras or showing the dialog.
        if (mOrderItem == null) {
            mOrderItem = getCacheManager().getExtraOrderMenuItem();
        }
        if (mOrderItem == null) {
            finish();
            return;
        }
        mMenuItem = intent.getParcelableExtra("menuItem");
        mFlags = intent.getIntExtra("FLAGS", FLAG_NONE);
        mOptionNum = intent.getIntExtra("optionNumber", 0);
        mRequestCode = intent.getIntExtra("RESTAURANT_ID", REQUEST_CODE_CHOOSE_OPTIONS);
        // Becomes -1 when the intent carries no "pageType" extra.
        mExtraPageType = getIntent().getIntExtra("pageType", -1);

        // Must come after all the fields above, because they are all passed into
        // MenuItemOptionsDialog.newInstance.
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
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        if (itemId == R.id.options_confirm) {
            confirm(false);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * The options_confirm menu action calls this with false.
     */
    public void confirm(boolean noThanksIsChecked) {
        if (optionsDialog != null) {
            optionsDialog.confirm(noThanksIsChecked);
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

    @Override
    public void onTextChanged(TextAreaFragment fragment, String text) {
        // Each text change overwrites the order item's special instructions with the text area's
        // full content.
        mOrderItem.setSpecialInstructions(text);
    }

    @Override
    public String getTrackableName() {
        return "MenuItemOptions";
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }

    public MenuItemOptionsDialog getOptionsDialog() {
        return optionsDialog;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // On each resume mOrderItem is reloaded from the intent whenever it has an "orderItem"
        // extra; a null extra falls back to the cached item.
        if (intent.hasExtra("orderItem")) {
            mOrderItem = intent.getParcelableExtra("orderItem");
            if (mOrderItem == null) {
                mOrderItem = getCacheManager().getExtraOrderMenuItem();
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode,
                                    final Intent data) {


        if (data == null && resultCode == 10242) {
            return;
        }

        // A result without data is ignored, whatever its result code.
        if (data == null) {
            return;
        }

        OrderMenuItem omi;
        switch (resultCode) {
            // Result code 10242 passes the returned menu item and order item to the dialog's
            // update.
            case 10242:
                omi = data.getParcelableExtra("orderItem");
                if (omi == null) {
                    omi = getCacheManager().getExtraOrderMenuItem();
                }
                int pageNum = data.getIntExtra("num", 0);
                MenuItem menuItem = data.getParcelableExtra("menuItem");
                if (optionsDialog != null) {
                    optionsDialog.update(menuItem, omi);
                }
                break;

            // Looks for the first option in the current order item whose menu item id matches the
            // returned item, and gives that option the returned item's options. If no option
            // matches, or there is no option list, the returned item replaces the whole order
            // item. For example, with options of ids 5 and 9, a returned id 9 updates option 9,
            // while a returned id 7 becomes the new order item. The dialog is then confirmed even
            // when no item came back.
            default:
                omi = data.getParcelableExtra("orderItem");
                if (omi == null) {
                    omi = getCacheManager().getExtraOrderMenuItem();
                }
                if (omi != null) {
                    boolean found = false;
                    if (mOrderItem.getAllOptions() != null) {
                        for (int i = 0; i < mOrderItem.getAllOptions().size(); i++) {
                            if (mOrderItem.getAllOptions().get(i).getMenuItemId() == omi.getMenuItemId()) {
                                mOrderItem.getAllOptions().get(i).setOptions(omi.getAllOptions());
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        mOrderItem = omi;
                    }
                }
                if (optionsDialog != null) {
                    optionsDialog.confirm(false);
                }
                break;
        }
    }

    @Override
    public void onSelectItemSize(OrderMenuItem orderItem) {
        // A size selection ends the activity only in edit mode; other request codes ignore it
        // here.
        if (mRequestCode == REQUEST_CODE_EDIT_OPTION) {
            returnToMainDetailActivity(orderItem);
        }
    }

    protected void returnToMainDetailActivity(OrderMenuItem orderItem) {
        Intent intent = new Intent();
        intent.putExtra("orderItem", (Parcelable) orderItem);
        // The item goes both into the result intent and into the cache manager, which is where the
        // fallback paths look when the "orderItem" extra is null.
        getCacheManager().storeExtraOrderMenuItem(orderItem);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Any fragment tagged "dialog" is removed in the same transaction that shows the new one, and
     * the transaction goes on the back stack. The dialog is made non-cancelable and is given this
     * activity before it is shown.
     */
    void showDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        int color = Utils.getAccentColor(this, mRestaurant);
        optionsDialog = MenuItemOptionsDialog.newInstance(mRestaurant, mMenuType,
                mOrderItem, mMenuItem, mFlags, mExtraPageType, mOptionNum, color);
        optionsDialog.setBaseActivity(this);
        optionsDialog.setCancelable(false);
        optionsDialog.show(ft, "dialog");
    }

}

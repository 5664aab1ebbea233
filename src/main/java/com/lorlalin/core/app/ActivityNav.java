/*
 * Routes the app between screens. Each goto or show method builds an Intent for one target screen,
 * fills it with the string-keyed extras that screen reads, and hands it to an ActivityStarter,
 * mostly through the applyAnim helpers that choose the transition animations. Those helpers store
 * one PendingTransition pair in the intent, start the screen, and then override the current
 * transition with a second pair, so the start call always comes before overridePendingTransition.
 * Several methods cast the starter to BaseActivity, Activity, OrderHistoryActivity or
 * OrdersActivity, so the object passed in must really be of that type or a ClassCastException
 * follows. The options screens also share state outside the intent: the order item is stored in
 * the BaseActivity's cache manager before the screen is started, and results come back through
 * request codes that are passed in or taken from Consts.
 */
package com.lorlalin.core.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.ellaza.asyncrequest.util.ParcelUtils;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.activities.CheckInActivity;
import com.lorlalin.core.activities.ChooseOffersActivity;
import com.lorlalin.core.activities.DietaryFilterActivity;
import com.lorlalin.core.activities.DineInOrderActivity;
import com.lorlalin.core.activities.FeaturesActivity;
import com.lorlalin.core.activities.FeedbackActivity;
import com.lorlalin.core.activities.MenuActivity;
import com.lorlalin.core.activities.MenuItemDetailActivity;
import com.lorlalin.core.activities.MenuItemSearchActivity;
import com.lorlalin.core.activities.MenuItemsActivity;
import com.lorlalin.core.activities.MyPreferencesActivity;
import com.lorlalin.core.activities.OrderHistoryActivity;
import com.lorlalin.core.activities.OrdersActivity;
import com.lorlalin.core.activities.ProfileActivity;
import com.lorlalin.core.activities.ReceiptActivity;
import com.lorlalin.core.activities.RestaurantDetailActivity;
import com.lorlalin.core.activities.ShareWithFriendsActivity;
import com.lorlalin.core.activities.TableOrderActivity;
import com.lorlalin.core.activities.TableOrderSummaryActivity;
import com.lorlalin.core.activities.TransparentOrderSummaryActivity;
import com.lorlalin.core.activities.TransparentTableOrderSummaryActivity;
import com.lorlalin.core.activities.UpsellTypeEnum;
import com.lorlalin.core.activities.cardio.DataEntryActivity;
import com.lorlalin.core.activities.restaurant_detail.RestaurantDetailNewActivity;
import com.lorlalin.core.activities.signup.SignUpActivity;
import com.lorlalin.core.api.model.Address;
import com.lorlalin.core.api.model.CardOffers;
import com.lorlalin.core.api.model.CustomerMembership;
import com.lorlalin.core.api.model.LoyaltyCardBalance;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.MenuItemDetails;
import com.lorlalin.core.api.model.MenuItemGroup;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.OrderType;
import com.lorlalin.core.api.model.PendingTransition;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.RestaurantPreference;
import com.lorlalin.core.api.model.SpecialEvent;
import com.lorlalin.core.api.model.TableCheck;
import com.lorlalin.core.api.model.TableOrder;
import com.lorlalin.core.fragments.BaseFragment;
import com.lorlalin.core.new_arch.data.source.mappers.MenuItemFullMapper;
import com.lorlalin.core.new_arch.data.source.mappers.MenuItemMapper;
import com.lorlalin.core.new_arch.details.DetailActivity;
import com.lorlalin.core.new_arch.menu.MenuActivityNew;
import com.lorlalin.core.new_arch.my_cards.MyCardsActivity;
import com.lorlalin.core.new_arch.payment.PaymentActivity;
import com.lorlalin.core.options.PageEnum;
import com.lorlalin.core.options.old.MenuItemOptionsActivity;
import com.lorlalin.core.options.tile.MenuItemOptionsTileActivity;
import com.lorlalin.core.qrcodescanner.QRCodeScannerActivity;
import com.lorlalin.core.qrcodescanner.QRCodeScannerActivity2;

import io.card.payment.CardIOActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Static-only holder: it is final and its constructor is private. It implements Consts so that
 * constants such as MENU_TYPE_NONE, MENU_TYPE_DINE_IN, REQUEST_CODE_PAYMENT_CHANGE and
 * REQUEST_CODE_RECEIPT can be used without qualification.
 */
public final class ActivityNav implements Consts {

    /**
     * Default starts the screen with no custom animation and no PENDING_TRANSITION extra. The two
     * slide values each pick a fixed pair of animation resources in the helpers below.
     */
    public enum AnimType {
        Default, SlideFromRightToLeft, SlideFromBottomToTop
    }

    /**
     * Blocks instantiation; every member is used statically.
     */
    private ActivityNav() {
    }

    /**
     * Starts a screen without expecting a result, animated according to animType. For the slide
     * values it puts a PendingTransition pair into the intent under PENDING_TRANSITION for the
     * started screen to read, starts it, and then applies a different pair to the current
     * transition.
     */
    public static void applyAnimAndStartActivity(ActivityStarter activityStarter, Intent intent, AnimType animType) {
        switch (animType) {
            // The default label is written first, but enum switch labels match by value, not by
            // position, so this branch only runs for Default.
            default:
                activityStarter.startActivity(intent);
                break;

            case SlideFromRightToLeft: {
                // The extra has to be added before startActivity, because the intent's extras are
                // packaged when the start request is made; changes to the Intent object after that
                // do not reach the started screen.
                intent.putExtra("PENDING_TRANSITION", new PendingTransition(R.anim.shift_in_left, R.anim.slide_out_right));
                activityStarter.startActivity(intent);
                // overridePendingTransition applies to the start that was just requested, so it
                // has to follow startActivity. Called before the start, it would not affect this
                // transition.
                activityStarter.overridePendingTransition(R.anim.slide_in_right, R.anim.shift_out_left);
            }
            break;

            case SlideFromBottomToTop: {
                intent.putExtra("PENDING_TRANSITION", new PendingTransition(R.anim.slide_out, R.anim.slide_in_down));
                activityStarter.startActivity(intent);
                activityStarter.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out);
            }
            break;

        }
    }

    /**
     * Variant that passes an options bundle, such as a shared-element scene transition, when
     * starting. Only SlideFromRightToLeft starts anything here; for Default and
     * SlideFromBottomToTop the method returns without starting the screen. activityOptionsCompat
     * must be non-null on the started path, because toBundle is called on it.
     */
    public static void applyAnimAndStartActivity(ActivityStarter activityStarter, Intent intent, AnimType animType, ActivityOptionsCompat activityOptionsCompat) {
        switch (animType) {
            default:
                break;

            case SlideFromRightToLeft: {
                activityStarter.startActivity(intent,activityOptionsCompat.toBundle());
            }
            break;

        }
    }

    /**
     * Same animation choice as applyAnimAndStartActivity, but uses startActivityForResult, so the
     * started screen's result comes back to the starter's onActivityResult carrying requestCode.
     */
    public static void applyAnimAndStartActivityForResult(ActivityStarter activityStarter, Intent intent, int requestCode,
                                                   AnimType animType) {
        switch (animType) {
            default:
                activityStarter.startActivityForResult(intent, requestCode);
                break;

            case SlideFromRightToLeft: {
                intent.putExtra("PENDING_TRANSITION", new PendingTransition(R.anim.shift_in_left, R.anim.slide_out_right));
                activityStarter.startActivityForResult(intent, requestCode);
                activityStarter.overridePendingTransition(R.anim.slide_in_right, R.anim.shift_out_left);
            }
            break;

            case SlideFromBottomToTop: {
                intent.putExtra("PENDING_TRANSITION", new PendingTransition(R.anim.slide_out, R.anim.slide_in_down));
                activityStarter.startActivityForResult(intent, requestCode);
                activityStarter.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out);
            }
            break;

        }
    }

    /**
     * Same switch as applyAnimAndStartActivityForResult, but it takes the BaseFragment itself. Its
     * own startActivityForResult and overridePendingTransition are called, so the request code is
     * matched against that fragment rather than an ActivityStarter.
     */
    public static void applyAnimAndStartActivityForResultV2(BaseFragment<BaseActivity> activityStarter, Intent intent, int requestCode,
                                                   AnimType animType) {
        switch (animType) {
            default:
                activityStarter.startActivityForResult(intent, requestCode);
                break;

            case SlideFromRightToLeft: {
                intent.putExtra("PENDING_TRANSITION", new PendingTransition(R.anim.shift_in_left, R.anim.slide_out_right));
                activityStarter.startActivityForResult(intent, requestCode);
                activityStarter.overridePendingTransition(R.anim.slide_in_right, R.anim.shift_out_left);
            }
            break;

            case SlideFromBottomToTop: {
                intent.putExtra("PENDING_TRANSITION", new PendingTransition(R.anim.slide_out, R.anim.slide_in_down));
                activityStarter.startActivityForResult(intent, requestCode);
                activityStarter.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out);
            }
            break;

        }
    }

    /**
     * Delegates with clearTask false, which opens the detail screen with FLAG_ACTIVITY_CLEAR_TOP.
     */
    public static void gotoRestaurantDetail(ActivityStarter activityStarter, Restaurant restaurant) {
        gotoRestaurantDetail(activityStarter, restaurant, false);
    }

    /**
     * Opens the detail screen marked from_receipt, always with CLEAR_TOP, so an existing detail
     * screen lower in the stack comes back and the screens above it, including the receipt, are
     * finished.
     */
    public static void gotoRestaurantDetailFromReceipt(ActivityStarter activityStarter, Restaurant restaurant) {
        Intent intent = activityStarter.createIntent(RestaurantDetailNewActivity.class);
        intent.putExtra("menuType", MENU_TYPE_NONE);
        intent.putExtra("restaurant", (Parcelable) restaurant);
        intent.putExtra("from_receipt", true);
        // setFlags replaces any flags already on the intent instead of adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityNav.applyAnimAndStartActivity(activityStarter, intent, ActivityNav.AnimType.SlideFromRightToLeft);
    }

    /**
     * clearTask true uses NEW_TASK together with CLEAR_TASK, which empties the whole task so the
     * detail screen becomes its root and Back leaves the app. With false, CLEAR_TOP only removes
     * the screens above an existing instance of the detail screen.
     */
    public static void gotoRestaurantDetail(ActivityStarter activityStarter, Restaurant restaurant, boolean clearTask) {
        Intent intent = activityStarter.createIntent(RestaurantDetailNewActivity.class);
        intent.putExtra("menuType", MENU_TYPE_NONE);
        intent.putExtra("restaurant", (Parcelable) restaurant);

        if (clearTask)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        else
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        ActivityNav.applyAnimAndStartActivity(activityStarter, intent, ActivityNav.AnimType.SlideFromRightToLeft);
    }

    /**
     * Opens the restaurant detail screen with two separate menu-type extras. "menuType" stays
     * MENU_TYPE_NONE, and the requested type travels as VIEW_MENU_TYPE. For example, calling this
     * with MENU_TYPE_DINE_IN puts MENU_TYPE_NONE under "menuType" and MENU_TYPE_DINE_IN under
     * VIEW_MENU_TYPE.
     */
    public static void gotoRestaurantMenuType(ActivityStarter activityStarter, Restaurant restaurant, int menuType) {
        Intent intent = activityStarter.createIntent(RestaurantDetailNewActivity.class);
        intent.putExtra("menuType", MENU_TYPE_NONE);
        intent.putExtra("restaurant", (Parcelable) restaurant);
        intent.putExtra("VIEW_MENU_TYPE", menuType);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        ActivityNav.applyAnimAndStartActivity(activityStarter, intent, AnimType.SlideFromRightToLeft);
    }

    /**
     * No flags are set, so the search screen is pushed on top of whatever is already showing.
     */
    public static void gotoMenuItemSearch(ActivityStarter activityStarter, Restaurant restaurant, int menuType) {
        Intent searchIntent = activityStarter.createIntent(MenuItemSearchActivity.class);
        searchIntent.putExtra("menuType", menuType);
        searchIntent.putExtra("restaurant", (Parcelable) restaurant);
        applyAnimAndStartActivity(activityStarter, searchIntent, ActivityNav.AnimType.SlideFromRightToLeft);
    }

    /**
     * Sets the boolean extra orderCount to true and slides the sign-up screen in from the right;
     * the caller stays in the back stack.
     */
    public static void gotoSignupActivity(ActivityStarter activityStarter) {
        Intent signupIntent = activityStarter.createIntent(SignUpActivity.class);
        signupIntent.putExtra("orderCount", true);
        applyAnimAndStartActivity(activityStarter, signupIntent, ActivityNav.AnimType.SlideFromRightToLeft);
    }

    /**
     * Opens the saved-cards screen from the bottom with no extras.
     */
    public static void gotoPaymentCardsActivity(ActivityStarter activityStarter) {
        Intent signupIntent = activityStarter.createIntent(MyCardsActivity.class);
        applyAnimAndStartActivity(activityStarter, signupIntent, ActivityNav.AnimType.SlideFromBottomToTop);
    }

    /**
     * Same sign-up screen, but it slides up from the bottom, and the calling screen is finished
     * right after the start. The starter therefore has to be an Activity. Calling finish after the
     * start still lets the start and its animation go ahead.
     */
    public static void gotoAddNewLoyalty(ActivityStarter activityStarter) {
        Intent signupIntent = activityStarter.createIntent(SignUpActivity.class);
        signupIntent.putExtra("orderCount", true);
        applyAnimAndStartActivity(activityStarter, signupIntent, ActivityNav.AnimType.SlideFromBottomToTop);
        ((Activity) activityStarter).finish();
    }

    /**
     * Opens the older menu screen with CLEAR_TOP, so an existing menu screen in the stack is
     * reused and the screens above it are removed.
     */
    public static void gotoRestaurantMenu(ActivityStarter activityStarter, Restaurant restaurant, int menuType) {
        Intent intent = activityStarter.createIntent(MenuActivity.class);
        intent.putExtra("restaurant", (Parcelable) restaurant);
        intent.putExtra("menuType", menuType);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        ActivityNav.applyAnimAndStartActivity(activityStarter, intent, ActivityNav.AnimType.SlideFromRightToLeft);
    }

    /**
     * Opens the menu items list for a single group, passing the whole MenuItemGroup and a display
     * name. isBrowseOnly is always written here, even when it is false.
     */
    public static void gotoMenuItems(ActivityStarter activityStarter, Restaurant restaurant, int menuType, Menu menu, MenuItemGroup menuGroup, String menuGroupName, boolean browseOnly) {
        Intent menuItemsIntent = activityStarter.createIntent(MenuItemsActivity.class);
        menuItemsIntent.putExtra("menu", (Parcelable) menu);
        menuItemsIntent.putExtra("menuGroup", (Parcelable) menuGroup);
        menuItemsIntent.putExtra("menuGroupName", menuGroupName);
        menuItemsIntent.putExtra("restaurant", (Parcelable) restaurant);
        menuItemsIntent.putExtra("menuType", menuType);
        menuItemsIntent.putExtra("isBrowseOnly", browseOnly);
        ActivityNav.applyAnimAndStartActivity(activityStarter, menuItemsIntent, ActivityNav.AnimType.SlideFromRightToLeft);
    }

    /**
     * New-architecture menu screen, addressed by internal and external group ids instead of a
     * group object. It also sends plain ids and the company brand next to the full Menu and
     * Restaurant objects.
     */
    public static void gotoMenuItemsNew(ActivityStarter activityStarter, Restaurant restaurant, int menuType, Menu menu, int menuIntGroupId, int menuExtGroupId, boolean browseOnly) {
        Intent menuItemsIntent = activityStarter.createIntent(MenuActivityNew.class);
        menuItemsIntent.putExtra("menu", (Parcelable) menu);
        menuItemsIntent.putExtra("menu_internal_group_id", menuIntGroupId);
        menuItemsIntent.putExtra("menu_external_group_id", menuExtGroupId);
        menuItemsIntent.putExtra("restaurant", (Parcelable) restaurant);
        menuItemsIntent.putExtra("menuType", menuType);


        // These lines call methods on menu and restaurant, so both must be non-null here; the
        // Parcelable extras above would accept null.
        menuItemsIntent.putExtra("menu_id_extra",menu.getId());
        menuItemsIntent.putExtra("restaurant_id_extra",restaurant.getId());
        menuItemsIntent.putExtra("company_brand_extra",(Parcelable) restaurant.getCompanyBrand());
        menuItemsIntent.putExtra("isBrowseOnly", browseOnly);
        ActivityNav.applyAnimAndStartActivity(activityStarter, menuItemsIntent, ActivityNav.AnimType.SlideFromRightToLeft);
    }

    /**
     * Upsell overload. It shows a pairings group inside the items screen, slides up from the
     * bottom, always sets isBrowseOnly to false, and puts no group object.
     */
    public static void gotoMenuItems(ActivityStarter activityStarter, Restaurant restaurant, int menuType, Menu menu, int pairingsGroupId, UpsellTypeEnum.UpsellType upsellType, String menuGroupName) {
        Intent menuItemsIntent = activityStarter.createIntent(MenuItemsActivity.class);
        menuItemsIntent.putExtra("menu", (Parcelable) menu);
        // The cast selects the putExtra(String, Parcelable) overload. A bare null literal matches
        // several putExtra overloads and would not compile.
        menuItemsIntent.putExtra("menuGroup", (Parcelable)null);
        menuItemsIntent.putExtra("menuGroupName", menuGroupName);
        menuItemsIntent.putExtra("pairingsGroupId", pairingsGroupId);
        menuItemsIntent.putExtra("restaurant", (Parcelable) restaurant);
        menuItemsIntent.putExtra("menuType", menuType);
        menuItemsIntent.putExtra("isBrowseOnly", false);
        // The enum is stored by ParcelUtils under UPSELL_TYPE and read back under the same key.
        ParcelUtils.putEnum(menuItemsIntent, "UPSELL_TYPE", upsellType);
        ActivityNav.applyAnimAndStartActivity(activityStarter, menuItemsIntent, AnimType.SlideFromBottomToTop);
    }

    /**
     * Opens the older item detail screen for a single item id within a menu. HAS_DISCOUNT is
     * always sent.
     */
    public static void gotoMenuItemDetail(ActivityStarter activityStarter, Menu menu, int menuItemId, Restaurant restaurant, int menuType, boolean browseOnly, boolean hasDiscount) {
        Intent intent = activityStarter.createIntent(MenuItemDetailActivity.class);
        intent.putExtra("menu", (Parcelable) menu);
        intent.putExtra("menuItemSummaryId", menuItemId);
        intent.putExtra("menuType", menuType);
        intent.putExtra("restaurant", (Parcelable) restaurant);
        intent.putExtra("HAS_DISCOUNT", hasDiscount);
        // isBrowseOnly is only added when it is true; for false the key is left out instead of
        // being stored as false.
        if (browseOnly) {
            intent.putExtra("isBrowseOnly", browseOnly);
        }
        ActivityNav.applyAnimAndStartActivity(activityStarter, intent, ActivityNav.AnimType.SlideFromRightToLeft);
    }

    /**
     * Like gotoMenuItemDetail, but also passes the full MenuItem and starts directly with the
     * options bundle, such as a shared-element transition. It skips the applyAnim helpers, so no
     * PENDING_TRANSITION extra is set and no transition override follows. activityOptionsCompat
     * must be non-null.
     */
    public static void gotoMenuItemDetailV2(ActivityStarter activityStarter, Menu menu, int menuItemId, Restaurant restaurant, int menuType, boolean browseOnly, boolean hasDiscount, MenuItem menuItem, ActivityOptionsCompat activityOptionsCompat) {
        Intent intent = activityStarter.createIntent(MenuItemDetailActivity.class);
        intent.putExtra("menu", (Parcelable) menu);
        intent.putExtra("menuItemSummaryId", menuItemId);
        intent.putExtra("menuType", menuType);
        intent.putExtra("menuItem", (Parcelable) menuItem);
        intent.putExtra("restaurant", (Parcelable) restaurant);
        intent.putExtra("HAS_DISCOUNT", hasDiscount);
        if (browseOnly) {
            intent.putExtra("isBrowseOnly", browseOnly);
        }
        activityStarter.startActivity(intent,activityOptionsCompat.toBundle());
    }

    /**
     * Opens the detail screen for an item that is already in the order. forRemove and forUpdate
     * say whether the item is being removed or changed. isBrowseOnly is never sent from this
     * overload.
     */
    public static void gotoMenuItemDetail(ActivityStarter activityStarter, Menu menu, int menuItemId, Restaurant restaurant, int menuType, OrderMenuItem orderItem, boolean itemsToRemove, boolean itemsToUpdate, boolean hasDiscount) {
        Intent intent = activityStarter.createIntent(MenuItemDetailActivity.class);
        intent.putExtra("menu", (Parcelable) menu);
        intent.putExtra("orderItem", (Parcelable) orderItem);
        intent.putExtra("menuType", menuType);
        intent.putExtra("forRemove", itemsToRemove);
        intent.putExtra("forUpdate", itemsToUpdate);
        intent.putExtra("restaurant", (Parcelable) restaurant);
        intent.putExtra("menuItemSummaryId", menuItemId);
        intent.putExtra("HAS_DISCOUNT", hasDiscount);
        ActivityNav.applyAnimAndStartActivity(activityStarter, intent, ActivityNav.AnimType.SlideFromRightToLeft);
    }

    /**
     * Same editing flow, routed to the new menu screen. The ids it sends come from orderItem: the
     * menu id from getMenuId and the summary id from getMenuItemInternalId. The short item data is
     * mapped from orderItem's MenuItem by MenuItemMapper, so orderItem and restaurant must be
     * non-null.
     */
    public static void gotoMenuItemDetailNew(ActivityStarter activityStarter, Menu menu, int menuItemId, Restaurant restaurant, int menuType, OrderMenuItem orderItem, boolean itemsToRemove, boolean itemsToUpdate, boolean hasDiscount) {
        Intent intent = activityStarter.createIntent(MenuActivityNew.class);

        intent.putExtra("menu_id_extra",orderItem.getMenuId());
        intent.putExtra("orderItem", (Parcelable) orderItem);
        intent.putExtra("restaurant", (Parcelable) restaurant);
        intent.putExtra("menuType", menuType);
        intent.putExtra("forRemove", itemsToRemove);
        intent.putExtra("forUpdate", itemsToUpdate);
        intent.putExtra("restaurant_id_extra",restaurant.getId());
        intent.putExtra("company_brand_extra",(Parcelable) restaurant.getCompanyBrand());
        intent.putExtra("menuItemSummaryId", orderItem.getMenuItemInternalId());
        intent.putExtra("menu_item_short_data_extra",new MenuItemMapper().toMenuItemNew(orderItem.getMenuItem()));
        intent.putExtra("HAS_DISCOUNT", hasDiscount);
        ActivityNav.applyAnimAndStartActivity(activityStarter, intent, ActivityNav.AnimType.SlideFromRightToLeft);
    }

    /**
     * Shows a special event as an item in the new menu screen. No Menu is sent. The full item data
     * is built from the event by MenuItemFullMapper.toOldMenuItem, the short data by
     * MenuItemMapper, and isSpecial is set to true.
     */
    public static void gotoDetailNew(ActivityStarter activityStarter, Restaurant restaurant, int menuType, int menuItemId, boolean hasDiscount,SpecialEvent specialEvent) {
        Intent intent = activityStarter.createIntent(MenuActivityNew.class);
        intent.putExtra("menu", (Parcelable)null);

        intent.putExtra("menuItemSummaryId", menuItemId);

        intent.putExtra("restaurant", (Parcelable) restaurant);
        intent.putExtra("menuType", menuType);

        intent.putExtra("restaurant_id_extra",restaurant.getId());
        intent.putExtra("company_brand_extra",(Parcelable) restaurant.getCompanyBrand());
        intent.putExtra("menu_item_full_data_extra",(Parcelable) new MenuItemFullMapper().toOldMenuItem(specialEvent));
        intent.putExtra("menu_item_short_data_extra",new MenuItemMapper().toMenuItemNew(specialEvent));

        intent.putExtra("isSpecial",true);

        intent.putExtra("HAS_DISCOUNT", hasDiscount);
        ActivityNav.applyAnimAndStartActivity(activityStarter, intent, ActivityNav.AnimType.SlideFromRightToLeft);
    }

    /**
     * Same as the SpecialEvent overload, except that the MenuItemDetails already holds the full
     * data, so it is put in unchanged; only the short data is mapped.
     */
    public static void gotoDetailNew(ActivityStarter activityStarter, Restaurant restaurant, int menuType, int menuItemId, boolean hasDiscount,MenuItemDetails menuItemDetails) {
        Intent intent = activityStarter.createIntent(MenuActivityNew.class);
        intent.putExtra("menu", (Parcelable)null);

        intent.putExtra("menuItemSummaryId", menuItemId);

        intent.putExtra("restaurant", (Parcelable) restaurant);
        intent.putExtra("menuType", menuType);

        intent.putExtra("restaurant_id_extra",restaurant.getId());
        intent.putExtra("company_brand_extra",(Parcelable) restaurant.getCompanyBrand());
        intent.putExtra("menu_item_full_data_extra",(Parcelable) menuItemDetails);
        intent.putExtra("menu_item_short_data_extra",new MenuItemMapper().toMenuItemNew(menuItemDetails));

        intent.putExtra("isSpecial",true);

        intent.putExtra("HAS_DISCOUNT", hasDiscount);
        ActivityNav.applyAnimAndStartActivity(activityStarter, intent, ActivityNav.AnimType.SlideFromRightToLeft);
    }

    /**
     * Special item in the older detail screen. Only the id, restaurant and isSpecial are sent,
     * with a null menu and no item object.
     */
    public static void gotoSpecialDetail(ActivityStarter activityStarter, Restaurant restaurant, int menuType, int menuItemId, boolean hasDiscount) {
        Intent intent = activityStarter.createIntent(MenuItemDetailActivity.class);
        intent.putExtra("menu", (Parcelable)null);
        intent.putExtra("menuItemSummaryId", menuItemId);
        intent.putExtra("menuType", menuType);
        intent.putExtra("restaurant", (Parcelable) restaurant);
        intent.putExtra("isSpecial", true);
        intent.putExtra("HAS_DISCOUNT", hasDiscount);
        ActivityNav.applyAnimAndStartActivity(activityStarter, intent, ActivityNav.AnimType.SlideFromRightToLeft);
    }

    // flag bits: 1 = browse only, 2 = updating an existing order item
    public static void gotoMenuItemOptions2(ActivityStarter activityStarter, int requestCode, Restaurant restaurant, int menuType, MenuItem menuItem, PageEnum.PageType pageType, Integer optionNum, OrderMenuItem orderItem, boolean browseOnly) {
        // This overload never sets bit 2: browseOnly true gives FLAGS 1, false gives 0.
        int flags = browseOnly ? 1 : 0;
        gotoMenuItemOptions(activityStarter, requestCode, restaurant, menuType, menuItem, pageType, optionNum, orderItem, flags);
    }

    /**
     * Builds the flag bits from the two booleans. For example, browseOnly false and updating true
     * gives 0 | 2 = 2, and both true gives 3.
     */
    public static void gotoMenuItemOptions(ActivityStarter activityStarter, int requestCode, Restaurant restaurant, int menuType, MenuItem menuItem, PageEnum.PageType pageType, Integer optionNum, OrderMenuItem orderItem, boolean browseOnly, boolean updating) {
        int flags = browseOnly ? 1 : 0;
        if (updating)
            flags |= 2;
        gotoMenuItemOptions(activityStarter, requestCode, restaurant, menuType, menuItem, pageType, optionNum, orderItem, flags);
    }

    /**
     * Two-starter variant. activityStarter builds the intent and supplies the cache manager, so it
     * has to be a BaseActivity; mFragmentStarter performs the start, so the result returns to it.
     */
    public static void gotoMenuItemOptions(ActivityStarter activityStarter, ActivityStarter mFragmentStarter, int requestCode, Restaurant restaurant, int menuType, MenuItem menuItem, PageEnum.PageType pageType, Integer optionNum, OrderMenuItem orderItem, boolean browseOnly, boolean updating) {
        int flags = browseOnly ? 1 : 0;
        if (updating)
            flags |= 2;
        gotoMenuItemOptions(activityStarter, mFragmentStarter, requestCode, restaurant, menuType, menuItem, pageType, optionNum, orderItem, flags);
    }

    /**
     * Opens the older options screen for a result. The order item is not put in this intent; it
     * only reaches the screen through the cache manager. AnimType.Default means a plain
     * startActivityForResult on mFragmentStarter. The request code is also copied into the intent
     * under RESTAURANT_ID.
     */
    public static void gotoMenuItemOptions(ActivityStarter activityStarter, ActivityStarter mFragmentStarter, int requestCode, Restaurant restaurant, int menuType, MenuItem menuItem, PageEnum.PageType pageType, Integer optionNum, OrderMenuItem orderItem, int flags) {
        Intent intent = activityStarter.createIntent(MenuItemOptionsActivity.class);
        intent.putExtra("menuItem", (Parcelable) menuItem);
        intent.putExtra("restaurant", (Parcelable) restaurant);
        intent.putExtra("menuType", menuType);
        intent.putExtra("FLAGS", flags);
        intent.putExtra("RESTAURANT_ID", requestCode);
        if (pageType != null) {
            // The page type is sent as its ordinal, so reordering the PageType constants changes
            // the number the receiver decodes. A null pageType leaves the key out.
            intent.putExtra("pageType", pageType.ordinal());
        }
        ((BaseActivity) activityStarter).getCacheManager().storeExtraOrderMenuItem(orderItem);
        // optionNum is a boxed Integer, so null can stand for "no option"; in that case
        // optionNumber is left out rather than sent as 0.
        if (optionNum != null) {
            intent.putExtra("optionNumber", optionNum);
        }
        applyAnimAndStartActivityForResult(mFragmentStarter, intent, requestCode, AnimType.Default);
    }

    /**
     * With int flags and no activity class, this overload opens MenuItemOptionsTileActivity, the
     * same screen gotoTileMenuItemOptions opens.
     */
    public static void gotoMenuItemOptions(ActivityStarter activityStarter, int requestCode, Restaurant restaurant, int menuType, MenuItem menuItem, PageEnum.PageType pageType, Integer optionNum, OrderMenuItem orderItem, int flags) {
        gotoMenuItemOptions(activityStarter, requestCode, restaurant, menuType, menuItem, pageType, optionNum, orderItem, flags, MenuItemOptionsTileActivity.class);
    }

    public static void gotoTileMenuItemOptions(ActivityStarter activityStarter, int requestCode, Restaurant restaurant, int menuType, MenuItem menuItem, PageEnum.PageType pageType, Integer optionNum, OrderMenuItem orderItem, int flags) {
        gotoMenuItemOptions(activityStarter, requestCode, restaurant, menuType, menuItem, pageType, optionNum, orderItem, flags, MenuItemOptionsTileActivity.class);
    }

    /**
     * Shared builder for the tile options screen or any other class passed in. restaurant and
     * menuItem are taken as plain Parcelables, so any parcelable model fits. orderItem goes both
     * into the intent and into the cache manager. The screen starts for a result directly, with no
     * PENDING_TRANSITION extra and no animation override.
     */
    public static void gotoMenuItemOptions(ActivityStarter activityStarter, int requestCode, Parcelable restaurant, int menuType, Parcelable menuItem, PageEnum.PageType pageType, Integer optionNum, OrderMenuItem orderItem, int flags, Class<?> activityClass) {
        Intent intent = activityStarter.createIntent(activityClass);
        intent.putExtra("menuItem", menuItem);
        intent.putExtra("restaurant", restaurant);
        intent.putExtra("orderItem", (Parcelable) orderItem);
        intent.putExtra("menuType", menuType);
        intent.putExtra("FLAGS", flags);
        intent.putExtra("RESTAURANT_ID", requestCode);
        if (pageType != null) {
            intent.putExtra("pageType", pageType.ordinal());
        }
        ((BaseActivity) activityStarter).getCacheManager().storeExtraOrderMenuItem(orderItem);
        if (optionNum != null) {
            intent.putExtra("optionNumber", optionNum);
        }
        activityStarter.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the offers picker for a result, passing the restaurant and its card offers, with a
     * plain start.
     */
    public static void gotoOffersScreen(ActivityStarter activityStarter, int requestCode, Restaurant restaurant, CardOffers cardOffers) {
        Intent intent = activityStarter.createIntent(ChooseOffersActivity.class);
        intent.putExtra("restaurant", (Parcelable) restaurant);
        intent.putExtra("EXTRA_OFFERS", (Parcelable) cardOffers);
        intent.putExtra("menuType", MENU_TYPE_NONE);

        applyAnimAndStartActivityForResult(activityStarter, intent, requestCode, AnimType.Default);
    }

    /**
     * Opens an ordering screen. The target class and menuType can be replaced by the dine-in
     * choice. Example: a take-out menuType with no check-in keeps the class passed in; a
     * checked-in guest at a restaurant whose in-restaurant order flag is true gets
     * DineInOrderActivity and MENU_TYPE_DINE_IN; if that flag is false, the passed class stays
     * even for a checked-in guest.
     */
    public static void gotoOrder(ActivityStarter activityStarter, Restaurant restaurant, int menuType, boolean forceTimePickerDisplay,
                                 boolean forceAddressPickerDisplay, Class<?> activityClass) {
        // restaurant and its preferences must be non-null, because getInRestaurantOrderFlag is
        // called on them below.
        RestaurantPreference restoPrefs = restaurant.getPreferences();
        // The check-in state comes from the BaseActivity's order manager, so the starter must be a
        // BaseActivity.
        boolean isCheckedIn = ((BaseActivity) activityStarter).getOrderManager().isCheckedIn(restaurant);
        // checked-in guests (or the in-restaurant menu) order through the dine-in screen
        if ((isCheckedIn || menuType == MENU_TYPE_DINE_IN) && restoPrefs.getInRestaurantOrderFlag()) {
            activityClass = DineInOrderActivity.class;
            menuType = MENU_TYPE_DINE_IN;
        }

        Intent intent = activityStarter.createIntent(activityClass);
        intent.putExtra("menuType", menuType);
        intent.putExtra("restaurant", (Parcelable) restaurant);
        // Both force flags are only put when true, so a false value leaves the key absent.
        if (forceTimePickerDisplay) {
            intent.putExtra("FORCE_TIME_PICKER_DISPLAY", forceTimePickerDisplay);
        }
        if (forceAddressPickerDisplay) {
            intent.putExtra("FORCE_ADDRESS_PICKER_DISPLAY", forceAddressPickerDisplay);
        }

        // The origin is tested in this order and at most one marker is set. A starter that is
        // neither screen gets neither FROM_RESTAURANT_DETAILS nor FROM_HISTORY.
        if (activityStarter instanceof RestaurantDetailActivity) {
            intent.putExtra("FROM_RESTAURANT_DETAILS", true);
        } else if (activityStarter instanceof OrderHistoryActivity) {
            intent.putExtra("FROM_HISTORY", true);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityNav.applyAnimAndStartActivity(activityStarter, intent, AnimType.SlideFromRightToLeft);
    }

    /**
     * Opens restaurant details straight from an Activity, without an ActivityStarter. The app-wide
     * IsNewSearchBrowsing flag chooses between RestaurantDetailNewActivity and DetailActivity.
     * restaurant must actually be a Restaurant, because it is cast to read the favourite flag.
     * With isUsePicForTransition, the given view is animated as a shared element.
     */
    public static void showRestaurantDetails(Activity activityStarter, Parcelable restaurant, View sharedOrderImageView, boolean isUsePicForTransition) {
        Intent intent;

        if (!TacitApp.getInstance(activityStarter).IsNewSearchBrowsing) {
            intent = new Intent(activityStarter, RestaurantDetailNewActivity.class);
            intent.putExtra("menuType", MENU_TYPE_NONE);
            intent.putExtra("restaurant", restaurant);
            intent.putExtra("favorite_flag", ((Restaurant) restaurant).isFavoriteFlag());

            if (isUsePicForTransition) {
                List<Pair<View, String>> pairs = new ArrayList<>();
                // The target screen's shared view has to carry the transition name tNameHolder for
                // the image to animate between the screens.
                Pair<View, String> imagePair = Pair.create(sharedOrderImageView, "tNameHolder");
                Pair<View, String>[] sharedElements;

                // Scene transitions and the status bar background view exist from Lollipop on.
                // Listing the status bar background as a shared element keeps it in the
                // transition. It is only added when the view is found.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    final View statusBar = activityStarter.findViewById(android.R.id.statusBarBackground);
                    if (statusBar != null) {
                        pairs.add(Pair.create(statusBar, Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME));
                    }
                }
                pairs.add(imagePair);
                // Creating a generic array this way is an unchecked conversion; the elements are
                // the Pair objects collected above.
                sharedElements = pairs.toArray(new Pair[pairs.size()]);

                ActivityOptionsCompat compat =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(activityStarter, sharedElements);
                ActivityCompat.startActivity(activityStarter, intent, compat.toBundle());
            } else {
                // A null options bundle gives a normal start with no scene transition.
                ActivityCompat.startActivity(activityStarter, intent, null);
            }

        } else {
            // Branch for the new search browsing. It uses the same extras and shared image name
            // but never adds the status bar pair.
            intent = new Intent(activityStarter, DetailActivity.class);
            intent.putExtra("restaurant", restaurant);
            intent.putExtra("menuType", MENU_TYPE_NONE);
            intent.putExtra("favorite_flag", ((Restaurant) restaurant).isFavoriteFlag());

            if (isUsePicForTransition) {
                List<Pair<View, String>> pairs = new ArrayList<>();
                Pair<View, String> imagePair = Pair.create(sharedOrderImageView, "tNameHolder");
                Pair<View, String>[] sharedElements;

                pairs.add(imagePair);
                sharedElements = pairs.toArray(new Pair[pairs.size()]);

                ActivityOptionsCompat compat =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(activityStarter, sharedElements);
                ActivityCompat.startActivity(activityStarter, intent, compat.toBundle());
            } else {
                ActivityCompat.startActivity(activityStarter, intent, null);
            }


        }

    }

    /**
     * Opens the card entry screen for a result, configured with card.io option keys: expiry, CVV,
     * postal code and cardholder name are all required, and logos are hidden. The update flag is
     * only sent when it is true.
     */
    public static void gotoCreditCardScanner(ActivityStarter activityStarter, int requestCode, String cardIOToken, boolean isForUpddate) {
        Intent scanIntent = activityStarter.createIntent(DataEntryActivity.class);
        if (isForUpddate)
            scanIntent.putExtra("extra_update_card", isForUpddate);
        scanIntent.putExtra("io.card.payment.requireExpiry", true);
        scanIntent.putExtra("io.card.payment.requireCVV", true);
        scanIntent.putExtra("io.card.payment.requirePostalCode", true);
        scanIntent.putExtra("io.card.payment.requireCardholderName", true);

        scanIntent.putExtra("io.card.payment.restrictPostalCodeToNumericOnly", true);
        scanIntent.putExtra("io.card.payment.useCardIOLogo", false);
        scanIntent.putExtra("io.card.payment.hideLogo", true);
        scanIntent.putExtra("io.card.payment.intentSenderIsPayPal", false);
        scanIntent.putExtra("io.card.payment.restrictPostalCodeToNumericOnly", false);

        scanIntent.putExtra("io.card.payment.suppressManual", false);
        scanIntent.putExtra("io.card.payment.suppressManual", false);

        applyAnimAndStartActivityForResult(activityStarter, scanIntent, requestCode, AnimType.Default);
    }

    /**
     * Starts the card.io scanner itself with the same required fields. suppressManual is true
     * here, so the manual-entry option is turned off, unlike the entry screen above.
     */
    public static void gotoCreditCard(ActivityStarter activityStarter, int requestCode, String cardIOToken) {
        Intent scanIntent = activityStarter.createIntent(CardIOActivity.class);

        scanIntent.putExtra("io.card.payment.requireExpiry", true);
        scanIntent.putExtra("io.card.payment.requireCVV", true);
        scanIntent.putExtra("io.card.payment.requirePostalCode", true);
        scanIntent.putExtra("io.card.payment.requireCardholderName", true);

        scanIntent.putExtra("io.card.payment.useCardIOLogo", false);
        scanIntent.putExtra("io.card.payment.hideLogo", true);
        scanIntent.putExtra("io.card.payment.intentSenderIsPayPal", false);

        scanIntent.putExtra("io.card.payment.suppressManual", true);

        applyAnimAndStartActivityForResult(activityStarter, scanIntent, requestCode,AnimType.Default);
    }

    /**
     * Opens the checked-in guest list for a table order. The same from_middle/to_middle pair is
     * used both as the PENDING_TRANSITION extra and as the immediate override, instead of going
     * through the applyAnim helpers.
     */
    public static void gotoCheckedInGuests(ActivityStarter activityStarter, Restaurant restaurant, int tableOrderId) {
        Intent intent = activityStarter.createIntent(CheckInActivity.class)
                .putExtra("restaurant", (Parcelable) restaurant)
                .putExtra("TABLE_ORDER_ID", tableOrderId);
        intent.putExtra("PENDING_TRANSITION", new PendingTransition(R.anim.from_middle, R.anim.to_middle));
        activityStarter.startActivity(intent);
        activityStarter.overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
    }

    /**
     * Opens the first QR scanner for a result; the caller chooses the animation and whether manual
     * code entry is allowed.
     */
    public static void gotoQRCodeScanner(ActivityStarter activityStarter, int requestCode, boolean allowManualEntry, AnimType animType) {
        Intent intent = activityStarter.createIntent(QRCodeScannerActivity.class);
        intent.putExtra("ALLOW_MANUAL_ENTRY", allowManualEntry);
        applyAnimAndStartActivityForResult(activityStarter, intent, requestCode, animType);
    }
    /**
     * Same as gotoQRCodeScanner, but opens QRCodeScannerActivity2.
     */
    public static void gotoQRCodeScanner2(ActivityStarter activityStarter, int requestCode, boolean allowManualEntry, AnimType animType) {
        Intent intent = activityStarter.createIntent(QRCodeScannerActivity2.class);
        intent.putExtra("ALLOW_MANUAL_ENTRY", allowManualEntry);
        applyAnimAndStartActivityForResult(activityStarter, intent, requestCode, animType);
    }

    /**
     * Opens an order summary screen with the whole pending order: items, payment, table check,
     * address, table reference and promo code.
     */
    public static void gotoOrderSummary(ActivityStarter activityStarter, Restaurant restaurant, int menuType, ArrayList<OrderMenuItem> orderMenuItems, Address deliveryAddress, String tableRef, String promoCode,
                                        Restaurant.PaymentType paymentType, String maskedCard, double deliveryCharge, TableCheck tableCheck, String processingMessage, boolean autoConfirmOrder, boolean isDelayed, Class<?> activityClass) {
        // auto-confirm is disabled: the transparent summary screen is never used
        autoConfirmOrder = false;
        Intent intent = activityStarter.createIntent(autoConfirmOrder ? TransparentOrderSummaryActivity.class : activityClass)
                .putExtra("menuType", menuType)
                .putExtra("restaurant", (Parcelable) restaurant)
                .putExtra("paymentType", (Parcelable) paymentType)
                .putExtra("maskedCard", maskedCard)
                .putExtra("TABLE_CHECK", (Parcelable) tableCheck)
                .putExtra("DELIVERY_ADDRESS", (Parcelable) deliveryAddress)
                .putExtra("TABLE_REF", tableRef)
                .putExtra("PROMO_CODE", promoCode)
                .putExtra("orderMenuItems", orderMenuItems)
                .putExtra("EXTRA_ORDER_LEAD_TIME", isDelayed);
        // A negative delivery charge means "none": for example, -1 leaves DELIVERY_CHARGE out,
        // while 0.0 is still sent.
        if (deliveryCharge >= 0) {
            intent.putExtra("DELIVERY_CHARGE", deliveryCharge);
        }
        // A null or empty processing message is left out entirely.
        if (!TextUtils.isEmpty(processingMessage)) {
            intent.putExtra("PROCESSING_MESSAGE", processingMessage);
        }

        applyAnimAndStartActivity(activityStarter, intent, AnimType.SlideFromRightToLeft);
    }

    /**
     * Same as the other gotoOrderSummary, and also passes the loyalty card balance under
     * EXTRA_LOYALTY_CARD_BALANC.
     */
    public static void gotoOrderSummary(ActivityStarter activityStarter, Restaurant restaurant, int menuType, ArrayList<OrderMenuItem> orderMenuItems, Address deliveryAddress, String tableRef, String promoCode,
                                        Restaurant.PaymentType paymentType, String maskedCard, double deliveryCharge, TableCheck tableCheck, String processingMessage, boolean autoConfirmOrder, LoyaltyCardBalance balance, boolean isDelayed, Class<?> activityClass) {
        // auto-confirm is disabled: the transparent summary screen is never used
        autoConfirmOrder = false;
        Intent intent = activityStarter.createIntent(autoConfirmOrder ? TransparentOrderSummaryActivity.class : activityClass)
                .putExtra("menuType", menuType)
                .putExtra("restaurant", (Parcelable) restaurant)
                .putExtra("paymentType", (Parcelable) paymentType)
                .putExtra("maskedCard", maskedCard)
                .putExtra("TABLE_CHECK", (Parcelable) tableCheck)
                .putExtra("DELIVERY_ADDRESS", (Parcelable) deliveryAddress)
                .putExtra("TABLE_REF", tableRef)
                .putExtra("PROMO_CODE", promoCode)
                .putExtra("orderMenuItems", orderMenuItems)
                .putExtra("EXTRA_LOYALTY_CARD_BALANC", (Parcelable) balance)
                .putExtra("EXTRA_ORDER_LEAD_TIME", isDelayed);

        if (deliveryCharge >= 0) {
            intent.putExtra("DELIVERY_CHARGE", deliveryCharge);
        }

        if (!TextUtils.isEmpty(processingMessage)) {
            intent.putExtra("PROCESSING_MESSAGE", processingMessage);
        }

        applyAnimAndStartActivity(activityStarter, intent, AnimType.SlideFromRightToLeft);
    }

    /**
     * Opens an existing table order, always as dine-in.
     */
    public static void gotoTableOrder(ActivityStarter activityStarter, Restaurant restaurant, TableOrder tableOrder) {
        Intent intent = activityStarter.createIntent(TableOrderActivity.class)
                .putExtra("restaurant", (Parcelable) restaurant)
                .putExtra("menuType", MENU_TYPE_DINE_IN)
                .putExtra("TABLE_ORDER", (Parcelable) tableOrder);

        applyAnimAndStartActivity(activityStarter, intent, ActivityNav.AnimType.SlideFromRightToLeft);
    }

    /**
     * Opens the table order summary for the checked items. menuType is always MENU_TYPE_DINE_IN,
     * and displayMode is passed through as DISPLAY_MODE.
     */
    public static void gotoTableOrderSummary(ActivityStarter activityStarter, Restaurant restaurant, TableOrder tableOrder, ArrayList<OrderMenuItem> checkedItems, int displayMode, Restaurant.PaymentType paymentType, String maskedCard, TableCheck tableCheck, boolean autoConfirmOrder) {
        // auto-confirm is disabled: the transparent summary screen is never used
        autoConfirmOrder = false;
        Intent intent = activityStarter.createIntent(autoConfirmOrder ? TransparentTableOrderSummaryActivity.class : TableOrderSummaryActivity.class)
                .putExtra("menuType", MENU_TYPE_DINE_IN)
                .putExtra("restaurant", (Parcelable) restaurant)
                .putExtra("paymentType", (Parcelable) paymentType)
                .putExtra("maskedCard", maskedCard)
                .putExtra("TABLE_CHECK", (Parcelable) tableCheck)
                .putExtra("DISPLAY_MODE", displayMode)
                .putExtra("TABLE_ORDER", (Parcelable) tableOrder)
                .putExtra("CHECKED_ITEMS", checkedItems);

        // Because autoConfirmOrder is false at this point, the animation is always
        // SlideFromRightToLeft.
        applyAnimAndStartActivity(activityStarter, intent, autoConfirmOrder ? AnimType.Default : AnimType.SlideFromRightToLeft);
    }

    /**
     * Opens one restaurant's order history with CLEAR_TOP, so an existing history screen is
     * reused.
     */
    public static void gotoOrderHistory(ActivityStarter activityStarter, Restaurant restaurant) {
        Intent intent = activityStarter.createIntent(OrderHistoryActivity.class);
        intent.putExtra("restaurant", (Parcelable) restaurant);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        ActivityNav.applyAnimAndStartActivity(activityStarter, intent, AnimType.SlideFromRightToLeft);
    }

    /**
     * Opens the order list across all restaurants, with CLEAR_TOP.
     */
    public static void gotoOrderTransactionHistory(ActivityStarter activityStarter) {
        Intent intent = activityStarter.createIntent(OrdersActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        ActivityNav.applyAnimAndStartActivity(activityStarter, intent, AnimType.SlideFromRightToLeft);
    }

    /**
     * Opens the profile screen with tab_index 1, reusing an existing profile screen through
     * CLEAR_TOP.
     */
    public static void gotoDeliveryAddressesFragment(ActivityStarter activityStarter) {
        Intent intent = activityStarter.createIntent(ProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tab_index", 1);
        applyAnimAndStartActivity(activityStarter, intent, ActivityNav.AnimType.SlideFromRightToLeft);
    }

    /**
     * restaurant is optional here: when it is null, the key is left out and the share screen opens
     * without one.
     */
    public static void gotoShareWithFriends(ActivityStarter activityStarter, Restaurant restaurant) {
        Intent intent = activityStarter.createIntent(ShareWithFriendsActivity.class);
        if (restaurant != null) {
            intent.putExtra("restaurant", (Parcelable) restaurant);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        ActivityNav.applyAnimAndStartActivity(activityStarter, intent, AnimType.SlideFromBottomToTop);
    }

    /**
     * Opens the payment screen without expecting a result.
     */
    public static void gotoPayment(ActivityStarter activityStarter) {
        Intent intent = activityStarter.createIntent(PaymentActivity.class);
        applyAnimAndStartActivity(activityStarter, intent, AnimType.SlideFromRightToLeft);
    }

    /**
     * Request code REQUEST_CODE_PAYMENT_CHANGE is also used by gotoPaymentForSwitch, so a caller
     * that opens both cannot tell their results apart by code.
     */
    public static void gotoPaymentForResult(ActivityStarter activityStarter) {
        // The result comes back to the starter's onActivityResult with
        // REQUEST_CODE_PAYMENT_CHANGE.
        Intent intent = activityStarter.createIntent(PaymentActivity.class);
        applyAnimAndStartActivityForResult(activityStarter, intent, REQUEST_CODE_PAYMENT_CHANGE, AnimType.SlideFromRightToLeft);
    }

    /**
     * Opens the payment screen to switch methods. It passes the current type and the allowed
     * types, and adds the membership only when it is non-null.
     */
    public static void gotoPaymentForSwitch(ActivityStarter activityStarter, Restaurant.PaymentType paymentType, List<Restaurant.PaymentType> supportedPaymentTypes, CustomerMembership membership) {
        Intent intent = activityStarter.createIntent(PaymentActivity.class);
        intent.putExtra("selected_payment_type_extra", (Parcelable) paymentType);
        // The list is copied into an ArrayList because putExtra takes a concrete serializable
        // list, not the List interface. supportedPaymentTypes must be non-null, or the copy
        // throws.
        intent.putExtra("supported_payment_types_extra", new ArrayList<>(supportedPaymentTypes));
        if (membership != null) {
            intent.putExtra("membership_extra", membership);
        }
        applyAnimAndStartActivityForResult(activityStarter, intent, REQUEST_CODE_PAYMENT_CHANGE, AnimType.SlideFromRightToLeft);
    }

    /**
     * Opens the dietary filter screen for a result with the given request code.
     */
    public static void gotoDietaryFilters(ActivityStarter activityStarter, int requestCode) {
        Intent intent = activityStarter.createIntent(DietaryFilterActivity.class);
        applyAnimAndStartActivityForResult(activityStarter, intent, requestCode, AnimType.SlideFromRightToLeft);

    }

    /**
     * Opens the preferences screen without expecting a result.
     */
    public static void gotoMyPreferences(ActivityStarter activityStarter) {
        Intent intent = activityStarter.createIntent(MyPreferencesActivity.class);
        applyAnimAndStartActivity(activityStarter, intent, AnimType.SlideFromRightToLeft);
    }

    /**
     * Opens the features screen without expecting a result.
     */
    public static void gotoFeatures(ActivityStarter activityStarter) {
        Intent intent = activityStarter.createIntent(FeaturesActivity.class);
        applyAnimAndStartActivity(activityStarter, intent, AnimType.SlideFromRightToLeft);
    }

    /**
     * Guarded entry point. It only opens the receipt when tableCheck is non-null, its total is at
     * least 0, and no ReceiptActivity is active. For example, a total of -1 or an open receipt
     * does nothing. It passes closed false and empty loyalty strings, which the full overload then
     * leaves out.
     */
    public static void gotoReceipt(ActivityStarter activityStarter, int menuType, Restaurant restaurant, boolean payForOwnItems, TableOrder tableOrder, ArrayList<OrderMenuItem> checkedItems, Restaurant.PaymentType paymentType, TableCheck tableCheck, Class<?> activityClass) {
        if (tableCheck != null && tableCheck.getTotalAmount() >= 0
                && !ReceiptActivity.active)
            gotoReceipt(activityStarter, menuType, restaurant, payForOwnItems, tableOrder, checkedItems, paymentType, tableCheck, false, "", "", activityClass);
    }

    /**
     * Loyalty entry point. The only guard is the active flag, so tableCheck may be null here;
     * closed is always false.
     */
    public static void gotoReceipt(ActivityStarter activityStarter, int menuType, Restaurant restaurant, boolean payForOwnItems, TableOrder tableOrder, ArrayList<OrderMenuItem> checkedItems, Restaurant.PaymentType paymentType, TableCheck tableCheck, String loyalty, String availableBalance, Class<?> activityClass) {
        if (!ReceiptActivity.active)
            gotoReceipt(activityStarter, menuType, restaurant, payForOwnItems, tableOrder, checkedItems, paymentType, tableCheck, false, loyalty, availableBalance, activityClass);
    }

    /**
     * Builds and starts the receipt intent with no guard of its own, so a receipt may open even
     * while another is active.
     */
    public static void gotoReceipt(ActivityStarter activityStarter, int menuType, Restaurant restaurant, boolean payForOwnItems, TableOrder tableOrder, ArrayList<OrderMenuItem> checkedItems, Restaurant.PaymentType paymentType, TableCheck tableCheck, boolean closed, String loyalty, String availableBalance, Class<?> activityClass) {
        Intent intent = activityStarter.createIntent(activityClass)
                .putExtra("menuType", menuType)
                .putExtra("paymentType", (Parcelable) paymentType)
                .putExtra("restaurant", (Parcelable) restaurant)
                .putExtra("PAY_FOR_OWN_ITEMS", payForOwnItems)
                .putExtra("TABLE_CHECK", (Parcelable) tableCheck)
                .putExtra("TABLE_ORDER", (Parcelable) tableOrder)
                .putExtra("CHECKED_ITEMS", checkedItems)
                .putExtra("ORDER_CLOSED", closed);
        // Each loyalty string is only added when it is neither null nor empty, so the two-argument
        // callers that pass "" send neither key.
        if (loyalty != null && !loyalty.isEmpty()) {
            intent.putExtra("EXTRA_LOYALTY_REDEEMED_POINTS",loyalty);
        }
        if (availableBalance != null && !availableBalance.isEmpty()) {
            intent.putExtra("EXTRA_LOYALTY_AVAILABLE_POINTS",availableBalance);
        }

        applyAnimAndStartActivity(activityStarter, intent, ActivityNav.AnimType.SlideFromRightToLeft);

    }

    /**
     * Opens a past order's receipt for a result. Only the first customer seating is read, so the
     * order must have at least one seating or get(0) throws.
     */
    public static void gotoReceiptForHistory(ActivityStarter activityStarter, int menuType, Restaurant restaurant, TableOrder tableOrder) {
        List<OrderMenuItem> orderMenuItems = tableOrder.getCustomerSeatings().get(0).getOrderMenuItems();
        OrderType orderType = tableOrder.getOrderType();
        boolean allowreorder = false;
        // Reorder is offered only for take-out, delivery and in-restaurant quick orders; every
        // other order type, or a null type, keeps allowreorder false.
        if (orderType == OrderType.TakeOutOrder ||
                orderType == OrderType.DeliveryOrder ||
                orderType == OrderType.InRestaurantQuickOrder) {
            allowreorder = true;
        }
        if (allowreorder) {
            // The history list is handed to the calling screen before the loop below clears each
            // item's MenuItem. Any starter that is not an OrderHistoryActivity is cast to
            // OrdersActivity, so it has to be one of those two.
            if (activityStarter instanceof OrderHistoryActivity) {
                ((OrderHistoryActivity) activityStarter).setOrderMenuItems(orderMenuItems, menuType, restaurant);
            } else {
                ((OrdersActivity) activityStarter).setOrderMenuItems(orderMenuItems, menuType, restaurant);
            }
        }
        tableOrder.getCustomerSeatings().get(0).setOrderMenuItems(orderMenuItems);
        // menu items are dropped before the order is parcelled into the intent
        for (OrderMenuItem orderMenuItem : orderMenuItems)
            orderMenuItem.setMenuItem(null);

        Intent intent = activityStarter.createIntent(ReceiptActivity.class)
                .putExtra("TABLE_ORDER", (Parcelable) tableOrder)
                .putExtra("menuType", menuType)
                .putExtra("allowreorder", allowreorder)
                .putExtra("restaurant", (Parcelable) restaurant)
                .putExtra("FROM_HISTORY",true);
        // The receipt starts for a result with request code REQUEST_CODE_RECEIPT, which the history
        // screen must match in onActivityResult.
        applyAnimAndStartActivityForResult(activityStarter, intent, REQUEST_CODE_RECEIPT,AnimType.SlideFromRightToLeft);
    }

    /**
     * Opens the feedback screen for a restaurant by its id, so restaurant must be non-null.
     */
    public static void gotoRestaurantFeedback(ActivityStarter activityStarter, Restaurant restaurant) {
        Intent intent = activityStarter.createIntent(FeedbackActivity.class);
        intent.putExtra("RESTAURANT_ID", restaurant.getId());

        applyAnimAndStartActivity(activityStarter, intent, AnimType.SlideFromRightToLeft);
    }

    /**
     * Same as the other gotoRestaurantFeedback, and also names the order being rated under
     * TABLE_ORDER_ID.
     */
    public static void gotoRestaurantFeedback(ActivityStarter activityStarter, Restaurant restaurant, int orderId) {
        Intent intent = activityStarter.createIntent(FeedbackActivity.class);
        intent.putExtra("RESTAURANT_ID", restaurant.getId());
        intent.putExtra("TABLE_ORDER_ID", orderId);

        applyAnimAndStartActivity(activityStarter, intent, AnimType.SlideFromRightToLeft);
    }

    /**
     * Opens the app's store page. One platform value uses a formatted web address. Otherwise it
     * first tries the market: scheme, which a store app handles, and falls back to the store's web
     * page when no activity can handle that intent.
     */
    public static void gotoAppStore(Activity activity) {
        if (TacitApp.getInstance(activity).getPlatform() == Platform.BlackBerry) {
            // The %d placeholder needs BLACKBERRY_APP_ID to be an integer type; otherwise
            // String.format throws an IllegalFormatConversionException.
            final String BB_APP_WORL_URLFMT = "http://appworld.blackberry.com/webstore/content/%d/";
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(BB_APP_WORL_URLFMT, BLACKBERRY_APP_ID))));
        } else {
            String appPackageName = activity.getPackageName();
            try {
                // If no installed app handles market: links, startActivity throws
                // ActivityNotFoundException and the catch opens the web page instead.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
    }


    /**
     * Lets the helpers create and start screens through any object with these five calls. Several
     * helpers still require the object to be a BaseActivity or a specific screen.
     */
    public interface ActivityStarter {
        public void startActivity(Intent intent);

        /**
         * Start with an options bundle, used for shared-element scene transitions; the bundle may
         * be null.
         */
        public void startActivity(Intent intent, Bundle bundle);

        /**
         * The request code is handed back with the result, so the receiver can tell which started
         * screen answered.
         */
        public void startActivityForResult(Intent intent, int requesCode);

        /**
         * The helpers call this directly after a start, so it affects the transition just
         * requested.
         */
        public void overridePendingTransition(int enterAnim, int exitAnim);

        /**
         * Almost every helper gets its Intent from here; only showRestaurantDetails and
         * gotoAppStore build Intents themselves.
         */
        public Intent createIntent(Class<?> activityClass);
    }

}

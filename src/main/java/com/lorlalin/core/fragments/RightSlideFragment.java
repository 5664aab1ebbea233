/*
 * Builds a side panel of icon buttons for a restaurant screen and sends their taps to the hosting
 * BaseRestaurantActivity. onCreateView inflates the panel, finds the buttons and makes this
 * fragment their shared click listener. update() then sets each button's image, visibility and
 * clickability from the restaurant's preferences, the order manager and the app preferences, and
 * ends by refreshing the order-count bubble and bill button. onClick picks an action by view id. A
 * table tap may check the customer in, send a guest through sign-in with SignedInAction resuming
 * afterwards, or create a seating request whose result decides whether the checked-in guests
 * screen opens.
 */
package com.lorlalin.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseRestaurantActivity;
import com.lorlalin.core.activities.SignInActivity;
import com.lorlalin.core.activities.order.OrderActivity;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerSeating;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.RestaurantPreference;
import com.lorlalin.core.api.model.TableOrder;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.utils.RequestStateHandler;
import com.lorlalin.core.utils.Utils;

public class RightSlideFragment extends BaseFragment<BaseRestaurantActivity> implements Consts,
        View.OnClickListener {


    /**
     * Panel buttons found in onCreateView; they all share this fragment as click listener, so
     * onClick tells them apart only by view id.
     */
    private ImageView mViewMenu;

    private ImageView mSearch;

    private ImageView mFilterOnOff;

    private ImageView mCallWaiter;

    private ImageView mMenuBill;

    private ImageView mMenuTable;

    /**
     * Bubble showing how many items the current order holds; updateOrderCount hides it when that
     * number is not positive.
     */
    private TextView  mOrderCount;
    private ImageView mFeedback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.right_slide, container, false);

        mViewMenu = (ImageView) view.findViewById(R.id.right_slide_view_menu);
        mSearch = (ImageView) view.findViewById(R.id.right_slide_search);
        mFilterOnOff = (ImageView) view.findViewById(R.id.right_slide_filter);

        mCallWaiter = (ImageView) view.findViewById(R.id.right_slide_call_waiter);
        mMenuBill = (ImageView) view.findViewById(R.id.right_menu_bill);
        mMenuTable = (ImageView) view.findViewById(R.id.right_menu_table);

        mOrderCount = (TextView) view.findViewById(R.id.right_slide_orders_count);

        mFeedback = (ImageView) view.findViewById(R.id.right_menu_feedback);

        // Tint the order count bubble with the brand color, except for the "maegan" app
        if(!getBaseActivity().getTacitApp().getName().equals("maegan")) {
            // SRC_IN keeps the drawable's shape (its alpha) and replaces its colors with the brand
            // color, so the bubble keeps its outline and takes the brand color.
            Drawable bubbleDrawable = mOrderCount.getBackground();
            bubbleDrawable.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(getBaseActivity()), PorterDuff.Mode.SRC_IN));
            mOrderCount.setBackground(bubbleDrawable);
        }


        mViewMenu.setOnClickListener(this);
        mSearch.setOnClickListener(this);
        mFilterOnOff.setOnClickListener(this);
        mCallWaiter.setOnClickListener(this);
        mMenuBill.setOnClickListener(this);
        mMenuTable.setOnClickListener(this);
        mFeedback.setOnClickListener(this);

        // The call-waiter button starts with the unavailable image; update() in this class only
        // ever sets this same image for it, never an available one.
        mCallWaiter.setImageResource(R.drawable.right_menu_call_waiter_unavailable);
        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Refreshes the panel from the current activity state and uses the views created in
     * onCreateView. It returns without change when the fragment has no activity, for example
     * before attach or after detach.
     */
    public void update() {
        BaseRestaurantActivity activity = getBaseActivity();

        if (activity == null) {
            return;
        }
        Restaurant restaurant = activity.getRestaurant();
        int menuType = activity.getMenuType();

        // Feedback is enabled or disabled per menu type, so changing the activity's menu type
        // needs another update() call.
        if(restaurant.isFeedbackAllowed(menuType))
            mFeedback.setEnabled(true);
        else
            mFeedback.setEnabled(false);

        if (activity.getAppPreferences().isDietaryFilterOn()) {
            mFilterOnOff.setImageResource(R.drawable.right_menu_filter_enable_on);
        } else {
            mFilterOnOff.setImageResource(R.drawable.right_menu_filter_disable_on);
        }

        RestaurantPreference prefs = restaurant.getPreferences();
        // Call-waiter and table buttons work only when preferences exist and the restaurant is not
        // browse-only; otherwise the else branch hides both and makes them unclickable.
        if ((prefs != null) && !prefs.getBrowseOnlyFlag()) {
            mCallWaiter.setVisibility(View.VISIBLE);
            // GONE removes the table button from the layout when check-in is disabled in app
            // settings, whereas INVISIBLE below keeps its space.
            mMenuTable.setVisibility(activity.getAppSettings().isCheckInEnabled() ? View.VISIBLE : View.GONE);

            // The call-waiter button is made unclickable only when both the call-waiter and
            // in-restaurant ordering flags are off; if either is on, its clickable state is left
            // as it was.
            if (!prefs.getCallWaiterAvailableFlag() && !prefs.getInRestaurantOrderFlag()) {
                mCallWaiter.setClickable(false);
                mCallWaiter.setImageResource(R.drawable.right_menu_call_waiter_unavailable);
            }

            // The table button is clickable only when in-restaurant ordering is allowed and the
            // restaurant is open; being checked in just swaps the image.
            if (prefs.getInRestaurantOrderFlag() && activity.getOrderManager().isRestaurantOpen(restaurant)) {
                if(activity.getOrderManager().isCheckedIn(restaurant)) {
                    mMenuTable.setClickable(true);
                    mMenuTable.setImageResource(R.drawable.right_menu_table_checked);
                } else {
                    mMenuTable.setClickable(true);
                    mMenuTable.setImageResource(R.drawable.ic_right_menu_table_available);
                }
            } else {
                mMenuTable.setClickable(false);
                mMenuTable.setImageResource(R.drawable.right_menu_table_unavailable);
            }
        } else {
            // INVISIBLE keeps the buttons' layout space, so the other panel icons do not shift in
            // browse-only mode.
            mCallWaiter.setVisibility(View.INVISIBLE);
            mMenuTable.setVisibility(View.INVISIBLE);
            mCallWaiter.setClickable(false);
            mMenuTable.setClickable(false);
        }

        updateOrderCount();
    }

    /**
     * Returns early when the views are not yet created. A count of 3 shows "3" in the bubble, and
     * a count of 0 hides it.
     */
    private void updateOrderCount() {
        if (mOrderCount == null) {
            return;
        }

        Restaurant restaurant = getBaseActivity().getRestaurant();
        RestaurantPreference prefs = restaurant.getPreferences();

        int orderCount = getBaseActivity().getOrderManager().getOrderItemsCount(restaurant);
        if (orderCount > 0) {
            String count = String.valueOf(orderCount);
            mOrderCount.setVisibility(View.VISIBLE);
            mOrderCount.setText(count);
        } else {
            mOrderCount.setVisibility(View.INVISIBLE);
        }

        // The bill is disabled only in browse-only mode; unlike update(), missing preferences
        // leave the bill enabled.
        if (prefs != null && prefs.getBrowseOnlyFlag()) {
            mMenuBill.setClickable(false);
            mMenuBill.setImageResource(R.drawable.right_menu_bill_unavailable);
        } else {
            mMenuBill.setClickable(true);
            mMenuBill.setImageResource(R.drawable.ic_right_menu_bill_available);
        }
    }

    @Override
    public void onClick(View view) {
        BaseRestaurantActivity ba = getBaseActivity();
        int menuType = ba.getMenuType();
        // Inside OrderActivity the view-menu and search commands get menu type 0; the bill branch
        // reads ba.getMenuType() itself and ignores this override.
        if (getActivity() instanceof OrderActivity) {
            menuType = 0;
        }

        int id = view.getId();
        if (id == R.id.right_slide_view_menu) {
            ba.performMenuCommand(ba.prepareCommand(new BaseRestaurantActivity.ViewMenuCommand(menuType)));
        }
        else if (id == R.id.right_slide_search) {
            ba.performMenuCommand(ba.prepareCommand(new BaseRestaurantActivity.SearchMenuCommand(menuType)));
        }
        else if (id == R.id.right_slide_filter) {
            turnOnOffDietaryFilter();
        }
        else if (id == R.id.right_slide_call_waiter) {
        }
        else if (id == R.id.right_menu_bill) {
            ba.showOrder(ba.getMenuType(), false, false);
        }
        else if(id == R.id.right_menu_feedback){
            ActivityNav.gotoRestaurantFeedback(ba, ba.getRestaurant());
        }
        else if (id == R.id.right_menu_table) {
            // Already checked in: the customer must be a signed-in user before the table's guests
            // or a new seating can be shown.
            if(ba.getOrderManager().isCheckedIn(ba.getRestaurant())) {
                final Restaurant restaurant = ba.getRestaurant();
                Customer customer = ba.getCustomerManager().getCustomer();
                // Guests go to SignInActivity through StartActivityForResultFragment. This
                // fragment is the target so SignedInAction can reach createTableSeating, and the
                // return stops here until the sign-in result arrives.
                if(customer.isGuest()) {
                    Intent signInIntent = new Intent(ba, SignInActivity.class)
                        .putExtra("POPUP_INFO", getString(R.string.msg_sign_in_to_see_table));
                    StartActivityForResultFragment.newInstance(signInIntent, new SignedInAction())
                        .setTargetFragment(this)
                        .setAnimType(ActivityNav.AnimType.SlideFromBottomToTop)
                        .start(ba);
                    return;
                }

                int tableOrderId = ba.getOrderManager().getTableOrderId();
                // A table order id of -1 means no table order exists yet, so a seating is
                // requested first; otherwise the guests screen opens directly.
                if(tableOrderId == -1) {
                    createTableSeating();
                } else {
                    ActivityNav.gotoCheckedInGuests(ba, restaurant, tableOrderId);
                }
            } else {
                // Not checked in: the activity's own createTableSeating, not this fragment's
                // private one, is used, and only while the restaurant is open.
                if(ba.getOrderManager().isRestaurantOpen(ba.getRestaurant())) {
                    ba.createTableSeating();
                }
            }
        }
    }

    /**
     * When the customer cannot use the dietary filter, an alert is shown and the stored preference
     * is left unchanged. Otherwise the preference is flipped and the icon set to match, using the
     * same images as update().
     */
    private void turnOnOffDietaryFilter() {
        Customer mCurrentCustomer = getBaseActivity().getCustomerManager().getCustomer();
        if (Utils.isDietaryFilterOff(mCurrentCustomer)) {
            getBaseActivity().showAlert(null, getString(R.string.label_filter_not_available), false);
            return;
        }

        boolean state = getBaseActivity().getAppPreferences().isDietaryFilterOn();
        state = !state;
        getBaseActivity().getAppPreferences().setDietaryFilterOn(state);
        if (state) {
            mFilterOnOff.setImageResource(R.drawable.right_menu_filter_enable_on);
        }
        else {
            mFilterOnOff.setImageResource(R.drawable.right_menu_filter_disable_on);
        }
    }

    /**
     * Sends a create-seating request built from the table restaurant id, table number and seating
     * number that the order manager already holds. The local seating is cleared on every failure
     * path, and it is set up only when the server returns this customer's seating.
     */
    private void createTableSeating() {
        final BaseRestaurantActivity activity = getBaseActivity();
        final Restaurant restaurant = activity.getRestaurant();
        final Customer customer = activity.getCustomerManager().getCustomer();

        final OrderServiceManager orderManager = activity.getOrderManager();
        orderManager.createSeating(orderManager.getTableRestaurantId(), orderManager.getTableNum(), orderManager.getSeatingNum(), new RequestStateHandler<TableOrder>(activity) {
            @Override
            protected void onSuccess(TableOrder result) {
                String processingMessage = result.getProcessingMessage();
                // A non-empty processing message in a successful response is treated as a refusal:
                // the local seating is dropped and the message shown.
                if(!TextUtils.isEmpty(processingMessage)) {
                    orderManager.removeTableSeating(false);
                    showErrorAlert(processingMessage);
                    return;
                }

                // Finds this customer's seat in the returned table order by customer id and
                // seating number; if none matches, the seating is dropped and a generic error
                // shown.
                CustomerSeating csi = result.getCustomerSeating(customer.getId(), orderManager.getSeatingNum());
                if(csi == null) {
                    orderManager.removeTableSeating(false);
                    showErrorAlert();
                    return;
                }

                int tableOrderId = result.getId();
                long customerSeatingId = csi.getId();
                // Stores the server's table order id and customer seating id before opening the
                // guests screen for that table order.
                orderManager.setupTableSeating(restaurant, tableOrderId, orderManager.getTableNum(), orderManager.getSeatingNum(), customerSeatingId);
                ActivityNav.gotoCheckedInGuests(activity, restaurant, tableOrderId);
            }

            @Override
            protected void onError(RequestContext rCtx, ResponseError error) {
                // Clears the local seating before the base handler reports the error.
                orderManager.removeTableSeating(false);
                super.onError(rCtx, error);
            }
        });
    }

    /**
     * Static nested class so it holds no fragment reference; the activity and target fragment are
     * passed in when the sign-in result arrives.
     */
    public static final class SignedInAction extends StartActivityForResultFragment.ActivityResultAction<BaseRestaurantActivity> {
        @Override
        public void onActivityResult(BaseRestaurantActivity activity, Fragment targetFragment, StartActivityForResultFragment fragment, int requestCode, int resultCode, Intent data) {
            // Only RESULT_OK continues; a cancelled sign-in does nothing. On success it repeats
            // onClick's table logic, casting the target to RightSlideFragment, which onClick sets
            // with setTargetFragment(this).
            if(resultCode == Activity.RESULT_OK) {
                Restaurant restaurant = activity.getRestaurant();
                int tableOrderId = activity.getOrderManager().getTableOrderId();
                if(tableOrderId == -1) {
                    ((RightSlideFragment) targetFragment).createTableSeating();
                } else {
                    ActivityNav.gotoCheckedInGuests(activity, restaurant, tableOrderId);
                }
            }
        }
    }

}

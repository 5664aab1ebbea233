/*
 * Shows the diner's current table order inside a tab. When a TableOrder arrives through update, it
 * swaps a TableOrderFragment into list_frame and enables the check button only if some seating has
 * ordered items. refresh calls updateDataSource on the host activity only when an order id exists
 * and the manager reports check-in; otherwise it just stops the pull-to-refresh spinner. onResume
 * redraws and, with no order yet, triggers refresh, while onPause removes the child list fragment.
 * The check button fetches the order again and either opens a receipt, if the order is closed, or
 * hands it to the host activity's Callback.
 */
package com.lorlalin.core.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.DineInOrderActivity;
import com.lorlalin.core.api.model.CustomerSeating;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.TableOrder;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.ui.widgets.Button;
import com.lorlalin.core.utils.RequestStateHandler;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class DineInRightTabFragment extends BaseFragment<DineInOrderActivity> implements  TableOrderFragment.RefreshCallback, View.OnClickListener {
    private TableOrder mTableOrder;
    /**
     * Must be set through setPullToRefreshAttacher before refresh takes its no-reload branch,
     * because that branch calls it without a null check.
     */
    private PullToRefreshAttacher mPullToRefreshAttacher;
    private TextView mOrderCount;
    private View mNoVisibleItems;
    private Button mGetMyCheckNowBtn;

    public static DineInRightTabFragment newInstance() {
        DineInRightTabFragment fragment = new DineInRightTabFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    public DineInRightTabFragment setPullToRefreshAttacher(PullToRefreshAttacher pullToRefreshAttacher) {
        mPullToRefreshAttacher = pullToRefreshAttacher;
        return this;
    }

    public void refresh() {
        OrderServiceManager orderManager = getBaseActivity().getOrderManager();
        Restaurant restaurant = getBaseActivity().getRestaurant();
        int orderId = orderManager.getTableOrderId();
        // An id of -1 is treated as no order; a reload happens only when there is an order and the
        // diner is checked in at this restaurant.
        if (orderId != -1 && orderManager.isCheckedIn(restaurant)) {
            getBaseActivity().updateDataSource();
        } else {
            // No reload will follow in this branch, so a running pull-to-refresh gesture is ended
            // here.
            if (mPullToRefreshAttacher.isRefreshing()) {
                mPullToRefreshAttacher.setRefreshComplete();
            }
        }
    }

    public void scrollDown() {
        // The child list may be absent after onPause or when no order exists, hence the null
        // check.
        TableOrderFragment fragment= (TableOrderFragment)  getActivity().getSupportFragmentManager().findFragmentById(R.id.list_frame);
        if(fragment != null){
            fragment.scrollDown();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ordered,null );

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;


        mNoVisibleItems=view.findViewById(R.id.ordered_no_items);
        mGetMyCheckNowBtn=(Button)view.findViewById(R.id.ordered_pay_now_btn);

        // The cast requires the button's parent in fragment_ordered to be a RelativeLayout.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)mGetMyCheckNowBtn.getLayoutParams();

        // The button takes 64% of the screen width at a 5:1 ratio; on a 1080 px wide screen that
        // is 691 x 138 px.
        p.width=(int) (width*0.64);
        p.height=(int) ((width*0.64) *0.2);
        mGetMyCheckNowBtn.setLayoutParams(p);

        mGetMyCheckNowBtn.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        updateUI();

        // A fetch starts only when no order has been delivered yet; an existing order is just
        // redrawn.
        if (mTableOrder == null) {
            refresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // updateUI adds the list fragment again on resume if an order is held.
        removeTableOrderFragment();
    }

    /**
     * Entry point for new order data: it stores the order and then redraws.
     */
    public void update(TableOrder tableOrder) {
        mTableOrder = tableOrder;
        updateUI();
    }

    private void updateUI() {
        // Calls can arrive before attach or after detach, and both the fragment manager and the
        // views depend on the activity.
        if (getActivity()==null ||  isDetached()) return;
        if (mTableOrder != null) {

            mNoVisibleItems.setVisibility(View.GONE);

            // Using replace keeps a single list fragment in list_frame. commitAllowingStateLoss
            // lets this also run after the activity state is saved, as can happen after an async
            // update.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.list_frame,TableOrderFragment.newInstance(mTableOrder, null, R.layout.header_dine_in, false)
                            .setDisplayMode(TableOrderFragment.DISPLAY_MODE_PREVIEW).setPullToRefreshAttacher(mPullToRefreshAttacher).setTargetFragment(this)).commitAllowingStateLoss();

            // Enabled only if at least one seating has an ordered item; an empty seating list
            // leaves the button disabled.
            boolean enabled = false;
            for (CustomerSeating csi : mTableOrder.getCustomerSeatings()) {
                if (!csi.getOrderMenuItems().isEmpty()) {
                    enabled = true;
                    break;
                }
            }
            mGetMyCheckNowBtn.setEnabled(enabled);
        } else {
            removeTableOrderFragment();
            mNoVisibleItems.setVisibility(View.VISIBLE);
            mGetMyCheckNowBtn.setEnabled(false);
        }
        // updateBageCountUI returns at once while mOrderCount is null.
        updateBageCountUI();
    }

    private void removeTableOrderFragment() {
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.list_frame);
        if (fragment != null) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View view) {
        final DineInRightTabFragment fragment = this;
        final DineInOrderActivity activity = getBaseActivity();
        if (view.getId() == R.id.ordered_pay_now_btn) {
            final OrderServiceManager orderManager = getBaseActivity().getOrderManager();
            final Restaurant restaurant = getBaseActivity().getRestaurant();
            int orderId = orderManager.getTableOrderId();
            // Fetches the current order so the button acts on fresh server state rather than the
            // cached mTableOrder.
            orderManager.getTableOrder(restaurant, orderId, new RequestStateHandler<TableOrder>(getActivity()) {
                @Override
                protected void onSuccess(TableOrder result) {
                    // Drops the result if the fragment was detached while the request was in
                    // flight.
                    if (DineInRightTabFragment.this.isDetached()) return;
                    if (result.isClosed()) {
                        // For a closed order, it marks the order complete locally and then opens
                        // the receipt with the Cash payment type.
                        orderManager.completeTableOrder();
                        ActivityNav.gotoReceipt(activity, activity.getMenuType(), restaurant, false, result, null, Restaurant.PaymentType.Cash, null, true, "", "", activity.getTacitApp().getReceiptActivity());
                    } else {
                        Activity activity = DineInRightTabFragment.this.getActivity();
                        // Only a host that implements Callback gets the pay request; with any
                        // other host the click does nothing.
                        if (activity instanceof Callback) {
                            ((Callback) activity).onPayNow(fragment, result);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns early with no count view or activity; otherwise it asks the order manager for the
     * item count of the current restaurant.
     */
    public void updateBageCountUI() {
        if (mOrderCount == null || getActivity() == null ) return;
        Restaurant restaurant = getBaseActivity().getRestaurant();
        OrderServiceManager orderManager = getBaseActivity().getOrderManager();

        orderManager.getOrderItemsCount(restaurant);
    }


    /**
     * Implemented by the host activity. onPayNow receives the freshly fetched, still-open order.
     */
    public interface Callback {

        void onTabClick(DineInRightTabFragment fragment);

        void onPayNow(DineInRightTabFragment fragment, TableOrder tableOrder);
    }

    /**
     * A pull-to-refresh in the child list goes back through refresh, so the same check-in rule
     * applies.
     */
    @Override
    public void onRefreshStarted(TableOrderFragment fragment) {
        refresh();
    }

}

/*
 * Shows a table's order as a list with an optional header and footer, and tells the target
 * fragment or the hosting activity about list events through three callback interfaces. onCreate
 * reads the order, check, resource ids and paid-item filter from the arguments. Checked items and
 * display mode come back from saved state, and when no checked items exist the current customer's
 * unpaid items are used. onCreateView builds the adapter only when the order has customer
 * seatings, and it wires pull-to-refresh only if an attacher was set beforehand. The display mode
 * is a bit mask, which setDisplayMode also pushes into an existing adapter.
 */
package com.lorlalin.core.fragments;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.activities.BaseOrderActivity;
import com.lorlalin.core.adapters.TableOrderAdapter;
import com.lorlalin.core.api.model.CustomerSeating;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.TableCheck;
import com.lorlalin.core.api.model.TableOrder;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class TableOrderFragment extends BaseFragment<BaseOrderActivity> implements PullToRefreshAttacher.OnRefreshListener {

    public static final int DISPLAY_MODE_OWN = 0x0001;
    public static final int DISPLAY_MODE_SPLIT = 0x0002;
    public static final int DISPLAY_MODE_ALL = 0x0004;
    /**
     * PREVIEW is 0x0004 | 0x0008 = 12, so it includes the ALL bit and showEntireOrder is true for
     * it.
     */
    public static final int DISPLAY_MODE_PREVIEW = DISPLAY_MODE_ALL | 0x0008;
    /**
     * 16 and 32 are the next free bits after 0x0008, so these combine with the others in the mask.
     */
    public static final int DISPLAY_MODE_PROCEED = 16;
    public static final int DISPLAY_MODE_SUMMARY = 32;

    private static final String KEY_TABLE_ORDER = "TABLE_ORDER";
    private static final String KEY_TABLE_CHECK = "TABLE_CHECK";
    private static final String KEY_CHECKED_ITEMS = "CHECKED_ITEMS";
    private static final String KEY_HEADER_RES_ID = "HEADER_RES_ID";
    private static final String KEY_DISPLAY_MODE = "DISPLAY_MODE";
    private static final String KEY_FILTER_PAID_ITEMS = "FILTER_PAID_ITEMS";
    private static final String KEY_FOOTER_RES_ID = "FOOTER_RES_ID";

    /**
     * Each Callback method goes to the target fragment if it implements this interface, otherwise
     * to the activity.
     */
    public static interface Callback {
        void onListHeaderViewCreated(View header);
        void onListFooterViewCreated(View footer);
        void onAdapterUpdated(TableOrderAdapter adapter);
    }
    
    /**
     * Unlike Callback and RefreshCallback, the activity is asked first here and the target
     * fragment second.
     */
    public static interface ReorderCallback {
        void onReorderItemClick(TableOrderFragment fragment, OrderMenuItem orderItem); 
    }

    public static interface RefreshCallback {
        void onRefreshStarted(TableOrderFragment fragment);
    }

    private ListView mOrderItemListView;
    private TableOrderAdapter mAdapter;
    private TableOrder mTableOrder;
    private TableCheck mTableCheck;
    private ArrayList<OrderMenuItem> mCheckedItems;
    private int mHeaderResId;
    private int mFooterResId;
    /**
     * Not part of the arguments, so it starts at 0 unless setDisplayMode runs or saved state
     * restores it.
     */
    private int mDisplayMode;
    private boolean mFilterPaidOrderItems;

    private PullToRefreshAttacher mPullToRefreshAttacher;

    public static TableOrderFragment newInstance(TableOrder tableOrder, ArrayList<OrderMenuItem> checkedItems, int headerResId, boolean filterPaidItems) {
        // Passes no table check and a footer id of 0, so no footer is inflated.
        return newInstance(tableOrder, null, checkedItems, headerResId, 0, filterPaidItems);
    }

    public static TableOrderFragment newInstance(TableOrder tableOrder, TableCheck tableCheck, ArrayList<OrderMenuItem> checkedItems, int headerResId, int footerResID, boolean filterPaidItems) {
        TableOrderFragment fragment = new TableOrderFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_TABLE_ORDER, tableOrder);
        args.putParcelable(KEY_TABLE_CHECK, tableCheck);
        args.putParcelableArrayList(KEY_CHECKED_ITEMS, checkedItems);
        args.putInt(KEY_HEADER_RES_ID, headerResId);
        args.putInt(KEY_FOOTER_RES_ID, footerResID);
        args.putBoolean(KEY_FILTER_PAID_ITEMS, filterPaidItems);
        fragment.setArguments(args);

        return fragment;
    }
    
    public int getDisplayMode() {
        return mDisplayMode;
    }
    public TableOrderFragment setDisplayMode(int displayMode) {
        mDisplayMode = displayMode;
        // Before the view exists the mode is only stored and later given to the adapter's
        // constructor.
        if (mAdapter != null) {
            mAdapter.setDisplayMode(displayMode);
        }
        return this;
    }

    public TableOrderFragment setPullToRefreshAttacher(PullToRefreshAttacher pullToRefreshAttacher) {
        // Read only in onCreateView, so it must be set before the view is created; it is not
        // saved, so a recreated fragment has no attacher until set again.
        mPullToRefreshAttacher = pullToRefreshAttacher;
        return this;
    }

    @Override
    public TableOrderFragment setTargetFragment(Fragment fragment) {
        // Uses request code 0 and returns this for chaining.
        setTargetFragment(fragment, 0);
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mTableOrder = args.getParcelable(KEY_TABLE_ORDER);
        mTableCheck = args.getParcelable(KEY_TABLE_CHECK);
        mHeaderResId = args.getInt(KEY_HEADER_RES_ID);
        mFooterResId = args.getInt(KEY_FOOTER_RES_ID);
        mFilterPaidOrderItems = args.getBoolean(KEY_FILTER_PAID_ITEMS, true);

        // On first creation the caller's list is used; after recreation the saved list replaces
        // it, so selections made since are kept.
        if (savedInstanceState == null) {
            mCheckedItems = args.getParcelableArrayList(KEY_CHECKED_ITEMS);
        }
        else {
            mCheckedItems = savedInstanceState.getParcelableArrayList(KEY_CHECKED_ITEMS);
            mDisplayMode = savedInstanceState.getInt(KEY_DISPLAY_MODE);
        }

        // A null list, for example when the caller passed null, falls back to the current
        // customer's unpaid items; this needs the activity's customer manager during onCreate.
        if (mCheckedItems == null) {
            mCheckedItems = new ArrayList<OrderMenuItem>(Utils.filterNotPaidItems(
                    Utils.getCustomerOrderItems(
                            getBaseActivity().getCustomerManager().getCustomer().getId(), 
                            mTableOrder)));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(KEY_DISPLAY_MODE, mDisplayMode);
        outState.putParcelableArrayList(KEY_CHECKED_ITEMS, mCheckedItems);
    }

    public void scrollDown() {
        if (mOrderItemListView != null && mAdapter != null) {
            // Index of the last item of the first section. A section of 5 items gives pos 4 and
            // scrolls there; a section of 0 or 1 item gives pos -1 or 0, so nothing scrolls.
            int pos = mAdapter.getCountForSection(0) - 1;
            if (pos > 0) {
                mOrderItemListView.setSelection(pos);
            }
        }
    }

    public TableOrderAdapter getAdapter() {
        return mAdapter;
    }

    public ArrayList<OrderMenuItem> getSelectedItems() {
        return mCheckedItems;
    }
    
    public boolean showEntireOrder() {
        // With PREVIEW (12), 12 & 4 = 4 gives true; with OWN (1), 1 & 4 = 0 gives false.
        return ((mDisplayMode & DISPLAY_MODE_ALL) == DISPLAY_MODE_ALL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater layoutInflater = getLayoutInflater(savedInstanceState);
        BaseOrderActivity activity = getBaseActivity();
        Fragment fragment = getTargetFragment();

        View view = layoutInflater.inflate(R.layout.fragment_table_order, container, false);
        // Kept so the anonymous reorder listener can pass this fragment to the callback.
        TableOrderFragment currentTableOrderFragment = this;

        mOrderItemListView = (ListView) view.findViewById(R.id.list);

        if (mHeaderResId != 0) {
            View header = layoutInflater.inflate(mHeaderResId, null);

            TextView headerText = (TextView) header.findViewById(R.id.header_text);
            final int previewMask = DISPLAY_MODE_PREVIEW;

            // Both bits 0x0004 and 0x0008 must be set; mode ALL alone gives 4 & 12 = 4, which is
            // not 12, so the header text is left as inflated.
            if ((mDisplayMode & previewMask) == previewMask) {
                // True when at least one seating has an item; the loop keeps going after the first
                // match.
                boolean hasItems = false;
                if (mTableOrder.getCustomerSeatings() != null) {
                    for (CustomerSeating csi : mTableOrder.getCustomerSeatings()) {
                        if (csi.getOrderMenuItems().size() > 0) {
                            hasItems = true;
                        }
                    }
                }

                if (hasItems)
                    headerText.setText(activity.getResources().getString(
                            R.string.label_dine_in_order_header_table));
                else
                    headerText.setText(activity.getResources().getString(
                            R.string.label_dine_in_order_header_table_no_items));
            }

            // The header is added as not selectable, and before setAdapter.
            mOrderItemListView.addHeaderView(header, null, false);

            if (fragment instanceof Callback) {
                ((Callback) fragment).onListHeaderViewCreated(header);
            }
            else if (activity instanceof Callback) {
                ((Callback) activity).onListHeaderViewCreated(header);
            }
        }

        if (mFooterResId != 0) {
            View footer = layoutInflater.inflate(mFooterResId, null);
            mOrderItemListView.addFooterView(footer);

            if (fragment instanceof Callback) {
                ((Callback) fragment).onListFooterViewCreated(footer);
            }
            else if (activity instanceof Callback) {
                ((Callback) activity).onListFooterViewCreated(footer);
            }
        }

        // With null or empty seatings no adapter is made, so getAdapter can return null and
        // scrollDown does nothing.
        if (mTableOrder.getCustomerSeatings() != null && mTableOrder.getCustomerSeatings().size() > 0) {
            mAdapter = new TableOrderAdapter(activity, mTableOrder, mTableCheck, mCheckedItems, mDisplayMode, mFilterPaidOrderItems, new TableOrderAdapter.OnReorderItemListener() {

                @Override
                public void onReorder(OrderMenuItem orderItem) {
                    if (activity instanceof ReorderCallback) {
                        ((ReorderCallback) activity).onReorderItemClick(currentTableOrderFragment, orderItem); 
                    }
                    else if (fragment instanceof ReorderCallback) {
                        ((ReorderCallback) fragment).onReorderItemClick(currentTableOrderFragment, orderItem); 
                    }
                }
                
            });

            mOrderItemListView.setAdapter(mAdapter);
            mOrderItemListView.setDivider(null);
            mOrderItemListView.setDividerHeight(0);

            // Reports each later data change, while the call below reports the initial adapter
            // once.
            mAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    if (fragment instanceof Callback) {
                        ((Callback) fragment).onAdapterUpdated(mAdapter);
                    }
                    else if (activity instanceof Callback) {
                        ((Callback) activity).onAdapterUpdated(mAdapter);
                    }
                }
            });

            if (fragment instanceof Callback) {
                ((Callback) fragment).onAdapterUpdated(mAdapter);
            }
            else if (activity instanceof Callback) {
                ((Callback) activity).onAdapterUpdated(mAdapter);
            }
        }

        if (mPullToRefreshAttacher != null) {
            PullToRefreshLayout ptrLayout = (PullToRefreshLayout) view
                    .findViewById(R.id.pull_to_refresh_frame);
            // The fragment itself is the refresh listener, so pulls reach onRefreshStarted.
            ptrLayout.setPullToRefreshAttacher(mPullToRefreshAttacher, this);
        }

        return view;
    }

    @Override
    public void onRefreshStarted(View view) {
        // A detached fragment ignores refreshes.
        if (isDetached()) {
            return;
        }

        // The target fragment is asked first, then the activity.
        Fragment fragment = getTargetFragment();
        if (fragment instanceof RefreshCallback) {
            ((RefreshCallback) fragment).onRefreshStarted(this);
        }
        else {
            BaseActivity activity = getBaseActivity();
            if (activity instanceof RefreshCallback) {
                ((RefreshCallback) activity).onRefreshStarted(this);
            }
        }
    }
}

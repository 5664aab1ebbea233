/*
 * Shows a customer's delivery addresses as a white, scrollable list with arrow hints that point
 * the way the list can still scroll. One list object is shared by the adapter and the row click
 * handlers. A tap moves that address to the top, stores it through
 * PostalCodeChooserFragment.setPostalCode and reports its postal code to the OnPostalChoosed
 * listener. After the first tap, the top row carries the check mark. Before any tap, the row whose
 * first address line matches PostalCodeChooserFragment.getAddress() is checked.
 */
package com.lorlalin.core.ui.widgets.phlv;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Address;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.fragments.dialogs.PostalCodeChooserFragment;

import java.util.ArrayList;

/**
 * Description:
 * <p/>
 * Class that represents view with Delivery Address list.
 */
public class DeliveryAddressesView extends FrameLayout {

    public interface OnPostalChoosed {
        void onPostalChoosed(String postalCode);
    }

    private View mView;

    private final ImageView mImageArrowDown;

    private final ImageView mImageArrowUp;

    private ListView mListView;

    private ArrayAdapter<Address> mAddressesAdapter;

    /**
     * The adapter is built over this same list object, so the reorders in the click handler show
     * up after notifyDataSetChanged.
     */
    private ArrayList<Address> mAddresses;

    OnPostalChoosed listener;

    /**
     * Stays false until a row is tapped. After that, getView checks position 0 instead of
     * comparing address lines.
     */
    private boolean mIsSelected = false;

    /**
     * Constructor.
     *
     * @param inflater {@link LayoutInflater}
     * @param customer {@link Customer}
     * @param context  {@link Context}
     */
    public DeliveryAddressesView(LayoutInflater inflater, Customer customer, Context context, OnPostalChoosed listener) {
        super(context);
        // With no parent, the root's layout params from the XML are dropped, and initView adds the
        // view with default params.
        mView = inflater.inflate(R.layout.delivery_address_view, null, false);
        this.listener = listener;
        mListView = (ListView) mView.findViewById(R.id.list);
        mImageArrowUp = (ImageView) mView.findViewById(R.id.arrow_view_up);
        mImageArrowDown = (ImageView) mView.findViewById(R.id.arrow_view_down);
        mListView.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_corner_shape));
        // The padding is in raw pixels, not dp.
        mListView.setPadding(10, 10, 10, 10);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // The cast needs the list's parent in delivery_address_view to be a FrameLayout. Any other
        // parent throws ClassCastException.
        FrameLayout.LayoutParams params = (LayoutParams) mListView.getLayoutParams();
        // The list takes 15% of the screen height, for example 288 px on a 1920 px tall screen.
        params.height = (int) (height * 0.15);
        mListView.setLayoutParams(params);
        mAddresses = new ArrayList<>();
        if (customer == null) {
            // A null customer or address list returns before initView, so the inflated layout is
            // never added and this frame stays empty.
            return;
        }
        if (customer.getDeliveryAddresses() == null) {
            return;
        }
        if (!customer.getDeliveryAddresses()
                .isEmpty()) {
            mView.setVisibility(View.VISIBLE);
            mAddresses = new ArrayList<>(customer.getDeliveryAddresses());
        } else {
            // An empty address list hides the whole inflated view, but the adapter and initView
            // still run.
            mView.setVisibility(View.GONE);
        }
        mListView.setVisibility(View.VISIBLE);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, final int visibleItemCount, int totalItemCount) {
                // At the top, only the down arrow shows. Once scrolled, only the up arrow shows.
                if (firstVisibleItem == 0) {
                    mImageArrowDown.setVisibility(VISIBLE);
                    mImageArrowUp.setVisibility(GONE);
                } else {
                    mImageArrowDown.setVisibility(GONE);
                    mImageArrowUp.setVisibility(VISIBLE);
                }
                // When every row fits on screen, for example 3 addresses with 3 visible, neither
                // arrow is needed.
                if (visibleItemCount == mAddresses.size()) {
                    mImageArrowDown.setVisibility(GONE);
                    mImageArrowUp.setVisibility(GONE);
                }
            }

        });

        mAddressesAdapter = new ArrayAdapter<Address>(context, android.R.layout.simple_list_item_2, mAddresses) {


            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                final Address address = getItem(position);
                ImageView markImg;
                TextView title;
                TextView subtitle;
                View remove;
                View edit;
                View view = convertView;
                // A recycled row is found again by id in both branches, because no view holder is
                // kept.
                if (view == null) {
                    view = inflater.inflate(R.layout.list_item_delivery_address, null);
                    markImg = (ImageView) view.findViewById(R.id.mark);
                    title = (TextView) view.findViewById(R.id.title);
                    subtitle = (TextView) view.findViewById(R.id.subtitle);
                    remove = view.findViewById(R.id.remove);
                    edit = view.findViewById(R.id.edit);
                } else {
                    markImg = (ImageView) view.findViewById(R.id.mark);
                    title = (TextView) view.findViewById(R.id.title);
                    subtitle = (TextView) view.findViewById(R.id.subtitle);
                    remove = view.findViewById(R.id.remove);
                    edit = view.findViewById(R.id.edit);

                }
                // The remove and edit controls are hidden on every row.
                remove.setVisibility(GONE);
                edit.setVisibility(GONE);
                if (mIsSelected) {
                    markImg.setImageResource(position == 0 ? R.drawable.ic_round_green_check
                            : R.drawable.ic_round_uncheck);
                } else {
                    markImg.setImageResource(mAddresses.get(position)
                            .getAddressLine1()
                            .equals(PostalCodeChooserFragment.getAddress()) ? R.drawable.ic_round_green_check
                            : R.drawable.ic_round_uncheck);
                }
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The position is captured when the row is bound. Removing it and
                        // inserting it at 0 moves the tapped row to the top: [A, B, C] tapped at 2
                        // becomes [C, A, B]. The listener hears of it before the reorder.
                        Address defAddress = mAddresses.remove(position);
                        PostalCodeChooserFragment.setPostalCode(defAddress, defAddress.getPostalCode());
                        if (listener != null) {

                            listener.onPostalChoosed(defAddress.getPostalCode());
                        }

                        mAddresses.add(0, defAddress);
                        mAddressesAdapter.notifyDataSetChanged();
                        mListView.smoothScrollToPosition(0);
                        mIsSelected = true;
                    }
                });
                title.setText(address.getAddressLine1());
                subtitle.setText(String.format("%s, %s", address.getCity(), address.getPostalCode()));
                remove.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mAddresses.remove(position);
                        mAddressesAdapter.notifyDataSetChanged();

                    }
                });
                return view;
            }
        };
        mListView.setAdapter(mAddressesAdapter);
        // Before the first layout no rows are attached, so the last visible position is -1. Both
        // arrows start hidden until the scroll listener updates them.
        if (mListView.getLastVisiblePosition() == mAddresses.size() - 1 || mListView.getLastVisiblePosition() == -1) {
            mImageArrowDown.setVisibility(GONE);
            mImageArrowUp.setVisibility(GONE);
        }
        initView();
    }

    /**
     * Must run only once, because adding mView a second time throws since it already has a parent.
     */
    public void initView() {
        mView.setBackgroundColor(Color.WHITE);
        addView(mView);
    }

    /**
     * Stores the current top address as the chosen one without notifying the listener or setting
     * mIsSelected. It does nothing when the list is empty.
     */
    public void setDefaultDeliveryAddress() {
        if (mAddresses.size() == 0) {
            return;
        }
        PostalCodeChooserFragment.setPostalCode(mAddresses.get(0), mAddresses.get(0)
                .getPostalCode());
    }
}

/*
 * Lists the customer's delivery addresses and lets the user pick a default, remove an entry, edit
 * one or add a new one. mAddresses is the working list behind the rows, and row 0 is shown as the
 * default. Tapping a row moves it to the front; removing deletes it. Each change is sent to the
 * customer manager with updateCustomer, and on success the list is replaced and the adapter
 * refreshed. Edit and add open DeliveryAddressesActivity for a result. onActivityResult then
 * reloads the addresses from the customer manager and builds a new adapter. The ListView's height
 * is set to the sum of its row heights after each rebuild.
 */
package com.lorlalin.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.activities.DeliveryAddressesActivity;
import com.lorlalin.core.api.model.Address;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.utils.RequestStateHandler;

import java.util.ArrayList;
import java.util.List;

public class DeliveryAddressesTabFragment extends BaseFragment<BaseActivity> implements View.OnClickListener {

    private RelativeLayout noAddress;
    /**
     * The add and edit screens both return under this one code, so onActivityResult reloads the
     * list the same way for both.
     */
    private static final int REQUEST_CODE_ADD_ADDRESS = 1;

    private EditText mAddressTxt;
    private EditText mUnitTxt;
    private EditText mBuzzCodeTxt;
    private EditText mCityTxt;
    private EditText mPostalCodeTxt;
    private ListView mListView;
    private CheckBox mCheckbox;
    private Button mSaveBtn;

    private ArrayAdapter<Address> mAddressesAdapter;
    private ArrayList<Address> mAddresses;

    public static DeliveryAddressesTabFragment newInstance() {
        DeliveryAddressesTabFragment fragment = new DeliveryAddressesTabFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.activity_delivery_addresses, container, false);

        mListView = (ListView) rootView.findViewById(R.id.list);
        final Customer[] customer = {getBaseActivity().getCustomerManager().getCustomer()};

        noAddress = (RelativeLayout) rootView.findViewById(R.id.no_address);

        // The customer's addresses are copied, so reordering or removing rows edits this list and
        // not the customer's own list object.
        mAddresses = new ArrayList<>();
        if (customer[0].getDeliveryAddresses() != null) {
            mAddresses = new ArrayList<>(customer[0].getDeliveryAddresses());
        }

        // An empty list hides the ListView and shows the empty-state layout instead; any other
        // size does the reverse.
        if (mAddresses == null || mAddresses.isEmpty()) {
            mListView.setVisibility(View.GONE);
            noAddress.setVisibility(View.VISIBLE);

        } else {
            mListView.setVisibility(View.VISIBLE);
            noAddress.setVisibility(View.GONE);

        }
        RelativeLayout addNewAddress = (RelativeLayout) rootView.findViewById(R.id.add_delivery_address);
        addNewAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the address screen in add mode with ADD_NEW set to true and a title. The
                // result comes back to onActivityResult under REQUEST_CODE_ADD_ADDRESS.
                ActivityNav.applyAnimAndStartActivityForResultV2(DeliveryAddressesTabFragment.this, new Intent(getActivity(), DeliveryAddressesActivity.class).putExtra("ADD_NEW", true).putExtra("TITLE",getResources().getString(R.string.add_new_delivery_address)), REQUEST_CODE_ADD_ADDRESS, ActivityNav.AnimType.SlideFromRightToLeft);

            }
        });

        createAdapter();
        return rootView;
    }

    private void createAdapter() {
        // The customer sits in a one-element array so the anonymous listeners below can swap in
        // the server's returned customer, which a final local could not be reassigned to.
        final Customer[] customer = {getBaseActivity().getCustomerManager().getCustomer()};
        // The adapter is handed mAddresses as its backing list, but getView reads the mAddresses
        // field. Once that field points at a new list, rows follow the field, while the adapter's
        // count follows whatever refreshAdapterItems copied in.
        mAddressesAdapter = new ArrayAdapter<Address>(getBaseActivity(), android.R.layout.simple_list_item_1, mAddresses) {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Positions beyond the current mAddresses size produce a null row.
                if (mAddresses != null && !mAddresses.isEmpty() && mAddresses.size() > position) {
                    final Address address = mAddresses.get(position);

                    ImageView markImg;
                    TextView titleTxt, subTitleTxt;
                    View editView, removeView;
                    // Both branches look up the same child views. No holder is cached, so every
                    // bind repeats the findViewById calls.
                    if (convertView == null) {
                        convertView = getBaseActivity().getLayoutInflater().inflate(R.layout.list_item_delivery_address, null);
                        markImg = (ImageView) convertView.findViewById(R.id.mark);
                        titleTxt = (TextView) convertView.findViewById(R.id.title);
                        subTitleTxt = (TextView) convertView.findViewById(R.id.subtitle);
                        editView = convertView.findViewById(R.id.edit);
                        removeView = convertView.findViewById(R.id.remove);
                    } else {
                        markImg = (ImageView) convertView.findViewById(R.id.mark);
                        titleTxt = (TextView) convertView.findViewById(R.id.title);
                        subTitleTxt = (TextView) convertView.findViewById(R.id.subtitle);
                        editView = convertView.findViewById(R.id.edit);
                        removeView = convertView.findViewById(R.id.remove);
                    }

                    // The check mark goes on row 0 only, matching the rule that the first address
                    // is the default.
                    markImg.setImageResource((position == 0) ? R.drawable.check_on : R.drawable.check_off);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // addresses is the same object as mAddresses, so the reorder applies
                            // locally before the server replies. The tapped address moves to the
                            // front, every other flag is cleared, and the moved one is flagged.
                            List<Address> addresses = mAddresses;
                            // The row's captured bind position is used. For example, with [A, B,
                            // C] and row 2 tapped, C is removed, A and B are unflagged, C is
                            // flagged, and the list becomes [C, A, B].
                            Address addr = addresses.remove(position);
                            for (Address otherAddress : addresses) {
                                otherAddress.setDefaultDeliveryAddressFlag(false);
                            }
                            addr.setDefaultDeliveryAddressFlag(true);
                            addresses.add(0, addr);
                            final Customer customerToUpdate = customer[0];
                            customerToUpdate.setDeliveryAddresses(addresses);

                            getBaseActivity().getCustomerManager().updateCustomer(customerToUpdate, new RequestStateHandler<Customer>(getBaseActivity()) {
                                @Override
                                protected void onSuccess(Customer result) {
                                    // On success the returned customer replaces the held one.
                                    // mAddresses becomes a fresh copy of the reordered list and is
                                    // set back on that customer. The view then scrolls to the new
                                    // default at the top and rebuilds its rows.
                                    customer[0] = result;
                                    mAddresses = new ArrayList<>(addresses);
                                    mListView.smoothScrollToPosition(0);
                                    customer[0].setDeliveryAddresses(mAddresses);
                                    refreshAdapterItems();
                                }
                            });
                        }
                    });
                    titleTxt.setText(address.getAddressLine1());
                    subTitleTxt.setText(String.format("%s, %s",address.getCity(), address.getPostalCode()));

                    removeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<Address> addresses = mAddresses;
                            // The size check keeps a stale position from throwing. In that case
                            // the list is sent to the server unchanged.
                            if (position < addresses.size()) {
                                addresses.remove(position);
                            }
                            final Customer customerToUpdate = customer[0];
                            customerToUpdate.setDeliveryAddresses(addresses);
                            getBaseActivity().getCustomerManager().updateCustomer(customerToUpdate, new RequestStateHandler<Customer>(getBaseActivity()) {
                                @Override
                                protected void onSuccess(Customer result) {
                                    if (null != result) {
                                        customer[0] = result;
                                        // After a removal, the server's address list is taken as
                                        // the truth. A null list becomes an empty one so the size
                                        // checks below always have a list.
                                        mAddresses = result.getDeliveryAddresses() != null ? new ArrayList<Address>(result.getDeliveryAddresses()) : new ArrayList<Address>();
                                        customer[0].setDeliveryAddresses(mAddresses);
                                        getBaseActivity();
                                        if (mAddresses != null && !mAddresses.isEmpty()) {
                                            mListView.setVisibility(View.VISIBLE);
                                            noAddress.setVisibility(View.GONE);
                                            refreshAdapterItems();
                                            // Row count changed, so the list height is measured
                                            // again. When the list is empty it is simply hidden.
                                            setListViewHeightBasedOnChildren(mListView);

                                        } else {
                                            mListView.setVisibility(View.GONE);
                                            noAddress.setVisibility(View.VISIBLE);
                                        }

                                    }
                                }
                            });

                        }
                    });

                    editView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Edit mode passes ADD_NEW as false plus the tapped address as a
                            // Parcelable extra. It reuses the add request code, so the same reload
                            // follows.
                            ActivityNav.applyAnimAndStartActivityForResultV2(DeliveryAddressesTabFragment.this, new Intent(getActivity(), DeliveryAddressesActivity.class).putExtra("ADD_NEW", false).putExtra("Address", (Parcelable) mAddresses.get(position)).putExtra("TITLE",getResources().getString(R.string.edit_delivery_address)), REQUEST_CODE_ADD_ADDRESS, ActivityNav.AnimType.SlideFromRightToLeft);
                        }
                    });
                    return convertView;
                }
                return null;
            }
        };
        // The height is computed only after setAdapter, because setListViewHeightBasedOnChildren
        // reads the adapter from the ListView and returns early without one.
        mListView.setAdapter(mAddressesAdapter);
        setListViewHeightBasedOnChildren(mListView);
    }


    @Override
    public void onClick(View v) {
        CustomerServiceManager customerServiceManager = getBaseActivity().getCustomerManager();
        Customer customer = customerServiceManager.getCustomer();
        String address = mAddressTxt.getText().toString();
        String unit = mUnitTxt.getText().toString();
        String buzzCode = mBuzzCodeTxt.getText().toString();
        String city = mCityTxt.getText().toString();
        String postalCode = mPostalCodeTxt.getText().toString();

        // Entering any one of street, city or postal code makes all three required. Each missing
        // one gets the error hint colour and nothing is saved. If all three are empty, no address
        // is built, but the existing list is still saved below.
        if (!TextUtils.isEmpty(address) || !TextUtils.isEmpty(city) || !TextUtils.isEmpty(postalCode)) {
            boolean addressError = false;

            if (TextUtils.isEmpty(address)) {
                addressError = true;
                mAddressTxt.setHintTextColor(getResources().getColor(R.color.error_color));
            }
            if (TextUtils.isEmpty(city)) {
                addressError = true;
                mCityTxt.setHintTextColor(getResources().getColor(R.color.error_color));
            }
            if (TextUtils.isEmpty(postalCode)) {
                addressError = true;
                mPostalCodeTxt.setHintTextColor(getResources().getColor(R.color.error_color));
            }

            if (addressError) {
                return;
            }

            // Unit and buzz code are folded into the first address line. For example, unit "4",
            // street "12 Main St" and buzz code "77" give "4 - 12 Main St, #77".
            if (!TextUtils.isEmpty(unit)) {
                address = unit + " - " + address;
            }

            if (!TextUtils.isEmpty(buzzCode)) {
                address = address + ", " + "#" + buzzCode;
            }

            Address newAddress = new Address();
            newAddress.setAddressLine1(address);
            newAddress.setCity(city);
            newAddress.setPostalCode(postalCode);
            // Country and province are fixed values rather than user input.
            newAddress.setCountry("CA");
            newAddress.setProvince("ON");
            // A checked box puts the new address first, the position shown as the default;
            // otherwise it is appended.
            if (mCheckbox.isChecked()) {
                mAddresses.add(0, newAddress);
            } else {
                mAddresses.add(newAddress);
            }


        }
        // Every address, including any just added, has its default flag cleared before the save.
        for (Address savedAddress : mAddresses) {
            savedAddress.setDefaultDeliveryAddressFlag(false);
        }
        customer.setDeliveryAddresses(mAddresses);
        customerServiceManager.updateCustomer(customer, new RequestStateHandler<Customer>(getBaseActivity()) {
            @Override
            protected void onSuccess(Customer result) {
                BaseActivity activity = getBaseActivity();
                // A successful save sets RESULT_OK and closes the host activity.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_ADD_ADDRESS:
                final Customer cust = getBaseActivity().getCustomerManager().getCustomer();
                if (cust.getDeliveryAddresses() != null) {
                    mAddresses = new ArrayList<>(cust.getDeliveryAddresses());
                }
                if (mAddresses == null || mAddresses.isEmpty()) {
                    mListView.setVisibility(View.GONE);
                    noAddress.setVisibility(View.VISIBLE);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    noAddress.setVisibility(View.GONE);
                }
                // A new adapter is built over the reloaded list, which also recomputes the
                // ListView height.
                createAdapter();
                break;

            default:
                break;
        }
    }

    private void refreshAdapterItems() {
        // The items are copied first because the adapter's backing list can be the same object as
        // mAddresses. Clearing it would then empty the source before addAll.
        List<Address> items = new ArrayList<>(mAddresses);
        // Notifications are paused so clear and addAll do not each redraw. The single
        // notifyDataSetChanged afterwards redraws once.
        mAddressesAdapter.setNotifyOnChange(false);
        mAddressesAdapter.clear();
        mAddressesAdapter.addAll(items);
        mAddressesAdapter.notifyDataSetChanged();
    }

    /**
     * Makes the ListView tall enough for all rows by measuring each row. It reuses one row view as
     * convertView while doing so.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // The list's width is wrapped in an UNSPECIFIED spec, so rows are measured without a width
        // limit.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, view, listView);
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The divider count is one less than the rows. For example, three rows of 120 px with 2 px
        // dividers give 360 + 4 = 364 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
}

package com.lorlalin.core.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Address;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.utils.RequestStateHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Form for one delivery address of the customer, opened from the profile's delivery-address tab
 * and from the delivery-address chooser. "ADD_NEW" true adds an address; false edits the one in
 * the "Address" extra. "TITLE", when given, is the screen title. Saving sends the customer's whole
 * address list to the server and closes the screen with RESULT_OK; the callers then reload the
 * list from the customer.
 */
public class DeliveryAddressesActivity extends BaseActivity implements View.OnClickListener {

    private EditText mAddressTxt;
    private EditText mUnitTxt;
    private EditText mBuzzCodeTxt;
    private EditText mCityTxt;
    private EditText mPostalCodeTxt;
    private CheckBox mCheckbox;

    /**
     * The address being edited, or null when a new one is added.
     */
    private Address mAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_address_edit);

        if (getIntent().hasExtra("TITLE")) {
            setTitle(getIntent().getStringExtra("TITLE"));
        }

        mAddressTxt = findEditText(R.id.delivery_address_line);
        mUnitTxt = findEditText(R.id.delivery_address_unit);
        mBuzzCodeTxt = findEditText(R.id.delivery_address_buzz_code);
        mCityTxt = findEditText(R.id.delivery_address_city);
        mPostalCodeTxt = findEditText(R.id.delivery_address_postal_code);
        mCheckbox = (CheckBox) findViewById(R.id.delivery_address_default);
        findViewById(R.id.delivery_address_save).setOnClickListener(this);

        if (!getIntent().getBooleanExtra("ADD_NEW", true)) {
            mAddress = getIntent().getParcelableExtra("Address");
        }
        if (mAddress != null && savedInstanceState == null) {
            mAddressTxt.setText(mAddress.getAddressLine1());
            mCityTxt.setText(mAddress.getCity());
            mPostalCodeTxt.setText(mAddress.getPostalCode());
        }
    }

    /**
     * Address, city and postal code are required; missing ones get error-coloured hints and
     * nothing is saved. A unit and buzz code turn "100 Main St" into "12 - 100 Main St, #34". A new
     * address is in CA, ON. Checked "default" puts the address first, the position the lists treat
     * as default; otherwise an edited address keeps its place and a new one goes last.
     */
    @Override
    public void onClick(View v) {
        String addressLine = mAddressTxt.getText().toString();
        String unit = mUnitTxt.getText().toString();
        String buzzCode = mBuzzCodeTxt.getText().toString();
        String city = mCityTxt.getText().toString();
        String postalCode = mPostalCodeTxt.getText().toString();

        boolean addressError = false;
        if (TextUtils.isEmpty(addressLine)) {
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

        if (!TextUtils.isEmpty(unit)) {
            addressLine = unit + " - " + addressLine;
        }
        if (!TextUtils.isEmpty(buzzCode)) {
            addressLine = addressLine + ", " + "#" + buzzCode;
        }

        Customer customer = getCustomerManager().getCustomer();
        List<Address> addresses = new ArrayList<>(customer.getDeliveryAddresses());

        Address address;
        int index = -1;
        if (mAddress != null) {
            address = mAddress;
            index = addresses.indexOf(mAddress);
            if (index != -1) {
                addresses.remove(index);
            }
        } else {
            address = new Address();
            address.setCountry("CA");
            address.setProvince("ON");
        }
        address.setAddressLine1(addressLine);
        address.setCity(city);
        address.setPostalCode(postalCode);

        if (mCheckbox.isChecked()) {
            addresses.add(0, address);
        } else if (index != -1) {
            addresses.add(index, address);
        } else {
            addresses.add(address);
        }

        // As in the address tab, the flags are cleared and the order tells the default.
        for (Address _address : addresses) {
            _address.setDefaultDeliveryAddressFlag(false);
        }
        customer.setDeliveryAddresses(addresses);
        getCustomerManager().updateCustomer(customer, new RequestStateHandler<Customer>(this) {
            @Override
            protected void onSuccess(Customer result) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public String getTrackableName() {
        return "DeliveryAddress";
    }
}

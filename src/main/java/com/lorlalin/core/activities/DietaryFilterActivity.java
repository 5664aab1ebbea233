/*
 * Shows the customer's dietary preferences as a checkable list and saves them back to the customer
 * on the server. onCreate fills mPreferences once. The adapter and the tap handler share that same
 * list. The save button writes it into the profile before updateCustomer, and the screen closes
 * with RESULT_OK only after the server answers.
 */
package com.lorlalin.core.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorlalin.core.R;
import com.lorlalin.core.adapters.DietaryFilterListAdapter;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerDietaryProfile;
import com.lorlalin.core.api.model.CustomerFact;
import com.lorlalin.core.utils.RequestStateHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The customer's dietary preferences, each with a check box (ActivityNav.gotoDietaryFilters). A
 * tap turns a preference on or off in a copy of the list; save puts the copy into the customer's
 * dietary profile, sends the customer to the server and closes the screen with RESULT_OK.
 */
public class DietaryFilterActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private List<CustomerFact> mPreferences = new ArrayList<>();
    private DietaryFilterListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dietary_filter);

        // Without a customer or a dietary profile, mPreferences stays the empty list made at the
        // field, so the screen shows no rows and nothing can be toggled.
        Customer customer = getCustomerManager().getCustomer();
        if (customer != null && customer.getDietaryProfile() != null) {
            mPreferences = customer.getDietaryProfile().copyPreferences();
        }

        ListView listView = findListView(R.id.dietary_filter_list);
        mAdapter = new DietaryFilterListAdapter(this, mPreferences);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        findViewById(R.id.dietary_filter_save).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter was given this same list object, so toggling the fact and calling
        // notifyDataSetChanged is enough to redraw its check box; nothing reaches the server until
        // save.
        CustomerFact fact = mPreferences.get(position);
        fact.setValue(!fact.getValue());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        Customer customer = getCustomerManager().getCustomer();
        CustomerDietaryProfile profile = customer.getDietaryProfile();
        // With no profile there is nothing to write into, so the screen closes without setting a
        // result, which the caller sees as RESULT_CANCELED.
        if (profile == null) {
            finish();
            return;
        }
        profile.setPreferences(mPreferences);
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
        return "DietaryFilter";
    }
}

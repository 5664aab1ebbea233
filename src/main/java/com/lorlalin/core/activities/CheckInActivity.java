package com.lorlalin.core.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.lorlalin.core.R;
import com.lorlalin.core.adapters.GuestsGridAdapter;
import com.lorlalin.core.api.model.CustomerSeating;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.TableOrder;
import com.lorlalin.core.utils.RequestStateHandler;

import java.util.ArrayList;

/**
 * The guests checked in at the customer's table. Opened from the right drawer and the dine-in
 * order with the restaurant in "restaurant" and the table order id in "TABLE_ORDER_ID"; the table
 * order is read from the server and every seating is shown with its avatar and name.
 */
public class CheckInActivity extends BaseActivity {

    private Restaurant mRestaurant;
    private GridView mGuestsGrid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in);

        mRestaurant = getIntent().getParcelableExtra("restaurant");
        int tableOrderId = getIntent().getIntExtra("TABLE_ORDER_ID", -1);

        mGuestsGrid = (GridView) findViewById(R.id.check_in_guests_grid);

        getOrderManager().getTableOrder(mRestaurant, tableOrderId, new RequestStateHandler<TableOrder>(this) {
            @Override
            protected void onSuccess(TableOrder result) {
                showGuests(result);
            }
        });
    }

    private void showGuests(TableOrder tableOrder) {
        findTextView(R.id.check_in_table).setText(String.format(getString(R.string.label_check_in_table_num), tableOrder.getTable()));

        ArrayList<String> avatarUrls = new ArrayList<String>();
        ArrayList<String> names = new ArrayList<String>();
        for (CustomerSeating seating : tableOrder.getCustomerSeatings()) {
            avatarUrls.add(seating.getCustomerAvatarUrl());
            // A seating without a first name is a guest, as on the table order screens.
            if (seating.getCustomerFirstName() == null) {
                names.add(getString(R.string.label_guest));
            } else {
                names.add(String.format("%s %s", seating.getCustomerFirstName(),
                        seating.getCustomerLastName() == null ? "" : seating.getCustomerLastName()).trim());
            }
        }
        mGuestsGrid.setAdapter(new GuestsGridAdapter(this, avatarUrls, names));
        findViewById(R.id.check_in_empty).setVisibility(avatarUrls.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getTrackableName() {
        return "CheckIn";
    }
}

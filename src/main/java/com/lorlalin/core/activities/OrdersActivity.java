package com.lorlalin.core.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.adapters.TransactionHistoryAdapter;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.PaymentCardProgram;
import com.lorlalin.core.api.model.PaymentCardTransaction;
import com.lorlalin.core.managers.handlers.AllBrandsCallback;
import com.lorlalin.core.utils.RequestStateHandler;
import com.lorlalin.core.utils.Utils;

import java.util.Arrays;
import java.util.List;

/**
 * The customer's orders and loyalty card transactions, on two tabs. Used instead of the order
 * history when the app signs up with a loyalty card (SignUpWithLoyalty): from the drawer and from
 * the SDK's order history entry. The orders tab is OrderHistoryActivity's list, and reordering
 * works as there: the receipt opened from the list (request 11) hands the items back, and they are
 * added to the order.
 */
public class OrdersActivity extends OrderHistoryActivity implements AllBrandsCallback, View.OnClickListener {

    /**
     * These keys must match between onSaveInstanceState and onCreate.
     */
    private static final String KEY_TAB_INDEX = "TAB_INDEX";

    private static final int TAB_ORDERS = 0;
    private static final int TAB_TRANSACTIONS = 1;

    private TextView mOrdersTab;
    private TextView mTransactionsTab;
    private View mOrdersLayout;
    private View mTransactionsLayout;
    private ListView mTransactionsList;

    private int mTabIndex = TAB_ORDERS;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mTabIndex = savedInstanceState.getInt(KEY_TAB_INDEX);
        }

        mOrdersTab = findTextView(R.id.orders_tab_orders);
        mTransactionsTab = findTextView(R.id.orders_tab_transactions);
        mOrdersLayout = findViewById(R.id.orders_orders_layout);
        mTransactionsLayout = findViewById(R.id.orders_transactions_layout);
        mTransactionsList = findListView(R.id.orders_transactions_list);
        mOrdersTab.setOnClickListener(this);
        mTransactionsTab.setOnClickListener(this);
        showTab(mTabIndex);

        loadTransactions();
    }

    /**
     * The history's layout is replaced by the tabs, whose orders tab holds the history list and
     * its empty text under the ids OrderHistoryActivity looks up.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_orders);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.orders_tab_orders) {
            showTab(TAB_ORDERS);
        } else if (id == R.id.orders_tab_transactions) {
            showTab(TAB_TRANSACTIONS);
        }
    }

    private void showTab(int tabIndex) {
        mTabIndex = tabIndex;
        mOrdersLayout.setVisibility(tabIndex == TAB_ORDERS ? View.VISIBLE : View.GONE);
        mTransactionsLayout.setVisibility(tabIndex == TAB_TRANSACTIONS ? View.VISIBLE : View.GONE);
        // The chosen tab is red and the other gray, as on the profile tabs.
        int redColor = getResources().getColor(R.color.ti_main);
        int grayColor = getResources().getColor(R.color.main_text_color);
        mOrdersTab.setTextColor(tabIndex == TAB_ORDERS ? redColor : grayColor);
        mTransactionsTab.setTextColor(tabIndex == TAB_TRANSACTIONS ? redColor : grayColor);
    }

    /**
     * Transactions of the customer's loyalty program. When the app's card programs are not stored
     * yet, they are fetched first and onProgramsReceived continues. Guests have no cards.
     */
    private void loadTransactions() {
        Customer customer = getCustomerManager().getCustomer();
        if (customer == null || customer.isGuest()) {
            showTransactions(null);
            return;
        }
        PaymentCardProgram loyaltyProgram = getLoyaltyProgram();
        if (loyaltyProgram != null) {
            getTransactions(loyaltyProgram, customer);
        } else {
            getRestaurantManager().getAllPaymentPrograms(getString(R.string.header), this);
        }
    }

    private void getTransactions(PaymentCardProgram loyaltyProgram, Customer customer) {
        getCustomerManager().getTransactions(loyaltyProgram.getProgramId(), customer.getId(),
                new RequestStateHandler<PaymentCardTransaction[]>(this, false) {
                    @Override
                    protected void onSuccess(PaymentCardTransaction[] result) {
                        showTransactions(result);
                    }
                });
    }

    private void showTransactions(PaymentCardTransaction[] result) {
        if (result != null && result.length != 0) {
            mTransactionsList.setAdapter(new TransactionHistoryAdapter(this, Arrays.asList(result)));
        } else {
            mTransactionsList.setVisibility(View.GONE);
            findViewById(R.id.orders_transactions_empty).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAllBrandsReceived(List<CompanyBrand> brands) {
    }

    @Override
    public void onProgramsReceived(List<PaymentCardProgram> programs) {
        Utils.savePaymentProgram(this, programs);
        Customer customer = getCustomerManager().getCustomer();
        if (customer != null) {
            customer.setAllPaymentPrograms(programs);
        }
        PaymentCardProgram loyaltyProgram = programs != null ? getLoyaltyProgram() : null;
        if (loyaltyProgram != null && customer != null && !customer.isGuest()) {
            getTransactions(loyaltyProgram, customer);
        } else {
            showTransactions(null);
        }
    }

    /**
     * The first stored program of type Loyalty or LoyaltyAndGift, or null.
     */
    private PaymentCardProgram getLoyaltyProgram() {
        List<PaymentCardProgram> programs = Utils.getPaymentProgram(this);
        for (int i = 0; i < programs.size(); i++) {
            if (programs.get(i).getProgramType().equals("Loyalty")
                    || programs.get(i).getProgramType().equals("LoyaltyAndGift")) {
                return programs.get(i);
            }
        }
        return null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_TAB_INDEX, mTabIndex);
    }

    @Override
    public String getTrackableName() {
        return "MyOrders";
    }
}

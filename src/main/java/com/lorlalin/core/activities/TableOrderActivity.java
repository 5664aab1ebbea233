/*
 * Shows an open table order and lets the diner pay either the whole check or only the items they
 * tick, then moves on to the order summary, a receipt or a PayPal account-linking step. onCreate
 * builds the screen from the TableOrder in the launching intent and attaches a TableOrderFragment.
 * The fragment's callbacks and the two toggle buttons switch the display mode and enable or
 * disable the proceed button. Tapping proceed opens the payment type picker, whose choice enters
 * proceedPayment; it refetches the order and then applies an order discount, recalculates totals
 * for the selected items, or goes on directly. When PayPal is chosen and the signed-in customer
 * has no PayPal in the vault, the summary arguments are parked in mBundle and the PayPal
 * profile-sharing activity starts; onActivityResult then sends the authorization to the server and
 * restores those arguments to open the summary.
 */
package com.lorlalin.core.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.paypal.android.sdk.payments.PayPalAuthorization;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalProfileSharingActivity;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.lorlalin.core.R;
import com.lorlalin.core.adapters.TableOrderAdapter;
import com.lorlalin.core.api.model.CalcTotals;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.OrderType;
import com.lorlalin.core.api.model.PayPalSettings;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.Restaurant.PaymentType;
import com.lorlalin.core.api.model.RestaurantDiscount;
import com.lorlalin.core.api.model.TableCheck;
import com.lorlalin.core.api.model.TableOrder;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.fragments.TableOrderFragment;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.fragments.dialogs.PaymentTypePickerFragmentV2;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.utils.RequestStateHandler;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the fragment's callback, the click listener for both item toggle buttons and the payment
 * picker's callback, so every user choice on this screen comes back through its methods.
 */
public class TableOrderActivity extends BaseOrderActivity implements TableOrderFragment.Callback,
    View.OnClickListener, PaymentTypePickerFragmentV2.Callback
{
    /**
     * Tag used to find the fragment again after recreation, so a second fragment is not added on
     * top of the restored one.
     */
    private static final String FTAG_TABLE_ORDER = "TABLE_ORDER";

    /**
     * Holds the display mode and the ticked items that proceedPayment and getOrderItems read.
     */
    private TableOrderFragment mTableOrderFragment;
    private ImageButton mOwnItemsBtn;
    private ImageButton mAllItemsBtn;
    /**
     * Header frame for choosing items. It stays null until onListHeaderViewCreated runs, and
     * onClick dereferences it.
     */
    private View mChooseItemsView;

    /**
     * Carries the summary arguments across the PayPal profile-sharing round trip. gotoPayPal
     * writes it and sendAuthorizationToServer reads it, so a key renamed in one place must be
     * renamed in the other.
     */
    private Bundle mBundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            // The screen width in pixels is captured here to size the proceed button below.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int height = displaymetrics.heightPixels;
            int width = displaymetrics.widthPixels;

        // The order passed in by the caller is dereferenced at once for the title, so the intent
        // must carry it. getOrderItems reads this same extra again later.
        final TableOrder tableOrder = getIntent().getParcelableExtra("TABLE_ORDER");
        setContentView(R.layout.activity_table_order);
        setTitle(String.format(getResources().getString(R.string.title_activity_table_order_with_table_num), tableOrder.getTable()));

        mOwnItemsBtn = (ImageButton) findViewById(R.id.btn_own_items);
        mOwnItemsBtn.setSelected(false);
        mOwnItemsBtn.setOnClickListener(this);
        mAllItemsBtn = (ImageButton) findViewById(R.id.btn_all_items);
        mAllItemsBtn.setSelected(true);
        mAllItemsBtn.setOnClickListener(this);

        // On recreation the fragment manager restores the fragment, so a new one is only created
        // and committed on first launch.
        mTableOrderFragment = (TableOrderFragment) getSupportFragmentManager().findFragmentByTag(FTAG_TABLE_ORDER);
        if (mTableOrderFragment == null) {
            mTableOrderFragment = TableOrderFragment.newInstance(tableOrder, null, R.layout.list_header_table_order, false);
            getSupportFragmentManager().beginTransaction().replace(R.id.table_order_content_frame, mTableOrderFragment).commit();
        }

        Button proceedBtn = (Button)findViewById(R.id.btn_proceed_to_payment);
        List<PaymentType> supportedPaymentTypes = getRestaurant().getSupportedPaymentTypes(getMenuType());
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)proceedBtn.getLayoutParams();
        // Width is 64% of the screen width and height is a fifth of that. On a 1080 px wide
        // screen, 1080 × 0.64 = 691.2 → 691 px wide and 691.2 × 0.20 = 138.24 → 138 px high,
        // because the casts truncate.
        p.width=(int) (width * 0.64);
        p.height = (int) ((width * 0.64)*0.20);
        proceedBtn.setLayoutParams(p);  
        // When cash is the only supported payment type, the button is relabelled to confirm the
        // check.
        if (supportedPaymentTypes.size() == 1 && supportedPaymentTypes.contains(PaymentType.Cash)) {
            proceedBtn.setText(R.string.label_order_confirm_check);
        }

        proceedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Payment types are read again at tap time rather than reusing the list from
                // onCreate. An empty list stops here with a toast.
                List<PaymentType> paymentTypes = getRestaurant().getSupportedPaymentTypes(getMenuType());
                if (paymentTypes.isEmpty()) {
                    showToast(getString(R.string.msg_no_payments_methods));
                    return;
                }                                
                
                // Each program name falls back to an empty string when the program or its name is
                // missing or empty, so the picker never receives a null name.
                String giftProgramName = "";
                if (getRestaurant().getGiftProgram() != null && getRestaurant().getGiftProgram().getProgramName() != null
                		&& !getRestaurant().getGiftProgram().getProgramName().isEmpty())
                {
                	giftProgramName = getRestaurant().getGiftProgram().getProgramName();
                }
                
                String loyaltyProgramName = "";
                if (getRestaurant().getLoyaltyProgram() != null && getRestaurant().getLoyaltyProgram().getProgramName() != null
                		&& !getRestaurant().getLoyaltyProgram().getProgramName().isEmpty())
                {
                	loyaltyProgramName = getRestaurant().getLoyaltyProgram().getProgramName();
                }
                
                // The picker reports back through onPaymentTypeChosen or onCancel on this
                // activity.
                PaymentTypePickerFragmentV2.newInstance(getMenuType(), paymentTypes, false, "",
                		giftProgramName, loyaltyProgramName, "")
                	.show(TableOrderActivity.this);
            }
        });
    }

    @Override
    public void onListHeaderViewCreated(View listHeaderView) {
        // The frame is hidden first, then onClick on the own-items button makes it visible again
        // and switches the fragment to own-items mode. As a result the screen opens with per-item
        // selection even though onCreate marked all-items as selected.
        mChooseItemsView = listHeaderView.findViewById(R.id.choose_items_frame);
        mChooseItemsView.setVisibility(View.GONE);
        onClick(mOwnItemsBtn);
    }
    
    /**
     * Enabled and clickable are set together here, so a disabled button also ignores taps.
     */
    private void initProceedToPaymentButton(boolean enabled) {
    	findViewById(R.id.btn_proceed_to_payment).setEnabled(enabled);
    	findViewById(R.id.btn_proceed_to_payment).setClickable(enabled);
    }

    @Override
    public void onListFooterViewCreated(View listFooterView) {
        // do nothing
    }
    
    @Override
    public void onClick(View v) {
        // In own-items mode the proceed button is enabled only if the adapter exists and has at
        // least one ticked item. In all-items mode it is always enabled. The drawables are swapped
        // so the active choice gets the white background.
        int id = v.getId();
        if (id == R.id.btn_own_items) {
            mTableOrderFragment.setDisplayMode(17);
            mChooseItemsView.setVisibility(View.VISIBLE);
            mAllItemsBtn.setBackground(getResources().getDrawable(R.drawable.round_courner_btn_bg_red));
            mOwnItemsBtn.setBackground(getResources().getDrawable(R.drawable.white_btn_bg));
            initProceedToPaymentButton((mTableOrderFragment.getAdapter() == null) ? false : (mTableOrderFragment.getAdapter().getCheckedItemsCount() > 0));
        } else if (id == R.id.btn_all_items) {
            mTableOrderFragment.setDisplayMode(20);
            mChooseItemsView.setVisibility(View.GONE);
            mAllItemsBtn.setBackground(getResources().getDrawable(R.drawable.white_btn_bg));
            mOwnItemsBtn.setBackground(getResources().getDrawable(R.drawable.round_courner_btn_bg_red));
            initProceedToPaymentButton(true);
        }

        // Selection state follows the tapped button, and a view with any other id clears both.
        mOwnItemsBtn.setSelected(v.getId() == R.id.btn_own_items);
        mAllItemsBtn.setSelected(v.getId() == R.id.btn_all_items);
    }
    
    /**
     * Refetches the table order by the id held in the order manager, so the decision uses the
     * server's current state rather than the copy the screen was opened with.
     */
    private void proceedPayment(final PaymentType paymentType, final String maskedCard) {
        final OrderServiceManager orderManager = getOrderManager();
        final Restaurant restaurant = getRestaurant();
        
        int orderId = orderManager.getTableOrderId();
        orderManager.getTableOrder(restaurant, orderId, new RequestStateHandler<TableOrder>(this) {
            @Override
            protected void onSuccess(TableOrder result) {
                // Skips navigation when the response arrives after the activity has started
                // finishing.
                if (isFinishing()) {
                    return;
                }

                // A closed order means the check is already settled. The manager's table order is
                // completed and the receipt opens with the cash payment type.
                if (result.isClosed()) {
                    // Display receipt
                    orderManager.completeTableOrder();
                    ActivityNav.gotoReceipt(TableOrderActivity.this, getMenuType(),
                        restaurant, false, result, null, PaymentType.Cash, null, true,
                        "", "", mTacitApp.getReceiptActivity());
                } else {
                    // Display order summary
                    int displayMode = 0;
                    // The fragment's mode is reduced to a single flag, with own checked before
                    // all, so a mode carrying both flags is treated as own. If neither flag is
                    // set, displayMode stays 0, fullPayment is false and selectedItems is null,
                    // which routes to the totals branch below.
                    if ((mTableOrderFragment.getDisplayMode() & TableOrderFragment.DISPLAY_MODE_OWN) == TableOrderFragment.DISPLAY_MODE_OWN) {
                        displayMode = TableOrderFragment.DISPLAY_MODE_OWN;
                    } else if ((mTableOrderFragment.getDisplayMode() & TableOrderFragment.DISPLAY_MODE_ALL) == TableOrderFragment.DISPLAY_MODE_ALL) {
                        displayMode = TableOrderFragment.DISPLAY_MODE_ALL;
                    }
                        final int dm = displayMode;
                        final TableOrder tableOrder = result;
                        final boolean fullPayment = (displayMode & TableOrderFragment.DISPLAY_MODE_ALL) == TableOrderFragment.DISPLAY_MODE_ALL;
                        final ArrayList<OrderMenuItem> selectedItems =
                            (displayMode == TableOrderFragment.DISPLAY_MODE_OWN) ? mTableOrderFragment.getSelectedItems() : null;
                        // autoConfirmOrder is true only for cash and membership, and it is passed
                        // unchanged to every navigation call below.
                        final boolean autoConfirmOrder = (paymentType == PaymentType.Cash || paymentType == PaymentType.Membership);
                        if (fullPayment) {
                            RestaurantDiscount discount = restaurant.getDiscount(getMenuType());
                            RestaurantDiscount orderDiscount = null;
                            // An order-level discount is computed only for a full payment. The
                            // restaurant must have one for this menu type and the fetched order
                            // must carry no discount yet. The subtotal comes from getOrderItems,
                            // which reads the intent's order rather than the fetched one. A
                            // computed amount of zero or less leaves orderDiscount null.
                            if (discount != null && discount.isOrderDiscount() && !Utils.hasAnyDiscount(result)) {
                                ArrayList<OrderMenuItem> items = getOrderItems();
                                float subtotal = Utils.getSubtotal(items);  
                                float discountAmount = Utils.calcDiscount(discount, subtotal, subtotal);
                                if (discountAmount > 0f) {
                                    orderDiscount = discount.copyForRequest(discountAmount);
                                }
                            }

                            // Without a discount the flow goes straight on. PayPal goes through
                            // gotoPayPal only when a customer is signed in and has no PayPal in
                            // the vault; a missing customer and a vaulted account both open the
                            // summary directly.
                            if (orderDiscount == null) {
                            	if (paymentType.equals(PaymentType.PayPal)) {
                            		if (getCustomerManager().getCustomer() != null && !getCustomerManager().getCustomer().hasPayPalInVault())
                            			gotoPayPal(TableOrderActivity.this, getRestaurant(), tableOrder, selectedItems, dm, paymentType, maskedCard, result.getTableCheck(), autoConfirmOrder);
                            		else
                            			ActivityNav.gotoTableOrderSummary(TableOrderActivity.this, getRestaurant(), tableOrder, selectedItems, dm,
                                            paymentType, maskedCard, result.getTableCheck(), autoConfirmOrder);
                            	} else {
                            		ActivityNav.gotoTableOrderSummary(TableOrderActivity.this, getRestaurant(), result, selectedItems, dm, paymentType,
                            			maskedCard, result.getTableCheck(), autoConfirmOrder);
                            	}
                            } else {
                                // With a discount the order is first updated on the server, and
                                // navigation waits for that response.
                                getOrderManager().updateOrder(restaurant, result, orderDiscount,
                                    new RequestStateHandler<TableOrder>(TableOrderActivity.this) {
                                        @Override
                                        protected void onSuccess(TableOrder result) {
                                        	// Here result is the order returned by the update, so
                                        	// the order and the table check come from it. tableOrder
                                        	// still refers to the order fetched before the discount
                                        	// was applied.
                                        	if (paymentType.equals(PaymentType.PayPal)) {
                                        		if (getCustomerManager().getCustomer() != null && !getCustomerManager().getCustomer().hasPayPalInVault())
                                        			gotoPayPal(TableOrderActivity.this, getRestaurant(), result, selectedItems, dm, paymentType, maskedCard, result.getTableCheck(), autoConfirmOrder);
                                        		else
                                        			ActivityNav.gotoTableOrderSummary(TableOrderActivity.this, getRestaurant(), result, selectedItems, dm,
                                        					paymentType, maskedCard, result.getTableCheck(), autoConfirmOrder);
                                        	} else {
                                        		ActivityNav.gotoTableOrderSummary(TableOrderActivity.this, getRestaurant(), result, selectedItems, dm,
                                                        paymentType, maskedCard, result.getTableCheck(), autoConfirmOrder);
                                        	}
                                        }
                                    }
                                );
                            }

                        } else {
                            // For own-items or unflagged mode, totals are recalculated only for
                            // items not yet paid, as an in-restaurant table order.
                            ArrayList<OrderMenuItem> items = Utils.filterNotPaidItems(getOrderItems());
                            getOrderManager().calcTotals(TableOrderActivity.this, restaurant, getMenuType(),
                                items, false, null, OrderType.InRestaurantTableOrder.format(), null, false,
                                new RequestStateHandler<CalcTotals>(TableOrderActivity.this) {
                                    @Override
                                    protected void onSuccess(CalcTotals result) {
                                        // Discounts and prices from mOrderMenuItems are merged
                                        // into the returned items before the result's table check
                                        // is passed on.
                                        result.setOrderMenuItems(Utils.applyDiscountsAndPrices(
                                        		mOrderMenuItems, result.getOrderMenuItems()));
                                        if (paymentType.equals(PaymentType.PayPal)) {
                                    		if (getCustomerManager().getCustomer() != null && !getCustomerManager().getCustomer().hasPayPalInVault())
                                    			gotoPayPal(TableOrderActivity.this, getRestaurant(), tableOrder, selectedItems, dm, paymentType, maskedCard, result.getTableCheck(), autoConfirmOrder);
                                    		else
                                    			ActivityNav.gotoTableOrderSummary(TableOrderActivity.this, getRestaurant(), tableOrder, selectedItems, dm,
                                    					paymentType, maskedCard, result.getTableCheck(), autoConfirmOrder);
                                    	} else {
                                    		ActivityNav.gotoTableOrderSummary(TableOrderActivity.this, getRestaurant(), tableOrder, selectedItems, dm,
                                                    paymentType, maskedCard, result.getTableCheck(), autoConfirmOrder);
                                    	}
                                    }
                                });
                        }

                }
            }
        });
    }
    
    /**
     * Returns without doing anything when no customer is signed in. A vaulted PayPal account goes
     * straight to the summary. Otherwise the profile-sharing activity is started, using cached
     * PayPal settings if present or fetching and storing them first.
     */
    private void gotoPayPal(final TableOrderActivity tableOrderActivity, final Restaurant restaurant, final TableOrder tableOrder, final ArrayList<OrderMenuItem> selectedItems,
    		final int dm, final PaymentType paymentType, final String maskedCard, final TableCheck tableCheck, final boolean autoConfirmOrder) {
    	Customer customer = getCustomerManager().getCustomer();
    	if (customer == null)
            return;

        if (customer.hasPayPalInVault()) {
            ActivityNav.gotoTableOrderSummary(TableOrderActivity.this, getRestaurant(), tableOrder, selectedItems, dm,
                    paymentType, maskedCard, tableCheck, autoConfirmOrder);
        } else {
    	
    		if (getPaymentManager().getPayPalSettings(this) != null) {
				PayPalConfiguration config = getPaymentManager().getPayPalConfiguration(this, getPaymentManager().getPayPalSettings(this));
				Intent intent = new Intent(this, PayPalProfileSharingActivity.class);
				intent.putExtra("com.paypal.android.sdk.paypalConfiguration", config);

				// The summary arguments are saved before the activity starts because the result
				// arrives later in onActivityResult, where only mBundle carries them. The keys,
				// including menutype for the masked card and promoCode for the table check, must
				// match the reads in sendAuthorizationToServer.
				mBundle = new Bundle();
				mBundle.putParcelable("restaurant", restaurant);
				mBundle.putParcelable("bundle", tableOrder);
				mBundle.putParcelableArrayList("selectedItems", selectedItems);
				mBundle.putString("menutype", maskedCard);
				mBundle.putParcelable("promoCode", tableCheck);
				mBundle.putBoolean("autoConfirmOrder", autoConfirmOrder);
				mBundle.putParcelable("paymentType", paymentType);
				mBundle.putInt("DisplayMode", dm);
				
				intent.putExtra(
						"com.paypal.android.sdk.requested_scopes",
						getOauthScopes());
				// This request code must equal the case handled in onActivityResult.
				startActivityForResult(intent, 3);
			} else {
	            // The progress dialog is hidden as soon as the settings request answers, whether
	            // it succeeds or fails.
	            Utils.showProgressDialog(this);
	            getPaymentManager().getPayPalSettings(new ResponseListener<PayPalSettings>() { 
	
	    			@Override
	    			public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<PayPalSettings> response) {
	    				Utils.hideProgressDialog(TableOrderActivity.this);
	    				if (response.hasResult()) {
	                        PayPalSettings settings = response.getResult();
	                        // Fetched settings are stored first and then read back, so the
	                        // configuration is built the same way as in the cached path.
	                        getPaymentManager().storePaypalSettings(TableOrderActivity.this, settings);
	                        
	        				PayPalConfiguration config = getPaymentManager().getPayPalConfiguration(TableOrderActivity.this, getPaymentManager().getPayPalSettings(TableOrderActivity.this));
	        				
	        				mBundle = new Bundle();
	        				mBundle.putParcelable("restaurant", restaurant);
	        				mBundle.putParcelable("bundle", tableOrder);
	        				mBundle.putParcelableArrayList("selectedItems", selectedItems);
	        				mBundle.putString("menutype", maskedCard);
	        				mBundle.putParcelable("promoCode", tableCheck);
	        				mBundle.putBoolean("autoConfirmOrder", autoConfirmOrder);
	        				mBundle.putParcelable("paymentType", paymentType);
	        				mBundle.putInt("DisplayMode", dm);
	        				
	        				Intent intent = new Intent(TableOrderActivity.this, PayPalProfileSharingActivity.class);
	        				intent.putExtra("com.paypal.android.sdk.paypalConfiguration", config);
	        				intent.putExtra(
	        						"com.paypal.android.sdk.requested_scopes",
	        						getOauthScopes());
	        				startActivityForResult(intent, 3);
	        				
	    			    } else {
	                        // Without settings the user sees an error, no PayPal activity starts
	                        // and mBundle is not written.
	                        String msg = getResources().getString(R.string.paypal_error);
	                        (AlertFragment.newInstance()).show(TableOrderActivity.this, msg);
	
	                    }
	              
	    			}
	    			
	            });
	        }
        }

    }
    
    /**
     * Returns the ticked items in own mode; otherwise returns every item of the order from the
     * launching intent.
     */
    private ArrayList<OrderMenuItem> getOrderItems() {
        TableOrder tableOrder = getIntent().getParcelableExtra("TABLE_ORDER");
        boolean ownItems = (mTableOrderFragment.getDisplayMode() & TableOrderFragment.DISPLAY_MODE_OWN) == TableOrderFragment.DISPLAY_MODE_OWN;
        if (ownItems)
            return mTableOrderFragment.getSelectedItems();
        else
            return Utils.getAllOrderItems(tableOrder);
    }

    @Override
    public void onPaymentTypeChosen(PaymentTypePickerFragmentV2 fragment, PaymentType paymentType, String mMaskedCard) {
        // The chosen type and masked card go straight into proceedPayment; cancelling the picker
        // does nothing.
        proceedPayment(paymentType, mMaskedCard);
    }
    
    @Override
    public void onCancel(PaymentTypePickerFragmentV2 fragment) {
        
    }

    @Override
    public void onAdapterUpdated(TableOrderAdapter adapter) {
    	// Called when the fragment's adapter changes, so the button tracks the ticked count.
    	// Showing the entire order keeps it enabled whatever is ticked.
    	initProceedToPaymentButton(mTableOrderFragment.showEntireOrder() || (adapter.getCheckedItemsCount() > 0));
    }
    
    @Override
    public String getTrackableName() {
        return "TableOrder";
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_restaurant_search, menu);
        // The right slide item takes the dine-in icon, and returning true shows the menu.
        MenuItem searchItem = menu.findItem(R.id.right_slide_item);
        menu.findItem(R.layout.bubble_layout);
        searchItem.setIcon(R.drawable.dine_in);
        return true;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 3:
                // Only a result carrying a PayPal authorization continues; an empty or cancelled
                // result leaves the user on this screen.
                if (data != null && data.hasExtra("com.paypal.android.sdk.authorization")) {
                	PayPalAuthorization auth= (PayPalAuthorization)
                		data.getParcelableExtra("com.paypal.android.sdk.authorization");
                	if (auth != null) {
                		auth.getAuthorizationCode();
                		sendAuthorizationToServer(auth, data);
                	}
                }

                break;
                
            default:
                break;
        }
    }
    
    /**
     * Sends the authorization code with the signed-in customer's id, and sends nothing if there is
     * no customer. On success the local customer's vault flag is updated from the server's answer,
     * and the summary opens with the arguments saved in mBundle.
     */
    private void sendAuthorizationToServer(PayPalAuthorization authorization, Intent data) {
        if (authorization != null) {
            String authorizationCode = authorization.getAuthorizationCode();
            Utils.showProgressDialog(TableOrderActivity.this);
            if (getCustomerManager() != null && getCustomerManager().getCustomer() != null) {
                getPaymentManager().registerPayPalAccount(authorizationCode, getCustomerManager().getCustomer().getId(),
                    new ResponseListener<Customer>() {

                        @Override
                        public void onResponseReceive(@NonNull RequestContext arg0,
                                @NonNull Response<Customer> response) {
                            if (response.hasResult()) {
                                Customer customer = response.getResult();
                                if (getCustomerManager() != null && getCustomerManager().getCustomer() != null) {
                                    getCustomerManager().getCustomer().setHasPayPalInVault(customer.hasPayPalInVault());
                                    Utils.hideProgressDialog(TableOrderActivity.this);
                                    // mBundle is null if gotoPayPal never stored arguments, and
                                    // then no navigation follows.
                                    if (mBundle != null) {
		                                Restaurant restaurant = mBundle.getParcelable("restaurant");
		                                TableOrder tableOrder = mBundle.getParcelable("bundle");
		                                ArrayList<OrderMenuItem> selectedItems = mBundle.getParcelableArrayList("selectedItems");
		                                // An absent masked card becomes an empty string, and the
		                                // other values come back as they were stored.
		                                String maskedCard = mBundle.getString("menutype",  "");
		                                TableCheck tableCheck = mBundle.getParcelable("promoCode");
		                                boolean autoConfirmOrder = mBundle.getBoolean("autoConfirmOrder");
		                                PaymentType paymentType = mBundle.getParcelable("paymentType");
		                                int dm = mBundle.getInt("DisplayMode");
		
		                                ActivityNav.gotoTableOrderSummary(TableOrderActivity.this, getRestaurant(), tableOrder, selectedItems, dm,
		                                		paymentType, maskedCard, tableCheck, autoConfirmOrder);
                                    }
                                }
                            } else {
                                // On failure the dialog is closed, the user is told and stays on
                                // this screen.
                                Utils.hideProgressDialog(TableOrderActivity.this);
                                AlertFragment.newInstance(getString(R.string.paypal_error)).show(TableOrderActivity.this);
                            }
                        }
                    });
            }

        }
    }

}

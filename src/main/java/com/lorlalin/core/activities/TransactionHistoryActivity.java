/*
 * Shows the customer's loyalty card transactions in a list. onCreate looks for a loyalty program
 * among the payment programs held by Utils. If it finds one, it requests the transactions right
 * away. Otherwise it asks the restaurant manager for all payment programs and carries on in
 * onProgramsReceived, which stores them and then requests the transactions. Both paths fill the
 * list through TransactionHistoryAdapter and hide the progress dialog shown at start.
 */
package com.lorlalin.core.activities;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ListView;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.util.ResponseHandler;
import com.lorlalin.core.R;
import com.lorlalin.core.adapters.TransactionHistoryAdapter;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.PaymentCardProgram;
import com.lorlalin.core.api.model.PaymentCardTransaction;
import com.lorlalin.core.managers.handlers.AllBrandsCallback;
import com.lorlalin.core.utils.Utils;

import java.util.Arrays;
import java.util.List;

public class TransactionHistoryActivity extends BaseActivity implements AllBrandsCallback {

	private ListView transactionHistory;

	@Override
	public String getTrackableName() {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.transaction_history);
		transactionHistory = (ListView) findViewById(R.id.transaction_history);
		setActionBarBg();
		Utils.showProgressDialog(this);

		if (getLoyaltyProgram() != null) {
		getCustomerManager().getTransactions(getLoyaltyProgram().getProgramId(),
				getCustomerManager().getCustomer().getId(),
				new ResponseHandler<PaymentCardTransaction[]>() {
					@Override
					protected void onSuccess(RequestContext context,
							PaymentCardTransaction[] result) {
						Utils.hideProgressDialog(TransactionHistoryActivity.this);
						// A null or empty result leaves the list without an adapter, so nothing is
						// shown.
						if (result != null && result.length != 0) {
							TransactionHistoryAdapter thAdapter = new TransactionHistoryAdapter(
									TransactionHistoryActivity.this,
									Arrays.asList(result));
							transactionHistory.setAdapter(thAdapter);

						}
					}
				});
		}else {

			// This activity is passed as the callback, so the program list arrives in
			// onProgramsReceived.
			getRestaurantManager().getAllPaymentPrograms(getString(R.string.header), this);
		}
	}
	private void setActionBarBg() {
        Drawable dr = getResources().getDrawable(R.drawable.ic_main_nav_bg_red_2x);
        // SRC_IN keeps the drawable's shape (its alpha) and replaces its colours with mgn_primary.
        dr.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.mgn_primary), PorterDuff.Mode.SRC_IN));
        getSupportActionBar().setBackgroundDrawable(dr);
    }

	@Override
	public void onAllBrandsReceived(List<CompanyBrand> brands) {

	}

	@Override
	public void onProgramsReceived(List<PaymentCardProgram> programs) {

		// The list is saved before getLoyaltyProgram runs below, because that method reads
		// programs through Utils.getPaymentProgram rather than from this argument.
		Utils.savePaymentProgram(this, programs);
		if (getCustomerManager().getCustomer()!= null) {
			getCustomerManager().getCustomer().setAllPaymentPrograms(programs);
		}
		if (programs != null) {

			// A missing customer, a guest or no loyalty program skips the request and only hides
			// the progress dialog.
			if (getCustomerManager().getCustomer()!= null && !getCustomerManager().getCustomer().isGuest()
					&& getLoyaltyProgram() != null) {
				getCustomerManager().getTransactions(getLoyaltyProgram().getProgramId(),
						getCustomerManager().getCustomer().getId(),
						new ResponseHandler<PaymentCardTransaction[]>() {
							@Override
							protected void onSuccess(RequestContext context,
													 PaymentCardTransaction[] result) {
								Utils.hideProgressDialog(TransactionHistoryActivity.this);
								if (result != null && result.length != 0) {
									TransactionHistoryAdapter thAdapter = new TransactionHistoryAdapter(
											TransactionHistoryActivity.this,
											Arrays.asList(result));
									transactionHistory.setAdapter(thAdapter);

								}
							}
						});
			} else {
				Utils.hideProgressDialog(this);
			}
		}else {
			Utils.hideProgressDialog(this);
		}
	}
	/**
	 * Returns the first stored program whose type is exactly "Loyalty" or "LoyaltyAndGift", or
	 * null if none matches. For types [Gift, LoyaltyAndGift, Loyalty] it returns the second entry.
	 * The comparison is case-sensitive.
	 */
	public  PaymentCardProgram getLoyaltyProgram() {

		PaymentCardProgram loyal = null;
		List<PaymentCardProgram> programs = Utils.getPaymentProgram(this);
		for (int i = 0; i < programs.size(); i++) {
			if (programs.get(i).getProgramType().equals("Loyalty")
					|| programs.get(i).getProgramType().equals("LoyaltyAndGift")) {
				loyal = programs.get(i);
				break;
			}
		}
		return loyal;
	}
}

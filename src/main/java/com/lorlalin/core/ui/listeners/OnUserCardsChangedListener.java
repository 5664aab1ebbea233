/*
 * Callbacks for changes to a customer's payment cards and balance. They cover a whole-customer
 * refresh, a balance update and an error, plus single-card add, update and removal; removal also
 * passes a card list.
 */
package com.lorlalin.core.ui.listeners;

import com.ellaza.asyncrequest.errors.ResponseError;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.PaymentCardBalance;

import java.util.List;

public interface OnUserCardsChangedListener {

	void onUserCardsChanged(Customer customer);

	void onUserBalanceChanged(PaymentCardBalance bal);

	void onError(ResponseError error);

	void onUserCardUpdated(CustomerCard customerCard, PaymentCardBalance bal);
	void onUserCardRemoved(CustomerCard customerCard, PaymentCardBalance bal, List<CustomerCard> customerCards);

	void onUserCardsAdded(Customer customer, CustomerCard customerCard);
}

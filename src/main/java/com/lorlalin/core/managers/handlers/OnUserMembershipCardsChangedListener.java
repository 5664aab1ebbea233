/*
 * Receives the updated Customer when the membership cards change.
 */
package com.lorlalin.core.managers.handlers;

import com.lorlalin.core.api.model.Customer;

public interface OnUserMembershipCardsChangedListener {

	void onUserMemberShipCardsChanged(Customer customer);
}

/*
 * Gives fragments access to the current Customer through their host.
 */
package com.lorlalin.core.fragments;

import com.lorlalin.core.api.model.Customer;

public interface FragmentsInteraction {
    Customer getCustomer();
}

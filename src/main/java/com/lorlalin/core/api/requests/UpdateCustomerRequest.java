/*
 * Wraps the Customer data sent for an update, serialized by Gson under customerData in the same
 * way as the sign-up requests.
 */
package com.lorlalin.core.api.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorlalin.core.api.model.Customer;

public class UpdateCustomerRequest {

    @Expose
    @SerializedName("customerData")
    Customer customer;

    public UpdateCustomerRequest(Customer pCustomer) {
        customer = pCustomer;
    }

}

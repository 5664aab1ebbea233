/*
 * Wraps a Customer so that Gson serializes it as a nested object under the key customerData, the
 * same key the loyalty sign-up and update requests use.
 */
package com.lorlalin.core.api.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorlalin.core.api.model.Customer;

public class SignUpCustomerRequest {

    @Expose
    @SerializedName("customerData")
    Customer customer;

    public SignUpCustomerRequest(Customer pCustomer) {
        customer = pCustomer;
    }

}

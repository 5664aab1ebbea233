/*
 * Carries a Customer under the JSON key customerData, the same shape SignUpCustomerRequest
 * produces, and lets callers read the stored reference back through getCustomerData.
 */
package com.lorlalin.core.api.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorlalin.core.api.model.Customer;

public class SignUpCustomerWithLoyalityRequest {

    @Expose
    @SerializedName("customerData")
    Customer customerData;

    public SignUpCustomerWithLoyalityRequest(Customer pCustomerData) {
        customerData = pCustomerData;
    }

    public Customer getCustomerData() {
        return customerData;
    }
}

/*
 * A customer service manager contract that adds one login call, which takes an OAuth token and
 * delivers the resulting Customer to a listener.
 */
package com.lorlalin.core.sdk.managers;

import com.ellaza.asyncrequest.ResponseListener;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.managers.ICustomerServiceManager;

public interface CustomerExternalServiceManager extends ICustomerServiceManager{
    void loginCustomer(final String oauthToken, ResponseListener<Customer> listener);
}

/*
 * Wraps a CustomerVault object so that it is serialized as a nested JSON object under
 * "customerVaultData", not under the field's own name.
 */
package com.lorlalin.core.api.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorlalin.core.api.model.CustomerVault;

public class CreateNewCreditCardRequest {

    @Expose @SerializedName("customerVaultData")
    CustomerVault customerVault;

    public CreateNewCreditCardRequest(CustomerVault customerVault) {
        this.customerVault = customerVault;
    }
}

/*
 * Holds a card number and a card holder email that Gson writes under cardNumber and
 * cardHolderEmail. Both strings are stored exactly as given, with no validation or masking here.
 */
package com.lorlalin.core.api.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VerifyCardProfileRequest {

    @Expose
    @SerializedName("cardNumber")
    String cardNumber;

    @Expose
    @SerializedName("cardHolderEmail")
    String cardHolderEmail;

    public VerifyCardProfileRequest(String pCardNumber, String pCardHolderEmail) {
        super();
        cardNumber = pCardNumber;
        cardHolderEmail = pCardHolderEmail;
    }
}

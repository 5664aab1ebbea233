/*
 * Holds a program name and a card holder email that Gson writes under programName and
 * cardHolderEmail. Both values are stored as passed, with no check of the email format.
 */
package com.lorlalin.core.api.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ValidateEmailRequest {

    @Expose
    @SerializedName("programName")
    String programName;

    @Expose
    @SerializedName("cardHolderEmail")
    String cardHolderEmail;

    public ValidateEmailRequest(String pProgramName, String pCardHolderEmail) {
        super();
        programName = pProgramName;
        cardHolderEmail = pCardHolderEmail;
    }
}

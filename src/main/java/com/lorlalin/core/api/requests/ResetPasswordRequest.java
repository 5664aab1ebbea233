/*
 * Carries only an email address, sent under the JSON key "email".
 */
package com.lorlalin.core.api.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResetPasswordRequest {

    @Expose @SerializedName("email")
    String email;

    public ResetPasswordRequest(String email) {
        this.email = email;
    }

}

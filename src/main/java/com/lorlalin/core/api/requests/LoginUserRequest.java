/*
 * Sends an email and a password as JSON; the field pwd is written under the key
 * "encryptedPassword" and is stored exactly as passed.
 */
package com.lorlalin.core.api.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginUserRequest {

    @Expose @SerializedName("email")
    String email;

    @Expose @SerializedName("encryptedPassword")
    String pwd;

    public LoginUserRequest(String email, String pwd) {
        this.email = email;
        this.pwd = pwd;
    }
}

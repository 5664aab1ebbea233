/*
 * Packs an email with the old and new passwords into a JSON body; the constructor takes them in
 * the order email, old, new, while the fields are declared with new first.
 */
package com.lorlalin.core.api.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChangePasswordRequest {

    @Expose @SerializedName("newPassword")
    String newPassword;

    @Expose @SerializedName("oldPassword")
    String oldPassword;

    @Expose @SerializedName("email")
    String email;

    public ChangePasswordRequest(String email, String oldPwd, String newPwd) {
        this.newPassword = newPwd;
        this.oldPassword = oldPwd;
        this.email = email;
    }

}

/*
 * Gson request body that carries a login provider and a user id, serialized under the keys
 * Provider and UserId. @Expose keeps both fields for Gson setups that write only exposed fields.
 */
package com.lorlalin.core.sdk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginUserProviderRequest implements Serializable {

    @Expose
    @SerializedName("Provider")
    String provider;
    @Expose
    @SerializedName("UserId")
    String userId;

    public LoginUserProviderRequest(String provider, String userId) {
        this.provider = provider;
        this.userId = userId;
    }

    /**
     * Produces a line such as Body: {Provider='x', UserId='7'} and prints null for unset values.
     */
    @Override
    public String toString() {
        return "Body: {" +
                "Provider='" + provider + '\'' +
                ", UserId='" + userId + '\'' + '}';
    }
}

/*
 * Wraps an OpenProviderAuth object, which Gson writes as a nested object under the key "auth" in
 * the request body.
 */
package com.lorlalin.core.api.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorlalin.core.api.model.OpenProviderAuth;

public class OpenProviderAuthRequest {

    @Expose
    @SerializedName("auth")
    OpenProviderAuth auth;

    public OpenProviderAuthRequest(OpenProviderAuth auth) {
        this.auth = auth;
    }
}

/*
 * Request body carrying one token, which Gson writes under the JSON key "Token" because the field
 * is marked with SerializedName and Expose.
 */
package com.lorlalin.core.sdk.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TokenProviderRequest implements Serializable
{

    @SerializedName("Token")
    @Expose
    String mToken;

    public TokenProviderRequest(String token)
    {
        mToken = token;
    }

    @Override
    public String toString()
    {
        return "Body: {" + "Token='" + mToken + '\'' + '}';
    }
}

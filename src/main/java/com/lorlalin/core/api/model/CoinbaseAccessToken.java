package com.lorlalin.core.api.model;

import android.os.Parcelable;

import com.ellaza.asyncrequest.result.JSONObjectResult;
import com.ellaza.asyncrequest.util.JSONUtils;

import org.json.JSONObject;

/**
 * Coinbase access token handed out by the payment service. PaymentServiceManager wraps the bare
 * token string into {"access_token": "..."} before building this object.
 */
public class CoinbaseAccessToken extends JSONObjectResult {

    public CoinbaseAccessToken(JSONObject obj) {
        super(obj);
    }

    /**
     * Null when the key is missing.
     */
    public String getToken() {
        return JSONUtils.getString(mObj, "access_token", null);
    }

    public static final Parcelable.Creator<CoinbaseAccessToken> CREATOR = new BaseCreator<CoinbaseAccessToken>() {
        @Override
        public CoinbaseAccessToken createNew(JSONObject jsonObj) {
            return new CoinbaseAccessToken(jsonObj);
        }
    };
}

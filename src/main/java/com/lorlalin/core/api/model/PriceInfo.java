/*
 * Mutable wrapper over a price JSON object exposing the Amount, POSId and POSPriceLevel keys.
 * Setters write straight into the wrapped mObj, so later getters and any code sharing that
 * JSONObject see the change.
 */
package com.lorlalin.core.api.model;

import android.os.Parcelable;

import com.ellaza.asyncrequest.result.JSONObjectResult;
import com.ellaza.asyncrequest.util.JSONUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceInfo extends JSONObjectResult {
    public PriceInfo(final JSONObject obj) {
        super(obj);
    }

    @Override
    protected String getIdKey() {
        return "Id";
    }

    public float getPrice(){
        return (float)JSONUtils.getDouble(mObj, "Amount", 0);
    }
    /**
     * Stores the amount as a two-decimal string formatted with Locale.US so the separator is
     * always a dot; 3.456f becomes "3.46". A JSONException from put is only printed, leaving the
     * object as it was.
     */
    public void setPrice(float price){
        try {
            mObj.put("Amount",String.format(Locale.US,"%.2f",price));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getPOSId(){
        return JSONUtils.getString(mObj, "POSId");
    }
    public void setPOSId(String posId){
        try {
            mObj.put("POSId",posId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public long getPOSPriceLevel(){
        return JSONUtils.getLong(mObj,"POSPriceLevel",0);
    }
    public void setPOSPriceLevel(long posLevel){
        try {
            mObj.put("POSPriceLevel",posLevel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }




    public static final Parcelable.Creator<PriceInfo> CREATOR
            = new BaseCreator<PriceInfo>() {
        @Override
        public PriceInfo createNew(final JSONObject jsonObj) {
            return new PriceInfo(jsonObj);
        }
    };
}

/*
 * Wraps a JSON response object and reads two things from it: the "status" string, and the first
 * postal code in its results. The postal code lookup walks three levels: each entry of "results",
 * then that entry's "address_components", then each component's "types". It returns the
 * "short_name" of the first component typed "postal_code". The answer is cached in a Holder
 * whether or not a code was found, so later calls skip the walk. CREATOR is a Parcelable.Creator
 * whose createNew wraps a JSONObject in a new instance.
 */
package com.lorlalin.core.api.model;

import android.os.Parcelable;

import com.ellaza.asyncrequest.result.JSONObjectResult;
import com.ellaza.asyncrequest.util.Holder;
import com.ellaza.asyncrequest.util.JSONUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleAddressInfo extends JSONObjectResult {
    public GoogleAddressInfo(JSONObject obj) {
        super(obj);
    }

    public String getStatusCode() {
        return JSONUtils.getString(mObj, "status", null);
    }

    public boolean hasOKStatus(){
        // The literal is the receiver, so a missing status gives equalsIgnoreCase(null), which is
        // false. The match ignores case, so "ok" also passes.
        return "OK".equalsIgnoreCase(getStatusCode());
    }

    /**
     * Null means the lookup has not run yet. A Holder wrapping null means the lookup ran and found
     * nothing, so a missing code is not searched for again.
     */
    private Holder<String> mPostalCodeHolder;

    public String getPostalCode() {
        if(mPostalCodeHolder != null){
            return mPostalCodeHolder.getObject();
        }

        JSONArray resultArr = JSONUtils.getJSONArray(mObj, "results");
        if(resultArr == null) {
            mPostalCodeHolder = new Holder<>(null);
            return null;
        }

        for(int i = 0; i < resultArr.length(); ++i){
            JSONObject resultObj = JSONUtils.getJSONObject(resultArr, i);
            if(resultObj == null) {
                continue;
            }

            JSONArray addressComponentArr = JSONUtils.getJSONArray(resultObj, "address_components");
            if(addressComponentArr == null) {
                continue;
            }

            for(int j = 0; j < addressComponentArr.length(); ++j){
                JSONObject addressComponent = JSONUtils.getJSONObject(addressComponentArr, j);

                JSONArray typeArr = JSONUtils.getJSONArray(addressComponent, "types");
                if(typeArr == null){
                    continue;
                }

                for(int k = 0; k < typeArr.length(); ++k){
                    String type = JSONUtils.getString(typeArr, k);

                    // Returns on the first match in document order, so if two results both carry a
                    // postal code, the first result's short_name wins.
                    if("postal_code".equals(type)){
                        String postalCode = JSONUtils.getString(addressComponent, "short_name");
                        mPostalCodeHolder = new Holder<>(postalCode);
                        return postalCode;
                    }
                }
            }
        }

        mPostalCodeHolder = new Holder<>(null);
        return null;
    }

    public static final Parcelable.Creator<GoogleAddressInfo> CREATOR = new BaseCreator<GoogleAddressInfo>() {
        @Override
        public GoogleAddressInfo createNew(JSONObject jsonObj) {
            return new GoogleAddressInfo(jsonObj);
        }
    };
}

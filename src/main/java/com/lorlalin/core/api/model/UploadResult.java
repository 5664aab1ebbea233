/*
 * Wraps the JSON object returned for an upload and uses its Id key as the identifier. On request
 * it turns the object into a DigitalAsset. CREATOR rebuilds the wrapper from JSON through the base
 * creator.
 */
package com.lorlalin.core.api.model;

import android.os.Parcelable;

import com.ellaza.asyncrequest.result.JSONObjectResult;
import com.ellaza.asyncrequest.util.JSONUtils;

import org.json.JSONObject;

public class UploadResult extends JSONObjectResult {

    private String mDImageUrl;

    public UploadResult(JSONObject obj) {
        super(obj);
    }

    @Override
    protected String getIdKey() {
        return "Id";
    }

    /**
     * Builds a new DigitalAsset on each call from Id, ImageLink and Seq. A missing key gives 0 or
     * an empty string instead of failing.
     */
    public DigitalAsset getDigitalAsset() {
        return new DigitalAsset(
                JSONUtils.getInt(mObj, "Id", 0),
                JSONUtils.getString(mObj, "ImageLink", ""),
                JSONUtils.getInt(mObj, "Seq", 0));
    }

    public static final Parcelable.Creator<UploadResult> CREATOR = new JSONObjectResult.BaseCreator<UploadResult>() {
        @Override
        public UploadResult createNew(JSONObject jsonObj) {
            return new UploadResult(jsonObj);
        }
    };
}

/*
 * Reads a feature's data on demand from the JSONObject it wraps, using JSONUtils on the mObj held
 * by JSONObjectResult, rather than copying values into fields. Missing data yields defaults: an
 * empty name or description, a zero-amount PriceInfo, or null for dates, schedule and asset.
 * updateAsset writes back into the same JSON, so a later getDigitalAsset reads the updated values.
 * CREATOR rebuilds instances from a JSONObject through the base class's creator.
 */
package com.lorlalin.core.api.model;

import android.os.Parcelable;
import android.text.TextUtils;

import com.ellaza.asyncrequest.result.JSONObjectResult;
import com.ellaza.asyncrequest.util.JSONUtils;
import com.lorlalin.core.utils.Utils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeatureInfo extends JSONObjectResult
{

    public FeatureInfo(JSONObject obj)
    {
        super(obj);
    }

    public String getName()
    {
        return JSONUtils.getString(mObj, "Name", "");
    }

    public String getDescription()
    {
        return JSONUtils.getString(mObj, "Description", "");
    }

    /**
     * Only the first entry of "Prices" is used; a missing array or first entry gives the
     * zero-amount fallback rather than null.
     */
    public PriceInfo getPriceInfo()
    {
        JSONArray prices = JSONUtils.getJSONArray(mObj, "Prices");
        if (prices == null) return emptyPriceInfo();
        JSONObject firtsPrice = JSONUtils.getJSONObject(prices, 0);
        if (firtsPrice == null) return emptyPriceInfo();
        return new PriceInfo(firtsPrice);
    }

    /**
     * A "BannerStatus" key, when present, wins over "Status"; with neither key the result is an
     * empty string.
     */
    public String getStatus()
    {
        String bannerStatus = JSONUtils.getString(mObj, "BannerStatus", null);
        return null != bannerStatus ? bannerStatus : JSONUtils.getString(mObj, "Status", "");
    }

    public Date getEffectiveDate() {
        String effectiveDate = JSONUtils.getString(mObj, "EffectiveDatetime", "");
        if (TextUtils.isEmpty(effectiveDate)) return null;
        return Utils.parseDate(effectiveDate);
    }

    public Date getExpiryDate() {
        String expiryDate = JSONUtils.getString(mObj, "ExpiryDatetime", "");
        if (TextUtils.isEmpty(expiryDate)) return null;
        return Utils.parseDate(expiryDate);
    }

    public AvailabilityScheduleInfo getAvailabilitySchedule() {
        JSONObject jsonObj = JSONUtils.getJSONObject(mObj, "AvailabilitySchedule");
        if (null == jsonObj) return null;
        return new AvailabilityScheduleInfo(jsonObj);
    }

    /**
     * Only the first asset counts, and it must carry both "Id" and "ImageLink"; a missing "Seq"
     * becomes 0.
     */
    public DigitalAsset getDigitalAsset() {
        JSONArray jsonAssets = JSONUtils.getJSONArray(mObj, "DigitalAssets");
        if (jsonAssets == null || jsonAssets.length() <= 0) return null;
        JSONObject jsonAsset = JSONUtils.getJSONObject(jsonAssets, 0);
        if (jsonAsset == null || !jsonAsset.has("Id") || !jsonAsset.has("ImageLink")) return null;
        return new DigitalAsset(JSONUtils.getInt(jsonAsset, "Id", 0),
                JSONUtils.getString(jsonAsset, "ImageLink", ""), JSONUtils.getInt(jsonAsset, "Seq", 0));
    }

    /**
     * Does nothing when "DigitalAssets" is absent, and appends a new first object when the array
     * is empty. asset.getName() is stored under "ImageLink", the key getDigitalAsset reads back as
     * the asset's second constructor argument.
     */
    public void updateAsset(DigitalAsset asset) {
        JSONArray jsonAssets = JSONUtils.getJSONArray(mObj, "DigitalAssets");
        if (jsonAssets == null) return;
        JSONObject jsonAsset;
        if (jsonAssets.length() > 0) {
            jsonAsset = JSONUtils.getJSONObject(jsonAssets, 0);
        } else {
            jsonAsset = new JSONObject();
            jsonAssets.put(jsonAsset);
        }
        if (jsonAsset == null) return;
        try {
            jsonAsset.put("Id", asset.getId());
            jsonAsset.put("ImageLink", asset.getName());
            jsonAsset.put("Seq", asset.getSequence());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getIdKey()
    {
        return "Id";
    }

    @Override
    public String toString()
    {
        return getName();
    }

    public static final Parcelable.Creator<FeatureInfo> CREATOR = new JSONObjectResult.BaseCreator<FeatureInfo>()
    {
        @Override
        public FeatureInfo createNew(JSONObject jsonObj)
        {
            return new FeatureInfo(jsonObj);
        }
    };

    /**
     * Putting string values under non-null keys does not throw, so the checked JSONException is
     * only rethrown as an unchecked one.
     */
    private static PriceInfo emptyPriceInfo()
    {
        try
        {
            return new PriceInfo(new JSONObject().put("Amount", "0").put("Size", ""));
        }
        catch (JSONException e)
        {
            throw new RuntimeException();
        }
    }
}

/*
 * Read-only view over a menu JSON object, where each node can hold nested SubCategories and Items
 * arrays of the same shape, forming a tree. Accessors read keys from the wrapped mObj through
 * JSONUtils with a default value. The child getters wrap every array element in a new PosMenuItem
 * on each call, so children are not cached and repeated calls build fresh lists.
 */
package com.lorlalin.core.api.model;

import android.os.Parcelable;

import com.ellaza.asyncrequest.result.JSONObjectResult;
import com.ellaza.asyncrequest.util.JSONUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PosMenuItem extends JSONObjectResult {
    public PosMenuItem(final JSONObject obj) {
        super(obj);

    }

   public String getName(){
       return JSONUtils.getString(mObj, "Name", null);
   }

    /**
     * Supplies Id as the identifier key name to JSONObjectResult.
     */
    @Override
    protected String getIdKey() {
        return "Id";
    }
    public String getPOSId(){
        return JSONUtils.getString(mObj, "POSId", null);
    }

    /**
     * The third argument 0 is the fallback value; the double result is narrowed to float, so
     * amounts can pick up small rounding error.
     */
    public float getPrice(){
        return (float)JSONUtils.getDouble(mObj, "Price", 0);
    }

    /**
     * hasItems and hasSubCategories only test that the key is present, so they can return true
     * while the matching getter returns null for an empty array.
     */
    public boolean hasItems(){
        return mObj.has("Items");
    }
    public boolean hasSubCategories(){
        return mObj.has("SubCategories");
    }
    public ArrayList<PosMenuItem> getSubCategoriesHierarchy() {
        JSONArray arr = JSONUtils.getJSONArray(mObj, "SubCategories");
        if (arr != null && (arr.length() != 0 )){
            final ArrayList<PosMenuItem> subCategoryList = new ArrayList<PosMenuItem>(arr.length());
            for (int i = 0; i < arr.length(); i++) {
                subCategoryList.add(new PosMenuItem(JSONUtils.getJSONObject(arr, i)));
            }
            return subCategoryList;
        }
        return null;
    }

    public ArrayList<PosMenuItem> getItems() {
        JSONArray arr = JSONUtils.getJSONArray(mObj, "Items");
        if (arr != null && (arr.length() != 0 )){
            final ArrayList<PosMenuItem> subCategoryList = new ArrayList<PosMenuItem>(arr.length());
            for (int i = 0; i < arr.length(); i++) {
                subCategoryList.add(new PosMenuItem(JSONUtils.getJSONObject(arr, i)));
            }
            return subCategoryList;
        }
        return null;
    }

    public long getPOSPriceLevel(){
        return JSONUtils.getLong(mObj,"PriceLevel",0);
    }

    @Override
    public String toString() {
        return getName();
    }

    public static final Parcelable.Creator<PosMenuItem> CREATOR
            = new BaseCreator<PosMenuItem>() {
        @Override
        public PosMenuItem createNew(final JSONObject jsonObj) {
            return new PosMenuItem(jsonObj);
        }
    };
}

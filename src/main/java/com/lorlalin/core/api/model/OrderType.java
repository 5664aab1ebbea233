/*
 * Lists the order type filter values, each written by Gson under the text in its @SerializedName,
 * and moves lists of them through an Android Parcel. format reads that annotation back by
 * reflection and falls back to the constant name. The parcel pair writes a count and then one
 * ordinal per entry, and reads them back in that same order. Reordering the constants changes what
 * a stored ordinal means.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;
import com.ellaza.asyncrequest.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Allowed order type filter parameter values
 */

public enum OrderType {

    @SerializedName("All")
    All,
    @SerializedName("TakeOutOrder")
    TakeOutOrder,
    @SerializedName("DeliveryOrder")
    DeliveryOrder,
    @SerializedName("InRestaurantQuickOrder")
    InRestaurantQuickOrder,
    @SerializedName("InRestaurantTableOrder")
    InRestaurantTableOrder;

    public String format(){
        try {
            // getField(name()) finds this constant's public static field, which carries the
            // annotation; for example, InRestaurantTableOrder yields "InRestaurantTableOrder".
            SerializedName annotation = getClass().getField(name()).getAnnotation(SerializedName.class);
            if(annotation!= null){
               return annotation.value();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when reflection throws or the constant has no annotation.
        return name();
    }

    public static List<OrderType> readFromParcel(Parcel in) {
        int size = in.readInt();
        // A zero or negative count returns the immutable empty list, so callers must not add to
        // the result.
        if (size > 0){
            List<OrderType> allowedOrderTypes = new ArrayList<>(size);
            OrderType[] types = OrderType.values();
            for (int i = 0; i < size; i++) {
                int ordinal = in.readInt();
                // Each int is used as an index into values(); an ordinal past the last constant
                // throws.
                allowedOrderTypes.add(types[ordinal]);
            }

            return allowedOrderTypes;
        }else return Collections.<OrderType>emptyList();
    }


    public static void writeToParcel(Parcel out, List<OrderType> orderTypes) {
        // An empty list writes only a count of 0, which readFromParcel turns back into an empty
        // list.
        if (CommonUtils.isEmpty(orderTypes)){
            out.writeInt(0);
        }else{
            out.writeInt(orderTypes.size());
            for (OrderType orderType : orderTypes) {
                out.writeInt(orderType.ordinal());
            }
        }
    }
}

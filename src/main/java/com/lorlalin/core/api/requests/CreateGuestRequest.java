/*
 * Wraps a single device ID string, sent under the JSON key "deviceID" with that exact
 * capitalization.
 */
package com.lorlalin.core.api.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CreateGuestRequest {

    @Expose
    @SerializedName("deviceID")
    String deviceID;

    public CreateGuestRequest(String deviceID) {
        this.deviceID = deviceID;
    }
}

/*
 * Sends a type string and avatar content that the caller has already encoded as Base64 text. The
 * encoded string goes out under the JSON key data, and no encoding happens here.
 */
package com.lorlalin.core.api.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UploadAvatarRequest {

    @Expose
    @SerializedName("type")
    String type;

    @Expose
    @SerializedName("data")
    String base64EncodingString;

    public UploadAvatarRequest(String pType, String pBase64EncodingString) {
        super();
        type = pType;
        base64EncodingString = pBase64EncodingString;
    }
}

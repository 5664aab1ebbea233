/*
 * Holds PayPal client settings as strings, filled by Gson from the JSON keys in the annotations
 * and carried between Android components as a Parcelable. The Parcel constructor reads the six
 * strings in exactly the order writeToParcel writes them. CREATOR is the object Android uses to
 * rebuild an instance from that stream.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Class representing the details of PayPal payment
 */

public class PayPalSettings implements Serializable, Parcelable {
    @SerializedName("ClientId")
    String clientId;
    @SerializedName("Mode")
    String mode;
    @SerializedName("OAuthScope")
    String oAuthScope;
    @SerializedName("PrivacyPolicyUrl")
    String privacyPolicyUrl;
    @SerializedName("ReturnUrl")
    String returnUrl;
    @SerializedName("UserAgreementUrl")
    String userAgreementUrl;

    public String getClientId() {
        return clientId;
    }

    public String getMode() {
        return mode;
    }

    public String getoAuthScope() {
        return oAuthScope;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public String getUserAgreementUrl() {
        return userAgreementUrl;
    }

    /**
     * Returns the same CREATOR object declared below; Android locates CREATOR through the static
     * field, not through this getter.
     */
    public static Creator<PayPalSettings> getCREATOR() {
        return CREATOR;
    }

    /**
     * The read order must mirror writeToParcel; swapping two reads would, for example, put the
     * mode value into clientId.
     */
    protected PayPalSettings(Parcel in) {
        clientId = in.readString();
        mode = in.readString();
        oAuthScope = in.readString();
        privacyPolicyUrl = in.readString();
        returnUrl = in.readString();
        userAgreementUrl = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clientId);
        dest.writeString(mode);
        dest.writeString(oAuthScope);
        dest.writeString(privacyPolicyUrl);
        dest.writeString(returnUrl);
        dest.writeString(userAgreementUrl);
    }

    public static final Creator<PayPalSettings> CREATOR = new Creator<PayPalSettings>() {
        @Override
        public PayPalSettings createFromParcel(Parcel in) {
            return new PayPalSettings(in);
        }

        @Override
        public PayPalSettings[] newArray(int size) {
            return new PayPalSettings[size];
        }
    };
}

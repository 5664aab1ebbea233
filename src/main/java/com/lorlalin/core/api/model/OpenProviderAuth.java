/*
 * Holds the result of a sign-in through an external provider: the provider name, access token,
 * provider user id, first and last name, email and avatar URL. Gson maps these from the
 * @SerializedName keys, and the setters let callers fill them in by hand. writeToParcel and the
 * Parcel constructor move all seven strings in the same fixed order.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OpenProviderAuth implements Parcelable {

    /**
     * These constants are values meant for the provider field. The field itself is a free String,
     * and setProvider does not check it against them.
     */
    public static final String PROVIDER_FB = "Facebook";
    public static final String PROVIDER_TW = "Twitter";

    @Expose
    @SerializedName("Provider")
    String provider;

    @Expose
    @SerializedName("AccessToken")
    String accessToken;

    @Expose
    @SerializedName("UserID")
    String userId;

    /**
     * The JSON key FirstName and the accessors getFirstName and setFirstName all refer to this
     * field.
     */
    @Expose
    @SerializedName("FirstName")
    String first;

    @Expose
    @SerializedName("LastName")
    String last;

    @Expose
    @SerializedName("Email")
    String email;

    @Expose
    @SerializedName("AvatarUrl")
    String avatarUrl;



    public OpenProviderAuth(){

    }

    /**
     * The reads follow writeToParcel's order: provider, token, user id, first, last, email,
     * avatar.
     */
    public OpenProviderAuth(Parcel in){
            provider = in.readString();
            accessToken = in.readString();
        userId = in.readString();
        first = in.readString();
        last = in.readString();
        email = in.readString();
        avatarUrl = in.readString();
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail( String value ) {
        this.email = value;
    }

    public String getLastName() {
        return last;
    }

    public void setLastName( String value ) {
        this.last = value;
    }

    public String getFirstName() {
        return first;
    }

    public void setFirstName( String value ) {
        this.first = value;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId( String value ) {
        this.userId = value;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken( String value ) {
        this.accessToken = value;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }


    public int describeContents() {
        return 0;
    }

    /**
     * writeString accepts null, so any unset field comes back null after the round trip.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(provider);
        dest.writeString(accessToken);
        dest.writeString(userId);
        dest.writeString(first);
        dest.writeString(last);
        dest.writeString(email);
        dest.writeString(avatarUrl);
    }

    public static final Creator<OpenProviderAuth> CREATOR = new Creator<OpenProviderAuth>() {
        public OpenProviderAuth createFromParcel(Parcel in) {
            return new OpenProviderAuth(in);
        }

        public OpenProviderAuth[] newArray(int size) {
            return new OpenProviderAuth[size];
        }
    };
}

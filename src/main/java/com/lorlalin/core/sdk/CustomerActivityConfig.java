package com.lorlalin.core.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Class for initial Activity configuration
 */

public class CustomerActivityConfig implements Parcelable {

    /**
     * Package name of user Activity
     */
    @SerializedName("packageName")
    private String packageName;

    /**
     * Class name of user Activity
     */
    @SerializedName("className")
    private String className;

    /**
     * Call back Id for terminal App
     */
    @SerializedName("callback")
    private Integer callBack;

    /**
     * Constructor
     * @param packageName String
     * @param className String
     * @param callBack int
     */
    public CustomerActivityConfig(String packageName, String className, int callBack) {
        // The int is autoboxed, so an object built here never has a null callback.
        this.packageName = packageName;
        this.className = className;
        this.callBack = callBack;
    }


    /**
     * Returns package name of customers activity
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * Returns class name of customers activity
     */
    public String getClassName() {
        return className;
    }

    /**
     * Returns callback for this location config
     */
    public Integer getCallBack() {
        // This may be null for instances read from a parcel or by Gson without the value.
        return callBack;
    }


    /////////////////////*** PARCELABLE ***///////////////////////

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor: package name, class
        // name, callback.
        dest.writeString(this.packageName);
        dest.writeString(this.className);
        // writeValue keeps a null callback intact, which writeInt could not.
        dest.writeValue(this.callBack);
    }

    protected CustomerActivityConfig(Parcel in) {
        this.packageName = in.readString();
        this.className = in.readString();
        // This reads back the boxed value written by writeValue, so null survives the round trip.
        this.callBack = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<CustomerActivityConfig> CREATOR = new Parcelable.Creator<CustomerActivityConfig>() {
        @Override
        public CustomerActivityConfig createFromParcel(Parcel source) {
            return new CustomerActivityConfig(source);
        }

        @Override
        public CustomerActivityConfig[] newArray(int size) {
            return new CustomerActivityConfig[size];
        }
    };
}

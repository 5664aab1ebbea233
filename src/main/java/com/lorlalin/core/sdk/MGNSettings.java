/*
 * Loads five app-wide switches and names from the bundled asset settings.properties, and carries
 * them between Android components as a Parcelable. The Context constructor reads the asset once.
 * The Parcel constructor restores the same five fields in the order writeToParcel stored them,
 * without touching assets. Apart from calling readProperties again, only setDisplayOrderTypeBar
 * changes a value after loading.
 */
package com.lorlalin.core.sdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class MGNSettings implements Parcelable {

    private boolean mManageCustomerProfile;
    private boolean mManagePaymentInstrument;
    private boolean mDisplayOrderTypeBar;

    private String mClientAppName;
    private String mBrandSelector;

    public MGNSettings(Context context) {
        readProperties(context);
    }

    public boolean isDisplayOrderTypeBar() {
        return mDisplayOrderTypeBar;
    }

    public void setDisplayOrderTypeBar(boolean displayOrderTypeBar) {
        mDisplayOrderTypeBar = displayOrderTypeBar;
    }

    /**
     * Public, so it can be called again to reload. Each call overwrites all five fields, but only
     * when the asset opens and loads.
     */
    public void readProperties(Context context) {
        Properties properties = new Properties();
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open("settings.properties");
            properties.load(inputStream);

            // A flag is true only for the exact text YES. A lowercase yes, a missing key (null) or
            // any other value gives false.
            mManageCustomerProfile = "YES".equals(properties.getProperty("ManageCustomerProfile"));
            mManagePaymentInstrument = "YES".equals(properties.getProperty("ManagePaymentInstrument"));
            mDisplayOrderTypeBar = "YES".equals(properties.getProperty("DisplayOrderTypeBar"));
            // These stay null when the key is absent.
            mClientAppName = properties.getProperty("ClientAppName");
            mBrandSelector = properties.getProperty("BrandSelector");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Once the stream is opened, it is closed in every case; a close failure is only
            // printed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isManagePaymentInstrument() {
        return mManagePaymentInstrument;
    }

    public boolean isManageCustomerProfile() {
        return mManageCustomerProfile;
    }

    public String getClientAppName() {
        return mClientAppName;
    }

    public String getBrandSelector() {
        return mBrandSelector;
    }

    /**
     * Reads must follow writeToParcel's order exactly: three flag bytes, then two strings.
     * Swapping any of them would fill the wrong fields.
     */
    protected MGNSettings(Parcel in) {
        mManageCustomerProfile = in.readByte() != 0;
        mManagePaymentInstrument = in.readByte() != 0;
        mDisplayOrderTypeBar = in.readByte() != 0;
        mClientAppName = in.readString();
        mBrandSelector = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as one byte, 1 for true and 0 for false. The Parcel constructor
        // maps any nonzero byte back to true.
        dest.writeByte((byte) (mManageCustomerProfile ? 1 : 0));
        dest.writeByte((byte) (mManagePaymentInstrument ? 1 : 0));
        dest.writeByte((byte) (mDisplayOrderTypeBar ? 1 : 0));
        dest.writeString(mClientAppName);
        dest.writeString(mBrandSelector);
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel, so it must stay public
     * and named CREATOR even though nothing here references it.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<MGNSettings> CREATOR = new Parcelable.Creator<MGNSettings>() {
        @Override
        public MGNSettings createFromParcel(Parcel in) {
            return new MGNSettings(in);
        }

        @Override
        public MGNSettings[] newArray(int size) {
            return new MGNSettings[size];
        }
    };
}

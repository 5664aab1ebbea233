package com.lorlalin.core.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Configuration class where user set application
 * initialization tokens
 */

public class CustomerAppConfig implements Parcelable{

    /**
     * The environment key is required; the public constructor rejects null.
     */
    @SerializedName("environment")
    private String mEnvironment;

    /**
     * Customer token key
     */
    @SerializedName("customer_id")
    private String mCustomerTokenId;

    /**
     * Client application id
     */
    @SerializedName("client_app_id")
    private String mClientAppId;

    /**
     * Client application name
     */
    @SerializedName("client_app_name")
    private String mClientAppName;

    /**
     * Brand selector setting
     */
    @SerializedName("brand_selector")
    private String mBrandSelector;

    /**
     * This parameter is used to enable Personal Profile management.
     */
    @SerializedName("manage_customer_profile")
    private boolean mManageCustomerProfile;

    /**
     * This parameter is used to enable Personal Payment Accounts management.
     */
    @SerializedName("manage_payment_instrument")
    private boolean mManagePaymentInstrument;

    /**
     * Whether the order type bar is displayed
     */
    @SerializedName("display_order_type_bar")
    private boolean mDisplayOrderTypeBar;

    /**
     * Brand id used for filtering venues
     */
    @SerializedName("brand_id_for_filter")
    private Integer mBrandId;

    /**
     *
     * @param environment String
     * @param customerTokenId String
     * @param clientAppName String
     */
    public CustomerAppConfig(String environment, String customerTokenId, String clientAppName) {

        // Environment and customer token must both be non-null, or IllegalArgumentException is
        // thrown and no field is set. The client app name may be null.
        if(environment != null && customerTokenId != null) {
            mEnvironment = environment;
            mCustomerTokenId = customerTokenId;
        }else{
            throw new IllegalArgumentException(
                    "CustomerAppConfig must not be created with null environment key or customer token key."
            );
        }
        mClientAppName = clientAppName;
    }

    /**
     * Get brandId
     */
    public Integer getBrandId() {
        // Null means no brand id has been set.
        return mBrandId;
    }

    /**
     * Set brand id
     * @param brandId Integer
     */
    public void setBrandId(Integer brandId) {
        mBrandId = brandId;
    }

    /**
     * Returns client app name
     */
    public String getClientAppName() {
        return mClientAppName;
    }

    /**
     * Set client app name
     * @param clientAppName String
     */
    void setClientAppName(String clientAppName) {
        // These setters are package-private, so only SDK code can change them. Brand id and the
        // order type bar are public.
        mClientAppName = clientAppName;
    }

    /**
     * Display order type bar
     */
    public boolean isDisplayOrderTypeBar() {
        return mDisplayOrderTypeBar;
    }

    /**
     * Set display order typer bar
     * @param displayOrderTypeBar boolean
     */
    public void setDisplayOrderTypeBar(boolean displayOrderTypeBar) {
        this.mDisplayOrderTypeBar = displayOrderTypeBar;
    }


    /**
     * Return environment
     */
    public String getEnvironment() {
        return mEnvironment;
    }


    /**
     * Returns customer tokenId
     */
    public String getCustomerTokenId() {
        return mCustomerTokenId;
    }


    /**
     * Get client app id
     */
    public String getClientAppId() {
        // Neither the public constructor nor any setter assigns this. It is filled only from a
        // parcel or by Gson, and is otherwise null.
        return mClientAppId;
    }


    /**
     * Returns brans selector
     */
    public String getBrandSelector() {
        return mBrandSelector;
    }

    /**
     * Set brand selector
     * @param brandSelector String
     */
    void setBrandSelector(String brandSelector) {
        mBrandSelector = brandSelector;
    }

    /**
     * Manage customer profile
     */
    public boolean isManageCustomerProfile() {
        return mManageCustomerProfile;
    }

    /**
     * Set manage customer profile
     * @param manageCustomerProfile boolean
     */
    void setManageCustomerProfile(boolean manageCustomerProfile) {
        mManageCustomerProfile = manageCustomerProfile;
    }

    /**
     * Manage payment selector
     */
    public boolean isManagePaymentInstrument() {
        return mManagePaymentInstrument;
    }

    /**
     * Set manage payment selector
     * @param managePaymentInstrument boolean
     */
    void setManagePaymentInstrument(boolean managePaymentInstrument) {
        mManagePaymentInstrument = managePaymentInstrument;
    }







    /////////////////////////*** PARCELING ***////////////////////////////

    protected CustomerAppConfig(Parcel in) {
        // Read order must mirror writeToParcel exactly: five strings, then three flag bytes, then
        // the brand id.
        mEnvironment = in.readString();
        mCustomerTokenId = in.readString();
        mClientAppId = in.readString();
        mClientAppName = in.readString();
        mBrandSelector = in.readString();
        // Each flag travels as one byte, 1 for true and 0 for false. Any non-zero byte reads as
        // true.
        mManageCustomerProfile = in.readByte() != 0;
        mManagePaymentInstrument = in.readByte() != 0;
        mDisplayOrderTypeBar = in.readByte() != 0;
        // readValue restores a null brand id as null rather than as 0.
        mBrandId = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this order needs the same change in the Parcel constructor, or values land
        // in the wrong fields.
        dest.writeString(mEnvironment);
        dest.writeString(mCustomerTokenId);
        dest.writeString(mClientAppId);
        dest.writeString(mClientAppName);
        dest.writeString(mBrandSelector);
        dest.writeByte((byte) (mManageCustomerProfile ? 1 : 0));
        dest.writeByte((byte) (mManagePaymentInstrument ? 1 : 0));
        dest.writeByte((byte) (mDisplayOrderTypeBar ? 1 : 0));
        dest.writeValue(mBrandId);
    }
    public static final Parcelable.Creator<CustomerAppConfig> CREATOR = new Parcelable.Creator<CustomerAppConfig>() {
        @Override
        public CustomerAppConfig createFromParcel(Parcel in) {
            return new CustomerAppConfig(in);
        }

        @Override
        public CustomerAppConfig[] newArray(int size) {
            return new CustomerAppConfig[size];
        }
    };
}

/*
 * Parcelable error value pairing an integer code with a message, plus constants naming codes 1 to
 * 7 with default messages. writeToParcel writes the code and then the message, and the Parcel
 * constructor reads them back in that same order, so both must change together. CREATOR lets
 * Android rebuild instances from a Parcel.
 */
package com.lorlalin.core.sdk.app;

import android.os.Parcel;
import android.os.Parcelable;

public class SDKError implements Parcelable {

    //IncorrectCredentials
    public static final String MGN_ERROR_CODE_INCORRECT_CREDENTIALS_MSG = "Incorrect credentials";
    /**
     * Codes 1 to 4 match the values in SDKErrorCodes; codes 5 to 7 exist only in this class.
     */
    public static final int MGN_ERROR_CODE_INCORRECT_CREDENTIALS_CODE =  1;

    //Server error
    public static final String MGN_ERROR_CODE_SERVER_MSG = "Server returned an error";
    public static final int MGN_ERROR_CODE_SERVER_CODE =  2;

    //Network
    public static final String MGN_ERROR_CODE_NETWORK_MSG = "No network";
    public static final int MGN_ERROR_CODE_NETWORK_CODE =  3;

    //Invalid session
    public static final String MGN_ERROR_CODE_INVALID_SESSION_MSG = "Invalid session";
    public static final int MGN_ERROR_CODE_INVALID_SESSION_CODE =  4;

    //Permissions not granted
    public static final String MGN_ERROR_CODE_PERMISSIONS_NOT_GRANTED = "Permissions not granted";
    public static final int MGN_ERROR_CODE_PERMISSIONS_NOT_GRANTED_CODE =  5;

    //Error domain
    public static final String MGN_ERROR_CODE_ERROR_DOMAIN = "Error domain";
    public static final int MGN_ERROR_CODE_ERROR_DOMAIN_CODE =  6;

    //SDK do not init
    public static final String MGN_ERROR_CODE_SDK_NOT_INITIALIZED = "Maegan SDK not initialized";
    public static final int MGN_ERROR_CODE_CODE_SDK_NOT_INITIALIZED =  7;

    private int mCode;
    private String mErrorMessage;
    /**
     * Code and message are stored as given; nothing checks that the message belongs to the code.
     */
    public SDKError(int code, String message){
        mCode = code;
        mErrorMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mErrorMessage;
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so the content bitmask stays 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mCode);
        dest.writeString(this.mErrorMessage);
    }

    protected SDKError(Parcel in) {
        this.mCode = in.readInt();
        this.mErrorMessage = in.readString();
    }

    public static final Parcelable.Creator<SDKError> CREATOR = new Parcelable.Creator<SDKError>() {
        @Override
        public SDKError createFromParcel(Parcel source) {
            return new SDKError(source);
        }

        @Override
        public SDKError[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null.
            return new SDKError[size];
        }
    };
}

/*
 * Adds a server error code to the message held by the library's ResponseError, and keeps that code
 * across Parcel round trips. The constants are code strings that callers can compare with
 * getCode().
 */
package com.lorlalin.core.managers.errors;

import android.os.Parcel;

import com.ellaza.asyncrequest.errors.ResponseError;

public class ApiError extends ResponseError {

    public static final String CODE_CREDIT_CARD_REQUIRED = "ERR100";
    public static final String CODE_UNREACHABLE_ADDRESS = "ERR021";
    public static final String CODE_CREDIT_CARD_EXPIRED = "ERR016";
    public static final String CODE_SEATING_IS_CLOSED = "ERR026";
    public static final String CODE_ORDER_EXPIRED = "ERR025";
    public static final String CODE_SEATING_IS_USED = "ERR022";
    public static final String CODE_OBSOLETE_APP_VER = "ERR041";
    public static final String CODE_CANNOT_PREAUTHORIZE_CREDIT_CARD = "ERR031";
    public static final String CODE_COULD_NOT_RELOAD_CARD = "ERR077";
    public static final String CODE_COULD_NOT_PROCESS_YOUR_CARD = "ERR083";
    public static final String CODE_COULD_NOT_RElOAD_YOUR_CARD_ADD_NEW = "ERR076";

    public static final String NO_PROFILE_FOR_THE_CARD = "ERR114";
    public static final String API_ERROR_137 = "ERR137";
    public static final String API_ERROR_125 = "ERR125";

    /**
     * Stays null when the message-only constructor is used.
     */
    private String mCode;

    public ApiError(String msg) {
        super(msg);
    }

    public ApiError(String code, String msg) {
        super(msg);
        mCode = code;
    }

    public String getCode() {
        return mCode;
    }

    /**
     * Reads the code after the superclass fields, matching the order in writeToParcel; if the two
     * orders drift apart, the fields read back shifted.
     */
    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        mCode = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written last, so readFromParcel must read it last.
        super.writeToParcel(dest, flags);
        dest.writeString(mCode);
    }
}

/*
 * Four error kinds, each carrying a fixed integer code from 1 to 4 that getCode returns.
 */
package com.lorlalin.core.sdk.app;

public enum SDKErrorCodes {
    MGNErrorCodeIncorrectCredentials(1),
    MGNErrorCodeServer(2),
    MGNErrorCodeNetwork(3),
    MGNErrorCodeInvalidSession(4);

    int mCode;

    public int getCode() {
        return mCode;
    }

    SDKErrorCodes(int code){
        mCode = code;
    }
}

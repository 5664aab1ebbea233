package com.lorlalin.core.sdk;

import com.lorlalin.core.sdk.app.SDKErrorCodes;

/**
 * Callback class for Configuration class, designed to provide
 * user with result of creating configuration
 */


public interface ConfigurationCallBack {


    /**
     * This method call just after configuration ready for use
     * @param success boolean, check this param before using configuration
     */
    void onConfigurationCreate(boolean success, SDKErrorCodes errorCapsule);
}

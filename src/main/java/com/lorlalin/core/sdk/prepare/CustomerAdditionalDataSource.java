package com.lorlalin.core.sdk.prepare;

/**
 * Stores, reads and clears one current external token id.
 */
public interface CustomerAdditionalDataSource {

    String getCurrentTokenId();
    void saveCustomerCurrentId(String externalTokenId);
    void removeCurrentId();

}

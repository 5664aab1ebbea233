/*
 * Serializable holder of card payment fields, each an MGNDataExchangeObject, plus a vault address.
 * The private fields have no constructor or accessors in this class.
 */
package com.lorlalin.core.sdk;

import java.io.Serializable;

/**
 * This field describes ALL payment information about customer
 */

public class MGNCustomerPaymentInfo implements Serializable {

    private MGNDataExchangeObject customerExternalId;
    private MGNDataExchangeObject pan;
    private MGNDataExchangeObject expDate;
    private MGNDataExchangeObject cvd;
    private MGNDataExchangeObject cardType;
    private MGNDataExchangeObject cardhoderName;
    private MGNVaultAddressInfo address;

}

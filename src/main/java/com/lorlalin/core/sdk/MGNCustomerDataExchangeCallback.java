package com.lorlalin.core.sdk;

import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * Callback interface designed to process Customer info or payment info
 */

public interface MGNCustomerDataExchangeCallback extends Serializable {

    /**
     * Delivers customer info to the SDK.
     *
     * @param customerInfo customer info
     */
    public void didProvideCustomerInfo(@NonNull MGNCustomerInfo customerInfo);

    /**
     * Delivers payment info to the SDK.
     *
     * @param paymentInfo payment info
     */
    public void didProvidePaymentInfo(@NonNull MGNCustomerPaymentInfo paymentInfo);
}

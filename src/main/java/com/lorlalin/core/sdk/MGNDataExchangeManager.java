package com.lorlalin.core.sdk;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable, so every field an implementation holds must itself be serializable or transient.
 * Results of the provide methods arrive through the given callback.
 */
public interface MGNDataExchangeManager  extends Serializable {
    /**
     * Requests customer info; the result is passed to customerDataCallback.
     *
     * @param customerInfo customer info
     * @param customerDataCallback callback receiving the customer info
     */

    public void provideCustomerInfo(@NonNull MGNCustomerInfo customerInfo, @NonNull MGNCustomerDataExchangeCallback customerDataCallback);

    /**
     * Requests payment info; the result is passed to customerDataCallback.
     *
     * @param paymentInfo payment info
     * @param customerDataCallback callback receiving the payment info
     */
    public void providePaymentInfo(@NonNull MGNCustomerPaymentInfo paymentInfo, @NonNull MGNCustomerDataExchangeCallback customerDataCallback);

    /**
     * Called when the provided customer info is incorrect.
     *
     * @param customerInfo customer info
     * @param errorCodes errors found in the customer info
     */
    public void didProvideIncorrectCustomerInfo(@NonNull MGNCustomerInfo customerInfo, @NonNull ArrayList<MGNErrorCode> errorCodes);

    /**
     * Called when the provided payment info is incorrect.
     *
     * @param paymentInfo payment info
     * @param errorCodes errors found in the payment info
     */
    public void didProvideIncorrectPaymentInfo(@NonNull MGNCustomerPaymentInfo paymentInfo, @NonNull ArrayList<MGNErrorCode> errorCodes);

}

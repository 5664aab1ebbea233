/*
 * Operations on a customer's payment cards and payment programs. Except getAllCards, which returns
 * an array, results and changes are reported through LoadDataCallback or
 * OnUserCardsChangedListener arguments rather than return values, so callers must supply a
 * callback to see an outcome. save methods take arrays, while the load methods hand back Lists.
 */
package com.lorlalin.core.managers.datasource;

import com.lorlalin.core.api.model.AddCustomerCard;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.PaymentCardBalance;
import com.lorlalin.core.api.model.PaymentCardProgram;
import com.lorlalin.core.ui.listeners.OnUserCardsChangedListener;

import java.util.List;

public interface CustomerCardsDataSource {

    void saveCustomerCards(CustomerCard[] cards);
    CustomerCard[] getAllCards();
    /**
     * The resulting PaymentCardBalance arrives only through callback.
     */
    void addCardForTransfer(int customerId, int cardType, String cardNo, String cvvCode, LoadDataCallback<PaymentCardBalance> callback);
    void updateCustomerCard(CustomerCard card, AddCustomerCard addCustomerCard, OnUserCardsChangedListener addCardListener);
    void removeCustomerCard(CustomerCard card, OnUserCardsChangedListener listener);
    void addCard(AddCustomerCard data, int transferFlag, OnUserCardsChangedListener listener);
    void getPaymentCardBalance(CustomerCard card, OnUserCardsChangedListener listener);
    void getCardsWithBalance(LoadDataCallback<List<CustomerCard>> callback);
    void getAllPaymentPrograms(LoadDataCallback<List<PaymentCardProgram>> callback);
    void removeCards();
    void refreshCards();
    void savePaymentPrograms(PaymentCardProgram[] paymentCardPrograms);

}

/*
 * Forwards customer card operations to the server through the customer and restaurant managers of
 * a ManagerContext and adapts their results to the caller's callbacks. Requests that take a
 * ResponseListener map a result to onDataLoaded and a missing result to onDataNotAvailable with
 * the error text. Card add, update, remove and balance calls wrap the caller's
 * OnUserCardsChangedListener in a new listener. That listener passes on only the events tied to
 * that operation plus errors and drops the rest. One instance is shared through a static field.
 */
package com.lorlalin.core.new_arch.data.source.remote;

import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.lorlalin.core.api.model.AddCustomerCard;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.PaymentCardBalance;
import com.lorlalin.core.api.model.PaymentCardProgram;
import com.lorlalin.core.app.ManagerContext;
import com.lorlalin.core.managers.datasource.CustomerCardsDataSource;
import com.lorlalin.core.managers.datasource.LoadDataCallback;
import com.lorlalin.core.ui.listeners.OnUserCardsChangedListener;

import java.util.Arrays;
import java.util.List;

public class CustomerCardsDataSourceRemote implements CustomerCardsDataSource {
    /**
     * Created by the first getInstance call; later calls return it and ignore their argument.
     */
    private static CustomerCardsDataSourceRemote INSTANCE;
    private ManagerContext mManagerContext;


    private CustomerCardsDataSourceRemote(@NonNull ManagerContext managerContext) {
        this.mManagerContext = managerContext;
    }

    public static CustomerCardsDataSourceRemote getInstance(@NonNull final ManagerContext context) {
        if (INSTANCE == null) {
            INSTANCE = new CustomerCardsDataSourceRemote(context);
        }
        return INSTANCE;
    }

    @Override
    public void saveCustomerCards(CustomerCard[] customerCards) {

    }

    @Override
    public CustomerCard[] getAllCards() {
        throw new UnsupportedOperationException("Not implemented getAllCards() in CustomerCardsDataSourceRemote");
    }

    /**
     * Registers a card number under a payment card program for the given customer and delivers the
     * resulting balance; failures are reported by their localized message.
     */
    @Override
    public void addCardForTransfer(int paymentCardProgram, int customerId, String cardId,
                                   String cardNumber, final LoadDataCallback<PaymentCardBalance> callback) {
        mManagerContext.getCustomerManager().addCardForTransfer(
                paymentCardProgram, customerId, cardId, cardNumber, new ResponseListener<PaymentCardBalance>() {
                    @Override
                    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<PaymentCardBalance> response) {
                        if (response.hasResult()) {
                            callback.onDataLoaded(response.getResult());
                        } else {
                            callback.onDataNotAvailable(response.getError().getLocalizedMessage());
                        }
                    }
                });
    }

    @Override
    public void updateCustomerCard(CustomerCard card, AddCustomerCard editCard,
                                   final OnUserCardsChangedListener callback) {
        // The caller hears of an update only through onUserCardsAdded, as the manager sends it, or
        // through onError; changed-customer, balance, updated and removed events stop here.
        mManagerContext.getCustomerManager().updateCustomerCard(card, editCard, new OnUserCardsChangedListener() {
            @Override
            public void onUserCardsChanged(Customer customer) {

            }

            @Override
            public void onUserBalanceChanged(PaymentCardBalance balance) {

            }

            @Override
            public void onError(ResponseError error) {
                callback.onError(error);
            }

            @Override
            public void onUserCardUpdated(CustomerCard card, PaymentCardBalance balance) {

            }

            @Override
            public void onUserCardRemoved(CustomerCard card, PaymentCardBalance balance, List<CustomerCard> customerCard) {

            }

            @Override
            public void onUserCardsAdded(Customer customer, CustomerCard customerCard) {
                callback.onUserCardsAdded(customer, customerCard);
            }
        });
    }

    @Override
    public void removeCustomerCard(CustomerCard card, final OnUserCardsChangedListener callback) {
        // Only removal and error events are passed on to the caller.
        mManagerContext.getCustomerManager().removeCustomerCard(card, new OnUserCardsChangedListener() {
            @Override
            public void onUserCardsChanged(Customer customer) {

            }

            @Override
            public void onUserBalanceChanged(PaymentCardBalance balance) {

            }

            @Override
            public void onError(ResponseError error) {
                callback.onError(error);
            }

            @Override
            public void onUserCardUpdated(CustomerCard card, PaymentCardBalance balance) {

            }

            @Override
            public void onUserCardRemoved(CustomerCard card, PaymentCardBalance balance, List<CustomerCard> customerCard) {
                // The manager's balance argument is replaced by null, so the caller gets the
                // removed card and the remaining card list but no balance.
                callback.onUserCardRemoved(card, null, customerCard);
            }

            @Override
            public void onUserCardsAdded(Customer customer, CustomerCard customerCard) {

            }
        });
    }

    @Override
    public void addCard(AddCustomerCard card, int programId, final OnUserCardsChangedListener callback) {
        // Adds a card under the given program id; the caller is told through onUserCardsAdded with
        // the customer and the new card, or through onError.
        mManagerContext.getCustomerManager().addCard(card, programId, new OnUserCardsChangedListener() {
            @Override
            public void onUserCardsChanged(Customer customer) {

            }

            @Override
            public void onUserBalanceChanged(PaymentCardBalance balance) {

            }

            @Override
            public void onError(ResponseError error) {
                callback.onError(error);
            }

            @Override
            public void onUserCardUpdated(CustomerCard card, PaymentCardBalance balance) {

            }

            @Override
            public void onUserCardRemoved(CustomerCard card, PaymentCardBalance balance,
                                          List<CustomerCard> customerCard) {

            }

            @Override
            public void onUserCardsAdded(Customer customer, CustomerCard customerCard) {
                callback.onUserCardsAdded(customer, customerCard);
            }
        });
    }

    @Override
    public void removeCards() {

    }

    @Override
    public void refreshCards() {

    }

    /**
     * Requests a card's current balance; the value comes back through onUserBalanceChanged.
     */
    @Override
    public void getPaymentCardBalance(CustomerCard card, final OnUserCardsChangedListener callback) {
        // Balance, added-card and error events are forwarded to the caller.
        mManagerContext.getCustomerManager().getPaymentCardBalance(card, new OnUserCardsChangedListener() {
            @Override
            public void onUserCardsChanged(Customer customer) {

            }

            @Override
            public void onUserBalanceChanged(PaymentCardBalance balance) {
                callback.onUserBalanceChanged(balance);
            }

            @Override
            public void onError(ResponseError error) {
                callback.onError(error);
            }

            @Override
            public void onUserCardUpdated(CustomerCard card, PaymentCardBalance balance) {

            }

            @Override
            public void onUserCardRemoved(CustomerCard card, PaymentCardBalance balance, List<CustomerCard> customerCard) {

            }

            @Override
            public void onUserCardsAdded(Customer customer, CustomerCard customerCard) {
                callback.onUserCardsAdded(customer, customerCard);
            }
        });

    }

    @Override
    public void getAllPaymentPrograms(final LoadDataCallback<List<PaymentCardProgram>> callback) {
        // Requests the programs for the app name in the current settings.
        mManagerContext.getRestaurantManager().getAllPaymentPrograms(
                mManagerContext.getSettings().getAppName(), new ResponseListener<PaymentCardProgram[]>() {
                    @Override
                    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<PaymentCardProgram[]> response) {
                        if (response.hasResult()) {
                            // Fixed-size list backed by the response array.
                            callback.onDataLoaded(Arrays.asList(response.getResult()));
                        } else {
                            // Failures pass the localized error message here, while
                            // getCardsWithBalance passes getMessage.
                            callback.onDataNotAvailable(response.getError().getLocalizedMessage());
                        }
                    }
                });
    }

    @Override
    public void getCardsWithBalance(final LoadDataCallback<List<CustomerCard>> callback) {
        // Requests, with balances, the cards of the customer the manager holds when this method is
        // called; a customer set later does not change this request.
        mManagerContext.getCustomerManager().getCustomerCardsWithBalance(
                mManagerContext.getCustomerManager().getCustomer(), new ResponseListener<CustomerCard[]>() {
                    @Override
                    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<CustomerCard[]> response) {
                        if (response.hasResult()) {
                            callback.onDataLoaded(Arrays.asList(response.getResult()));
                        } else {
                            // Failures report the error's plain message.
                            callback.onDataNotAvailable(response.getError().getMessage());
                        }
                    }
                });
    }

    @Override
    public void savePaymentPrograms(PaymentCardProgram[] paymentCardPrograms) {

    }
}

/*
 * Prepares the signed-in customer before an SDK screen opens, then sends the view to one of six
 * destinations. start checks runtime permissions and resets local state when the configured
 * customer token differs from the stored one. It then either logs in, or goes straight to
 * comparing the host-supplied profile with the stored customer. Any difference is written into the
 * customer and sent to the server before prepareToNavigate runs. Server calls are asynchronous, so
 * each step continues from its listener. Every failure ends in mView.returnError with an SDKError.
 */
package com.lorlalin.core.sdk.prepare;

import android.support.annotation.NonNull;
import android.util.Log;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.lorlalin.core.api.model.Address;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.managers.DataManager;
import com.lorlalin.core.managers.datasource.CustomerCardsDataSource;
import com.lorlalin.core.managers.datasource.DataSourceV2;
import com.lorlalin.core.managers.datasource.LoadDataCallback;
import com.lorlalin.core.managers.datasource.RestaurantDetailDataSource;
import com.lorlalin.core.sdk.CustomerAppConfig;
import com.lorlalin.core.sdk.MGNAddressInfo;
import com.lorlalin.core.sdk.MGNCustomerInfo;
import com.lorlalin.core.sdk.MGNDataExchangeObject;
import com.lorlalin.core.sdk.app.SDKError;
import com.lorlalin.core.sdk.managers.CustomerExternalServiceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds mutable flow state (token, flag, lazily created data source), so one instance serves a
 * single SDK launch and its callbacks arrive on it in sequence.
 */
class PrepareSDKPresenter implements PrepareSDKContract.Presenter {

    /**
     * Valid values of mNavigationType, each matched by one case in prepareToNavigate; any other
     * value makes prepareToNavigate do nothing, leaving the view without a destination or an
     * error.
     */
    private static final int NAVIGATION_LIST = 0;
    private static final int NAVIGATION_DETAIL = 1;
    private static final int NAVIGATION_HISTORY = 2;
    private static final int NAVIGATION_CREDIT_CARD = 3;
    private static final int NAVIGATION_BARCODE = 4;
    private static final int NAVIGATION_GIFT_CARDS = 5;


    private final DataManager mDataManager;
    private final CustomerCardsDataSource mCustomerCardDataSource;
    /**
     * Set only by onResultInvoked and never cleared, so once true every later start skips the
     * permission check.
     */
    private boolean mIsFromOnResultInvoked = false;

    private final PrepareSDKContract.View mView;
    /**
     * May be null; the flow then treats the data as changed, but updateCustomerInfo navigates
     * without sending anything.
     */
    private MGNCustomerInfo mAdditionalCustomerInfo;
    private Integer mBrandId;
    private final int mRestaurantId;
    private RestaurantDetailDataSource mRestaurantDetailDataSource;
    private int mNavigationType;
    private CustomerAdditionalDataSource mAdditionalDataStore;
    /**
     * Starts as the configured token and is refreshed in reInitializeTacit; login sends it and
     * storeIdThatUsing persists it only after a successful login.
     */
    private String mCustomerToken;
    private CustomerAppConfig mAppConfig;
    private final CustomerExternalServiceManager mCustomerManager;
    private TacitApp mTacitApp;


    PrepareSDKPresenter(int navigationType, MGNCustomerInfo customerInfo, Integer brandId,
                        int restaurantId, CustomerAppConfig appConfig,
                        CustomerAdditionalDataSource additionalLocalStore, TacitApp tacitApp,
                        PrepareSDKContract.View view,
                        CustomerExternalServiceManager customerExternalServiceManager) {

        mAdditionalDataStore = additionalLocalStore;

        mDataManager = tacitApp.getDataManager();

        mNavigationType = navigationType;
        mAdditionalCustomerInfo = customerInfo;
        mBrandId = brandId;
        mRestaurantId = restaurantId;
        mAppConfig = appConfig;
        // Read once here, so a token changed in the config after construction only takes effect
        // through reInitializeTacit.
        mCustomerToken = mAppConfig.getCustomerTokenId();

        mView = view;
        mTacitApp = tacitApp;

        mCustomerManager = customerExternalServiceManager;

        mCustomerCardDataSource = tacitApp.getDataManager().getCustomerCardDataSource();

    }

    @Override
    public void start() {
        // When permissions are requested the flow stops here and resumes through handlePermissions
        // once the user answers.
        if (!mIsFromOnResultInvoked && !mView.checkPermissions()) {
            mView.requestPermissions();
            return;
        }

        // The reset runs before the sign-in check, so a different customer never reuses the
        // previous customer's profile or cached cards.
        if (isCustomerChanged()) {
            reInitializeTacit();
        }

        // A missing or guest customer must log in first; otherwise the stored customer is compared
        // with the host data directly.
        if (isUserNotSignIn()) {
            login();
        } else {
            addAdditionalCustomerInfo();
        }
    }

    private boolean isCustomerChanged() {
        String previousUsedId = mAdditionalDataStore.getCurrentTokenId();
        // A null stored id (nothing saved yet) counts as unchanged, so the first launch never
        // triggers a reset.
        return previousUsedId != null&&!previousUsedId.equals(mAppConfig.getCustomerTokenId());
    }

    private void login() {
        mView.showProgressDialog();
        mCustomerManager.loginCustomer(mCustomerToken, new ResponseListener<Customer>() {
            @Override
            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<Customer> response) {
                mView.hideProgressDialog();

                // The dialog is hidden before branching, so both the error and the success path
                // leave it closed.
                if (!response.hasResult()) {
                    returnError(response);
                } else {
                    // The id is saved only after success; a failed login keeps the old id, and the
                    // next start compares against that.
                    storeIdThatUsing();
                    addAdditionalCustomerInfo();
                }
            }
        });
    }

    private void storeIdThatUsing() {
        mAdditionalDataStore.saveCustomerCurrentId(mCustomerToken);
    }

    private void reInitializeTacit() {
        /**
         * Signout the previous user
         */
        mCustomerToken = mAppConfig.getCustomerTokenId();
        // Replacing the profile with a default customer makes isUserNotSignIn true afterwards,
        // which forces the login in start.
        mCustomerManager.setCustomerProfile(Customer.createDefaultCustomer(), true);

        /**
         * Reinitialize tacit
         */
        mTacitApp.applySettings();

        // Cached cards of the previous customer are dropped so the gift-card screen cannot show
        // them to the new one.
        mCustomerCardDataSource.removeCards();
    }

    private void returnError(@NonNull Response<Customer> response) {
        // With no error object the message sent to the host ends in the text "null".
        String errorMessage = null;
        if (response.getError() != null) {
            errorMessage = response.getError().getMessage();
            Log.d("MGNSDK ERROR:", "" + errorMessage);
        }
        mView.returnError(new SDKError(SDKError.MGN_ERROR_CODE_SERVER_CODE, "Server returned an error: " + errorMessage));
    }

    private void addAdditionalCustomerInfo() {
        if (isCustomerDataChanged()) {
            updateCustomerInfo();
        } else {
            prepareToNavigate();
        }
    }

    /**
     * Returns true at the first field that differs, in this order: addresses (only when required),
     * first, last, middle name, email, phone, avatar URL. A null exchange object counts as a
     * difference through isComparedObjectValueStringEqual.
     */
    private boolean isCustomerDataChanged() {
        if (mAdditionalCustomerInfo == null) {
            return true;
        }

        if (mAdditionalCustomerInfo.isDeliveryAddressRequired()) {
            List<Address> customerAddresses = mCustomerManager.getCustomer().getDeliveryAddresses();
            List<Address> deliveryAddresses = new ArrayList<>();
            Address address;


            // Each host address is converted to Address the same way as in updateCustomerInfo, so
            // that Address equality can compare the two lists field by field.
            for (int i = 0; i < mAdditionalCustomerInfo.getDeliveryAddresses().size(); i++) {
                address = new Address();
                address.setAddressLine1(mAdditionalCustomerInfo.getDeliveryAddresses().get(i).addressLine1.getValue());
                address.setAddressLine2(mAdditionalCustomerInfo.getDeliveryAddresses().get(i).addressLine2.getValue());
                address.setAddressLine3(mAdditionalCustomerInfo.getDeliveryAddresses().get(i).addressLine3.getValue());
                address.setCity(mAdditionalCustomerInfo.getDeliveryAddresses().get(i).city.getValue());
                address.setPostalCode(mAdditionalCustomerInfo.getDeliveryAddresses().get(i).postalCode.getValue());
                address.setState(mAdditionalCustomerInfo.getDeliveryAddresses().get(i).state.getValue());
                address.setDefaultDeliveryAddressFlag(mAdditionalCustomerInfo.getDeliveryAddresses().get(i).defaultAddressFlag);
                address.setProvince(mAdditionalCustomerInfo.getDeliveryAddresses().get(i).province.getValue());
                deliveryAddresses.add(address);
            }

            if (!isTwoListWithSameValues(customerAddresses, deliveryAddresses)) {
                return true;/** Customer data changed */
            }
        }

        MGNDataExchangeObject firstName = mAdditionalCustomerInfo.getFirstName();
        if (!isComparedObjectValueStringEqual(firstName, mCustomerManager.getCustomer().getFirst())) {
            return true;/** Customer data changed */
        }

        MGNDataExchangeObject secondName = mAdditionalCustomerInfo.getLastName();
        if (!isComparedObjectValueStringEqual(secondName, mCustomerManager.getCustomer().getLast())) {
            return true;/** Customer data changed */
        }

        MGNDataExchangeObject middleName = mAdditionalCustomerInfo.getMiddleName();
        if (!isComparedObjectValueStringEqual(middleName, mCustomerManager.getCustomer().getMiddle())) {
            return true;/** Customer data changed */
        }

        MGNDataExchangeObject email = mAdditionalCustomerInfo.getEmail();
        if (!isComparedObjectValueStringEqual(email, mCustomerManager.getCustomer().getEmail())) {
            return true;/** Customer data changed */
        }

        MGNDataExchangeObject phone = mAdditionalCustomerInfo.getPhone();
        if (!isComparedObjectValueStringEqual(phone, mCustomerManager.getCustomer().getPhone())) {
            return true;/** Customer data changed */
        }

        MGNDataExchangeObject avatarUrl = mAdditionalCustomerInfo.getAvatarURL();
        return !isComparedObjectValueStringEqual(avatarUrl, mCustomerManager.getCustomer().getAvatarUrl());/** Customer data changed */
    }

    /**
     * A null exchange object returns false even when the customer's value is also null, so an
     * absent field always reports the data as changed.
     */
    private boolean isComparedObjectValueStringEqual(MGNDataExchangeObject exchangeObject, String stringToCompare) {
        if (exchangeObject != null) {
            return isTwoStringsEquals(exchangeObject.getValue(), stringToCompare);
        }
        return false;
    }

    /**
     * Order is ignored, and each entry is matched once through Address equality. Two null
     * lists are equal, but a null list and an empty list are not.
     */
    private boolean isTwoListWithSameValues(List<Address> list1, List<Address> list2) {
        // Example: [A, A, B] against [A, B, B] have equal sizes, but the second A finds no match
        // left after the first removal, so the result is false.
        if (list1 == null && list2 == null) {
            return true;
        } else if ((list1 != null && list2 != null)) {
            if (list1.size() != list2.size()) {
                return false;
            }
            // Removal works on a copy so that list2 stays unchanged and each of its entries can
            // match at most one entry of list1.
            List<Address> remaining = new ArrayList<>(list2);
            for (Address itemList1 : list1) {
                if (!remaining.remove(itemList1)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Null and the empty string count as equal in either order: (null, "") and ("", null) give
     * true, while (null, "x") gives false. The second clause only runs when string1 is null and
     * string2 is not, so it cannot throw.
     */
    private boolean isTwoStringsEquals(String string1, String string2) {
        return (string1 == null && string2 == null)
                || (string1 == null && string2.isEmpty())
                || (string1 != null && string1.isEmpty() && string2 == null)
                || (string1 != null && string2 != null && string1.equals(string2));
    }

    private void prepareToNavigate() {
        // Reached only after login and the profile sync have both succeeded, or directly when
        // nothing changed.
        switch (mNavigationType) {
            case NAVIGATION_LIST:
                mView.showRestaurantList(mBrandId);
                break;

            case NAVIGATION_DETAIL:
                initRestaurantDetailDataSource(mBrandId);
                break;

            case NAVIGATION_HISTORY:
                mView.showHistory(mBrandId);
                break;

            case NAVIGATION_CREDIT_CARD:
                mView.showCreditCard(mBrandId);
                break;

            case NAVIGATION_BARCODE:
                // Without a card in the vault the add-card screen opens instead;
                // onCardAddedSuccessful then runs this switch again, which now reaches
                // showBarcode.
                if (!mCustomerManager.getCustomer().hasCardInVaultFlag()) {
                    mView.showCreditCardAdd(mBrandId);
                } else {
                    mView.showBarcode(mBrandId);
                }
                break;

            case NAVIGATION_GIFT_CARDS:
                initPaymentCards();
                break;

            default:
                break;
        }
    }

    private void initPaymentCards() {
        // Loaded asynchronously; a failure is reported with the server error code and the data
        // source's error text.
        mCustomerCardDataSource.getCardsWithBalance(new LoadDataCallback<List<CustomerCard>>() {

            @Override
            public void onDataLoaded(List<CustomerCard> paymentCards) {
                mView.showCards(paymentCards);
            }

            @Override
            public void onDataNotAvailable(String error) {
                mView.returnError(new SDKError(SDKError.MGN_ERROR_CODE_SERVER_CODE, "Server returned an error: " + error));
            }
        });
    }

    /**
     * Changes are applied to the customer object held by the manager before updateCustomer sends
     * it. If the request fails, those local changes stay in place.
     */
    private void updateCustomerInfo() {
        if (mAdditionalCustomerInfo != null) {
            if (mAdditionalCustomerInfo.isDeliveryAddressRequired()) {
                List<Address> deliveryAddresses = new ArrayList<>();
                Address address;

                for (int i = 0; i < mAdditionalCustomerInfo.getDeliveryAddresses().size(); i++) {
                    address = new Address();
                    address.setAddressLine1(mAdditionalCustomerInfo.getDeliveryAddresses().get(i).addressLine1.getValue());
                    address.setAddressLine2(mAdditionalCustomerInfo.getDeliveryAddresses().get(i).addressLine2.getValue());
                    address.setAddressLine3(mAdditionalCustomerInfo.getDeliveryAddresses().get(i).addressLine3.getValue());
                    address.setCity(mAdditionalCustomerInfo.getDeliveryAddresses().get(i).city.getValue());
                    address.setPostalCode(mAdditionalCustomerInfo.getDeliveryAddresses().get(i).postalCode.getValue());
                    address.setState(mAdditionalCustomerInfo.getDeliveryAddresses().get(i).state.getValue());
                    address.setDefaultDeliveryAddressFlag(mAdditionalCustomerInfo.getDeliveryAddresses().get(i).defaultAddressFlag);
                    address.setProvince(mAdditionalCustomerInfo.getDeliveryAddresses().get(i).province.getValue());
                    deliveryAddresses.add(address);
                }

                // An empty converted list leaves the stored addresses as they are rather than
                // clearing them.
                if (!deliveryAddresses.isEmpty()) {
                    mCustomerManager.getCustomer().setDeliveryAddresses(deliveryAddresses);
                }
            }

            MGNDataExchangeObject firstName = mAdditionalCustomerInfo.getFirstName();
            // Only non-empty values overwrite. Example: host first name "" against stored "Ann"
            // counts as changed in isCustomerDataChanged, yet here the value is skipped, so "Ann"
            // stays and the update is sent again on every start.
            if (firstName != null && firstName.getValue() != null && !firstName.getValue().isEmpty()) {
                mCustomerManager.getCustomer().setFirst(firstName.getValue());
            }
            MGNDataExchangeObject secondName = mAdditionalCustomerInfo.getLastName();
            if (secondName != null && secondName.getValue() != null && !secondName.getValue().isEmpty()) {
                mCustomerManager.getCustomer().setLast(secondName.getValue());
            }
            MGNDataExchangeObject middleName = mAdditionalCustomerInfo.getMiddleName();
            if (middleName != null && middleName.getValue() != null && !middleName.getValue().isEmpty()) {
                mCustomerManager.getCustomer().setMiddle(middleName.getValue());
            }
            MGNDataExchangeObject email = mAdditionalCustomerInfo.getEmail();
            if (email != null && email.getValue() != null && !email.getValue().isEmpty()) {
                mCustomerManager.getCustomer().setEmail(email.getValue());
            }
            MGNDataExchangeObject phone = mAdditionalCustomerInfo.getPhone();
            if (phone != null && phone.getValue() != null && !phone.getValue().isEmpty()) {
                mCustomerManager.getCustomer().setPhone(phone.getValue());
            }
            MGNDataExchangeObject avatarUrl = mAdditionalCustomerInfo.getAvatarURL();
            if (avatarUrl != null && avatarUrl.getValue() != null && !avatarUrl.getValue().isEmpty()) {
                mCustomerManager.getCustomer().setAvatarUrl(avatarUrl.getValue());
            }

            // No progress dialog is shown for this request, unlike login; on success the flow
            // continues to navigation.
            mCustomerManager.updateCustomer(mCustomerManager.getCustomer(), new ResponseListener<Customer>() {
                @Override
                public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<Customer> response) {

                    if (!response.hasResult()) {
                        returnError(response);
                    } else {
                        prepareToNavigate();
                    }
                }
            });
        } else {
            prepareToNavigate();
        }


    }

    private boolean isUserNotSignIn() {
        // A guest counts as not signed in, so a guest profile is always replaced through login.
        return mCustomerManager.getCustomer() == null
                || mCustomerManager.getCustomer().isGuest();
    }

    @Override
    public void stop() {
        // Detaches the restaurant data source from the view so a pending load no longer reports to
        // it.
        removeRestaurantDataHandler();
    }

    private void removeRestaurantDataHandler() {
        if (mRestaurantDetailDataSource != null) {
            mView.removeViewHandler(mRestaurantDetailDataSource);
        }
    }

    private void initRestaurantDetailDataSource(Integer brandId) {
        // Created once and reused, so repeated detail navigation reloads the same source instead
        // of creating another.
        if (mRestaurantDetailDataSource == null) {
            mRestaurantDetailDataSource = mDataManager.getRestaurantDetailDataSource(mRestaurantId);
        }

       // The handler is attached before the reload starts, so the view is registered by the time
       // the load reports back.
       mView.addViewHandler(mRestaurantDetailDataSource);
        mRestaurantDetailDataSource.reloadData(false, false);
    }

    @Override
    public void onDataUpdate(DataSourceV2<Restaurant> dataSource) {
        Restaurant restaurant = dataSource.getData();
        mView.hideProgressDialog();
        // The handler is removed before opening the detail screen so later updates of the same
        // source do not open it again; null data is reported as a server error.
        if (restaurant != null) {
            removeRestaurantDataHandler();
            mView.showDetailActivity(restaurant);
        } else {
            mView.returnError(new SDKError(SDKError.MGN_ERROR_CODE_SERVER_CODE, "Server returned an error"));
        }
    }

    @Override
    public void onResultInvoked() {
        // Marks a return from another screen, which makes every later start skip the permission
        // check.
        mIsFromOnResultInvoked = true;
    }

    /**
     * Every restaurant loading error is reported as incorrect credentials, whatever the
     * ResponseError holds.
     */
    void onErrorReceived(DataSourceV2<Restaurant> dataSource, ResponseError error) {
        mView.returnError(new SDKError(SDKError.MGN_ERROR_CODE_INCORRECT_CREDENTIALS_CODE, "Incorrect credentials"));
    }

    void onCardAddedSuccessful() {
        prepareToNavigate();
    }

    void handlePermissions(boolean isGranted) {
        if (isGranted) {
            // A granted answer is checked again because other permissions may still be missing;
            // the flow restarts only when all pass, and a refusal ends the launch with an error.
            if (!mView.checkPermissions()) {
                mView.requestPermissions();
            } else {
                start();
            }
        } else {
            mView.returnError(new SDKError(SDKError.MGN_ERROR_CODE_PERMISSIONS_NOT_GRANTED_CODE, "Permissions not granted"));
        }
    }
}

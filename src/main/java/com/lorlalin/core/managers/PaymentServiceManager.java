/*
 * Builds and sends the app's payment calls. Card vault and PayPal account calls go to the payment
 * service through the inherited request helper, using paths from buildURL. The Coinbase token call
 * uses executeAsync on a buildURL path, while Coinbase order creation and lookup use executeAsync
 * on a separate Coinbase base. Results reach callers through ResponseListener callbacks. Adding a
 * card also updates the shared customer held by the customer manager, via CreditCardListener, and
 * removing a card clears the flag on the customer passed in. PayPal settings can be cached as JSON
 * in shared preferences and turned into a PayPal SDK configuration.
 */
package com.lorlalin.core.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.ExecutionStateListener;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.ResultHandler;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.errors.ResponseHandleError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;
import com.ellaza.asyncrequest.handlers.LinkedHandler;
import com.ellaza.asyncrequest.requests.http.HttpRequest;
import com.ellaza.asyncrequest.requests.rest.RestApiRequest;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.api.model.Card;
import com.lorlalin.core.api.model.CoinbaseAccessToken;
import com.lorlalin.core.api.model.CoinbaseOrderInfo;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerVault;
import com.lorlalin.core.api.model.MaskedCard;
import com.lorlalin.core.api.model.PayPalSettings;
import com.lorlalin.core.api.requests.CreateNewCreditCardRequest;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.app.ServiceManagerContext;
import com.lorlalin.core.app.Settings;
import com.lorlalin.core.managers.handlers.CreditCardChoosenListener;
import com.lorlalin.core.managers.handlers.ErrorChecker;
import com.lorlalin.core.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends payment-service requests built with buildURL, plus Coinbase requests sent to the Coinbase host.
 * Most card and PayPal account calls go through request(...) with a trailing 3.
 */
public class PaymentServiceManager extends BaseServiceManager implements Consts {
    /**
     * Coinbase calls use this absolute base instead of buildURL, so they ignore the configured
     * base URL, service name and API version. The config's Coinbase URL replaces it where given.
     */
    private String mBaseCoinbaseUrl = "https://coinbase.com/api/v1/";

    /**
     * The Coinbase base is resolved once here, so a settings change made after construction is not
     * seen by this instance.
     */
    public PaymentServiceManager(ServiceManagerContext context) {
        super(context);
        mBaseCoinbaseUrl = context.getSettings().getCoinbaseUrl(mBaseCoinbaseUrl);
    }

    /**
     * No separator is added between the base URL and the service name, so the base is expected to
     * end with its own slash. For example, base "B/", service "pay", version "2" and action "x"
     * give "B/pay/v2/x". The "v" is added here, so the version setting holds only the number.
     */
    @Override
    protected String buildURL(String action) {
        Settings settings = getManagerContext().getSettings();
        return String.format("%s%s/v%s/%s", settings.getBaseUrl(), settings.getPaymentServiceName(), settings.getApiVersion(), action);
    }

    /**
     * Posts to the payment service rather than the Coinbase base and expects the token back as a
     * bare JSON string. The raw body passes through two chained handlers: the first turns a quoted
     * string into a JSONObject with an access_token field, and the second builds the
     * CoinbaseAccessToken model from that object.
     */
    public AsyncResult<CoinbaseAccessToken> getCoinbaseAccessToken(int restaurantId, ResponseListener<CoinbaseAccessToken> listener) {
        RestApiRequest request = createMaeganRequestBuilder("POST")
                .setBaseUrl(buildURL("payments/coinbase/accessToken/" + Long.toString(restaurantId)))
                .getRequest();

        return executeAsync(request, LinkedHandler.from(new HttpRequest.StringResultHandler())
                .then(new ResultHandler<String, JSONObject>() {
                    @Override
                    public JSONObject handle(RequestContext rCtx, String rawResult) throws ResponseError {
                        try {
                            // a quoted raw result is the token itself: strip the leading and trailing double quotes
                            if(!android.text.TextUtils.isEmpty(rawResult) &&
                                    rawResult.startsWith("\"") &&
                                    rawResult.endsWith("\"")) {
                                // For example, a raw body of "abc" in quotes becomes
                                // {"access_token":"abc"}.
                                return new JSONObject().put("access_token", rawResult.substring(1, rawResult.length() - 1));
                            }

                        } catch (JSONException e) {
                            throw new ResponseHandleError(e);
                        }

                        // Any other body, including an empty one, goes to ErrorChecker as if it
                        // came with status 500, so it can raise a specific error; if that call
                        // returns, the generic error below is thrown.
                        ErrorChecker.getInstance().checkResponse(500, rawResult);
                        throw new ResponseError("Unknown error");
                    }
                })
                .then(new ResultHandler<JSONObject, CoinbaseAccessToken>() {
                    @Override
                    public CoinbaseAccessToken handle(RequestContext rCtx, JSONObject rawResult)
                            throws ResponseError, RequestCanceledException {
                        return new CoinbaseAccessToken(rawResult);
                    }
                }),
                listener);
    }

    /**
     * The access token travels as a URL query parameter, and the order is described as a single
     * buy_now button. totalPrice is stored as a JSON number despite the price_string key, and the
     * currency is always CAD.
     */
    public AsyncResult<CoinbaseOrderInfo> createCoinbaseOrder(String accessToken, String desc, double totalPrice,
                                                              ResponseListener<CoinbaseOrderInfo> listener) {

        JSONObject jsonBody = new JSONObject();
        try {
            JSONObject buttonData = new JSONObject();
            buttonData.put("name", "order");
            buttonData.put("type", "buy_now");
            buttonData.put("price_string", totalPrice);
            buttonData.put("price_currency_iso", "CAD");
            buttonData.put("description", desc);
            jsonBody.put("button", buttonData);
        }
        catch (JSONException e) {
            // The JSONException is rethrown unchecked, so it reaches the caller synchronously
            // instead of through the listener.
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        String body = jsonBody.toString();

        // Unlike the payment calls, this builder takes the Coinbase base directly and adds an
        // explicit JSON content type.
        RestApiRequest request = createCommonRequestBuilder("POST")
                .addHeader("Content-Type", "application/json")
                .setBaseUrl(mBaseCoinbaseUrl)
                .setAction("orders")
                .addUrlParam("access_token", accessToken)
                .setBody(new HttpRequest.StringBody(body))
                .getRequest();

        return executeAsync(request, createJSONObjectHandler(CoinbaseOrderInfo.class), listener);
    }

    /**
     * Looks up one order by id, appending orderId to the path as given. The response is parsed
     * into the same CoinbaseOrderInfo model that order creation uses.
     */
    public AsyncResult<CoinbaseOrderInfo> getCoinbaseOrder(String accessToken,
                                                              String orderId,
                                                              ResponseListener<CoinbaseOrderInfo> listener) {
        RestApiRequest request = createCommonRequestBuilder("GET")
                .setBaseUrl(mBaseCoinbaseUrl)
                .setAction("orders/" + orderId)
                .addUrlParam("access_token", accessToken)
                .getRequest();

        return executeAsync(request, createJSONObjectHandler(CoinbaseOrderInfo.class), listener);
    }

    /**
     * Adds a card without a brand id, so the vault's brand field is left unset.
     */
    public void createNewCreditCard(int customerId, Card card,
                                    ResponseListener<Customer> listener, CreditCardChoosenListener creditCardChoosenListener) {
        createNewCreditCard(customerId, card, null, listener, creditCardChoosenListener);
    }

    public void createNewCreditCard(int customerId, Card card, Integer brandId,
                                    ResponseListener<Customer> listener, CreditCardChoosenListener creditCardChoosenListener) {
        // Both parts are zero padded to two digits, so month 3 and year 7 give "0307"; %02d pads
        // but never truncates, so a value with more digits passes through whole.
        String expDate = String.format("%02d%02d", card.getExpMonth(), card.getExpYear());

        CustomerVault customerVault = new CustomerVault(customerId, card.getNumber(), expDate, card.getCVC(), card.getPostalCode(),
                                                            card.getAddressZip(), card.getCardHoldersName());
        if (brandId != null) {
            customerVault.setBrandId(brandId);
        }

        // The request wrapper is serialized with toJSON, and then only its customerVaultData
        // object is sent, so the body holds the vault fields without the outer wrapper.
        CreateNewCreditCardRequest request = new CreateNewCreditCardRequest(customerVault);

        String json = toJSON(request);
        JSONObject requestJson = null;
        JSONObject body = null;
        try {
            requestJson = new JSONObject(json);
            body = requestJson.getJSONObject("customerVaultData");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The mask is computed now from the full number, so the listener keeps only the masked
        // form. The customer id goes into the path, so 42 gives
        // customers/42/profile.json/addWithAddress.
        request(RequestMethod.POST, buildURL(String.format("customers/%d/profile.json/addWithAddress", customerId)),
                null, body.toString(), Customer.class,
                new CreditCardListener(Utils.getCardMask(card.getNumber()), listener, creditCardChoosenListener), 3);
    }

    /**
     * The response body is parsed as an array of MaskedCard.
     */
    public void getMaskedCardByCustomerId(int customerId, ResponseListener<MaskedCard[]> listener) {
        request(RequestMethod.GET,
                buildURL(String.format("customers/%d/profile.json", customerId)),
                null, null, MaskedCard[].class, listener, 3);
    }

    /**
     * Fetches the settings from the server; the overload that takes an activity reads the locally
     * stored copy instead.
     */
    public void getPayPalSettings(ResponseListener<PayPalSettings> listener) {
        request(RequestMethod.GET, buildURL("payments/paypal/settings"), null, null, PayPalSettings.class, listener, 3);
    }

    /**
     * The body is a single field, for example {"authorizationCode":"code"}.
     */
    public void registerPayPalAccount(String authorizationCode, int customerId, ResponseListener<Customer> listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("authorizationCode", authorizationCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request(RequestMethod.POST,
                buildURL(String.format("customers/%d/paypalAccount/register", customerId)),
                null, body.toString(), Customer.class, listener, 3);
    }

    /**
     * Sends DELETE with an empty JSON object as the body rather than with no body.
     */
    public void unRegisterPayPalAccount(int customerId, ResponseListener<Customer> listener) {

        request(RequestMethod.DELETE,
                buildURL(String.format("customers/%d/paypalAccount/unregister", customerId)),
                null, "{}", Customer.class, listener, 3);
    }

    /**
     * Uses the request overload without the trailing argument that the other payment calls pass.
     * On success only the customer object passed in is updated. The listener must be non-null,
     * since both branches call it.
     */
    public void removeCreditCard(final Customer customer, final CreditCardChoosenListener listener) {
        int customerId = customer.getId();
        request(RequestMethod.DELETE,
                buildURL(String.format("customers/%d/profile.json/remove", customerId)),
                null, null, Customer.class, new ResponseListener<Customer>() {
            @Override
            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<Customer> response) {
                if (response.hasResult()) {
                    customer.setHasCardInVaultFlag(false);
                    listener.onRemoved();
                } else {
                    // On failure the listener receives only the error's message text, not the
                    // error object.
                    listener.onError(response.getError().getMessage());
                }
            }
        });
    }

    /**
     * Stores the settings as Gson JSON under the key PayPalSettings in the private Preferences
     * file. commit writes synchronously on the calling thread, and each call overwrites the
     * earlier value.
     */
    public void storePaypalSettings(BaseActivity activity, PayPalSettings settings) {
        SharedPreferences prefs = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(settings);
        prefsEditor.putString("PayPalSettings", json);
        prefsEditor.commit();
    }

    /**
     * Reads back what storePaypalSettings wrote. When nothing is stored, the default empty string
     * makes Gson return null, so callers must handle a null result.
     */
    public PayPalSettings getPayPalSettings(BaseActivity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString ("PayPalSettings", "");
        return gson.fromJson(json, PayPalSettings.class);
    }

    /**
     * Combines the settings' client id and policy URLs with the app label as the merchant name.
     * The environment comes from CONFIG_ENVIRONMENT, not from the settings.
     */
    public PayPalConfiguration getPayPalConfiguration(BaseActivity baseActivity, PayPalSettings settings) {
        return new PayPalConfiguration()
                .environment(CONFIG_ENVIRONMENT)
                .clientId(settings.getClientId())
                .merchantName(baseActivity.getTacitApp().getLabel())
                .merchantPrivacyPolicyUri(Uri.parse(settings.getPrivacyPolicyUrl()))
                .merchantUserAgreementUri(Uri.parse(settings.getUserAgreementUrl()));
    }

    /**
     * The fixed PayPal environment passed to every configuration built by getPayPalConfiguration.
     */
    private static final String CONFIG_ENVIRONMENT = "sandbox";
    /**
     * Wraps the caller's listener so that it is notified first, then copies the add-card outcome
     * onto the customer held by the customer manager rather than onto the response object.
     */
    private class CreditCardListener extends ExecutionStateListener<Customer> {

        private String mMaskedCard;
        private CreditCardChoosenListener mListener;
        private boolean s3d = false;

        CreditCardListener(String maskedCard, ResponseListener<Customer> listener, CreditCardChoosenListener creditCardChoosenListener) {
            super(listener);
            mMaskedCard = maskedCard;
            mListener = creditCardChoosenListener;
        }

        @Override
        public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<Customer> response) {
            super.onResponseReceive(rCtx, response);
            if (response.hasResult()) {
                // Only the vault flag is read from the response. The stored mask is the one
                // computed before the request, and it is cleared when the server reports no card
                // in the vault.
                boolean hasCardInVaultFlag = response.getResult().hasCardInVaultFlag();
                Customer customer = getManagerContext().getCustomerManager().getCustomer();
                customer.setHasCardInVaultFlag(hasCardInVaultFlag);
                customer.setCreditCardMask(hasCardInVaultFlag ? mMaskedCard : null);

                // A reload is requested only when a card is now in the vault; a null chooser
                // listener is allowed and simply skipped.
                if (mListener != null && hasCardInVaultFlag) {
                    mListener.onReload();
                }
            }
        }

    }
}

/*
 * Keeps the app's current customer profile and wraps the customer, access-code and payment-card
 * REST endpoints. At startup, init restores a persisted customer, then either reloads it by token
 * or creates a guest, and keeps retrying until a profile arrives or the request is cancelled.
 * Every customer-returning call goes through CustomerListener, which posts the profile to the
 * LiveData and hands it to setCustomerProfile. That method carries cards, balances and token over
 * from the old profile, persists it, broadcasts ACCOUNT_CHANGED and answers callers queued by
 * getLoadedCustomer. The card, balance and membership calls build URLs from Settings, and most of
 * them write the server's answer back onto a Customer before notifying a listener.
 */
package com.lorlalin.core.managers;

import android.annotation.SuppressLint;
import android.arch.lifecycle.MutableLiveData;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.ExecutionStateListener;
import com.ellaza.asyncrequest.Request;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.ResultHandler;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;
import com.ellaza.asyncrequest.handlers.bitmap.BitmapHandler;
import com.ellaza.asyncrequest.image.WebDrawable;
import com.ellaza.asyncrequest.requests.http.HttpRequest;
import com.ellaza.asyncrequest.requests.http.HttpResult;
import com.ellaza.asyncrequest.requests.rest.RestApiRequest;
import com.ellaza.asyncrequest.result.BitmapResult;
import com.ellaza.asyncrequest.util.AsyncResultProxy;
import com.ellaza.asyncrequest.util.DebugUtils;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.api.model.AccessCode;
import com.lorlalin.core.api.model.AddCustomerCard;
import com.lorlalin.core.api.model.Amount;
import com.lorlalin.core.api.model.AutoReloadSettingsBody;
import com.lorlalin.core.api.model.Card;
import com.lorlalin.core.api.model.CardHolderData;
import com.lorlalin.core.api.model.CardNumberRequest;
import com.lorlalin.core.api.model.CardOffers;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.CustomerMembership;
import com.lorlalin.core.api.model.CustomerPromoData;
import com.lorlalin.core.api.model.CustomerSurvey;
import com.lorlalin.core.api.model.OpenProviderAuth;
import com.lorlalin.core.api.model.OrderHistory;
import com.lorlalin.core.api.model.PaymentCardBalance;
import com.lorlalin.core.api.model.PaymentCardTransaction;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.UpdateLoyaltyCardRequest;
import com.lorlalin.core.api.requests.AddLoyaltyCard;
import com.lorlalin.core.api.requests.AddOrUpdateMNumRequest;
import com.lorlalin.core.api.requests.ChangePasswordRequest;
import com.lorlalin.core.api.requests.CreateGuestRequest;
import com.lorlalin.core.api.requests.LoginUserRequest;
import com.lorlalin.core.api.requests.OpenProviderAuthRequest;
import com.lorlalin.core.api.requests.PostAccessCodeRequest;
import com.lorlalin.core.api.requests.PostFeedbackRequest;
import com.lorlalin.core.api.requests.PostFeedbackRequestForOrder;
import com.lorlalin.core.api.requests.PostSurveyRequest;
import com.lorlalin.core.api.requests.ResetPasswordRequest;
import com.lorlalin.core.api.requests.ShareWithFriendsRequest;
import com.lorlalin.core.api.requests.SignUpCustomerRequest;
import com.lorlalin.core.api.requests.SignUpCustomerWithLoyalityRequest;
import com.lorlalin.core.api.requests.UpdateCustomerRequest;
import com.lorlalin.core.api.requests.UploadAvatarRequest;
import com.lorlalin.core.api.requests.ValidateEmailRequest;
import com.lorlalin.core.api.requests.VerifyCardProfileRequest;
import com.lorlalin.core.app.AppPreferences;
import com.lorlalin.core.app.ServiceManagerContext;
import com.lorlalin.core.app.Settings;
import com.lorlalin.core.managers.datasource.CustomerCardsDataSource;
import com.lorlalin.core.managers.datasource.LoadDataCallback;
import com.lorlalin.core.managers.datasource.OffersAndRewardsDataSource;
import com.lorlalin.core.managers.errors.ApiError;
import com.lorlalin.core.managers.handlers.EmailValidationHandler;
import com.lorlalin.core.managers.handlers.ErrorChecker;
import com.lorlalin.core.managers.handlers.OnCustomerCardProfileVerified;
import com.lorlalin.core.managers.handlers.OnUserMembershipCardsChangedListener;
import com.lorlalin.core.managers.handlers.VerifyCardHolderProfile;
import com.lorlalin.core.ui.listeners.OnUserCardsChangedListener;
import com.lorlalin.core.utils.NetworkUtil;
import com.lorlalin.core.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * The profile, the waiter queue and the state hooks are guarded by this instance's monitor through
 * its synchronized methods. The startup retry loop blocks on the separate mSyncObj.
 */
public class CustomerServiceManager extends BaseServiceManager implements ICustomerServiceManager {

    /**
     * Bundle key under which onSaveInstanceState stores the parcelable profile and
     * onRestoreInstanceState reads it back.
     */
    private static final String KEY_CUSTOMER = "CUSTOMER";
    /**
     * Monitor that init blocks on between retries: a timed wait after repeated ApiErrors, or an
     * untimed wait that the connectivity receiver ends with notify.
     */
    protected final Object mSyncObj = new Object();
    /**
     * Supplies the profile saved on disk at startup and stores each profile that
     * setCustomerProfile is asked to persist.
     */
    protected CustomerStateManager mCustomerStateManager;
    /**
     * Starts as a non-null placeholder so getCustomer has something to return before the server
     * answers; setCustomerProfile replaces it and refuses null.
     */
    private Customer mCustomerProfile = Customer.createDefaultCustomer();
    /**
     * Listeners that asked for the customer while the profile was still loading; only the
     * synchronized getLoadedCustomer and setCustomerProfile touch it, and it is drained once a
     * non-loading profile is set.
     */
    private Queue<QueueEntry> mCustomerRequestQueue = new LinkedList<>();
    private BaseActivity baseActivity;
    private List<AccessCode> accessCodes;
    /**
     * Taken from the data manager once, in the constructor, so the data manager must already exist
     * when this manager is built.
     */
    private CustomerCardsDataSource mCustomerCardsDataSource;

    /**
     * Lets UI code observe profile changes; values arrive from init's restore step and from every
     * successful CustomerListener response.
     */
    public MutableLiveData<Customer> getCustomerObservable() {
        return mCustomerObservable;
    }

    /**
     * Filled with postValue rather than setValue because the writers run on request or init
     * threads; LiveData then delivers the latest value to observers on the main thread.
     */
    @VisibleForTesting
    final MutableLiveData<Customer> mCustomerObservable = new MutableLiveData<>();

    /**
     * Builds a CustomerStateManager over the same context, for callers that need no custom one.
     */
    public CustomerServiceManager(ServiceManagerContext context) {
        this(context, new CustomerStateManager(context));
    }

    /**
     * Lets a caller supply its own CustomerStateManager, which controls where the profile is
     * restored from and persisted to.
     */
    public CustomerServiceManager(ServiceManagerContext context, CustomerStateManager customerStateManager) {
        super(context);
        mCustomerStateManager = customerStateManager;
        mCustomerCardsDataSource = context.getDataManager().getCustomerCardDataSource();
    }
    

    /**
     * Convert InputStream to String
     */
    private static String getStringFromInputStream(InputStream is) {

        // Reads the stream line by line into one string; on IOException the stack trace is printed
        // and whatever was read so far is returned.
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        String line;
        try {

            br = new BufferedReader(new InputStreamReader(is));
            // readLine drops line terminators, so a stream holding "a\nb" comes back as "ab".
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // br stays null if building the reader failed, so it is only closed when it was
            // created; closing the reader also closes the wrapped stream.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();

    }
    

    @Override
    protected String buildURL(String action) {
        // Joins base URL, service name, "/v" plus API version and action with no separator after
        // the base. For example, base "B/", service "S", version "2" and action "customers.json"
        // give "B/S/v2/customers.json", so the base must end with a slash.
        Settings settings = getManagerContext().getSettings();
        return String.format("%s%s/v%s/%s", settings.getBaseUrl(), settings.getCustomerServiceName(),
                settings.getApiVersion(), action);
    }

    protected String buildURLAccessCode(String action) {
        // Same layout as buildURL, but the service segment is the access-code service from
        // Settings.
        Settings settings = getManagerContext().getSettings();
        return String.format("%s%s/v%s/%s", settings.getBaseUrl(), settings.getAccessCodeService(),
                settings.getApiVersion(), action);
    }

    public String buildPaymentUrl(String action) {
        // Same layout again with the card-payment service name; public so other classes can build
        // payment URLs.
        Settings settings = getManagerContext().getSettings();
        return String.format("%s%s/v%s/%s", settings.getBaseUrl(), settings.getCardPaymentServiceName(),
                settings.getApiVersion(), action);
    }

    @Override
    public Initializer getInitializer() {
        // A new AsyncInitializer is created on every call.
        return new AsyncInitializer();
    }

    @Override
    protected boolean init() {
        // Update mCustomer state from the storage if it's present
        Customer initialCustomer = mCustomerStateManager.restoreCustomerState();

        // Publishing the restored profile first lets observers show cached data while the network
        // request below is still running.
        if (initialCustomer != null) {
            mCustomerObservable.postValue(initialCustomer);
            //We don't persist state here because we get exactly this state from disk
            setCustomerProfile(initialCustomer, false);
        }

        // Counts consecutive ApiError failures. After the first attempt and three guest retries
        // have all failed, the loop sleeps on mSyncObj before trying again.
        int reqNum = 1;
        AsyncResult<Customer> ar = initialize(initialCustomer, null);
        // waitForResult blocks this thread, so the loop only leaves by a result (true) or by
        // cancellation (false); every other failure leads to another attempt.
        while (true) {
            try {
                Customer c = ar.waitForResult();
                // CustomerListener has normally stored the same object already, and then this call
                // stops at setCustomerProfile's identity check.
                setCustomerProfile(c, true);
                break;
            } catch (ResponseError e) {
                e.printStackTrace();

                // An ApiError means the server answered with an error, so the loop falls back to
                // creating a guest. Trace: reqNum goes 1→2→3→4 over the first three ApiErrors; on
                // the fourth, 4 > 3, so the thread waits MIN_15 on mSyncObj, resets reqNum to 1
                // and tries again.
                if (e instanceof ApiError) {
                    if (reqNum > 3) {
                        synchronized (mSyncObj) {
                            try {
                                mSyncObj.wait(MIN_15);
                            } catch (InterruptedException ie) {
                                ie.printStackTrace();
                            }
                            reqNum = 1;
                        }
                    } else {
                        reqNum++;
                    }

                    // After any ApiError the next attempt is guest creation, even when a
                    // token-bearing customer was restored.
                    ar = createGuest(Utils.getDeviceID(getAppContext()), null);
                    continue;
                }

                // Any other ResponseError is treated as a connectivity problem: this receiver
                // waits for a CONNECTIVITY_ACTION broadcast that reports a usable network, then
                // wakes the init thread.
                BroadcastReceiver br = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (NetworkUtil.isNetworkAvailable(context)) {
                            // Unregistering inside onReceive means one receiver wakes at most one
                            // wait, and no receivers pile up across retries.
                            getAppContext().unregisterReceiver(this);
                            synchronized (mSyncObj) {
                                mSyncObj.notify();
                            }
                        }
                    }
                };

                // Registering while holding mSyncObj means onReceive cannot reach notify until
                // wait() has released the monitor, so the wake-up cannot be lost. Because the
                // receiver is dispatched on the main thread, this only works while init runs on
                // another thread.
                synchronized (mSyncObj) {
                    getAppContext().registerReceiver(br, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

                    try {
                        mSyncObj.wait();
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }
                // After connectivity returns, the retry starts again from the restored customer,
                // so the token path is tried before any guest fallback.
                ar = initialize(initialCustomer, null);
            } catch (RequestCanceledException e) {
                // Cancellation ends initialization and reports failure to the caller.
                return false;
            }
        }

        return true;
    }

    /**
     * True only when initialization is not in progress and a non-null profile that is no longer
     * loading is held.
     */
    public boolean isInitialized() {
        Customer profile = getCustomer();
        return !isInitializing()
                && profile != null
                && !profile.isLoading();
    }

    /**
     * With no saved customer a new guest is created from the device ID; otherwise the saved
     * profile's token is used to fetch a fresh copy.
     */
    protected AsyncResult<Customer> initialize(Customer curCustomer, ResponseListener<Customer> listener) {
        if (curCustomer == null)
            return createGuest(Utils.getDeviceID(getAppContext()), listener);
        else
            return loadCustomerByToken(curCustomer, listener);
    }

    /**
     * Wraps the caller's listener in CustomerListener so the returned guest becomes the current
     * profile; the flag routes the request through the service executor.
     */
    private AsyncResult<Customer> createGuest(String pDeviceToken, ResponseListener<Customer> listener) {
        CreateGuestRequest bodyPayload = new CreateGuestRequest(pDeviceToken);

        return request(RequestMethod.POST, buildURL("customers.json"), null, toJSON(bodyPayload),
                Customer.class, new CustomerListener(listener), RequestManager.FLAG_USE_SERVICE_EXECUTOR);
    }

    /**
     * Sends the token as query parameter q and type=token to the same customers.json resource that
     * guest creation posts to.
     */
    private AsyncResult<Customer> loadCustomerByToken(Customer curCustomer, ResponseListener<Customer> listener) {

        List<RestApiRequest.KeyValueParam> params = new ArrayList<RestApiRequest.KeyValueParam>();
        params.add(new RestApiRequest.KeyValueParam("q", curCustomer.getToken()));
        params.add(new RestApiRequest.KeyValueParam("type", "token"));

        return request(RequestMethod.GET, buildURL("customers.json"), params, null,
                Customer.class, new CustomerListener(listener), RequestManager.FLAG_USE_SERVICE_EXECUTOR);
    }

    /**
     * Resets the field directly, so no broadcast or persist happens until the guest response comes
     * back through CustomerListener, which then performs both.
     */
    synchronized void recreateGuest(ResponseListener<Customer> listener) {
        mCustomerProfile = Customer.createDefaultCustomer();
        createGuest(Utils.getDeviceID(getAppContext()), listener);
    }


    /**
     * PUT to the open-provider login action; a successful response becomes the current profile
     * like any other login.
     */
    public void loginOAuth(OpenProviderAuth pOpenProviderAuth, ResponseListener<Customer> listener) {
        OpenProviderAuthRequest bodyPayload = new OpenProviderAuthRequest(pOpenProviderAuth);

        request(RequestMethod.PUT, buildURL("customers.json/oplogin"), null, toJSON(bodyPayload),
                Customer.class, new CustomerListener(listener) {
                    @Override
                    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<Customer> response) {
                        // The base handling runs first, so the profile is updated and the caller
                        // notified before a failure is sent to the log manager.
                        super.onResponseReceive(rCtx, response);

                        if (response.withError()) {
                            getManagerContext().getLogManager()
                                    .postLog("OAuth login", DebugUtils.getStackTraceString(response.getError()));
                        }
                    }
                });
    }


    /**
     * Uses the caller's listener directly, so any Customer in the response does not replace the
     * current profile.
     */
    public void resetPassword(Customer pCustomer, ResponseListener<Customer> listener) {
        ResetPasswordRequest bodyPayload = new ResetPasswordRequest(pCustomer.getEmail());

        request(RequestMethod.POST, buildURL("customers.json/reset_password"), null, toJSON(bodyPayload),
                Customer.class, listener);
    }

    public void loginCustomer(Customer pCustomer, ResponseListener<Customer> listener) {
        // Email and password are sent as stored on pCustomer; no hashing is applied here.
        LoginUserRequest bodyPayload = new LoginUserRequest(pCustomer.getEmail(), pCustomer.getPassword());

        request(RequestMethod.PUT, buildURL("customers.json/login"), null, toJSON(bodyPayload),
                Customer.class, new CustomerListener(listener));
    }

    public void signUp(Customer pCustomer, ResponseListener<Customer> listener) {
        SignUpCustomerRequest bodyPayload = new SignUpCustomerRequest(pCustomer);

        request(RequestMethod.PUT, buildURL("customers.json/signup"), null, toJSON(bodyPayload),
                Customer.class, new CustomerListener(listener));
    }

    /**
     * Mutates the passed data so the server receives the current guest's ID along with the
     * sign-up; the card number is merged into the JSON by Utils.toJSON.
     */
    public void signUpWithLoyality(Customer pCustomerData, String cardNumber, ResponseListener<Customer> listener) {
        pCustomerData.setGuestCustomerId(getCustomer().getId());
        SignUpCustomerWithLoyalityRequest bodyPayload = new SignUpCustomerWithLoyalityRequest(pCustomerData);
        request(RequestMethod.PUT, buildURL("customers.json/signup"), null, Utils.toJSON(bodyPayload, cardNumber),
                Customer.class, new CustomerListener(listener));
    }

    @Override
    public void updateCustomer(Customer pCustomer, ResponseListener<Customer> listener) {
        UpdateCustomerRequest bodyPayload = new UpdateCustomerRequest(pCustomer);

        // The customer ID goes into the path with a trailing slash; the returned customer becomes
        // the current profile.
        request(RequestMethod.PUT, buildURL(String.format("customers.json/%s/", pCustomer.getId())), null, toJSON(bodyPayload),
                Customer.class, new CustomerListener(listener));
    }

    public void logout(ResponseListener<Customer> listener) {
        // Uses the current profile's ID; the customer in the response replaces the profile through
        // CustomerListener.
        request(RequestMethod.PUT, buildURL(String.format("customers.json/%s/logout", getCustomer().getId())), null, null,
                Customer.class, new CustomerListener(listener));
    }

    public void changePassword(int customerId, String oldPassword,
            String newPassword, ResponseListener<Customer> listener) {
        // Both passwords pass through Utils.getMD5EncryptedString unless Settings asks for clear
        // text; the body carries null for email because the customer is identified by the path.
        if (!getManagerContext().getSettings().getClearTextPassword()) {
            oldPassword = Utils.getMD5EncryptedString(oldPassword);
            newPassword = Utils.getMD5EncryptedString(newPassword);
        }

        ChangePasswordRequest bodyPayload = new ChangePasswordRequest(null, oldPassword, newPassword);
        request(RequestMethod.PUT, buildURL(String.format("customers.json/%d/password", customerId)), null, toJSON(bodyPayload),
                Customer.class, new CustomerListener(listener));
    }

    /**
     * Post customer's feedback for the specified restaurant
     * @param customerId customer ID
     * @param restaurantId restaurant ID
     * @param orderId order ID
     * @param feedback customer's feedback text
     * @param listener listener for the operation completion
     * @return result
     */
    public AsyncResult<Boolean> postFeedback(int customerId, int restaurantId, int orderId,
            String feedback, ResponseListener<Boolean> listener) {
        final PostFeedbackRequestForOrder bodyPayload = new PostFeedbackRequestForOrder(restaurantId, orderId, feedback);
        // Built through the request builder and executeAsync rather than request(), so the custom
        // handler below decides success from the HTTP status alone.
        RestApiRequest request = createMaeganRequestBuilder("POST").
                setBaseUrl(buildURL(String.format("customers/%s/restaurantFeedbacks.json", Integer.toString(customerId)))).
                setBody(new HttpRequest.StringBody(toJSON(bodyPayload))).
                getRequest();
        return executeAsync(request, new ResultHandler<HttpResult, Boolean>() {
            @Override
            public Boolean handle(RequestContext rCtx, HttpResult rawResult)
                    throws ResponseError, RequestCanceledException {
                int code = rawResult.getCode();
                // Any 2xx counts as success. For example, 204 yields true, while 302 raises
                // ResponseError("http code: 302"), which the listener receives as an error.
                if (code >= 200 && code < 300) {
                    return true;
                }
                throw new ResponseError("http code: " + code);
            }
        }, listener);
    }

    public AsyncResult<Boolean> postFeedback(int customerId, int restaurantId, String feedback, ResponseListener<Boolean> listener) {
        // Same flow and status rule as the order-specific overload, with a body that carries no
        // order ID.
        final PostFeedbackRequest bodyPayload = new PostFeedbackRequest(restaurantId, feedback);
        RestApiRequest request = createMaeganRequestBuilder("POST").
                setBaseUrl(buildURL(String.format("customers/%s/restaurantFeedbacks.json", Integer.toString(customerId)))).
                setBody(new HttpRequest.StringBody(toJSON(bodyPayload))).
                getRequest();
        return executeAsync(request, new ResultHandler<HttpResult, Boolean>() {
            @Override
            public Boolean handle(RequestContext rCtx, HttpResult rawResult)
                    throws ResponseError, RequestCanceledException {
                int code = rawResult.getCode();
                if (code >= 200 && code < 300) {
                    return true;
                }
                throw new ResponseError("http code: " + code);
            }
        }, listener);
    }

    public void postRestaurantSurvey(int customerId, CustomerSurvey rating, ResponseListener<Boolean> listener) {
        final PostSurveyRequest bodyPayload = new PostSurveyRequest(rating);

        // Unlike the feedback calls, this goes through request(), so the response body itself is
        // parsed as a Boolean.
        request(RequestMethod.POST,
                buildURL(String.format("customers/%s/surveys.json", Integer.toString(customerId))), null,
                toJSON(bodyPayload), Boolean.class, listener);
    }

    public void changePassword(String email, String oldPassword,
            String newPassword, ResponseListener<Customer> listener) {
        // Always hashes both passwords, whatever the clear-text setting, and identifies the
        // customer by email in the body rather than by an ID in the path.
        ChangePasswordRequest bodyPayload = new ChangePasswordRequest(email,
                Utils.getMD5EncryptedString(oldPassword), Utils.getMD5EncryptedString(newPassword));
        request(RequestMethod.PUT, buildURL("customers.json/password"), null, toJSON(bodyPayload),
                Customer.class, new CustomerListener(listener));
    }

    public void uploadAvatar(final Customer pCustomer, String type,
            String base64EncodingString, ResponseListener<Boolean> listener) {
        // The image travels as a base64 string inside a JSON body, tagged with the given type.
        UploadAvatarRequest bodyPayload = new UploadAvatarRequest(type, base64EncodingString);

        RestApiRequest.Builder requestBuilder = createMaeganRequestBuilder("POST")
                .setBaseUrl(buildURL(String.format("customers/%s/avatar.json", pCustomer.getId())))
                .setBody(new HttpRequest.StringBody(toJSON(bodyPayload)));

        RestApiRequest request = requestBuilder.getRequest();

        executeAsync(request, new ResultHandler<HttpResult, Boolean>() {
            @Override
            public Boolean handle(RequestContext rCtx, HttpResult rawResult)
                    throws ResponseError, RequestCanceledException {
                int httpCode = rawResult.getCode();
                // On a 2xx answer the customer's avatar URL is set, ACCOUNT_CHANGED is broadcast,
                // and both image caches are cleared for that URL.
                if (httpCode >= 200 && httpCode < 300) {
                    // getDefaultAvatarUrl gives the same URL for a customer every time, which is
                    // why the cached image must be evicted below or the old picture would keep
                    // showing.
                    pCustomer.setAvatarUrl(getDefaultAvatarUrl(pCustomer));

                    getManagerContext().sendLocalBroadcast(new Intent("com.lorlalin.core.managers.ACCOUNT_CHANGED"));

                    // Have to evict the previous avatar from cache because we use a standard url to retrieve it
                    String url = pCustomer.getAvatarUrl();
                    MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
                    DiskCacheUtils.removeFromCache(url, ImageLoader.getInstance().getDiskCache());

                    return true;
                } else {
                    // A non-2xx answer is handed to ErrorChecker; if that returns normally, the
                    // handler reports false.
                    ErrorChecker.getInstance().checkResponse(
                            rawResult.getCode(), rawResult.getString());
                }

                return false;
            }

        }, listener);
    }

    public void getOrdersHistory(ResponseListener<OrderHistory[]> listener) {
        // Uses the current profile's ID, so the profile should be loaded first or the request
        // targets the placeholder's ID.
        request(RequestMethod.GET,
                buildURL(String.format("customers/%d/orders.json", getCustomer().getId())), null, null,
                OrderHistory[].class, listener);
    }


    public void getAccessCodes(ExecutionStateListener<AccessCode[]> listener) {
        // The access-code service has its own base path from buildURLAccessCode; the path ends
        // with a slash.
        request(RequestMethod.GET,
                buildURLAccessCode(String.format("customers/%d/accessCodes/", getCustomer().getId())), null, null,
                AccessCode[].class, listener);
    }


    /**
     * The lint suppression covers String.format with %d under the default locale; limit and offset
     * go out as query parameters.
     */
    @SuppressLint("DefaultLocale")
    public void getOffersAndRewards(int programId, int customerId, int limit, int offset, ResponseListener<CardOffers> listener) {
        List<RestApiRequest.KeyValueParam> param = new ArrayList<RestApiRequest.KeyValueParam>();
        param.add(new RestApiRequest.KeyValueParam("limit", String.valueOf(limit)));
        param.add(new RestApiRequest.KeyValueParam("offset", String.valueOf(offset)));
        request(RequestMethod.GET,
                buildPaymentUrl(String.format("paymentCardProgram/%d/customers/%d/cards/offers", programId, customerId)),
                param,
                null,
                CardOffers.class,
                listener);
    }

    public void getOffersAndRewards(int cardId, ResponseListener<CardOffers> listener) {
        // The cardId argument fills the first path slot after paymentCardProgram, and the customer
        // comes from the current profile.
        request(RequestMethod.GET,
                buildPaymentUrl(String.format("paymentCardProgram/%d/customers/%d/cards/offers", cardId, getCustomer().getId())), null, null,
                CardOffers.class, listener);
    }

    public void getOffersAndRewardsByBrand(int brandId, ResponseListener<CardOffers> listener) {
        // Delegates to the variant that returns the AsyncResult, which this method discards.
        getOffersAndRewardsByBrandWithResult(brandId, listener);
    }

    public AsyncResult<CardOffers> getOffersAndRewardsByBrandWithResult(int brandId, ResponseListener<CardOffers> listener) {
        return request(RequestMethod.GET,
                buildPaymentUrl(String.format("brands/%d/customers/%d/cards/offers", brandId, getCustomer().getId())), null, null,
                CardOffers.class, listener);
    }

    public void transferCardBalance(int customerId, String cardId, String cardNumber, ExecutionStateListener<PaymentCardBalance> listener) {
        CardNumberRequest request = new CardNumberRequest(cardNumber);
        // PUT whose body is just the card number; the server answers with the resulting balance.
        request(RequestMethod.PUT, buildPaymentUrl(String.format("customers/%d/cards/%s/transfer", customerId, cardId))
                , null, toJSON(request), PaymentCardBalance.class, listener);
    }

    public void addCardForTransfer(int paymentCardProgram, int customerId, String cardId, String cardNumber, ResponseListener<PaymentCardBalance> listener) {
        CardNumberRequest request = new CardNumberRequest(cardNumber);
        // The format string has two %d slots, so String.format ignores the extra cardId argument
        // and the path holds only the program and customer IDs.
        request(RequestMethod.POST, buildPaymentUrl(String.format("paymentCardProgram/%d/customers/%d/card/balance", paymentCardProgram, customerId, cardId))
                , null, toJSON(request), PaymentCardBalance.class, listener);

    }

    public void getTransactions(int paymentCardProgram, int customerId, ResponseListener<PaymentCardTransaction[]> listener) {
        // Limit 20 and offset 0 are written into the path itself, so this always returns the first
        // page of at most 20 transactions.
        request(RequestMethod.GET, buildPaymentUrl(String.format("paymentCardProgram/%d/customers/%d/cards/transactions?limit=20&offset=0", paymentCardProgram, customerId)),
                null, null, PaymentCardTransaction[].class, listener);
    }

    public void getTransactions(int paymentCardProgram, int customerId, int limit, int offset, ResponseListener<PaymentCardTransaction[]> listener) {
        List<RestApiRequest.KeyValueParam> param = new ArrayList<RestApiRequest.KeyValueParam>();
        param.add(new RestApiRequest.KeyValueParam("limit", String.valueOf(limit)));
        param.add(new RestApiRequest.KeyValueParam("offset", String.valueOf(offset)));
        // Paged variant: limit and offset come from the caller as query parameters instead of
        // being fixed in the path.
        request(RequestMethod.GET,
                buildPaymentUrl(String.format("paymentCardProgram/%d/customers/%d/cards/transactions", paymentCardProgram, customerId)),
                param,
                null,
                PaymentCardTransaction[].class,
                listener);
    }


    public void deleteAccessCode(String accessCodeId, ExecutionStateListener<Boolean> listener) {
        // The access-code ID is inserted as given, between the customer's codes path and a
        // trailing slash.
        request(RequestMethod.DELETE,
                buildURLAccessCode(String.format("customers/%d/accessCodes/%s/", getCustomer().getId(), accessCodeId)), null, null,
                Boolean.class, listener);
    }

    public void addAccessCode(String code, ResponseListener<AccessCode> listener) {
        PostAccessCodeRequest bodyPayload = new PostAccessCodeRequest(code);
        // The caller's listener is wrapped in a forwarder that passes every response, success or
        // error, straight through, so listener must not be null.
        request(RequestMethod.POST,
                buildURLAccessCode(String.format("customers/%d/accessCodes/", getCustomer().getId())), null, toJSON(bodyPayload),
                AccessCode.class, new ExecutionStateListener<>(new ResponseListener<AccessCode>() {
                    @Override
                    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<AccessCode> response) {
                        listener.onResponseReceive(rCtx,response);
                    }
                }));
    }

    private String getDefaultAvatarUrl(Customer customer) {
        // Same path as the one loadAvatar builds; upload and eviction rely on both producing the
        // same string.
        return buildURL(String.format("customers/%d/avatar.json", customer.getId()));
    }

    public void loadAvatar(final Customer pCustomer, final ResponseListener<BitmapResult> listener) {
        // Three outcomes: a bitmap already on the customer is returned synchronously, a
        // still-loading customer gets an immediate error, and otherwise the image is fetched.
        if (pCustomer.getAvatarBitmap() != null)
            listener.onResponseReceive(RequestContext.createDefaultContext(null, Request.empty()),
                    Response.fromResult(new BitmapResult(pCustomer.getAvatarBitmap())));
        else if (pCustomer.isLoading()) {
            listener.onResponseReceive(RequestContext.createDefaultContext(null, Request.empty()),
                    Response.fromError(new ResponseError("Cannot load avatar for customer with id 0.")));
        } else {
            // For customer ID 42 this is buildURL("customers/42/avatar.json"), the same string as
            // getDefaultAvatarUrl.
            String avatarUrl = buildURL(String.format("customers/%s/avatar.json", pCustomer.getId()));
            loadAvatar(avatarUrl, new ResponseListener<BitmapResult>() {
                @Override
                public void onResponseReceive(RequestContext rCtx, Response<BitmapResult> response) {
                   // Storing the bitmap on the customer lets the next call take the synchronous
                   // first branch without a request.
                   if (response.hasResult()) {
                       final Bitmap bitmap = response.getResult().getObject();
                       pCustomer.setAvatarBitmap(bitmap);
                   }
                    listener.onResponseReceive(rCtx, response);
                }
            });
        }
    }

    /**
     * to get all header for the api call
     */
    public OkHttpClient getHttpClient() {
        // Every header value, including the bearer token, is read when the client is built, so a
        // client made before login keeps sending the old token; build a new client after the
        // profile changes.
        Settings settings = getServiceManagerContext().getSettings();
        final String charSet = settings.getApiCharset();
        final String language = Utils.getDeviceLanguage();
        final String apiVersion = settings.getApiVersion();
        final String appVersion = Utils.getAppVersion(getAppContext());
        final String deviceName = Utils.getDeviceName();
        final String deviceType = Utils.getDeviceType();
        final String deviceId = Utils.getDeviceID(getAppContext());
        final String appName = getAppContext().getString(R.string.header);
        final String token = mCustomerProfile.getToken();

        return new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        // addHeader appends, so a header already on the request is sent twice
                        // rather than replaced.
                        okhttp3.Request r = chain.request().newBuilder()
                                .addHeader("app.version", appVersion)
                                .addHeader("device.model", deviceName)
                                .addHeader("Content-Type", "application/json")
                                .addHeader("charset", charSet)
                                .addHeader("device.id", deviceId)
                                .addHeader("Accept-Charset", charSet)
                                .addHeader("app.name", appName)
                                .addHeader("Restolinkx-VERSION", apiVersion)
                                .addHeader("device.type", deviceType)
                                .addHeader("Accept-Language", language)
                                .addHeader("Authorization", "Bearer " + token)
                                .build();

                        return chain.proceed(r);
                    }
                })
                .build();
    }

    public AsyncResult<BitmapResult> loadAvatar(String avatarUrl, ResponseListener<BitmapResult> listener) {
        String serviceApiUrl = getManagerContext().getSettings().getBaseUrl();

        // URLs on the service's base URL use the service request builder, and any other host gets
        // the common builder.
        RestApiRequest.Builder requestBuilder = (avatarUrl.startsWith(serviceApiUrl) ?
                createMaeganRequestBuilder("GET") : createCommonRequestBuilder("GET"))
                .setBaseUrl(avatarUrl);

        RestApiRequest request = requestBuilder.getRequest();

        // The bitmap is decoded to a 100dp square; on a screen where Utils.dpToPx maps 1dp to 2px,
        // that is 200×200 pixels.
        int preferredAvatarSize = Utils.dpToPx(getAppContext(), 100.0F);
        return executeAsync(request, new BitmapHandler(preferredAvatarSize, preferredAvatarSize), listener);
    }

    public Drawable getAvatarDrawable(Resources res, String avatarUrl) {
        String serviceApiUrl = getManagerContext().getSettings().getBaseUrl();

        // Shown while the image downloads; the drawable is kept in the memory cache once loaded.
        Drawable onLoadingDrawable = res.getDrawable(R.drawable.profile);

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(onLoadingDrawable);

        // The service headers are passed to the downloader only for URLs on the service's base
        // URL, so other hosts never receive them.
        if (avatarUrl.startsWith(serviceApiUrl))
            builder.extraForDownloader(getHeaders());

        return new WebDrawable(Uri.parse(avatarUrl), builder.build());
    }

    public AsyncResult<CustomerMembership[]> addOrUpdateMembershipNum(final Customer customer,
            Restaurant restaurant, String membershipCode, ResponseListener<CustomerMembership[]> listener,
            final OnUserMembershipCardsChangedListener memCrdListener) {
        // The body pairs the restaurant ID with the membership code; the server answers with the
        // customer's full membership list.
        AddOrUpdateMNumRequest bodyPayload = new AddOrUpdateMNumRequest(restaurant.getId(), membershipCode);

        return request(RequestMethod.POST, buildURL(String.format("customers/%d/memberships.json", customer.getId())),
                null, toJSON(bodyPayload), CustomerMembership[].class,
                new ExecutionStateListener<CustomerMembership[]>(listener) {
                    @Override
                    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<CustomerMembership[]> response) {
                        // The server's list replaces the customer's memberships before the wrapped
                        // listener is told, so it sees the updated customer.
                        if (response.hasResult()) {

                            customer.setCustomerMemberships(Arrays.asList((response.getResult())));
                        }
                        super.onResponseReceive(rCtx, response);
                    }
                }
        );
    }

    public AsyncResult<CustomerMembership[]> deleteMembership(final Customer customer,
            int membershipId,
            ResponseListener<CustomerMembership[]> listener,
            final OnUserMembershipCardsChangedListener membershipCardsListener) {

        // DELETE returns the remaining memberships, which replace the customer's list.
        return request(RequestMethod.DELETE, buildURL(String.format("customers/%d/memberships/%d/",
                customer.getId(), membershipId)), null, null, CustomerMembership[].class,
                new ExecutionStateListener<CustomerMembership[]>(listener) {
                    @Override
                    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<CustomerMembership[]> response) {
                        if (response.hasResult()) {
                            customer.setCustomerMemberships(Arrays.asList((response.getResult())));

                            // The membership callback runs only on success and before the wrapped
                            // listener; passing null skips it.
                            if (membershipCardsListener != null) membershipCardsListener.onUserMemberShipCardsChanged(customer);
                        }
                        super.onResponseReceive(rCtx, response);
                    }
                }
        );
    }

    public AsyncResult<CustomerPromoData> shareWithFriends(Customer customer,
            Restaurant restaurant,
            final ResponseListener<CustomerPromoData> listener) {
        ShareWithFriendsRequest body;

        // Without a restaurant the no-argument body is sent; otherwise the body is built from the
        // restaurant.
        if (restaurant == null)
            body = new ShareWithFriendsRequest();
        else
            body = new ShareWithFriendsRequest(restaurant);

        return request(RequestMethod.POST, buildURL(String.format("customers/%d/shareWithFriends.json",
                customer.getId())), null, toJSON(body), CustomerPromoData.class, listener);
    }

    public AsyncResult<CustomerCard[]> getCustomerCards(final OnUserCardsChangedListener listener, final Customer customer) {
        // The returned list replaces the given customer's cards and a non-null listener is told;
        // failures reach no callback here.
        return request(RequestMethod.GET, buildPaymentUrl("customers/" + customer.getId() + "/cards"),
                CustomerCard[].class, new CustomerCardListener(new ResponseListener<CustomerCard[]>() {

                    @Override
                    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<CustomerCard[]> response) {
                        if (response.hasResult()) {
                            final CustomerCard[] customerCards = response.getResult();
                            customer.setCustomerCards(Arrays.asList(customerCards));
                            if (listener != null)
                                listener.onUserCardsChanged(customer);
                        }
                    }
                }));
    }

    public boolean validateCustomerEmail(final String programName, final EmailValidationHandler handler, String email) {
        ValidateEmailRequest bodyPayload = new ValidateEmailRequest(programName, email);
        // Returns true as soon as the request is queued; the real answer reaches the handler,
        // which gets the server's Boolean on success or false plus the error message on failure.
        request(RequestMethod.POST, buildPaymentUrl("customers/" + getCustomer().getId() + "/checkCardProfileExists"),
                null, toJSON(bodyPayload), Boolean.class, new ExecutionStateListener<Boolean>() {

                    @Override
                    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<Boolean> response) {
                        if (response.hasResult()) {
                            boolean isAlreadyUsed = response.getResult();
                            handler.onEmailValidated(isAlreadyUsed, "", programName);
                        } else {
                            handler.onEmailValidated(false, response.getError().getMessage(), programName);
                        }
                    }
                });
        return true;
    }

    public AsyncResult<CardHolderData> verifyCardProfile(final VerifyCardHolderProfile callback, String cardNumber) {
        // Pairs the card number with the current profile's email; the callback receives either the
        // card holder data or the error message.
        VerifyCardProfileRequest bodyPayload = new VerifyCardProfileRequest(cardNumber, getCustomer().getEmail());
        return request(RequestMethod.POST, buildPaymentUrl("customers/" + getCustomer().getId() + "/verifyCardProfile"),
                null, toJSON(bodyPayload), CardHolderData.class, new ExecutionStateListener<CardHolderData>() {

                    @Override
                    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<CardHolderData> response) {
                        if (response.hasResult()) {
                            callback.onCardHolderProfileVerified(response.getResult());
                        } else {
                            callback.onError(response.getError().getMessage());
                        }
                    }
                });
    }

    public AsyncResult<PaymentCardBalance> updateLoyaltyCard(UpdateLoyaltyCardRequest updateLoyaltyCardRequest, final OnUserCardsChangedListener listener) {
        // On success the card list is fetched again, and the listener is told through that
        // follow-up request; on failure a non-null listener gets the error.
        return request(RequestMethod.PUT, buildPaymentUrl("customers/" + getCustomer().getId() + "/updateDefaultLoyaltyCardAndProfile"),
                null, toJSON(updateLoyaltyCardRequest), PaymentCardBalance.class, new ExecutionStateListener<PaymentCardBalance>() {

                    @Override
                    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<PaymentCardBalance> response) {
                        if (response.hasResult()) {
                            getCustomerCards(listener, getCustomer());
                        } else {
                            if (listener != null) listener.onError(response.getError());
                        }
                    }
                });
    }

    public AsyncResult<CustomerCard[]> getCustomerCards(final Customer customer, final OnUserCardsChangedListener listener) {
        // Same as the listener-first overload, except listener is always called on success and so
        // must not be null.
        return request(RequestMethod.GET, buildPaymentUrl("customers/" + customer.getId() + "/cards"),
                CustomerCard[].class, new CustomerCardListener(new ResponseListener<CustomerCard[]>() {

                    @Override
                    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<CustomerCard[]> response) {
                        if (response.hasResult()) {
                            final CustomerCard[] customerCards = response.getResult();
                            customer.setCustomerCards(Arrays.asList(customerCards));
                            listener.onUserCardsChanged(customer);
                        }
                    }
                }));
    }

    public AsyncResult<PaymentCardBalance[]> getCustomerCardsBalance(final OnUserCardsChangedListener listener, final Customer customer) {
        Restaurant restaurant = null;
        // The restaurant in the path is always Utils.getSampleRestaurant, and the customer
        // argument is used only to build the URL.
        restaurant = Utils.getSampleRestaurant(getAppContext());

        return request(RequestMethod.GET, buildPaymentUrl("restaurants/" + restaurant.getId() + "/customers/" + customer.getId() + "/cards/balance"),
                PaymentCardBalance[].class, new CustomerCardsBalanceListener(
                        new ResponseListener<PaymentCardBalance[]>() {
                            @Override
                            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<PaymentCardBalance[]> response) {
                                if (response.hasResult()) {
                                    final PaymentCardBalance[] customerCardBalances = response.getResult();
                                    // Balances are stored on the current profile at response time,
                                    // not on the customer passed in, and the listener gets null in
                                    // place of one balance.
                                    getCustomer().setCustomerCardsBalance(Arrays.asList(customerCardBalances));
                                    getCustomer().setDefaultCardBalance();
                                    if (listener != null)
                                        listener.onUserBalanceChanged(null);
                                }
                            }
                        })
        );
    }


    public AsyncResult<CustomerCard> addCustomerCard(final Restaurant restaurant,
            AddCustomerCard card,
            final OnUserCardsChangedListener listener) {
        toJSON(card);
        // The program follows the card type: Gift uses the restaurant's gift program ID, Loyalty
        // uses its loyalty program's ID, and any other type leaves 0.
        int programId = 0;
        if (card.getCardType().equals(Card.CardType.Gift.name())) {
            programId = restaurant.getGiftProgramId();
        } else if (card.getCardType().equals(Card.CardType.Loyalty.name())) {
            programId = restaurant.getLoyaltyProgram().getProgramId();
        }
        return addCard(card, programId, listener);
    }

    public AsyncResult<CustomerCard> addCard(AddCustomerCard card, int programId, final OnUserCardsChangedListener listener) {
        final Customer customer = getCustomer();
        // The response includes the card balance; the new card is passed to the listener but not
        // added to the customer's card list.
        return request(RequestMethod.POST, buildPaymentUrl("paymentCardProgram/" + programId + "/customers/" + customer.getId() + "/cards/add?includeCardBalance=true"),
                toJSON(card), CustomerCard.class, new ExecutionStateListener<CustomerCard>() {

                    @Override
                    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<CustomerCard> response) {
                        if (response.hasResult()) {

                            final CustomerCard customerCard = response.getResult();
                            listener.onUserCardsAdded(customer, customerCard);
                        } else {
                            // Only ApiError failures reach the listener; any other error is not
                            // reported, and listener must be non-null.
                            if (response.getError() instanceof ApiError) {
                                listener.onError(response.getError());
                            }
                        }
                    }
                });
    }

    public AsyncResult<PaymentCardBalance> reloadCustomerCard(final Restaurant restaurant, final CustomerCard card, Amount amount, final OnUserCardsChangedListener listener) {
        final Customer customer = getCustomer();
        // POST with the amount as the body; the response is the card's new balance.
        return request(RequestMethod.POST, buildPaymentUrl("customers/" + customer.getId() + "/cards/" + card.getCardId() + "/reload"),
                toJSON(amount), PaymentCardBalance.class, new PaymentCardBalanceListener(new ResponseListener<PaymentCardBalance>() {

                    @Override
                    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<PaymentCardBalance> response) {
                        if (response.hasResult()) {

                            final PaymentCardBalance customerCardBalance = response.getResult();
                            // The card and the customer are updated before any callback, so
                            // listeners read the new balance.
                            card.setPaymentCardBalance(customerCardBalance);
                            customer.updateCardBalance(customerCardBalance);
                            // With a restaurant, all balances are also refreshed, and that request
                            // reports back through the three-argument getCustomerCardsBalance.
                            if (restaurant != null)
                                getCustomerCardsBalance(customerCardBalance, restaurant, listener);
                            listener.onUserCardsAdded(customer, card);
                            listener.onUserBalanceChanged(customerCardBalance);
                            // Records the refresh time only after a successful reload.
                            Utils.saveLastCardBalanceUpdateTime(getAppContext());
                        } else {
                            if (response.getError() instanceof ApiError) {
                                listener.onError(response.getError());
                            }
                        }
                    }
                }));
    }

    public AsyncResult<CustomerCard> autoReloadCustomerCard(Restaurant restaurant, final CustomerCard card, AutoReloadSettingsBody autoReloadSettings, final OnUserCardsChangedListener listener) {
        final Customer customer = getCustomer();
        // PUT with the auto-reload settings as body; the updated card is passed to the listener,
        // and as with addCard only ApiError failures are forwarded.
        return request(RequestMethod.PUT, buildPaymentUrl("customers/" + customer.getId() + "/cards/" + card.getCardId() + "/autoreload"),
                toJSON(autoReloadSettings), CustomerCard.class, new ExecutionStateListener(new ResponseListener<CustomerCard>() {

                    @Override
                    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<CustomerCard> response) {
                        if (response.hasResult()) {
                            listener.onUserCardsAdded(customer, response.getResult());
                            Utils.saveLastCardBalanceUpdateTime(getAppContext());
                        } else {
                            if (response.getError() instanceof ApiError) {
                                listener.onError(response.getError());
                            }
                        }
                    }
                }));
    }

    public AsyncResult<CustomerCard[]> removeCustomerCard(final CustomerCard card, final OnUserCardsChangedListener listener) {
        final Customer customer = getCustomer();
        // The response is the remaining card list, which replaces the current profile's cards
        // before onUserCardRemoved receives it.
        return request(RequestMethod.DELETE, buildPaymentUrl("customers/" + customer.getId() + "/cards/" + card.getCardId() + "/remove"),
                toJSON("{}"), CustomerCard[].class, new CustomerCardListener(new ResponseListener<CustomerCard[]>() {

                    @Override
                    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<CustomerCard[]> response) {
                        if (response.hasResult()) {
                            final CustomerCard[] customerCards = response.getResult();
                            // Success calls listener without a null check, so a null listener
                            // works only on the error path.
                            getCustomer().setCustomerCards(Arrays.asList(customerCards));
                            listener.onUserCardRemoved(card, null, Arrays.asList(customerCards));
                        } else {
                            if (listener != null && response != null && response.getError() != null)
                                listener.onError(response.getError());
                        }
                    }
                }));

    }

    /**
     * Synchronized together with setCustomerProfile, so each caller is either answered at once or
     * queued before the next drain; it cannot slip in between a drain and the queue check.
     */
    public synchronized AsyncResult<Customer> getLoadedCustomer(final ResponseListener<Customer> listener) {
        Customer c = getCustomer();
        // A profile that is no longer loading is delivered synchronously on the calling thread,
        // inside this lock, and wrapped in an already-finished AsyncResultProxy.
        if (!c.isLoading()) {
            Response<Customer> response = Response.fromResult(c);
            listener.onResponseReceive(RequestContext.emptyContext(), response);
            return new AsyncResultProxy<>(response);
        }

        // The queued entry is itself the AsyncResult, and it completes when setCustomerProfile
        // drains the queue.
        QueueEntry entry = new QueueEntry(listener);
        mCustomerRequestQueue.add(entry);

        return entry;
    }

    @Override
    public synchronized void setCustomerProfile(Customer customerProfile, boolean persist) {
        // Passing null is rejected; passing the current instance returns at once, with no persist,
        // broadcast or queue drain.
        if (customerProfile == null)
            throw new NullPointerException();

        if (mCustomerProfile == customerProfile)
            return;

        // The flags compare guest status before and after the change. For example, a guest
        // replaced by a registered customer sets signedIn and turnOffDietaryFilter, and the
        // reverse sets signedOut and turnOffDietaryFilter.
        boolean signedIn = ((mCustomerProfile != null) &&
                mCustomerProfile.isGuest() && !customerProfile.isGuest());

        boolean signedOut = ((mCustomerProfile != null) &&
                !mCustomerProfile.isGuest() && customerProfile.isGuest());

        boolean turnOffDietaryFilter = ((mCustomerProfile != null) &&
                mCustomerProfile.isGuest() != customerProfile.isGuest());

        // A profile that comes back without a token inherits the previous non-empty one, so later
        // requests stay authenticated.
        if (TextUtils.isEmpty(customerProfile.getToken()) && mCustomerProfile != null
                && !TextUtils.isEmpty(mCustomerProfile.getToken()))
            customerProfile.setToken(mCustomerProfile.getToken());

        // Cards and balances held by the old profile overwrite whatever the new object carries, so
        // they survive profile responses that do not include them.
        if (mCustomerProfile != null) {
            if (mCustomerProfile.getCustomerCards() != null) {
                customerProfile.setCustomerCards(mCustomerProfile.getCustomerCards());
            }
            if (mCustomerProfile.getCustomerCardsBalance() != null) {
                customerProfile.setCustomerCardsBalance(mCustomerProfile.getCustomerCardsBalance());
            }

            // getCustomer still returns the old profile here, because the field is only reassigned
            // below.
            if (getCustomer().getDefaultGiftCardBalance() != null) {
                customerProfile.setDefaultCardBalance();
            }

        }
        // The new profile is stored before persisting and broadcasting, so receivers calling
        // getCustomer see it.
        mCustomerProfile = customerProfile;
        AppPreferences appPreferences = getManagerContext().getAppPreferences();

        if (persist) {
            // Saving runs asynchronously, and init skips it for a profile that was just read from
            // disk.
            mCustomerStateManager.persistCustomerStateAsync(customerProfile);
        }
        Intent intent = new Intent("com.lorlalin.core.managers.ACCOUNT_CHANGED");
        if (signedIn)
            intent.putExtra("SIGNED_IN", true);

        if (signedOut)
            intent.putExtra("SIGNED_OUT", true);

        // ACCOUNT_CHANGED is broadcast for every accepted change; the extras are added only on
        // guest/registered transitions.
        getManagerContext().sendLocalBroadcast(intent);

        if (turnOffDietaryFilter) {
            // The dietary filter is switched off whenever guest status flips in either direction.
            appPreferences.setDietaryFilterOn(false);
        }

        // Waiters stay queued while the new profile is still loading and are answered, in order,
        // by the first non-loading profile.
        if (!customerProfile.isLoading()) {
            Response<Customer> response = Response.fromResult(customerProfile);

            while (!mCustomerRequestQueue.isEmpty()) {
                QueueEntry entry = mCustomerRequestQueue.poll();
                entry.handleResponse(response);
            }
        }
    }

    @Override
    public synchronized Customer getCustomer() {
        return mCustomerProfile;
    }


    /**
     * Turns the brand offers response into the data-source callback: the result on success, the
     * error message otherwise.
     */
    public void getCardOffers(CompanyBrand brand, final LoadDataCallback<CardOffers> callback) {
        getOffersAndRewardsByBrandWithResult(brand.getId(), new ResponseListener<CardOffers>() {
            @Override
            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<CardOffers> response) {
                if (response.hasResult()) {
                    callback.onDataLoaded(response.getResult());
                } else {
                    callback.onDataNotAvailable(response.getError().getMessage());
                }
            }
        });
    }

    @Override
    public void setCustomerToDefault() {
        // Assigns the field directly, so nothing is persisted or broadcast, no waiters are
        // answered, and the monitor is not taken.
        mCustomerProfile = Customer.createDefaultCustomer();
    }

    @Override
    public synchronized void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole profile is saved in the Bundle as a Parcelable under KEY_CUSTOMER.
        outState.putParcelable(KEY_CUSTOMER, mCustomerProfile);
    }

    @Override
    public synchronized void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        // A profile already in memory takes precedence; the Bundle copy is read only when the
        // field is null.
        if (mCustomerProfile == null) {
            mCustomerProfile = (Customer) inState.getParcelable(KEY_CUSTOMER);
        }
    }

    public void removeCustomerCreditCard() {

    }


    public void setAccessCodes(List<AccessCode> accessCodes) {
        // Stores the caller's list reference as given.
        this.accessCodes = accessCodes;
    }

    public void registerForTheNotification(Customer customer, String token) {
        Log.e("device token", "registering device token");

        // The token is appended to the query string as is, and the response reaches the base
        // listener without further handling here.
        request(RequestMethod.PUT, buildURL("customers/" + customer.getId() + "/devices/?token=" + token),
                null, null, Boolean.class, new ExecutionStateListener<Boolean>() {
                    @Override
                    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<Boolean> response) {
                        super.onResponseReceive(rCtx, response);
                        if (response.hasResult()) {
                        }
                    }
                });

    }

    public void unregisterForTheNotification(Customer customer, String token) {
        Log.e("device token", "unregistering device token");

        // A null or empty token ends the call before any request; registration has no such check.
        if (token == null || token.isEmpty()) return;

        request(RequestMethod.DELETE, buildURL("customers/" + customer.getId() + "/devices/?token=" + token),
                null, null, Boolean.class, new ExecutionStateListener<Boolean>() {
                    @Override
                    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<Boolean> response) {
                        super.onResponseReceive(rCtx, response);
                        if (response.hasResult()) {
                        }
                    }
                });

    }

    public AsyncResult<CustomerCard> generateElectronicCustomerCard(final OnUserCardsChangedListener listener, final Customer customer,
            int programId, CardHolderData data,
            String cardType) {
        // The card body is built here from the type and holder data instead of by the caller.
        AddCustomerCard addCustomerCard = new AddCustomerCard(true, cardType, data, 0);

        return request(RequestMethod.POST, buildPaymentUrl("paymentCardProgram/" + programId + "/customers/" + customer.getId() + "/cards/getFromProvider"),
                toJSON(addCustomerCard), CustomerCard.class, new ExecutionStateListener<CustomerCard>() {

                    @Override
                    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<CustomerCard> response) {
                        if (response.hasResult()) {
                            final CustomerCard customerCard = response.getResult();
                            // The new card is appended to the current profile's list before the
                            // listener is told; any non-null error is forwarded, not only
                            // ApiError.
                            getCustomer().addCustomerCard(customerCard);
                            listener.onUserCardsAdded(getCustomer(), customerCard);
                        } else {
                            if (response.getError() != null) {
                                listener.onError(response.getError());
                            }
                        }
                    }
                });
    }

    @Override
    public AsyncResult<CustomerCard[]> getCustomerCardsWithBalance(final OnUserCardsChangedListener listener, final Customer customer) {
        // Asks for cards with balances included; on success the refresh time is saved and the
        // cards replace the current profile's list.
        return request(RequestMethod.GET, buildPaymentUrl("customers/" + customer.getId() + "/cards?includeCardBalance=true"), CustomerCard[].class,
                new CustomerCardListener(new ResponseListener<CustomerCard[]>() {

                    @Override
                    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<CustomerCard[]> response) {
                        if (response.hasResult()) {
                            Log.e("balance", "balance");
                            final CustomerCard[] customerCards = response.getResult();
                            Utils.saveLastCardBalanceUpdateTime(getAppContext());
                            getCustomer().setCustomerCards(Arrays.asList(customerCards));
                            // The listener receives the customer that was passed in, while the
                            // cards were stored on the current profile; the two differ if the
                            // profile changed meanwhile.
                            listener.onUserCardsChanged(customer);
                        }
                    }
                }));
    }

    @Override
    public AsyncResult<CustomerCard[]> getCustomerCardsWithBalance(final Customer customer, final ResponseListener<CustomerCard[]> responseListener) {
        // Passes the response straight to the caller, with no change to any profile.
        return request(RequestMethod.GET, buildPaymentUrl("customers/" + customer.getId() + "/cards?includeCardBalance=true"), CustomerCard[].class,
                responseListener);
    }

    public AsyncResult<PaymentCardBalance[]> getCustomerCardsBalance(final Restaurant restaurant, final OnUserCardsChangedListener listener) {
        final Customer customer = getCustomer();

        // Fetches all card balances for this restaurant and customer; success stores them on the
        // current profile and reports onUserCardsChanged.
        return request(RequestMethod.GET, buildPaymentUrl("restaurants/" + restaurant.getId() + "/customers/" + customer.getId() + "/cards/balance"),
                PaymentCardBalance[].class, new CustomerCardsBalanceListener(
                        new ResponseListener<PaymentCardBalance[]>() {
                            @Override
                            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<PaymentCardBalance[]> response) {
                                if (response.hasResult()) {
                                    final PaymentCardBalance[] customerCardBalances = response.getResult();
                                    getCustomer().setCustomerCardsBalance(Arrays.asList(customerCardBalances));
                                    getCustomer().getCustomerCards();
                                    if (listener != null)
                                        listener.onUserCardsChanged(customer);
                                }
                            }
                        })
        );
    }

    public AsyncResult<PaymentCardBalance[]> getCustomerCardsBalance(final PaymentCardBalance balance, final Restaurant restaurant, final OnUserCardsChangedListener listener) {
        final Customer customer = getCustomer();

        // The listener receives the balance passed in, not the fetched list; reloadCustomerCard
        // uses this so the reloaded card's balance is echoed after the refresh.
        return request(RequestMethod.GET, buildPaymentUrl("restaurants/" + restaurant.getId() + "/customers/" + customer.getId() + "/cards/balance"),
                PaymentCardBalance[].class, new CustomerCardsBalanceListener(
                        new ResponseListener<PaymentCardBalance[]>() {
                            @Override
                            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<PaymentCardBalance[]> response) {
                                if (response.hasResult()) {
                                    final PaymentCardBalance[] customerCardBalances = response.getResult();
                                    getCustomer().setCustomerCardsBalance(Arrays.asList(customerCardBalances));
                                    if (listener != null)
                                        listener.onUserBalanceChanged(balance);
                                }
                            }
                        })
        );
    }

    public AsyncResult<PaymentCardBalance[]> getCustomerCardsBalance(final PaymentCardBalance balance, final Restaurant restaurant, final OnUserCardsChangedListener listener, final boolean updateCard) {
        // Returns null instead of an AsyncResult when there is no restaurant, so callers must
        // check before waiting on the result.
        if (restaurant == null) {
            return null;
        }
        final Customer customer = getCustomer();

        return request(RequestMethod.GET, buildPaymentUrl("restaurants/" + restaurant.getId() + "/customers/" + customer.getId() + "/cards/balance"),
                PaymentCardBalance[].class, new CustomerCardsBalanceListener(
                        new ResponseListener<PaymentCardBalance[]>() {
                            @Override
                            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<PaymentCardBalance[]> response) {
                                if (response.hasResult()) {
                                    final PaymentCardBalance[] customerCardBalances = response.getResult();
                                    // Stores the list and then recomputes the default card balance
                                    // from it before the listener runs.
                                    getCustomer().setCustomerCardsBalance(Arrays.asList(customerCardBalances));
                                    getCustomer().setDefaultCardBalance();
                                    if (listener != null) {
                                        if (updateCard)
                                            listener.onUserBalanceChanged(balance);
                                        else
                                            listener.onUserBalanceChanged(balance);
                                    }
                                }
                            }
                        })
        );
    }

    public AsyncResult<PaymentCardBalance[]> getCustomerCardsBalance(final Restaurant restaurant, final OnUserCardsChangedListener listener, int updateBalance) {
        final Customer customer = getCustomer();

        // The int parameter only distinguishes this overload; balances land on the customer
        // captured at call time, not on whatever profile is current when the response arrives.
        return request(RequestMethod.GET, buildPaymentUrl("restaurants/" + restaurant.getId() + "/customers/" + customer.getId() + "/cards/balance"),
                PaymentCardBalance[].class, new CustomerCardsBalanceListener(
                        new ResponseListener<PaymentCardBalance[]>() {
                            @Override
                            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<PaymentCardBalance[]> response) {
                                if (response.hasResult()) {
                                    final PaymentCardBalance[] customerCardBalances = response.getResult();
                                    customer.setCustomerCardsBalance(Arrays.asList(customerCardBalances));
                                    customer.setDefaultCardBalance();
                                    if (listener != null)
                                        listener.onUserBalanceChanged(null);
                                }
                            }
                        })
        );
    }

    public AsyncResult<PaymentCardBalance[]> getCustomerCardsBalance(final Restaurant restaurant, final OnUserCardsChangedListener listener, final boolean withCallback) {
        final Customer customer = getCustomer();

        return request(RequestMethod.GET, buildPaymentUrl("restaurants/" + restaurant.getId() + "/customers/" + customer.getId() + "/cards/balance"),
                PaymentCardBalance[].class, new CustomerCardsBalanceListener(
                        new ResponseListener<PaymentCardBalance[]>() {
                            @Override
                            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<PaymentCardBalance[]> response) {
                                if (response.hasResult()) {
                                    final PaymentCardBalance[] customerCardBalances = response.getResult();
                                    customer.setCustomerCardsBalance(Arrays.asList(customerCardBalances));
                                    if (listener != null) {
                                        // withCallback chooses the notification: true gives
                                        // onUserBalanceChanged(null), false gives
                                        // onUserCardsChanged with the captured customer.
                                        if (withCallback)
                                            listener.onUserBalanceChanged(null);
                                        else
                                            listener.onUserCardsChanged(customer);
                                    }

                                }
                            }
                        })
        );
    }

    public AsyncResult<PaymentCardBalance> getPaymentCardBalance(final CustomerCard card, final OnUserCardsChangedListener listener) {
        final Customer customer = getCustomer();
        // Fetches one card's balance; success saves the refresh time, stores the balance on the
        // card and then fires both listener callbacks.
        return request(RequestMethod.GET, buildPaymentUrl("customers/" + customer.getId() + "/cards/" + card.getCardId() + "/balance"),
                PaymentCardBalance.class, new PaymentCardBalanceListener(new ResponseListener<PaymentCardBalance>() {

                    @Override
                    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<PaymentCardBalance> response) {
                        if (response.hasResult()) {

                            final PaymentCardBalance customerCardBalance = response.getResult();
                            Utils.saveLastCardBalanceUpdateTime(getAppContext());
                            card.setPaymentCardBalance(customerCardBalance);
                            listener.onUserCardsAdded(customer, card);
                            listener.onUserBalanceChanged(customerCardBalance);
                        } else if (response.getError() != null) {
                            listener.onError(response.getError());
                        }
                    }
                }));
    }

    public AsyncResult<CardHolderData> verifyCustomerProfile(AddLoyaltyCard card, final OnCustomerCardProfileVerified listener) {
        final Customer customer = getCustomer();
        // On failure the listener receives an empty CardHolderData rather than the error, so it
        // must inspect the data to tell failure from success.
        return request(RequestMethod.POST, buildPaymentUrl("customers/" + customer.getId() + "/verifyCardProfile"),
                null, toJSON(card), CardHolderData.class, new ExecutionStateListener(new ResponseListener<CardHolderData>() {

                    @Override
                    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<CardHolderData> response) {
                        if (response.hasResult()) {
                            final CardHolderData cardHolderData = response.getResult();
                            if (listener != null)
                                listener.onCustomerCardProfileVerified(cardHolderData, card);
                        } else {
                            CardHolderData cardHolderData = new CardHolderData();
                            if (listener != null)
                                listener.onCustomerCardProfileVerified(cardHolderData, card);
                        }
                    }
                }));
    }

    public AsyncResult<CustomerCard[]> getCustomerCards(final OnUserCardsChangedListener listener, final Customer customer, final CustomerCard card) {
        // Same fetch as the other card-list overloads, but success is reported as a removal of
        // card along with the fresh list.
        return request(RequestMethod.GET, buildPaymentUrl("customers/" + customer.getId() + "/cards"),
                CustomerCard[].class, new CustomerCardListener(new ResponseListener<CustomerCard[]>() {

                    @Override
                    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<CustomerCard[]> response) {
                        if (response.hasResult()) {
                            final CustomerCard[] customerCards = response.getResult();
                            getCustomer().setCustomerCards(Arrays.asList(customerCards));
                            if (listener != null)
                                listener.onUserCardRemoved(card, null, Arrays.asList(customerCards));
                        }
                    }
                }));
    }

    public AsyncResult<CustomerCard> updateCustomerCard(final CustomerCard card, final AddCustomerCard editCard, final OnUserCardsChangedListener listener) {
        final Customer customer = getCustomer();
        // PUT with the edited card as body and the balance included; the updated card goes to the
        // listener, and any non-null error is forwarded.
        return request(RequestMethod.PUT, buildPaymentUrl("customers/" + customer.getId() + "/cards/" + card.getCardId() + "/update?includeCardBalance=true"),
                toJSON(editCard), CustomerCard.class, new ExecutionStateListener<CustomerCard>() {

                    @Override
                    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<CustomerCard> response) {
                        if (response.hasResult()) {

                            final CustomerCard customerCard = response.getResult();
                            listener.onUserCardsAdded(customer, customerCard);
                        } else {
                            if (response.getError() != null) {
                                listener.onError(response.getError());
                            }
                        }
                    }
                });
    }

    public void setContext(BaseActivity baseActivity){
        // Keeps a reference to the activity that is passed in.
        this.baseActivity=baseActivity;
    }

    public OffersAndRewardsDataSource getCardOffersDataSource(CompanyBrand brand){
        // Builds a new data source for the brand on every call; nothing is cached here.
        return new OffersAndRewardsDataSource(getManagerContext(),brand);
    }


    /**
     * Stands in for a request while the profile is loading: callers get it as an AsyncResult, and
     * setCustomerProfile completes it later.
     */
    static class QueueEntry extends AsyncResultProxy<Customer> {
        private ResponseListener<Customer> mListener;

        QueueEntry(ResponseListener<Customer> listener) {
            mListener = listener;
            // Signalling start right away lets progress UI run while the entry waits;
            // handleResponse sends the matching finish.
            if (listener instanceof ExecutionStateListener)
                ((ExecutionStateListener<Customer>) listener).onExecutionStarted();
        }

        @Override
        public synchronized void handleResponse(Response<Customer> response) {
            if (mListener != null) {
                // The listener is called first, then the finish signal, then the base class, so
                // anyone blocked on this AsyncResult is released last.
                mListener.onResponseReceive(RequestContext.emptyContext(), response);
                if (mListener instanceof ExecutionStateListener)
                    ((ExecutionStateListener<Customer>) mListener).onExecutionFinished();
            }
            super.handleResponse(response);
        }
    }

    /**
     * Wraps every call that returns a Customer, so a successful response always becomes the
     * current profile.
     */
    protected class CustomerListener extends ExecutionStateListener<Customer> {

        public CustomerListener(ResponseListener<Customer> listener) {
                super(listener);
            }

            @Override
            public void onResponseReceive(@NonNull RequestContext rCtx,
                    @NonNull Response<Customer> response) {
                if (response.hasResult()) {
                    Customer c = response.getResult();
                    // The LiveData post and the profile update both happen before the wrapped
                    // listener runs, so that listener already sees the new profile through
                    // getCustomer.
                    mCustomerObservable.postValue(c);
                    setCustomerProfile(c, true);
                }
                super.onResponseReceive(rCtx, response);
            }
        }

    /**
     * Passes every response through to the wrapped listener unchanged.
     */
    class CompanyBrandsListener extends ExecutionStateListener<CompanyBrand[]> {
        CompanyBrandsListener(ResponseListener<CompanyBrand[]> listener) {
            super(listener);
        }

        @Override
        public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<CompanyBrand[]> response) {
            if (response.hasResult()) {

            }
            super.onResponseReceive(rCtx, response);
        }
    }

    /**
     * Passes card-list responses unchanged to the wrapped listener; the callers' inner listeners
     * do the storing.
     */
    class CustomerCardListener extends ExecutionStateListener<CustomerCard[]> {
        CustomerCardListener(ResponseListener<CustomerCard[]> listener) {
            super(listener);
        }

        @Override
        public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<CustomerCard[]> response) {
            if (response.hasResult()) {

            }
            super.onResponseReceive(rCtx, response);
        }
    }

    class CustomerCardRemoveListener extends ExecutionStateListener<String> {
        CustomerCardRemoveListener(ResponseListener<String> listener) {
            super(listener);
        }

        @Override
        public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<String> response) {
            if (response.hasResult()) {

            }
            super.onResponseReceive(rCtx, response);
        }
    }

    /**
     * Passes balance-list responses unchanged to the wrapped listener; storing is left to the
     * callers' inner listeners.
     */
    class CustomerCardsBalanceListener extends ExecutionStateListener<PaymentCardBalance[]> {
        CustomerCardsBalanceListener(ResponseListener<PaymentCardBalance[]> listener) {
            super(listener);
        }

        @Override
        public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<PaymentCardBalance[]> response) {
            if (response.hasResult()) {

            }
            super.onResponseReceive(rCtx, response);
        }
    }

    /**
     * Passes single-balance responses unchanged to the wrapped listener, which updates the card
     * and customer.
     */
    class PaymentCardBalanceListener extends ExecutionStateListener<PaymentCardBalance> {
        PaymentCardBalanceListener(ResponseListener<PaymentCardBalance> listener) {
            super(listener);
        }

        @Override
        public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<PaymentCardBalance> response) {
            if (response.hasResult()) {

            }
            super.onResponseReceive(rCtx, response);
        }
    }
}

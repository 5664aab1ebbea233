/*
 * Holds one process-wide SDK instance built from a MaeganConfig and uses it to launch SDK screens
 * from a host activity. initialize must run before getInstance, which otherwise throws. A repeated
 * initialize keeps the existing instance unless the customer token id differs. Building the
 * instance merges asset settings into the customer app config, persists that config, and settles
 * the additional customer info that every launch intent carries. Each present method checks the
 * brand id, builds an intent to PrepareSDKActivity whose navigation type picks the screen, and
 * starts it for result with the caller's request code; the list and restaurant paths first persist
 * the calling activity and that code.
 */
package com.lorlalin.core.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.lorlalin.core.sdk.prepare.PrepareSDKActivity;

import java.util.ArrayList;

/***
 *  Entry point of the MAEGAN SDK.
 *
 *  The instance is created from a {@link MaeganConfig} through {@link #initialize(MaeganConfig)}
 *  and then used to open the SDK screens.
 *
 */
public class MaeganSDK {

    public static final String REQUEST_CALLBACK = "request_callback";
    public static final String RESULT_CODE = "result_code";
    public static final String RESULT_ERROR = "result_error_code";
    public static final String RESULT_DATA = "result_data";
    public static final String RESULT_TABLE_ORDER = "result_table_order";

    /**
     * Shared fallback logger, used by every instance whose config supplies none.
     */
    private static final Logger DEFAULT_LOGGER = new DefaultLogger();

    /**
     * The instance keeps the Context taken from the config and lives in a static field for the
     * life of the process, so the lint warning about static context fields is silenced here.
     * volatile lets getInstance, which reads without a lock, see the reference that createMaegan
     * publishes under its lock.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile MaeganSDK sInstance;
    private final Context mContext;
    private final CustomerAppConfig mCustomerAppConfig;
    private final MGNCustomerInfo mAdditionalCustomerInfo;
    private final Logger mLogger;

    /**
     * Initializes the SDK with the given configuration
     */
    public static void initialize(MaeganConfig config) {
        // The instance that createMaegan returns is dropped here; callers reach it through
        // getInstance.
        createMaegan(config);
    }

    /**
     * Obtain the instance of the MAEGAN SDK Manager.
     */
    public static MaeganSDK getInstance() {
        // Throws IllegalStateException before initialize has run, so this never returns null.
        checkInitialized();
        return sInstance;
    }

    /**
     * Start the SDK with restaurant List
     *
     * @param activity
     * @param brandId
     * @param callbackCode
     */
    public void presentRestaurantList(@NonNull final Activity activity, Integer brandId, @NonNull int callbackCode) {
        // Checked first, so a null or zero brand id throws before anything is persisted or
        // started.
        validateBrand(brandId);

        Intent intent = createRestaurantListIntent(activity, brandId);

        // Persists this activity's package, class name and request code through
        // PersistenceCustomerActivityManager before the SDK screen opens, so they can be read back
        // later.
        saveCustomerActivity(activity, callbackCode);

        // The result returns to onActivityResult of this activity with callbackCode as the request
        // code.
        activity.startActivityForResult(intent, callbackCode);
    }

    /**
     * Start SDK with given restaurant
     *
     * @param activity
     * @param restaurantId
     * @param discountId
     * @param brandId
     * @param callbackCode
     */
    public void presentRestaurant(@NonNull final Activity activity,
                                  @NonNull Integer restaurantId,
                                  @NonNull Integer discountId,
                                  @NonNull Integer brandId,
                                  @NonNull Integer callbackCode) {
        validateBrand(brandId);

        Intent intent = createRestaurantIntent(activity, restaurantId, discountId, brandId);

        saveCustomerActivity(activity, callbackCode);

        activity.startActivityForResult(intent, callbackCode);
    }

    /**
     * Start SDK with gift cards
     *
     * @param activity
     * @param brandId
     * @param callbackCode
     */
    public void presentGiftCards(@NonNull final Activity activity, @NonNull Integer brandId, @NonNull Integer callbackCode) {
        validateBrand(brandId);

        // Unlike the list and restaurant paths, this one does not persist the calling activity
        // before starting.
        Intent intent = createGiftCardIntent(activity, brandId);

        activity.startActivityForResult(intent, callbackCode);
    }

    public static String[] getListOfRequiredPermission() {
        // Builds a new array of ten permission names on each call; it only lists them and neither
        // checks nor requests them.
        return new String[]{
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.VIBRATE, Manifest.permission.BROADCAST_STICKY,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
    }

    /**
     * Start SDK with Order History Page
     *
     * @param activity
     * @param brandId
     * @param callbackCode
     */
    public void presentOrderHistory(@NonNull final Activity activity, Integer brandId, int callbackCode) {
        // Same flow as presentGiftCards: validate, build the intent, start for result, with no
        // activity persisted.
        validateBrand(brandId);

        Intent intent = createHistoryIntent(activity, brandId);

        activity.startActivityForResult(intent, callbackCode);
    }

    /**
     * Start SDK with CreditCardSelector page
     *
     * @param activity
     * @param brandId
     * @param callbackCode
     */
    public void presentCreditCardSelect(@NonNull final Activity activity, Integer brandId, int callbackCode) {
        validateBrand(brandId);

        Intent intent = createCreditCardSelectIntent(activity, brandId);

        activity.startActivityForResult(intent, callbackCode);
    }

    /**
     * Start SDK with BarcodePage
     *
     * @param activity
     * @param brandId
     * @param callbackCode
     */
    public void presentBarcode(@NonNull final Activity activity,
                               @NonNull final Integer brandId,
                               int callbackCode) {
        validateBrand(brandId);

        Intent intent = createBarcodeIntent(activity, brandId);

        activity.startActivityForResult(intent, callbackCode);
    }

    private static synchronized MaeganSDK createMaegan(MaeganConfig config) {
        // Synchronized, so two threads calling initialize at once cannot both see null and build
        // two instances.
        if (null == sInstance) {
            sInstance = new MaeganSDK(config);
        } else if (isCustomerIdChanged(config)) {
            sInstance = new MaeganSDK(config);
        }

        return sInstance;
    }

    private static boolean isCustomerIdChanged(MaeganConfig config) {
        // Compares with equals, so the existing instance's config must have a non-null token id.
        return !sInstance.getCustomerAppConfig()
                .getCustomerTokenId()
                .equals(config.mCustomerAppConfig.getCustomerTokenId());
    }

    private static void checkInitialized() {
        if (null == sInstance) {
            throw new IllegalStateException("Must initialize MaeganSdk before using getInstance()");
        }
    }

    private void validateBrand(Integer brandId) {
        // Example: 0 or null throws a RuntimeException; 5 passes. Negative ids are not rejected.
        if (brandId == null || brandId == 0) {
            throw new RuntimeException("The brand id should not be zero or null");
        }
    }

    @NonNull
    private Intent createRestaurantIntent(@NonNull final Activity activity,
                                          @NonNull Integer restaurantId,
                                          @NonNull Integer discountId,
                                          Integer brandId) {
        // Every intent builder targets PrepareSDKActivity and differs only in its navigation type
        // and extras; this one alone also carries the restaurant and discount ids.
        Intent intent = new Intent(activity, PrepareSDKActivity.class);
        intent.putExtra("brands_id_key", brandId);
        intent.putExtra("restaurant_id_key", restaurantId);
        intent.putExtra("discount_id_key", discountId);
        // PrepareSDKActivity reads this key to decide which screen to show; the list, history,
        // gift card, credit card and barcode builders put their own constants here.
        intent.putExtra("navigation_type_key", PrepareSDKActivity.NAVIGATION_DETAIL);
        intent.putExtra("additional_customer_info_key", mAdditionalCustomerInfo);
        return intent;
    }

    @NonNull
    private Intent createRestaurantListIntent(@NonNull final Activity activity,
                                              Integer brandId) {
        Intent intent = new Intent(activity, PrepareSDKActivity.class);
        intent.putExtra("brands_id_key", brandId);
        intent.putExtra("navigation_type_key", PrepareSDKActivity.NAVIGATION_LIST);
        intent.putExtra("additional_customer_info_key", mAdditionalCustomerInfo);
        return intent;
    }

    @NonNull
    private Intent createHistoryIntent(@NonNull final Activity activity,
                                       Integer brandId) {
        Intent intent = new Intent(activity, PrepareSDKActivity.class);
        intent.putExtra("brands_id_key", brandId);
        intent.putExtra("navigation_type_key", PrepareSDKActivity.NAVIGATION_HISTORY);
        intent.putExtra("additional_customer_info_key", mAdditionalCustomerInfo);
        return intent;
    }

    @NonNull
    private Intent createGiftCardIntent(@NonNull final Activity activity,
                                        Integer brandId) {
        Intent intent = new Intent(activity, PrepareSDKActivity.class);
        intent.putExtra("brands_id_key", brandId);
        intent.putExtra("navigation_type_key", PrepareSDKActivity.NAVIGATION_GIFT_CARDS);
        intent.putExtra("additional_customer_info_key", mAdditionalCustomerInfo);
        return intent;
    }

    @NonNull
    private Intent createCreditCardSelectIntent(Activity activity, Integer brandId) {
        Intent intent = new Intent(activity, PrepareSDKActivity.class);
        intent.putExtra("brands_id_key", brandId);
        intent.putExtra("navigation_type_key", PrepareSDKActivity.NAVIGATION_CREDIT_CARD);
        intent.putExtra("additional_customer_info_key", mAdditionalCustomerInfo);
        return intent;
    }

    @NonNull
    private Intent createBarcodeIntent(Activity activity, Integer brandId) {
        Intent intent = new Intent(activity, PrepareSDKActivity.class);
        intent.putExtra("brands_id_key", brandId);
        intent.putExtra("navigation_type_key", PrepareSDKActivity.NAVIGATION_BARCODE);
        intent.putExtra("additional_customer_info_key", mAdditionalCustomerInfo);
        return intent;
    }

    private void saveCustomerActivity(@NonNull Activity activity, @NonNull int callBack) {
        // A new manager is created on each call; it uses the application-level mContext rather
        // than the activity that is passed in.
        PersistenceCustomerActivityManager customerActivityManager = new PersistenceCustomerActivityManager(mContext);
        customerActivityManager.saveActivityConfig(activity, callBack);
    }

    private CustomerAppConfig getCustomerAppConfig() {
        return mCustomerAppConfig;
    }

    private MaeganSDK(MaeganConfig config) {

        mContext = config.mContext;
        // The context is taken before this check, but a null customer config still stops
        // construction before anything is read or saved.
        if (config.mCustomerAppConfig == null) {
            throw new IllegalArgumentException("Customer app config must not be null.");
        }

        // Reads the SDK's settings from assets; the message below names assets/settings.properties
        // as their source.
        MGNSettings assetSettings = new MGNSettings(mContext);

        // A missing name or the literal "undefined" means the asset file does not define it, and
        // construction fails.
        if (assetSettings.getClientAppName() == null || assetSettings.getClientAppName().equals("undefined")) {
            throw new IllegalArgumentException("Client app name should be defined in file /assets/settings.properties");
        }

        mCustomerAppConfig = config.mCustomerAppConfig;
        // A client app name set in the config wins; only an empty one is filled from the asset
        // settings.
        if (mCustomerAppConfig.getClientAppName().isEmpty()) {
            mCustomerAppConfig.setClientAppName(assetSettings.getClientAppName());
        }

        // These four flags are always overwritten from the asset settings, whatever the caller set
        // in the config.
        mCustomerAppConfig.setBrandSelector(assetSettings.getBrandSelector());
        mCustomerAppConfig.setManageCustomerProfile(assetSettings.isManageCustomerProfile());
        mCustomerAppConfig.setManagePaymentInstrument(assetSettings.isManagePaymentInstrument());
        mCustomerAppConfig.setDisplayOrderTypeBar(assetSettings.isDisplayOrderTypeBar());

        // Persisted on every construction, after the asset merge, so the stored config matches
        // this instance.
        new PersistenceAppSettingsManager(mContext).saveAppConfig(mCustomerAppConfig);

        // Without caller info, a default is built: seven exchange objects with empty strings (the
        // fifth and sixth flagged false, the rest true), an empty list and false.
        if (config.mAdditionalCustomerInfo != null) {
            mAdditionalCustomerInfo = config.mAdditionalCustomerInfo;
        } else {
            mAdditionalCustomerInfo = new MGNCustomerInfo(new MGNDataExchangeObject("", true),
                    new MGNDataExchangeObject("", true),
                    new MGNDataExchangeObject("", true),
                    new MGNDataExchangeObject("", true),
                    new MGNDataExchangeObject("", false),
                    new MGNDataExchangeObject("", false),
                    new MGNDataExchangeObject("", true),
                    new ArrayList<>(),
                    false);
        }

        // Validation is skipped only when the asset settings say the SDK manages both the customer
        // profile and the payment instrument; if either is false, the info must pass
        // MGNValidateCustomerInfo.
        if (!assetSettings.isManageCustomerProfile() || !assetSettings.isManagePaymentInstrument()) {
            new MGNValidateCustomerInfo().validate(mAdditionalCustomerInfo);
        }

        // Falls back to the shared DEFAULT_LOGGER when the config has no logger.
        if (config.mLogger == null) {
            mLogger = DEFAULT_LOGGER;
        } else {
            mLogger = config.mLogger;
        }
    }

}

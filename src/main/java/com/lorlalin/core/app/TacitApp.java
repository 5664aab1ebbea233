/*
 * Holds the single application object that loads settings, builds the service managers and exposes
 * them through the ServiceManagerContext getters. getInstance creates the concrete subclass named
 * in manifest meta-data, stores the application context and runs initialize. initialize reads
 * settings, preferences and managers in a fixed order, then trims the cache. Activities forward
 * their lifecycle calls to the onActivity methods, which pass them to hooks registered per
 * activity class. The nested AppPreferencesImpl keeps user toggles in a preferences file whose
 * name depends on the current environment, and generateCommonHeaders builds request headers,
 * adding a bearer token when the customer has one.
 */
package com.lorlalin.core.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;

import com.ellaza.asyncrequest.util.CommonUtils;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.activities.OrderSummaryActivity;
import com.lorlalin.core.activities.ReceiptActivity;
import com.lorlalin.core.activities.ReceiptActivityHelper;
import com.lorlalin.core.activities.ReceiptActivityHelperOperations;
import com.lorlalin.core.activities.SearchRestaurantsActivityV2;
import com.lorlalin.core.activities.order.OrderActivity;
import com.lorlalin.core.api.model.AppVer;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.managers.BaseManager;
import com.lorlalin.core.managers.CacheManager;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.managers.DataManager;
import com.lorlalin.core.managers.FeatureServiceManager;
import com.lorlalin.core.managers.GoogleApiServiceManager;
import com.lorlalin.core.managers.LogServiceManager;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.managers.PaymentServiceManager;
import com.lorlalin.core.managers.RequestManager;
import com.lorlalin.core.managers.RestaurantServiceManager;
import com.lorlalin.core.managers.SocialHubManager;
import com.lorlalin.core.new_arch.menu.navigation.CoreNavigationBehaviour;
import com.lorlalin.core.new_arch.menu.navigation.NavigationBehaviour;
import com.lorlalin.core.sdk.landing.LandingSDKActivity;
import com.lorlalin.core.utils.DbgUtils;
import com.lorlalin.core.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for subclassing; a subclass changes behaviour by overriding protected factory and
 * class-returning methods such as getOrderServiceManager, createFragmentFactory or
 * getLandingActivityClass.
 */
public class TacitApp implements ServiceManagerContext, ProjectDifference {

    /**
     * Public mutable flag that stays false until code outside this class sets it; nothing in this
     * class reads it.
     */
    public boolean IsNewSearchBrowsing = false;

    protected Context mAppContext;
    protected AppVer mAppVer;
    protected String mAppLabel;
    /**
     * Set only at the end of initialize; it and isInitialized both synchronize on this instance,
     * so a reader never sees true before setup has finished.
     */
    protected boolean mInitialized;

    /**
     * Created by applySettings; most later setup steps read it, so it must exist before them.
     */
    protected Settings mSettings;
    protected AppPreferencesImpl mAppPreferences;

    protected RequestManager mRequestManager;
    protected CustomerServiceManager mCustomerManager;
    protected OrderServiceManager mOrderManager;
    protected PaymentServiceManager mPaymentManager;
    protected RestaurantServiceManager mRestaurantManager;
    protected FeatureServiceManager mFeatureManager;
    protected DataManager mDataManager;
    protected CacheManager mCacheManager;
    protected SocialHubManager mSocialHubManager;
    protected GoogleApiServiceManager mGoogleApiManager;
    protected LogServiceManager mLogManager;

    protected FragmentFactory mFragmentFactory;

    protected static final String SETTINGS_PATH = "settings.properties";

    /**
     * Maps activity classes to their registered hooks; registerActivityHook fills it and the
     * onActivity methods read it.
     */
    private HookCollection mHookCollection = new HookCollection();

    /**
     * Process-wide instance; getInstance fills it lazily, setInstance replaces it and clear drops
     * it.
     */
    private static TacitApp sInstance;

    /**
     * Null means not yet queried; supportsPhoneCalls and supportsTextMessaging each fill their
     * field once and reuse the answer.
     */
    private Boolean mSupportsPhoneCalls;
    private Boolean mSupportsTextMessaging;

    /**
     * Builds the singleton from the class named in the manifest meta-data key
     * "com.lorlalin.core.tacitApp", so that subclass needs a public no-argument
     * constructor. Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized TacitApp getInstance(Context context) {
        if(sInstance == null) {
            final Bundle metaData;
            try {
                // The GET_META_DATA flag is what populates ai.metaData; without it the bundle
                // would be null.
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                metaData = ai.metaData;
            } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                // An unknown package name becomes an unchecked exception rather than a null
                // result.
                throw new RuntimeException(nameNotFoundException);
            }
            final String appClassName = metaData.getString("com.lorlalin.core.tacitApp");
            final Class<?> appClass;
            try {
                // The class is loaded through the same class loader that loaded TacitApp.
                appClass = TacitApp.class.getClassLoader().loadClass(appClassName);
                sInstance = (TacitApp) appClass.newInstance();
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
                e.printStackTrace();
            }
            // The application context is stored, not the caller's context, so the singleton holds
            // no activity. It must be set before initialize, because every setup step reads
            // getAppContext.
            sInstance.mAppContext = context.getApplicationContext();
            try {
                // Exceptions from initialize are printed and swallowed, so the instance is still
                // returned and isInitialized stays false.
                sInstance.initialize();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sInstance;
    }

    /**
     * Runs once per instance, and later calls return at once. Order matters because each step
     * reads what earlier ones set: settings first, then version and label, fragment factory and
     * preferences, then managers, then cache cleanup.
     */
    public synchronized void initialize(){
        if(mInitialized){
            return;
        }
        Context context = getAppContext();
        // Creates mSettings from settings.properties; everything below depends on it.
        applySettings(context);

        final Bundle allSettings = new Bundle();
        // Collects resource-driven flags into a fresh Bundle for the settings object.
        applyExtraSettings(allSettings);
        mSettings.applyExtraSettings(allSettings);

        mAppVer = AppVer.getPackageVer(context);
        mAppLabel = context.getString(R.string.app_label);

        // Runs only with debug settings; trustAllHosts also needs the package to carry
        // FLAG_DEBUGGABLE, so a package built without that flag skips it.
        if (mSettings.isDebug()) {
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                Utils.trustAllHosts();
            }
            DbgUtils.waitamoment();
        }

        Utils.initImageLoader(context);

        mFragmentFactory = createFragmentFactory();
        // The AppPreferencesImpl constructor calls getPrefsName, which reads mSettings, so this
        // must follow applySettings.
        mAppPreferences = new AppPreferencesImpl(this);
        mSettings.setAppPreferences(mAppPreferences);

        // createManagers must come before the cache branch below, which uses mCacheManager.
        createManagers();
        // With a Custom environment and the clear flag set, cleanUpCache gets EMPTY_CACHE_SIZE (-1).
        // The flag is then reset and saved, so this branch runs once per request. Every other start
        // passes MAX_CACHE_SIZE, 5 * 1024 * 1024 = 5,242,880.
        if(mSettings.getEnvConfigPath() == Settings.EnvConfigPath.Custom) {
            if(mSettings.getClearCacheFlag()) {
                mCacheManager.cleanUpCache(Consts.EMPTY_CACHE_SIZE);
                mSettings.setClearCacheFlag(false);
                mSettings.saveConfig(this);
            } else {
                mCacheManager.cleanUpCache(Consts.MAX_CACHE_SIZE);
            }
        } else {
            mCacheManager.cleanUpCache(Consts.MAX_CACHE_SIZE);
        }

        // Set last, so a failure partway through leaves the instance uninitialized and a later
        // initialize call runs every step again.
        mInitialized = true;
    }

    /**
     * Uses the SDK client app name when it is non-null and non-empty, otherwise the app_name
     * string resource; an empty SDK name, for example, falls back to the resource.
     */
    public void applySettings(Context context) {
        mSettings = Settings.prepareSettings(getAppContext(), SETTINGS_PATH);
        String sdkAppName = mSettings.getSdkClientAppName();
        mSettings.setAppName(sdkAppName != null && !sdkAppName.isEmpty() ? sdkAppName : context.getString(R.string.app_name));
    }

    public void applySettings() {
        applySettings(getAppContext());
    }

    /**
     * All eleven managers are constructed first and only then initialized, so every manager field
     * is already set when any initializer runs.
     */
    protected void createManagers() {
        mRequestManager = new RequestManager(this);
        mDataManager = new DataManager(this);
        mCacheManager = new CacheManager(this);
        mSocialHubManager = new SocialHubManager(this);
        mCustomerManager = new CustomerServiceManager(this);
        // Built through an overridable factory method so a subclass can supply its own
        // OrderServiceManager.
        mOrderManager = getOrderServiceManager();
        mPaymentManager = new PaymentServiceManager(this);
        mRestaurantManager = new RestaurantServiceManager(this);
        mFeatureManager = new FeatureServiceManager(this);
        mGoogleApiManager = new GoogleApiServiceManager(this);
        mLogManager = new LogServiceManager(this);

        initManagers(mRequestManager,
                mDataManager,
                mCacheManager,
                mSocialHubManager,
                mCustomerManager,
                mOrderManager,
                mPaymentManager,
                mRestaurantManager,
                mFeatureManager,
                mGoogleApiManager,
                mLogManager);
    }

    @NonNull
    protected OrderServiceManager getOrderServiceManager() {
        return new OrderServiceManager(this);
    }

    @NonNull
    public NavigationBehaviour getNavigation(FragmentManager fragmentManager) {
        return new CoreNavigationBehaviour(getAppContext(), fragmentManager);
    }

    /**
     * Runs each manager's initializer in argument order; reset reuses this for a subset of
     * managers.
     */
    protected void initManagers(BaseManager... managers) {
        for (BaseManager manager : managers) {
            manager.getInitializer().init();
        }
    }

    protected FragmentFactory createFragmentFactory() {
        return new FragmentFactory();
    }

    public String getLabel() {
        return mAppLabel;
    }

    public String getName() {
        return mSettings.getAppName();
    }

    public Class<? extends BaseActivity> getLandingActivityClass() {
        return LandingSDKActivity.class;
    }

    public Class<? extends BaseActivity> getSearchRestaurantsActivityClass() {
        return SearchRestaurantsActivityV2.class;
    }

    @Override
    public ReceiptActivityHelperOperations getReceiptHelperClass() {
        return new ReceiptActivityHelper();
    }

    public synchronized boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Registers a hook for one activity class; the onActivity methods find hooks by the activity's
     * runtime class through findAll.
     */
    protected <T extends BaseActivity> void registerActivityHook(Class<T> activityClass, ActivityHook<T> activityHook) {
        mHookCollection.put(activityClass, activityHook);
    }

    /**
     * Each lifecycle forwarder calls every hook that findAll returns for the activity's class, in
     * that order; with no hooks nothing happens.
     */
    public <T extends BaseActivity> void onActivityCreate(T activity, Bundle savedInstanceState) {
        for (ActivityHook<T> hook : mHookCollection.findAll(CommonUtils.<T>getClass(activity))) {
            hook.onCreate(activity, savedInstanceState);
        }
    }

    public <T extends BaseActivity> void onActivityResume(T activity) {
        for (ActivityHook<T> hook : mHookCollection.findAll(CommonUtils.<T>getClass(activity))) {
            hook.onResume(activity);
        }
    }

    public <T extends BaseActivity> void onActivitySaveInstanceState(T activity, Bundle outState) {
        for (ActivityHook<T> hook : mHookCollection.findAll(CommonUtils.<T>getClass(activity))) {
            hook.onSaveInstanceState(activity, outState);
        }
    }

    public <T extends BaseActivity> void onActivityPause(T activity) {
        for (ActivityHook<T> hook : mHookCollection.findAll(CommonUtils.<T>getClass(activity))) {
            hook.onPause(activity);
        }
    }

    public <T extends BaseActivity> void onActivityDestroy(T activity) {
        for (ActivityHook<T> hook : mHookCollection.findAll(CommonUtils.<T>getClass(activity))) {
            hook.onDestroy(activity);
        }
    }

    public <T extends BaseActivity> void onActivityAction(T activity, String action, Bundle args) {
        for (ActivityHook<T> hook : mHookCollection.findAll(CommonUtils.<T>getClass(activity))) {
            hook.onActionReceive(activity, action, args);
        }
    }

    /**
     * True when at least one activity resolves ACTION_DIAL. The first answer is cached for the
     * life of this instance, so apps installed or removed later are not seen.
     */
    public synchronized boolean supportsPhoneCalls() {
        if (mSupportsPhoneCalls == null) {
            PackageManager packageManager = getAppContext().getPackageManager();
            Intent intent = new Intent(Intent.ACTION_DIAL);
            List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);
            mSupportsPhoneCalls = (apps != null) && !apps.isEmpty();
        }
        return mSupportsPhoneCalls;
    }

    public synchronized boolean supportsTextMessaging() {
        if (mSupportsTextMessaging == null) {
            PackageManager packageManager = getAppContext().getPackageManager();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Queries a view intent with the SMS MIME type and an empty sms_body extra. Any
            // resolving activity counts as support, and the answer is cached like the phone check.
            intent.putExtra("sms_body", "");
            intent.setType("vnd.android-dir/mms-sms");
            List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);
            mSupportsTextMessaging = (apps != null) && !apps.isEmpty();
        }
        return mSupportsTextMessaging;
    }

    /**
     * Prefixes the name with the lowercased environment path, so each environment keeps separate
     * files; a path printing as Custom with subName APP_PREFS gives custom_APP_PREFS.prefs.
     */
    public String getPrefsName(String subName) {
        return mSettings.getEnvConfigPath().toString().toLowerCase() + "_" + subName + ".prefs";
    }

    /**
     * Replaces the singleton directly; unlike getInstance it neither sets the context nor calls
     * initialize.
     */
    public static void setInstance(TacitApp tacitApp) {
        sInstance = tacitApp;
    }

    public Uri getTempPhotoContentUri() {
        // Appends temp_photo.jpg to the storage content URI, so every call yields the same URI.
        return Uri.withAppendedPath(Utils.getStorageContentUri(getAppContext()), "temp_photo.jpg");
    }

    public FragmentFactory getFragmentFactory() {
        return mFragmentFactory;
    }

    // Service managers

    @Override
    public Context getAppContext() {
        return mAppContext;
    }

    @Override
    public Settings getSettings() {
        return mSettings;
    }

    @Override
    public RequestManager getRequestManager() {
        return mRequestManager;
    }

    @Override
    public CustomerServiceManager getCustomerManager() {
        return mCustomerManager;
    }

    @Override
    public FeatureServiceManager getFeatureManager() {
        return mFeatureManager;
    }

    @Override
    public RestaurantServiceManager getRestaurantManager() {
        return mRestaurantManager;
    }

    @Override
    public OrderServiceManager getOrderManager() {
        return mOrderManager;
    }

    @Override
    public PaymentServiceManager getPaymentManager() {
        return mPaymentManager;
    }

    @Override
    public GoogleApiServiceManager getGoogleApiManager() {
        return mGoogleApiManager;
    }

    @Override
    public LogServiceManager getLogManager() {
        return mLogManager;
    }

    @Override
    public DataManager getDataManager() {
        return mDataManager;
    }

    @Override
    public CacheManager getCacheManager() {
        return mCacheManager;
    }

    @Override
    public SocialHubManager getSocialHubManager() {
        return mSocialHubManager;
    }

    /**
     * These three methods go through LocalBroadcastManager, so intents stay inside this app's
     * process.
     */
    @Override
    public void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(receiver, filter);
    }

    @Override
    public void unregisterLocalReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(receiver);
    }

    @Override
    public void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
    }

    /**
     * Only the customer, order, payment, restaurant and feature managers save state; loadState
     * restores the same five in the same order.
     */
    @Override
    public void saveState(Bundle outState) {
        mCustomerManager.onSaveInstanceState(outState);
        mOrderManager.onSaveInstanceState(outState);
        mPaymentManager.onSaveInstanceState(outState);
        mRestaurantManager.onSaveInstanceState(outState);
        mFeatureManager.onSaveInstanceState(outState);
    }

    @Override
    public void loadState(Bundle inState) {
        mCustomerManager.onRestoreInstanceState(inState);
        mOrderManager.onRestoreInstanceState(inState);
        mPaymentManager.onRestoreInstanceState(inState);
        mRestaurantManager.onRestoreInstanceState(inState);
        mFeatureManager.onRestoreInstanceState(inState);
    }

    /**
     * Reports BlackBerry when the device brand contains "blackberry" in any letter case, otherwise
     * Android.
     */
    public Platform getPlatform() {
        if (Build.BRAND.toLowerCase().contains("blackberry")) {
            return Platform.BlackBerry;
        }
        return Platform.Android;
    }

    public AppVer getAppVer() {
        return mAppVer;
    }

    /**
     * Re-reads the preferences file name, which follows the current environment, then re-runs the
     * initializers of only the order, customer and data managers.
     */
    public void reset() {
        mAppPreferences.init();
        initManagers(getOrderManager(), getCustomerManager(), getDataManager());
    }

    /**
     * Drops the singleton so the next getInstance builds and initializes a fresh one.
     */
    public void clear() {
        sInstance = null;
    }

    /**
     * Stores user preferences in a private SharedPreferences file named by getPrefsName; each
     * getter falls back to a fixed default when its key is absent.
     */
    protected static final class AppPreferencesImpl implements AppPreferences {

        private static final String APP_PREFS_NAME = "APP_PREFS";
        private static final String KEY_IS_DIETARY_FILTER_ON = "IS_DIETARY_FILTER_ON";
        private static final String KEY_MY_LOCATION = "MY_LOCATION ";
        private static final String KEY_CUSTOMER_SURVEYS = "CUSTOMER_SURVEYS";
        private static final String KEY_FIND_RESTAURANTS_RADIUS = "FIND_RESTAURANTS_RADIUS";
        private static final String KEY_FIND_RESTAURANTS_IN_RADIUS_ENABLED = "FIND_RESTAURANTS_IN_RADIUS_ENABLED";
        private static final String KEY_LOCKED_RESTAURANT_ID = "LOCKED_RESTAURANT_ID";
        private static final String KEY_CARD_IS_REQUESTED = "CARD_IS_REQUESTED";
        private static final String KEY_RECEIVE_SMS = "KEY_RECEIVE_SMS";
        private static final String KEY_RECEIVE_EMAIL = "KEY_RECEIVE_EMAIL";

        private TacitApp mTacitApp;
        private String mAppPrefsName;
        /**
         * Cached dietary flag; null until the first read or write.
         */
        private Boolean mIsDietryFilterOn;

        public AppPreferencesImpl(TacitApp tacitApp) {
            mTacitApp = tacitApp;
            init();
        }

        /**
         * Recomputes the file name; called by the constructor and by reset.
         */
        public void init() {
            mAppPrefsName = mTacitApp.getPrefsName(APP_PREFS_NAME);
        }

        /**
         * Fetches the file by its current name on each call, so a name changed by init takes
         * effect at once.
         */
        private SharedPreferences getPrefs() {
            return mTacitApp.getAppContext().getSharedPreferences(mAppPrefsName, Context.MODE_PRIVATE);
        }

        @Override
        public boolean isDietaryFilterOn() {
            // Reads the stored value once; later calls return the cached copy.
            if (mIsDietryFilterOn == null) {
                mIsDietryFilterOn = getPrefs().getBoolean(KEY_IS_DIETARY_FILTER_ON, false);
            }
            return mIsDietryFilterOn;
        }

        @Override
        public void setDietaryFilterOn(boolean filterOn) {
            // The cache is updated first. The write and the ACTION_DIETARY_PREFS_CHANGED broadcast
            // happen only when the stored value differs, so storing true over a stored true
            // returns without broadcasting.
            mIsDietryFilterOn = filterOn;
            SharedPreferences prefs = getPrefs();
            if (prefs.getBoolean(KEY_IS_DIETARY_FILTER_ON, false) == filterOn) {
                return;
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_IS_DIETARY_FILTER_ON, filterOn);
            editor.apply();
            mTacitApp.sendLocalBroadcast(new Intent("com.lorlalin.core.ACTION_DIETARY_PREFS_CHANGED"));
        }

        @Override
        public boolean isUseLocToFindRestaurantsOn() {
            return getPrefs().getBoolean(KEY_MY_LOCATION, true);
        }

        @Override
        public void setUseLocToFindRestaurantsOn(boolean useLoc) {
            getPrefs().edit().putBoolean(KEY_MY_LOCATION, useLoc).apply();
        }

        @Override
        public boolean isCustomerSurveysOn() {
            return getPrefs().getBoolean(KEY_CUSTOMER_SURVEYS, true);
        }

        @Override
        public void setCustomerSurveysOn(boolean customerSurveys) {
            getPrefs().edit().putBoolean(KEY_CUSTOMER_SURVEYS, customerSurveys).apply();
        }

        @Override
        public int getFindRestaurantsRadius() {
            // Defaults to 50 when no radius has been saved.
            return getPrefs().getInt(KEY_FIND_RESTAURANTS_RADIUS, 50);
        }

        @Override
        public void setFindRestaurantsRadius(int radiusInMiles) {
            getPrefs().edit().putInt(KEY_FIND_RESTAURANTS_RADIUS, radiusInMiles).apply();
        }

        @Override
        public boolean isFindRestaurantsInRadiusEnabled() {
            return getPrefs().getBoolean(KEY_FIND_RESTAURANTS_IN_RADIUS_ENABLED, false);
        }

        @Override
        public void setFindRestaurantsInRadiusEnabled(boolean findRestaurantsInRadiusEnabled) {
            getPrefs().edit().putBoolean(KEY_FIND_RESTAURANTS_IN_RADIUS_ENABLED, findRestaurantsInRadiusEnabled).apply();
        }

        /**
         * Locking is allowed only where the tablet boolean resource is true.
         */
        @Override
        public boolean canLockRestaurant() {
            return mTacitApp.getAppContext().getResources().getBoolean(R.bool.tablet);
        }

        @Override
        public int getLockedRestaurantId() {
            // Returns 0, meaning no locked restaurant, on devices that cannot lock.
            if (!canLockRestaurant()) {
                return 0;
            }
            return getPrefs().getInt(KEY_LOCKED_RESTAURANT_ID, 0);
        }

        @Override
        public void setLockedRestaurantId(int restaurantId) {
            if (!canLockRestaurant()) {
                return;
            }
            // An id of 0 removes the key instead of storing it, so the getter's default of 0
            // reports no lock.
            if (restaurantId == 0) {
                getPrefs().edit().remove(KEY_LOCKED_RESTAURANT_ID).apply();
            } else {
                getPrefs().edit().putInt(KEY_LOCKED_RESTAURANT_ID, restaurantId).apply();
            }
        }

        @Override
        public boolean isCardRequested() {
            return getPrefs().getBoolean(KEY_CARD_IS_REQUESTED, false);
        }

        @Override
        public void setCardIsRequested(boolean cardIsRequested) {
            getPrefs().edit().putBoolean(KEY_CARD_IS_REQUESTED, cardIsRequested).apply();
        }

        @Override
        public boolean isSmsReceivingOn() {
            return getPrefs().getBoolean(KEY_RECEIVE_SMS, false);
        }

        @Override
        public void setRecieveSms(boolean isSmsReceiving) {
            getPrefs().edit().putBoolean(KEY_RECEIVE_SMS, isSmsReceiving).apply();
        }

        @Override
        public boolean isEmailReceivingOn() {
            return getPrefs().getBoolean(KEY_RECEIVE_EMAIL, false);
        }

        @Override
        public void setRecieveEmail(boolean isEmailReceiving) {
            getPrefs().edit().putBoolean(KEY_RECEIVE_EMAIL, isEmailReceiving).apply();
        }
    }

    @Override
    public AppPreferences getAppPreferences() {
        return mAppPreferences;
    }

    /**
     * Builds a new map on each call with charset, language, API version, device model, type and
     * ID, plus the app version when known, then adds the auth header.
     */
    @Override
    public Map<String, String> generateCommonHeaders() {
        Map<String, String> headers = new HashMap<>();

        Settings settings = getSettings();

        headers.put(Headers.AcceptCharset.getName(), settings.getApiCharset());
        headers.put(Headers.AcceptLanguage.getName(), Utils.getDeviceLanguage());
        headers.put(Headers.RestolinkxVERSION.getName(), settings.getApiVersion());

        String version = Utils.getAppVersion(getAppContext());
        // The app version header is left out when Utils returns null.
        if (version != null) {
            headers.put(Headers.AppVersion.getName(), version);
        }
        headers.put(Headers.DeviceModel.getName(), Utils.getDeviceName());
        headers.put(Headers.DeviceType.getName(), Utils.getDeviceType());
        headers.put(Headers.DeviceId.getName(), Utils.getDeviceID(getAppContext()));

        setupAuthHeader(headers);
        return headers;
    }

    /**
     * Adds "Bearer " plus the token under the Authorization header name only when the current
     * customer's token is non-null; otherwise the map is left unchanged.
     */
    @Override
    public void setupAuthHeader(Map<String, String> headers) {
        Customer customer = getCustomerManager().getCustomer();
        String authToken = customer.getToken();
        if (authToken != null) {
            headers.put(Headers.Authorization.getName(), "Bearer " + authToken);
        }
    }

    /**
     * Copies eight boolean resources into the bundle under fixed keys; a subclass can override
     * this to add more keys.
     */
    protected void applyExtraSettings(Bundle settings) {
        settings.putBoolean("SingleRestaurantShowInside",
                getAppContext().getResources().getBoolean(R.bool.isSingleRestaurantShowInside));
        settings.putBoolean("SingleFragment",
                getAppContext().getResources().getBoolean(R.bool.isSingleFragment));
        settings.putBoolean("SignInMandatory",
                getAppContext().getResources().getBoolean(R.bool.isSignInMandatory));
        settings.putBoolean("StandardSpinner",
                getAppContext().getResources().getBoolean(R.bool.StandardSpinner));
        settings.putBoolean("HideHistoryInDrawer",
                getAppContext().getResources().getBoolean(R.bool.HideHistoryInDrawer));
        settings.putBoolean("HideOffersAndPromoInRestaurantPage",
                getAppContext().getResources().getBoolean(R.bool.HideOffersAndPromoInRestaurantPage));
        settings.putBoolean("SendPushNotifications",
                getAppContext().getResources().getBoolean(R.bool.isSendPushNotifications));
        settings.putBoolean("KioskMode",
                getAppContext().getResources().getBoolean(R.bool.kiosk_mode));

        mSettings.applyExtraSettings(settings);
    }

    /**
     * A subclass that uses a kiosk first screen must override this, because the base version
     * always throws.
     */
    public Class<?> getKioskFirstScreen() {
        throw new RuntimeException("getKioskFirstScreen not implemented");
    }

    /**
     * These return the default activity classes, which a subclass can override to substitute its
     * own screens.
     */
    public Class<?> getOrderActivityClass() {
        return OrderActivity.class;
    }

    public Class<?> getOrderSummaryActivityClass() {
        return OrderSummaryActivity.class;
    }

    public Class<?> getReceiptActivity() {
        return ReceiptActivity.class;
    }
}

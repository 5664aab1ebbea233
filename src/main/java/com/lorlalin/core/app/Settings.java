/*
 * Holds the app's runtime settings: a properties Config for the chosen server environment, plus a
 * Bundle of feature flags merged in through applyExtraSettings. prepareSettings is the only code
 * that builds an instance. It picks the environment either from the SDK's persisted app config or
 * from an environment selector file, then loads the matching properties file, in some cases
 * preferring a copy in the app's files dir over the bundled asset. Most getters then read either a
 * config property or a Bundle flag with a fixed default. For a non-Prod environment with debugging
 * permitted, saveConfig, swapEnvConfig and editCustomConfig write edited copies to the files dir
 * for later loads; swapEnvConfig also reloads the config in place and broadcasts
 * ACTION_ENVIRONMENT_CHANGED.
 */
package com.lorlalin.core.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.ellaza.asyncrequest.config.Config;
import com.ellaza.asyncrequest.config.ConfigLoader;
import com.lorlalin.core.R;
import com.lorlalin.core.managers.CacheManager;
import com.lorlalin.core.new_arch.data.source.local.BrandsDataSourceLocal;
import com.lorlalin.core.new_arch.data.source.local.CustomerCardsDataSourceLocal;
import com.lorlalin.core.sdk.CustomerAppConfig;
import com.lorlalin.core.sdk.PersistenceAppSettingsManager;
import com.lorlalin.core.utils.DbgUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Application settings.
 */
public class Settings implements Consts {
	/**
	 * Intent action that swapEnvConfig sends as a local broadcast after it has replaced the active
	 * config, so listeners can reread environment-dependent values.
	 */
	public static final String ACTION_ENVIRONMENT_CHANGED = "com.lorlalin.core.app.ENVIRONMENT_CHANGED";
	public static final String SIGN_IN_OPT_TACIT = "tacit";
	public static final String SIGN_IN_OPT_FB = "facebook";
	public static final String SIGN_IN_OPT_TW = "twitter";

	/**
	 * Property name inside the environment selector file. Its value must spell an EnvConfigPath
	 * constant exactly, such as "Beta", because getEnvConfigPath resolves it with valueOf and
	 * swapEnvConfig writes it with the enum's name.
	 */
	private static final String ENV_CONFIG_KEY = "config";
	
	/**
	 * Each environment maps to a properties file path that serves both as an asset name and as a
	 * path relative to the app's files dir, so a saved copy shadows the bundled file under the
	 * same name.
	 */
	public enum EnvConfigPath {
		Test("config/alpha.test.config.properties"),
		Beta("config/beta.test.config.properties"),
		Demo("config/demo.test.config.properties"),
		Custom("config/custom.config.properties"),
		Prod("config/prd.config.properties"),
		Mock("config/mock.config.properties");

		private final String mConfigPath;
		
		EnvConfigPath(String configPath) {
			mConfigPath = configPath;
		}
		
		public String getPath() {
			return mConfigPath;
		}
	}

	/**
	 * Set from outside through setBrandId and returned by getSdkBrandId; it is 0 until set and is
	 * separate from the brand ID that the SDK branch copies into the config.
	 */
	private int brandId;

	/**
	 * Properties of the active environment; prepareSettings loads it, swapEnvConfig replaces it,
	 * and nearly every string and ID getter reads from it.
	 */
	private Config mConfig;
    /**
     * Feature flags merged in by applyExtraSettings; each getter passes its own default, so an
     * absent key never fails.
     */
    private Bundle mExtraSettings = new Bundle();
    /**
     * Boxed so that null can mean "not yet read"; isKioskMode fills it once and keeps that value
     * afterwards.
     */
    private Boolean mKioskMode;
    private AppPreferences mAppPreferences;

	public AppPreferences getAppPreferences() {
		return mAppPreferences;
	}

	/**
	 * Accepts only the TacitApp implementation, while the getter exposes it as the AppPreferences
	 * interface.
	 */
	public void setAppPreferences(TacitApp.AppPreferencesImpl appPreferences) {
		mAppPreferences = appPreferences;
	}
	/**
	 * Environment whose file mConfig came from; saveConfig uses its path as the target file.
	 */
	private EnvConfigPath mEnvConfigPath;
	/**
	 * Relative path of the environment selector file, used as an asset name when the bundled
	 * selector is read and as a files-dir path when swapEnvConfig writes the user's choice.
	 */
	private String mSettingsPath;
	/**
	 * Fixed once in prepareSettings; saveConfig, swapEnvConfig and editCustomConfig throw when it
	 * is false, and swapEnvConfig does not recompute it.
	 */
	private boolean mAllowConfigChanges;

    /**
     * Colors are stored as hex text produced in prepareSettings; mAppName stays null until
     * setAppName is called.
     */
    private String mAppAccentColor;
    private String mAppPrimaryColor;
    private String mAppName;

	/**
	 * Private, so instances come only from prepareSettings, which fills the fields the getters
	 * rely on.
	 */
	private Settings() {
	}
	
	/**
	 * Builds the settings in one of two branches. With a persisted SDK app config, its environment
	 * name chooses the file and its values are written into the config; otherwise the environment
	 * selector file decides. In both cases the theme colors are read last.
	 */
	static Settings prepareSettings(Context context, String envSettingsPath) {
		Settings settings = new Settings();

		PersistenceAppSettingsManager persistanceAppManager = new PersistenceAppSettingsManager(context);
		CustomerAppConfig sdkAppConfig = persistanceAppManager.getAppConfig();

		// SDK flow
		if (sdkAppConfig != null) {
			String envSetting = sdkAppConfig.getEnvironment();
			settings.mSettingsPath = envSettingsPath;

			// The name is compared in lower case, so "Dev" and "DEV" both select Beta. The mapping
			// is alpha to Test, dev to Beta, demo to Demo, prod to Prod and mock to Mock; no SDK
			// name maps to Custom.
			if (envSetting.toLowerCase().equals("alpha")) {
				// In this branch readConfig always gets custom true, so a copy that saveConfig
				// wrote to the files dir wins over the asset for every environment, not only
				// Custom.
				settings.mConfig = readConfig(context, EnvConfigPath.Test.getPath(), true);
				settings.mEnvConfigPath = EnvConfigPath.Test;
			} else if (envSetting.toLowerCase().equals("dev")) {
				settings.mConfig = readConfig(context, EnvConfigPath.Beta.getPath(), true);
				settings.mEnvConfigPath = EnvConfigPath.Beta;
			} else if (envSetting.toLowerCase().equals("demo")) {
				settings.mConfig = readConfig(context, EnvConfigPath.Demo.getPath(), true);
				settings.mEnvConfigPath = EnvConfigPath.Demo;
			} else if (envSetting.toLowerCase().equals("prod")) {
				settings.mConfig = readConfig(context, EnvConfigPath.Prod.getPath(), true);
				settings.mEnvConfigPath = EnvConfigPath.Prod;
			} else if (envSetting.toLowerCase().equals("mock")) {
				settings.mConfig = readConfig(context, EnvConfigPath.Mock.getPath(), true);
				settings.mEnvConfigPath = EnvConfigPath.Mock;
			}
			// isDebug reads the config just loaded, so that file's debug property counts toward
			// the decision.
			settings.mAllowConfigChanges = isAllowConfigChanges(context, settings.mEnvConfigPath, settings.isDebug());
			// SDK values are stored as config properties so the getters below read them the same
			// way as file values. Booleans become "true" or "false", and the brand ID becomes
			// decimal text, for example 42 becomes "42".
			settings.mConfig.setProperty(ConfigKeys.KEY_CUSTOMER_TOKEN_ID, sdkAppConfig.getCustomerTokenId());
			settings.mConfig.setProperty(ConfigKeys.KEY_CLIENT_APP_NAME, sdkAppConfig.getClientAppName());
			settings.mConfig.setProperty(ConfigKeys.KEY_BRAND_SELECTOR, sdkAppConfig.getBrandSelector());
			settings.mConfig.setProperty(ConfigKeys.KEY_BRAND_ID_FOR_FILTER, String.valueOf(sdkAppConfig.getBrandId()));
			settings.mConfig.setProperty(ConfigKeys.KEY_MANAGE_CUSTOMER_PROFILE, sdkAppConfig.isManageCustomerProfile() ? "true" : "false");
			settings.mConfig.setProperty(ConfigKeys.KEY_MANAGE_PAYMENT_INSTRUMENT, sdkAppConfig.isManagePaymentInstrument() ? "true" : "false");
			settings.mConfig.setProperty(ConfigKeys.KEY_DISPLAY_ORDER_TYPE_BAR, sdkAppConfig.isDisplayOrderTypeBar() ? "true" : "false");

		} else {
			// The first pass reads the selector from assets only, so whether changes are allowed
			// is judged from the shipped environment and not from one a user saved.
			EnvConfigPath ecp = getEnvConfigPath(context, envSettingsPath, true);
			String envConfigPath = ecp.getPath();
			settings.mSettingsPath = envSettingsPath;
			settings.mConfig = readConfig(context, envConfigPath, ecp == EnvConfigPath.Custom);
			settings.mEnvConfigPath = ecp;
			// Same rule as isAllowConfigChanges: Prod never allows changes, and other environments
			// do when the config's debug property is true or DbgUtils.isRelease reports false.
			// Example: Beta with debug false in a release build gives false.
			settings.mAllowConfigChanges = ecp != EnvConfigPath.Prod && (settings.isDebug() || !DbgUtils.isRelease(context));
			if (settings.mAllowConfigChanges) {
				try {
					// The second pass prefers the selector that swapEnvConfig saved in the files
					// dir. Fields are assigned only after readConfig returns, so if either step
					// throws, the exception is printed and the bundled environment and config stay
					// in place together.
					ecp = getEnvConfigPath(context, envSettingsPath, false);
					envConfigPath = ecp.getPath();
					settings.mConfig = readConfig(context, envConfigPath, ecp == EnvConfigPath.Custom);
					settings.mEnvConfigPath = ecp;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}


        // ContextCompat.getColor gives an ARGB int, and toHexString turns it into lowercase hex
        // with no "#" and no leading zeros. An opaque 0xFFFF4081 becomes "ffff4081", while a fully
        // transparent color would be shorter than eight digits.
        settings.mAppAccentColor = Integer.toHexString(ContextCompat.getColor(context, R.color.mgn_accent));
        settings.mAppPrimaryColor = Integer.toHexString(ContextCompat.getColor(context, R.color.mgn_primary));
        return settings;
    }

	/**
	 * Returns true only for a non-Prod environment, and only when the debug flag is on or
	 * DbgUtils.isRelease reports false.
	 */
	private static boolean isAllowConfigChanges(Context context, EnvConfigPath ecp, boolean isDebugInSettings) {
		return ecp != EnvConfigPath.Prod && (isDebugInSettings || !DbgUtils.isRelease(context));
	}

    /**
     * Loads a properties file by path. With custom true and an existing file in the files dir,
     * that copy is loaded; if loading it throws, the stream is closed and the asset with the same
     * path is used instead. An IOException from the asset read becomes a RuntimeException naming
     * the path.
     */
    private static Config readConfig(Context context, String path, boolean custom) {
		try {
			InputStream cfgStream = null;
			if (custom) {
				File configFile = new File(context.getFilesDir(), path);
				if (configFile.exists()) {
					try {
			            cfgStream = new FileInputStream(configFile);
						return ConfigLoader.getInstance().loadConfig(context, cfgStream);
			        } catch (Exception e) {
			        	e.printStackTrace();
			        	if (cfgStream != null) {
			        		try {
								cfgStream.close();
							} catch (IOException ioe) {
								ioe.printStackTrace();
							}
			        	}
					}
				}
			}
            cfgStream = context.getAssets().open(path);
    		return ConfigLoader.getInstance().loadConfig(context, cfgStream);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("Cannot find config path: " + path);
                    }
                }

	/**
	 * Resolves the environment from the selector file. With onlyLocal false, a selector saved in
	 * the files dir is tried first, and any failure there is printed and ignored, such as a
	 * missing key (valueOf on null throws) or a name that is no constant. The bundled asset is the
	 * fallback, and a failure there throws a RuntimeException, so the method never returns null.
	 */
	private static EnvConfigPath getEnvConfigPath(Context context, String envSettingsPath, boolean onlyLocal) {
		EnvConfigPath envConfigPath = null;
		try {
			InputStream settingsStream = null;
			if (!onlyLocal) {
				File settingsFile = new File(context.getFilesDir(), envSettingsPath);
				if (settingsFile.exists()) {
					settingsStream =  new FileInputStream(settingsFile);
                }
			}
			if (settingsStream != null) {
				Config envSettings = ConfigLoader.getInstance().loadConfig(context, settingsStream);
				String envConfig = envSettings.getProperty(ENV_CONFIG_KEY); 
				envConfigPath = EnvConfigPath.valueOf(envConfig); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (envConfigPath == null) {
			try {
				Config envSettings = ConfigLoader.getInstance().loadConfig(context, context.getAssets().open(envSettingsPath));
				String envConfig = envSettings.getProperty(ENV_CONFIG_KEY); 
				envConfigPath = EnvConfigPath.valueOf(envConfig); 
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException("Cannot find env settings: " + envSettingsPath);
			}
		}
		return envConfigPath;
	}

    public void setBrandId(int brandId) {
		this.brandId = brandId;
	}

    public String getAppAccentColor() {
        return mAppAccentColor;
    }

    public String getAppPrimaryColor() {
        return mAppPrimaryColor;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    public boolean getCustomFeedbackEmail() {
        return mExtraSettings.getBoolean(SettingNames.CustomFeedbackEmail, false);
    }

    /**
     * A missing property gives -1; text that is not a decimal long makes Long.parseLong throw
     * NumberFormatException.
     */
    public long getDeviceTypeID() {
		String property = getConfig().getProperty(ConfigKeys.KEY_DEVICE_TYPE);
		if (property == null) {
			return -1;
		}
		return Long.parseLong(property);
    }

    public long getDeviceOsVersionID() {
		String property = getConfig().getProperty(ConfigKeys.KEY_DEVICE_OS_VERSION);
		if (property == null) {
			return -1;
		}
		return Long.parseLong(property);
    }

    /**
     * Has no fallback: a missing or non-numeric order_type makes Long.parseLong throw
     * NumberFormatException.
     */
    public long getOrderTypeID() {
		return Long.parseLong(getConfig().getProperty(ConfigKeys.KEY_ORDER_TYPE));
    }

    /**
     * A missing property gives 0 here, unlike the -1 that getDeviceTypeID and getDeviceOsVersionID
     * return.
     */
    public long getPhoneNumberID() {
		String property = getConfig().getProperty(ConfigKeys.KEY_PHONE_NUMBER);
		return property != null? Long.parseLong(property) : 0;
    }

    public long getCheckNumberID() {
		String property = getConfig().getProperty(ConfigKeys.KEY_CHECK_NUMBER);
		return property != null? Long.parseLong(property) : 0;
    }

    /**
     * replaceNull turns a missing property into "0", so the result is 0 rather than an exception.
     */
    public long getRestaurantNameID() {
		return Long.parseLong(replaceNull(getConfig().getProperty(ConfigKeys.KEY_RESTAURANT_NAME)));
    }

    public long getOrderTimeDueTimeID() {
		return Long.parseLong(replaceNull(getConfig().getProperty(ConfigKeys.KEY_ORDER_TIME_DUE_TIME)));
    }

    /**
     * Supplies "0" for a missing property so that Long.parseLong in the callers yields 0.
     */
    private String replaceNull(String property) {
        return property == null ? String.valueOf(0) : property;
    }

    public long getAppVersionID() {
		String property = getConfig().getProperty(ConfigKeys.KEY_APP_VERSION);
		return property != null? Long.parseLong(property) : 0;
    }

    public boolean getSignUpWithLoyalty() {
        return mExtraSettings.getBoolean(SettingNames.SignUpWithLoyalty, false);
    }

    public boolean getPoweredByMaegan() {
        return mExtraSettings.getBoolean(SettingNames.PoweredByMaegan, false);
    }

    public boolean getShowDietaryFilters() {
        return mExtraSettings.getBoolean(SettingNames.ShowDietaryFilters, true);
    }

    public boolean getOrderFlowTextOnly() {
        return mExtraSettings.getBoolean(SettingNames.OrderFlowTextOnly, false);
    }

    public boolean getZendeskEnabled() {
        return mExtraSettings.getBoolean(SettingNames.ZendeskEnabled, false);
    }

    public boolean getClearTextPassword() {
        return mExtraSettings.getBoolean(SettingNames.ClearTextPassword, false);
    }

    public boolean getAcceptPayPalPayments() {
        return mExtraSettings.getBoolean(SettingNames.AcceptPayPalPayments, false);
    }

    public boolean getClientAppLoyaltyProgram() {
        return mExtraSettings.getBoolean(SettingNames.ClientAppLoyaltyProgram, false);
    }

    /**
     * True when the config's debug property is "true" in any letter case; a missing value or any
     * other text gives false.
     */
    public boolean isDebug() {
		return "true".equalsIgnoreCase(getConfig().getProperty("debug"));
    }

    public String getBaseUrl() {
		return getConfig().getProperty(ConfigKeys.KEY_BASE_URL);
    }

    public String getCustomerServiceName() {
		return getConfig().getProperty(ConfigKeys.KEY_SERVICE_CUSTOMER);
    }

	
	/**
	 * Compares the default locale's language code with "fr", so fr_CA and fr_FR both count; the
	 * config plays no part.
	 */
	public boolean isLocaleFrench()
	{
		final String lang = Locale.getDefault().getLanguage();
		return lang.equals("fr");
	}
    
	public String getAccessCodeService() {
		return getConfig().getProperty(ConfigKeys.KEY_SERVICE_ACCESS_CODES);
	}

	public String getClientAppServiceName() {
		return getConfig().getProperty(ConfigKeys.KEY_SERVICE_APP_CLIENT);
	}

    public String getRestaurantServiceName() {
		return getConfig().getProperty(ConfigKeys.KEY_SERVICE_RESTAURANT);
    }
    public String getMenuBrowseServiceName() {
		return getConfig().getProperty(ConfigKeys.KEY_SERVICE_MENU_BROWSE);
    }

    public String getMenuServiceName() {
		return getConfig().getProperty(ConfigKeys.KEY_SERVICE_MENU);
    }

    public String getOrderServiceName() {
		return getConfig().getProperty(ConfigKeys.KEY_SERVICE_ORDER);
	}

    public String getKioskOrderServiceName() {
        return getConfig().getProperty(ConfigKeys.KEY_KIOSK_SERVICE_ORDER);
    }


    public String getPaymentServiceName() {
		return getConfig().getProperty(ConfigKeys.KEY_SERVICE_PAYMENT);
	}

    public String getCardPaymentServiceName() {
		return getConfig().getProperty(ConfigKeys.KEY_SERVICE_CARD_PAYMENT);
    }

    public String getLogServiceName() {
		return getConfig().getProperty(ConfigKeys.KEY_SERVICE_LOG);
    }

    public String getImagesBaseUrl() {
		return getConfig().getProperty(ConfigKeys.KEY_IMAGES_BASE_URL);
    }

    public String getApiVersion() {
		return getConfig().getProperty(ConfigKeys.KEY_API_VERSION);
    }

    public String getApiCharset() {
		return getConfig().getProperty(ConfigKeys.KEY_API_CHARSET);
    }

    public String getCardioToken() {
		return getConfig().getProperty(ConfigKeys.KEY_CARDIO_TOKEN);
    }

    public String getGoogleApiKey() {
		return getConfig().getProperty(ConfigKeys.KEY_GOOGLE_API_KEY);
    }

    /** The Google Maps API root from the config; defaultUrl where the config has none. */
    public String getGoogleApiUrl(String defaultUrl) {
		return getConfig().getProperty(ConfigKeys.KEY_GOOGLE_API_URL, defaultUrl);
    }

    /** The Coinbase API root from the config; defaultUrl where the config has none. */
    public String getCoinbaseUrl(String defaultUrl) {
		return getConfig().getProperty(ConfigKeys.KEY_COINBASE_URL, defaultUrl);
    }

    public String getGAGlobalTrackingId() {
		return getConfig().getProperty(ConfigKeys.KEY_GA_GLOBAL_TRACKING_ID);
    }

    public String getGAAppTrackingId() {
		return getConfig().getProperty(ConfigKeys.KEY_GA_APP_TRACKING_ID);
    }

    public String getGAPaymentTrackingId() {
		return getConfig().getProperty(ConfigKeys.KEY_GA_PAYMENT_TRACKING_ID);
    }

    public String getHockeyappAppId() {
		return getConfig().getProperty(ConfigKeys.KEY_HOCKEYAPP_APP_ID);
    }

    /**
     * Parses a bracketed, comma-separated list. Example: " [tacit, facebook] " is trimmed,
     * stripped of its brackets to "tacit, facebook", split, and each part trimmed, giving
     * {"tacit", "facebook"}. A missing or empty value, text without both brackets, or "[]"
     * (shorter than three characters) gives an empty array.
     */
    public String[] getSignInOptions() {
		String optionsStr = getConfig().getProperty(ConfigKeys.KEY_SIGN_IN_OPTIONS);
		if (!TextUtils.isEmpty(optionsStr)) {
			optionsStr = optionsStr.trim();
			final int optionsStrLen = optionsStr.length(); 
			if (optionsStrLen >= 3 && optionsStr.startsWith("[") && optionsStr.endsWith("]")) {
				optionsStr = optionsStr.substring(1, optionsStrLen - 1);
				// String.split drops trailing empty strings, so "[a,]" yields just {"a"}, while
				// "[a,,b]" keeps an empty entry in the middle.
				String[] options = optionsStr.split(",");
				for (int i = 0; i < options.length; i++) {
					options[i] = options[i].trim();
				}
		return options;
	}

        }
        return new String[0];
    }

    /**
     * Matches "true" in any letter case; a missing property gives false.
     */
    public boolean getClearCacheFlag() {
		return Boolean.TRUE.toString().equalsIgnoreCase(getConfig().getProperty(ConfigKeys.KEY_CLEAR_CACHE));
    }

    /**
     * Changes only the in-memory config; the change reaches disk only when saveConfig writes
     * mConfig.
     */
    public void setClearCacheFlag(boolean flag) {
        getConfig().setProperty(ConfigKeys.KEY_CLEAR_CACHE, Boolean.toString(flag));
    }

	//Sdk
	public String getSdkCustomerToken() {
		return getConfig().getProperty(ConfigKeys.KEY_CUSTOMER_TOKEN_ID);
	}

	/**
	 * Returns the brandId field boxed, not the brand_id_for_filter property.
	 */
	public Integer getSdkBrandId() {
		return brandId;
	}

	public String getSdkClientAppName() {
		return getConfig().getProperty(ConfigKeys.KEY_CLIENT_APP_NAME);
	}

    /**
     * Matches "true" in any letter case, so "TRUE" counts; a missing property gives false.
     */
    public boolean isDisplayOrderTypeBar() {
        return Boolean.TRUE.toString().equalsIgnoreCase(getConfig().getProperty(ConfigKeys.KEY_DISPLAY_ORDER_TYPE_BAR));
    }

	public String getSdkBrandSelector() {
		return getConfig().getProperty(ConfigKeys.KEY_BRAND_SELECTOR);
	}


	/**
	 * The SDK branch of prepareSettings writes this key as "true" or "false"; the comparison here
	 * is case-sensitive, unlike isDisplayOrderTypeBar.
	 */
	public boolean getSdkManageCustomerProfile() {
		return getConfig().getProperty(ConfigKeys.KEY_MANAGE_CUSTOMER_PROFILE).equals("true");
	}

	public boolean getSdkManagePaymentInstrument() {
		return getConfig().getProperty(ConfigKeys.KEY_MANAGE_PAYMENT_INSTRUMENT).equals("true");
	}

    /**
     * Defaults to true, as several display flags below do, so these features stay on unless the
     * extra settings turn them off.
     */
    public boolean isCheckInEnabled() {
        return mExtraSettings.getBoolean(SettingNames.CheckInEnabled, true);
    }

    public boolean isDeliveryOrderEnabled() {
        return mExtraSettings.getBoolean(SettingNames.DeliveryOrderEnabled, true);
    }

    public boolean isShareWithFriendsEnabled() {
        return mExtraSettings.getBoolean(SettingNames.DisplayShareWithFriendsButton, true);
    }

    public boolean isShareWithFriendsRestaurantLevel() {
        return mExtraSettings.getBoolean(SettingNames.DisplayShareWithFriendsButtonRestaurant, false);
    }

    /**
     * The only flag setter; it writes straight into the extra-settings bundle, and the next getter
     * call sees the new value.
     */
    public void setShareWithFriendsRestaurantLevel(boolean isEnable) {
        mExtraSettings.putBoolean(SettingNames.DisplayShareWithFriendsButtonRestaurant, isEnable);
    }

    public boolean getGenerateElectronicLoyaltyFlag() {
		return mExtraSettings.getBoolean(SettingNames.GenerateElectronicLoyaltyFlag, false);
    }

    public boolean getUseAccessCodes() {
		return mExtraSettings.getBoolean(SettingNames.UseAccessCodes, false);
    }

    public boolean getAccessCodeFormat() {
		return mExtraSettings.getBoolean(SettingNames.AccessCodeFormat, true);
    }

	public boolean getSignUpRequired() {
		return mExtraSettings.getBoolean(SettingNames.SignUpRequired, false);
	}

    public boolean isSingleRestaurantShowInside() {
        return mExtraSettings.getBoolean(SettingNames.SingleRestaurantShowInside, false);
    }

	public boolean isStandardSpinner() {
		return mExtraSettings.getBoolean(SettingNames.StandardSpinner, false);
	}
    public boolean isHideHistoryInDrawer() {
        return mExtraSettings.getBoolean(SettingNames.HideHistoryInDrawer, false);
    }

    public boolean isSingleFragment() {
        return mExtraSettings.getBoolean(SettingNames.SingleFragment, false);
    }
    public boolean isHideOffersAndPromoInRestaurantPage() {
        return mExtraSettings.getBoolean(SettingNames.HideOffersAndPromoInRestaurantPage, false);
    }

    public boolean isSendPushNotifications() {
        return mExtraSettings.getBoolean(SettingNames.SendPushNotifications, false);
    }

	/**
	 * The flag is read from the bundle once and then cached, so a KioskMode value merged by
	 * applyExtraSettings after the first call is not seen.
	 */
	public boolean isKioskMode() {
        if (mKioskMode == null) {
            mKioskMode = mExtraSettings.getBoolean(SettingNames.KioskMode, false);
        }
        return mKioskMode;
	}

    public boolean isSignInMandatory() {
        return mExtraSettings.getBoolean(SettingNames.SignInMandatory, false);
    }
    
    public boolean getHasOffers() {
        return mExtraSettings.getBoolean(SettingNames.HasOffers, false);
    }

    public boolean getDisplayDistance() {
        return mExtraSettings.getBoolean(SettingNames.DisplayDistance, true);
    }

	public boolean getDisplayBrandLogo() {
		return mExtraSettings.getBoolean(SettingNames.DisplayBrandLogo, false);
	}

    public boolean getDisplayFavourites() {
        return mExtraSettings.getBoolean(SettingNames.DisplayFavourites, true);
    }

    public boolean getDisplayOrderFlowIcons() {
        return mExtraSettings.getBoolean(SettingNames.DisplayOrderFlowIcons, true);
    }
    
    public boolean getDisplayDeliveryAddresses() {
        return mExtraSettings.getBoolean(SettingNames.DisplayDeliveryAddresses, false);
    }

    /**
     * Returns 0 when no length was supplied.
     */
    public int getAccessCodeLength() {
		return mExtraSettings.getInt(SettingNames.AccessCodeLength, 0);
    }
    
    public boolean getDietaryPreferences() {
        return mExtraSettings.getBoolean(SettingNames.DietaryPreferences, false);
    }

	public boolean isFacebookEnabled() {
		return mExtraSettings.getBoolean(SettingNames.DisplayFacebookEnabled, false);
	}

    public boolean isClientAppScope() {
        return mExtraSettings.getBoolean(SettingNames.ClientAppScope, false);
    }
    
    public boolean isExternalAccountProvider() {
        return mExtraSettings.getBoolean(SettingNames.ExternalAccountProvider, false);
    }

	public boolean isTwitterEnabled() {
		return mExtraSettings.getBoolean(SettingNames.DisplayTwitterEnabled, false);
	}


	public boolean isCollectLoyaltyProgramBirthYear() {
		return mExtraSettings.getBoolean(SettingNames.CollectLoyaltyProgramBirthYear, true);
	}
    
    public boolean isDisplayAsCampus() {
        return mExtraSettings.getBoolean(SettingNames.DisplayAsCampus, false);
    }

	public boolean displayGetDirectionButton() {
		return mExtraSettings.getBoolean(SettingNames.DisplayGetDirectionButton, true);
	}

	/**
	 * Defaults to 0.6 when no scale was supplied.
	 */
	public float getMenuCategoryImageWidthScale() {
        return mExtraSettings.getFloat(SettingNames.MenuCategoryImageWidthScale, 0.6f);
    }

    /**
     * Applies app extra settings to SDK
     * @param extras app extra settings
     */
    void applyExtraSettings(Bundle extras) {
    	// putAll overwrites keys already present and leaves the others as they were, so repeated
    	// calls accumulate flags.
    	mExtraSettings.putAll(extras);
    }

    public EnvConfigPath getEnvConfigPath() {
    	return mEnvConfigPath;
    }
    
    /**
     * Callers can check this before saveConfig, swapEnvConfig or editCustomConfig, which throw
     * when it is false.
     */
    public boolean isConfigSwapAllowed() {
    	return mAllowConfigChanges;
    }

    public List<EnvConfigPath> getAvailableEnvConfigs() {
    	// Copies the enum's values into a fresh list on each call, so callers may change the list
    	// freely; with six constants the result holds five, in declaration order.
    	ArrayList<EnvConfigPath> values = new ArrayList<EnvConfigPath>(Arrays.asList(EnvConfigPath.values()));
    	values.remove(EnvConfigPath.Prod); // We shouldn't allow switch to Prod env
    	return values;
    }
    
    /**
     * Writes the in-memory config, including any setClearCacheFlag change, to the files dir under
     * the current environment's path, creating the config folder first. readConfig picks this copy
     * up only when called with custom true: for Custom in the selector branch, and for every
     * environment in the SDK branch.
     */
    public void saveConfig(ManagerContext mgrCtx) {
    	if (!mAllowConfigChanges) {
    		throw new RuntimeException("Environment configuration changes are not allowed.");
    	}
    	
    	Context context = mgrCtx.getAppContext();
    	String configPath = mEnvConfigPath.getPath();
        File configFile = new File(context.getFilesDir(), configPath);
        File parentDir = configFile.getParentFile();
        // mkdirs is needed because FileOutputStream does not create missing parent folders.
        if (!parentDir.exists()) {
        	parentDir.mkdirs();
        }
        
		try {
			OutputStream configStream = new FileOutputStream(configFile);
			ConfigLoader.getInstance().saveConfig(context, mConfig, configStream);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("Cannot save config");
		}
    }

    /**
     * Persists the chosen environment in the selector file, then reloads the config and broadcasts
     * the change. The file is written first, so a write failure throws before mConfig or
     * mEnvConfigPath change. prepareSettings reads this file on the next start when changes are
     * allowed.
     */
    public void swapEnvConfig(ManagerContext mgrCtx, EnvConfigPath ecp) {
    	if (!mAllowConfigChanges) {
    		throw new RuntimeException("Environment configuration changes are not allowed.");
    	}
    	
    	Context context = mgrCtx.getAppContext();
        File settingsFile = new File(context.getFilesDir(), mSettingsPath);
		try {
			OutputStream settingsStream = new FileOutputStream(settingsFile);
			Config envSettings = new Config();
			// Stores the enum name, such as "Demo", which getEnvConfigPath later turns back into a
			// constant with valueOf.
			envSettings.put(ENV_CONFIG_KEY, ecp.toString());
			ConfigLoader.getInstance().saveConfig(context, envSettings, settingsStream);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("Cannot save env settings: " + settingsFile.getAbsolutePath());
		}
		
		String envConfigPath = ecp.getPath();
		// Only Custom consults the files dir here, so swapping to Custom picks up what
		// editCustomConfig saved.
		mConfig = readConfig(context, envConfigPath, ecp == EnvConfigPath.Custom);
		mEnvConfigPath = ecp;
		mgrCtx.sendLocalBroadcast(new Intent(ACTION_ENVIRONMENT_CHANGED));
    }

    /**
     * Rewrites the Custom environment file in the files dir with new API and image base URLs, and
     * sets clear_cache to true. The active mConfig is not touched; the values take effect once
     * Custom is loaded, either by swapEnvConfig or at the next start.
     */
    public void editCustomConfig(ManagerContext mgrCtx, String baseApiUrl, String baseImagesUrl) {
    	if (!mAllowConfigChanges) {
    		throw new RuntimeException("Environment configuration changes are not allowed.");
    	}

    	Context context = mgrCtx.getAppContext();
    	EnvConfigPath ecp = EnvConfigPath.Custom;
		String configPath = ecp.getPath();
		// Starts from the saved Custom copy if there is one, else from the bundled asset, so the
		// other properties in that file carry over.
		Config config = readConfig(context, configPath, true);
		config.setProperty(ConfigKeys.KEY_BASE_URL, baseApiUrl);
		config.setProperty(ConfigKeys.KEY_IMAGES_BASE_URL, baseImagesUrl);
		// Marks the cache for clearing, so getClearCacheFlag returns true once this config is
		// loaded.
		config.setProperty(ConfigKeys.KEY_CLEAR_CACHE, String.valueOf(true));
        File configFile = new File(context.getFilesDir(), configPath);
        File parentDir = configFile.getParentFile();
        if (!parentDir.exists()) {
        	parentDir.mkdirs();
        }

		try {
			OutputStream configStream = new FileOutputStream(configFile);
			ConfigLoader.getInstance().saveConfig(context, config, configStream);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("Cannot save custom config");
		}
    }

    /**
     * Every config getter goes through here and reads the live object, so the getters see a swap
     * at once.
     */
    private Config getConfig() {
        return mConfig;
    }

	/**
	 * Removes the locally stored brand lists, both the full list and the selected one, and the
	 * customer's stored cards; the config and the flags are left as they are.
	 */
	public void clearUserData(Context context, CacheManager cacheManager) {
		BrandsDataSourceLocal.getInstance(context).removeAllBrandsList();
		BrandsDataSourceLocal.getInstance(context).removeSelectedBrandsList();
		CustomerCardsDataSourceLocal.getInstance(context, cacheManager).removeCards();
	}

	/**
	 * Bundle keys for the flags read from mExtraSettings; each getter above supplies its own
	 * default when the key is absent.
	 */
	public static final class SettingNames {
        public static final String CheckInEnabled = "CheckInEnabled";
        public static final String DeliveryOrderEnabled = "DeliveryOrderEnabled";
		public static final String DisplayGetDirectionButton = "DisplayGetDirectionButton";
		public static final String DisplayShareWithFriendsButton = "DisplayShareWithFriendsButton";
		public static final String DisplayFacebookEnabled = "DisplayFacebookEnabled";
		public static final String DisplayTwitterEnabled = "DisplayTwitterEnabled";
        public static final String ClientAppScope = "ClientAppScope";
        public static final String ExternalAccountProvider = "ExternalAccountProvider";
        public static final String SignUpWithLoyalty = "SignUpWithLoyalty";
        public static final String OrderFlowTextOnly = "OrderFlowTextOnly";
        public static final String ZendeskEnabled = "ZendeskEnabled";
        public static final String PoweredByMaegan = "PoweredByMaegan";
        public static final String ClearTextPassword = "ClearTextPassword";
        public static final String AcceptPayPalPayments = "AcceptPayPalPayments";
        public static final String ShowDietaryFilters = "ShowDietaryFilters";
        public static final String DisplayShareWithFriendsButtonRestaurant = "DisplayShareWithFriendsButtonRestaurant";
        public static final String GenerateElectronicLoyaltyFlag = "GenerateElectronicLoyaltyFlag";
        public static final String ClientAppLoyaltyProgram = "ClientAppLoyaltyProgram";
        public static final String OnboardingProcess = "OnboardingProcess";
        public static final String UseAccessCodes = "UseAccessCodes";
        public static final String AccessCodeFormat = "AccessCodeFormat";
        public static final String AccessCodeLength = "AccessCodeLength";
        public static final String SignUpRequired = "SignUpRequired";
        public static final String HasOffers = "HasOffers";
        public static final String DisplayAsCampus = "DisplayAsCampus";
        public static final String DisplayDeliveryAddresses = "DisplayDeliveryAddresses";
        public static final String DisplayDistance = "DisplayDistance";
				public static final String DisplayBrandLogo = "DisplayBrandLogo";
        public static final String DisplayFavourites = "DisplayFavourites";
        public static final String DisplayOrderFlowIcons = "DisplayOrderFlowIcons";
        public static final String DietaryPreferences = "DietaryPreferences";
        public static final String CustomFeedbackEmail = "CustomFeedbackEmail";
        public static final String MenuCategoryImageWidthScale = "MenuCategoryImageWidthScale";
        public static final String SingleRestaurantShowInside = "SingleRestaurantShowInside";
        public static final String SingleFragment = "SingleFragment";
        public static final String SignInMandatory = "SignInMandatory";
				public static final String StandardSpinner = "StandardSpinner";
        public static final String HideHistoryInDrawer = "HideHistoryInDrawer";
        public static final String HideOffersAndPromoInRestaurantPage = "HideOffersAndPromoInRestaurantPage";
				public static final String CollectLoyaltyProgramBirthYear = "CollectLoyaltyProgramBirthYear";
        public static final String SendPushNotifications = "SendPushNotifications";
        public static final String KioskMode = "KioskMode";
    }

	/**
	 * Property names looked up in the environment config files; the interface also inherits the
	 * constants of the library's ConfigKeys interface.
	 */
	private interface ConfigKeys extends com.ellaza.asyncrequest.config.ConfigKeys {
        String KEY_BASE_URL = "maegan_api_base_url";
        String KEY_SERVICE_CUSTOMER = "maegan_api_service_customer";
        String KEY_SERVICE_ACCESS_CODES = "maegan_api_service_accesscodes";
        String KEY_SERVICE_APP_CLIENT = "maegan_api_service_client_app";
        String KEY_SERVICE_CARD_PAYMENT = "maegan_api_card_service_payment";
        String KEY_SERVICE_MENU = "maegan_api_service_menu";
        String KEY_SERVICE_ORDER = "maegan_api_service_order";
        String KEY_KIOSK_SERVICE_ORDER = "maegan_api_kiosk_service_order";
        String KEY_SERVICE_PAYMENT = "maegan_api_service_payment";
        String KEY_SERVICE_RESTAURANT = "maegan_api_service_restaurant";
        String KEY_SERVICE_MENU_BROWSE = "maegan_api_menu_browse";
        String KEY_SERVICE_LOG = "maegan_api_service_log";
        String KEY_IMAGES_BASE_URL = "maegan_images_url";
        String KEY_API_VERSION = "maegan_api_version";
        String KEY_API_CHARSET = "maegan_api_charset";
        String KEY_CARDIO_TOKEN = "cardio_token";
        String KEY_GOOGLE_API_KEY = "google_api_key";
        String KEY_GOOGLE_API_URL = "google_api_base_url";
        String KEY_COINBASE_URL = "coinbase_api_base_url";
        String KEY_GA_GLOBAL_TRACKING_ID = "ga_global_trackingId";
        String KEY_GA_APP_TRACKING_ID = "ga_app_trackingId";
        String KEY_GA_PAYMENT_TRACKING_ID = "ga_payment_trackingId";

        String KEY_HOCKEYAPP_APP_ID = "hockeyapp_app_id";
        String KEY_SIGN_IN_OPTIONS = "sign_in_options";
        String KEY_CLEAR_CACHE = "clear_cache";

        String KEY_DEVICE_TYPE = "device_type";
        String KEY_DEVICE_OS_VERSION = "Device_os_version";
        String KEY_ORDER_TYPE = "order_type";
        String KEY_PHONE_NUMBER = "phone_number";
        String KEY_CHECK_NUMBER = "check_number";
        String KEY_RESTAURANT_NAME = "restaurant_name";
        String KEY_ORDER_TIME_DUE_TIME = "order_time_due_time";
        String KEY_APP_VERSION = "app_version";

        /**
         * The SDK branch of prepareSettings writes most of these keys from the persisted app
         * config, replacing any value the file held.
         */
        String KEY_CUSTOMER_TOKEN_ID = "customer_token_id";
        String KEY_CLIENT_APP_NAME = "client_app_name";
				String KEY_CLIENT_APP_ID = "client_app_id";
        String KEY_BRAND_SELECTOR = "brand_selector";
        String KEY_MANAGE_CUSTOMER_PROFILE = "manage_customer_profile";
        String KEY_MANAGE_PAYMENT_INSTRUMENT = "manage_payment_instrument";
        String KEY_DISPLAY_ORDER_TYPE_BAR="display_order_type_bar";
        String KEY_BRAND_ID_FOR_FILTER="brand_id_for_filter";
	}
}

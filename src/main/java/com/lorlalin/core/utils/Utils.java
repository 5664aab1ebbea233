package com.lorlalin.core.utils;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.telephony.PhoneNumberUtils;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.util.DiskCacheUtils;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Address;
import com.lorlalin.core.api.model.AppVer;
import com.lorlalin.core.api.model.AvailabilitySchedule;
import com.lorlalin.core.api.model.CheckPayment;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.CustomerFact;
import com.lorlalin.core.api.model.CustomerMembership;
import com.lorlalin.core.api.model.CustomerSeating;
import com.lorlalin.core.api.model.Favorite;
import com.lorlalin.core.api.model.GeoLocationCoordinate;
import com.lorlalin.core.api.model.GiftProgram;
import com.lorlalin.core.api.model.LoyaltyAndGiftProgram;
import com.lorlalin.core.api.model.LoyaltyProgram;
import com.lorlalin.core.api.model.MaskedCard;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.PaymentCardProgram;
import com.lorlalin.core.api.model.Price;
import com.lorlalin.core.api.model.Progress;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.RestaurantDiscount;
import com.lorlalin.core.api.model.ServiceCharge;
import com.lorlalin.core.api.model.TableCheck;
import com.lorlalin.core.api.model.TableOrder;
import com.lorlalin.core.api.model.Triggers;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.fragments.dialogs.BaseProgressFragment;
import com.lorlalin.core.fragments.dialogs.ProgressFragment;
import com.lorlalin.core.fragments.dialogs.VectorProgressFragment;
import com.lorlalin.core.managers.CacheManager;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.managers.errors.ApiError;
import com.lorlalin.core.new_arch.data.source.local.CustomerCardsDataSourceLocal;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import net.londatiga.android.TwitterApp;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Static helpers shared by the screens and managers: display metrics, keyboard, progress and error
 * dialogs, brand colours, small stored settings, price, date and time formatting, order
 * arithmetic, device information and intents for calls, maps, e-mail, SMS and YouTube.
 * <p/>
 * Server date-times are ISO 8601 ("2018-05-12T10:30:00-04:00", fraction and zone optional) or
 * the WCF form "/Date(1526135400000-0400)/"; schedule times of day are ISO 8601 durations from
 * midnight ("PT8H30M", "PT0S"), "HH:mm" and "HH:mm:ss" are read as well.
 */
public final class Utils implements Consts {

    private static final String PREFS_NAME = "utils_prefs";

    private static final String KEY_BRAND_ACTIVE_COLOR = "BRAND_ACTIVE_COLOR";
    private static final String KEY_BAR_COLOR = "BAR_COLOR";
    private static final String KEY_SELECTED_BRAND_COLOR = "SELECTED_BRAND_COLOR";
    private static final String KEY_ACCESS_CODE_ID = "ACCESS_CODE_ID";
    private static final String KEY_FIRST_TIME_SETTING = "FIRST_TIME_SETTING";
    private static final String KEY_SHOW_PAY_FLAG = "SHOW_PAY_FLAG";
    private static final String KEY_SELECTED_OFFER_ID = "SELECTED_OFFER_ID";
    private static final String KEY_LAST_MODIFIED_TIME = "LAST_MODIFIED_TIME";
    private static final String KEY_MENUS_LAST_MODIFIED_TIME = "MENUS_LAST_MODIFIED_TIME";
    private static final String KEY_LAST_CARD_BALANCE_UPDATE_TIME = "LAST_CARD_BALANCE_UPDATE_TIME";
    private static final String KEY_LOCATION_PROVIDER = "LOCATION_PROVIDER";
    private static final String KEY_LOCATION_LATITUDE = "LOCATION_LATITUDE";
    private static final String KEY_LOCATION_LONGITUDE = "LOCATION_LONGITUDE";
    private static final String KEY_LOCATION_TIME = "LOCATION_TIME";
    private static final String KEY_DEVICE_ID = "DEVICE_ID";

    private static final String SAMPLE_RESTAURANT_FILE = "sample_restaurant.ser";
    private static final String PAYMENT_PROGRAMS_FILE = "payment_programs.ser";

    /**
     * Tag of the progress dialog shown by showProgressDialog and removed by hideProgressDialog.
     */
    public static final String FTAG_PROGRESS = "PROGRESS";

    /**
     * Token in a message that formatWithAppName replaces with the application name.
     */
    public static final String APP_NAME_PLACEHOLDER = "{app_name}";

    /**
     * ServiceCharge type of the charge that stands for the tip; every other type is a service
     * charge proper.
     */
    public static final String SERVICE_CHARGE_TYPE_TIP = "Tip";

    /**
     * Authority of the content URI under which the temporary photo is kept when there is no
     * external storage; it is appended to the application id.
     */
    private static final String STORAGE_AUTHORITY_SUFFIX = ".storage";

    private static final String CURRENCY_SIGN = "$";

    private static final String ISO_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String CARD_BALANCE_TIME_FORMAT = "MM/dd/yy hh:mm a";

    private static final Pattern WCF_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");
    private static final Pattern ISO_DATE = Pattern.compile(
            "(\\d{4}-\\d{2}-\\d{2})(?:[T ](\\d{2}:\\d{2}(?::\\d{2})?)(?:[.,](\\d+))?)?\\s*(Z|[+-]\\d{2}:?\\d{2})?");
    private static final Pattern ZONE_SUFFIX = Pattern.compile("(Z|[+-]\\d{2}:?\\d{2})\\)?/?$");
    private static final Pattern DURATION = Pattern.compile(
            "P(?:(\\d+)D)?T?(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+(?:\\.\\d+)?)S)?");
    private static final Pattern CLOCK_TIME = Pattern.compile("(\\d{1,2}):(\\d{2})(?::(\\d{2}))?");

    private static final int[] PROGRESS_FRAMES = {R.drawable.first_1, R.drawable.first_2, R.drawable.first_3, R.drawable.first_4,
            R.drawable.second_1, R.drawable.second_2, R.drawable.second_3, R.drawable.second_4,
            R.drawable.third_1, R.drawable.third_2, R.drawable.third_3, R.drawable.third_4};

    private static final Gson sRequestGson;

    static {
        // Same settings as BaseServiceManager.toJSON, so bodies built here look like the others.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        sRequestGson = gsonBuilder.create();
    }

    private Utils() {
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // ------------------------------------------------------------------------------------------
    // Display

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int pxToDp(Context context, float px) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(px / metrics.density);
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    // ------------------------------------------------------------------------------------------
    // Keyboard

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideKeyboard(activity, view);
    }

    public static void hideKeyboard(View view) {
        hideKeyboard(view.getContext(), view);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Context context, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Dialogs

    public static void showProgressDialog(Context context) {
        showProgressDialog(context, 0);
    }

    public static void showProgressDialog(Context context, int color) {
        showProgressDialog(context, color, false);
    }

    /**
     * Shows the loading dialog in the given activity, tinted with color (0 uses the app's primary
     * colour). The frame animation is used when the app asks for the standard spinner, the vector
     * spinner otherwise. Nothing happens for a context that is not a FragmentActivity, or when a
     * loading dialog is already shown there. With finishOnCancel the dialog can be cancelled, and
     * cancelling it finishes the activity.
     */
    public static void showProgressDialog(Context context, int color, boolean finishOnCancel) {
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        FragmentActivity activity = (FragmentActivity) context;
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.isDestroyed() || fm.findFragmentByTag(FTAG_PROGRESS) != null) {
            return;
        }
        com.lorlalin.core.app.Settings settings = TacitApp.getInstance(activity).getSettings();
        BaseProgressFragment fragment;
        if (settings != null && settings.isStandardSpinner()) {
            fragment = ProgressFragment.newInstance(color);
        } else {
            fragment = VectorProgressFragment.newInstance(color);
        }
        if (finishOnCancel) {
            fragment.setFinishOnCalcel();
        }
        fragment.show(activity, FTAG_PROGRESS);
        // Committed at once where possible, so a hide or show that follows right away finds the
        // dialog. Inside another transaction the add stays pending until that one ends.
        try {
            fm.executePendingTransactions();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static void hideProgressDialog(Context context) {
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(FTAG_PROGRESS);
        if (fragment instanceof BaseProgressFragment) {
            ((BaseProgressFragment) fragment).dismissAllowingStateLoss();
        }
    }

    public static void showErrorAlert(FragmentActivity activity, String tag) {
        AlertFragment.newSomethingWrongInstance().show(activity, tag);
    }

    public static void showErrorAlert(FragmentActivity activity, String msg, String tag) {
        AlertFragment.newInstance(msg).show(activity, tag);
    }

    /**
     * Shows the error in an alert tagged ERROR_ALERT. A server error shows its own message, any
     * other error a generic one. The neutral (retry) button appears only when neutralBtnText is
     * given; the buttons are handled by action.
     */
    public static void processError(FragmentActivity activity, ResponseError error, String positiveBtnText,
                                    String neutralBtnText, AlertFragment.ClickAction<?> action) {
        String msg = null;
        if (error instanceof ApiError) {
            msg = error.getMessage();
        }
        if (TextUtils.isEmpty(msg)) {
            msg = activity.getString(R.string.msg_something_went_wrong);
        }
        AlertFragment alert = AlertFragment.newInstance(msg).setPositiveButtonText(positiveBtnText);
        if (neutralBtnText != null) {
            alert.setNeutralButtonText(neutralBtnText);
        }
        alert.setAction(action).show(activity, FTAG_ERROR_ALERT);
    }

    /**
     * True when error is a server error whose code is one of codes (case ignored).
     */
    public static boolean hasAnyErrorCode(ResponseError error, String... codes) {
        if (!(error instanceof ApiError)) {
            return false;
        }
        String code = ((ApiError) error).getCode();
        if (code == null) {
            return false;
        }
        for (String c : codes) {
            if (code.equalsIgnoreCase(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The fragment's target fragment when it implements clazz, otherwise its activity when that
     * does, otherwise null.
     */
    public static <T> T getCallback(Fragment fragment, Class<T> clazz) {
        Fragment target = fragment.getTargetFragment();
        if (clazz.isInstance(target)) {
            return clazz.cast(target);
        }
        Activity activity = fragment.getActivity();
        if (clazz.isInstance(activity)) {
            return clazz.cast(activity);
        }
        return null;
    }

    /**
     * Plays the loading frames in imageView, tinted with color, starting at frame numImg. After
     * the last frame the cycle starts again while the view is attached to a window.
     */
    public static void customAnim(final ImageView imageView, final int numImg, final int color) {
        imageView.setImageResource(PROGRESS_FRAMES[numImg]);
        imageView.getDrawable().mutate();
        imageView.getDrawable().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));

        ObjectAnimator animation = ObjectAnimator.ofFloat(imageView, "alpha", 0.95f, 1f);
        animation.setDuration(90);
        animation.setRepeatCount(0);
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (numImg + 1 < PROGRESS_FRAMES.length) {
                    customAnim(imageView, numImg + 1, color);
                } else if (ViewCompat.isAttachedToWindow(imageView)) {
                    customAnim(imageView, 0, color);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animation.start();
    }

    /**
     * Keeps the links of the text view clickable but draws them without underline.
     */
    public static void stripUnderlines(TextView textView) {
        Spannable s = new SpannableString(textView.getText());
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            s.setSpan(new URLSpanNoUnderline(span.getURL()), start, end, 0);
        }
        textView.setText(s);
    }

    private static final class URLSpanNoUnderline extends URLSpan {
        URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Colours

    /**
     * The colour stored by setBrandActiveColor; 0 (nothing stored) gives the app accent colour.
     */
    public static int getBrandActiveColor(Context context) {
        int color = getPrefs(context).getInt(KEY_BRAND_ACTIVE_COLOR, 0);
        return color != 0 ? color : ContextCompat.getColor(context, R.color.mgn_accent);
    }

    /**
     * 0 resets to the app accent colour.
     */
    public static void setBrandActiveColor(int color, Context context) {
        getPrefs(context).edit().putInt(KEY_BRAND_ACTIVE_COLOR, color).apply();
    }

    /**
     * The colour stored by setBarColor; 0 (nothing stored) gives the app primary colour.
     */
    public static int getBarColor(Context context) {
        int color = getPrefs(context).getInt(KEY_BAR_COLOR, 0);
        return color != 0 ? color : ContextCompat.getColor(context, R.color.mgn_primary);
    }

    /**
     * 0 resets to the app primary colour.
     */
    public static void setBarColor(int color, Context context) {
        getPrefs(context).edit().putInt(KEY_BAR_COLOR, color).apply();
    }

    /**
     * 0 clears the selected brand's colour.
     */
    public static void saveSelectedBrandActiveColor(Context context, int color) {
        getPrefs(context).edit().putInt(KEY_SELECTED_BRAND_COLOR, color).apply();
    }

    /**
     * The selected brand's colour, or the bar colour when none is stored.
     */
    public static int getSelectedBrandBarColor(Context context) {
        int color = getPrefs(context).getInt(KEY_SELECTED_BRAND_COLOR, 0);
        return color != 0 ? color : getBarColor(context);
    }

    /**
     * The accent colour of the restaurant's brand, or the brand active colour when the restaurant
     * has none or it does not parse.
     */
    public static int getAccentColor(Context context, Restaurant restaurant) {
        Integer color = parseBrandColor(restaurant, true);
        return color != null ? color : getBrandActiveColor(context);
    }

    /**
     * The primary colour of the restaurant's brand, or the bar colour when the restaurant has
     * none or it does not parse.
     */
    public static int getPrimaryColor(Context context, Restaurant restaurant) {
        Integer color = parseBrandColor(restaurant, false);
        return color != null ? color : getBarColor(context);
    }

    private static Integer parseBrandColor(Restaurant restaurant, boolean accent) {
        if (restaurant == null) {
            return null;
        }
        CompanyBrand brand = restaurant.getCompanyBrand();
        if (brand == null) {
            return null;
        }
        String value = accent ? brand.getAccentColor() : brand.getPrimaryColor();
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------------------------------
    // Stored settings

    public static void saveAccessCodeID(Context context, String accessCodeId) {
        getPrefs(context).edit().putString(KEY_ACCESS_CODE_ID, accessCodeId).apply();
    }

    public static String getAccessCodeID(Context context) {
        return getPrefs(context).getString(KEY_ACCESS_CODE_ID, "");
    }

    /**
     * True until setFirstTimeSetting(context, false) is called.
     */
    public static boolean getFirstTimeSetting(Context context) {
        return getPrefs(context).getBoolean(KEY_FIRST_TIME_SETTING, true);
    }

    public static void setFirstTimeSetting(Context context, boolean firstTime) {
        getPrefs(context).edit().putBoolean(KEY_FIRST_TIME_SETTING, firstTime).apply();
    }

    public static void setShowPayFlag(Context context, boolean show) {
        getPrefs(context).edit().putBoolean(KEY_SHOW_PAY_FLAG, show).apply();
    }

    public static boolean getShowPayFlag(Context context) {
        return getPrefs(context).getBoolean(KEY_SHOW_PAY_FLAG, false);
    }

    /**
     * External id of the offer the customer picked, or "" when none is picked.
     */
    public static String getSelectedOfferID(Context context) {
        return getPrefs(context).getString(KEY_SELECTED_OFFER_ID, "");
    }

    public static void saveSelectedOfferId(Context context, String offerId) {
        getPrefs(context).edit().putString(KEY_SELECTED_OFFER_ID, offerId).apply();
    }

    /**
     * Forgets the picked offer when it is offerId; an empty offerId forgets whatever is picked.
     */
    public static void removeSelectedOfferId(Context context, String offerId) {
        SharedPreferences prefs = getPrefs(context);
        String stored = prefs.getString(KEY_SELECTED_OFFER_ID, "");
        if (TextUtils.isEmpty(offerId) || offerId.equals(stored)) {
            prefs.edit().remove(KEY_SELECTED_OFFER_ID).apply();
        }
    }

    public static long getLastModifiedTime(Context context) {
        return getPrefs(context).getLong(KEY_LAST_MODIFIED_TIME, 0L);
    }

    public static void saveLastModifiedTime(Context context, long time) {
        getPrefs(context).edit().putLong(KEY_LAST_MODIFIED_TIME, time).apply();
    }

    public static long getMenusLastModifiedTime(Context context) {
        return getPrefs(context).getLong(KEY_MENUS_LAST_MODIFIED_TIME, 0L);
    }

    public static void saveMenuLastModifiedTime(Context context, long time) {
        getPrefs(context).edit().putLong(KEY_MENUS_LAST_MODIFIED_TIME, time).apply();
    }

    /**
     * Records now as the time the card balances were last read.
     */
    public static void saveLastCardBalanceUpdateTime(Context context) {
        getPrefs(context).edit().putLong(KEY_LAST_CARD_BALANCE_UPDATE_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * The time saved by saveLastCardBalanceUpdateTime as MM/dd/yy hh:mm a, or "" if none is saved.
     */
    public static String getLastCardBalanceUpdateTime(Context context) {
        long time = getPrefs(context).getLong(KEY_LAST_CARD_BALANCE_UPDATE_TIME, 0L);
        if (time == 0L) {
            return "";
        }
        return new SimpleDateFormat(CARD_BALANCE_TIME_FORMAT, Locale.US).format(new Date(time));
    }

    public static void saveLocation(Context context, Location location) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        if (location == null) {
            editor.remove(KEY_LOCATION_PROVIDER).remove(KEY_LOCATION_LATITUDE)
                    .remove(KEY_LOCATION_LONGITUDE).remove(KEY_LOCATION_TIME);
        } else {
            // Doubles are kept as their long bits, since SharedPreferences has no double type.
            editor.putString(KEY_LOCATION_PROVIDER, location.getProvider())
                    .putLong(KEY_LOCATION_LATITUDE, Double.doubleToRawLongBits(location.getLatitude()))
                    .putLong(KEY_LOCATION_LONGITUDE, Double.doubleToRawLongBits(location.getLongitude()))
                    .putLong(KEY_LOCATION_TIME, location.getTime());
        }
        editor.apply();
    }

    /**
     * The location stored by saveLocation, or null.
     */
    public static Location getSavedLocation(Context context) {
        SharedPreferences prefs = getPrefs(context);
        if (!prefs.contains(KEY_LOCATION_LATITUDE) || !prefs.contains(KEY_LOCATION_LONGITUDE)) {
            return null;
        }
        Location location = new Location(prefs.getString(KEY_LOCATION_PROVIDER, LocationManager.PASSIVE_PROVIDER));
        location.setLatitude(Double.longBitsToDouble(prefs.getLong(KEY_LOCATION_LATITUDE, 0L)));
        location.setLongitude(Double.longBitsToDouble(prefs.getLong(KEY_LOCATION_LONGITUDE, 0L)));
        location.setTime(prefs.getLong(KEY_LOCATION_TIME, 0L));
        return location;
    }

    /**
     * Keeps a restaurant for the card calls that need one outside a restaurant screen.
     */
    public static void saveSampleRestaurant(Context context, Restaurant restaurant) {
        DiskCacheUtils.storeDataInCache(new File(context.getFilesDir(), SAMPLE_RESTAURANT_FILE), restaurant);
    }

    /**
     * The restaurant saved by saveSampleRestaurant, or null.
     */
    public static Restaurant getSampleRestaurant(Context context) {
        return DiskCacheUtils.loadDataFromCache(new File(context.getFilesDir(), SAMPLE_RESTAURANT_FILE));
    }

    public static void savePaymentProgram(Context context, List<PaymentCardProgram> programs) {
        ArrayList<PaymentCardProgram> list = programs == null
                ? new ArrayList<PaymentCardProgram>() : new ArrayList<PaymentCardProgram>(programs);
        DiskCacheUtils.storeDataInCache(new File(context.getFilesDir(), PAYMENT_PROGRAMS_FILE), list);
    }

    /**
     * The programs saved by savePaymentProgram; an empty list when none are saved.
     */
    public static List<PaymentCardProgram> getPaymentProgram(Context context) {
        ArrayList<PaymentCardProgram> list = DiskCacheUtils.loadDataFromCache(new File(context.getFilesDir(), PAYMENT_PROGRAMS_FILE));
        return list != null ? list : new ArrayList<PaymentCardProgram>();
    }

    public static void saveCustomerCards(Context context, CustomerCard[] cards, CacheManager cacheManager) {
        CustomerCardsDataSourceLocal.getInstance(context, cacheManager).saveCustomerCards(cards);
    }

    // ------------------------------------------------------------------------------------------
    // Prices

    /**
     * "$5" for whole amounts, "$5.50" otherwise.
     */
    public static String formatShortPrice(double price) {
        String sign = price < 0 ? "-" : "";
        double abs = Math.abs(price);
        if (abs == Math.rint(abs)) {
            return sign + CURRENCY_SIGN + String.format(Locale.US, "%d", (long) abs);
        }
        return sign + CURRENCY_SIGN + String.format(Locale.US, "%.2f", abs);
    }

    /**
     * Bill amount with the currency sign and two decimals, e.g. "$12.50".
     */
    public static String formatBillPrice(double price) {
        String sign = price < 0 ? "-" : "";
        return sign + CURRENCY_SIGN + String.format(Locale.US, "%.2f", Math.abs(price));
    }

    /**
     * Bill amount with two decimals and no currency sign, e.g. "12.50".
     */
    public static String formatBillPriceWithoutCurrency(double price) {
        return String.format(Locale.US, "%.2f", price);
    }

    /**
     * Amount without currency sign, with a dot as decimal separator. With cents "12.50" or
     * "12.00", without "12.5" or "12".
     */
    public static String formatPrice(double price, boolean withCents) {
        DecimalFormat format = new DecimalFormat(withCents ? "0.00" : "0.##", DecimalFormatSymbols.getInstance(Locale.US));
        return format.format(price);
    }

    /**
     * Two-decimal amount format without currency sign, e.g. 12.5 gives "12.50".
     */
    public static DecimalFormat getAmountDecimalFormat() {
        return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    }

    /**
     * A percentage such as 15 gives "15%", 12.5 gives "12.5%".
     */
    public static String formatPercent(double percent) {
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(percent) + "%";
    }

    /**
     * The dearest price; the only price is returned as is, ties keep the earlier entry.
     */
    public static Price getMaxPrice(List<Price> prices) {
        Price maxPrice = null;
        if (prices != null && !prices.isEmpty()) {
            maxPrice = prices.get(0);
            for (int i = 1; i < prices.size(); i++) {
                if (prices.get(i).getAmount() > maxPrice.getAmount()) {
                    maxPrice = prices.get(i);
                }
            }
        }
        return maxPrice;
    }

    /**
     * The cheapest price; null when there are fewer than two prices, ties keep the earlier entry.
     */
    public static Price getMinPrice(List<Price> prices) {
        Price minPrice = null;
        if (prices != null && prices.size() > 1) {
            minPrice = prices.get(0);
            for (int i = 1; i < prices.size(); i++) {
                if (prices.get(i).getAmount() < minPrice.getAmount()) {
                    minPrice = prices.get(i);
                }
            }
        }
        return minPrice;
    }

    /**
     * "Small $5 to Large $8", or one price when there is no range; a price without size shows
     * its amount only.
     */
    public static String getPriceFormatted(Price maxPrice, Price minPrice) {
        StringBuilder priceString = new StringBuilder();
        if (minPrice != null) {
            appendSizedPrice(priceString, minPrice);
            if (maxPrice != null && minPrice.getAmount() != maxPrice.getAmount()) {
                priceString.append(" to ");
                appendSizedPrice(priceString, maxPrice);
            }
        } else if (maxPrice != null) {
            appendSizedPrice(priceString, maxPrice);
        }
        return priceString.toString();
    }

    private static void appendSizedPrice(StringBuilder sb, Price price) {
        if (!TextUtils.isEmpty(price.getSize())) {
            sb.append(price.getSize()).append(" ");
        }
        sb.append(formatShortPrice(price.getAmount()));
    }

    /**
     * " (320 Cals)" or " (200-320 Cals)" from the calorie counts of the item's prices, or "" when
     * the restaurant does not display calories or the item has no count.
     */
    public static String getCalories(Restaurant restaurant, MenuItem menuItem) {
        if (restaurant == null || menuItem == null || restaurant.getPreferences() == null
                || !Boolean.TRUE.equals(restaurant.getPreferences().getDisplayCalCountFlag())) {
            return "";
        }
        List<Price> prices = menuItem.getPrices();
        Integer min = null;
        Integer max = null;
        if (prices != null) {
            for (Price price : prices) {
                Integer cal = price.getCalCount();
                if (cal == null) {
                    continue;
                }
                if (min == null || cal < min) {
                    min = cal;
                }
                if (max == null || cal > max) {
                    max = cal;
                }
            }
        }
        if (min == null) {
            return "";
        }
        if (min.equals(max)) {
            return " (" + min + " Cals)";
        }
        return " (" + min + "-" + max + " Cals)";
    }

    public static long getId(Price price) {
        return price.getId();
    }

    public static long getId(CustomerFact fact) {
        return fact.getId();
    }

    // ------------------------------------------------------------------------------------------
    // Order arithmetic

    /**
     * Amount of the line itself, without its options: the POS override when set, otherwise the
     * chosen price times the quantity.
     */
    private static float getLineValue(OrderMenuItem item) {
        if (item.getPriceOverridden() > 0) {
            return item.getPriceOverridden();
        }
        Price price = item.getPrice();
        return price == null ? 0f : (float) (price.getAmount() * item.getOrderItemQuantity());
    }

    private static float getLineValueWithOptions(OrderMenuItem item) {
        float value = getLineValue(item);
        List<OrderMenuItem> options = item.getAllOptions();
        if (options != null) {
            for (OrderMenuItem option : options) {
                value += getLineValueWithOptions(option);
            }
        }
        return value;
    }

    private static int getShareCount(OrderMenuItem item) {
        return item.getSharedForGuestCount() > 1 ? item.getSharedForGuestCount() : 1;
    }

    /**
     * Price of the line alone (options not included), divided among the guests sharing it.
     */
    public static float getPriceValue(OrderMenuItem item) {
        return getLineValue(item) / getShareCount(item);
    }

    /**
     * The line with all its options at any depth, divided among the guests sharing it. Discounts
     * are not taken off.
     */
    public static float getSubtotal(OrderMenuItem item) {
        return getLineValueWithOptions(item) / getShareCount(item);
    }

    public static float getSubtotal(List<OrderMenuItem> items) {
        float subtotal = 0f;
        if (items != null) {
            for (OrderMenuItem item : items) {
                subtotal += getSubtotal(item);
            }
        }
        return subtotal;
    }

    /**
     * Amount the discount takes off price: 0 below the discount's minimum order amount, otherwise
     * the fixed value or the percentage of price, never more than price. Rounded to cents.
     */
    public static float calcDiscount(RestaurantDiscount discount, float price, float orderSubtotal) {
        if (discount == null || price <= 0 || orderSubtotal < discount.getMinOrderAmount()) {
            return 0f;
        }
        float amount = discount.valueIsAmount() ? discount.getValue() : price * discount.getValue() / 100f;
        if (amount > price) {
            amount = price;
        }
        if (amount < 0) {
            amount = 0;
        }
        return Math.round(amount * 100f) / 100f;
    }

    /**
     * True when items holds a line with the same external id as item.
     */
    public static boolean containsOrderItems(List<OrderMenuItem> items, OrderMenuItem item) {
        if (items == null || item == null) {
            return false;
        }
        for (OrderMenuItem i : items) {
            if (i != null && TextUtils.equals(i.getExternalId(), item.getExternalId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the table check or any line of the table order carries a discount.
     */
    public static boolean hasAnyDiscount(TableOrder tableOrder) {
        if (tableOrder == null) {
            return false;
        }
        TableCheck tableCheck = tableOrder.getTableCheck();
        if (tableCheck != null && tableCheck.hasDiscount()) {
            return true;
        }
        for (OrderMenuItem item : getAllOrderItems(tableOrder)) {
            if (item.hasDiscount()) {
                return true;
            }
        }
        return false;
    }

    public static void clearItemDiscounts(List<OrderMenuItem> items) {
        if (items == null) {
            return;
        }
        for (OrderMenuItem item : items) {
            item.setDiscount(null);
            item.setDiscountAmount(0f);
        }
    }

    /**
     * The server's priced lines, each given the discount, discount amount and price of the local
     * line with the same external id, so the item discounts worked out here carry over to the
     * summary. Server lines without a local match stay as they came.
     */
    public static List<OrderMenuItem> applyDiscountsAndPrices(List<OrderMenuItem> localItems, List<OrderMenuItem> serverItems) {
        ArrayList<OrderMenuItem> result = new ArrayList<OrderMenuItem>();
        if (serverItems == null) {
            return result;
        }
        for (OrderMenuItem serverItem : serverItems) {
            OrderMenuItem localItem = null;
            if (localItems != null) {
                for (OrderMenuItem item : localItems) {
                    if (TextUtils.equals(item.getExternalId(), serverItem.getExternalId())) {
                        localItem = item;
                        break;
                    }
                }
            }
            if (localItem != null) {
                if (localItem.getDiscount() != null) {
                    serverItem.setDiscount(localItem.getDiscount());
                    serverItem.setDiscountAmount(localItem.getDiscountAmount());
                }
                if (localItem.getPrice() != null) {
                    serverItem.setPrice(localItem.getPrice());
                }
            }
            result.add(serverItem);
        }
        return result;
    }

    public static ArrayList<OrderMenuItem> filterNotPaidItems(List<OrderMenuItem> items) {
        ArrayList<OrderMenuItem> result = new ArrayList<OrderMenuItem>();
        if (items != null) {
            for (OrderMenuItem item : items) {
                if (!item.getPaidFlag()) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * The lines of every seating of the table order.
     */
    public static ArrayList<OrderMenuItem> getAllOrderItems(TableOrder tableOrder) {
        ArrayList<OrderMenuItem> result = new ArrayList<OrderMenuItem>();
        if (tableOrder != null && tableOrder.getCustomerSeatings() != null) {
            for (CustomerSeating seating : tableOrder.getCustomerSeatings()) {
                if (seating.getOrderMenuItems() != null) {
                    result.addAll(seating.getOrderMenuItems());
                }
            }
        }
        return result;
    }

    /**
     * The lines of the seatings of one customer.
     */
    public static ArrayList<OrderMenuItem> getCustomerOrderItems(int customerId, TableOrder tableOrder) {
        ArrayList<OrderMenuItem> result = new ArrayList<OrderMenuItem>();
        if (tableOrder != null && tableOrder.getCustomerSeatings() != null) {
            for (CustomerSeating seating : tableOrder.getCustomerSeatings()) {
                if (seating.getCustomerId() == customerId && seating.getOrderMenuItems() != null) {
                    result.addAll(seating.getOrderMenuItems());
                }
            }
        }
        return result;
    }

    /**
     * The last payment of the customer on the check, or null.
     */
    public static CheckPayment getLastCheck(TableCheck tableCheck, int customerId) {
        CheckPayment last = null;
        if (tableCheck != null && tableCheck.getCheckPayments() != null) {
            for (CheckPayment payment : tableCheck.getCheckPayments()) {
                if (payment.getCustomerId() == customerId) {
                    last = payment;
                }
            }
        }
        return last;
    }

    /**
     * Copies made for sending (see OrderMenuItem.copyForRequest).
     */
    public static ArrayList<OrderMenuItem> createOrderItemListForRequest(List<OrderMenuItem> items) {
        ArrayList<OrderMenuItem> result = new ArrayList<OrderMenuItem>(items.size());
        for (OrderMenuItem item : items) {
            result.add(item.copyForRequest());
        }
        return result;
    }

    /**
     * True when both lists hold the same options in any order: same menu item, price, quantity
     * and, recursively, the same nested options.
     */
    public static boolean compareOrderItemOptions(List<OrderMenuItem> options1, List<OrderMenuItem> options2) {
        int size1 = options1 == null ? 0 : options1.size();
        int size2 = options2 == null ? 0 : options2.size();
        if (size1 != size2) {
            return false;
        }
        if (size1 == 0) {
            return true;
        }
        List<OrderMenuItem> remaining = new ArrayList<OrderMenuItem>(options2);
        for (OrderMenuItem option : options1) {
            OrderMenuItem match = null;
            for (OrderMenuItem candidate : remaining) {
                if (option.getMenuItemId() == candidate.getMenuItemId()
                        && option.getOrderItemQuantity() == candidate.getOrderItemQuantity()
                        && equals(option.getPrice(), candidate.getPrice())
                        && compareOrderItemOptions(option.getAllOptions(), candidate.getAllOptions())) {
                    match = candidate;
                    break;
                }
            }
            if (match == null) {
                return false;
            }
            remaining.remove(match);
        }
        return true;
    }

    /**
     * True when the line's price is still one of its menu item's prices, with the same amount.
     * A line without a menu item or without a price has nothing to check against.
     */
    public static boolean validatePrice(OrderMenuItem item) {
        MenuItem menuItem = item.getMenuItem();
        Price price = item.getPrice();
        if (menuItem == null || price == null) {
            return true;
        }
        List<Price> prices = menuItem.getPrices();
        if (prices != null) {
            for (Price p : prices) {
                if (p.getId() == price.getId() && p.getAmount() == price.getAmount()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when both are the same menu item (same id); false when either is null.
     */
    public static boolean compare(MenuItem item1, MenuItem item2) {
        return item1 != null && item2 != null && item1.getId() == item2.getId();
    }

    /**
     * Null-safe equality.
     */
    public static boolean equals(Object o1, Object o2) {
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    /**
     * The restaurant's service charge for the order type (OrderType name), not the tip; null when
     * there is none.
     */
    public static ServiceCharge getRestaurantServiceCharge(Restaurant restaurant, String orderType) {
        return findServiceCharge(restaurant, orderType, false);
    }

    /**
     * The restaurant's tip charge for the order type (OrderType name); null when there is none.
     */
    public static ServiceCharge getRestaurantServiceChargeTip(Restaurant restaurant, String orderType) {
        return findServiceCharge(restaurant, orderType, true);
    }

    private static ServiceCharge findServiceCharge(Restaurant restaurant, String orderType, boolean tip) {
        if (restaurant == null || restaurant.getServiceCharges() == null || TextUtils.isEmpty(orderType)) {
            return null;
        }
        for (ServiceCharge charge : restaurant.getServiceCharges()) {
            if (charge != null && orderType.equalsIgnoreCase(charge.getOrderType())
                    && SERVICE_CHARGE_TYPE_TIP.equalsIgnoreCase(charge.getType()) == tip) {
                return charge;
            }
        }
        return null;
    }

    /**
     * The membership the customer holds at the restaurant, or null.
     */
    public static CustomerMembership findCustomerMembership(Customer customer, int restaurantId) {
        if (customer == null || customer.getCustomerMemberships() == null) {
            return null;
        }
        for (CustomerMembership membership : customer.getCustomerMemberships()) {
            if (membership != null && membership.getRestaurantId() == restaurantId) {
                return membership;
            }
        }
        return null;
    }

    /**
     * The membership code entered for the current order, else the one kept in the customer's
     * profile for the restaurant, else "".
     */
    public static String getMembershipCode(Customer customer, Restaurant restaurant, OrderServiceManager orderManager) {
        String code = orderManager.getMembershipCode(restaurant);
        if (TextUtils.isEmpty(code)) {
            CustomerMembership membership = findCustomerMembership(customer, restaurant.getId());
            if (membership != null) {
                code = membership.getMembershipCode();
            }
        }
        return code == null ? "" : code;
    }

    /**
     * True when the customer has no dietary or allergy preference turned on, so there is nothing
     * to filter by.
     */
    public static boolean isDietaryFilterOff(Customer customer) {
        if (customer == null) {
            return true;
        }
        if (customer.getDietaryProfile() != null && hasFactOn(customer.getDietaryProfile().getPreferences())) {
            return false;
        }
        if (customer.getAllergyProfile() != null && hasFactOn(customer.getAllergyProfile().getPreferences())) {
            return false;
        }
        return true;
    }

    private static boolean hasFactOn(List<CustomerFact> facts) {
        if (facts != null) {
            for (CustomerFact fact : facts) {
                if (fact != null && fact.getValue()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Payment type of a payment method name from the server: "Credit" is a credit card, the
     * pay-later methods are cash, other names are matched to the type names (case ignored).
     */
    public static Restaurant.PaymentType parsePaymentMethod(String paymentMethod) {
        if (TextUtils.isEmpty(paymentMethod)) {
            return Restaurant.PaymentType.Unknown;
        }
        if ("Credit".equalsIgnoreCase(paymentMethod)) {
            return Restaurant.PaymentType.CreditCard;
        }
        if ("PayOnDelivery".equalsIgnoreCase(paymentMethod) || "PayOnPickUp".equalsIgnoreCase(paymentMethod)
                || "PayWithCash".equalsIgnoreCase(paymentMethod)) {
            return Restaurant.PaymentType.Cash;
        }
        for (Restaurant.PaymentType type : Restaurant.PaymentType.values()) {
            if (type.name().equalsIgnoreCase(paymentMethod)) {
                return type;
            }
        }
        return Restaurant.PaymentType.Unknown;
    }

    // ------------------------------------------------------------------------------------------
    // Loyalty

    private static final Gson sProgramGson = new Gson();

    /**
     * The program with the same JSON fields (ProgramId, ProgramName, CardNumberFormat, ...).
     */
    public static LoyaltyProgram toLoyaltyProgram(PaymentCardProgram program) {
        return sProgramGson.fromJson(sProgramGson.toJsonTree(program), LoyaltyProgram.class);
    }

    public static GiftProgram toGiftProgram(PaymentCardProgram program) {
        return sProgramGson.fromJson(sProgramGson.toJsonTree(program), GiftProgram.class);
    }

    public static LoyaltyAndGiftProgram toLoyaltyAndGiftProgram(PaymentCardProgram program) {
        return sProgramGson.fromJson(sProgramGson.toJsonTree(program), LoyaltyAndGiftProgram.class);
    }

    /**
     * The trigger the customer is working on: the first (by step) whose progress has not reached
     * its threshold, or the last one when all are reached.
     */
    private static Triggers getCurrentTrigger(List<Triggers> triggers) {
        if (triggers == null || triggers.isEmpty()) {
            return null;
        }
        List<Triggers> sorted = new ArrayList<Triggers>(triggers);
        Collections.sort(sorted, new java.util.Comparator<Triggers>() {
            @Override
            public int compare(Triggers t1, Triggers t2) {
                return t1.getStep() < t2.getStep() ? -1 : (t1.getStep() == t2.getStep() ? 0 : 1);
            }
        });
        for (Triggers trigger : sorted) {
            Progress progress = trigger.getProgress();
            if (progress == null || progress.getValue() < progress.getThreshold()) {
                return trigger;
            }
        }
        return sorted.get(sorted.size() - 1);
    }

    /**
     * Step of the level the customer is on; 0 without triggers.
     */
    public static int getLevel(List<Triggers> triggers) {
        Triggers current = getCurrentTrigger(triggers);
        return current == null ? 0 : current.getStep();
    }

    /**
     * Progress on the level the customer is on, or null.
     */
    public static Progress getProgress(List<Triggers> triggers) {
        Triggers current = getCurrentTrigger(triggers);
        return current == null ? null : current.getProgress();
    }

    // ------------------------------------------------------------------------------------------
    // Cards

    /**
     * "**** 1234" from the last four digits of a card or membership number; "" for none.
     */
    public static String getCardMask(String number) {
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        String digits = number.replaceAll("[\\s-]", "");
        String last = digits.length() > 4 ? digits.substring(digits.length() - 4) : digits;
        return "**** " + last;
    }

    public static String getCardMask(MaskedCard card) {
        return card == null ? "" : getCardMask(card.getMaskedPan());
    }

    /**
     * Logo of the card brand named by the card type, or null for an unknown brand.
     */
    public static Drawable getCardImage(Resources resources, MaskedCard card) {
        if (card == null || card.getCardType() == null) {
            return null;
        }
        String type = card.getCardType().toLowerCase(Locale.US).replaceAll("[\\s_-]", "");
        int resId;
        if (type.contains("visa")) {
            resId = R.drawable.cio_ic_visa;
        } else if (type.contains("master")) {
            resId = R.drawable.cio_ic_mastercard;
        } else if (type.contains("amex") || type.contains("americanexpress")) {
            resId = R.drawable.cio_ic_amex;
        } else if (type.contains("discover")) {
            resId = R.drawable.cio_ic_discover;
        } else if (type.contains("jcb")) {
            resId = R.drawable.cio_ic_jcb;
        } else {
            return null;
        }
        return resources.getDrawable(resId);
    }

    /**
     * Digits grouped by four: "4111111111111111" gives "4111 1111 1111 1111".
     */
    public static String toCreditCardFormat(String number) {
        String digits = fromCreditCardFormat(number);
        StringBuilder sb = new StringBuilder(digits.length() + digits.length() / 4);
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                sb.append(' ');
            }
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }

    /**
     * The number without the spaces and dashes of the grouped form.
     */
    public static String fromCreditCardFormat(String number) {
        return number == null ? "" : number.replaceAll("[\\s-]", "");
    }

    /**
     * Black-on-white barcode of contents in the given format and size.
     */
    public static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        if (contents == null) {
            return null;
        }
        Map<EncodeHintType, Object> hints = null;
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
                hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                break;
            }
        }
        BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(contents, format, width, height, hints);
        } catch (IllegalArgumentException e) {
            // Contents the format cannot hold.
            return null;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    // ------------------------------------------------------------------------------------------
    // Text

    /**
     * At most maxLength characters of str; "" for null.
     */
    public static String cropString(String str, int maxLength) {
        if (str == null) {
            return "";
        }
        return str.length() > maxLength ? str.substring(0, maxLength) : str;
    }

    public static String formatWithAppName(Context context, String msg) {
        return formatWithAppName(context, msg, true);
    }

    /**
     * Puts the application name in place of APP_NAME_PLACEHOLDER in msg: the app label when
     * useLabel is set, otherwise the app name (the host app's name in the SDK).
     */
    public static String formatWithAppName(Context context, String msg, boolean useLabel) {
        if (msg == null || !msg.contains(APP_NAME_PLACEHOLDER)) {
            return msg;
        }
        String appName = useLabel ? context.getString(R.string.app_label) : TacitApp.getInstance(context).getName();
        return msg.replace(APP_NAME_PLACEHOLDER, appName == null ? "" : appName);
    }

    /**
     * Localized name of the menu type (take out, delivery, dine in); "" for other types.
     */
    public static String formatMenuType(Context context, int menuType) {
        switch (menuType) {
            case MENU_TYPE_TAKE_OUT:
                return context.getString(R.string.label_take_out);
            case MENU_TYPE_DELIVERY:
                return context.getString(R.string.label_delivery);
            case MENU_TYPE_DINE_IN:
                return context.getString(R.string.label_dine_in);
            default:
                return "";
        }
    }

    /**
     * Caption of the pay-with-cash choice for the menu type; "" for other types.
     */
    public static String getPayWithCashLabel(Resources resources, int menuType) {
        switch (menuType) {
            case MENU_TYPE_TAKE_OUT:
                return resources.getString(R.string.label_pay_on_pick_up);
            case MENU_TYPE_DELIVERY:
                return resources.getString(R.string.label_pay_on_delivery);
            case MENU_TYPE_DINE_IN:
                return resources.getString(R.string.label_pay_with_server);
            default:
                return "";
        }
    }

    /**
     * The profile fields the customer still has to fill in, e.g. "phone number and delivery
     * address", or null when nothing is missing.
     */
    public static String formatProfileRequirements(Context context, Customer customer, boolean phoneNumRequired,
                                                   boolean deliveryAddressRequired) {
        List<String> missing = new ArrayList<String>(2);
        if (phoneNumRequired && TextUtils.isEmpty(customer.getPhone())) {
            missing.add(context.getString(R.string.utils_requirement_phone_number));
        }
        if (deliveryAddressRequired && (customer.getDeliveryAddresses() == null || customer.getDeliveryAddresses().isEmpty())) {
            missing.add(context.getString(R.string.utils_requirement_delivery_address));
        }
        if (missing.isEmpty()) {
            return null;
        }
        return TextUtils.join(" " + context.getString(R.string.part_and) + " ", missing);
    }

    /**
     * The number formatted for the device's country, or as given when it cannot be formatted.
     */
    public static String formatPhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return phone;
        }
        String formatted = PhoneNumberUtils.formatNumber(phone, Locale.getDefault().getCountry());
        return formatted != null ? formatted : phone;
    }

    public static boolean checkEmailIsValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Lower-case hexadecimal MD5 of the UTF-8 bytes of str (32 characters).
     */
    public static String getMD5EncryptedString(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Distance rounded to one decimal, e.g. 2.46 gives 2.5.
     */
    public static BigDecimal approximate(double value) {
        return BigDecimal.valueOf(value).setScale(1, RoundingMode.HALF_UP);
    }

    /**
     * The request body as JSON (same settings as the managers' bodies) with cardNumber added.
     */
    public static String toJSON(Object bodyPayload, String cardNumber) {
        JsonObject json = sRequestGson.toJsonTree(bodyPayload).getAsJsonObject();
        json.addProperty("cardNumber", cardNumber);
        return json.toString();
    }

    public static Favorite[] toJsonArray(List<Favorite> favorites) {
        return favorites.toArray(new Favorite[favorites.size()]);
    }

    // ------------------------------------------------------------------------------------------
    // Dates and times

    /**
     * Parses a server date-time (see the class comment); null when it does not parse. Without a
     * zone the device time zone is assumed.
     */
    public static Date parseDate(String dateString) {
        if (TextUtils.isEmpty(dateString)) {
            return null;
        }
        String s = dateString.trim();
        Matcher wcf = WCF_DATE.matcher(s);
        if (wcf.find()) {
            return new Date(Long.parseLong(wcf.group(1)));
        }
        Matcher iso = ISO_DATE.matcher(s);
        if (!iso.lookingAt()) {
            return null;
        }
        String time = iso.group(2);
        if (time == null) {
            time = "00:00:00";
        } else if (time.length() == 5) {
            time += ":00";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setLenient(false);
        format.setTimeZone(getTimeZone(iso.group(4) == null ? "" : iso.group(4)));
        try {
            Date date = format.parse(iso.group(1) + " " + time);
            String fraction = iso.group(3);
            if (fraction != null) {
                String ms = (fraction + "00").substring(0, 3);
                date = new Date(date.getTime() + Integer.parseInt(ms));
            }
            return date;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Zone part of a server date-time: "-05:00", "-0500", "Z", or "" when there is none.
     */
    public static String getZone(String dateString) {
        if (dateString == null) {
            return "";
        }
        String s = dateString.trim();
        Matcher wcf = WCF_DATE.matcher(s);
        if (wcf.find()) {
            return wcf.group(2) == null ? "" : wcf.group(2);
        }
        Matcher iso = ISO_DATE.matcher(s);
        if (iso.lookingAt()) {
            return iso.group(4) == null ? "" : iso.group(4);
        }
        Matcher zone = ZONE_SUFFIX.matcher(s);
        return zone.find() ? zone.group(1) : "";
    }

    /**
     * Time zone of a zone as given by getZone; "" gives the device time zone.
     */
    public static TimeZone getTimeZone(String zone) {
        if (TextUtils.isEmpty(zone)) {
            return TimeZone.getDefault();
        }
        if ("Z".equalsIgnoreCase(zone)) {
            return TimeZone.getTimeZone("UTC");
        }
        return TimeZone.getTimeZone("GMT" + zone);
    }

    /**
     * The date as ISO 8601 with the device zone offset, e.g. "2018-05-12T10:30:00-04:00".
     */
    public static String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(ISO_DATE_TIME_FORMAT + "Z", Locale.US);
        String s = format.format(date);
        // "-0400" becomes "-04:00".
        return s.substring(0, s.length() - 2) + ":" + s.substring(s.length() - 2);
    }

    /**
     * Pick-up time for the server, in the restaurant's zone without offset:
     * "2018-05-12T10:30:00"; "" without a time.
     */
    public static String formatTargetTime(TimeZone timeZone, Date date) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(ISO_DATE_TIME_FORMAT, Locale.US);
        format.setTimeZone(timeZone);
        return format.format(date);
    }

    /**
     * Date as "May 12, 2018".
     */
    public static String formatHumanDate(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(HUMAN_SHORT_DATE_FORMAT, Locale.US).format(date);
    }

    /**
     * Time in the restaurant's zone as sent in paths and order bodies, "12-05-2018_10-30-00"
     * (HUMAN_DATE_FORMAT); null without a time.
     */
    public static String formatHumanDate(Restaurant restaurant, Date date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(HUMAN_DATE_FORMAT, Locale.US);
        format.setTimeZone(restaurant.getTimeZone());
        return format.format(date);
    }

    public static String formatHumanTime(Date date) {
        return formatHumanTime(TIME_FORMAT_12, TimeZone.getDefault(), date);
    }

    /**
     * Time of day in the zone, e.g. "09:30 PM"; "" without a time.
     */
    public static String formatHumanTime(TimeZone timeZone, Date date) {
        return formatHumanTime(TIME_FORMAT_12, timeZone, date);
    }

    public static String formatHumanTime(String pattern, TimeZone timeZone, Date date) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(timeZone);
        return format.format(date);
    }

    /**
     * Time of day as an ISO 8601 duration from midnight, as the schedules carry it: 08:30 gives
     * "PT8H30M", midnight "PT0S". The device zone is used.
     */
    public static String formatScheduleTime(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int h = c.get(Calendar.HOUR_OF_DAY);
        int m = c.get(Calendar.MINUTE);
        int s = c.get(Calendar.SECOND);
        if (h == 0 && m == 0 && s == 0) {
            return "PT0S";
        }
        StringBuilder sb = new StringBuilder("PT");
        if (h > 0) {
            sb.append(h).append('H');
        }
        if (m > 0) {
            sb.append(m).append('M');
        }
        if (s > 0) {
            sb.append(s).append('S');
        }
        return sb.toString();
    }

    /**
     * Today (in the zone) at the time of day given by time; null when time does not parse.
     */
    public static Date parseTime(TimeZone timeZone, String time) {
        return parseTime(new Date(), timeZone, time);
    }

    /**
     * The day of date (in the zone) at the time of day given by time; null when time does not
     * parse.
     */
    public static Date parseTime(Date date, TimeZone timeZone, String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        String t = time.trim();
        long hours;
        long minutes;
        long millis;
        Matcher duration = DURATION.matcher(t);
        Matcher clock = CLOCK_TIME.matcher(t);
        if (t.startsWith("P") && duration.matches()) {
            long days = duration.group(1) == null ? 0 : Long.parseLong(duration.group(1));
            hours = days * 24 + (duration.group(2) == null ? 0 : Long.parseLong(duration.group(2)));
            minutes = duration.group(3) == null ? 0 : Long.parseLong(duration.group(3));
            millis = duration.group(4) == null ? 0 : Math.round(Double.parseDouble(duration.group(4)) * 1000);
        } else if (clock.matches()) {
            hours = Long.parseLong(clock.group(1));
            minutes = Long.parseLong(clock.group(2));
            millis = clock.group(3) == null ? 0 : Long.parseLong(clock.group(3)) * 1000;
        } else {
            return null;
        }
        // The fields are set as wall-clock time (the calendar is lenient, so 25 hours is the next
        // day at 01:00), which keeps the time right on days when the clocks change.
        Calendar c = new GregorianCalendar(timeZone);
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, (int) hours);
        c.set(Calendar.MINUTE, (int) minutes);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, (int) millis);
        return c.getTime();
    }

    /**
     * Opening hours of the day, e.g. "09:00 AM - 02:00 PM, 05:00 PM - 10:00 PM".
     */
    public static String formatWorkingHours(List<AvailabilitySchedule> schedules, TimeZone timeZone) {
        StringBuilder sb = new StringBuilder();
        if (schedules != null) {
            for (AvailabilitySchedule schedule : schedules) {
                Date start = parseTime(timeZone, schedule.getStartTime());
                Date end = parseTime(timeZone, schedule.getEndTime());
                if (start == null || end == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(formatHumanTime(timeZone, start)).append(" - ").append(formatHumanTime(timeZone, end));
            }
        }
        return sb.toString();
    }

    /**
     * Full English day name (as in DAYS_OF_WEEK and the schedules) of date in the zone.
     */
    public static String getDayOfWeek(Date date, TimeZone timeZone) {
        Calendar c = new GregorianCalendar(timeZone);
        c.setTime(date);
        return DAYS_OF_WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static String getCurrentDayOfWeek(Restaurant restaurant) {
        return getDayOfWeek(new Date(), restaurant.getTimeZone());
    }

    public static String getPrevDayOfWeek(Restaurant restaurant) {
        Calendar c = new GregorianCalendar(restaurant.getTimeZone());
        c.add(Calendar.DAY_OF_MONTH, -1);
        return getDayOfWeek(c.getTime(), restaurant.getTimeZone());
    }

    /**
     * 23:59:59 of the day of date (device zone).
     */
    public static Date getEndOfDayDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Hour of day (0-23) of date in the restaurant's zone; now when date is null.
     */
    public static int getRestaurantHours(Restaurant restaurant, Date date) {
        Calendar c = new GregorianCalendar(restaurant.getTimeZone());
        c.setTime(date != null ? date : new Date());
        return c.get(Calendar.HOUR_OF_DAY);
    }

    public static int getRestaurantMinutes(Restaurant restaurant, Date date) {
        Calendar c = new GregorianCalendar(restaurant.getTimeZone());
        c.setTime(date != null ? date : new Date());
        return c.get(Calendar.MINUTE);
    }

    /**
     * Today in the restaurant's zone at hours:minutes.
     */
    public static Date getRestaurantDate(Restaurant restaurant, int hours, int minutes) {
        Calendar c = new GregorianCalendar(restaurant.getTimeZone());
        c.set(Calendar.HOUR_OF_DAY, hours);
        c.set(Calendar.MINUTE, minutes);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    // ------------------------------------------------------------------------------------------
    // App version

    /**
     * Lowest app version the restaurant accepts for the menu type; UNKNOWN (0.0) when it sets none.
     */
    public static AppVer getMinAppVer(Restaurant restaurant, int menuType) {
        switch (menuType) {
            case MENU_TYPE_TAKE_OUT:
                return restaurant.getMinClientAppVersionForTakeOutOrders();
            case MENU_TYPE_DELIVERY:
                return restaurant.getMinClientAppVersionForDeliveryOrders();
            case MENU_TYPE_DINE_IN:
                return restaurant.getMinClientAppVersionForQuickOrders();
            default:
                return AppVer.UNKNOWN;
        }
    }

    /**
     * True when this app's version is below the restaurant's minimum for the menu type.
     */
    public static boolean isObsoleteAppVer(Context context, Restaurant restaurant, int menuType) {
        AppVer minVer = getMinAppVer(restaurant, menuType);
        AppVer appVer = TacitApp.getInstance(context).getAppVer();
        if (minVer == null || appVer == null) {
            return false;
        }
        int[] app = {appVer.getMajorVer(), appVer.getMinorVer(), appVer.getBuildVer(), appVer.getRevisionVer()};
        int[] min = {minVer.getMajorVer(), minVer.getMinorVer(), minVer.getBuildVer(), minVer.getRevisionVer()};
        for (int i = 0; i < app.length; i++) {
            if (app[i] != min[i]) {
                return app[i] < min[i];
            }
        }
        return false;
    }

    /**
     * versionName of the installed package, or null.
     */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------------------------------
    // Device

    /**
     * Two-letter language of the device, e.g. "en".
     */
    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Manufacturer and model, e.g. "Samsung SM-G930F".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        if (model.toLowerCase(Locale.US).startsWith(manufacturer.toLowerCase(Locale.US))) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    public static String getDeviceType() {
        return "Android";
    }

    public static String getDeviceInfo() {
        return getDeviceName();
    }

    public static String getDeviceOSInfo() {
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /**
     * The device's Android id; where there is none, an id made once for this installation.
     */
    public static String getDeviceID(Context context) {
        String id = android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = getPrefs(context);
        id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    /**
     * True when location permission is granted and a location provider is on.
     */
    public static boolean isLocationEnabled(Context context) {
        boolean permitted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        return permitted && isDeviceLocationEnabled(context);
    }

    /**
     * True when the GPS or network location provider is on in the device settings.
     */
    public static boolean isDeviceLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Content URI of the app's internal storage (authority: application id + ".storage"), under
     * which the temporary photo goes when there is no external storage.
     */
    public static Uri getStorageContentUri(Context context) {
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + context.getPackageName() + STORAGE_AUTHORITY_SUFFIX + "/");
    }

    /**
     * File path behind a media content URI, or null.
     */
    public static String getFilePathFromContentUri(Uri uri, ContentResolver contentResolver) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                return index >= 0 ? cursor.getString(index) : null;
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Lets HTTPS connections accept any certificate and host name. For debug builds against test
     * servers only.
     */
    public static void trustAllHosts() {
        TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[]{};
            }
        }};
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the Universal Image Loader once per process: memory and disk cache on.
     */
    public static void initImageLoader(Context context) {
        if (ImageLoader.getInstance().isInited()) {
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);
    }

    public static TwitterApp getTwitterApp(Context context) {
        return new TwitterApp(context, context.getString(R.string.tw_consumer_key),
                context.getString(R.string.tw_consumer_secret));
    }

    public static boolean isTwitterInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(TWITTER_PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the Twitter app with msg ready to post.
     */
    public static void sendTwitterMsg(Context context, String msg) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        intent.setPackage(TWITTER_PACKAGE_NAME);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------------------------------
    // Calls, maps, mail, SMS, video

    /**
     * True when the address gives a phone number to call.
     */
    public static boolean canMakeCall(Context context, Address address) {
        return address != null && !TextUtils.isEmpty(address.getPhoneNumber());
    }

    /**
     * Opens the dialer with the address's phone number.
     */
    public static void makeCall(Context context, Address address) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(address.getPhoneNumber())));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a map app at the restaurant: its coordinates when known, otherwise its address.
     */
    public static void navigateToRestaurant(Context context, Restaurant restaurant) {
        GeoLocationCoordinate coordinate = restaurant.getGeoCoordinate();
        Uri uri;
        if (coordinate != null && coordinate.getLatitude() != 0 && coordinate.getLongitude() != 0) {
            String latLng = coordinate.getLatitude() + "," + coordinate.getLongitude();
            uri = Uri.parse("geo:" + latLng + "?q=" + latLng + "(" + Uri.encode(restaurant.getName()) + ")");
        } else {
            Address address = restaurant.getAddress();
            StringBuilder query = new StringBuilder();
            if (address != null) {
                appendNotEmpty(query, address.getAddressLine1());
                appendNotEmpty(query, address.getCity());
                appendNotEmpty(query, address.getPostalCode());
            }
            if (query.length() == 0) {
                appendNotEmpty(query, restaurant.getName());
            }
            uri = Uri.parse("geo:0,0?q=" + Uri.encode(query.toString()));
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static void appendNotEmpty(StringBuilder sb, String part) {
        if (!TextUtils.isEmpty(part)) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(part);
        }
    }

    /**
     * Chooser of the e-mail apps with a message to "to" (none when empty).
     */
    public static Intent createEmailChooserIntent(String title, String to, String subject, String body) {
        List<String> recipients = new ArrayList<String>(1);
        if (!TextUtils.isEmpty(to)) {
            recipients.add(to);
        }
        return Intent.createChooser(createEmailIntent(recipients, subject, body), title);
    }

    /**
     * Chooser of the e-mail apps with a message to the support address and the given support
     * e-mails.
     */
    public static Intent createEmailChooserIntentSupport(String title, String to, String subject, String body,
                                                        List<String> emails) {
        List<String> recipients = new ArrayList<String>();
        if (!TextUtils.isEmpty(to)) {
            recipients.add(to);
        }
        if (emails != null) {
            for (String email : emails) {
                if (!TextUtils.isEmpty(email) && !recipients.contains(email)) {
                    recipients.add(email);
                }
            }
        }
        return Intent.createChooser(createEmailIntent(recipients, subject, body), title);
    }

    private static Intent createEmailIntent(List<String> recipients, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        if (!recipients.isEmpty()) {
            intent.putExtra(Intent.EXTRA_EMAIL, recipients.toArray(new String[recipients.size()]));
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }

    /**
     * Chooser of the SMS apps with body as message text; plain text sharing when the device has no
     * SMS app.
     */
    public static Intent createSmsChooserIntent(Context context, String title, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", body);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        return Intent.createChooser(intent, title);
    }

    public static String getYouTubeVideoThumbnail(String videoId) {
        return "https://img.youtube.com/vi/" + videoId + "/0.jpg";
    }

    /**
     * Plays the video in the YouTube app, or in the browser without it.
     */
    public static void showYouTubeVideo(Context context, String videoId) {
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
        try {
            context.startActivity(appIntent);
        } catch (ActivityNotFoundException e) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
            try {
                context.startActivity(webIntent);
            } catch (ActivityNotFoundException e1) {
                e1.printStackTrace();
            }
        }
    }
}

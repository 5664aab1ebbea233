/*
 * Entry screen of the SDK. It reads the brand, restaurant, navigation type and customer info from
 * the launching intent, saves the brand id into the app settings and the stored config, and hands
 * everything to a PrepareSDKPresenter that drives the screen through the View callbacks. The
 * presenter picks which child screen to open; each one is started for a result, and
 * onActivityResult turns that result into this activity's own result and finishes. Restaurant data
 * updates reach the presenter through the handler that addViewHandler registers.
 */
package com.lorlalin.core.sdk.prepare;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MenuItem;

import com.ellaza.asyncrequest.errors.ResponseError;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.OrdersActivity;
import com.lorlalin.core.activities.PaymentActivity;
import com.lorlalin.core.activities.restaurant_detail.RestaurantDetailNewActivity;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.PendingTransition;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.fragments.dialogs.BarcodeDialog;
import com.lorlalin.core.managers.datasource.DataSourceV2;
import com.lorlalin.core.managers.datasource.RestaurantDetailDataSource;
import com.lorlalin.core.new_arch.Injection;
import com.lorlalin.core.new_arch.my_cards.MyCardsActivity;
import com.lorlalin.core.sdk.CustomerAppConfig;
import com.lorlalin.core.sdk.MGNCustomerInfo;
import com.lorlalin.core.sdk.MaeganSDK;
import com.lorlalin.core.sdk.PersistenceAppSettingsManager;
import com.lorlalin.core.sdk.PersistenceCustomerActivityManager;
import com.lorlalin.core.sdk.app.SDKError;
import com.lorlalin.core.sdk.base.BaseExternalActivity;
import com.lorlalin.core.sdk.landing.LandingSDKActivity;
import com.lorlalin.core.utils.DataSourceHandlerV2WithError;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PrepareSDKActivity extends BaseExternalActivity implements PrepareSDKContract.View, BarcodeDialog.onBarcodeInterAction {

    private static final String TAG = PrepareSDKActivity.class.getSimpleName();

    public static final String RESTAURANT_ID_KEY = "restaurant_id_key";

    public static final String DISCOUNT_ID_KEY = "discount_id_key";

    public static final String CALLBACK_KEY = "call_back_key";

    public static final String PRESENT_TYPE_KEY = "present_type_key";

    public static final String NAVIGATION_TYPE_KEY = "navigation_type_key";

    public static final String ADDITIONAL_CUSTOMER_INFO_KEY = "additional_customer_info_key";

    public static final String BRAND_ID_KEY = "brands_id_key";

    /**
     * Request code for the card scanner. Only a RESULT_OK under this code keeps the activity open
     * and notifies the presenter.
     */
    private static final int REQUEST_CODE_CREATE_CARD = 2;

    // Restaurant list screen
    public static final int NAVIGATION_LIST = 0;

    // Restaurant detail screen
    public static final int NAVIGATION_DETAIL = 1;

    // History screen
    public static final int NAVIGATION_HISTORY = 2;

    // Credit card screen
    public static final int NAVIGATION_CREDIT_CARD = 3;

    // Barcode screen
    public static final int NAVIGATION_BARCODE = 4;

    // Gift cards screen
    public static final int NAVIGATION_GIFT_CARDS = 5;

    /**
     * A table order found under this key in the launch extras skips the presenter entirely. The
     * same key is read back from a child screen's result data.
     */
    public static final String EXTRA_TABLE_ORDER = "extra_table_order";

    /**
     * Only results carrying this code are handled in onRequestPermissionsResult; other codes are
     * ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    // true for returning data to onActivityResult
    private final boolean isReturnDataToOnActivityResult = true;

    /**
     * Stays null when the intent has no extras, carries a table order, or lacks a brand id,
     * because initPresenter returns early in each case.
     */
    private PrepareSDKPresenter mPresenter;

    /**
     * Forwards data updates and errors from the restaurant detail source to the presenter, and
     * drops them while no presenter exists.
     */
    private final DataSourceHandlerV2WithError<Restaurant> mDataDetailSourceHandler = new DataSourceHandlerV2WithError<Restaurant>(this) {

        @Override
        public void onDataUpdated(DataSourceV2<Restaurant> dataSource) {
            if (mPresenter != null) {
                mPresenter.onDataUpdate(dataSource);
            }
        }

        @Override
        public void onErrorReceived(DataSourceV2<Restaurant> dataSource, ResponseError error) {
            if (mPresenter != null) {
                mPresenter.onErrorReceived(dataSource, error);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setReturnResultBack(false);

        initPresenter();
    }

    protected void initPresenter() {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            // The table order is returned at once through returnSuccess, which starts another
            // activity and finishes this one before any presenter is built.
            if (extras.containsKey(EXTRA_TABLE_ORDER)) {
                Parcelable tableOrder = extras.getParcelable(EXTRA_TABLE_ORDER);
                returnSuccess(tableOrder);
                return;
            }

            // Defaults to 0 when the launcher passes no restaurant id.
            int restaurantId = 0;
            if (extras.containsKey(RESTAURANT_ID_KEY))
                restaurantId = extras.getInt(RESTAURANT_ID_KEY);

            // getInt returns 0 when the key is absent, so a missing navigation type is read as
            // NAVIGATION_LIST.
            int navigationType = extras.getInt(NAVIGATION_TYPE_KEY);

            // -1 is the default that marks a missing brand id; a launch without one ends at once
            // with an error result.
            Integer brandId = extras.getInt(BRAND_ID_KEY, -1);

            if (brandId == -1) {
                // TODO: use accurate SDK error
                returnError(new SDKError(SDKError.MGN_ERROR_CODE_ERROR_DOMAIN_CODE, "Error domain"));
                return;
            }

            // The brand id goes both into the live app settings and into the persisted config, and
            // that same config object is passed on to the presenter.
            getAppSettings().setBrandId(brandId);

            PersistenceAppSettingsManager persistanceAppManager = new PersistenceAppSettingsManager(this);

            // Update stored configuration with the brand id
            CustomerAppConfig appConfig = persistanceAppManager.getAppConfig();
            appConfig.setBrandId(brandId);

            persistanceAppManager.saveAppConfig(appConfig);

            // Retrieve additional customer info
            MGNCustomerInfo customerInfo = (MGNCustomerInfo) getIntent().getSerializableExtra(ADDITIONAL_CUSTOMER_INFO_KEY);

            // The presenter receives the shared token-id store and the external customer service
            // manager, so login and token caching happen inside it.
            mPresenter = new PrepareSDKPresenter(navigationType, customerInfo, brandId, restaurantId, appConfig, CustomerAdditionalDataSourceLocal.getInstance(this), mTacitApp, this, Injection.provideCustomerExternalServiceManager(mTacitApp));
            mPresenter.start();
        }
    }

    @Override
    public void showRestaurantList(Integer brandId) {

        // TODO: need one activity with parameters: show offer and show card screen
        Intent intent = new Intent(this, LandingSDKActivity.class);
        intent.putExtra(BRAND_ID_KEY, brandId);
        // Child screens started with REQUEST_CODE_SDK report success with result code 233, which
        // onActivityResult turns into RESULT_OK.
        intent.putExtra("EXTRA_REQUEST_CODE_SDK_KEY", REQUEST_CODE_SDK);
        startActivityForResult(intent, REQUEST_CODE_SDK);
    }

    @Override
    public void showCards(List<CustomerCard> cards) {
        Intent cardIntent = new Intent(this, MyCardsActivity.class);
        // Copying into an ArrayList lets the list be put as a Serializable extra, whatever List
        // implementation was passed in.
        cardIntent.putExtra("customer_cards_extra", new ArrayList(cards));
        cardIntent.putExtra("PENDING_TRANSITION", new PendingTransition(R.anim.slide_out, R.anim.slide_in_down));
        startActivityForResult(cardIntent, REQUEST_CODE_SDK);
    }

    @Override
    public void showDetailActivity(Restaurant restaurant) {

        Intent intent = new Intent(this, RestaurantDetailNewActivity.class);
        intent.putExtra("menuType", MENU_TYPE_NONE);
        // The cast makes putExtra store the restaurant as a Parcelable, so Restaurant must
        // implement Parcelable at runtime.
        intent.putExtra("restaurant", (Parcelable) restaurant);
        intent.putExtra("EXTRA_REQUEST_CODE_SDK_KEY", REQUEST_CODE_SDK);
        intent.putExtra("load_offers_key", false);
        startActivityForResult(intent, REQUEST_CODE_SDK);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // finishActivity runs first, and the item is then still passed to the superclass
            // handler.
            finishActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean displayTopShadow() {
        return false;
    }


    @Override
    public String getTrackableName() {
        return "Landing";
    }

    @Override
    public void hideProgressDialog() {
        Utils.hideProgressDialog(this);
    }

    @Override
    public void showProgressDialog() {
        Utils.showProgressDialog(this);
    }

    @Override
    public void addViewHandler(RestaurantDetailDataSource restaurantsDataSource) {
        restaurantsDataSource.addListener(mDataDetailSourceHandler);
    }

    @Override
    public void removeViewHandler(RestaurantDetailDataSource restaurantsDataSource) {

        restaurantsDataSource.removeListener(mDataDetailSourceHandler);
    }

    /**
     * Instead of setting a result, this launches the activity class restored by
     * PersistenceCustomerActivityManager. The stored callback, RESULT_OK and the object travel as
     * extras, and then this screen finishes.
     */
    protected void returnSuccess(Parcelable object) {

        PersistenceCustomerActivityManager manager = new PersistenceCustomerActivityManager(this.getApplicationContext());
        Class<?> clz = manager.getCustomerActivityRestoredIntent();

        Intent resultActivity = new Intent(this, clz);
        resultActivity.putExtra("request_callback", manager.getCustomerActivityConfig().getCallBack());
        resultActivity.putExtra("result_code", RESULT_OK);
        resultActivity.putExtra("result_data", object);

        this.startActivity(resultActivity);
        this.finish();

    }

    /**
     * The SDKError travels back to the caller under result_error_code, paired with
     * RESULT_CANCELED.
     */
    @Override
    public void returnError(SDKError code) {

        Intent intent = new Intent();
        intent.putExtra("result_error_code", code);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public boolean checkPermissions() {

        // Returns false as soon as one required permission is missing. An empty permission list
        // yields true.
        String[] listOfPermissions = MaeganSDK.getListOfRequiredPermission();

        for (String permission : listOfPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void requestPermissions() {

        String[] listOfPermissions = MaeganSDK.getListOfRequiredPermission();

        ActivityCompat.requestPermissions(this, listOfPermissions, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                boolean isGranted = grantResults.length > 0;
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        isGranted = false;
                    }
                }
                mPresenter.handlePermissions(isGranted);
            }
        }
    }

    @Override
    public void showHistory(Integer brandId) {
        Intent intent = new Intent(this, OrdersActivity.class);
        intent.putExtra("EXTRA_REQUEST_CODE_SDK_KEY", REQUEST_CODE_SDK);
        startActivityForResult(intent, REQUEST_CODE_SDK);
    }

    @Override
    public void showCreditCard(Integer brandId) {
        Intent intent = new Intent(this, PaymentActivity.class);
        intent.putExtra("EXTRA_REQUEST_CODE_SDK_KEY", REQUEST_CODE_SDK);
        startActivityForResult(intent, REQUEST_CODE_SDK);
    }

    @Override
    public void showBarcode(Integer brandId) {
        // The dialog reports back through onBarcodeDone, which closes this screen as cancelled.
        BarcodeDialog.newInstance().show(this);
    }

    @Override
    public void showCreditCardAdd(Integer brandId) {
        // The scanner result returns under REQUEST_CODE_CREATE_CARD, together with the token kept
        // in the app settings.
        ActivityNav.gotoCreditCardScanner(this, REQUEST_CODE_CREATE_CARD, getAppSettings().getCardioToken(), true);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When no presenter exists, it is rebuilt from the launching intent; otherwise the
        // presenter is told that a child result arrived.
        if (mPresenter == null)
            initPresenter();
        else
            mPresenter.onResultInvoked();

        // A successful card add is the only result that leaves this activity open and lets the
        // presenter continue.
        if (requestCode == REQUEST_CODE_CREATE_CARD && resultCode == RESULT_OK) {
            mPresenter.onCardAddedSuccessful();
            return;
        } else if (requestCode == REQUEST_CODE_SDK && resultCode == 233) {
            Intent intent = new Intent();
            if (data != null && data.getExtras() != null && data.getExtras().containsKey(EXTRA_TABLE_ORDER)) {
                intent.putExtra("result_table_order", (Parcelable) data.getParcelableExtra(EXTRA_TABLE_ORDER));
            }
            Log.e(TAG, "onActivityResult: ");
            setResult(RESULT_OK, intent);
        } else {
            // Every other code and result pair, including a cancelled card scan, reports
            // RESULT_CANCELED.
            setResult(RESULT_CANCELED);
        }

        finish();
    }

    @Override
    public void onBarcodeDone() {
        // Closing the barcode dialog ends the SDK flow with a cancelled result.
        setResult(RESULT_CANCELED);
        finish();
    }
}

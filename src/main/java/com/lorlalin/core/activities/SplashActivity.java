/*
 * Shows the launch screen, then after a delay sends the user either to the landing activity or
 * straight to the detail screen of a locked restaurant. onCreate initializes the app and the
 * customer manager, then starts a background thread running AppLauncher. That thread sleeps and
 * then re-posts AppLauncher to the UI thread, where it picks the destination. A locked restaurant
 * is loaded through a data source whose listener is removed when the update finishes or the
 * activity is destroyed.
 */
package com.lorlalin.core.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ellaza.asyncrequest.util.NetworkUtils;
import com.ellaza.asyncrequest.util.UIUtils;
import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.app.Trackable;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.managers.datasource.DataSourceV2;
import com.lorlalin.core.managers.datasource.RestaurantDetailDataSource;
import com.lorlalin.core.utils.DataSourceHandlerV2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashActivity extends FragmentActivity implements ActivityNav.ActivityStarter, AlertFragment.OnClickListener, Trackable {

    private static final String FTAG_NO_NETWORK = "SplashActivity.NO_NETWORK";

    private TacitApp mTacitApp;
    /**
     * One launcher and one thread per activity; the thread is started once in onCreate and
     * interrupted in onPause when finishing.
     */
    private final AppLauncher mAppLauncher = new AppLauncher();
    private Thread mThread = new Thread(mAppLauncher);
    private boolean mHasStackTraces;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-root instance opened by a MAIN/LAUNCHER intent finishes at once, so relaunching
        // from the launcher brings the existing task forward instead of starting over.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if ((intent.getCategories() == null || intent.hasCategory(Intent.CATEGORY_LAUNCHER)) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        mTacitApp = TacitApp.getInstance(this);
        if (!mTacitApp.isInitialized()) {
            mTacitApp.initialize();
        }
        // Clears the image loader's memory cache and asks for garbage collection before launch.
        ImageLoader.getInstance().clearMemoryCache();
        System.gc();
        CustomerServiceManager customerServiceManager = mTacitApp.getCustomerManager();
        // Starts customer-manager initialization only if it is neither running nor done, so it is
        // not run twice.
        if (!customerServiceManager.isInitializing() && !customerServiceManager.isInitialized()) {
            customerServiceManager.getInitializer().init();
        }
        // Logs the Base64 SHA digest of each signing certificate; a missing package or algorithm
        // is ignored.
        showHashKey(SplashActivity.this);
        mThread.start();
    }

    public void showHashKey(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    this.getApplicationContext().getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Interrupting the sleeping thread makes run return without posting, so no destination is
        // launched after the user leaves.
        if (isFinishing()) {
            mThread.interrupt();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed if a data source was created, so no update reaches a destroyed
        // activity.
        if (mAppLauncher.mDataSource != null) {
            mAppLauncher.mDataSource.removeListener(mAppLauncher.mDataSourceHandler);
        }
    }

    @Override
    public String getTrackableName() {
        return "Splash";
    }

    @Override
    public Intent createIntent(Class<?> cls) {
        return new Intent(this, cls);
    }

    private final class AppLauncher implements Runnable {
        private final DataSourceHandlerV2<Restaurant> mDataSourceHandler;

        private RestaurantDetailDataSource mDataSource;

        AppLauncher() {
            // onDataUpdated opens the restaurant detail and finishes. finishOnCancel and
            // finishOnError return true, which leaves what happens on cancel or error to
            // DataSourceHandlerV2.
            mDataSourceHandler = new DataSourceHandlerV2<Restaurant>(SplashActivity.this, false) {

                @Override
                public void onDataUpdated(DataSourceV2<Restaurant> dataSource) {
                    Restaurant data = dataSource.getData();
                    ActivityNav.gotoRestaurantDetail(SplashActivity.this, data);
                    finish();
                }

                @Override
                public void onUpdateFinished(DataSourceV2<Restaurant> dataSource, boolean success) {
                    // Detaches after the first finished update, so later updates do not reach this
                    // handler.
                    mDataSource.removeListener(this);
                    super.onUpdateFinished(dataSource, success);
                }

                @Override
                public boolean finishOnCancel() {
                    return true;
                }

                @Override
                public boolean finishOnError() {
                    return true;
                }
            };
        }

        @Override
        public void run() {
            // run executes twice: first on the background thread, which sleeps and re-posts it,
            // then on the UI thread, where the destination is chosen.
            if (UIUtils.isMainThread()) {
                int lockedRestaurantId = mTacitApp.getAppPreferences().getLockedRestaurantId();
                // A locked restaurant id of 0 means none is set, so the landing activity opens in
                // a new task.
                if (lockedRestaurantId == 0) {
                    startActivity(new Intent(SplashActivity.this, mTacitApp.getLandingActivityClass()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    finish();
                } else {
                    mDataSource = mTacitApp.getDataManager().getRestaurantDetailDataSource(lockedRestaurantId);
                    // Offline with no cached detail, there is nothing to show, so a no-network
                    // alert is shown and no listener is attached.
                    if (!NetworkUtils.isNetworkAvailable(SplashActivity.this) && !mDataSource.hasCachedData()) {
                        showNoNetworkAlert();
                        return;
                    }
                    mDataSource.addListener(mDataSourceHandler);
                }
            } else {
                // wait 1 second and then run again
                try {
                    // The delay is 10000 ms when mHasStackTraces is true, otherwise 1000 ms.
                    Thread.sleep(mHasStackTraces ? 10000 : 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                runOnUiThread(this);
            }
        }

    }

    @Override
    public void onClick(AlertFragment fragment, DialogInterface dialog, int which) {
        // The no-network alert just closes the splash. Any other alert clears the locked
        // restaurant to 0 and opens the landing activity in a new task.
        if (FTAG_NO_NETWORK.equals(fragment.getTag())) {
            finish();
        } else {
            mTacitApp.getAppPreferences().setLockedRestaurantId(0);
            startActivity(new Intent(this, mTacitApp.getLandingActivityClass()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            finish();
        }
    }

    private void showNoNetworkAlert() {
        AlertFragment
                .newInstance(getString(R.string.label_no_network))
                .setPositiveButtonText(R.string.ok)
                .setDisplayCloseIcon(true)
                .show(this, FTAG_NO_NETWORK);
    }

}

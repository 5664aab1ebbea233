package com.lorlalin.core.utils;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.util.DebugUtils;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.managers.datasource.DataSourceListenerV2;
import com.lorlalin.core.managers.datasource.DataSourceV2;

/**
 * Base class that helps to setup {@link DataSourceV2} and perform some work when update operation is finished.
 */
@SuppressWarnings("UnusedDeclaration")
public abstract class DataSourceHandlerV2<T> implements DataSourceListenerV2<T> {

    private boolean mShowProgress;

    protected final FragmentActivity mActivity;

    /**
     * The neutral (retry) button reloads the data source. Without a source, it finishes the
     * activity only when finishOnError is set. Any other button finishes only when finishOnError
     * is set.
     */
    public static final class RetryAction extends AlertFragment.ClickAction<BaseActivity> {

        private DataSourceV2<?> mDataSource;

        private boolean mFinishOnError;

        static RetryAction newInstance(DataSourceV2<?> dataSource, boolean finishOnError) {
            RetryAction action = new RetryAction();
            action.mDataSource = dataSource;
            action.mFinishOnError = finishOnError;
            return action;
        }

        @Override
        public void onClick(BaseActivity activity, AlertFragment fragment, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEUTRAL:
                    if (mDataSource != null) {
                        mDataSource.reloadData(false, true);
                    } else {
                        if (mFinishOnError) {
                            activity.finish();
                        }
                    }
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                default:
                    if (mFinishOnError) {
                        activity.finish();
                    }
                    break;
            }
        }
    }

    /**
     * Any button finishes the activity, but only when finishOnError is set.
     */
    public static final class DefaultAction extends AlertFragment.ClickAction<BaseActivity> {

        private boolean mFinishOnError;

        static DefaultAction newInstance(boolean finishOnError) {
            DefaultAction action = new DefaultAction();
            action.mFinishOnError = finishOnError;
            return action;
        }

        @Override
        public void onClick(BaseActivity activity, AlertFragment fragment, int which) {
            if (mFinishOnError) {
                activity.finish();
            }
        }
    }

    /**
     * Stays 0 until setAccentColor is called. It is passed to the progress dialog.
     */
    private int mAccentColor;

    /**
     * Constructor.
     *
     * @param activity {@link FragmentActivity} instance.
     */
    public DataSourceHandlerV2(FragmentActivity activity) {
        this(activity, true);
    }

    /**
     * Constructor.
     *
     * @param activity     {@link FragmentActivity} instance.
     * @param showProgress flag that indicates whether we need to show progress dialog when data is being loaded.
     */
    public DataSourceHandlerV2(FragmentActivity activity, boolean showProgress) {
        // A null activity fails this assertion.
        DebugUtils.assertNotNull(activity);
        mActivity = activity;
        mShowProgress = showProgress;
    }

    @Override
    public void onLoadingStarted(DataSourceV2<T> dataSource) {
        // Any open progress dialog is hidden before a new one is shown.
        if (mShowProgress) {
            Utils.hideProgressDialog(mActivity);
            if (finishOnCancel()) {
                Utils.hideProgressDialog(mActivity);
            }
            Utils.showProgressDialog(mActivity, mAccentColor, finishOnCancel());
        }
    }

    @Override
    public void onLoadingFinished(DataSourceV2<T> dataSource) {
        // Hides the dialog even when mShowProgress is false.
        Utils.hideProgressDialog(mActivity);
    }

    @Override
    public void onUpdateStarted(DataSourceV2<T> dataSource) {

    }

    @Override
    public void onUpdateFinished(DataSourceV2<T> dataSource, boolean cacheData) {
        // Results are dropped while the activity is finishing, so no callbacks or dialogs reach
        // it.
        if (mActivity.isFinishing()) {
            return;
        }

        // Null data counts as a failure. onPostDataSourceUpdate runs after either branch.
        if (dataSource.getData() != null) {
            onDataUpdated(dataSource);
        } else {
            onError(dataSource, dataSource.getLastError());
        }
        onPostDataSourceUpdate(dataSource);
    }

    protected void processError(DataSourceV2<T> dataSource, ResponseError error) {
        // Read when the error is shown, not when the handler is built.
        boolean finishOnError = finishOnError();
        // Without a data source only OK is offered. With one, Retry is offered as well.
        if (dataSource == null) {
            Utils.processError(mActivity, error,
                    mActivity.getString(R.string.ok), null, DefaultAction.newInstance(finishOnError));
        } else {
            Utils.processError(
                    mActivity,
                    error,
                    mActivity.getString(R.string.ok),
                    mActivity.getString(R.string.retry),
                    RetryAction.newInstance(dataSource, finishOnError)
            );
        }
    }

    protected void showErrorAlert() {
        Utils.showErrorAlert(mActivity, "ERROR_ALERT");
    }

    protected void showErrorAlert(String msg) {
        Utils.showErrorAlert(mActivity, msg, "ERROR_ALERT");
    }

    /**
     * It is designed to handle successful data source load.
     * <p/>
     */
    public abstract void onDataUpdated(DataSourceV2<T> dataSource);

    /**
     * When data source cannot load data and received data == null.
     *
     * @param error {@link ResponseError}
     */
    protected void onError(DataSourceV2<T> dataSource, ResponseError error) {
        processError(dataSource, error);
    }

    /**
     * Empty hook that runs after both success and error.
     */
    protected void onPostDataSourceUpdate(DataSourceV2<T> dataSource) {
    }

    /**
     * By default it is false.
     * Designed to perform some actions when progress dialog is cancelled.
     *
     * @return <code>true</code> if needed to finish parent activity if dialog is cancelled.
     */
    public boolean finishOnCancel() {
        // Override to return true to finish the parent activity when the progress dialog is
        // cancelled.
        return false;
    }

    /**
     * By default it is false.
     * Designed to perform some actions when progress received when receiving error.
     *
     * @return <code>true</code> if needed to finish parent activity if error occurs.
     */
    public boolean finishOnError() {
        // Override to return true to finish the activity from the error dialog.
        return false;
    }

    public void setAccentColor(int accentColor) {
        mAccentColor = accentColor;
    }
}

package com.lorlalin.core.utils;

import android.support.v4.app.FragmentActivity;

import com.ellaza.asyncrequest.errors.ResponseError;
import com.lorlalin.core.managers.datasource.DataSourceV2;

/**
 * Base class that helps to setup {@link DataSourceV2} and perform some work when update operation is finished.
 */
@SuppressWarnings("UnusedDeclaration")
public abstract class DataSourceHandlerV2WithError<T> extends DataSourceHandlerV2<T> {

    /**
     * Constructor.
     *
     * @param activity {@link FragmentActivity} instance.
     */
    public DataSourceHandlerV2WithError(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Constructor.
     *
     * @param activity     {@link FragmentActivity} instance.
     * @param showProgress flag that indicates whether we need to show progress dialog when data is being loaded.
     */
    public DataSourceHandlerV2WithError(FragmentActivity activity, boolean showProgress) {
        super(activity, showProgress);
    }

    /**
     * Same flow as the base class. Null data still routes to onError.
     */
    @Override
    public void onUpdateFinished(DataSourceV2<T> dataSource, boolean cacheData) {
        if (mActivity.isFinishing()) {
            return;
        }

        if (dataSource.getData() != null) {
            onDataUpdated(dataSource);
        } else {
            onError(dataSource, dataSource.getLastError());
        }
        onPostDataSourceUpdate(dataSource);
    }

    /**
     * Replaces the base error dialog: no OK or Retry alert is shown, and finishOnError has no
     * effect here.
     */
    @Override
    protected void onError(DataSourceV2<T> dataSource, ResponseError error) {
        onErrorReceived(dataSource, error);
    }

    /**
     * Subclasses must handle every failure here. The error is whatever getLastError returned.
     */
    public abstract void onErrorReceived(DataSourceV2<T> dataSource, ResponseError error);
}

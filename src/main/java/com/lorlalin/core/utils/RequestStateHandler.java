/*
 * Abstract listener that ties an asynchronous request to a FragmentActivity. It shows a progress
 * dialog when execution starts, hides it when execution finishes, and routes each response to
 * onSuccess or onError. Subclasses supply onSuccess and may override the pre- and post-processing
 * hooks, onError, finishOnCancel and finishOnError. Errors are shown through Utils.processError.
 * The alert gets a retry option backed by RetryAction when the request context exposes a
 * RequestExecutorService, and DefaultAction otherwise.
 */
package com.lorlalin.core.utils;

import android.app.AlertDialog;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.ellaza.asyncrequest.ExecutionStateListener;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.services.RequestExecutorService;
import com.ellaza.asyncrequest.util.DebugUtils;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.activities.BaseRestaurantActivity;
import com.lorlalin.core.fragments.dialogs.AlertFragment;

public abstract class RequestStateHandler<T> extends ExecutionStateListener<T> {

    protected final FragmentActivity mActivity;

    private boolean mCancelable;

    private boolean mShowProgress;

    private int mAccentColor;

    public RequestStateHandler(FragmentActivity activity) {
        // Defaults to showing progress, not cancelable, with accent color 0.
        this(activity, true);
    }

    public RequestStateHandler(FragmentActivity activity, int accentColor) {
        this(activity, true, false, accentColor);
    }

    public RequestStateHandler(FragmentActivity activity, boolean showProgress, boolean cancelable) {
        this(activity, showProgress, cancelable, 0);
    }

    public RequestStateHandler(FragmentActivity activity, boolean showProgress) {
        this(activity, showProgress, false, 0);
    }

    public RequestStateHandler(FragmentActivity activity, boolean showProgress, boolean cancelable, int accentColor) {
        DebugUtils.assertNotNull(activity);
        mActivity = activity;
        mShowProgress = showProgress;
        mCancelable = cancelable;
        // A BaseRestaurantActivity always supplies its own accent color and the argument is
        // ignored. Otherwise a non-zero argument is used, and 0 leaves the field at its default of
        // 0.
        if (mActivity instanceof BaseRestaurantActivity) {
            mAccentColor = ((BaseRestaurantActivity) mActivity).getAccentColor();
        } else if (accentColor != 0) {
            mAccentColor = accentColor;
        }
    }

    @Override
    public void onExecutionStarted() {
        super.onExecutionStarted();
        if (mShowProgress) {
            // When cancelling should finish the activity, any progress dialog already shown is
            // hidden before the new one is shown.
            if (finishOnCancel()) {
                Utils.hideProgressDialog(mActivity);
            }
            Utils.showProgressDialog(mActivity, mAccentColor, finishOnCancel());
        }
    }

    /**
     * Final, so subclasses customize through the hooks instead. onPreProcessing runs for every
     * response. Once the activity is finishing, onSuccess, onError and onPostProcessing are
     * skipped.
     */
    @Override
    public final void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<T> response) {
        super.onResponseReceive(rCtx, response);
        onPreProcessing(response);
        if (mActivity.isFinishing()) {
            return;
        }
        // A response with a result goes to onSuccess; any other response goes to onError with its
        // error.
        if (response.hasResult()) {
            onSuccess(response.getResult());
        } else {
            onError(rCtx, response.getError());
        }
        onPostProcessing(response);
    }

    @Override
    public void onExecutionFinished() {
        super.onExecutionFinished();
        // Runs regardless of mShowProgress, so a hide is requested even by handlers that never
        // showed a dialog.
        Utils.hideProgressDialog(mActivity);
    }

    protected void processError(RequestContext rCtx, ResponseError error) {
        // finishOnError is read once here and stored in the click action, so the decision is fixed
        // when the alert is built.
        boolean finishOnError = finishOnError();
        if (rCtx != null) {
            // The executor service is looked up by this string key. A null context or a missing
            // service falls through to the plain alert without retry.
            RequestExecutorService exeSvc = (RequestExecutorService) rCtx.getService("services.RequestExecutorService");
            if (exeSvc != null) {
                Utils.processError(
                        mActivity,
                        error,
                        mActivity.getString(R.string.ok),
                        mActivity.getString(R.string.retry),
                        RequestStateHandler.RetryAction.newInstance(exeSvc, finishOnError)
                );
                return;
            }
        }
        Utils.processError(
                mActivity,
                error,
                mActivity.getString(R.string.ok),
                null,
                RequestStateHandler.DefaultAction.newInstance(finishOnError)
        );
    }

    protected abstract void onSuccess(T data);

    protected void onError(RequestContext rCtx, ResponseError error) {
        processError(rCtx, error);
    }

    protected void onPreProcessing(Response<T> response) {

    }

    protected void onPostProcessing(Response<T> response) {

    }

    public boolean finishOnCancel() {
        return false;
    }

    public boolean finishOnError() {
        return false;
    }

    protected void showErrorAlert() {
        Utils.showErrorAlert(mActivity, "ERROR_ALERT");
    }

    protected void showErrorAlert(String errorMessage) {
        Utils.showErrorAlert(mActivity, errorMessage, "ERROR_ALERT");
    }

    /**
     * Click handler for the alert with retry. The neutral button re-executes the request through
     * the stored executor; any other button finishes the activity only when finishOnError was
     * true.
     */
    public static final class RetryAction extends AlertFragment.ClickAction<BaseActivity> {

        private RequestExecutorService mExeSvc;
        private boolean mFinishOnError;

        static RequestStateHandler.RetryAction newInstance(RequestExecutorService executorService, boolean finishOnError) {
            RequestStateHandler.RetryAction action = new RequestStateHandler.RetryAction();
            action.mExeSvc = executorService;
            action.mFinishOnError = finishOnError;
            return action;
        }

        @Override
        public void onClick(BaseActivity activity, AlertFragment dialog, int which) {
            if ((which == AlertDialog.BUTTON_NEUTRAL) && mExeSvc != null) {
                mExeSvc.execute();
            } else if (mFinishOnError) {
                activity.finish();
            }
        }
    }

    /**
     * Click handler for the alert without retry: any button finishes the activity when
     * finishOnError was true, and otherwise the click does nothing here.
     */
    public static final class DefaultAction extends AlertFragment.ClickAction<BaseActivity> {

        private boolean mFinishOnError;

        static RequestStateHandler.DefaultAction newInstance(boolean finishOnError) {
            RequestStateHandler.DefaultAction action = new RequestStateHandler.DefaultAction();
            action.mFinishOnError = finishOnError;
            return action;
        }

        @Override
        public void onClick(BaseActivity activity, AlertFragment dialog, int which) {
            if (mFinishOnError) {
                activity.finish();
            }
        }
    }

}

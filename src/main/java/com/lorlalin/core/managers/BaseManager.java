package com.lorlalin.core.managers;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;
import com.ellaza.asyncrequest.requests.task.TaskRequest;
import com.ellaza.asyncrequest.util.DebugUtils;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.app.ManagerContext;

/**
 * Basic class for all managers.
 */
public class BaseManager implements Consts {

    /**
     * State when manager is uninitialized or initialization failed.<br>
     * Manager is not ready to serve.
     */
    public static final int MANAGER_STATE_UNINITIALIZED = 0;

    /** State when manager data is being initialized.<br>
     * Manager is not ready to serve, but may become in near future.
     */
    public static final int MANAGER_STATE_INITIALIZING = 1;

    /** State when manager data is successfully initialized and manager is ready to serve.
     */
    public static final int MANAGER_STATE_INITIALIZED = 2;

    /** Interface for classes that initializes the {@link BaseManager} */
    public interface Initializer {
        /** Initializes the {@link BaseManager}.<br>
         * Initializer may perform initialization either inline or asynchronously.
         */
        void init();
    }

    private final ManagerContext mManagerContext;

    /**
     * Starts at 0, which is MANAGER_STATE_UNINITIALIZED, until an initializer runs.
     */
    private int mState;


    public BaseManager(ManagerContext context) {
        mManagerContext = context;
    }

    public ManagerContext getManagerContext() {
        return mManagerContext;
    }

    protected Context getAppContext() {
        return mManagerContext.getAppContext();
    }

    /**
     * Returns current manager state, one of <br>
     * {@link #MANAGER_STATE_UNINITIALIZED}, <br>
     * {@link #MANAGER_STATE_INITIALIZING}, <br>
     * {@link #MANAGER_STATE_INITIALIZED}.
     *
     * @return manager state
     */
    public synchronized int getState() {
        return mState;
    }

    /**
     * Private, so only the initializers below change the state.
     */
    private synchronized void setState(int state) {
        mState = state;
    }

    public synchronized boolean isInitializing() {
        return getState() == MANAGER_STATE_INITIALIZING;
    }

    /**
     * Performs initialization process
     *  @return true if initialization was successful
     */
    @SuppressWarnings("WeakerAccess")
    protected boolean init() {
        /* do nothing */
        return true;
    }

    /**
     * Returns the initializer of this manager.
     *
     * @return a new inline initializer
     */
    public Initializer getInitializer() {
        return new InlineInitializer();
    }

    class InlineInitializer implements Initializer {

        @Override
        public void init() {
            // Checks that no other initialization is in progress before this one starts.
            DebugUtils.assertFalse(isInitializing());

            try {
                setState(MANAGER_STATE_INITIALIZING);

                // Only a RuntimeException sends the state back here; a false result of init()
                // leaves the manager uninitialized.
                boolean initialized = BaseManager.this.init();

                setState(initialized ? MANAGER_STATE_INITIALIZED : MANAGER_STATE_UNINITIALIZED);
            } catch (RuntimeException e) {
                // Resets the state before rethrowing, so a later init() call is not blocked by the
                // in-progress check.
                setState(MANAGER_STATE_UNINITIALIZED);
                throw e;
            }
        }
    }

    class AsyncInitializer implements Initializer {
        @Override
        public void init() {
            DebugUtils.assertFalse(isInitializing());

            // Set on the calling thread before the task starts, so isInitializing() is already
            // true when init() returns.
            setState(MANAGER_STATE_INITIALIZING);

            new TaskRequest<Boolean>() {
                @Override
                public Boolean executeTask(@NonNull RequestContext context, Bundle inState) throws ResponseError, RequestCanceledException {
                    return BaseManager.this.init();
                }
            }.executeAsync(new ResponseListener<Boolean>() {
                @Override
                public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<Boolean> response) {
                    // A missing result, an error, or a false result all leave the manager
                    // uninitialized.
                    if (response.hasResult() && response.getResult()) {
                        setState(MANAGER_STATE_INITIALIZED);
                    } else {
                        setState(MANAGER_STATE_UNINITIALIZED);
                    }
                }
            });
        }
    }

}

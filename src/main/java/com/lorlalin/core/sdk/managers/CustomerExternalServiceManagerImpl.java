/*
 * Restores a saved customer at startup and retries its initialization until it succeeds or is
 * canceled; it also logs customers in with an external OAuth token. init blocks the calling
 * thread. After four API errors in a row it waits on the shared mSyncObj for up to fifteen
 * minutes. Any other error makes it wait on that same lock until a connectivity broadcast reports
 * the network available. loginCustomer sends the token in a PUT request and passes the reply
 * through a CustomerListener.
 */
package com.lorlalin.core.sdk.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.app.ServiceManagerContext;
import com.lorlalin.core.managers.BaseServiceManager;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.managers.CustomerStateManager;
import com.lorlalin.core.managers.errors.ApiError;
import com.lorlalin.core.sdk.api.model.TokenProviderRequest;
import com.lorlalin.core.utils.NetworkUtil;

public class CustomerExternalServiceManagerImpl extends CustomerServiceManager implements CustomerExternalServiceManager {

    public CustomerExternalServiceManagerImpl(ServiceManagerContext context) {
        super(context);
    }


    public CustomerExternalServiceManagerImpl(ServiceManagerContext context, CustomerStateManager customerStateManager) {
        super(context, customerStateManager);
    }


    @Override
    protected boolean init() {
        // A null result means no saved customer exists, so init skips the retry loop and returns
        // true, leaving login to loginCustomer.
        Customer customer = mCustomerStateManager.restoreCustomerState();

        if (customer != null) {
            // The restored profile is applied once with false straight away, and applied again
            // with true only after initialize has produced a result.
            setCustomerProfile(customer, false);
            AsyncResult<Customer> ar = initialize(customer, null);
            // Counts consecutive API failures. The first try fails at 1 and moves to 2, the second
            // moves to 3, the third to 4, and the fourth failure sees 4 > 3, waits, and resets to
            // 1.
            int reqNum = 1;
            do {
                try {
                    // Blocks until the request completes. A ResponseError sends control to the
                    // retry branches, and a cancellation ends init with false.
                    customer = ar.waitForResult();
                    setCustomerProfile(customer, true);

                    return true;

                } catch (ResponseError responseError) {
                    responseError.printStackTrace();

                    if (responseError instanceof ApiError) {
                        if (reqNum > 3) {
                            synchronized(mSyncObj) {
                                try {
                                    // MIN_15 is 900000 ms, or 15 minutes. A notify on
                                    // mSyncObj ends the wait early.
                                    mSyncObj.wait(MIN_15);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            reqNum = 1;
                        } else
                            reqNum++;
                        // Every API error path ends by issuing a fresh initialize; the loop only
                        // exits through a successful result or a cancellation.
                        ar = initialize(customer, null);
                    } else {

                        // The receiver unregisters itself and wakes the waiting thread only on a
                        // broadcast where the network is available; broadcasts without a network
                        // are ignored.
                        final BroadcastReceiver receiver = new BroadcastReceiver() {
                            public void onReceive(Context context, Intent intent) {
                                if (NetworkUtil.isNetworkAvailable(context)) {
                                    getAppContext().unregisterReceiver(this);

                                    synchronized(mSyncObj) {
                                        mSyncObj.notify();
                                    }
                                }
                            }
                        };

                        // Registering while holding mSyncObj means the receiver cannot call notify
                        // before this thread is waiting, because notify also needs the lock and
                        // wait is what releases it.
                        synchronized(mSyncObj) {
                            getAppContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                            try {
                                mSyncObj.wait();
                            }catch(InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        ar = initialize(customer, null);
                    }
                } catch(RequestCanceledException e) {
                    return false;
                }

            } while(true);
        }// else nothing was restored; waiting for customer login

        return true;
    }

    @Override
    public void loginCustomer(final String oauthToken, ResponseListener<Customer> listener) {
        // Posts the token to the external login endpoint as a JSON body built from
        // TokenProviderRequest.
        String action = "customers/login/external";
        String url = buildURL(action);
        Log.d("MGNSDK REQUEST URL: ", url);
        TokenProviderRequest bodyPayload = new TokenProviderRequest(oauthToken);
        Log.d("MGNSDK :  " , bodyPayload.toString() );
        // CustomerListener wraps the caller's listener, so the caller receives the Customer from
        // the PUT response.
        request(BaseServiceManager.RequestMethod.PUT, url, null, toJSON(bodyPayload), Customer.class, new  CustomerListener(listener), 0);
    }
}

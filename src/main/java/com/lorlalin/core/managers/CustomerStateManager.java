/*
 * Saves a customer's persistable state to a cache file by Java serialization on a background
 * executor and reads it back synchronously. When no file exists, the read falls back to building
 * the customer from shared preferences. The background write locks on the manager instance, and
 * the synchronized restore method takes the same lock, so a restore never overlaps a write. The
 * file path comes from the data manager, so each environment config keeps its own state file.
 */
package com.lorlalin.core.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;
import com.ellaza.asyncrequest.executors.ThreadExecutor;
import com.ellaza.asyncrequest.requests.task.TaskRequest;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.app.ManagerContext;
import com.lorlalin.core.app.TacitApp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CustomerStateManager extends BaseManager
{
    private static final String CUSTOMER_STATE_FILE_NAME = "cstate";
    private static final String PREFS_CUSTOMER_SETTINGS = "CUSTOMER_SETTINGS";

    public CustomerStateManager(ManagerContext ctx)
    {
        super(ctx);
    }

    public void persistCustomerStateAsync(final Customer customer)
    {
        // The state is fetched on the calling thread, so the task writes whatever object this
        // returned at call time, not the customer as it stands when the task runs.
        final Object state = customer.getPersistableState();

        new TaskRequest<Void>()
        {
            @Override
            public Void executeTask(RequestContext rCtx, Bundle data) throws ResponseError, RequestCanceledException
            {
                // This is the same monitor that the synchronized restoreCustomerState holds, so a
                // restore waits until any write in progress has finished.
                synchronized (CustomerStateManager.this)
                {
                    File customerStateFile = getCustomerStateFile();
                    FileOutputStream fos = null;
                    synchronized (CUSTOMER_STATE_FILE_NAME)
                    {
                        try
                        {
                            // The raw stream is kept in fos so the finally block can close the
                            // file even if building the ObjectOutputStream throws.
                            ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(fos=new FileOutputStream(customerStateFile)));
                            oos.writeObject(state);
                            // The flush pushes buffered bytes down to fos, because only fos, not
                            // oos, is closed afterwards.
                            oos.flush();
                        }
                        catch (IOException e)
                        {
                            // A failed write removes the partial file and is logged, and the caller is never told.
                            customerStateFile.delete();
                            e.printStackTrace();
                        }
                        finally
                        {
                            // fos is still null only when opening the FileOutputStream itself
                            // failed.
                            if (fos!=null)
                            {
                                try
                                {
                                    fos.close();
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                // The task has no result and no listener is attached, so the caller gets no signal
                // of success or failure.
                return null;
            }
        }.executeAsync(ThreadExecutor.getInstance());
    }

    public synchronized Customer restoreCustomerState()
    {
        File customerStateFile = getCustomerStateFile();
        Customer customer = null;
        // A saved file takes priority over the preferences, which are read only when no file has
        // been written yet.
        if (customerStateFile.exists())
        {
            FileInputStream fis = null;
            try
            {
                ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(fis=new FileInputStream(customerStateFile)));
                Object state = ois.readObject();
                // If reading or deserializing throws, the exception is only printed, customer
                // stays null, and the method returns null.
                customer = Customer.restoreCustomer(state);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (ClassNotFoundException e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (fis!=null)
                {
                    try
                    {
                        fis.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        else
        {
            customer = Customer.restoreCustomer(getCustomerPreferences());
        }
        return customer;
    }

    private File getCustomerStateFile()
    {
        // The data manager prefixes the lower-cased environment config path, so env "Prod" gives
        // "prod_cstate.cache" in the app files directory.
        return getManagerContext().getDataManager().getDataFile(CUSTOMER_STATE_FILE_NAME);
    }


    private SharedPreferences getCustomerPreferences()
    {
        // The preferences name comes from the app's getPrefsName for "CUSTOMER_SETTINGS" and is
        // opened private to the app.
        return getAppContext()
                .getSharedPreferences(TacitApp.getInstance(getAppContext()).getPrefsName(PREFS_CUSTOMER_SETTINGS), Context.MODE_PRIVATE);
    }
}

/*
 * Declares asynchronous item operations over a list source: getItemsAsync does nothing, while add,
 * update, remove and onCreateGetAsyncResult throw NotImplementedException unless a subclass
 * overrides them.
 */
package com.ellaza.asyncrequest.fragment;

import android.support.v4.app.Fragment;

import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.exceptions.NotImplementedException;

import java.util.ArrayList;

public abstract class DataSourceFragment<T> extends Fragment {

    public void getItemsAsync() {

    }

    public void addItemAsync(T item) {
        throw new NotImplementedException();
    }

    public void updateItemAsync(T item) {
        throw new NotImplementedException();
    }

    public void removeItemAsync(T item) {
        throw new NotImplementedException();
    }

    protected AsyncResult<ArrayList<T>> onCreateGetAsyncResult() {
        throw new NotImplementedException();
    }

}

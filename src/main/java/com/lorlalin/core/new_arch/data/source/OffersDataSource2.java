/*
 * Pages offers from the remote service using String keys that hold the next start position.
 * loadInitial fetches from 0 and stores the number of offers received as the next key. loadAfter
 * parses that key, fetches from that position, and returns the start plus the received count as
 * the following key. Failed loads return empty pages and keep a usable next key.
 */
package com.lorlalin.core.new_arch.data.source;

import android.arch.paging.PageKeyedDataSource;
import android.support.annotation.NonNull;
import android.util.Log;

import com.lorlalin.core.api.model.OfferBehaviour;
import com.lorlalin.core.managers.datasource.LoadDataCallback;

import java.util.Collections;
import java.util.List;

/**
 * Page-keyed source with String keys. The previous key is the empty string, and the next key is the
 * start position of the following page; the first page starts at position 0.
 */
public class OffersDataSource2 extends PageKeyedDataSource<String, OfferBehaviour> {
  private static final String TAG = OffersDataSource2.class.getSimpleName();
  private CustomerDataSource mCustomerDataSource;
  private int mProgramId;
  private int mCustomerId;

  public OffersDataSource2(int programId,
                           int customerId,
                           CustomerDataSource customerDataSource) {

    mProgramId = programId;
    mCustomerId = customerId;
    mCustomerDataSource = customerDataSource;
  }

  @Override
  public void loadInitial(@NonNull final PageKeyedDataSource.LoadInitialParams<String> params,
                          @NonNull final LoadInitialCallback<String, OfferBehaviour> callback) {

    // Fetches from 0 whatever position the list asks for, using requestedLoadSize as the count;
    // for example, 20 offers received make the next key "20".
    mCustomerDataSource.getOffersAndRewards(mProgramId,
        mCustomerId,
        params.requestedLoadSize,
        0,
        new LoadDataCallback<List<OfferBehaviour>>() {
          @Override
          public void onDataLoaded(List<OfferBehaviour> offers) {
            Log.d(TAG, "loadInitial: offers.size()=" + offers.size() +
                " params.requestedStartPosition=" );
            callback.onResult(offers, "", String.valueOf(offers.size()));
          }

          @Override
          public void onDataNotAvailable(String message) {
            // On failure the next key is "0", which points loadAfter back at the first position.
            callback.onResult(Collections.<OfferBehaviour>emptyList(), "", "0");
          }
        });
  }

  @Override
  public void loadBefore(@NonNull LoadParams<String> params,
                         @NonNull LoadCallback<String, OfferBehaviour> callback) {
  }

  @Override
  public void loadAfter(@NonNull final LoadParams<String> params,
                        @NonNull final LoadCallback<String, OfferBehaviour> callback) {

    // Every next key produced in this class is a numeric string from String.valueOf or the literal
    // "0", so parseInt accepts these keys.
    final int start = Integer.parseInt(params.key);
    mCustomerDataSource.getOffersAndRewards(mProgramId,
        mCustomerId,
        params.requestedLoadSize,
        start,
        new LoadDataCallback<List<OfferBehaviour>>() {
          // With start 20 and 15 offers returned, the next key becomes "35".
          @Override
          public void onDataLoaded(List<OfferBehaviour> offers) {
            Log.d(TAG, "loadRange: offers.size()=" + offers.size());
            // The next key is the start position after this page.
            callback.onResult(offers, String.valueOf(start + offers.size()));
          }

          @Override
          public void onDataNotAvailable(String message) {
            // A failure hands back the same key, so the next loadAfter call, if any, starts from
            // the same position.
            callback.onResult(Collections.<OfferBehaviour>emptyList(), params.key);
          }
        });
  }

}

/*
 * Loads offers by position straight from the remote service, without the database. The paging
 * library asks for a start position and a count, and each request becomes one getOffersAndRewards
 * call with that count and start. When a load fails, the library gets an empty list instead of an
 * error, so callers see fewer offers or none.
 */
package com.lorlalin.core.new_arch.data.source;

import android.arch.paging.PositionalDataSource;
import android.support.annotation.NonNull;
import android.util.Log;

import com.lorlalin.core.api.model.OfferBehaviour;
import com.lorlalin.core.managers.datasource.LoadDataCallback;

import java.util.Collections;
import java.util.List;

public class OffersDataSource extends PositionalDataSource<OfferBehaviour> {
  private static final String TAG = OffersDataSource.class.getSimpleName();
  private CustomerDataSource mCustomerDataSource;
  private int mProgramId;
  private int mCustomerId;

  public OffersDataSource(int programId,
                          int customerId,
                          CustomerDataSource customerDataSource) {

    mProgramId = programId;
    mCustomerId = customerId;
    mCustomerDataSource = customerDataSource;
  }

  /**
   * The first page starts at requestedStartPosition, the position the list is opened at, and that
   * same value is reported back as the position of the result.
   */
  @Override
  public void loadInitial(@NonNull final LoadInitialParams params,
                          @NonNull final LoadInitialCallback<OfferBehaviour> callback) {

    mCustomerDataSource.getOffersAndRewards(mProgramId,
        mCustomerId,
        params.requestedLoadSize,
        params.requestedStartPosition,
        new LoadDataCallback<List<OfferBehaviour>>() {
          @Override
          public void onDataLoaded(List<OfferBehaviour> offers) {
            Log.d(TAG, "loadInitial: offers.size()=" + offers.size() +
                " params.requestedStartPosition=" + params.requestedStartPosition);
            callback.onResult(offers, params.requestedStartPosition);
          }

          @Override
          public void onDataNotAvailable(String message) {
            // A failed first load reports an empty list at position 0, so the list starts empty.
            callback.onResult(Collections.<OfferBehaviour>emptyList(), 0);
          }
        });
  }

  /**
   * Later pages use the startPosition and loadSize given by the paging library; a failure yields
   * an empty page rather than an error.
   */
  @Override
  public void loadRange(@NonNull final LoadRangeParams params,
                        @NonNull final LoadRangeCallback<OfferBehaviour> callback) {

    mCustomerDataSource.getOffersAndRewards(mProgramId,
        mCustomerId,
        params.loadSize,
        params.startPosition,
        new LoadDataCallback<List<OfferBehaviour>>() {
          @Override
          public void onDataLoaded(List<OfferBehaviour> offers) {
            Log.d(TAG, "loadRange: offers.size()=" + offers.size());
            callback.onResult(offers);
          }

          @Override
          public void onDataNotAvailable(String message) {
            callback.onResult(Collections.<OfferBehaviour>emptyList());
          }
        });
  }
}

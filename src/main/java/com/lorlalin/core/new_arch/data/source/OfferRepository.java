/*
 * Serves offers as a paged list read from the local database, which is topped up and refreshed
 * from the remote customer service. getOffers connects the DAO's DataSource.Factory to a
 * LivePagedListBuilder with an OfferBoundryCallback, whose handler writes pages through
 * insertResultIntoDb. It packs the list, its network state, and retry, refresh and clear actions
 * into a Listing. refresh replaces all stored offers with the first remote page in one
 * transaction, and clear deletes them on the disk IO executor. One shared instance holds the
 * database, remote source and executors.
 */
package com.lorlalin.core.new_arch.data.source;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.arch.paging.DataSource;
import android.arch.paging.LivePagedListBuilder;
import android.support.annotation.NonNull;
import android.util.Log;

import com.lorlalin.core.api.model.OfferBehaviour;
import com.lorlalin.core.managers.datasource.LoadDataCallback;
import com.lorlalin.core.new_arch.data.source.local.CustomerDao;
import com.lorlalin.core.new_arch.data.source.local.RestolinkxDatabase;
import com.lorlalin.core.new_arch.data.source.local.db.Offer;
import com.lorlalin.core.new_arch.data.source.mappers.CustomerMapper;
import com.lorlalin.core.utils.AppExecutors;

import java.util.ArrayList;
import java.util.List;

public class OfferRepository implements OfferSource {

  private static final String TAG = OfferRepository.class.getSimpleName();

  /**
   * Used for every remote request made here, both in refresh and in the boundary callback. The
   * pageSize passed to getOffers only sets how many rows the paged list reads from the database at
   * a time.
   */
  private static final int DEFAULT_NETWORK_PAGE_SIZE = 50;
  private int networkPageSize = DEFAULT_NETWORK_PAGE_SIZE;

  @NonNull
  private final RestolinkxDatabase mDb;

  @NonNull
  private final CustomerDataSource mCustomerRemoteDataSource;

  @NonNull
  private final AppExecutors mAppExecutor;

  private static OfferRepository INSTANCE = null;

  private OfferRepository(@NonNull CustomerDataSource customerRemoteDataSource,
                          RestolinkxDatabase db,
                          AppExecutors appExecutor) {
    mCustomerRemoteDataSource = customerRemoteDataSource;
    mDb = db;
    mAppExecutor = appExecutor;
  }

  /**
   * Creates the instance on the first call; later calls return that instance and ignore their
   * arguments.
   */
  public static OfferRepository getInstance(CustomerDataSource customerRemoteDataSource,
                                            RestolinkxDatabase db,
                                            AppExecutors appExecutor) {
    if (INSTANCE == null) {
      INSTANCE = new OfferRepository(customerRemoteDataSource, db, appExecutor);
    }
    return INSTANCE;
  }

  /**
   * Runs the delete in a transaction on the disk IO executor, so the caller does not wait for it.
   */
  protected void clear() {

    mAppExecutor.diskIO().execute(new Runnable() {
      @Override
      public void run() {
        mDb.runInTransaction(new Runnable() {
          @Override
          public void run() {
            mDb.customerDao().deleteOffers();
          }
        });
      }
    });
  }

  /**
   * Each call returns a new LiveData. It starts as loading, becomes loaded once the first page of
   * up to networkPageSize offers has replaced the table, or becomes error with the service
   * message.
   */
  protected LiveData<NetworkState> refresh(final int programId, final int customerId) {
    final MutableLiveData<NetworkState> networkState = new MutableLiveData<>();
    networkState.setValue(NetworkState.loading());
    mCustomerRemoteDataSource.getOffersAndRewards(programId, customerId, networkPageSize, 0,
        new LoadDataCallback<List<OfferBehaviour>>() {
          @Override
          public void onDataLoaded(final List<OfferBehaviour> data) {
            mAppExecutor.diskIO().execute(new Runnable() {
              @Override
              public void run() {
                // Delete and insert share one transaction, so readers see either the old offers or
                // the new page, never an empty table in between.
                mDb.runInTransaction(new Runnable() {
                  @Override
                  public void run() {
                    Log.d("BAG", "run: to delete ");
                    mDb.customerDao().deleteOffers();
                    insertResultIntoDb(data, 0);
                  }
                });
                // Posted after the transaction, so loaded is reported only once the new rows are
                // stored.
                networkState.postValue(NetworkState.loaded());
              }
            });
          }

          @Override
          public void onDataNotAvailable(String message) {
            networkState.setValue(NetworkState.error(message));
          }
        });
    return networkState;
  }

  /**
   * Each call builds its own boundary callback and pager. Rows are read from the database pageSize
   * at a time, while remote fetches use networkPageSize.
   */
  @Override
  public Listing<Offer> getOffers(final int programId, final int customerId, int pageSize) {
    // create a boundary callback which will observe when the user reaches to the edges of
    // the list and update the database with extra data.
    final OfferBoundryCallback boundaryCallback =
        new OfferBoundryCallback(programId, customerId,
            mAppExecutor.diskIO(),
            networkPageSize,
            mCustomerRemoteDataSource,
            new ResponseHandler<List<OfferBehaviour>>() {
              @Override
              public void handle(List<OfferBehaviour> data, int offset) {
                insertResultIntoDb(data, offset);
              }
            });
    // we are using a mutable live data to trigger refresh requests which eventually calls
    // refresh method and gets a new live data. Each refresh request by the user becomes a newly
    // dispatched data in refreshTrigger
    // Create the data source factory
    DataSource.Factory<Integer, Offer> dataSourceFactory =
        mDb.customerDao().getOffers();

    LivePagedListBuilder<Integer, Offer> builder = new LivePagedListBuilder<Integer, Offer>(
        dataSourceFactory,
        pageSize)
        .setBoundaryCallback(boundaryCallback);

    final MutableLiveData<Void> refreshTrigger = new MutableLiveData<>();
    // switchMap drops the previous refresh's LiveData when a new trigger arrives, so refreshState
    // follows only the latest refresh call.
    LiveData<NetworkState> refreshState = Transformations.switchMap(refreshTrigger,
        new Function<Void, LiveData<NetworkState>>() {
          @Override
          public LiveData<NetworkState> apply(Void trigger) {
            return refresh(programId, customerId);
          }
        });

    // Arguments in order: the paged list, the boundary fetch state, a retry of failed boundary
    // requests, the refresh trigger, clear, and the refresh state.
    return new Listing<>(builder.build(),
        boundaryCallback.networkState,
        new Runnable() {
          @Override
          public void run() {
            boundaryCallback.helper.retryAllFailed();
          }
        },
        new Runnable() {
          @Override
          public void run() {
            // setValue has to run on the main thread, so this runnable is meant to be invoked from
            // there; each call starts a new refresh.
            refreshTrigger.setValue(null);
          }
        },
        new Runnable() {
          @Override
          public void run() {
            clear();
          }
        },
        refreshState);
  }

  /**
   * Inserts the response into the database while also assigning position indices to items.
   */
  private void insertResultIntoDb(List<OfferBehaviour> data, int offset) {

    // Each item is mapped with the offset plus its index, so with offset 50 the third item gets
    // 52; the boundary callback later reads getPosition from the last row.
    List<Offer> list = new ArrayList<>();
    for (int i = 0; i < data.size(); i++) {
      list.add(CustomerMapper.map(data.get(i), offset + i));
    }
    // Reached from inside refresh's transaction and from the boundary callback's handler on the
    // disk IO executor, so it runs off the main thread.
    mDb.runInTransaction(new Runnable() {
      @Override
      public void run() {
        CustomerDao customerDao = mDb.customerDao();
        customerDao.insertOffers(list);
      }
    });

  }

}

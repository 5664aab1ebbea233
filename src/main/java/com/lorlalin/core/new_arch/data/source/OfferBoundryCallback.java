/*
 * Fills the local offer table from the remote service when the paged list runs out of rows, and
 * publishes the fetch state as LiveData. The paging library calls onZeroItemsLoaded or
 * onItemAtEndLoaded, and each hands a request to the PagingRequestHelper through runIfNotRunning,
 * keyed by request type. The remote callback passes the returned offers and their start offset to
 * the injected ResponseHandler on the IO executor, then records success or failure on the helper.
 * The helper's status changes become loading, error or loaded values on networkState.
 */
package com.lorlalin.core.new_arch.data.source;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.paging.PagedList;
import android.support.annotation.NonNull;

import com.lorlalin.core.api.model.OfferBehaviour;
import com.lorlalin.core.managers.datasource.LoadDataCallback;
import com.lorlalin.core.new_arch.data.source.local.db.Offer;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.Executor;

public class OfferBoundryCallback extends PagedList.BoundaryCallback<Offer> {

  private int programId;

  private int customerId;

  private CustomerDataSource webservice;

  private Executor ioExecutor;

  /**
   * Receives each fetched page together with its start offset; the repository supplies one that
   * maps the offers and inserts them as rows.
   */
  private ResponseHandler<List<OfferBehaviour>> handleResponse;

  /**
   * Count sent with each remote call; the first fetch asks for this many offers starting at offset
   * 0.
   */
  private int networkPageSize;

  //keep track of requests to display network state in the UI
  final public PagingRequestHelper helper;

  /**
   * Built from helper in the constructor, so it reflects every request that helper runs.
   */
  public LiveData<NetworkState> networkState;

  public OfferBoundryCallback(int programId, int customerId, Executor ioExecutor,
                              int networkPageSize,
                              CustomerDataSource webservice,
                              ResponseHandler<List<OfferBehaviour>> handleResponse) {
    this.programId = programId;
    this.customerId = customerId;
    this.webservice = webservice;
    this.handleResponse = handleResponse;
    this.ioExecutor = ioExecutor;
    this.networkPageSize = networkPageSize;

    // The helper runs requests on the IO executor, and networkState is attached to it before any
    // request can start.
    helper = new PagingRequestHelper(ioExecutor);
    networkState = createStatusLiveData(helper);
  }

  @Override
  public void onZeroItemsLoaded() {
    super.onZeroItemsLoaded();
    // An INITIAL request fetches the first page at offset 0 when the database holds no offers yet.
    helper.runIfNotRunning(PagingRequestHelper.RequestType.INITIAL, new PagingRequestHelper.Request() {
      @Override
      public void run(PagingRequestHelper.Request.Callback it) {
        // Guest customers get no fetch: the request is marked successful at once, so the helper
        // records no error and the list stays empty.
        if (!webservice.getCustomerServiceManager().getCustomer().isGuest()) {
          webservice.getOffersAndRewards(programId,
              customerId,
              networkPageSize,
              0,
              createWebServiceCallback(0, it));
        } else {
          it.recordSuccess();
        }
      }
    });
  }

  @Override
  public void onItemAtEndLoaded(@NonNull Offer itemAtEnd) {
    super.onItemAtEndLoaded(itemAtEnd);
    // An AFTER request runs when the last loaded row is reached; it passes an empty list with that
    // row's position as the offset, so the handler receives no items and the request is recorded
    // as a success.
    helper.runIfNotRunning(PagingRequestHelper.RequestType.AFTER, new PagingRequestHelper.Request() {
          @Override
          public void run(PagingRequestHelper.Request.Callback it) {
            List<OfferBehaviour> data = new ArrayList<>();
            insertItemsIntoDb(data, itemAtEnd.getPosition(), it);
          }
        }
    );
  }

  /**
   * Bridges the remote callback to the helper. Data goes to the database with the given offset,
   * and a failure message is wrapped in a Throwable so the status report can carry it to
   * getErrorMessage.
   */
  private LoadDataCallback<List<OfferBehaviour>> createWebServiceCallback(
      int offset,
      PagingRequestHelper.Request.Callback it) {
    return new LoadDataCallback<List<OfferBehaviour>>() {
      @Override
      public void onDataLoaded(final List<OfferBehaviour> data) {
        insertItemsIntoDb(data, offset, it);
      }

      @Override
      public void onDataNotAvailable(String message) {
        it.recordFailure(new Throwable(message));
      }
    };
  }

  /**
   * Moves the handler off the caller's thread and records success only after the handler returns,
   * so the status stays running until the rows are written.
   */
  private void insertItemsIntoDb(
      final List<OfferBehaviour> data,
      final int offset,
      final PagingRequestHelper.Request.Callback it) {
    ioExecutor.execute(new Runnable() {
      @Override
      public void run() {
        handleResponse.handle(data, offset);
        it.recordSuccess();
      }
    });
  }

  /**
   * Running takes priority over error, so if one request type has failed while another is still
   * running, the state shows loading. postValue lets the listener be called from a background
   * thread such as the IO executor.
   */
  public static final LiveData<NetworkState>
  createStatusLiveData(@NonNull PagingRequestHelper receiver) {
    MutableLiveData<NetworkState> liveData = new MutableLiveData<>();
    receiver.addListener(new PagingRequestHelper.Listener() {
      @Override
      public void onStatusChange(@NonNull PagingRequestHelper.StatusReport report) {
        if (report.hasRunning()) {
          liveData.postValue(NetworkState.loading());
        } else if (report.hasError()) {
          liveData.postValue(NetworkState.error(getErrorMessage(report)));
        } else {
          liveData.postValue(NetworkState.loaded());
        }
      }
    });
    return liveData;
  }

  /**
   * Returns the message of the first failed type in RequestType order. The only caller here checks
   * hasError first, so the exception at the end is reached only if no type reports an error.
   */
  private static String getErrorMessage(PagingRequestHelper.StatusReport report) {
    for (PagingRequestHelper.RequestType type : PagingRequestHelper.RequestType.values()) {
      Throwable error = report.getErrorFor(type);
      if (error != null) {
        return error.getMessage();
      }
    }
    throw new NoSuchElementException("List is empty.");
  }
}

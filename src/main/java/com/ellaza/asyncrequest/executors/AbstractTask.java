package com.ellaza.asyncrequest.executors;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.Request;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.ResultHandler;
import com.ellaza.asyncrequest.errors.NoResultError;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;
import com.ellaza.asyncrequest.util.DebugUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Shared lifecycle for one request: runs it, keeps the first response, wakes threads blocked in
 * waitForResult and hands the response to listeners. Subclasses decide which thread runs
 * executeTask.
 */
public abstract class AbstractTask<T, E> implements AsyncResult<E>, Task<E>
{
	private List<ResponseListener<E>> mListeners = new LinkedList<>();
	private RequestContext mRequestContext;
	private Request<T> mRequest;
	private ResultHandler<T, E> mResultHandler;
	private Response<E> mResponse;

	public AbstractTask(@NonNull RequestContext rCxt, @NonNull Request<T> request, @NonNull ResultHandler<T, E> handler, @Nullable ResponseListener<E> listener)
	{
		mRequestContext = rCxt;
		mRequest = request;
		mResultHandler = handler;

		if (listener != null) {
			mListeners.add(listener);
		}
	}

	@Override
	public Response<E> executeTask()
	{
		// Cancellation is checked before and after the request, so a cancel during execution drops
		// the raw result without running the handler.
		try {
			if (mRequestContext.isCanceled()) {
				return handleCanceledState();
			}

			final T rawResult = mRequest.execute(mRequestContext);

			if (mRequestContext.isCanceled()) {
				return handleCanceledState();
			}

			final E result = mResultHandler.handle(mRequestContext, rawResult);
			return handleResult(result);
		} catch (ResponseError error) {
			return handleResponseError(error);
		} catch (InterruptedException e) {
			return handleInterruptedException(e);
		} catch (Exception e) {
			return handleException(e);
		}
	}

	/**
	 * Every outcome handler is synchronized and ends with notifyAll so waitForResult wakes
	 * whatever the outcome. A response is stored only while not canceled; a canceled task returns
	 * null.
	 */
	private synchronized Response<E> handleCanceledState()
	{
		super.notifyAll();
		return null;
	}

	private synchronized Response<E> handleResult(E result)
	{
		if (!mRequestContext.isCanceled()) {
			if (result == null) {
				mResponse = Response.fromError(new NoResultError("No Result"));
			} else {
				mResponse = Response.fromResult(result);
			}
		}
		super.notifyAll();
		return mResponse;
	}

	private synchronized Response<E> handleResponseError(ResponseError error)
	{
		if (!mRequestContext.isCanceled()) {
			mResponse = Response.fromError(error);
		}
		super.notifyAll();
		return mResponse;
	}

	/**
	 * Interruption counts as cancellation: the context is marked canceled and no response is
	 * stored.
	 */
	private synchronized Response<E> handleInterruptedException(InterruptedException e)
	{
		if (!mRequestContext.isCanceled()) {
			mRequestContext.setCanceled();
		}
		super.notifyAll();
		return null;
	}

	private synchronized Response<E> handleException(Exception e)
	{
		if (!mRequestContext.isCanceled()) {
			mResponse = Response.fromException(e);
		}
		super.notifyAll();
		return mResponse;
	}

	public void onPostExecute(Response<E> response)
	{
		List<ResponseListener<E>> listeners = null;

		synchronized (this) {
			// Listeners are copied and cleared under the lock, then called without holding it, so
			// each listener runs at most once. A null response notifies nobody but still drops the
			// listeners.
			listeners = (response != null && !mListeners.isEmpty()) ? new ArrayList<>(mListeners) : null;
			mListeners.clear();
		}

		if (listeners != null) {
			for (ResponseListener<E> listener : listeners) {
				listener.onResponseReceive(mRequestContext, response);
			}
		}

		// Keeps the response from executeTask if one was already set; otherwise stores the
		// delivered one and wakes waiters.
		synchronized (this) {
			if (mResponse == null) {
				mResponse = response;
				super.notifyAll();
			}
		}
	}

	@Override
	public synchronized E waitForResult()
		throws ResponseError, RequestCanceledException
	{
		if (mRequestContext.isCanceled()) {
			throw new RequestCanceledException();
		}

		// Waits until a response is stored or the context is canceled; an interrupt cancels the task.
		// A still-null response or a canceled context is reported as RequestCanceledException.
		while (mResponse == null && !mRequestContext.isCanceled()) {
			try {
				super.wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				cancel();
			}
		}

		if (mResponse == null || isCanceled()) {
			throw new RequestCanceledException();
		}

		if (mResponse.withError()) {
			throw mResponse.getError();
		}

		return mResponse.getResult();
	}

	@Override
	public synchronized boolean isCompleted()
	{
		return mResponse != null;
	}

	@Override
	public synchronized boolean hasResult()
	{
		return mResponse != null && mResponse.hasResult();
	}

	@Override
	public synchronized boolean isCanceled()
	{
		return mRequestContext.isCanceled();
	}

	@Override
	public synchronized void cancel()
	{
		mRequestContext.setCanceled();
		mRequest.cancel();
		onCancel();
		super.notifyAll();
	}

	@Override
	public synchronized void addListener(@NonNull ResponseListener<E> listener)
	{
		DebugUtils.assertNotNull(listener);

		// A listener added after completion is called at once, on the caller's thread, with the
		// stored response.
		if (isCompleted()) {
			listener.onResponseReceive(mRequestContext, mResponse);
		} else {
			mListeners.add(listener);
		}
	}

	@Override
	public synchronized void removeListener(@NonNull ResponseListener<E> listener)
	{
		mListeners.remove(listener);
	}

	public abstract void start();
	public abstract void onCancel();
}

package com.ellaza.asyncrequest.executors;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.Request;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.RequestExecutor;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.ResultHandler;
import com.ellaza.asyncrequest.util.DebugUtils;

/**
 * RequestExecutor that runs each request inside an AsyncTask, either one at a time or on the
 * shared thread pool.
 */
public class AsyncTaskExecutor implements RequestExecutor
{
	public enum ExecutorType {
		Serial, ThreadPool
	}

	private static final AsyncTaskExecutor sInstance;

	private ExecutorType mExecutorType;

	static {
		sInstance = new AsyncTaskExecutor();
	}

	public static AsyncTaskExecutor getInstance()
	{
		return sInstance;
	}

	public AsyncTaskExecutor()
	{
		setExecutorType(ExecutorType.ThreadPool);
	}

	public AsyncTaskExecutor(@NonNull ExecutorType executorType)
	{
		DebugUtils.assertNotNull(executorType);
		setExecutorType(executorType);
	}

	/**
	 * executeOnExecutor does not exist before Honeycomb, so the type is forced to Serial there and
	 * start never reaches executeOnThreadPoolExecutor on those versions.
	 */
	private void setExecutorType(@NonNull ExecutorType executorType)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.mExecutorType = executorType;
		} else {
			this.mExecutorType = ExecutorType.Serial;
		}
	}

	@Override
	@NonNull
	public <T, E> AsyncResult<E> execute(
		@NonNull RequestContext rCxt,
		@NonNull Request<T> request,
		@NonNull ResultHandler<T, E> handler,
		@Nullable ResponseListener<E> listener)
	{
		final AsyncTaskImpl<T, E> task = new AsyncTaskImpl<>(mExecutorType, rCxt, request, handler, listener);
		task.start();
		return task;
	}

	private static final class AsyncTaskImpl<T, E> extends AbstractTask<T, E>
	{
		/**
		 * doInBackground runs executeTask off the main thread; AsyncTask then calls onPostExecute
		 * on the main thread, where listeners are called.
		 */
		private final AsyncTask<Void, Void, Response<E>> mInnerAsyncTask = new AsyncTask<Void, Void, Response<E>>()
		{
			@Override
			protected Response<E> doInBackground(Void... params)
			{
				return executeTask();
			}

			@Override
			protected void onPostExecute(Response<E> response)
			{
				AsyncTaskImpl.this.onPostExecute(response);
			}
		};

		private ExecutorType mExecutorType;

		public AsyncTaskImpl(
			@NonNull ExecutorType executorType,
			@NonNull RequestContext rCxt,
			@NonNull Request<T> request,
			@NonNull ResultHandler<T, E> handler,
			@Nullable ResponseListener<E> listener)
		{
			super(rCxt, request, handler, listener);
			this.mExecutorType = executorType;
		}

		@Override
		public void start()
		{
			switch (mExecutorType) {
				case Serial:
					executeOnSerialExecutor();
					break;
				case ThreadPool:
					executeOnThreadPoolExecutor();
					break;
				default:
					throw new IllegalStateException();
			}
		}

		@Override
		public void onCancel()
		{
			// cancel(true) may interrupt the background thread; executeTask treats an
			// InterruptedException as cancellation.
			mInnerAsyncTask.cancel(true);
		}

		private void executeOnSerialExecutor()
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mInnerAsyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
			} else {
				// An executor cannot be chosen before Honeycomb, so plain execute() is used.
				mInnerAsyncTask.execute();
			}
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		private void executeOnThreadPoolExecutor()
		{
			mInnerAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
}

package com.ellaza.asyncrequest.executors;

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
 * Runs each request on a new Thread and passes the response to a ResponseNotifier. By default
 * listeners are called on the main thread.
 */
public class ThreadExecutor implements RequestExecutor
{
	private static final ThreadExecutor sInstance;

	private ResponseNotifier mResponseNotifier;

	static {
		sInstance = new ThreadExecutor();
	}

	public static ThreadExecutor getInstance()
	{
		return sInstance;
	}

	public ThreadExecutor()
	{
		this.mResponseNotifier = ThreadLoopNotifier.MAIN_THREAD_NOTIFIER;
	}

	public ThreadExecutor(@NonNull ResponseNotifier responseNotifier)
	{
		DebugUtils.assertNotNull(responseNotifier);
		this.mResponseNotifier = responseNotifier;
	}

	@Override
	@NonNull
	public <T, E> AsyncResult<E> execute(
		@NonNull RequestContext rCxt,
		@NonNull Request<T> request,
		@NonNull ResultHandler<T, E> handler,
		@Nullable ResponseListener<E> listener)
	{
		final ThreadTaskImpl<T, E> task = new ThreadTaskImpl<>(rCxt, request, handler, listener);
		task.start();
		return task;
	}

	/**
	 * Non-static so the thread can reach the executor's mResponseNotifier.
	 */
	private final class ThreadTaskImpl<T, E> extends AbstractTask<T, E>
	{
		private final Thread mInnerThread = new Thread()
		{
			@Override
			public void run()
			{
				Response<E> response = executeTask();
				// Called even for a null response after cancellation; onPostExecute then notifies
				// no listeners.
				mResponseNotifier.notify(ThreadTaskImpl.this, response);
			}
		};

		public ThreadTaskImpl(
			@NonNull RequestContext rCxt,
			@NonNull Request<T> request,
			@NonNull ResultHandler<T, E> handler,
			@Nullable ResponseListener<E> listener)
		{
			super(rCxt, request, handler, listener);
		}

		@Override
		public void start()
		{
			mInnerThread.start();
		}

		@Override
		public void onCancel()
		{
			// If the request throws InterruptedException because of this, executeTask treats it as
			// cancellation.
			mInnerThread.interrupt();
		}
	}
}

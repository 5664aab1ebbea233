package com.ellaza.asyncrequest.executors;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.Request;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.RequestExecutor;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.ResultHandler;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;
import com.ellaza.asyncrequest.handlers.RemoteHandler;
import com.ellaza.asyncrequest.requests.task.TaskRequest;
import com.ellaza.asyncrequest.util.RemoteResponse;

/**
 * Sends each request to a bound Service through IRemoteServiceExecutor. The local executor only
 * runs the binding and the blocking remote call.
 */
public class ServiceExecutor implements RequestExecutor
{
	private static final String TAG = ServiceExecutor.class.getSimpleName();
	/**
	 * One minute: the binding is kept this long after the last request ends so back-to-back
	 * requests reuse it.
	 */
	private static final long DISCONNECT_DELAY = 1000 * 60;

	private final Object mSyncObj = this;
	private Context mContext;
	private RequestExecutor mLocalExecutor;
	private Handler mHandler;
	private IRemoteServiceExecutor mRemoteServiceExecutor;
	/**
	 * Number of requests using or waiting for the binding; bindService is called on the change
	 * from 0 to 1, and unbind is scheduled when it drops back to 0.
	 */
	private int mConnNum;
	private Class<? extends Service> mServiceClazz;

	public ServiceExecutor(Context context)
	{
		this(context, Service.class, AsyncTaskExecutor.getInstance());
	}

	public ServiceExecutor(Context context, Class<? extends Service> serviceClazz)
	{
		this(context, serviceClazz, AsyncTaskExecutor.getInstance());
	}

	public ServiceExecutor(Context context, Class<? extends Service> serviceClazz, RequestExecutor localExecutor)
	{
		this.mContext = context.getApplicationContext();
		this.mServiceClazz = serviceClazz;
		this.mLocalExecutor = localExecutor;
		this.mHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	@NonNull
	public <T, E> AsyncResult<E> execute(
		@NonNull RequestContext rCxt,
		@NonNull final Request<T> request,
		@NonNull ResultHandler<T, E> handler,
		@Nullable ResponseListener<E> listener)
	{
		// The handler must be a RemoteHandler; any other type throws ClassCastException here.
		final RemoteHandler remoteHandler = (RemoteHandler) handler;

		return new TaskRequest<E>()
		{
			@Override
			public void cancel()
			{
				super.cancel();
			}

			@Override
			public E executeTask(@NonNull RequestContext rCtx, Bundle args) throws ResponseError, RequestCanceledException
			{
				final IRemoteServiceExecutor remoteServiceExecutor;

				synchronized (mSyncObj) {
					if (rCtx.isCanceled()) {
						return null;
					}

					// Drops any pending delayed unbind before reusing or creating the binding.
					mHandler.removeCallbacksAndMessages(null);

					if (mRemoteServiceExecutor == null) {
						try {
							boolean bound = true;
							if (mConnNum == 0) {
								Log.d(TAG, "bindService");
								bound = mContext.bindService(new Intent(mContext, mServiceClazz), mSrvConn, Context.BIND_AUTO_CREATE);
							}

							++mConnNum;

							// wait releases mSyncObj so onServiceConnected can take it and call
							// notifyAll. An interrupt, or a bind that failed and so will never
							// connect, falls through to the null check below.
							if (bound) {
								mSyncObj.wait();
							}
						} catch (InterruptedException e) {
						}

						// Still no binder: undo this request's count, unbind if it was the last
						// one waiting, then fail.
						if (mRemoteServiceExecutor == null) {
							--mConnNum;
							if (mConnNum == 0) {
								Log.d(TAG, "unbindService (mRemoteServiceExecutor == null)");
								mContext.unbindService(mSrvConn);
							}

							throw new ResponseError("Cannot connect to service");
						}
					} else {
						++mConnNum;
					}

					remoteServiceExecutor = mRemoteServiceExecutor;
				}

				try {
					if (rCtx.isCanceled()) {
						return null;
					}

					// The remote call runs outside the lock so several requests can use the binder
					// at the same time.
					final RemoteResponse remoteResponse = remoteServiceExecutor.execute(request, remoteHandler);

					// The service returns null when its task was canceled; that is passed on as a
					// null result.
					if (remoteResponse == null) {
						return null;
					}

					if (rCtx.isCanceled()) {
						return null;
					}

					final Response<Object> response = remoteResponse.getResponse();

					if (response.withError()) {
						throw response.getError();
					}

					return (E)response.getResult();
				} catch (RemoteException e) {
					throw new ResponseError(e);
				} finally {
					// Each request that got a binder decrements here; the last one schedules the
					// unbind after DISCONNECT_DELAY instead of unbinding at once.
					synchronized (mSyncObj) {
						--mConnNum;

						if (mConnNum == 0) {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.postDelayed(mSrvDisconnector, DISCONNECT_DELAY);
						}
					}
				}
			}
		}.executeAsync(mLocalExecutor, listener);
	}

	private final ServiceConnection mSrvConn = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			Log.d(TAG, "ServiceConnected");

			synchronized (mSyncObj) {
				mRemoteServiceExecutor = IRemoteServiceExecutor.Stub.asInterface(service);
				mSyncObj.notifyAll();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			Log.d(TAG, "ServiceDisconnected");

			synchronized (mSyncObj) {
				mRemoteServiceExecutor = null;
			}
		}
	};

	private final Runnable mSrvDisconnector = new Runnable()
	{
		@Override
		public void run()
		{
			synchronized (mSyncObj) {
				// Checked again because a new request may have started after this was posted.
				if (mConnNum == 0) {
					Log.d(TAG, "unbindService (mConnNum == 0)");
					mContext.unbindService(mSrvConn);
					mRemoteServiceExecutor = null;
				}
			}
		}
	};

	public static class Service extends android.app.Service
	{
		@Override
		public IBinder onBind(Intent intent)
		{
			return mBinder;
		}

		private final IRemoteServiceExecutor.Stub mBinder = new IRemoteServiceExecutor.Stub()
		{
			@Override
			public RemoteResponse execute(Request request, RemoteHandler handler) throws RemoteException
			{
				// Runs the request synchronously on the binder thread with a fresh default
				// context; start returns only after onPostExecute.
				final ServiceTaskImpl task = new ServiceTaskImpl(RequestContext.createDefaultContext(Service.this, request), request, handler, null);
				task.start();

				try {
					final Object result = task.waitForResult();
					return new RemoteResponse(Response.fromResult(result));
				} catch (ResponseError responseError) {
					return new RemoteResponse(Response.fromError(responseError));
				} catch (RequestCanceledException e) {
				}

				// A canceled task on the service side yields null to the caller.
				return null;
			}
		};
	}

	private static final class ServiceTaskImpl extends AbstractTask
	{

		public ServiceTaskImpl(
			@NonNull RequestContext rCxt,
			@NonNull Request request,
			@NonNull RemoteHandler handler,
			@Nullable ResponseListener listener)
		{
			super(rCxt, request, handler, listener);
		}

		@Override
		public void start()
		{
			Response response = executeTask();
			onPostExecute(response);
		}

		@Override
		public void onCancel()
		{

		}
	}
}

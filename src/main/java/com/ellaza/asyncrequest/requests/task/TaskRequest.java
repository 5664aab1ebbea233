/*
 * Adapts Request so subclasses implement executeTask, which receives an optional argument Bundle,
 * instead of execute. setArgs stores the Bundle in the request arguments under a fixed key, and
 * execute reads it back and passes it to executeTask. Each executeAsync overload hands the request
 * to ExecutorUtils, using either the shared executor or one the caller supplies, with or without a
 * listener.
 */
package com.ellaza.asyncrequest.requests.task;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.Request;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.RequestExecutor;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;
import com.ellaza.asyncrequest.executors.AsyncTaskExecutor;
import com.ellaza.asyncrequest.util.ExecutorUtils;

public abstract class TaskRequest<T> extends Request<T> {
	
	private static final String KEY_TASK_ARGS = "TASK_ARGS";
	private static final RequestExecutor sExecutor; 
	
	static {
		// The shared executor is fetched once at class load and used by each executeAsync overload
		// that is given no executor.
		sExecutor = AsyncTaskExecutor.getInstance();
	}
	
	public TaskRequest setArgs(Bundle args) {
		getRequestArguments().putBundle(KEY_TASK_ARGS, args);
		return this;
	}
	
	@Override
	public final T execute(@NonNull RequestContext rCtx) throws ResponseError, RequestCanceledException {
		// A request with no arguments at all passes null to executeTask, and args is also null
		// when setArgs was never called.
		return executeTask(rCtx, hasRequestArguments() ? getRequestArguments().getBundle(KEY_TASK_ARGS) : null);
	}
	
	public abstract T executeTask(@NonNull RequestContext rCtx, Bundle args) throws ResponseError, RequestCanceledException;

	public AsyncResult<T> executeAsync() {
		return ExecutorUtils.execute(sExecutor, this);
	}

	public AsyncResult<T> executeAsync(@NonNull RequestExecutor executor) {
		return ExecutorUtils.execute(executor, this);
	}
	
	public AsyncResult<T> executeAsync(@NonNull ResponseListener<T> listener) {
		return ExecutorUtils.execute(sExecutor, this, listener);
	}
	
	public AsyncResult<T> executeAsync(@NonNull RequestExecutor executor, ResponseListener<T> listener) {
		return ExecutorUtils.execute(executor, this, listener);
	}

}

package com.ellaza.asyncrequest.executors;

import com.ellaza.asyncrequest.Response;

/**
 * executeTask produces the response; onPostExecute then delivers it, possibly on another thread.
 */
public interface Task<T>
{
	Response<T> executeTask();

	void onPostExecute(Response<T> response);
}

package com.ellaza.asyncrequest.executors;

import com.ellaza.asyncrequest.Response;

/**
 * Decides on which thread a finished task's onPostExecute runs.
 */
public interface ResponseNotifier
{
	<T> void notify(Task<T> task, Response<T> response);

	/**
	 * Calls onPostExecute directly on the thread that finished the task.
	 */
	ResponseNotifier INLINE_NOTIFIER = new ResponseNotifier()
	{
		@Override
		public <T> void notify(Task<T> task, Response<T> response)
		{
			task.onPostExecute(response);
		}
	};
}

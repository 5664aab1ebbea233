package com.ellaza.asyncrequest.executors;

import android.os.Handler;
import android.os.Looper;

import com.ellaza.asyncrequest.Response;

/**
 * Delivers onPostExecute by posting to a Looper's Handler, so listeners run on that looper's
 * thread.
 */
public class ThreadLoopNotifier implements ResponseNotifier
{
	public static final ResponseNotifier MAIN_THREAD_NOTIFIER = new ThreadLoopNotifier();

	private Handler mHandler;

	public ThreadLoopNotifier()
	{
		mHandler = new Handler(Looper.getMainLooper());
	}

	public ThreadLoopNotifier(Looper looper)
	{
		mHandler = new Handler(looper);
	}

	@Override
	public <T> void notify(
			final Task<T> task,
			final Response<T> response)
	{
		// post returns at once; the listeners run later, in queue order with the looper's other
		// messages.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				task.onPostExecute(response);
			}
		});
	}
}

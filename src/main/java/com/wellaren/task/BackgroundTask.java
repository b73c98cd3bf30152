/*
 * execute calls onPreExecute on the caller's thread and runs doInBackground on one worker shared
 * by all tasks. It then posts the result to the main looper, where status becomes FINISHED just
 * before onPostExecute.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Runs tasks one at a time, in order, off the main thread, with the callbacks on it. */
public abstract class BackgroundTask {

	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	/**
	 * One thread serves all tasks, so a slow request holds back every later task.
	 */
	private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

	public volatile Status status = Status.PENDING;

	public final void execute() {
		onPreExecute();
		EXECUTOR.execute(() -> {
			status = Status.RUNNING;
			Object result = doInBackground();
			new Handler(Looper.getMainLooper()).post(() -> {
				status = Status.FINISHED;
				onPostExecute(result);
			});
		});
	}

	protected void onPreExecute() {
	}

	protected abstract Object doInBackground();

	protected void onPostExecute(Object result) {
	}

	protected void onCancelled() {
	}
}

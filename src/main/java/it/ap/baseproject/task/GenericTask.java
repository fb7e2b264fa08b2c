/*
 * Runs a Command on an AsyncTask or on the calling thread, stores its result, then delivers it.
 * Delivery first calls a method named by the caller on a target object through reflection, then
 * calls the TaskCallback. In async mode the optional TaskMask starts before the task runs and ends
 * on the main thread before delivery. Setters return this so calls can be chained.
 */
package it.ap.baseproject.task;

import android.app.Activity;
import android.os.AsyncTask;

import it.ap.baseproject.task.mask.TaskMask;

public class GenericTask<T> {
	
	protected int tries = 1;
	protected T result;
	protected TaskMask mask;
	
	protected Activity act;
	protected Command<T> command;
	protected TaskCallback<T> callback;
	protected AsyncTask task;
	
	protected boolean async = true;
	
	public static GenericTask create() {
		return new GenericTask();
	}
	
	public GenericTask<T> setTries(int t) {
		this.tries = t;
		return this;
	}
	
	public GenericTask<T> setCommand(Command c) {
		this.command = c;
		return this;
	}
	
	public TaskCallback<T> getCallback() {
		return callback;
	}

	public GenericTask<T> setCallback(TaskCallback<T> callback) {
		this.callback = callback;
		return this;
	}

	public GenericTask<T> setAsync(boolean b) {
		this.async = b;
		return this;
	}
	
	public GenericTask<T> setMask(TaskMask t) {
		this.mask = t;
		return this;
	}
	
	private void _execute() {
		if (command != null) result = command.execute();
	}
	
	private void _callback(Object o, String methodName) {
		if (o != null && methodName != null) {
			try {
				// Tries the declared method first, then a public inherited one. The parameter type
				// must be exactly the result's runtime class, so a method taking Object does not
				// match a String result. A null result makes both lookups throw, and only the
				// stack trace is printed.
				o.getClass().getDeclaredMethod(methodName, result.getClass()).invoke(o, result);
			} catch (Exception e) {
				try {
					o.getClass().getMethod(methodName, result.getClass()).invoke(o, result);
				} catch (Exception e1) {
					try {
						e1.printStackTrace();
					} catch (Exception e2) {
						e2.printStackTrace();
						return;
					}
				}
			}
		}
		// The TaskCallback runs even when the reflective call failed. Its exceptions are printed,
		// not thrown.
		try {
			if (callback != null) callback.callback(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void _checkRetry(Object o, String methodName) {
		if (tries > 0) execute(o, methodName);
	}
	
	public GenericTask<T> execute() {
		return execute(null, null);
	}
	
	public void stop() {
		// Needs an earlier async execute; until then task is null.
		task.cancel(true);
	}
	
	public GenericTask<T> execute(final Object o, final String methodName) {
		if (async) {
			task = new AsyncTask<Object, Object, Object>() {
				@Override
				protected Void doInBackground(Object... paramss) {
					_execute();
					return null;
				}
				@Override
			    protected void onPostExecute(Object params) {
					if (mask != null) mask.end();
					_callback(o, methodName);
				}
			};
			// The mask starts on the calling thread before launch, so it is active while
			// doInBackground runs.
			if (mask != null) mask.start(this);
			task.execute();
		} else {
			// Sync mode blocks the caller and never uses the mask.
			_execute();
			_callback(o, methodName);
		}
		return this;
	}
	
}

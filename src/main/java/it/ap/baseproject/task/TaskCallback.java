/*
 * Receives a task's result when it finishes; in async mode this happens on the main thread after
 * the mask ends.
 */
package it.ap.baseproject.task;

public interface TaskCallback<T> {
	void callback(T result);
}

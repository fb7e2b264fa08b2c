package it.ap.baseproject.task;

/**
 * Unit of work run by GenericTask, on a background thread when async.
 */
public abstract class Command<T> {

	/**
	 * Esegue il comando.
	 */
	public abstract T execute();
}

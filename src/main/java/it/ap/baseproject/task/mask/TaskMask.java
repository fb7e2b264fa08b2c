/*
 * Callbacks for feedback shown while a task runs: start, then end.
 */
package it.ap.baseproject.task.mask;

import it.ap.baseproject.task.GenericTask;

public interface TaskMask {
	
	public void start(GenericTask task);
	
	public void end();

}

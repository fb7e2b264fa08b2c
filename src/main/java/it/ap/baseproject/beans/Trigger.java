/*
 * Single-method callback interface; implementers put the action in execute.
 */
package it.ap.baseproject.beans;

/**
 * An action bound by BaseApp.bind; execute() runs it.
 */
public interface Trigger {

	public void execute();

}

/*
 * Serializable holder for a list of Selectable items; the raw List argument is stored as given.
 */
package it.ap.baseproject.beans;

import java.io.Serializable;
import java.util.List;

public class Selector implements Serializable {
	
	public List<Selectable> items;

	public Selector (List items)
	{
		this.items = items;
	}

}

/*
 * A command that loads the given URL with XmlUtils.icsUrlToDocument and returns the result as an
 * untyped Object.
 */
package it.ap.baseproject.task;

import it.ap.baseproject.utils.XmlUtils;

public class XmlCommand extends Command {
	private String url;
	
	public XmlCommand(String url) {
		this.url = url;
	}
	
	public Object execute() {
		return XmlUtils.icsUrlToDocument(url);
	}
}

/*
 * A GenericTask whose command loads its URL with XmlUtils.icsUrlToDocument. The result is an
 * untyped Object, so callers must cast it.
 */
package it.ap.baseproject.task;

import it.ap.baseproject.utils.XmlUtils;

public class XmlTask extends GenericTask {
	private String url;
	
	public XmlTask(String urls) {
		url = urls;
		this.command = new Command() {
			public Object execute() {
				return XmlUtils.icsUrlToDocument(url);
			}
		};
	}
	
}

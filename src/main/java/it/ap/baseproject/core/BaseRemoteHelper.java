/*
 * Posts parameters and optional files to a remote URI and maps the XML reply onto beans with
 * ConfigHelper's reflection filling. _get needs a network connection and throws without one. The
 * caller's callback receives a list of beans, a single bean, or null when no document came back.
 * getError and isSuccess read the msg, message and success children of a reply's root.
 */
package it.ap.baseproject.core;

import android.content.Context;

import it.ap.baseproject.R;
import it.ap.baseproject.config.ConfigHelper;
import it.ap.baseproject.task.PostXmlTask;
import it.ap.baseproject.task.TaskCallback;
import it.ap.baseproject.task.mask.DialogMask;
import it.ap.baseproject.utils.AndroidUtils;
import it.ap.baseproject.utils.BooleanUtils;

import java.io.File;
import java.util.HashMap;

import org.jdom2.Document;
import org.jdom2.Element;

public class BaseRemoteHelper
{
	protected Context mContext;
	
	protected boolean offline = false;
	protected boolean mask = true;
	protected boolean debug = false;
	
	public void setOffline(boolean value)
	{
		offline = value;
	}
	
	public boolean isOffline()
	{
		return offline;
	}
	
	public void setContext(Context context)
	{
		mContext = context;
	}
	
	public Context getContext()
	{
		return mContext;
	}
	
	/**
	 * Prefers the msg child, then message; e.g. a root holding only <message>Denied</message>
	 * gives "Denied".
	 */
	protected String getError(Document doc)
	{
		String error;
		
		if (doc == null)
		{
			error = "Empty response, no xml data";
		}
		else
		{
	        Element root = doc.getRootElement();
	        error = (root.getChildTextTrim("msg") != null) ? root.getChildTextTrim("msg") :
	        	root.getChildTextTrim("message") != null ? root.getChildTextTrim("message") : "Unknown error";
		}
		
		return error;
	}
	
	/**
	 * True only when the root's success child text converts to true through BooleanUtils.
	 */
	protected boolean isSuccess(Document doc)
	{
		return (doc != null) &&
				(doc.getRootElement() != null) &&
        		BooleanUtils.toBoolean(doc.getRootElement().getChildTextTrim("success"));
	}
	
	protected void _get(final TaskCallback callback, final Class clazz, String uri, final boolean list, HashMap<String, String> filters) throws Exception
	{
		_get(callback, clazz, uri, list, filters, null);
	}
	
	/**
	 * mContext must be set first, since the network check, the mask dialog and the bean filling
	 * all use it.
	 */
	protected void _get(final TaskCallback callback, final Class clazz, String uri, final boolean list, HashMap<String, String> filters, HashMap<String, File> files) throws Exception
	{
		if (AndroidUtils.isNetworkAvailable(mContext))
		{
			PostXmlTask task = new PostXmlTask(uri, files != null).setVerbose(debug);
			
			if (filters != null)
			{
				for (String k : filters.keySet())
				{
					task.addParam(k, filters.get(k));
				}
			}
			
			if (files != null)
			{
				for (String k : files.keySet())
				{
					task.addFile(k, files.get(k));
				}
			}
	        
	        System.out.println(uri);
	        System.out.println(task.getParams());
			
	        if (mask)
	        {
	        	task.setMask(new DialogMask(mContext, mContext.getString(R.string.loading)));
	        }
			
			// The async flag follows whether _get is called on the main thread.
			task.setAsync(AndroidUtils.isMainThread());
					
			task.setCallback(new TaskCallback<Document>() {
				@SuppressWarnings("unchecked")
				@Override
				public void callback(Document doc) {
					// A null reply is passed on as null. Otherwise list selects getBeanArray over
					// the root's children or _fillObject on the root itself, so the callback gets
					// a List or one clazz instance.
					if (doc == null)
					{
						callback.callback(null);
					}
					else
					{
						Object o = list ?
								ConfigHelper.getBeanArray(doc.getRootElement(), clazz, mContext) :
									ConfigHelper._fillObject(doc.getRootElement(), clazz, mContext);
						
						callback.callback(o);
					}
				}
				}
			);
			task.execute();
		}
		else
		{
			throw new Exception("Impossibile collegarsi alla rete.");
		}
	}
	
	/**
	 * Turning the mask off skips the loading dialog on later _get calls.
	 */
	public BaseRemoteHelper setMask(boolean mask)
	{
		this.mask = mask;
		return this;
	}
}

/*
 * Sends a POST and parses the response text into a JDOM Document, which becomes the task result.
 * The constructor fixes the mode. Plain mode sends the parameters URL-encoded through the Apache
 * client. Upload mode builds a multipart request with each file as a part and each parameter as a
 * UTF-8 text part. Both modes start with two fixed parameters added in the constructor. If parsing
 * fails, the body is printed to stderr and the result is null, so the callback receives null.
 */
package it.ap.baseproject.task;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.entity.ContentType;
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;
import ch.boye.httpclientandroidlib.entity.mime.content.FileBody;
import ch.boye.httpclientandroidlib.impl.client.HttpClientBuilder;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import it.ap.baseproject.utils.XmlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.jdom2.Document;

public class PostXmlTask extends GenericTask<Document> {
	
	private String url;

	private HttpClient httpclient;
    private HttpPost httppost;
    
    /**
     * The constructor creates this list, so addParam does not need a null check.
     */
    private List<NameValuePair> params;
    /**
     * Files are keyed by form field name; adding the same key again replaces the earlier file.
     */
    protected HashMap<String, File> files;
    
    protected boolean isFile;
    
    private boolean verbose = false;
    
    public PostXmlTask setVerbose(boolean b) {
    	this.verbose = b;
    	return this;
    }

    public PostXmlTask addParam(String key, int value) {
    	// Integers are sent as decimal text, so 42 becomes "42".
    	return addParam(key, value+"");
    }
    
    public List<NameValuePair> getParams() {
    	// Returns the list itself, so changes made through it are sent with the request.
    	return this.params;
    }
    
    public PostXmlTask addParam(String key, String value) {
    	// A null value is dropped instead of sent as empty. Repeated keys add another pair, so
    	// both are sent.
    	if (value != null) {
    		this.params.add(new BasicNameValuePair(key, value));
    	}
    	return this;
    }
    
    public PostXmlTask addFile(String key, File value) {
		// Files are sent only in upload mode; plain mode ignores this map.
		this.files.put(key, value);
    	return this;
    }
	
	public PostXmlTask(String urls) {
		this(urls, false);
	}
	
	public PostXmlTask(String urls, boolean fileUpload) {
		this.isFile = fileUpload;
		url = urls;
		
		files = new HashMap<String, File>();
		params = new ArrayList<NameValuePair>();
		// These fixed pairs come first in every request, in both modes.
		params.add(new BasicNameValuePair("droid", "1"));
		params.add(new BasicNameValuePair("_utf", "1"));
		
		httpclient = new DefaultHttpClient();
        httppost = new HttpPost(url);

        // The mode is chosen once here; changing isFile later does not change the command.
        if (fileUpload) {
        	this.command = getUploadCommand();
        } else {
        	this.command = getSimpleCommand();
        }
        
	}
	
	private Command<Document> getUploadCommand() {
		return new Command<Document>() {
			public Document execute() {
				String resp = "";
				try {
					// Upload mode builds a new client and request on each execute, from the url
					// field. Plain mode reuses the ones made in the constructor.
					ch.boye.httpclientandroidlib.client.HttpClient client = HttpClientBuilder.create().build();
					ch.boye.httpclientandroidlib.client.methods.HttpPost post = new ch.boye.httpclientandroidlib.client.methods.HttpPost(url);
					MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();
					// Browser-compatible mode is used for the multipart headers.
					multipartEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
					
					// File parts are added before the text parameters.
					for (String fname : files.keySet()) {
						multipartEntity.addPart(fname, new FileBody(files.get(fname)));
					}
					for (NameValuePair param : params) {
						// Each text part is marked text/plain with UTF-8, so values with non-ASCII
						// characters are encoded as UTF-8.
						multipartEntity.addTextBody(param.getName(), param.getValue(), ContentType.create("text/plain", "UTF-8"));
					}
					
					post.setEntity(multipartEntity.build());
			        HttpResponse response = client.execute(post);
			        HttpEntity entity = response.getEntity();
			        resp = EntityUtils.toString (entity);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// If the request failed, resp is still "" and parsing it fails, so document stays
				// null.
				Document document = null;
		        try {
					document = XmlUtils.stringToDocument(resp);
				} catch (Exception e) {
					System.err.println("Errore nel documento:");
					System.err.println(resp);
				}
				return document;		
			}
		};
	}
	
	private Command<Document> getSimpleCommand() {
		return new Command<Document>() {
			public Document execute() {
				String resp = "";
				try {
					// The same request object is reused; each execute sets its entity again from
					// the current parameters.
					if (params != null) httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			        org.apache.http.HttpResponse response = httpclient.execute(httppost);
			        org.apache.http.HttpEntity entity = response.getEntity();
			        resp = org.apache.http.util.EntityUtils.toString (entity);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Document document = null;
		        try {
					document = XmlUtils.stringToDocument(resp);
				} catch (Exception e) {
					System.err.println("Errore nel documento:");
					System.err.println(resp);
				}
				return document;		
			}
		};
	}

}

/*
 * A GenericTask whose command sends one HTTP POST with URL-encoded form parameters and returns the
 * response body as a String. The client and request are built in the constructor, so parameters
 * added any time before execute are sent.
 */
package it.ap.baseproject.task;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class PostTask extends GenericTask {
	
	private String url;
	private HttpClient httpclient;
    private HttpPost httppost;
    private List<NameValuePair> params;
    
    private boolean verbose = false;
    
    public PostTask setVerbose(boolean b) {
    	this.verbose = b;
    	return this;
    }
    
    public PostTask addParam(String key, String value) {
    	// The list is created on first use; with no parameters the POST is sent with no entity.
    	if (params == null) {
    		this.params = new ArrayList<NameValuePair>();
    	}
    	this.params.add(new BasicNameValuePair(key, value));
    	return this;
    }
	
	public PostTask(String urls) {
		url = urls;
		
		httpclient = new DefaultHttpClient();
        httppost = new HttpPost(url);

		this.command = new Command() {
			public Object execute() {
				String resp = "";
				try {
			        // Parameters are encoded as UTF-8 form data, so a=1 and b=x become "a=1&b=x".
			        if (params != null) httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			        HttpResponse response = httpclient.execute(httppost);
			        HttpEntity entity = response.getEntity();
			        resp = EntityUtils.toString (entity);
			        if (verbose) {
			        	// When verbose is set, the raw body is printed to stdout.
			        	System.out.println(resp);
			        }
				} catch (Exception e) {
					e.printStackTrace();
				}
				return resp;
			}
		};
		
	}

}

package it.ap.baseproject.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import it.ap.baseproject.beans.Bean;

import org.json.JSONObject;

/**
 * Keeps the login flag and the user as JSON in a preferences file named after the package.
 */
public abstract class BaseSessionManager<T extends Bean> {
 
    // Shared Preferences reference
    protected SharedPreferences pref;
   
    // Editor reference for Shared preferences
    protected SharedPreferences.Editor editor;
    
    // Context
    protected Context _context;
   
    // Shared pref mode
    int PRIVATE_MODE = 0;
   
    // All Shared Preferences Keys
    private static final String IS_LOGIN = "IsLoggedIn";
   

    public BaseSessionManager(Context context)
    {
        this._context = context;
        // PRIVATE_MODE is 0, the same value as Context.MODE_PRIVATE.
        this.pref = _context.getSharedPreferences(context.getPackageName(), PRIVATE_MODE);
    }
   
    /**
     * Create login session
     */
    public void createLoginSession(T user){
    	
        // Storing login value as TRUE
    	this.editor = pref.edit();
    	this.editor.putBoolean(IS_LOGIN, true);
        
        // Storing user details in pref
    	try
        {
    		// JSON is indented by 4 spaces. If serialization throws, the login flag is still
    		// committed but USER_JSON is not written.
    		String json = user.getJson().toString(4);
    		this.editor.putString("USER_JSON", json);
    		System.out.println(json);
        }
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}
     
        // commit changes
    	this.editor.commit();
    }   
   
    /**
     * Check login method wil check user login status
     * If false it will redirect user to login page
     * Else won't do anything
     * */
    public void checkLogin()
    {
        // Check login status
        if(!this.isLoggedIn())
        {
        	
            // user is not logged in redirect him to Login Activity
            Intent i = new Intent(_context, getLoginActivity());
            
            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            // Staring Login Activity
            _context.startActivity(i);
        }
       
    }
   
    /**
     * Always returns a bean from getEmptyBean. Its fields are filled only when stored JSON exists
     * and parses.
     */
    public T getUser() {
    	
    	T bean = getEmptyBean();
    	String s = pref.getString("USER_JSON", null);
    	
    	if (s != null)
    	{
    		try
    		{
    			JSONObject o = new JSONObject(s);
    			
    			bean.fill(o);
    		}
    		catch (Exception ex)
    		{
    			ex.printStackTrace();
    		}
    	}
    	
    	return bean;
    }
   
    /**
     * Clear session details
     * */
    public void logoutUser()
    {
        // Clearing all data from Shared Preferences
    	editor = pref.edit();
    	// Clears every key in this preferences file, not only the login keys.
    	editor.clear();
    	editor.commit(); 
    }
   
    /**
     * Quick check for login
     * **/
    // Get Login State
    public boolean isLoggedIn(){
        return pref.getBoolean(IS_LOGIN, false);
    }
    
    public abstract Class getLoginActivity();
    public abstract T getEmptyBean();
}

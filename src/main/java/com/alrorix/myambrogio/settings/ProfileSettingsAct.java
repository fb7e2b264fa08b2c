/*
 * Shows the current user's profile as read-only text and offers logout. It clears showSave before
 * the base onCreate so no save control appears. It then fills name, surname, email and formatted
 * birth date from App.currentUser, and shows yes or no from App.isPro. _logout calls App.logout
 * and then closes the screen.
 */
package com.alrorix.myambrogio.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alrorix.myambrogio.R;
import com.alrorix.myambrogio.bean.User;
import com.alrorix.myambrogio.core.App;

public class ProfileSettingsAct extends SettingsAbstract {

	public void _logout(View v){
		
		App.logout(this);
		finish();
	}

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		showSave = false;

		
		setContentView(R.layout.settings_profile);
		
		super.onCreate(savedInstanceState);
		
		setPageTitle(getString(R.string.settings_profile));
        
		TextView name = (TextView) findViewById(R.id.profile_name);
		TextView surname = (TextView) findViewById(R.id.profile_surname);
		TextView email = (TextView) findViewById(R.id.profile_email);
		TextView pro = (TextView) findViewById(R.id.profile_pro);
		TextView bdate = (TextView) findViewById(R.id.profile_birth_date);
		
		
		
		// App.currentUser must be set when this screen opens; every field below is read from it.
		User user = App.currentUser;
		
		
		
		if(App.isPro(this)){
			
			pro.setText(getString(R.string.yes));
			
		}else{
		
			pro.setText(getString(R.string.no));
		}
		
		
		name.setText(user.getName());
		surname.setText(user.getLastname());
		email.setText(user.getEmail());
		bdate.setText(App.formatDate(user.getBirthDate()));
		
		
	    App.overrideFonts(this,  getWindow().getDecorView().findViewById(android.R.id.content));
        
        
        
    }
	
	
}

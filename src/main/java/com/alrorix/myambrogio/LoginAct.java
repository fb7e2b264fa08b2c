/*
 * Login screen: takes email and password, posts them to the login URL and, when the reply is
 * accepted, stores the user through App.login and opens home. If App.loadSso finds saved
 * credentials, it fills the fields and logs in at once. The reply is handled by onLogin, which the
 * task calls by name.
 */
package com.alrorix.myambrogio;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alrorix.myambrogio.bean.User;
import com.alrorix.myambrogio.core.App;

import it.ap.baseproject.config.ConfigHelper;
import it.ap.baseproject.task.PostXmlTask;
import it.ap.baseproject.task.mask.DialogMask;

import org.jdom2.Document;

public class LoginAct extends CommonAct {

	@Override
	public boolean checkLoginOnResume() {
		return false;
	}

	private EditText password;
	private EditText email;
	private TextView lostPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);

		setPageTitle(getString(R.string.title_login));

		App.overrideFonts(this, getWindow().getDecorView().findViewById(android.R.id.content));

		password = (EditText) findViewById(R.id.txt_password);
		email = (EditText) findViewById(R.id.txt_email);

		lostPassword = (TextView) findViewById(R.id.label_lost_password);
		lostPassword.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		// Saved credentials fill the fields, and _login runs with no view, just as a button tap
		// would.
		if (App.loadSso(this)) {
			email.setText(App.currentUser.getEmail());
			password.setText(App.currentUser.getPassword());
			_login(null);
		}
	}

	public void _lostPassword(View v) {
		String url = "http://www.planner.example/app/lostPasword.php";
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Email is checked before password; an empty field only shows an alert, and no request is
	 * sent.
	 */
	public void _login(View v) {
		if (email.getText().toString().equals(""))
			alert(null, getString(R.string.required_field, getString(R.string.label_email)));
		else if (password.getText().toString().equals(""))
			alert(null, getString(R.string.required_field, getString(R.string.password)));
		else
			new PostXmlTask(App.Config.URL_LOGIN).addParam("password", password.getText().toString()).addParam("email", email.getText().toString())
					.addParam("device_type", "2").setVerbose(App.DEBUG).setMask(new DialogMask(this, getString(R.string.loading_login)))
					.execute(this, "onLogin");
	}

	/**
	 * A null reply or an error reply shows the generic message. Otherwise the "userInfo" child is
	 * read into a User.
	 */
	public void onLogin(Document doc) {
		if (doc == null || isError(doc)) {
			alert(null, getString(R.string.generic_error));
		}
		else {
			User user = (User) ConfigHelper._fillObject(doc.getRootElement().getChild("userInfo"), User.class, this);
			// The password is taken from the field, not from the reply, before the user is passed
			// to App.login.
			user.setPassword(password.getText().toString());
			if (App.login(this, user))
				App.startHome(this);
			else
				alert(null, App.loginError);
		}
	}

}

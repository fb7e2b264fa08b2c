/*
 * Creates a user account from a form with name, surname, email, two password fields and a required
 * checkbox. The form is prefilled from App.fbuser when that is set. _createAccountClick checks the
 * fields in order and shows only the first problem; when all checks pass it posts them to the
 * registration URL, and onRegister receives the reply. After a successful reply, confirming the
 * dialog stores the email and password through App.storeSso and closes the screen.
 */
package com.alrorix.myambrogio;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alrorix.myambrogio.core.App;

import it.ap.baseproject.task.PostXmlTask;
import it.ap.baseproject.task.mask.DialogMask;

import org.jdom2.Document;

public class RegisterAct extends CommonAct {
  private EditText password;
  private EditText password2;
  private EditText email;
  private EditText name;
  private EditText surname;
  private CheckBox second;
  private CheckBox first;
  /**
   * Set from App.fbuser in onCreate and otherwise left null; it is sent as fb_id in either case.
   */
  private String fbid;

  /**
   * Returns false for this screen, which is used before the user has an account.
   */
  @Override
  public boolean checkLoginOnResume() {
    return false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.register);
    setPageTitle(getString(R.string.title_create_account));
    App.overrideFonts(this, getWindow().getDecorView().findViewById(android.R.id.content));

    password = (EditText) findViewById(R.id.txt_password);
    password2 = (EditText) findViewById(R.id.txt_password2);
    email = (EditText) findViewById(R.id.txt_email);
    name = (EditText) findViewById(R.id.txt_name);
    surname = (EditText) findViewById(R.id.txt_surname);

    second = (CheckBox) findViewById(R.id.chk2);
    first = (CheckBox) findViewById(R.id.chk1);

    // The second checkbox is hidden and takes no part in validation.
    second.setVisibility(View.GONE);

    if (App.fbuser != null) {
      fbid = App.fbuser.getId();

      name.setText(App.fbuser.getFirstName());
      surname.setText(App.fbuser.getLastName());
      email.setText((String) App.fbuser.getProperty("email"));

      alert(null, getString(R.string.fb_login_register));
    }
  }

  public void _createAccountClick(View v) {

    // Each else-if stops at the first failing check, so one alert names one field; the two
    // passwords must match exactly and the first checkbox must be ticked.
    if (name.getText().toString().equals(""))
      alert(null, getString(R.string.required_field, getString(R.string.name)));
    else if (surname.getText().toString().equals(""))
      alert(null, getString(R.string.required_field, getString(R.string.surname)));
    else if (email.getText().toString().equals(""))
      alert(null, getString(R.string.required_field, getString(R.string.label_email)));
    else if (password.getText().toString().equals(""))
      alert(null, getString(R.string.required_field, getString(R.string.password)));
    else if (password2.getText().toString().equals(""))
      alert(null, getString(R.string.required_field, getString(R.string.password2)));
    else if (!password2.getText().toString().equals(password.getText().toString()))
      alert(null, getString(R.string.password_match));
    else if (!first.isChecked())
      alert(null, getString(R.string.must_check_1));
    else {

      // device_type : 2
      new PostXmlTask(App.Config.URL_REGISTER)
          .addParam("firstname", name.getText().toString())
          .addParam("lastname", surname.getText().toString())
          .addParam("fb_id", fbid)
          .addParam("device_type", "2") // Android
          .addParam("password", password.getText().toString())
          .addParam("email", email.getText().toString())
          .setMask(new DialogMask(this, getString(R.string.loading_register)))
          .execute(this, "onRegister");
    }
  }

  /**
   * A null document from a failed request and a document that isError flags both give the generic
   * error. The stored credentials are read from the fields when the dialog is clicked, not when
   * the request was sent.
   */
  public void onRegister(Document doc) {
    if (doc == null || isError(doc))
      alert(null, getString(R.string.generic_error));
    else
      alert(null, getString(R.string.registration_ok), getString(R.string.ok),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              App.storeSso(RegisterAct.this, email.getText().toString(), password.getText().toString());
              finish();
            }
          });
  }

}

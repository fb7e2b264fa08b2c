/*
 * Base activity that sets up the shared services its screens use: on create it opens the database,
 * binds the billing service, prepares social sharing with three providers, hides the action bar
 * and shares one location client through App. bindDialog and bindDateDialog keep a field's
 * options, preview and OnChange in tags on the sender view. A click sets currentView and opens a
 * choice or date dialog. The dialog writes the chosen value into currentView's TAG_VALUE and the
 * preview, then calls OnChange. The get and set value methods read or write a field's text and
 * that tag. onResume closes any screen that needs a login when the user is not logged in.
 */
package com.alrorix.myambrogio;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import it.ap.baseproject.adapters.SelectableAdapter;
import com.alrorix.myambrogio.bean.Azienda;
import com.alrorix.myambrogio.core.AmbrogioServiceConnection;
import com.alrorix.myambrogio.core.App;
import com.alrorix.myambrogio.core.DbAdapter;

import it.ap.baseproject.BaseAct;
import it.ap.baseproject.beans.SearchList;
import it.ap.baseproject.beans.Selectable;
import it.ap.baseproject.utils.BooleanUtils;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;
import org.jdom2.Document;

public class CommonAct extends BaseAct implements DialogListener, GooglePlayServicesClient.ConnectionCallbacks,
                                                   GooglePlayServicesClient.OnConnectionFailedListener{
  
  /**
   * The request code passed to startResolutionForResult, so the resolution's result comes back
   * marked with it.
   */
  private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
  protected SocialAuthAdapter socialAdapter;
  /**
   * The position of the last long-pressed row; the delete option acts on this row.
   */
  protected int currentItem;
  protected DbAdapter db;
  protected AmbrogioServiceConnection mServiceConn;
  // True on the activity that built App.locationClient, which is its context and listener.
  private boolean ownsLocationClient;

  /**
   * The first entry of list_context_menu gets id "1", which bindListContextMenu treats as delete;
   * the second gets "0" and does nothing. The array needs at least two entries.
   */
  public SearchList<Selectable> getListContextOptions(){
	  SearchList<Selectable> list = new SearchList<Selectable>();
	  String[] arr= getResources().getStringArray(R.array.list_context_menu);
	  list.add(new Selectable().setName(arr[0]).setId("1"));
	  list.add(new Selectable().setName(arr[1]).setId("0"));
	  return list;
  }
  
  /**
   * Does nothing here; it is called with the long-pressed position when the delete option is
   * picked.
   */
  public void deleteItem(int item){
	  
  }
  
  /**
   * While this returns true, onResume finishes the activity when App.isLogged is false; a screen
   * returns false to stay open without a login.
   */
  public boolean checkLoginOnResume(){
	 return true; 
  }
  
  public SocialAuthAdapter getSocialAdapter(){
    return socialAdapter;
  }

  @Override
  public void onConnected(Bundle dataBundle) {
  }

  @Override
  public void onDisconnected() {
  }
  
  @Override
  protected void onStart() {
    super.onStart();
    // A client released with the activity that built it is built again for this one.
    if (App.locationClient == null) {
      App.locationClient = new LocationClient(this, this, this);
      ownsLocationClient = true;
    }
    // Each start connects a client that is not connected, whether it was built here, in onCreate
    // or by another activity.
    if (!App.locationClient.isConnected())
      App.locationClient.connect();
  }
  
  @Override
  protected void onStop() {
    super.onStop();
  }
  
  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    // Only failures that carry a resolution are handled, by launching the Play services resolution
    // screen; a failure to send that intent is only printed.
    if (connectionResult.hasResolution()) {     
      try {
        connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
        
      } catch (IntentSender.SendIntentException e) {
        e.printStackTrace();
      }
    }
  }  
  
  /**
   * The options go in TAG_DATA and the handler in TAG_ONCHANGE on the list itself, where
   * showDialog reads them. A long press then opens that dialog, and picking the option with id 1
   * deletes the pressed row.
   */
  public void bindListContextMenu(final ListView list){
	  list.setTag(TAG_DATA, getListContextOptions());
	  list.setTag(TAG_ONCHANGE, new OnChange<Selectable>() {
		
		@Override
		public void onChange(Selectable obj) {
			if (obj.getIdInt() == 1){
				deleteItem(currentItem);
			}
			
		}
	});
	  list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position is kept so the delete choice acts on the long-pressed row. Returning
			// false leaves the long click unconsumed. The option is no field value, so no earlier
			// field's currentView takes its id.
			currentItem = position;
			currentView = null;
			showDialog(list,getString(R.string.select));
			return false;
		}
	});
  }

  @Override
  public void onComplete(Bundle values) { 
    
    values.getString("provider");
    // Once authentication completes, the share message is posted as a status and a confirmation
    // alert is shown.
    socialAdapter.updateStatus(getShareMessage(), new MessageListener(), false);
    alert("Share",getString(R.string.share_ok));
  }

  public String getShareMessage() {
    return "MyAmbrogio - link android";
  }

  public void _openSuggests(View v) {
    Intent i = new Intent(this, AziendeAct.class);
    startActivity(i);
  }
  
  public void _openFavorites(View v) {
    startActivity(new Intent(this, PreferitiAct.class));
    // Favorites replaces this screen, while _openSuggests keeps it on the back stack.
    finish();
  }

  @Override
  public void onError(SocialAuthError error) {
    Log.d("ShareButton", "Share error: " + error.getMessage());
  }

  @Override
  public void onCancel() {
    Log.d("ShareButton", "Authentication Cancelled");
  }

  @Override
  public void onBack() {
    Log.d("Share-Button", "Dialog Closed by pressing Back Key");
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    if (checkLoginOnResume()){
    	  if (!App.isLogged(this)) {
		      finish();
		    }
    }
  }
  
  public View getContentView(){
    return getWindow().getDecorView().findViewById(android.R.id.content);
  }
  
  public View.OnClickListener getSettings(){
    return new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        startActivity(new Intent(CommonAct.this, SettingsAct.class));
      }
    };
  }

  /**
   * The whole list travels as an intent extra under "items" for the map screen to read.
   */
  public void openAziendeMap(SearchList<Azienda> list) {
    Intent i = new Intent(this, MapAct.class);
    i.putExtra("items", list);
    startActivity(i);
  }
  
  public View.OnClickListener getFinish(){
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        CommonAct.this.finish();
      }
    };
  }
  
  @Override
  protected void showDateDialog(View v){
    // The date dialog also shows the time and formats with formatDatetime; showTimeDialog shows
    // only the time picker.
    showDateDialog(v, true,true);
  }
  
  @Override
  protected void showTimeDialog(View v){
    showDateDialog(v, false,true);
  }
  
  @SuppressLint("NewApi")
  protected void showDateDialog(View v, final boolean showDate, final boolean showTime){
    // Preview and OnChange come from tags set by bindDateDialog. The save handler writes into
    // currentView, so the caller must set it first, as bindDateDialog's click listener does.
    final TextView preview = (TextView) v.getTag(TAG_PREVIEW);
    currentDialog = new Dialog(this);
    final OnChange onChange = (OnChange) v.getTag(TAG_ONCHANGE);
    View view = getLayoutInflater().inflate(R.layout.date_dialog, null);
    final DatePicker dpicker = (DatePicker) view.findViewById(R.id.datePicker1);
    final TimePicker tpicker = (TimePicker) view.findViewById(R.id.timePicker1);
    
    int i = Build.VERSION.SDK_INT;
    // hide the calendar view where the platform supports it
    try {
      // The method is looked up by reflection, so a platform without it just skips this step; any
      // exception is swallowed.
      Method m = dpicker.getClass().getMethod("setCalendarViewShown",boolean.class);
      m.invoke(dpicker, false);
    } catch (Exception e) {}
    
    final Button save = (Button) view.findViewById(R.id.btn_save);
    Button cancel = (Button) view.findViewById(R.id.btn_cancel);
    Date val = ((Date) v.getTag(TAG_VALUE));
    Calendar c = Calendar.getInstance();
    tpicker.setIs24HourView(true);
    // With no stored date, the pickers start at the next full hour: 14:37 has its minutes zeroed
    // and one hour added, giving 15:00.
    if (val!=null){
      c.setTime(val);
    }else{
      c.set(Calendar.MINUTE, 0);
      c.add(Calendar.HOUR,1);
    }
    dpicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),null);
    tpicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
    tpicker.setCurrentMinute(c.get(Calendar.MINUTE));
    
    App.visible(dpicker, showDate);
    App.visible(tpicker, showTime);
    App.visible(view.findViewById(R.id.header_date), showDate);
    App.visible(view.findViewById(R.id.header_time), showTime);    
        
    cancel.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        currentDialog.dismiss();
      }
    });
  
    save.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        // This starts from the current time and overwrites the date, hour and minute from the
        // pickers. With the date picker hidden, it still holds the date from init, so that date is
        // kept.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, dpicker.getYear());
        c.set(Calendar.MONTH, dpicker.getMonth());
        c.set(Calendar.DATE, dpicker.getDayOfMonth());
        c.set(Calendar.HOUR_OF_DAY, tpicker.getCurrentHour());
        c.set(Calendar.MINUTE, tpicker.getCurrentMinute());
        Date d = c.getTime();
        // The format follows which pickers are shown. If neither is shown the preview is left as
        // it was, but the date is still stored.
        if (showDate && showTime ){
        	          preview.setText(App.formatDatetime(d));
        }else if (showTime){
        	preview.setText(App.formatTime(d));
        }else if (showDate){
        	       preview.setText(App.formatDate(d));
        }
        // The date goes on currentView, the field that opened the dialog, not on v, which here is
        // the save button.
        currentView.setTag(TAG_VALUE, d);
        currentDialog.dismiss();
        if (onChange!=null){
          onChange.onChange(new Selectable().setExtraDate(d));
        }
      }
    });
    currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    currentDialog.setContentView(view);
    App.overrideFonts(this, view);

    currentDialog.show();
  }
  
  @Override
  protected void bindDateDialog(int senderRes, int previewRes, final OnChange onChange){
    // showDateDialog reads these tags back from the sender. The click sets currentView so the
    // saved date lands on this field.
    final View sender = findViewById(senderRes);
    final TextView preview = (TextView) findViewById(previewRes);
    sender.setTag(TAG_ONCHANGE, onChange);
    sender.setTag(TAG_PREVIEW, preview);
    sender.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          currentView = sender;
          showDateDialog(v);
        }
      });
  }


    
  @Override
  protected void showDialog(final View v,String title){
    // Data, preview and OnChange come from the tags that bindDialog or bindListContextMenu put on
    // v; the list menu sets no preview, so it is null there.
    final List<Selectable> data = (List<Selectable>) v.getTag(TAG_DATA);
    final TextView preview = (TextView) v.getTag(TAG_PREVIEW);
    final OnChange onChange = (OnChange) v.getTag(TAG_ONCHANGE);
    Dialog dialog = new Dialog(this);
    View view = getLayoutInflater().inflate(R.layout.dialog, null);
    ((TextView)view.findViewById(R.id.dialog_title)).setText(R.string.title_selection);
    final ListView lv = (ListView) view.findViewById(R.id.listView1);
    SelectableAdapter clad = new SelectableAdapter(this, 
                                                        R.layout.row_selectable, data);
    lv.setAdapter(clad);

    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Selectable s = data.get(position);
        if (preview!=null){
          preview.setText(s.getText());
        }
        if (currentView!=null){
          // The chosen id is stored as the field's value, which getStringValue returns for views
          // that are not text views.
          currentView.setTag(TAG_VALUE, s.getId());
        }
        if (onChange!=null){
          onChange.onChange(s);
        }
        // currentDialog is assigned this dialog right after show, before any row can be clicked.
        currentDialog.dismiss();
      }
    });
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(view);
    App.overrideFonts(this, view);
    dialog.show();
    // Kept so the item click handler can dismiss the dialog.
    currentDialog = dialog;
  }
  
  @Override
  protected void bindDialog(int senderRes, int previewRes, final List data, final OnChange onChange){
    final View sender = findViewById(senderRes);
    final TextView preview = (TextView) findViewById(previewRes);
    sender.setTag(TAG_DATA, data);
    sender.setTag(TAG_ONCHANGE, onChange);
    sender.setTag(TAG_PREVIEW, preview);
    sender.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          currentView = sender;
          showDialog(v,"");
        }
      });
  } 
  
  @Override
  protected Date getDateValue(int res) {
    View v = findViewById(res);
    // Null when the view is missing or holds no stored value.
    return v!=null?(v.getTag(TAG_VALUE)!=null?(Date) v.getTag(TAG_VALUE):null):null;
  }

  @Override
  protected String getStringValue(int res) {
    View v = findViewById(res);
    // A text view returns its text. Any other view returns the string in TAG_VALUE, or an empty
    // string when the view or the tag is absent.
    return v instanceof TextView ? ((TextView)v).getText().toString() :
              v instanceof EditText ? ((EditText)v).getText().toString() :
              (((v!=null)&&(v.getTag(TAG_VALUE)!=null))?((String) v.getTag(TAG_VALUE)):"");
  }
  
  @Override
  protected void setStringValue(int res, String s) {
    View v = findViewById(res);
    // Both the text and the tag are set, so either getter path finds the value.
    if (v instanceof TextView){
      ((TextView)v).setText(s);
    }
    if (v instanceof EditText){
      ((EditText)v).setText(s);
    }
    if (v!=null){
      v.setTag(TAG_VALUE, s);
    }
  }
  
  @Override
  protected void setDateValue(int res, Date s) {
    View v = findViewById(res);
    // Text views show Date.toString here, not the App date formats the dialog uses.
    if (v instanceof TextView){
      ((TextView)v).setText(s.toString());
    }
    if (v instanceof EditText){
      ((EditText)v).setText(s.toString());
    }
    if (v!=null){
      v.setTag(TAG_VALUE, s);
    }
  }
  
  @Override
  public boolean hasExtra(String id) {
    // getExtras is null when the intent carries no extras, and that counts as not present.
    return (getIntent().getExtras() != null) &&
           (getIntent().getExtras().containsKey(id));
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // One location client is shared through App. The activity that builds and connects it is its
    // context and listener and releases it at destroy; onStart builds or reconnects it when needed.
    if (App.locationClient == null) {
      App.locationClient = new LocationClient(this,this, this);
      App.locationClient.connect();
      ownsLocationClient = true;
    }
    // The shared client is set up before the base class's onCreate runs.
    super.onCreate(savedInstanceState);
    // The database stays open for the activity's life and is closed in onDestroy.
    db = new DbAdapter(this);
    db.open();

    mServiceConn = new AmbrogioServiceConnection();
    Intent serviceIntent =
        new Intent("com.android.vending.billing.InAppBillingService.BIND");
    // The connection is unbound in onDestroy only once it has received a service.
    bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    
    // Sharing offers Facebook, Twitter and Google+, each with its own icon; onComplete, onError,
    // onCancel and onBack receive the outcome.
    socialAdapter = new SocialAuthAdapter(this);
    socialAdapter.setTitleVisible(false);
    socialAdapter.addProvider(SocialAuthAdapter.Provider.FACEBOOK, R.drawable.facebook);
    socialAdapter.addProvider(SocialAuthAdapter.Provider.TWITTER, R.drawable.twitter);
    socialAdapter.addProvider(SocialAuthAdapter.Provider.GOOGLEPLUS, R.drawable.googleplus);


    getSupportActionBar().hide();
    
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    
    if(mServiceConn!=null && mServiceConn.getService()!=null){
      unbindService(mServiceConn);
    }
    
    db.close();

    // The shared location client would call back this destroyed activity: it goes with it.
    if (ownsLocationClient) {
      App.locationClient.disconnect();
      App.locationClient = null;
    }
  }
  
  /**
   * Returns true unless the root has a "success" child whose text BooleanUtils reads as true; a
   * null document or a missing child both count as an error.
   */
  public boolean isError(Document doc) {
    boolean flag = true;
    if(doc!=null){
      String suc = doc.getRootElement().getChildText("success");
      if(suc!=null && BooleanUtils.toBoolean(suc)) flag=false;
    }
    return flag;
   }
  
  public void setPageTitle(String s){
    TextView t = (TextView) findViewById(R.id.page_title);
    if(t!=null) t.setText(s);
  }

  @Override
  public void alert(String title,String text) {
    alert(title, text, "Ok", null);
  }
  
  @Override
  public void confirm(String title,String text, String btnText1,String btnText2,
                      DialogInterface.OnClickListener listener1,
                      DialogInterface.OnClickListener listener2) {
    // A null or empty title is replaced by the warning string; alert below does the same.
    String s = (title==null || title.equals(""))?getString(R.string.warning):title;
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(s);
    builder.setMessage(text);
    builder.setPositiveButton(btnText1, listener1);
    builder.setNegativeButton(btnText2,listener2); 
    builder.setCancelable(true);
    AlertDialog alert = builder.create();

    alert.show();
  }
  
  @Override
  public void alert(String title,String text, String btnText, DialogInterface.OnClickListener listener) {
    String s = (title==null || title.equals(""))?getString(R.string.warning):title;
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(s);
    builder.setMessage(text);
    builder.setCancelable(true);
    AlertDialog alert = builder.create();
    // With a null btnText the dialog has no button and closes only by being cancelled.
    if (btnText!=null){
      alert.setButton(btnText, listener);
    }
    alert.show();
  }
  
  /**
   * Shows a dialog handed in through setDialog, which onCreateDialog returns. setDialog must be
   * called before the fragment is shown, or null is returned.
   */
  public static class ErrorDialogFragment extends DialogFragment {
    // Global field to contain the error dialog
    private Dialog mDialog;
    // Default constructor. Sets the dialog field to null
    public ErrorDialogFragment() {
      super();
      mDialog = null;
    }
    // Set the dialog to display
    public void setDialog(Dialog dialog) {
      mDialog = dialog;
    }
    // Return a Dialog to the DialogFragment.
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      return mDialog;
    }
  }
  
}

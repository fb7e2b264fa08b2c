/*
 * Lets the user upgrade to the pro version, either by an in-app purchase or by redeeming a code
 * with a server. onCreate clears showSave before the base onCreate, so no save button is added; a
 * user who is already pro sees a notice and the screen closes. _buy looks up the upgrade item
 * through the billing service and starts its purchase flow with request code 1001, which
 * onActivityResult matches before activating the account through App.activatePlusVersion. _buyCode
 * posts the typed code, and the reply reaches _checkActivation by name. Both success paths end in
 * activationOk.
 */
package com.alrorix.myambrogio.settings;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.alrorix.myambrogio.R;
import com.alrorix.myambrogio.core.App;

import it.ap.baseproject.task.PostXmlTask;
import it.ap.baseproject.task.TaskCallback;
import it.ap.baseproject.task.mask.DialogMask;

import java.util.ArrayList;

import org.jdom2.Document;
import org.json.JSONException;
import org.json.JSONObject;

public class ProSettingsAct extends SettingsAbstract {



	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// showSave must be set before super.onCreate, because the base class reads it there to
		// decide whether to add the save control.
		showSave = false;

		
		// The layout is set before super.onCreate so the base class can find content_layout and
		// the content view when it runs.
		setContentView(R.layout.settings_pro);
		
		super.onCreate(savedInstanceState);
		
		
		// For an already-pro user, dismissing the notice closes the screen.
		if(App.isPro(this)){
			
			alert(null,  getString(R.string.buy_code_was_ok), getString(R.string.ok), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					finish();
				}
			});
		
		
		}else{
		
		
			setPageTitle(getString(R.string.settings_pro));

		    App.overrideFonts(this,  getWindow().getDecorView().findViewById(android.R.id.content));
		
		
		}
        
        
        
    }
	
	public void _buy(View v){
		
		ArrayList<String> skuList = new ArrayList<String> ();
		skuList.add(App.BILLING_ITEM_UPGRADE);
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		
		
		try {
			
			
			// Any failure here, such as a billing or JSON error, or a missing buy intent, is
			// caught below and only printed, so the tap then has no visible effect.
			Bundle skuDetails = mServiceConn.getService().getSkuDetails(3, getPackageName(), "inapp", querySkus);

			int response = skuDetails.getInt("RESPONSE_CODE");
			if (response == 0) {
			    ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
			        
			    for (String thisResponse : responseList) {
			    	
			        JSONObject object = new JSONObject(thisResponse);
			        String sku = object.getString("productId");
			        // Only the details entry whose productId is the upgrade item starts a
			        // purchase; request code 1001 is what onActivityResult checks for.
			        if (sku.equals(App.BILLING_ITEM_UPGRADE)) {
			        	
			        	 Bundle buyIntentBundle = mServiceConn.getService().getBuyIntent(3, getPackageName(), sku, "inapp", App.developerPayload);
			        	 PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			        	 startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
			         
			        }
			    }

			}
			
			
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes, and results other than RESULT_OK, are ignored without any message
		// to the user.
		if (requestCode == 1001) {           
		    int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
		    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		    String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

		    if (resultCode == RESULT_OK) {
		        
		    	
		        try {
		            // Purchase data without a readable productId throws JSONException, which shows
		            // the parse-failure alert and skips activation.
		            JSONObject jo = new JSONObject(purchaseData);
		            String sku = jo.getString("productId");
		            
		            
		            // Activation is a server call whose callback checks the returned document with
		            // isSuccess.
		            App.activatePlusVersion(new TaskCallback<Document>() {
						@Override
						public void callback(Document o) {
							
							if(isSuccess(o)){
								
								activationOk();
								
							}else{
								
								alert("", "Failed to activate profile. Please contact support");
								
								
							}
						}
					});
		            
		            
		            
		        }
		        catch (JSONException e) {
		            alert("", "Failed to parse purchase data.");
		            e.printStackTrace();
		        }		    
		        

		    }
		}
		
	}
	
	
	/**
	 * The pro flag on App.currentUser is set only when the user taps OK, just before the screen
	 * closes.
	 */
	private void activationOk(){
		
		alert(null,  getString(R.string.buy_code_ok), getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				App.currentUser.setPro(true);
				finish();
			}
		});
	}
	
	/**
	 * PostXmlTask calls this method by the name "_checkActivation" given in _buyCode, so renaming
	 * it breaks code activation. On error, a non-null reply shows the text of its msg child, and a
	 * null reply shows the generic error string.
	 */
	public void _checkActivation(Document doc){
		
		
		if(isError(doc)){
			
			if(doc != null){
				
				alert("", doc.getRootElement().getChildText("msg"));
			}else{
			
				alert("", getString(R.string.generic_error));
			}
			
		}else{
			
				activationOk();
		}
	}
	
	public void _buyCode(View v){
			
		
		 // The field is final so the OK listener can read its text when the button is tapped.
		 final EditText input = new EditText(this); 
		 
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.buy_code))
		.setMessage(getString(R.string.buy_code_input_msg))
		.setView(input)
		.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog,int whichButton) {
		
			Editable value = input.getText(); 
		
			// The code is sent exactly as typed, even when empty, together with the current user's
			// id. The request runs asynchronously behind a loading dialog.
			new PostXmlTask(App.Config.URL_ACTIVE_CODE)
			.addParam("user_id", "" + App.currentUser.getId())
			.addParam("code", value.toString())
			.setMask(new DialogMask(ProSettingsAct.this, getString(R.string.loading)))
			.setAsync(true).execute(ProSettingsAct.this, "_checkActivation");
			
			
				
			
		}
		})
		.setNegativeButton(getString(R.string.cancel),
		new DialogInterface.OnClickListener() {
		 // Cancel only dismisses the dialog; nothing is sent.
		 public void onClick(DialogInterface dialog, int whichButton) {
		  
		
		 }
		}).show();
		
	}
	
	public void _finish(View v){
		finish();
	}

}

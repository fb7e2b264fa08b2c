/*
 * Generic base fragment where S is the activity type that getAct casts getActivity() to without a
 * runtime check, so a wrong S fails only where the result is used. The view-lookup helpers search
 * the view field, which must be assigned before any of them is called.
 */
package it.ap.baseproject;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BaseFragment<S> extends Fragment{
	
	@SuppressWarnings("unchecked")
	public S getAct(){
		return (S) getActivity();
	}
	
	protected S app;
	protected View view;
	protected View findViewById(int id){
		return view.findViewById(id);
	}
	
	protected TextView getTextView(int res) {
		return (TextView) findViewById(res);
	}

	protected TextView getEditTextView(int res) {
		return (EditText) findViewById(res);
	}

	protected LinearLayout getLinear(int res) {
		return (LinearLayout) findViewById(res);
	}
	
	protected Button getButton(int res) {
		return (Button) findViewById(res);
	}

	protected ImageView getImageView(int res) {
		return (ImageView) findViewById(res);
	}

}

/*
 * A form field that uses the select layout instead of the text layout, while its label, value and
 * focus handling match FormField.
 */
package it.ap.baseproject.form;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import it.ap.baseproject.Inflatable;
import it.ap.baseproject.R;

public class SelectField extends FormField implements Inflatable {
	
	public SelectField() {
		super();
		// Runs after the superclass sets its default layout and replaces it. A later
		// setConvertViewR call still overrides it.
		convertViewR = R.layout.form_field_select;
	}

	@Override
	public String getValue() {
		return textInput.getText() != null ? textInput.getText().toString().trim() : "";
	}
	
	@Override
	public void onPostAdd() {
		super.onPostAdd();
	}

	@Override
	public View getView(LayoutInflater inflater) {
		View v = inflater.inflate(convertViewR, null);
		
		TextView label = (TextView) v.findViewById(R.id.form_field_text_label);
		textInput = (EditText) v.findViewById(R.id.form_field_text_input);

		label.setText(this.label+(this.required ? " *" : "") );
		
        return v;
	}
	

}

/*
 * A text form field that inflates its layout, keeps the EditText found there and reads or writes
 * its value through it. Setters return this so calls can be chained. getView must run before
 * getValue, setValue or onPostAdd, because only getView assigns textInput. onPostAdd sets the
 * keyboard action to next or done from the last flag, and gives focus to the field marked first.
 */
package it.ap.baseproject.form;

import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import it.ap.baseproject.Inflatable;
import it.ap.baseproject.R;

public class FormField implements Inflatable {

	protected String label;
	protected String name;
	protected EditText textInput;
	protected boolean required;
	protected boolean last;
	protected boolean first;
	/**
	 * getView inflates this layout resource. Subclasses and setConvertViewR can replace it, but
	 * the layout must contain the label and input ids that getView looks up.
	 */
	protected int convertViewR = R.layout.form_field_text;
	
	public String getValue() {
		// The text is trimmed, so input of only spaces gives "", which FormInflater.validate
		// counts as empty.
		return textInput.getText() != null ? textInput.getText().toString().trim() : "";
	}
	
	public FormField setFirst(boolean first) {
		this.first = first;
		return this;
	}
	
	public boolean isFirst() {
		return first;
	}
	
	public FormField setLast(boolean last) {
		this.last = last;
		return this;
	}
	
	public boolean isLast() {
		return last;
	}	
	
	public FormField setConvertViewR(int r) {
		this.convertViewR = r;
		return this;
	}
	
	public FormField setLabel(String label) {
		this.label = label;
		return this;
	}
	
	public FormField setRequired(boolean required) {
		this.required = required;
		return this;
	}
	
	public FormField setName(String name) {
		this.name = name;
		return this;
	}
	
	public boolean isRequired() {
		return this.required;
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getLabel() {
		return this.label;
	}

	public void setValue(Object value) {
		// A null value leaves the current text unchanged. Any other value must be a String, or the
		// cast throws.
		if (value != null) textInput.setText((String) value);
	}
	
	@Override
	public void onPostAdd() {
		if (!last) {
			textInput.setImeActionLabel("next", EditorInfo.IME_ACTION_NEXT);
		} else {
			textInput.setImeActionLabel("done", EditorInfo.IME_ACTION_DONE);
		}
		if (first) {
			textInput.requestFocus();
		}
	}

	@Override
	public View getView(LayoutInflater inflater) {
		View v = inflater.inflate(convertViewR, null);
		
		TextView label = (TextView) v.findViewById(R.id.form_field_text_label);
		textInput = (EditText) v.findViewById(R.id.form_field_text_input);

		// A required field shows its label followed by " *", so "Name" becomes "Name *".
		label.setText(this.label+(this.required ? " *" : "") );
		
        return v;
	}
	

}

/*
 * Builds a form from FormFields, copies bean properties into it by field name, checks required
 * fields and builds a new bean from the field values. addField puts each field in mFields, which
 * handles values, and in the inherited mChildren list.
 */
package it.ap.baseproject.form;

import android.content.Context;
import android.view.ViewGroup;

import it.ap.baseproject.BaseInflater;
import it.ap.baseproject.R;
import it.ap.baseproject.beans.Bean;
import it.ap.baseproject.beans.SearchList;
import it.ap.baseproject.utils.ReflectUtils;

import java.util.HashMap;

public class FormInflater<T extends Bean> extends BaseInflater {

	protected SearchList<FormField> mFields = new SearchList<FormField>();
	protected String error;
	
	public BaseInflater addField(FormField f) {
		this.mFields.add(f);
		mChildren.add(f);
		return this;
	}
	
	public FormInflater<T> setBean(T bean) {
		for (FormField field : mFields) {
			// Reflection reads the bean property with the same name as the field. Null values are
			// skipped, so those fields keep their current text.
			Object val = ReflectUtils.getFieldValue(field.getName(), bean);
			if (val != null) set(field.getName(), val);
		}
        return this;
	}
	
	public String getError() {
		return error;
	}
	
	public FormInflater(Context c, ViewGroup parent) {
		super(c, parent);
	}

	@SuppressWarnings("unchecked")
	public T getBean(Class<? extends Bean> beanClass) {
		T res = null;
		try {
			res = (T) beanClass.newInstance();
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The map is keyed by field name and holds trimmed strings. If two fields share a
			// name, the later field's value wins.
			for (FormField field : mFields) map.put(field.getName(), field.getValue());
			// Any exception is printed. If newInstance failed the result is null; if fill failed
			// the result is the new, possibly partly filled, bean.
			res.fill(map);
		} catch (Exception e) {e.printStackTrace();}
		return res;
	}
	
	public FormInflater<T> set(String name, Object value) {
		for (FormField f : mFields) {
			// Every field with a matching name gets the value, not only the first.
			if (f.getName().equals(name)) f.setValue(value);
		}
		return this;
	}
	
	public boolean validate() {
		for (FormField f : mFields) {
			// Checks fields in the order they were added and stops at the first required field
			// that is empty; error then holds the message built from that field's label.
			if (f.isRequired() && f.getValue().equals("")) {
				error = mContext.getString(R.string.error_required_field, f.getLabel());
				return false;
			}
		}
		return true;
	}

	

}

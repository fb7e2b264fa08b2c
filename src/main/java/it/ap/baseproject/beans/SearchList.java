/*
 * ArrayList that finds and filters its elements by the value of a named field, read through
 * ReflectUtils.getFieldValue. search returns the first matching element or null. The filter
 * methods each build a new SearchList and leave this one unchanged.
 */
package it.ap.baseproject.beans;

import it.ap.baseproject.utils.ReflectUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchList<T1> extends ArrayList<T1> implements Serializable

{
	static final long serialVersionUID = 5363909962789947866L;

	@SuppressWarnings("unchecked")
    public T1 search(String field,Object value)
	{
		for (int i=0;i<this.size();i++) {
			Object o=this.get(i);
			Object val=ReflectUtils.getFieldValue(field,o);
			// Matching uses equals, so types must agree: an Integer 5 field does not match a Long
			// 5 argument.
			if (val!=null&&val.equals(value))
				{
					return (T1) o;
				}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
    public SearchList<T1> filterEqual(String field,Object value)
	{
		SearchList<T1> res=new SearchList<T1>();
		for (int i=0;i<this.size();i++) {
			T1 o=this.get(i);
			Object val=ReflectUtils.getFieldValue(field,o);
			if (val!=null&&val.equals(value))
				{
					res.add(o);
				}
		}
		return res;
	}

	@SuppressWarnings("unchecked")
    public SearchList<T1> filterNotEqual(String field,Object value)
	{
		SearchList<T1> res=new SearchList<T1>();
		for (int i=0;i<this.size();i++) {
			T1 o=this.get(i);
			Object val=ReflectUtils.getFieldValue(field,o);
			// Elements whose field value is null count as not equal and are included.
			if (val==null||!val.equals(value))
				{
					res.add(o);
				}
		}
		return res;
	}

    @SuppressWarnings("unchecked")
    public SearchList<T1> filterLike(String field, Object value) {
        SearchList<T1> res = new SearchList<T1>();
        for (int i = 0; i < this.size(); i++) {
            T1 o = this.get(i);
            Object val = ReflectUtils.getFieldValue(field, o);
            // Case-insensitive substring test on both values' toString() results. Example: a field
            // value of "Rome" matches the argument "ro", because "rome".indexOf("ro") is 0.
            if (val != null && val.toString().toLowerCase().indexOf(value.toString().toLowerCase()) != -1) {
                res.add(o);
            }
        }
        return res;
    }

}

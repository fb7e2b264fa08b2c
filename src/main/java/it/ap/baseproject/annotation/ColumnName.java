/*
 * Runtime field annotation whose name replaces the key Bean.getMap would otherwise derive for that
 * field.
 */
package it.ap.baseproject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value={ElementType.FIELD})
@Retention(value=RetentionPolicy.RUNTIME)
public @interface ColumnName {
	public String name();
}

/*
 * Runtime field marker; Bean.getMap skips any field carrying it, so it reaches neither
 * ContentValues nor JSON output.
 */
package it.ap.baseproject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value={ElementType.FIELD})
@Retention(value=RetentionPolicy.RUNTIME)
public @interface IgnoreInsert {
}

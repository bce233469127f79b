/*
 * Runtime-retained field annotation whose value holds a date format pattern and defaults to the
 * empty string.
 */
package my.dao.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DateFormat {
  /**
   * 日期格式
   * 
   * @return
   */
  String value() default "";
}

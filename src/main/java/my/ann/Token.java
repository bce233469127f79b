/*
 * Runtime marker for methods whose string value defaults to empty when omitted.
 */
package my.ann;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD  })
@Retention(RetentionPolicy.RUNTIME)  
public @interface Token {
    String value() default "";
}

/*
 * Runtime marker for classes and interfaces that carries a required string value.
 */
package my.ann;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE  })
@Retention(RetentionPolicy.RUNTIME)  
public @interface Menu {
    String value();
}

/*
 * Runtime marker for methods that carries a required string value readable through reflection.
 */
package my.ann;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD  })
@Retention(RetentionPolicy.RUNTIME)  
public @interface Action {
    public String value();
}

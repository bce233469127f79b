/*
 * Runtime-retained field marker with an optional string value that defaults to empty.
 */
package my.dao.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标识名称字段
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Name {

  String value() default "";// 字段名字的注释
}

/*
 * Class-level annotation kept at runtime; its value array has no default, so every use must supply
 * it.
 */
package my.dao.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 定义主键字段
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface PK {

  String[] value();// 主键，可以为多个数组为主键
}

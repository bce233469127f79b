/*
 * Runtime-retained annotation naming the database column a field maps to, with the column type
 * defaulting to STRING.
 */
package my.dao.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import my.dao.mapping.ColumnType;

/**
 * 字段对应的数据库列
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
  String value();// 列名

  ColumnType type() default ColumnType.STRING;
}

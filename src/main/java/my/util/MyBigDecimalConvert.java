/*
 * Commons BeanUtils number converter whose default type is BigDecimal and which accepts decimals.
 * A null value, or one whose string form is empty, yields null before the standard conversion
 * runs.
 */
package my.util;

import java.math.BigDecimal;

import org.apache.commons.beanutils.converters.NumberConverter;

public class MyBigDecimalConvert  extends NumberConverter{
	public MyBigDecimalConvert() {
		super(true);
	}
	protected Class getDefaultType() {
		return BigDecimal.class;
	}
	 public Object convert(Class type,Object value) { 
		 if (value != null) {
			 String v = "";
             if (value instanceof String) {
                 v = (String) value;
             } else {
             	v=value.toString();
             }
             // Example: "" yields null, while " " and "1.5" both go on to super.convert.
             if (v.length() == 0) {
                 return null;
             }
		 }else{
			 if (value == null) {
                 return null;
             }
		 }
		 return super.convert(type, value);
	 }
}

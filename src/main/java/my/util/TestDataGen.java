/*
 * Creates a test instance of a mapped class through its no-arg constructor. Each declared field
 * that has a FieldMapping is filled with a fixed sample value. Superclass fields, unmapped fields
 * and mapped fields of types not handled below keep their defaults.
 */
package my.util;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import my.dao.mapping.FieldMapping;
import my.dao.mapping.FieldType;
import my.dao.mapping.MappingInfo;
import my.dao.mapping.MappingInfoHolder;

public class TestDataGen {

	public static <T> T gen(Class<T> cls, String endwith)
			throws IllegalArgumentException, IllegalAccessException {
		MappingInfo infos = MappingInfoHolder.get(cls);
		T t = null;
		// If instantiation fails, its cause is thrown.
		try {
			t = cls.newInstance();
		} catch (InstantiationException e1) {
			e1.printStackTrace();
			// An InstantiationException is wrapped in IllegalArgumentException, while an
			// IllegalAccessException is rethrown unchanged.
			throw new IllegalArgumentException(e1);
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
			throw e1;
		}
		
		for (Field field : cls.getDeclaredFields()) {
			FieldMapping mapping = infos.getByField(field.getName());
			if (mapping != null) {
				field.setAccessible(true);
				// A date format takes priority: the field receives the current time formatted as a
				// String, so that field must be of type String.
				if (mapping.getDateFormat() != null
						&& mapping.getDateFormat().length() > 0) {
					SimpleDateFormat sdf = new SimpleDateFormat(
							mapping.getDateFormat());
					field.set(t, sdf.format(new Date()));
				} else {
					if (mapping.getFieldType() == FieldType.STRING) {
						// Example: with endwith 01, a key field named usernm becomes L01 and one
						// named code becomes code01.
						if (mapping.isPk()) {
							if(field.getName().endsWith("nm")){
								field.set(t, "L" + endwith);
							}else{
								field.set(t, field.getName() + endwith);
							}
						} else {
							field.set(t, "0");
						}
					} else if (field.getType() == long.class
							|| field.getType() == Long.class) {
						field.set(t, Long.valueOf(1));
					} else if (field.getType() == int.class
							|| field.getType() == Integer.class) {
						field.set(t, Integer.valueOf(1));
					} else if (field.getType() == Double.class
							|| field.getType()==double.class) {
						field.set(t, Double.valueOf(1));
					} else if (field.getType() == Float.class
							|| field.getType()==float.class) {
						field.set(t, Float.valueOf("1"));
					} else if (field.getType() == BigDecimal.class) {
						field.set(t, new BigDecimal(1));
					}
					else if(field.getType()==byte[].class){
						field.set(t, "test".getBytes());
					}
					else if(field.getType()==Boolean.class){
						field.set(t, false);
					}
				}
			}
		}
		return t;
	}

	public static void main(String[] args) throws IllegalArgumentException,IllegalAccessException {
	}
}

/*
 * Builds a sample instance of a mapped class by reflection, filling each declared field that has a
 * mapping in MappingInfoHolder with a fixed value chosen by its date format, its mapped type or
 * its Java type. The endwith suffix makes string primary keys differ between calls.
 */
package my.dao.utils;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import my.dao.mapping.FieldMapping;
import my.dao.mapping.FieldType;
import my.dao.mapping.MappingInfo;
import my.dao.mapping.MappingInfoHolder;

public class TestDataGen {

    public static <T> T gen(Class<T> cls, String endwith) throws IllegalArgumentException, IllegalAccessException {

        MappingInfo infos = MappingInfoHolder.get(cls);
        T t = null;
        try {
            // Needs a reachable no-argument constructor; an InstantiationException is rethrown as
            // IllegalArgumentException.
            t = cls.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw e;
        }
        // Only fields declared on cls itself are visited, not inherited ones, and fields without a
        // mapping keep their default value.
        for (Field field : cls.getDeclaredFields()) {
            FieldMapping mapping = infos.getByField(field.getName());
            if (mapping == null) {
                continue;
            }
            field.setAccessible(true);
            // A non-empty date format wins over every type check and stores the current time as
            // formatted text, e.g. pattern yyyyMMdd gives that day's eight-digit string.
            if (mapping.getDateFormat() != null && mapping.getDateFormat().length() > 0) {
                SimpleDateFormat sdf = new SimpleDateFormat(mapping.getDateFormat());
                field.set(t, sdf.format(new Date()));
            } else if (mapping.getFieldType() == FieldType.STRING) {
                if (mapping.isPk()) {
                    // With endwith "01", a key field named usernm gets "L01" and one named id gets
                    // "id01".
                    if (field.getName().endsWith("nm")) {
                        field.set(t, "L" + endwith);
                    } else {
                        field.set(t, field.getName() + endwith);
                    }
                } else {
                    field.set(t, "0");
                }
            } else if (field.getType() == long.class || field.getType() == Long.class) {
                field.set(t, 1l);
            } else if (field.getType() == int.class || field.getType() == Integer.class) {
                field.set(t, 1);
            } else if (field.getType() == Double.class || field.getType() == double.class) {
                field.set(t, 1.0D);
            } else if (field.getType() == Float.class || field.getType() == float.class) {
                field.set(t, 1.0F);
            } else if (field.getType() == BigDecimal.class) {
                field.set(t, new BigDecimal(1));
            } else if (field.getType() == byte[].class) {
                field.set(t, "test".getBytes());
            } else if (field.getType() == Boolean.class) {
                field.set(t, false);
            }

        }

        return t;
    }

    public static void main(String[] args) throws IllegalArgumentException, IllegalAccessException {
    }
}

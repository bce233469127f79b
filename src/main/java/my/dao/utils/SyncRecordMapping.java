/*
 * Maps the current row of a ResultSet to a Record keyed by each column label in lower case,
 * converting values to text or bytes by column type. Dates and timestamps become yyyy-MM-dd
 * HH:mm:ss strings, CLOB and BLOB contents are read whole, raw byte arrays are kept as they are,
 * and anything else is stored through toString.
 */
package my.dao.utils;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.SimpleDateFormat;

public class SyncRecordMapping implements ResultMapping<Record> {

    @Override
    public Record map(ResultSet rs) throws Exception {

        Record map = new Record();

        // A new formatter is made per call, so no SimpleDateFormat instance is shared between rows
        // or threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ResultSetMetaData metaData = rs.getMetaData();
        int columnCount = metaData.getColumnCount();
        for (int i = 1; i <= columnCount; i++) {

            String columnClassName = metaData.getColumnClassName(i);

            Object obj = rs.getObject(i);
            // SQL NULL columns are skipped, so the Record has no key for them rather than a null
            // value.
            if (obj == null) {
                continue;
            }

            String text = obj == null ? null : obj.toString();
            String columnTypeName = metaData.getColumnTypeName(i);
            // Both the database type name and the JDBC class name are checked, so a driver
            // reporting either one is matched.
            if (columnTypeName.equalsIgnoreCase("DATE") || "java.sql.Date".equals(columnClassName)) {
                text = sdf.format(obj);
                map.put(metaData.getColumnLabel(i).toLowerCase(), text);
            } else if (columnTypeName.equalsIgnoreCase("Timestamp") || "java.sql.Timestamp".equals(columnClassName)) {
                text = sdf.format(obj);
                map.put(metaData.getColumnLabel(i).toLowerCase(), text);
            } else if (columnTypeName.equalsIgnoreCase("CLOB") || "java.sql.Clob".equals(columnClassName)) {
                Clob clob = rs.getClob(i);
                obj = clob.getSubString(1, (int) clob.length());
                map.put(metaData.getColumnLabel(i).toLowerCase(), obj);
            } else if (columnTypeName.equalsIgnoreCase("BLOB") || "java.sql.Blob".equals(columnClassName)) {
                Blob blob = rs.getBlob(i);
                obj = blob.getBytes(1, (int) blob.length());
                map.put(metaData.getColumnLabel(i).toLowerCase(), obj);
            } else {
                if (obj.getClass() == byte[].class) {
                    map.put(metaData.getColumnLabel(i).toLowerCase(), obj);
                } else {
                    map.put(metaData.getColumnLabel(i).toLowerCase(), text);
                }
            }

        }

        return map;

    }

}

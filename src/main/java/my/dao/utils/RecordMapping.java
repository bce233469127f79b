/*
 * Only non-null column values are stored, so SQL NULL leaves no key in the Record rather than a
 * null entry. Dates and timestamps, recognised by type name or column class, become yyyy-MM-dd
 * HH:mm:ss, the 19-character form DBHelper parses back on insert and update.
 */
package my.dao.utils;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.SimpleDateFormat;

/**
 * 将结果集的当前行映射为Record，键为小写的列标签，
 * 日期转为字符串，CLOB转为字符串，BLOB转为字节数组
 */
public class RecordMapping implements ResultMapping<Record> {


	@Override
	public Record map(ResultSet rs) throws Exception {
		Record map = new Record();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ResultSetMetaData metaData = rs.getMetaData();
		int columnCount = metaData.getColumnCount();
		for (int i = 1; i <= columnCount; i++) {
			String columnClassName = metaData.getColumnClassName(i);// 源类类名
			Object obj = rs.getObject(i);
			if(obj!=null){
				String v = obj == null ? null : obj.toString();
				String columnTypeName = metaData.getColumnTypeName(i);
				if (columnTypeName.equalsIgnoreCase("DATE")||columnTypeName.equalsIgnoreCase("Timestamp")||"java.sql.Timestamp".equals(columnClassName)) {
					v = sdf.format(obj);
					map.put(metaData.getColumnLabel(i).toLowerCase(), v);
				}else if (columnTypeName.equalsIgnoreCase("CLOB")||"java.sql.Clob".equals(columnClassName)) {
					Clob clob = rs.getClob(i);
					// LOB contents are read whole, from position 1 to the full length.
					obj= clob.getSubString(1, (int)clob.length());
					map.put(metaData.getColumnLabel(i).toLowerCase(), obj);
				} else if (columnTypeName.equalsIgnoreCase("BLOB")||"java.sql.Blob".equals(columnClassName)) {
					Blob blob = rs.getBlob(i);
					obj = blob.getBytes(1, (int) blob.length());
					map.put(metaData.getColumnLabel(i).toLowerCase(), obj);
				}else{
					// Other byte[] values stay as arrays, since their toString would not hold the
					// content; every remaining type is stored as its toString.
					if(obj.getClass()==byte[].class){
						map.put(metaData.getColumnLabel(i).toLowerCase(), obj);
					}else{
						map.put(metaData.getColumnLabel(i).toLowerCase(), v);
					}
				}
			}
		}
		return map;
	}

}

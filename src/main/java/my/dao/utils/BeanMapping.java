/*
 * Turns the current ResultSet row into a T. For String, the int, long and double types and their
 * wrappers, other primitives, Timestamp and Object it returns column 1 directly; for any other
 * type it collects each non-null column into a map keyed by lower-cased label and fills a new T
 * through BeanUtils.copyProperties, so T needs a public no-argument constructor. Dates become
 * strings in "yyyy-MM-dd HH:mm:ss" unless the PO mapping gives the field its own format.
 */
package my.dao.utils;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import my.dao.mapping.MappingInfo;
import my.dao.mapping.MappingInfoHolder;
import my.dao.po.BasePo;

import org.apache.commons.beanutils.BeanUtils;

public class BeanMapping<T> implements ResultMapping<T> {

	private Class<T> type;
	//如果表对应po对象，则在日期转为字符串时，使用对应的格式
	private MappingInfo info = null;
	public BeanMapping(Class<T> cls) {
		type = cls;
		// Only BasePo subclasses get a MappingInfo; if the lookup fails the trace is printed, info
		// stays null and the default date format is used.
		if( BasePo.class.isAssignableFrom(cls)){
			try {
				info = MappingInfoHolder.get(cls);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}

	@SuppressWarnings("unchecked")
	public T map(ResultSet rs) throws Exception {
		if(type==String.class){
			return (T) rs.getString(1);
		}
		if(type==Integer.class||type==int.class){
			return (T) Integer.valueOf(rs.getInt(1));
		}
		if(type==Long.class||type==long.class){
			return (T) Long.valueOf(rs.getLong(1));
		}
		if(type==Double.class||type==double.class){
			return (T) Double.valueOf(rs.getDouble(1));
		}
		if (type.isPrimitive()) {
			return (T) rs.getObject(1);
		}
		if(type==Timestamp.class){
			return (T) rs.getTimestamp(1);
		}
		if(type == Object.class){
			return (T) rs.getObject(1);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		// A new SimpleDateFormat per call, since that class is not thread-safe to share.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Object obj;
		String columnClassName;
		ResultSetMetaData metaData = rs.getMetaData();
		int columnCount = metaData.getColumnCount();
		for (int i = 1; i <= columnCount; i++) { 
			columnClassName = metaData.getColumnClassName(i);
			obj = rs.getObject(i);
			// Null columns are skipped, so the matching bean property keeps its default value.
			if(obj==null)
				continue;
			String v = obj.toString();
			String columnTypeName = metaData.getColumnTypeName(i);
			if(columnTypeName.equalsIgnoreCase("DATE")|| columnTypeName.equalsIgnoreCase("Timestamp")||"java.sql.Timestamp".equals(columnClassName)){
				v= sdf.format(obj);
				// The field lookup uses the lower-cased column label, the same key the map uses.
				if(info!=null &&info.getByField(metaData.getColumnLabel(i).toLowerCase())!=null){
					String format = info.getByField(metaData.getColumnLabel(i).toLowerCase()).getDateFormat();
					if(format!=null){
						v = new SimpleDateFormat(format).format(obj);
					}
				}
				map.put(metaData.getColumnLabel(i).toLowerCase(), v);
			}else if(columnTypeName.equalsIgnoreCase("CLOB")||"java.sql.Clob".equals(columnClassName)){
				Clob clob = rs.getClob(i);
				// The whole CLOB is read into one String; the int cast limits length to
				// Integer.MAX_VALUE characters.
				obj = clob.getSubString(1, (int) clob.length());
				map.put(metaData.getColumnLabel(i).toLowerCase(), obj);
			}else if(columnTypeName.equalsIgnoreCase("BLOB")||"java.sql.Blob".equals(columnClassName)){
				Blob blob = rs.getBlob(i);
				obj = blob.getBytes(1, (int)blob.length());
				map.put(metaData.getColumnLabel(i).toLowerCase(), obj);
			}else{
				// Byte arrays are kept as they are rather than turned into their toString text;
				// other values go in as strings for BeanUtils to convert to property types.
				if(obj.getClass() == byte[].class){
					map.put(metaData.getColumnLabel(i).toLowerCase(), obj);	
				}else{
					map.put(metaData.getColumnLabel(i).toLowerCase(), v);
				}
			}
		}
		T t = type.newInstance();
		// Map keys with no matching writable property on T are ignored.
		BeanUtils.copyProperties(t, map);
		return t;
	}

}

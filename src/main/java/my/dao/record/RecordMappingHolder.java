/*
 * Caches one RecordMappingInfo per lower-cased table name, building it from the database on first
 * request, with the "default" pool when no pool is given.
 */
package my.dao.record;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class RecordMappingHolder {
	private static ConcurrentMap<String, RecordMappingInfo> mappings = new ConcurrentHashMap<String, RecordMappingInfo>();
	public static RecordMappingInfo get(String tableName) {
		return get(tableName, "default");
	}
	public static RecordMappingInfo get(String tableName, String poolName) {
		// Lower-casing lets "USERS" and "users" share one entry; the key ignores poolName, so the
		// pool that first asks for a table decides the cached info.
		tableName = tableName.toLowerCase();
		RecordMappingInfo info = mappings.get(tableName);
		if (info == null) {
			info = new RecordMappingInfo(tableName, poolName);
			mappings.putIfAbsent(tableName, info);
		}
		return info;
	}
}

/*
 * Caches one MappingInfo per entity class, building it on the first request and sharing it
 * afterwards.
 */
package my.dao.mapping;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class MappingInfoHolder{

	private static ConcurrentMap<Class<?>, MappingInfo> clsMappings = new ConcurrentHashMap<Class<?>, MappingInfo>();

	public static MappingInfo get(Class<?> cls) {
		MappingInfo mi = clsMappings.get(cls);
		if (mi == null) {
			mi = MappingInfo.create(cls);
			// Two concurrent first calls may each build one; the map keeps whichever is stored
			// first.
			clsMappings.putIfAbsent(cls, mi);
		}
		return mi;
	}

}

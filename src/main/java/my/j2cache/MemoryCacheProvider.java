/*
 * In-process cache provider that keeps one MemoryCache per region name. Each cache is a concurrent
 * map whose keys are the String.valueOf form of the caller's key. buildCache creates regions on
 * demand, destroy drops a region and stop empties all of them; start needs no settings.
 */
package my.j2cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 一级缓存：本JVM内存，条目以key的字符串形式为键
 */
public class MemoryCacheProvider implements CacheProvider {
	private ConcurrentHashMap<String, MemoryCache> caches = new ConcurrentHashMap<String, MemoryCache>();

	@Override
	public String name() {
		return "memory";
	}

	@Override
	public Cache buildCache(String region, boolean mode, CacheExpiredListener listener) throws CacheException {
		// With mode false the caller requires a new region, so an existing one raises
		// CacheException; with mode true an existing region is reused.
		MemoryCache cache = caches.get(region);
		if (cache != null && !mode) {
			throw new CacheException("cache exists:" + region);
		}
		if (cache == null) {
			// putIfAbsent followed by get, so concurrent builders share one region object.
			caches.putIfAbsent(region, new MemoryCache(region));
			cache = caches.get(region);
		}
		return cache;
	}

	@Override
	public void start(Properties props) throws CacheException {
	}

	@Override
	public void stop() {
		caches.clear();
	}

	private class MemoryCache implements Cache {
		private String region;
		private ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<String, Object>();

		MemoryCache(String region) {
			this.region = region;
		}

		public Object get(Object key) {
			// Keys 1 and "1" hit the same entry because both become "1".
			return map.get(String.valueOf(key));
		}

		public void put(Object key, Object value) {
			map.put(String.valueOf(key), value);
		}

		public void update(Object key, Object value) {
			put(key, value);
		}

		public List keys() {
			// Returns a copy, so later changes to the cache do not alter the list.
			return new ArrayList<String>(map.keySet());
		}

		public void evict(Object key) {
			map.remove(String.valueOf(key));
		}

		public void evict(List keys) {
			for (Object key : keys) {
				evict(key);
			}
		}

		public void clear() {
			map.clear();
		}

		public void destroy() {
			clear();
			// Removing the region from the provider means the next buildCache for this name
			// creates a new empty cache.
			caches.remove(region);
		}

		public void flush() {
			// 直接写入，没有待写出的数据
		}
	}
}

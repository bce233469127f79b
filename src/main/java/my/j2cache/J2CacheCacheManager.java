/*
 * Static facade over two cache providers. initCacheProvider reads j2cache.properties, instantiates
 * the level 1 and level 2 provider classes by name and starts each with its own prefixed settings.
 * It must run before any other method, since they all go through the provider fields. Each get,
 * set, evict, clear or keys call picks a provider by level and asks it for the region's cache,
 * creating the cache when needed.
 */
package my.j2cache;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

/**
 * 一级、二级缓存的管理，providers配置在j2cache.properties
 */
public class J2CacheCacheManager {
	private static CacheProvider l1_provider;
	private static CacheProvider l2_provider;
	private static CacheExpiredListener listener;

	public static void initCacheProvider(CacheExpiredListener listener) {
		J2CacheCacheManager.listener = listener;
		Properties props = new Properties();
		InputStream in = J2CacheCacheManager.class.getResourceAsStream("/j2cache.properties");
		try {
			props.load(in);
			in.close();
			// The configured class needs a public no-argument constructor for newInstance.
			l1_provider = (CacheProvider) Class.forName(props.getProperty("cache.L1.provider_class")).newInstance();
			l1_provider.start(providerProperties(props, l1_provider.name()));
			l2_provider = (CacheProvider) Class.forName(props.getProperty("cache.L2.provider_class")).newInstance();
			l2_provider.start(providerProperties(props, l2_provider.name()));
		} catch (IOException e) {
			throw new CacheException(e);
		} catch (ReflectiveOperationException e) {
			throw new CacheException(e);
		}
	}

	/**
	 * 以provider名称为前缀的配置，去掉前缀
	 */
	private static Properties providerProperties(Properties props, String name) {
		Properties result = new Properties();
		for (String key : props.stringPropertyNames()) {
			// With provider name redis, redis.host=h becomes host=h; the dot in the prefix keeps a
			// key such as redisx.host out.
			if (key.startsWith(name + ".")) {
				result.setProperty(key.substring(name.length() + 1), props.getProperty(key));
			}
		}
		return result;
	}

	public static Cache _GetCache(int level, String region, boolean autoCreate) {
		// Level 1 selects the first provider; any other number, not only 2, selects the second.
		return (level == 1 ? l1_provider : l2_provider).buildCache(region, autoCreate, listener);
	}

	public static Object get(int level, String region, Object key) {
		return _GetCache(level, region, true).get(key);
	}

	public static void set(int level, String region, Object key, Object value) {
		_GetCache(level, region, true).put(key, value);
	}

	public static void evict(int level, String region, Object key) {
		_GetCache(level, region, true).evict(key);
	}

	/**
	 * keys is a raw List that is passed straight to the cache's evict(List).
	 */
	public static void batchEvict(int level, String region, List keys) {
		_GetCache(level, region, true).evict(keys);
	}

	public static void clear(int level, String region) {
		_GetCache(level, region, true).clear();
	}

	public static List keys(int level, String region) {
		return _GetCache(level, region, true).keys();
	}

	public static void shutdown(int level) {
		(level == 1 ? l1_provider : l2_provider).stop();
	}
}

/*
 * Shared cache provider that stores each region as a Redis hash named by the region's UTF-8 bytes.
 * Field names are the UTF-8 bytes of String.valueOf(key), and values are stored with Java
 * serialization. Every operation borrows a Jedis connection from the pool opened by start and
 * returns it in finally.
 */
package my.j2cache;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import my.j2cache.util.JavaSerializer;
import my.j2cache.util.Serializer;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * 二级缓存：redis，节点间共享；每个region一个hash，field为key的字符串形式，值java序列化
 */
public class RedisCacheProvider implements CacheProvider {
	private JedisPool pool;
	private Serializer serializer = new JavaSerializer();

	@Override
	public String name() {
		return "redis";
	}

	@Override
	public Cache buildCache(String region, boolean mode, CacheExpiredListener listener) throws CacheException {
		// Whatever the mode, a new wrapper over the region's hash is returned; repeated calls for
		// one region share the same stored data.
		return new RedisCache(region);
	}

	@Override
	public void start(Properties props) throws CacheException {
		// The host defaults to localhost and the port to 6379; a non-numeric port throws
		// NumberFormatException.
		pool = new JedisPool(props.getProperty("host", "localhost"), Integer.valueOf(props.getProperty("port", "6379")));
	}

	@Override
	public void stop() {
		if (pool != null) {
			pool.close();
		}
	}

	private static byte[] bytes(Object key) {
		// Key 42 and key "42" both become the bytes of "42", so they address the same hash field.
		return String.valueOf(key).getBytes(StandardCharsets.UTF_8);
	}

	private class RedisCache implements Cache {
		private byte[] region;

		RedisCache(String region) {
			this.region = bytes(region);
		}

		public Object get(Object key) {
			Jedis jedis = pool.getResource();
			try {
				// A missing field comes back as null, which the serializer turns into a null
				// result rather than an error.
				return serializer.deserialize(jedis.hget(region, bytes(key)));
			} catch (IOException e) {
				throw new CacheException(e);
			} finally {
				jedis.close();
			}
		}

		public void put(Object key, Object value) {
			Jedis jedis = pool.getResource();
			try {
				// A value that is not Serializable makes serialize throw, which is reported as
				// CacheException.
				jedis.hset(region, bytes(key), serializer.serialize(value));
			} catch (IOException e) {
				throw new CacheException(e);
			} finally {
				jedis.close();
			}
		}

		public void update(Object key, Object value) {
			put(key, value);
		}

		public List keys() {
			Jedis jedis = pool.getResource();
			try {
				List<String> keys = new ArrayList<String>();
				for (byte[] key : jedis.hkeys(region)) {
					// Keys come back as strings, so a key stored as 42 is listed as "42".
					keys.add(new String(key, StandardCharsets.UTF_8));
				}
				return keys;
			} finally {
				jedis.close();
			}
		}

		public void evict(Object key) {
			Jedis jedis = pool.getResource();
			try {
				jedis.hdel(region, bytes(key));
			} finally {
				jedis.close();
			}
		}

		public void evict(List keys) {
			// Costs one round trip per key.
			for (Object key : keys) {
				evict(key);
			}
		}

		public void clear() {
			Jedis jedis = pool.getResource();
			try {
				// Deletes the whole hash, removing every key of the region at once.
				jedis.del(region);
			} finally {
				jedis.close();
			}
		}

		public void destroy() {
			clear();
		}

		public void flush() {
			// 直接写入，没有待写出的数据
		}
	}
}

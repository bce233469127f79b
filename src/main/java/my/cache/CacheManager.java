/*
 * Each get, set, evict and clear call passes a region name and key to the channel, so sets and
 * evictions also send cache_delete messages through its client. flush instead goes straight to the
 * level-1 and level-2 region caches.
 */
package my.cache;

import java.io.Serializable;

import my.j2cache.CacheObject;
import my.j2cache.J2CacheCacheManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static facade over the CacheTcpChannel singleton; the static block creates the channel when the
 * class loads.
 */
public class CacheManager {

  private static final Logger logger = LoggerFactory.getLogger(CacheManager.class);
  static {
	CacheTcpChannel.getInstance();
  }

  public static final void stop() {
	CacheTcpChannel.getInstance().close();
  }
  public static final Object get(String name, Serializable key) {
	logger.debug("get {},{}", name, key);
	// Returns null when neither level holds the key, or when name or key is null, because the
	// channel then returns a CacheObject with no value.
	return CacheTcpChannel.getInstance().get(name, key).getValue();
  }
  public static final void flush(String name) {
	J2CacheCacheManager._GetCache(1, name, true).flush();
	J2CacheCacheManager._GetCache(2, name, true).flush();
  }

  public static final <T> T get(Class<T> resultClass, String name, Serializable key) {
	logger.debug("get {},{},{}", resultClass, name, key);
	CacheObject object = CacheTcpChannel.getInstance().get(name, key);
	// Unchecked cast: a stored value of another type fails with ClassCastException where the
	// caller assigns the result, not here.
	return (T) object.getValue();
  }

  public static final void set(String name, Serializable key, Serializable value) {
	logger.debug("set {} ,  {}, {}", name, key, value);
	CacheTcpChannel.getInstance().set(name, key, value);
  }

  public static final void evict(String name, Serializable key) {
	logger.debug("evict {} ,  {} ", name, key);
	CacheTcpChannel.getInstance().evict(name, key);
  }
  public static final void clearAll(String cacheName) {
	logger.debug("clearAll {}   ", cacheName);
	CacheTcpChannel.getInstance().clear(cacheName);
  }
  /**
   * Same path as evict, so other nodes are also told to drop the key.
   */
  public static final void justEvict(String name, Serializable key) {
	logger.debug("justEvict {} {}  ", name, key);
	CacheTcpChannel.getInstance().evict(name, key);
  }
}

/*
 * Static cache facade that routes reads, writes and evictions by region name and key to the
 * CacheTcpChannel singleton, which its static block creates when the class loads.
 */
package my.cache;

import java.io.Serializable;

import my.j2cache.CacheObject;
import my.j2cache.J2CacheCacheManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheManagerJGroup {

  private static final Logger logger = LoggerFactory.getLogger(CacheManagerJGroup.class);
  static {
	CacheTcpChannel.getInstance();
  }

  public static final void stop() {
	// Shuts down both cache levels directly; the channel's CacheClient and its reader thread are
	// not stopped here, unlike CacheTcpChannel.close.
	J2CacheCacheManager.shutdown(1);
	J2CacheCacheManager.shutdown(2);
  }
  public static final Object get(String name, Serializable key) {
	logger.debug("get {},{}", name, key);
	// Returns null when neither level holds the key or when name or key is null.
	return CacheTcpChannel.getInstance().get(name, key).getValue();
  }
  public static final void flush(String name) {
	J2CacheCacheManager._GetCache(1, name, true).flush();
	J2CacheCacheManager._GetCache(2, name, true).flush();
  }

  public static final <T> T get(Class<T> resultClass, String name, Serializable key) {
	logger.debug("get {},{},{}", resultClass, name, key);
	CacheObject object = CacheTcpChannel.getInstance().get(name, key);
	// Unchecked cast, so a value of another type fails at the caller's assignment.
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
  /**
   * Evicts from both levels and broadcasts cache_delete exactly like evict; incoming deletes are
   * applied by CacheClient.onMessage instead.
   */
  public static final void onDelete(String name, Serializable key) {
	logger.debug("evict {} ,  {} ", name, key);
	CacheTcpChannel.getInstance().evict(name, key);
  }
  public static final void clearAll(String cacheName) {
	logger.debug("clearAll {}   ", cacheName);
	CacheTcpChannel.getInstance().clear(cacheName);
  }
  public static final void justEvict(String name, Serializable key) {
	logger.debug("justEvict {} {}  ", name, key);
	CacheTcpChannel.getInstance().evict(name, key);
  }
}

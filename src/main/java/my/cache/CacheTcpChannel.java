/*
 * Two-level cache channel: reads and writes go to levels 1 and 2 through J2CacheCacheManager.
 * Sets, evictions and expiries are also announced to other nodes as cache_delete messages through
 * a CacheClient connected to the cache server. Incoming deletes come back through
 * CacheClient.onMessage into onDeleteCacheKey, which drops only the level-1 copy, so the next get
 * on that node reads level 2. A single instance is created lazily and shared; its constructor
 * registers it as the expiry listener and starts the client.
 */
package my.cache;

import java.util.List;

import my.j2cache.CacheExpiredListener;
import my.j2cache.CacheObject;
import my.j2cache.J2CacheCacheManager;
import my.util.SysParam;

import org.jgroups.ReceiverAdapter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheTcpChannel extends ReceiverAdapter
    implements CacheExpiredListener {
  private static final Logger log = LoggerFactory.getLogger(CacheTcpChannel.class);
  public static final byte LEVEL_1 = 1;
  public static final byte LEVEL_2 = 2;
  /**
   * Field initializers run before the constructor body, so host and port are already set when the
   * client is configured.
   */
  private String host = SysParam.getSysParam("cacheserver.host", "localhost");
  private int port = Integer.valueOf(SysParam.getSysParam("cacheserver.port", "7070"));


  private static volatile CacheTcpChannel instance = null;

  /**
   * 获取缓存操作通道的实例 (单例)
   *
   * @return
   */
  public static final CacheTcpChannel getInstance() {
	// Double checked lock; the volatile field publishes the channel only once it is constructed.
	if (instance == null) {
	  synchronized (CacheTcpChannel.class) {
		if (instance == null) {
		  instance = new CacheTcpChannel();
		}
	  }
	}
	return instance;
  }

  CacheClient client;

  private CacheTcpChannel() throws my.j2cache.CacheException {
	try {
	  // 初始化一级二级缓存的CacheManager
	  J2CacheCacheManager.initCacheProvider(this);

	  client = new CacheClient();
	  client.setHost(host);
	  client.setPort(port);
	  client.start();
	} catch (Exception e) {
	  // Any startup failure, including one from client.start, is rethrown as CacheException out of
	  // getInstance. instance then stays null, so the next call tries again.
	  throw new my.j2cache.CacheException(e);
	}

  }

  /**
   * 从缓存中获取数据，级别为1、2级顺序读取，当读取到任何一级缓存数据时，更新到更高层缓存中
   *
   * @param region
   * @param key
   * @return
   */
  public CacheObject get(String region, Object key) {
	CacheObject obj = new CacheObject();
	obj.setRegion(region);
	obj.setKey(key);
	// A null region or key returns an object with no value looked up, rather than an exception.
	if (region == null || key == null) {
	  return obj;
	}

	obj.setValue(J2CacheCacheManager.get(LEVEL_1, region, key));
	// Example: a miss in level 1 and a hit in level 2 sets the level to 2 and copies the value
	// into level 1, so the next get hits there.
	if (obj.getValue() == null) {
	  obj.setValue(J2CacheCacheManager.get(LEVEL_2, region, key));
	  if (obj.getValue() != null) {
		obj.setLevel(LEVEL_2);
		J2CacheCacheManager.set(LEVEL_1, region, key, obj.getValue());
	  }
	} else {
	  obj.setLevel(LEVEL_1);
	}

	return obj;
  }

  /**
   * 在所有层次的缓存中写入数据
   *
   * @param region
   * @param key
   * @param value
   */
  public void set(String region, Object key, Object value) {
	if (region == null || key == null) {
	  return;
	}

	if (value == null) {
	  evict(region, key);
	} else {
	  // Other nodes are told to drop their level-1 copy before the local write happens.
	  client.cacheDelete(region,key.toString());
	  J2CacheCacheManager.set(LEVEL_1, region, key, value);
	  J2CacheCacheManager.set(LEVEL_2, region, key, value);
	}
  }

  /**
   * 从所有层次的缓存中清除数据，并且发送消息给集群内其它节点清除
   *
   * @param region
   * @param key
   */
  public void evict(String region, Object key) {
	J2CacheCacheManager.evict(LEVEL_1, region, key);
	J2CacheCacheManager.evict(LEVEL_2, region, key);
	client.cacheDelete(region,key.toString());
  }

  public void batchEvict(String region, List keys) {
	J2CacheCacheManager.batchEvict(LEVEL_1, region, keys);
	J2CacheCacheManager.batchEvict(LEVEL_2, region, keys);

	// Sends one cache_delete message per key; each key must be non-null because toString is called
	// on it.
	for(Object obj : keys) {
	  client.cacheDelete(region,obj.toString());
	}
  }

  /**
   * Clears both levels locally only; no message goes to other nodes.
   */
  public void clear(String region) throws my.j2cache.CacheException {
    J2CacheCacheManager.clear(LEVEL_1, region);
    J2CacheCacheManager.clear(LEVEL_2, region);
  }
  public List keys(String region) throws my.j2cache.CacheException {
    return J2CacheCacheManager.keys(LEVEL_1, region);
  }
  @Override
  public void notifyElementExpired(String region, Object key) {
	log.debug("Cache data expired, region=" + region + ",key=" + key);
    // An expiry notice may carry one key or a List of keys. Only level 2 is evicted here, and then
    // each key is broadcast.
    if(key instanceof List){
      J2CacheCacheManager.batchEvict(2,region,(List)key);
    }
    else
      J2CacheCacheManager.evict(LEVEL_2, region, key);
    if(key instanceof List){
      List keys = (List)key;
      for(Object obj : keys) {
        client.cacheDelete(region,obj.toString());
      }
    }else {
      client.cacheDelete(region,key.toString());
    }
  }

  public void onDeleteCacheKey(String region, Object key) {
	if (key instanceof List)
	  J2CacheCacheManager.batchEvict(LEVEL_1, region, (List) key);
	else
	  J2CacheCacheManager.evict(LEVEL_1, region, key);

	log.debug("Received cache evict message, region=" + region + ",key=" + key);
  }

	public void close(){
    J2CacheCacheManager.shutdown(LEVEL_1);
    J2CacheCacheManager.shutdown(LEVEL_2);
    client.stop();
	}
}

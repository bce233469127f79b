/*
 * Contract for one cache region: read, store, update and evict entries by key, list keys, empty
 * the region, or destroy it with its configuration. Every operation except flush may throw
 * CacheException.
 */
package my.j2cache;

import java.util.List;

public interface Cache {
	/**
	 * 根据key读取缓存对象
	 */
	public Object get(Object key) throws CacheException;

	/**
	 * 保存缓存对象
	 */
	public void put(Object key, Object value) throws CacheException;

	/**
	 * 更新缓存对象
	 */
	public void update(Object key, Object value) throws CacheException;

	/**
	 * 获取所有缓存的key
	 */
	public List keys() throws CacheException;

	/**
	 * 删除缓存对象
	 */
	public void evict(Object key) throws CacheException;

	/**
	 * 删除缓存对象
	 */
	public void evict(List keys) throws CacheException;

	/**
	 * 清空当前缓存下的所有缓存对象
	 */
	public void clear() throws CacheException;

	/**
	 * 从内存中完全清除当前缓存，包括缓存的配置信息，一般用于重新加载配置文件或修改配置后生效
	 */
	public void destroy() throws CacheException;

	public void flush();

}

/*
 * Deprecated contract for one cache region holding object keys and values, with lifecycle and
 * flush operations.
 */
package my.cache;

import java.util.List;

@Deprecated
public interface Cache
{
	public Object get(Object key) throws CacheException;

	public void put(Object key, Object value) throws CacheException;

	public void update(Object key, Object value) throws CacheException;

	public List keys() throws CacheException;

	public void remove(Object key) throws CacheException;

	public void clear() throws CacheException;

	public void destroy() throws CacheException;

	/**
	 * flush is the only operation not declared to throw CacheException.
	 */
	public void flush();
}

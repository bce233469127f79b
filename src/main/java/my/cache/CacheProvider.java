/*
 * Deprecated factory for named Cache regions, with start and stop.
 */
package my.cache;

@Deprecated
public interface CacheProvider
{
	public Cache buildCache(String regionName, boolean destroy)
			throws CacheException;

	public void start() throws CacheException;

	public void stop();
}

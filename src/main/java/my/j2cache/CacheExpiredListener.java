package my.j2cache;

/**
 * 用于监听缓存数据，如果数据被删除，则同步的缓存将被删除
 */
public interface CacheExpiredListener {
	/**
	 * 监听缓存中的某个region/key的数据是否被删除
	 */
	public void notifyElementExpired(String region, Object key);
}

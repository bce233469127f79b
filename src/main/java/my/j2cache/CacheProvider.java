package my.j2cache;

import java.util.Properties;

/**
 * 二级缓存的接口，对各种一级缓存进行封装
 * */
public interface CacheProvider {
	
	/**
	 * 返回当前缓存的名称，如ehcache、memcache、redis、jvmcache等
	 */
	public String name();
	
	/**
	 * 根据region名称及配置构建一个缓存对象
	 * 
	 * @param mode
	 * 		false:表示新buildCache时,如果缓存已存在,则抛出CacheException()
	 * 		true :表示新buildCache时,如果缓存已存在,则直接获取已存在对象返回
	 */
	public Cache buildCache(String region, boolean mode,
			CacheExpiredListener listener) throws CacheException;
	
    /**
     * 系统启动时，初始化操作(一级缓存时用到,如Memcache等)
     */
    public void start(Properties props) throws CacheException;
    /**
     * 系统关闭或停止时，停止相关操作
     */
    public void stop();

}

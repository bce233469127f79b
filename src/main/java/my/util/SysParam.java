/*
 * Static lookup of system parameters, loaded once when the class is first used.
 */
package my.util;

/**
 * 系统参数，来自sysparam.properties，不访问数据库和缓存
 */
public class SysParam {
	private static Config config = new Config("/sysparam.properties");

	public static String getSysParam(String key, String defaultValue) {
		return config.getValue(key, defaultValue);
	}
}

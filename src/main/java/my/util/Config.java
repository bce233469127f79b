/*
 * Loads a classpath properties file once, at construction, and answers key lookups; a missing
 * resource leaves the configuration empty, so every lookup returns null or its default.
 */
package my.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 读取类路径下的properties文件，文件不存在时为空配置
 */
public class Config {
	private Properties props = new Properties();

	public Config(String path) {
		// Resolved relative to this class, so a leading slash means the classpath root.
		InputStream in = Config.class.getResourceAsStream(path);
		if (in == null) {
			return;
		}
		try {
			// Read through a UTF-8 reader, so non-ASCII values are decoded as UTF-8 rather than as
			// ISO-8859-1, which Properties.load(InputStream) uses.
			props.load(new InputStreamReader(in, "UTF-8"));
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	public String getValue(String key) {
		return props.getProperty(key);
	}

	public String getValue(String key, String defaultValue) {
		return props.getProperty(key, defaultValue);
	}
}

/*
 * Performs a GET of the URL through HttpUtil, passing an empty parameter map.
 */
package my.wx.mp.util;

import java.io.IOException;
import java.util.HashMap;

import my.util.HttpUtil;

/**
 * 简单的http GET
 */
public class SimpleHttpReq {
	public static String get(String url) throws IOException {
		return HttpUtil.get(url, new HashMap<String, Object>());
	}
}

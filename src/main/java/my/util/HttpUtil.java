/*
 * Minimal HTTP client over HttpURLConnection. Both calls URL-encode the parameter map as UTF-8
 * name=value pairs joined by &, and send them either as a query string or as a form body. Each
 * returns the whole response body decoded as UTF-8.
 */
package my.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * http请求，参数URL编码：get放在查询串，post作为表单
 */
public class HttpUtil {

	public static String get(String url, Map<String, Object> params) throws IOException {
		String query = encode(params);
		// An empty map leaves the URL unchanged; otherwise the query is added after ?, or after &
		// if the URL already has a query, so /a?x=1 with y="a b" becomes /a?x=1&y=a+b.
		if (query.length() > 0) {
			url = url + (url.contains("?") ? "&" : "?") + query;
		}
		return read((HttpURLConnection) new URL(url).openConnection());
	}

	public static String post(String url, Map<String, Object> params) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		OutputStream out = con.getOutputStream();
		out.write(encode(params).getBytes("UTF-8"));
		// The body must be fully written and closed before the response is read.
		out.close();
		return read(con);
	}

	private static String encode(Map<String, Object> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
		}
		return sb.toString();
	}

	private static String read(HttpURLConnection con) throws IOException {
		// For an error status getInputStream throws IOException, so no body is returned.
		InputStream in = con.getInputStream();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Stops at end of stream, where read returns -1.
			while ((n = in.read(buf)) > 0) {
				bytes.write(buf, 0, n);
			}
			return new String(bytes.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}

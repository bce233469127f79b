/*
 * Wraps the servlet request that Spring's RequestContextHolder binds to the current thread, and
 * adds helpers for the session user, cookies and a dump of the parameters. get builds a new
 * wrapper on every call rather than caching one.
 */
package my.web;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 当前请求的上下文。DispatcherServlet在处理每个请求时绑定，请求结束后清除；请求之外get()为null。
 */
public class RequestContext {
	/** session中保存登录用户的属性名 */
	public static final String LOGIN_USER = IUser.class.getName();

	private HttpServletRequest request;

	private RequestContext(HttpServletRequest request) {
		this.request = request;
	}

	public static RequestContext get() {
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		// Also returns null when the bound attributes are not servlet-based.
		if (!(attributes instanceof ServletRequestAttributes)) {
			return null;
		}
		return new RequestContext(((ServletRequestAttributes) attributes).getRequest());
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public IUser getLoginUer() {
		// Passing false avoids creating a session just to look up the user; when there is no
		// session the result is null.
		HttpSession session = request.getSession(false);
		return session == null ? null : (IUser) session.getAttribute(LOGIN_USER);
	}

	public Map<String, Cookie> getCookies() {
		Map<String, Cookie> map = new HashMap<String, Cookie>();
		if (request.getCookies() != null) {
			for (Cookie cookie : request.getCookies()) {
				// When two cookies share a name, the later one in the request wins.
				map.put(cookie.getName(), cookie);
			}
		}
		return map;
	}

	public String params() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
			// Writes one CRLF-ended line per parameter, such as id=[1, 2], showing every value of
			// a repeated parameter.
			sb.append(entry.getKey()).append("=").append(Arrays.toString(entry.getValue())).append("\r\n");
		}
		return sb.toString();
	}
}

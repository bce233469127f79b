/*
 * Base for controllers, giving access to the current request, parameter defaults, redirect views
 * and a transaction wrapper around handler code.
 */
package my.web;

import javax.servlet.http.HttpServletRequest;

import my.dao.pool.DBManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.ui.Model;

/**
 * Controller父类
 */
public abstract class BaseController {
	/**
	 * Named after the concrete subclass, since getClass runs on the actual instance.
	 */
	protected Logger logger = LoggerFactory.getLogger(getClass());

	public interface StrCallBack {
		String call() throws Exception;
	}

	protected HttpServletRequest getRequest() {
		// Fails outside a request, where RequestContext.get returns null.
		return RequestContext.get().getRequest();
	}

	/**
	 * 请求参数，不存在时取默认值的第一个元素
	 */
	protected String param(String name, String[] defaultValue) {
		String value = getRequest().getParameter(name);
		// When the parameter is absent, defaultValue must hold at least one element; an empty
		// parameter value is returned as it is.
		return value != null ? value : defaultValue[0];
	}

	protected String getRedirect(String path) {
		return "redirect:" + path;
	}

	/**
	 * 成功提交，失败回滚并返回error页面，总是关闭连接
	 */
	protected String run(StrCallBack callback, Model model) {
		try {
			String view = callback.call();
			DBManager.commitAll();
			return view;
		} catch (Exception e) {
			// Exceptions thrown by commitAll also land here, so a failed commit leads to a
			// rollback of every connection.
			DBManager.rollbackAll();
			logger.error("error", e);
			model.addAttribute("msg", e.getMessage());
			return "error";
		} finally {
			DBManager.closeAllConnection();
		}
	}
}

/*
 * Result of an ajax call: a success flag, false by default, and a message; XStream writes it under
 * the element name ajaxMsg.
 */
package my.web;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * ajax调用的返回
 */
@XStreamAlias("ajaxMsg")
public class AjaxMsg {
	private boolean ok;
	private String msg;

	public boolean isOk() {
		return ok;
	}

	public void setOk(boolean ok) {
		this.ok = ok;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}

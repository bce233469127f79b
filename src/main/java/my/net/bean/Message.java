/*
 * Push service message, converted to and from JSON with fastjson, carrying a command, a success
 * flag, error text and a payload; setOk and setData return the message so calls can be chained.
 */
package my.net.bean;

import com.alibaba.fastjson.JSON;

/**
 * 推送服务的消息，JSON格式传输
 */
public class Message {
	private String cmd;
	private boolean ok;
	private String errorMsg;
	private Object data;

	public static Message build(String json) {
		return JSON.parseObject(json, Message.class);
	}

	public String toJson() {
		return JSON.toJSONString(this);
	}

	/**
	 * data按指定类型读取
	 */
	public <T> T getData(Class<T> cls) {
		// After build, data holds whatever fastjson parsed, such as a JSON object, rather than the
		// sender's class; writing it back to JSON and parsing it as cls converts it, for example a
		// login payload into a User.
		return JSON.parseObject(JSON.toJSONString(data), cls);
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public boolean isOk() {
		return ok;
	}

	public Message setOk(boolean ok) {
		this.ok = ok;
		return this;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public Object getData() {
		return data;
	}

	public Message setData(Object data) {
		this.data = data;
		return this;
	}

	@Override
	public String toString() {
		return toJson();
	}
}

/*
 * Read-only target that XStream fills from a pushed message's child elements; an absent element
 * leaves its field null, and nothing else writes the fields.
 */
package my.wx.mp.vo;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 微信推送的消息，根节点xml
 */
@XStreamAlias("xml")
public class ReceiveMsg {
	@XStreamAlias("ToUserName")
	private String toUserName;
	@XStreamAlias("FromUserName")
	private String fromUserName;
	/**
	 * Kept as the raw text, unlike OutPutMsg, which writes a number; nothing here parses it.
	 */
	@XStreamAlias("CreateTime")
	private String createTime;
	@XStreamAlias("MsgType")
	private String msgType;
	@XStreamAlias("Content")
	private String content;
	@XStreamAlias("MsgId")
	private String msgId;
	@XStreamAlias("Event")
	private String event;
	@XStreamAlias("EventKey")
	private String eventKey;

	public String getToUserName() {
		return toUserName;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getMsgType() {
		return msgType;
	}

	public String getContent() {
		return content;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getEvent() {
		return event;
	}

	public String getEventKey() {
		return eventKey;
	}
}

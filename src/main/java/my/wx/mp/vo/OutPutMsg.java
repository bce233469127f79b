/*
 * Reply XML written by WxServlet, rooted at xml, with the same element names as ReceiveMsg.
 */
package my.wx.mp.vo;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 回复微信的消息，发回给消息的发送者
 */
@XStreamAlias("xml")
public class OutPutMsg {
	@XStreamAlias("ToUserName")
	private String toUserName;
	@XStreamAlias("FromUserName")
	private String fromUserName;
	@XStreamAlias("CreateTime")
	private long createTime;
	@XStreamAlias("MsgType")
	private String msgType;
	@XStreamAlias("Content")
	private String content;

	/**
	 * Swaps the sender and receiver of the incoming message and stamps the time in seconds; type
	 * and content stay null until they are set.
	 */
	public OutPutMsg(ReceiveMsg rm) {
		this.toUserName = rm.getFromUserName();
		this.fromUserName = rm.getToUserName();
		this.createTime = System.currentTimeMillis() / 1000;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

/*
 * Message types that WxDefaultHandler matches, by name, against the pushed MsgType.
 */
package my.wx.mp.commons;

/**
 * 微信消息类型
 */
public enum WxMsgType {
	text, event
}

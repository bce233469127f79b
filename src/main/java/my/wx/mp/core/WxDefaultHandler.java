/*
 * Routes a pushed message by MsgType and Event to an overridable method whose result becomes the
 * reply; every base method returns null. A null or unmatched type or event gets no reply.
 */
package my.wx.mp.core;

import my.wx.mp.commons.WxMsgType;
import my.wx.mp.vo.OutPutMsg;
import my.wx.mp.vo.ReceiveMsg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 按消息类型和事件分发，子类覆盖需要回复的方法；返回null表示不回复
 */
public class WxDefaultHandler {
	protected Logger log = LoggerFactory.getLogger(getClass());

	public OutPutMsg handle(ReceiveMsg rm) {
		if (WxMsgType.text.name().equals(rm.getMsgType())) {
			return text(rm);
		}
		if (WxMsgType.event.name().equals(rm.getMsgType())) {
			if ("CLICK".equals(rm.getEvent())) {
				return eClick(rm);
			} else if ("subscribe".equals(rm.getEvent())) {
				return eSub(rm);
			} else if ("unsubscribe".equals(rm.getEvent())) {
				// Unsubscribe only notifies the subclass; handle still returns null.
				eUnSub(rm);
			}
		}
		return null;
	}

	public OutPutMsg text(ReceiveMsg rm) {
		return null;
	}

	public OutPutMsg eClick(ReceiveMsg rm) {
		return null;
	}

	public OutPutMsg eSub(ReceiveMsg rm) {
		return null;
	}

	public void eUnSub(ReceiveMsg rm) {
	}
}

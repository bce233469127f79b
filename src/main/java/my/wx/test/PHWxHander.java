/*
 * Answers incoming WeChat messages and events, namely menu clicks, text messages, subscribes and
 * unsubscribes. Text replies drive a phone-binding flow. The per-openid State cached under
 * WxUtils.CACHE_USERSTATE decides whether the text is taken as a mobile number, a check code, or
 * simply echoed back. Database work goes through one of the two run overloads. These commit all
 * connections on success, roll back on an exception and close connections in every case. The
 * CallBack overload yields a reply and the EventCall overload yields none.
 */
package my.wx.test;

import my.cache.CacheManager;
import my.dao.pool.DBManager;
import my.wx.mp.commons.WxMsgType;
import my.wx.mp.core.WxDefaultHandler;
import my.wx.mp.vo.OutPutMsg;
import my.wx.mp.vo.ReceiveMsg;

public class PHWxHander extends WxDefaultHandler {

	/**
	 * A unit of work that builds a reply; run wraps it so its database work is committed or rolled
	 * back as one.
	 */
	public interface CallBack {
		public OutPutMsg call(ReceiveMsg rm) throws Exception;
	}
	/**
	 * Same as CallBack, but for events that send no reply.
	 */
	public interface EventCall {
		public void call(ReceiveMsg rm) throws Exception;
	}
	
	/**
	 * The default reply echoes the event key plus a link carrying the sender's openid.
	 */
	public OutPutMsg eClick(ReceiveMsg rm) {
		OutPutMsg om = new OutPutMsg(rm);
		om.setMsgType(WxMsgType.text.name());
		om.setContent("MENU_CLICK:" + rm.getEventKey() + " <a href=\"http://www.shop.example/weixin/test?openid=" + rm.getFromUserName() + "\">test url</a>");
		
		// The constant goes first, so a null event key falls through to the default reply instead
		// of throwing.
		if ("WY".equals(rm.getEventKey())) {
			om = this.processWY(rm);
		}
		
		if (log.isInfoEnabled()) {
			log.info("接收到菜单点击消息...");
			log.info("from={}, to={}, event={}, key={}", rm.getFromUserName(), rm.getToUserName(), rm.getEvent(), rm.getEventKey());
		}
		
		return om;
	}

	
	
	private OutPutMsg processWY(ReceiveMsg rm) {
		return run(rm, new CallBack() {

			@Override
			public OutPutMsg call(ReceiveMsg rm) throws Exception {
				OutPutMsg om = new OutPutMsg(rm);
				om.setMsgType(WxMsgType.text.name());
				String openid = rm.getFromUserName();
				return om;
			}
			
		});
	}
	
	/**
	 * The reply copies the incoming message type. For example, a text from a user with no cached
	 * state gets its own content echoed with an acknowledgement appended.
	 */
	public OutPutMsg text(ReceiveMsg rm) {
		return run(rm, new CallBack() {

			@Override
			public OutPutMsg call(ReceiveMsg rm) throws Exception {
				OutPutMsg om = new OutPutMsg(rm);
				om.setMsgType(rm.getMsgType());
				String openid = rm.getFromUserName();
				String msg = rm.getContent();
				State state = CacheManager.get(State.class, WxUtils.CACHE_USERSTATE, openid);
				if (state != null) {
					// States are compared by identity, so a branch matches only when the cache
					// returns the very instance held in StateManager.
					if (state == StateManager.inputphone) {
						// A null content throws NullPointerException here; run catches it and
						// replies with its fallback text.
						String mobileno = msg.trim();
						if (!WxUtils.check(mobileno)) {
							om.setContent("请输入正确的手机号。");
						} else {
							// sendCheckCode also moves the cached state to inputcheckcode, so the
							// user's next text is routed to the check-code branch.
							String s = WxUtils.sendCheckCode(mobileno, openid);
							om.setContent(s);
						}
					} else if (state == StateManager.inputcheckcode) {
						// validate clears the state on success and falls back to inputphone after
						// three wrong codes.
						if (!WxUtils.validate(msg, openid)) {
							om.setContent("验证码错误，请重新输入！");
						}
					}
				} else {
					om.setContent(rm.getContent() + "\n您的消息已经收到[微笑]");
				}
				if (log.isInfoEnabled()) {
					log.info("接收到微信文本消息...");
					log.info("msgid={}, from={}, to={}, content={}", rm.getMsgId(), rm.getFromUserName(), rm.getToUserName(), rm.getContent());
				}
				return om;
			}
			
		});
		
	}
	
	public OutPutMsg eSub(ReceiveMsg rm) {
		OutPutMsg om = new OutPutMsg(rm);
		om.setMsgType(WxMsgType.text.name());
		om.setContent("云仓宝:基于云技术的仓储专家");
		if (log.isInfoEnabled()) {
			log.info("接收到订阅消息...");
			log.info("from={}, to={}, event={}", rm.getFromUserName(), rm.getToUserName(), rm.getEvent());
		}
		return om;
	}
	
	public void eUnSub(ReceiveMsg rm) {
		if (log.isInfoEnabled()) {
			log.info("接收到退订消息...");
			log.info("from={}, to={}, event={}", rm.getFromUserName(), rm.getToUserName(), rm.getEvent());
		}
		
		this.run(rm, new EventCall() {
			@Override
			public void call(ReceiveMsg rm) throws Exception {
				String openid = rm.getFromUserName();
			}
		});
	}
	
	/**
	 * om is created from rm up front so the catch branch still has a reply addressed to the sender
	 * when the callback throws before returning one.
	 */
	public OutPutMsg run(ReceiveMsg rm, CallBack callback) {
		OutPutMsg om = new OutPutMsg(rm);
		try {
			om = callback.call(rm);
			DBManager.commitAll();
			return om;
		} catch (Exception e) {
			DBManager.rollbackAll();
			om.setContent("微信服务暂不可用.");
			log.error("error", e);
			return om;
		} finally {
			DBManager.closeAllConnection();
		}
	}
	
	/**
	 * Exceptions are logged and swallowed, so the caller never sees a failure.
	 */
	public void run(ReceiveMsg rm, EventCall callback) {
		try {
			callback.call(rm);
			DBManager.commitAll();
		} catch (Exception e) {
			DBManager.rollbackAll();
			log.error("error", e);
		} finally {
			DBManager.closeAllConnection();
		}
	}

}

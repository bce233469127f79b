/*
 * Drives WxServlet with hand-built XML posts from a random openid. It checks what PHWxHander
 * replies for a text message, subscribe, a menu click and unsubscribe. It also runs the
 * phone-binding flow, whose state is kept in CacheManager, and checks the SHA-1 signature from
 * Sign.sign.
 */
package my.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.UUID;

import my.TestEnv;
import my.cache.CacheManager;
import my.util.MsgUtil;
import my.wx.mp.core.WxServlet;
import my.wx.test.State;
import my.wx.test.StateManager;
import my.wx.test.WxUtils;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

/**
 * The official-account callback as web.xml maps it, with PHWxHander, and the JS-SDK signature.
 */
public class WxTest {
	/**
	 * One servlet serves all the tests. setUp initialises it once with the handler init parameter.
	 */
	static WxServlet servlet = new WxServlet();
	/**
	 * JUnit creates a new instance for each test method, so each test gets its own openid and
	 * cached state.
	 */
	String openid = "o" + UUID.randomUUID();

	@BeforeClass
	public static void setUp() throws Exception {
		TestEnv.relay();
		TestEnv.smsGateway();
		MockServletConfig config = new MockServletConfig("wx");
		config.addInitParameter("handler", "my.wx.test.PHWxHander");
		servlet.init(config);
	}

	/**
	 * Wraps the body in a message from openid to gh_1 and returns the response text.
	 */
	private String post(String type, String body) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/wx/mp");
		request.setContent(("<xml><ToUserName>gh_1</ToUserName><FromUserName>" + openid + "</FromUserName><CreateTime>1</CreateTime><MsgType>"
				+ type + "</MsgType>" + body + "</xml>").getBytes("UTF-8"));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response.getContentAsString();
	}

	@Test
	public void messagesAndEvents() throws Exception {
		String reply = post("text", "<Content>你好</Content><MsgId>1</MsgId>");
		// The reply swaps the sender and the receiver.
		assertTrue(reply.contains("<ToUserName>" + openid + "</ToUserName>"));
		assertTrue(reply.contains("<FromUserName>gh_1</FromUserName>"));
		assertTrue(reply.contains("<Content>你好\n您的消息已经收到[微笑]</Content>"));
		assertTrue(post("event", "<Event>subscribe</Event>").contains("<Content>云仓宝:基于云技术的仓储专家</Content>"));
		assertTrue(post("event", "<Event>CLICK</Event><EventKey>K1</EventKey>").contains("MENU_CLICK:K1"));
		// Unsubscribe gets an empty response.
		assertEquals("", post("event", "<Event>unsubscribe</Event>"));
	}

	@Test
	public void phoneBinding() throws Exception {
		// Puts the user straight into the inputphone state.
		CacheManager.set(WxUtils.CACHE_USERSTATE, openid, StateManager.inputphone);
		assertTrue(post("text", "<Content>123</Content>").contains("请输入正确的手机号。"));
		int balance = MsgUtil.getbalance();
		// A valid number sends one SMS, which lowers the balance by one, and moves the state to
		// inputcheckcode.
		assertTrue(post("text", "<Content>13800000000</Content>").contains("已发送短信验证码"));
		assertEquals(balance - 1, MsgUtil.getbalance());
		assertSame(StateManager.inputcheckcode, CacheManager.get(State.class, WxUtils.CACHE_USERSTATE, openid));
		// three wrong codes void the one sent
		String code = CacheManager.get(String.class, WxUtils.CACHE_CHECKCODE, openid);
		for (int i = 0; i < 3; i++) {
			assertTrue(post("text", "<Content>000000x</Content>").contains("验证码错误"));
		}
		assertFalse(WxUtils.validate(code, openid));
		// Clears the cached state and codes.
		CacheManager.evict(WxUtils.CACHE_USERSTATE, openid);
		CacheManager.clearAll(WxUtils.CACHE_CHECKCODE);
	}

	@Test
	public void signature() {
		Map<String, String> sign = Sign.sign("ticket", "http://a.example/p?x=1");
		// The expected signature is the SHA-1 hex of the four fields in key order, joined with &
		// and with the url unencoded.
		String expected = DigestUtils.sha1Hex("jsapi_ticket=ticket&noncestr=" + sign.get("nonceStr") + "&timestamp=" + sign.get("timestamp")
				+ "&url=http://a.example/p?x=1");
		assertEquals(expected, sign.get("signature"));
		assertEquals("ticket", sign.get("jsapi_ticket"));
	}
}

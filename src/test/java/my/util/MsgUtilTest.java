/*
 * Checks MsgUtil against the HTTP gateway named by sms.gateway. A send lowers the balance by one,
 * empty text fails with code -2, and a reply queued through the gateway's /reply call is returned
 * once by MongateGetDeliver and then no more.
 */
package my.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import my.TestEnv;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MsgUtil against the SMS gateway stand-in.
 */
public class MsgUtilTest {

	@BeforeClass
	public static void setUp() throws Exception {
		TestEnv.smsGateway();
	}

	@Test
	public void sendBalanceAndReplies() throws Exception {
		int balance = MsgUtil.getbalance();
		assertTrue(Long.parseLong(MsgUtil.MongateSendSubmit("13900000000", "验证码 1234")) > 0);
		assertEquals(balance - 1, MsgUtil.getbalance());
		try {
			MsgUtil.MongateSendSubmit("13900000000", "");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("失败代码：-2"));
		}

		// This first call drains any replies left over, so the next call sees only the one queued
		// below.
		MsgUtil.MongateGetDeliver();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", "13900000000");
		params.put("text", "好的");
		HttpUtil.get(SysParam.getSysParam("sms.gateway", null) + "/reply", params);
		String[] replies = MsgUtil.MongateGetDeliver();
		assertEquals(1, replies.length);
		// The seven fields are id, time, phone, sub-port, reserved, code and text, which puts the
		// phone at index 2 and the text at index 6.
		String[] fields = replies[0].split(",");
		assertEquals(7, fields.length);
		assertEquals("13900000000", fields[2]);
		assertEquals("好的", fields[6]);
		// Each deliver call clears the replies it returned, so an immediate second call gets none.
		assertEquals(0, MsgUtil.MongateGetDeliver().length);
	}
}

/*
 * Talks to an SMS gateway over HTTP: it sends a message, queries the balance and fetches replies,
 * parsing each XML response with XStream. The base address comes from the sms.gateway system
 * parameter, and every request carries the USERID and PASSWORD constants. main prints the balance,
 * then selected fields of each fetched reply.
 */
package my.util;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class MsgUtil {

	private static final String HOST = SysParam.getSysParam("sms.gateway", null);
	private static final String USERID = "YOUR_USER_ID";
	private static final String PASSWORD = "YOUR_PASSWORD";

	/**
	 * Each call builds a fresh XStream that rejects every type except null, primitives and their
	 * wrappers, String and String[]; a response of any other type fails to deserialize.
	 */
	private static XStream newXStream() {
		XStream stream = new XStream();
		stream.addPermission(NoTypePermission.NONE);
		stream.addPermission(NullPermission.NULL);
		stream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		stream.allowTypes(new Class[] { String.class, String[].class });
		return stream;
	}

	public static void main(String[] args) throws Exception {
		System.out.println(getbalance());
		String[] ss = MongateGetDeliver();
		if (ss != null) {
			for (String s : ss) {
				String[] vs = s.split(",");
				// Fields are counted from the end of the comma split. With 8 fields, the code is
				// at index 6, the reply at 7, the phone number at 3 and the id at 1.
				int code = vs.length - 2;//注册码
				int msg = vs.length - 1;//回复
				int phonenumber = vs.length - 5;//对方手机号
				int msgid = vs.length - 7;//id
				System.out.println(vs[msg]);
				System.out.println(vs[code]);
				System.out.println(vs[phonenumber]);
				System.out.println(vs[msgid]);
				System.out.println(s);

			}
		}
	}

	//发送短信
	public static String MongateSendSubmit(String phonenumber, String msg)
			throws Exception {
		String url = String
				.format(HOST + "/MongateSendSubmit");
		// LinkedHashMap keeps the parameters in insertion order for the post.
		HashMap<String, Object> params = new LinkedHashMap<String, Object>();

		params.put("userId", USERID);
		params.put("password", PASSWORD);
		params.put("pszMobis", phonenumber);
		params.put("pszMsg", msg);
		params.put("iMobiCount", 1);
		params.put("pszSubPort", "*");
		params.put("MsgId", 0);
		String xml = HttpUtil.post(url, params);
		System.out.println(xml);
		XStream stream = newXStream();
		// The parsed value becomes a Long through its string form, and a non-numeric value throws
		// NumberFormatException. A negative number is treated as the failure code; any other
		// number is returned as text.
		Long obj = Long.valueOf(stream.fromXML(xml).toString());
		if (obj < 0) {
			throw new Exception(String.format("发送短信失败，失败代码：%s", obj));
		}
		return obj.toString();
	}

	//查询余额
	public static int getbalance() throws IOException {
		String url = String
				.format(HOST + "/MongateQueryBalance?userId=%s&password=%s",
						USERID, PASSWORD);
		String xml = HttpUtil.get(url, new HashMap<String, Object>());
		XStream stream = newXStream();
		Object obj = stream.fromXML(xml);
		return (Integer) obj;
	}

	//获取回复
	public static String[] MongateGetDeliver() throws IOException {
		String url = String
				.format(HOST + "/MongateGetDeliver?userId=%s&password=%s&iReqType=%s",
						USERID, PASSWORD, 2);
		String xml = HttpUtil.get(url, new HashMap<String, Object>());
		System.out.println(xml);
		XStream stream = newXStream();
		stream.alias("ArrayOfString", String[].class);
		stream.alias("ArrayOfString", String[].class);
		String[] vs = (String[]) stream.fromXML(xml);
		return vs;
	}
}

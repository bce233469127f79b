/*
 * Stand-in for the SMS gateway that my.util.MsgUtil calls (setting sms.gateway in sysparam.properties).
 * It is not the real gateway: it keeps sent messages and replies in memory.
 * Run: java stubs/SmsGateway.java PORT BALANCE
 * Under /MWGate/wmgw.asmx:
 *   MongateSendSubmit   (POST form: userId, password, pszMobis, pszMsg, iMobiCount, pszSubPort, MsgId)
 *                       keeps the message, lowers the balance, answers <string>ID</string>,
 *                       or a negative code: -1 no number, -2 no text, -3 balance spent
 *   MongateQueryBalance answers <int>BALANCE</int>
 *   MongateGetDeliver   answers the replies received since the last call:
 *                       <ArrayOfString><string>id,time,phone,sub-port,reserved,code,text</string>...</ArrayOfString>
 *                       code is the id of the last message sent to that phone (0 if none)
 *   reply               (phone, text) plays a phone answering: queues a reply
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmsGateway {
	private static final String BASE = "/MWGate/wmgw.asmx/";
	private static long balance;
	private static long nextId = 1;
	private static final Map<String, Long> lastSent = new HashMap<String, Long>();
	private static final List<String> replies = new ArrayList<String>();

	public static void main(String[] args) throws IOException {
		balance = Long.parseLong(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		server.createContext(BASE, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				SmsGateway.handle(exchange);
			}
		});
		server.start();
		System.out.println("SMS gateway stand-in on port " + args[0] + ", balance " + balance);
	}

	private static synchronized void handle(HttpExchange exchange) throws IOException {
		String op = exchange.getRequestURI().getPath().substring(BASE.length());
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
		String body;
		if (op.equals("MongateSendSubmit")) {
			String phone = params.getOrDefault("pszMobis", "");
			String text = params.getOrDefault("pszMsg", "");
			long id;
			if (phone.isEmpty()) {
				id = -1;
			} else if (text.isEmpty()) {
				id = -2;
			} else if (balance <= 0) {
				id = -3;
			} else {
				id = nextId++;
				balance--;
				lastSent.put(phone, id);
				System.out.println("sent " + id + " to " + phone + ": " + text);
			}
			body = "<string>" + id + "</string>";
		} else if (op.equals("MongateQueryBalance")) {
			body = "<int>" + balance + "</int>";
		} else if (op.equals("MongateGetDeliver")) {
			StringBuilder sb = new StringBuilder("<ArrayOfString>");
			for (String reply : replies) {
				sb.append("<string>").append(escape(reply)).append("</string>");
			}
			replies.clear();
			body = sb.append("</ArrayOfString>").toString();
		} else if (op.equals("reply")) {
			String phone = params.getOrDefault("phone", "");
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			replies.add((nextId++) + "," + time + "," + phone + ",*,*," + lastSent.getOrDefault(phone, 0L) + "," + params.getOrDefault("text", ""));
			body = "<string>ok</string>";
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static Map<String, String> parse(String query) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (query == null || query.isEmpty()) {
			return map;
		}
		for (String pair : query.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bytes.write(buf, 0, n);
		}
		return bytes.toByteArray();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}

/*
 * Starts one push server on a free port for the class, with login, the cache processor and the
 * processors registered from my.net.proc, and drives it with TSocket or a raw socket. Each frame
 * is a four-byte length followed by UTF-8 JSON, as the raw test writes them.
 */
package my.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import my.cache.CacheServer;
import my.net.bean.Message;
import my.net.client.TSocket;
import my.net.jalriro.Server;
import my.net.jalriro.service.Login;
import my.net.jalriro.service.OpListenerAdapter;
import my.net.jalriro.service.PushServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The push server over its wire format, with TSocket as the client.
 */
public class PushServerTest {
	static PushServer ps = new PushServer();
	static Server server;
	static int port;

	@BeforeClass
	public static void start() throws Exception {
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		ps.register(new Login(ps));
		ps.register(new CacheServer.CacheMsgProcessor(ps));
		ps.register("my.net.proc");
		server = new Server(port);
		server.start(ps);
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	private static Message send(TSocket s, String cmd, Object data) throws Exception {
		Message msg = new Message();
		msg.setCmd(cmd);
		msg.setData(data);
		s.write(msg);
		// Treats the next frame read as the reply to this message.
		return s.read();
	}

	@Test
	public void loginAndCommands() throws Exception {
		TSocket s = new TSocket("localhost", port);
		s.open();
		// The server speaks first, with a successful login message that carries the client key.
		Message login = s.read();
		assertTrue(login.isOk());
		assertTrue(login.getData(String.class).contains("客户端key:"));

		Message echo = send(s, "echo", "hi");
		assertTrue(echo.isOk());
		assertEquals("hi", echo.getData());

		// Sending boom makes the command fail, and the error message quotes it.
		Message failed = send(s, "echo", "boom");
		assertFalse(failed.isOk());
		assertTrue(failed.getErrorMsg().contains("boom"));
		s.close();
	}

	@Test
	public void commandWithoutLoginClosesChannel() throws Exception {
		Socket raw = new Socket("localhost", port);
		// A five-second read timeout means a server that doesn't close can't hang the test.
		raw.setSoTimeout(5000);
		DataOutputStream out = new DataOutputStream(raw.getOutputStream());
		DataInputStream in = new DataInputStream(raw.getInputStream());
		// a login without the user's token is refused and binds nothing
		for (String s : new String[] { "{\"cmd\":\"login\",\"data\":{\"userid\":\"u1\"}}", "{\"cmd\":\"needs_login\"}" }) {
			byte[] json = s.getBytes("UTF-8");
			// writeInt sends the length big-endian, before the bytes.
			out.writeInt(json.length);
			out.write(json);
		}
		byte[] reply = new byte[in.readInt()];
		in.readFully(reply);
		assertFalse(Message.build(new String(reply, "UTF-8")).isOk());
		try {
			// Only one refused reply arrives; the next read hits end of stream because the server
			// closed the channel.
			in.readInt();
			assertTrue(false);
		} catch (EOFException e) {
		}
		raw.close();
	}

	@Test
	public void sendToOthersAndUnknownUser() throws Exception {
		TSocket a = new TSocket("localhost", port);
		TSocket b = new TSocket("localhost", port);
		a.open();
		b.open();
		// Discards each side's login message first.
		a.read();
		b.read();
		Message reply = send(a, "cache_delete", "x");
		assertTrue(reply.isOk());
		// The sender gets a bare ok reply with no command, while b receives the cache_delete with
		// the same data.
		assertEquals(null, reply.getCmd());
		Message relayed = b.read();
		assertEquals("cache_delete", relayed.getCmd());
		assertEquals("x", relayed.getData());
		a.close();
		b.close();

		final List<String> errors = new ArrayList<String>();
		ps.sendMsg("nobody", new Message(), new OpListenerAdapter() {
			@Override
			public void onError(String userid) {
				errors.add(userid);
			}
		});
		// onError ran once, for the unknown user, before sendMsg returned.
		assertEquals(1, errors.size());
	}
}

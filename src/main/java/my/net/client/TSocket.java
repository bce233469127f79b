/*
 * Blocking client for the push server. open connects and at once sends a login message with a
 * random UUID user id and a token from PushServerConfig. After that, read and write exchange
 * messages framed as a 4-byte big-endian length followed by that many bytes of UTF-8 JSON.
 */
package my.net.client;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import my.net.bean.Message;
import my.net.bean.User;
import my.util.PushServerConfig;

/**
 * 推送服务的客户端，打开时登录，消息格式与服务端相同
 */
public class TSocket {
	private String host;
	private int port;
	private Socket socket;
	private DataInputStream in;
	private DataOutputStream out;

	public TSocket(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public void open() throws IOException {
		socket = new Socket(host, port);
		in = new DataInputStream(socket.getInputStream());
		out = new DataOutputStream(socket.getOutputStream());
		User user = new User();
		user.setUserid(UUID.randomUUID().toString());
		user.setToken(PushServerConfig.token(user.getUserid()));
		Message login = new Message();
		login.setCmd("login");
		login.setData(user);
		write(login);
	}

	public boolean isOpen() {
		return socket != null && socket.isConnected() && !socket.isClosed();
	}

	/**
	 * 读失败时关闭连接，isOpen() 随之为 false，调用方可以重新连接
	 */
	public Message read() throws IOException {
		try {
			// A header of 00 00 00 0C announces 12 bytes, and readFully waits for all of them
			// before the JSON is parsed.
			byte[] bytes = new byte[in.readInt()];
			in.readFully(bytes);
			return Message.build(new String(bytes, StandardCharsets.UTF_8));
		} catch (IOException e) {
			close();
			throw e;
		}
	}

	/**
	 * Synchronized so writes from several threads cannot interleave one message's length with
	 * another message's body.
	 */
	public synchronized void write(Message msg) throws IOException {
		byte[] bytes = msg.toJson().getBytes(StandardCharsets.UTF_8);
		out.writeInt(bytes.length);
		out.write(bytes);
		out.flush();
	}

	public void close() {
		try {
			// Close errors are ignored; a null socket means open was never called.
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
		}
	}
}

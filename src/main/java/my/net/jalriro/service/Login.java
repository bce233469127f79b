/*
 * Handles the login command. It reads a User from the message data and compares its token with the
 * one PushServerConfig.token derives from the userid. On a match it binds the channel to that
 * userid through PushServer. Because it needs no login, PushServer runs it even for unbound
 * channels.
 */
package my.net.jalriro.service;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import my.net.bean.Message;
import my.net.bean.User;
import my.util.PushServerConfig;

import org.jboss.netty.channel.Channel;

public class Login extends BaseProcessor {
	PushServer pushServer;

	public Login(PushServer ps) {
		this.pushServer = ps;
	}

	public void setPushServer(PushServer pushServer) {
		this.pushServer = pushServer;
	}

	@Override
	public String name() {
		return "login";
	}

	@Override
	public boolean needLogin() {
		return false;
	}

	@Override
	public Message doProcess(Message msg, Channel channel) {
		User user = msg.getData(User.class);
		String key = user.getUserid();
		// 令牌须与userid相符（PushServerConfig.token），否则不绑定连接
		if (!MessageDigest.isEqual(PushServerConfig.token(key).getBytes(StandardCharsets.UTF_8),
				String.valueOf(user.getToken()).getBytes(StandardCharsets.UTF_8))) {
			// On a mismatch the channel stays unbound, and PushServer writes this failure reply
			// back on it.
			Message ret = new Message().setOk(false);
			ret.setErrorMsg("推送登录失败,令牌不符:" + key);
			return ret;
		}
		pushServer.login(key, channel);
		return new Message().setOk(true).setData(
				"推送登录成功,客户端key:" + key);
	}

}

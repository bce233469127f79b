package my.net.jalriro.service;

import my.net.bean.Message;
import my.net.bean.User;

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
		pushServer.login(key, channel);
		return new Message().setOk(true).setData(
				"推送登录成功,客户端key:" + key);
	}

}

package my.net.proc;

import my.net.bean.Message;
import my.net.jalriro.service.BaseProcessor;

import org.jboss.netty.channel.Channel;

/**
 * Found by PushServer.register(packages): answers with the data it was sent.
 */
public class EchoProcessor extends BaseProcessor {
	@Override
	public String name() {
		return "echo";
	}

	@Override
	public Message doProcess(Message msg, Channel channel) {
		// Data "boom" makes the processor throw instead of echoing, giving callers a failure case.
		if ("boom".equals(msg.getData())) {
			throw new IllegalStateException("boom");
		}
		return new Message().setOk(true).setData(msg.getData());
	}
}

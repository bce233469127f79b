/*
 * Builds the Netty channel pipeline for the push server, using the same framing as TSocket: a
 * 4-byte big-endian length followed by UTF-8 JSON.
 */
package my.net.jalriro;

import java.nio.charset.Charset;

import my.net.jalriro.service.PushServer;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.frame.LengthFieldBasedFrameDecoder;
import org.jboss.netty.handler.codec.frame.LengthFieldPrepender;
import org.jboss.netty.handler.codec.string.StringEncoder;

/**
 * 每条消息为UTF-8的JSON，前面是4字节大端的长度
 */
public class ServerPipelineFactory implements ChannelPipelineFactory {
	private PushServer pushServer;

	public ServerPipelineFactory(PushServer pushServer) {
		this.pushServer = pushServer;
	}

	@Override
	public ChannelPipeline getPipeline() throws Exception {
		// Builds a new pipeline on every call, so each channel gets its own frame decoder with its
		// own buffer for partial frames.
		ChannelPipeline pipeline = Channels.pipeline();
		// Reads the 4-byte length at offset 0 with no adjustment and strips those 4 bytes, so the
		// handler receives only the message body.
		pipeline.addLast("frameDecoder", new LengthFieldBasedFrameDecoder(Integer.MAX_VALUE, 0, 4, 0, 4));
		pipeline.addLast("frameEncoder", new LengthFieldPrepender(4));
		// Outbound events run from last to first: a String the handler writes is encoded to UTF-8
		// here, then frameEncoder prepends its length, so 12 bytes get the header 00 00 00 0C.
		pipeline.addLast("stringEncoder", new StringEncoder(Charset.forName("UTF-8")));
		pipeline.addLast("handler", new ServerHandler(pushServer));
		return pipeline;
	}
}

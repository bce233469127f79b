/*
 * Netty upstream handler that turns each received buffer into a Message and hands it to the shared
 * PushServer, together with the channel context and event. Disconnects and exceptions are
 * forwarded too, and PushServer then closes the channel and drops its userid mapping.
 */
package my.net.jalriro;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import my.net.bean.Message;
import my.net.jalriro.service.PushServer;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerHandler extends SimpleChannelUpstreamHandler {
	private PushServer pushServer;

	public ServerHandler(PushServer pushServer) {
		this.pushServer = pushServer;
	}

	private static final Logger logger = LoggerFactory
			.getLogger(ServerHandler.class);

	@Override
	public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
		System.out.println("channelConnected");
	}

	@Override
	public void channelDisconnected(final ChannelHandlerContext ctx,
			ChannelStateEvent e) {
		pushServer.channelDisconnected(ctx, e);
		System.out.println("channelDisconnected");
	}

	@Override
	public void messageReceived(final ChannelHandlerContext ctx,
			final MessageEvent e) throws UnsupportedEncodingException {
		// Each buffer is read as one complete UTF-8 JSON document. The pipeline ahead must
		// therefore deliver ChannelBuffer messages framed as whole messages; anything else fails
		// the cast.
		String json = ((ChannelBuffer) e.getMessage()).toString(Charset
				.forName("UTF-8"));
		Message msg = Message.build(json);
		pushServer.process(msg, ctx, e);
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
		logger.error("error", e.getCause());
		pushServer.exceptionCaught(e);
	}
}

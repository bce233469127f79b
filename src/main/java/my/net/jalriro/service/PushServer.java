/*
 * Holds the command-processor registries and the map from logged-in userid to Netty channel, and
 * routes each decoded Message to its processor. Login stores the userid both as the map key and as
 * the channel's attachment, and close uses the attachment to undo the mapping. Every send writes
 * JSON and reports each outcome to an OpListener, closing the channel when a write fails. The
 * constructor starts a scheduler that broadcasts a ping until stop is called.
 */
package my.net.jalriro.service;

import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import my.net.bean.Message;
import my.util.ClassFilter;
import my.util.ClassUtil;
import my.util.PackageScan;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PushServer {
	private static final Logger logger = LoggerFactory
			.getLogger(PushServer.class);
	/**
	 * Maps each userid to its bound channel; each bound channel's attachment holds the same
	 * userid, and only one channel per userid is kept.
	 */
	private ConcurrentHashMap<String, Channel> allChannels = new ConcurrentHashMap<String, Channel>();
	/**
	 * Processors are keyed by name. Those whose needLogin is true land here and the rest in
	 * noLoginProcessors; a later registration under the same name replaces the earlier one.
	 */
	private ConcurrentHashMap<String, Processor> processors = new ConcurrentHashMap<String, Processor>();
	private ConcurrentHashMap<String, Processor> noLoginProcessors = new ConcurrentHashMap<String, Processor>();

	private ScheduledExecutorService service = Executors
			.newScheduledThreadPool(1);

	public PushServer() {
		// The first ping fires 30 minutes after construction, then 30 minutes after each run ends.
		// A failed ping write closes that channel, so dead connections get dropped.
		service.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.setCmd("ping");
				System.out.println("send ping");
				broadcast(msg);
			}
		}, 30, 30, TimeUnit.MINUTES);
	}

	/**
	 * No-login processors are tried first, so a cmd present in both maps goes to the no-login one.
	 * Otherwise the channel must carry a userid that is still a key in allChannels. An unbound
	 * channel is closed, and an unknown cmd produces no reply.
	 */
	public void process(Message msg, ChannelHandlerContext ctx, MessageEvent e) {
		String cmd = msg.getCmd();
		Processor p = noLoginProcessors.get(cmd);
		Message ret = null;
		if (p != null) {
			ret = p.process(msg, e.getChannel());
		} else {
			String userid = (String) e.getChannel().getAttachment();
			if (userid == null) {
				logger.error("no login , close channel");
				e.getChannel().close();
			} else if (allChannels.containsKey(userid)) {
				p = processors.get(cmd);
				if (p != null) {
					ret = p.process(msg, e.getChannel());
				}
			}
		}
		// A null reply sends nothing; otherwise the reply goes back as a JSON String on the same
		// channel.
		if (ret != null) {
			logger.debug("ret:{}", ret.toJson());
			e.getChannel().write(ret.toJson());

		}
	}

	/**
	 * 注册命令处理器。
	 * 
	 * @param packages
	 *            以分号分隔的包名
	 */
	public void register(String packages) {
		// Classes from all packages are collected into one Set, so overlapping packages
		// instantiate each class once. Abstract classes are skipped, and the rest need a no-arg
		// constructor; a failure to instantiate one is logged and that class is skipped.
		String[] packs = packages.split(";");
		Set<Class<?>> classes = new HashSet<Class<?>>();
		ClassFilter filter = new ClassFilter() {
			@Override
			public boolean accept(Class<?> cls) {
				return ClassUtil.isInterface(cls, Processor.class);
			}
		};
		for (String p : packs) {
			classes.addAll(PackageScan.getClasses(p, filter));
		}
		for (Class<?> cls : classes) {
			Class<Processor> load = (Class<Processor>) cls;
			if (!Modifier.isAbstract(load.getModifiers())) {
				try {
					register(load.newInstance());
				} catch (InstantiationException e) {
					logger.error("can not register {}", cls.getName());
				} catch (IllegalAccessException e) {
					logger.error("can not register {}", cls.getName());
				}
			}
		}
	}

	public void register(Processor processor) {
		logger.debug("register processor {} need login:{}", processor.name(),
				processor.needLogin());
		if (processor.needLogin()) {
			processors.put(processor.name(), processor);
		} else {
			noLoginProcessors.put(processor.name(), processor);
		}
	}

	/**
	 * Example: channel C is bound to "a" and logs in as "b" while D holds "b". First a-to-C is
	 * removed and C's attachment becomes "b". Then D is closed, which removes b-to-D because D's
	 * attachment is "b". Finally b-to-C is stored. Repeating a login with the same userid on the
	 * same channel only rewrites the entry.
	 */
	public void login(String userid, Channel channel) {
		// 同一连接换了userid，旧userid不再指向它
		String old = (String) channel.getAttachment();
		if (old != null && !old.equals(userid)) {
			allChannels.remove(old, channel);
		}
		channel.setAttachment(userid);
		if (allChannels.get(userid) != null
				&& !allChannels.get(userid).getId().equals(channel.getId())) {
			logger.warn("同一个userid ,不同的连接,close old . ");
			close(allChannels.get(userid));
		}
		allChannels.put(userid, channel);
	}

	/**
	 * An unknown userid yields null, which close ignores.
	 */
	public void loginOut(String userid) {
		close(allChannels.get(userid));
	}

	public void broadcast(Message msg) {
		broadcast(msg, new OpListenerAdapter());
	}

	/**
	 * Each write completes asynchronously, so the listener may be called after this method
	 * returns, once per userid.
	 */
	public void broadcast(Message msg, final OpListener listener) {
		String json = msg.toJson();
		for (Map.Entry<String, Channel> entry : allChannels.entrySet()) {
			ChannelFuture future = entry.getValue().write(json);
			final String userid = entry.getKey();
			future.addListener(new ChannelFutureListener() {
				@Override
				public void operationComplete(ChannelFuture future)
						throws Exception {
					if (future.isSuccess()) {
						listener.onOk(userid);
					} else if (future.isCancelled()) {
						listener.onCancel(userid);
					} else if (!future.isSuccess()) {
						logger.error("error", future.getCause());
						close(future.getChannel());
						listener.onError(userid);
					}
				}
			});
		}
	}

	/**
	 * 发送给其他所有的用户
	 * 
	 * @param msg
	 * @param channel
	 *            当前channel
	 */
	public void sendOtherChannel(Message msg, Channel channel) {
		// The given channel is skipped by reference. A null channel matches no entry, so then
		// every user receives the message.
		String json = msg.toJson();
		final OpListener listener = new OpListenerAdapter();
		for (Map.Entry<String, Channel> entry : allChannels.entrySet()) {
			if (entry.getValue() == channel)
				continue;
			ChannelFuture future = entry.getValue().write(json);
			final String userid = entry.getKey();
			future.addListener(new ChannelFutureListener() {
				@Override
				public void operationComplete(ChannelFuture future)
						throws Exception {
					if (future.isSuccess()) {
						listener.onOk(userid);
					} else if (future.isCancelled()) {
						listener.onCancel(userid);
					} else if (!future.isSuccess()) {
						logger.error("error", future.getCause());
						close(future.getChannel());
						listener.onError(userid);
					}
				}
			});
		}
	}

	public Iterator<String> userIds() {
		return allChannels.keySet().iterator();
	}

	/**
	 * 发送消息
	 */
	public void sendMsg(String userid, Message msg) {
		sendMsg(userid, msg, new OpListenerAdapter());
	}

	/**
	 * An unbound userid reports onError right away on the caller's thread. The new
	 * RuntimeException is logged only to capture the caller's stack.
	 */
	public void sendMsg(final String userid, Message msg, final OpListener listener) {
		logger.debug("send to:{},msg:{}", userid, msg);
		Channel c = allChannels.get(userid);
		if (c != null) {
			ChannelFuture future = c.write(msg.toJson());
			future.addListener(new ChannelFutureListener() {
				@Override
				public void operationComplete(ChannelFuture future)
						throws Exception {
					if (future.isSuccess()) {
						listener.onOk(userid);
					} else if (future.isCancelled()) {
						listener.onCancel(userid);
					} else if (!future.isSuccess()) {
						logger.error("error", future.getCause());
						close(future.getChannel());
						listener.onError(userid);
					}
				}
			});
		} else {
			logger.error("error,channel is null", new RuntimeException());
			listener.onError(userid);
		}
	}

	public void close(Channel channel) {
		logger.debug("close channel:" + channel);
		if (channel == null)
			return;
		String userid = (String) channel.getAttachment();
		if (userid != null) {
			// only drop the mapping if it still points to this channel
			allChannels.remove(userid, channel);
		}
		// The channel is closed even when it is unbound. The channelDisconnected that follows
		// calls close again, and that second call finds the mapping already gone.
		channel.close();
	}

	public void exceptionCaught(ExceptionEvent e) {
		logger.error("error", e.getCause());
		close(e.getChannel());
	}

	public void channelDisconnected(ChannelHandlerContext ctx,
			ChannelStateEvent e) {
		close(e.getChannel());
	}

	/**
	 * Cancels further pings and forgets all mappings, but does not close the channels themselves.
	 */
	public void stop() {
		if (service != null) {
			service.shutdown();
		}
		allChannels.clear();
	}
}

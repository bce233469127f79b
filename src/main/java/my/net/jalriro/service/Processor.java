/*
 * PushServer routes each Message to the processor whose name equals its cmd, choosing the registry
 * by needLogin.
 */
package my.net.jalriro.service;

import my.net.bean.Message;

import org.jboss.netty.channel.Channel;

public interface Processor {
	/**
	 * 返回cmd
	 */
	public String name();

	/**
	 * 是否需要登录
	 */
	public boolean needLogin();

	public Message process(Message msg, Channel channel);
}

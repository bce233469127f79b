/*
 * Template for command processors: process runs doProcess. On any exception it logs the error,
 * calls DBManager.rollbackAll and returns a failed Message naming the cmd, the error and the
 * original JSON. DBManager.closeAllConnection runs afterwards in both cases, and by default no
 * login is needed.
 */
package my.net.jalriro.service;

import my.dao.pool.DBManager;
import my.net.bean.Message;

import org.jboss.netty.channel.Channel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseProcessor implements Processor {
	protected Logger logger = LoggerFactory.getLogger(getClass());

	@Override
	public boolean needLogin() {
		return false;
	}

	@Override
	public Message process(Message msg, Channel channel) {
		try {
			return doProcess(msg, channel);
		} catch (Exception e) {
			logger.error("error", e);
			DBManager.rollbackAll();
			Message ret = new Message();
			ret.setOk(false);
			ret.setErrorMsg("处理命令" + msg.getCmd() + "发生错误：" + e.getMessage()
					+ " 原始消息内容:" + msg.toJson());
			return ret;
		} finally {
			DBManager.closeAllConnection();
		}
	}

	/**
	 * 会抛出异常，如数据库操作错误等
	 */
	public abstract Message doProcess(Message msg, Channel channel);
}

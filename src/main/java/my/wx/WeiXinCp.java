/*
 * Holds one eagerly built service for the enterprise account, wired at class load to a config
 * store filled from weixin.properties; callers share both objects through the getters.
 */
package my.wx;

import me.chanjar.weixin.cp.api.WxCpInMemoryConfigStorage;
import me.chanjar.weixin.cp.api.WxCpServiceImpl;
import my.util.Config;

/**
 * 微信企业号，配置在weixin.properties
 */
public class WeiXinCp {
	private static WeiXinCp instance = new WeiXinCp();
	private WxCpInMemoryConfigStorage store = new WxCpInMemoryConfigStorage();
	private WxCpServiceImpl service = new WxCpServiceImpl();

	private WeiXinCp() {
		// Runs during class initialization, so if reading the config throws, the class fails to
		// initialize and getInstance can't be reached.
		Config config = new Config("/weixin.properties");
		store.setCorpId(config.getValue("corpId"));
		store.setCorpSecret(config.getValue("corpSecret"));
		store.setAgentId(config.getValue("agentId"));
		store.setToken(config.getValue("token"));
		service.setWxCpConfigStorage(store);
	}

	public static WeiXinCp getInstance() {
		return instance;
	}

	public WxCpInMemoryConfigStorage getStore() {
		return store;
	}

	public WxCpServiceImpl getService() {
		return service;
	}
}

/*
 * Picks a pool for a table or view: an upper-cased name listed in poolNames.properties with a
 * non-empty value wins; otherwise a logged-in request user goes through PoolRule, which returns
 * DEFAULT for every user; otherwise DEFAULT.
 */
package my.dao.utils;

import my.util.Config;
import my.web.IUser;
import my.web.RequestContext;

/**
 * 获取连接池池名，根据表名，视图名等
 * 规则：
 * 目前：根据poolNames.properties配置
 */
public class PoolNames {
	
	public static final String DEFAULT="default"; 
	// 表名:poolName
	private static Config mapping=new Config("/poolNames.properties");	
	
	public static String getPoolName(String tablenameOrViewName){
		String v=mapping.getValue( tablenameOrViewName.toUpperCase());
		if(v!=null&&v.length()>0){
			return v;
		}
		RequestContext context = RequestContext.get();
		if(context!=null){ 
			IUser user=context.getLoginUer();
			if(user!=null){ 
				return PoolRule.getPoolName(user.getUserId());
			}
		}
		return DEFAULT;
	}
	
	private static class PoolRule {
		public static String getPoolName(String userid){
			return DEFAULT;
		}
	}
	
}

/*
 * Warms up the database pool and the cache channel when started. On Spring shutdown it closes the
 * data source, stops the cache and ends the shared executors.
 */
package my.starter;

import my.cache.CacheManager;
import my.dao.pool.DBManager;
import my.cache.CacheTcpChannel;
import my.util.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class MyStarter implements IStarter {
	
	Logger logger=LoggerFactory.getLogger(MyStarter.class);
	public void start() {
		logger.info("start...............");
		// Opening and at once closing one connection makes a database failure show up at startup,
		// where the calling listener logs it.
		DBManager.getConnection();
		DBManager.closeConnection();
		CacheTcpChannel channel=CacheTcpChannel.getInstance();
		channel.toString();
	}
	
	public void destroy() throws Exception {
		DBManager.closeDataSource();
		CacheManager.stop();
		Util.executorService.shutdownNow();
		Util.scheduledExecutorService.shutdown();
		logger.info("destroy");
		
	}
}

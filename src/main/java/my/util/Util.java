/*
 * Runs database work with commit-or-rollback handling, either on the caller's thread or on a
 * shared cached thread pool. syncRunDBTask calls DBManager.commitAll when the task returns and
 * rollbackAll when it throws. It logs the exception instead of rethrowing it and always closes all
 * connections afterwards. asyncRunDBTask submits that same sequence to executorService.
 */
package my.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import my.dao.pool.DBManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Util {

	public interface DBTask {
		public void run() throws Exception;
	}

	public static final ExecutorService executorService = Executors
			.newCachedThreadPool();
	public static ScheduledExecutorService scheduledExecutorService = Executors
			.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() * 2);

	public static final Logger logger = LoggerFactory.getLogger(Util.class);

	public static void syncRunDBTask(final DBTask task) {
		try {
			task.run();
			DBManager.commitAll();
		}catch(Exception e){
			logger.error("error", e);
			DBManager.rollbackAll();
		}finally {
			DBManager.closeAllConnection();
		}
	}

	public static void asyncRunDBTask(final DBTask task) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				syncRunDBTask(task);
			}
		});
	}

}

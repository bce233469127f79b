/*
 * Polls a list of file paths every ten seconds on one daemon thread and reports changes and
 * deletions to a listener. The first pass records the modification time of each existing file and
 * fires onStartMonitor; later passes compare against those cached times. The caches map is shared
 * between the thread and getLastModify callers. The thread reads paths and listener on each pass,
 * so setters called after start take effect on the next pass.
 */
package my.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileMonitor {

	private Logger logger = LoggerFactory.getLogger(FileMonitor.class);

	private List<String> paths = new ArrayList<String>();//要监控的文件

	private Map<String, Long> caches = new ConcurrentHashMap<String, Long>();//缓存各个文件的最后修改时间

	private Thread monitor;

	private FileChangeListener listener;

	public FileMonitor() {
	}

	public FileMonitor(List<String> paths, FileChangeListener fileChangeListener) {
		this.paths = paths;
		this.listener = fileChangeListener;
	}

	public List<String> getPaths() {
		return paths;
	}

	public void setPaths(List<String> paths) {
		this.paths = paths;
	}

	public FileChangeListener getListener() {
		return listener;
	}

	public void setListener(FileChangeListener listener) {
		this.listener = listener;
	}

	public Long getLastModify(String path) {
		return caches.get(path);
	}

	public interface FileChangeListener {

		void onStartMonitor(String path);

		void onChange(String path);

		void onDelete(String path);
	}

	/**
	 * Synchronized, and guarded by the null check, so repeated calls start a single thread. As a
	 * daemon, that thread does not keep the JVM alive.
	 */
	public synchronized void start() {
		if (monitor == null) {
			monitor = new Thread(new Runnable() {

				boolean first = true;

				@Override
				public void run() {
					while (true) {
						logger.debug("file  monitor run");
						if (first) {
							first = false;
							for (String path : paths) {
								File f = new File(path);
								// A missing path gets no cache entry here, so when the file
								// appears on a later pass it fires onChange.
								if (f.exists()) {
									caches.put(path, f.lastModified());
									if (listener != null) {
										listener.onStartMonitor(path);
									}
								}
							}
						} else {
							for (String path : paths) {
								File f = new File(path);
								Long old = caches.get(path);
								if (f.exists()) {
									// Example: if the cache holds 1000 and the file is now stamped
									// 2000, the cache becomes 2000 and onChange fires once, with
									// no further event until the next modification.
									if (old == null || f.lastModified() > old) {
										caches.put(path, f.lastModified());
										if (listener != null) {
											listener.onChange(path);
										}
									}
								} else {
									// The cache entry is dropped after onDelete, so it fires once,
									// and a restored file fires onChange whatever its timestamp.
									if (old != null) {
										if (listener != null) {
											listener.onDelete(path);
										}
										caches.remove(path);
									}
								}
							}
						}
						try {
							Thread.sleep(10000);//10秒执行一次监控
						} catch (InterruptedException e) {

						}
					}
				}
			});
			monitor.setDaemon(true);
			monitor.start();
		}
	}
}

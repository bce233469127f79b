/*
 * Routes events through two Guava event buses, chosen by marker interface. Subscribers of
 * IEvent4Sync events run on the posting thread; subscribers of IEvent4ASync events run on a cached
 * thread pool. Every IListener is registered on both buses, so one listener can subscribe to
 * events of either kind. A listener must be registered before an event is posted, or it never
 * receives that event.
 */
package my.util;

import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.util.concurrent.Executors;

public class EventUtil {

	static EventBus EVENT_SYNC = new EventBus();

	/**
	 * The bus takes this class's name. Its pool creates threads as needed and reuses idle ones.
	 */
	static EventBus EVENT_ASYNC = new AsyncEventBus(EventUtil.class.getName(),
			Executors.newCachedThreadPool());

	public interface IEvent4Sync {
	}

	public interface IEvent4ASync {
	}

	public interface IListener {
	}

	public static void post(IEvent4Sync event) {
		EVENT_SYNC.post(event);
	}
	

	public static void post(IEvent4ASync event) {
		EVENT_ASYNC.post(event);
	}

	public static <T extends IListener> void register(T object) {
		EVENT_ASYNC.register(object);
		EVENT_SYNC.register(object);
	}

	public static <T extends IListener> void unregister(T object) {
		EVENT_ASYNC.unregister(object);
		EVENT_SYNC.unregister(object);
	}

	public static void main(String[] args) {
		// Demo: the async listener sleeps 100 ms and then prints from a pool thread, while the
		// sync listener prints from the main thread inside post.
		register(new ASyncEventTest.ITestListener() {
			@Override
			public void listener(ASyncEventTest object) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				System.out.println("异步执行:"+Thread.currentThread().getName()
						+":"+object.getA());
				Util.syncRunDBTask(new Util.DBTask() {
					@Override
					public void run() throws Exception {

					}
				});
			}
		});
		ASyncEventTest event2 = new ASyncEventTest();
		event2.setA(99);
		EventUtil.post(event2);
		register(new SyncEventTest.ITestListener() {
			@Override
			public void listener(SyncEventTest object) {
				System.out.println("同步执行:"+Thread.currentThread().getName()
						+":"+object.getA());
				Util.syncRunDBTask(new Util.DBTask() {
					@Override
					public void run() throws Exception {

					}
				});
			}
		});
		SyncEventTest event = new SyncEventTest();
		event.setA(100);
		EventUtil.post(event);
		// Keeps main running for a second so the async listener has time to print.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	static class ASyncEventTest implements IEvent4ASync {
		private int a;

		private ASyncEventTest() {
		}

		public int getA() {
			return a;
		}

		public void setA(int a) {
			this.a = a;
		}

		public interface ITestListener extends IListener {
			@Subscribe
			public void listener(ASyncEventTest object);
		}
	}

	static class SyncEventTest implements IEvent4Sync {
		private int a;

		private SyncEventTest() {
		}

		public int getA() {
			return a;
		}

		public void setA(int a) {
			this.a = a;
		}

		public interface ITestListener extends IListener {
			@Subscribe
			public void listener(SyncEventTest object);
		}
	}

}

/*
 * Checks the two-level cache through CacheManager and direct level reads, the relay of deletes
 * between CacheClient connections, and caching of Param entities by name. The shared relay is
 * started through TestEnv; the restart test builds its own relays on a free port.
 */
package my.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import my.TestEnv;
import my.dao.DBHelperFactory;
import my.dao.pool.DBManager;
import my.j2cache.J2CacheCacheManager;
import my.net.bean.Message;
import my.net.jalriro.Server;
import my.net.jalriro.service.Login;
import my.net.jalriro.service.PushServer;
import my.util.Param;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The two-level cache (memory and Redis) and its relay between nodes.
 */
public class CacheTest {
	/**
	 * JUnit makes one instance per test, so each test gets its own random region and never sees
	 * another test's keys.
	 */
	String region = "test_" + UUID.randomUUID();

	@BeforeClass
	public static void setUp() {
		TestEnv.relay();
	}

	@Test
	public void levels() {
		CacheManager.set(region, 7L, "seven");
		assertEquals("seven", CacheManager.get(region, 7L));
		// a delete from another node evicts level 1 only, by the key's text
		CacheTcpChannel.getInstance().onDeleteCacheKey(region, "7");
		assertNull(J2CacheCacheManager.get(1, region, 7L));
		// The get finds the value in level 2 and copies it back into level 1, as the next assert
		// shows.
		assertEquals("seven", CacheManager.get(region, 7L));
		assertEquals("seven", J2CacheCacheManager.get(1, region, 7L));

		// evict removes the key from both levels, and clearAll empties the whole region in both.
		CacheManager.evict(region, 7L);
		assertNull(J2CacheCacheManager.get(1, region, 7L));
		assertNull(J2CacheCacheManager.get(2, region, 7L));

		CacheManager.set(region, "a", "1");
		CacheManager.set(region, "b", "2");
		CacheManager.clearAll(region);
		assertNull(CacheManager.get(region, "a"));
		assertNull(J2CacheCacheManager.get(2, region, "b"));
	}

	@Test
	public void relayEvictsOtherNodes() throws Exception {
		// Ensures this node's channel exists before the other client sends its delete.
		CacheTcpChannel.getInstance();
		J2CacheCacheManager.set(1, region, "k", "v");
		final List<Message> received = new CopyOnWriteArrayList<Message>();
		CacheClient other = new CacheClient() {
			@Override
			protected void onMessage(Message read) {
				received.add(read);
			}
		};
		other.start();
		other.cacheDelete(region, "k");
		// Waits up to 50 polls of 100 ms for the relayed delete to evict level 1.
		for (int i = 0; i < 50 && J2CacheCacheManager.get(1, region, "k") != null; i++) {
			Thread.sleep(100);
		}
		assertNull(J2CacheCacheManager.get(1, region, "k"));
		// Gives any echo time to arrive before checking that the relay never sent the sender its
		// own delete for this region.
		Thread.sleep(300);
		other.stop();
		for (Message m : received) {
			assertTrue(!"cache_delete".equals(m.getCmd()) || !m.toJson().contains(region));
		}
		assertTrue(received.size() >= 2);
	}

	private static Server relay(int port) {
		PushServer ps = new PushServer();
		ps.register(new Login(ps));
		ps.register(new CacheServer.CacheMsgProcessor(ps));
		Server server = new Server(port);
		server.start(ps);
		return server;
	}

	@Test
	public void reconnectsAfterRelayRestarts() throws Exception {
		// Binding port 0 and closing the socket yields a port number that both relays reuse.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		Server first = relay(port);
		final List<String> deleted = new CopyOnWriteArrayList<String>();
		CacheClient a = new CacheClient();
		CacheClient b = new CacheClient() {
			@Override
			protected void onMessage(Message read) {
				if ("cache_delete".equals(read.getCmd())) {
					deleted.add(read.getData(CacheServer.CacheMsg.class).key);
				}
			}
		};
		a.setPort(port);
		b.setPort(port);
		a.start();
		b.start();
		// Lets both clients connect before the first relay stops; afterwards each client must
		// reconnect to the second relay on its own.
		Thread.sleep(500);
		first.stop();
		Server second = relay(port);
		try {
			// a resends until b reports the key, so the test passes only when both clients are
			// back on the new relay.
			for (int i = 0; i < 50 && !deleted.contains("after"); i++) {
				a.cacheDelete(region, "after");
				Thread.sleep(100);
			}
			assertTrue(deleted.contains("after"));
		} finally {
			a.stop();
			b.stop();
			second.stop();
		}
	}

	@Test
	public void entityCachedByName() {
		DBHelperFactory.get().update("delete from SYS_PARAM where code='cachetest'");
		DBHelperFactory.get().update("insert into SYS_PARAM(code, codevalue) values('cachetest', 'v1')");
		DBManager.commitAll();
		try {
			assertEquals("v1", Param.instance.<Param> loadByName("cachetest").getCodevalue());
			assertEquals(1, Param.instance.queryDistinct("code=?", "cachetest").size());
			// parameters that run together alike keep their own cached results
			assertEquals(1, Param.instance.query("code in (?,?)", "cachetest", "x").size());
			// The arguments cachetes and tx join to the same text as cachetest and x, yet this
			// query must find nothing.
			assertEquals(0, Param.instance.query("code in (?,?)", "cachetes", "tx").size());
			DBHelperFactory.get().update("update SYS_PARAM set codevalue='v2' where code='cachetest'");
			// The raw SQL update bypasses the cache, so the cached v1 is still returned.
			assertEquals("v1", Param.instance.<Param> loadByName("cachetest").getCodevalue());

			Param p = new Param();
			p.setCode("cachetest");
			p.setCodevalue("v3");
			assertEquals(1, p.update());
			// Updating through the entity leaves the cache showing the new value, so the load sees
			// v3.
			assertEquals("v3", Param.instance.<Param> loadByName("cachetest").getCodevalue());
		} finally {
			DBHelperFactory.get().update("delete from SYS_PARAM where code='cachetest'");
			DBManager.commitAll();
			DBManager.closeAllConnection();
			// Drops the cached Param so later runs read the database again.
			CacheManager.evict("Param", "cachetest");
		}
	}
}

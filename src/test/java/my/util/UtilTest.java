/*
 * Exercises the small helpers through their public calls. It covers EventUtil delivery on the
 * posting thread for sync events and on another thread for async ones, ExprCalc, FileMonitor
 * callbacks, PinYin initials, Rule SQL fragments, ClassUtil, ObjIDFactory, both TestDataGen
 * classes, the converters and mappers, and Util.syncRunDBTask. The database test uses a random
 * SYS_PARAM code and deletes and commits it at the end.
 */
package my.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.xml.transform.stream.StreamResult;

import my.dao.DBHelperFactory;
import my.dao.annotation.Column;
import my.dao.annotation.DateFormat;
import my.dao.annotation.PK;
import my.dao.annotation.Table;
import my.dao.mapping.ColumnType;
import my.dao.pool.DBManager;
import my.dao.utils.ObjIDFactory;
import my.dao.utils.Rule;
import my.web.AjaxMsg;

import org.junit.Test;

import com.google.common.eventbus.Subscribe;

/**
 * The small utilities, each through its public call.
 */
public class UtilTest {

	public static class SyncEvent implements EventUtil.IEvent4Sync {
	}

	public static class AsyncEvent implements EventUtil.IEvent4ASync {
	}

	/**
	 * The sync handler records its thread in a concurrent list. The async handler stores its
	 * thread and releases the latch so the test can wait for it.
	 */
	public static class Listener implements EventUtil.IListener {
		List<Thread> sync = new CopyOnWriteArrayList<Thread>();
		CountDownLatch async = new CountDownLatch(1);
		Thread asyncThread;

		@Subscribe
		public void onSync(SyncEvent e) {
			sync.add(Thread.currentThread());
		}

		@Subscribe
		public void onAsync(AsyncEvent e) {
			asyncThread = Thread.currentThread();
			async.countDown();
		}
	}

	@Test
	public void events() throws Exception {
		Listener listener = new Listener();
		EventUtil.register(listener);
		EventUtil.post(new SyncEvent());
		// The list holds only the test thread, so the sync handler ran on the posting thread
		// before post returned.
		assertEquals(Arrays.asList(Thread.currentThread()), listener.sync);
		EventUtil.post(new AsyncEvent());
		// The test waits up to 5 seconds for the async handler and then checks that it ran on
		// another thread.
		assertTrue(listener.async.await(5, TimeUnit.SECONDS));
		assertNotSame(Thread.currentThread(), listener.asyncThread);
		EventUtil.unregister(listener);
		// After unregister, this post adds nothing and the size stays 1.
		EventUtil.post(new SyncEvent());
		assertEquals(1, listener.sync.size());
	}

	@Test
	public void expressions() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("a", 2);
		params.put("b", 3);
		// With a=2 and b=3, the expression gives 2*3+1 = 7.
		assertEquals(7, new ExprCalc().calc("a * b + 1", params));
		// The expected 1 shows that an absent variable x is taken as 0.
		assertEquals(1, new ExprCalc().calc("x + 1", new HashMap<String, Object>()));
	}

	@Test
	public void fileMonitor() throws Exception {
		File a = File.createTempFile("monitor", ".txt");
		File b = File.createTempFile("monitor", ".txt");
		final List<String> events = new CopyOnWriteArrayList<String>();
		new FileMonitor(Arrays.asList(a.getPath(), b.getPath()), new FileMonitor.FileChangeListener() {
			public void onStartMonitor(String path) {
				events.add("start " + path);
			}

			public void onChange(String path) {
				events.add("change " + path);
			}

			public void onDelete(String path) {
				events.add("delete " + path);
			}
		}).start();
		// Polls every 100 ms, for up to 5 seconds, until both start events arrive.
		for (int i = 0; i < 50 && events.size() < 2; i++) {
			Thread.sleep(100);
		}
		assertEquals(Arrays.asList("start " + a.getPath(), "start " + b.getPath()), events);
		// Moves a's timestamp 20 seconds forward without writing to it, then deletes b.
		a.setLastModified(a.lastModified() + 20000);
		b.delete();
		// Waits up to 15 seconds. Events 2 and 3 must be the change of a followed by the delete of
		// b, in that order.
		for (int i = 0; i < 150 && events.size() < 4; i++) {
			Thread.sleep(100);
		}
		assertEquals(Arrays.asList("change " + a.getPath(), "delete " + b.getPath()), events.subList(2, 4));
		a.delete();
	}

	@Test
	public void pinyin() {
		// One upper-case initial per character, so four characters give four letters.
		assertEquals("NHZG", PinYin.getOPCode("你好中国"));
	}

	private static Rule rule(String field, String op, String data) {
		Rule r = new Rule();
		r.setField(field);
		r.setOp(op);
		r.setData(data);
		return r;
	}

	@Test
	public void rules() {
		// Each case holds the op, the data, the exact where string including spaces, and the bound
		// value. cn, bw and ew add % around, after or before the data.
		String[][] cases = { { "eq", "x", " a = ? ", "x" }, { "cn", "x", " a  like ? ", "%x%" }, { "bw", "x", " a like ? ", "x%" },
				{ "ew", "x", " a like ? ", "%x" } };
		for (String[] c : cases) {
			List<String> data = new ArrayList<String>();
			Rule r = rule("a", c[0], c[1]);
			r.whereData(data);
			assertEquals(c[2], r.whereString());
			assertEquals(Arrays.asList(c[3]), data);
		}
		List<String> data = new ArrayList<String>();
		// In "1, ,2" the blank item is dropped and the others are trimmed, which gives two
		// placeholders and two values.
		Rule in = rule("a", "in", "1, ,2");
		in.whereData(data);
		assertEquals(" a in (?,?) ", in.whereString());
		assertEquals(Arrays.asList("1", "2"), data);
		Rule nu = rule("a", "nu", null);
		// nu binds no value, so data keeps the 2 values from the in rule.
		nu.whereData(data);
		assertEquals(" a is null ", nu.whereString());
		assertEquals(2, data.size());
		assertEquals("is null", nu.getSqlOp());
		assertEquals("not in", rule("a", "ni", "").getSqlOp());
	}

	static class Base implements Runnable {
		public void run() {
		}
	}

	static class Sub extends Base {
	}

	@Test
	public void interfaces() {
		// Sub counts because it implements Runnable through its superclass. The interface itself
		// and an unrelated class do not.
		assertTrue(ClassUtil.isInterface(Sub.class, Runnable.class));
		assertFalse(ClassUtil.isInterface(Runnable.class, Runnable.class));
		assertFalse(ClassUtil.isInterface(String.class, Runnable.class));
	}

	@Test
	public void objectIds() {
		// The creator is registered under Sub's class name. Base has no creator and gets a UUID,
		// which the round trip through UUID.fromString confirms.
		ObjIDFactory.getIntance().addCreator(Sub.class.getName(), new ObjIDFactory.ObjIDCreator() {
			public String create() {
				return "sub-1";
			}
		});
		assertEquals("sub-1", ObjIDFactory.getIntance().create(Sub.class));
		String uuid = ObjIDFactory.getIntance().create(Base.class);
		assertEquals(uuid, UUID.fromString(uuid).toString());
	}

	@Table("T_GEN")
	@PK({ "orgnm", "deptid" })
	public static class Gen {
		@Column("orgnm")
		private String orgnm;
		@Column("deptid")
		private String deptid;
		@Column("name")
		private String name;
		@Column("dt")
		@DateFormat("yyyy-MM-dd")
		private String dt;
		@Column(value = "amount", type = ColumnType.NUMBER)
		private Long amount;

		public String getOrgnm() {
			return orgnm;
		}

		public void setOrgnm(String orgnm) {
			this.orgnm = orgnm;
		}

		public String getDeptid() {
			return deptid;
		}

		public void setDeptid(String deptid) {
			this.deptid = deptid;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDt() {
			return dt;
		}

		public void setDt(String dt) {
			this.dt = dt;
		}

		public Long getAmount() {
			return amount;
		}

		public void setAmount(Long amount) {
			this.amount = amount;
		}
	}

	@Test
	public void testData() throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Both TestDataGen classes must give the same values for the seed "5": "L5", "deptid5",
		// "0", today's date in dt's format, and an amount of 1.
		for (Gen g : new Gen[] { TestDataGen.gen(Gen.class, "5"), my.dao.utils.TestDataGen.gen(Gen.class, "5") }) {
			assertEquals("L5", g.getOrgnm());
			assertEquals("deptid5", g.getDeptid());
			assertEquals("0", g.getName());
			assertEquals(today, g.getDt());
			assertEquals(Long.valueOf(1), g.getAmount());
		}
	}

	@Test
	public void conversions() throws Exception {
		MyBigDecimalConvert convert = new MyBigDecimalConvert();
		// Both an empty string and null convert to null, not to zero.
		assertNull(convert.convert(BigDecimal.class, ""));
		assertNull(convert.convert(BigDecimal.class, null));
		assertEquals(new BigDecimal("12.5"), convert.convert(BigDecimal.class, "12.5"));

		MyObjectMapper mapper = new MyObjectMapper();
		// The mapper accepts an unquoted field name and single quotes.
		assertEquals("x", mapper.readValue("{name:'x'}", Map.class).get("name"));
		AjaxMsg msg = new AjaxMsg();
		msg.setOk(true);
		// The exact expected text shows that a message with only ok set writes no other property.
		assertEquals("{\"ok\":true}", mapper.writeValueAsString(msg));

		msg.setMsg("done");
		StringWriter xml = new StringWriter();
		new MyXStreamMarshaller().marshal(msg, new StreamResult(xml));
		assertTrue(xml.toString().contains("<ajaxMsg>"));
		assertTrue(xml.toString().contains("<msg>done</msg>"));
		// The XML uses the ajaxMsg element name and carries no class attributes.
		assertFalse(xml.toString().contains("class="));
	}

	private static Connection insertParam(String code) {
		DBHelperFactory.get().update("insert into SYS_PARAM(code, codevalue) values(?, 'x')", code);
		// Returns DBManager.getConnection() right after the insert, which the test takes as the
		// connection its task used.
		return DBManager.getConnection();
	}

	private static int count(String code) {
		int n = DBHelperFactory.get().count("select count(1) from SYS_PARAM where code=?", code);
		// Closes the connections after counting so the check leaves none open.
		DBManager.closeAllConnection();
		return n;
	}

	@Test
	public void dbTasks() throws Exception {
		// A random code keeps repeated runs from colliding on SYS_PARAM rows.
		final String code = "dbtask_" + UUID.randomUUID();
		final Connection[] used = new Connection[2];
		Util.syncRunDBTask(new Util.DBTask() {
			public void run() throws Exception {
				used[0] = insertParam(code);
			}
		});
		Util.syncRunDBTask(new Util.DBTask() {
			public void run() throws Exception {
				// The task inserts and then throws. The test goes on afterwards, and the count of
				// 0 below shows this insert did not persist.
				used[1] = insertParam(code + "_failed");
				throw new IllegalStateException("fails after the insert");
			}
		});
		// Both connections are closed after their tasks, whether the task succeeded or failed.
		assertTrue(used[0].isClosed());
		assertTrue(used[1].isClosed());
		assertEquals(1, count(code));
		assertEquals(0, count(code + "_failed"));
		// The first insert persisted, so its row is deleted and the delete is committed.
		DBHelperFactory.get().update("delete from SYS_PARAM where code=?", code);
		DBManager.commitAll();
		DBManager.closeAllConnection();
	}
}

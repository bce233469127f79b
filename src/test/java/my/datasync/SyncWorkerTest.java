/*
 * Runs the first task from the shipped tasks.properties against seeded rows and checks what
 * reaches sync_dst: copies of newer rows, rows at the watermark's time, kept local changes and
 * untouched no-update columns. Unlike the other database tests, setUp and tearDown commit their
 * changes.
 */
package my.datasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.FileReader;

import my.dao.DBHelperFactory;
import my.dao.pool.DBManager;
import my.dao.utils.DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The shipped data-sync task: sync_src on MariaDB to sync_dst on PostgreSQL.
 */
public class SyncWorkerTest {
	DBHelper src = DBHelperFactory.get("default");
	DBHelper dst = DBHelperFactory.get("sync");

	@Before
	public void setUp() {
		src.update("delete from sync_src");
		dst.update("delete from sync_dst");
		src.update("insert into sync_src values (1, 'a', '2026-01-01 00:00:00'), (2, 'b', '2026-01-01 00:00:00')");
		DBManager.commitAll();
	}

	@After
	public void tearDown() {
		src.update("delete from sync_src");
		dst.update("delete from sync_dst");
		DBManager.commitAll();
		DBManager.closeAllConnection();
	}

	private static TaskInfo shippedTask() throws Exception {
		BufferedReader br = new BufferedReader(new FileReader("src/main/webapp/task/datasync/tasks.properties"));
		String s;
		// Skips comment lines and parses the first other line as the task.
		while ((s = br.readLine()).startsWith("#")) {
		}
		br.close();
		return TaskInfo.fromStr(s);
	}

	private String name(int id) {
		DBManager.commitAll();
		return (String) dst.queryOne("select name from sync_dst where id=?", id).get("name");
	}

	@Test
	public void copiesNewerRows() throws Exception {
		TaskInfo task = shippedTask();
		// Row 1 gets an earlier time than row 2, and the first run still copies both.
		src.update("update sync_src set modify_time='2025-12-31 00:00:00' where id=1");
		DBManager.commitAll();
		new SyncWorker(task).run();
		assertEquals("a", name(1));
		assertEquals("b", name(2));

		dst.update("update sync_dst set name='local' where id=1");
		src.update("update sync_src set name='b2', modify_time='2026-01-02 00:00:00' where id=2");
		// row 4 has the watermark's own time
		src.update("insert into sync_src values (3, 'c', '2026-01-02 00:00:00'), (4, 'd', '2026-01-01 00:00:00')");
		DBManager.commitAll();
		new SyncWorker(task).run();
		// Row 1's source time didn't move, so the second run leaves the local edit in place.
		assertEquals("local", name(1));
		assertEquals("b2", name(2));
		assertEquals("c", name(3));
		// Row 4 is copied even though its time equals the watermark, so rows with an equal time
		// are read again.
		assertEquals("d", name(4));
	}

	@Test
	public void keptColumnsSurviveUpdate() throws Exception {
		TaskInfo task = shippedTask();
		// note is left out of updates, so a value written in sync_dst survives while name changes.
		task.setNoUpdateColumns("note");
		new SyncWorker(task).run();
		dst.update("update sync_dst set note='keep' where id=2");
		src.update("update sync_src set name='b2', modify_time='2026-01-02 00:00:00' where id=2");
		DBManager.commitAll();
		new SyncWorker(task).run();
		assertEquals("b2", name(2));
		assertEquals("keep", dst.queryOne("select note from sync_dst where id=2").get("note"));
	}

	@Test
	public void shortTaskLineLeavesFieldsUnset() {
		// With too few colon-separated fields, the later fields keep their defaults: a null table
		// name and a zero period.
		TaskInfo info = TaskInfo.fromStr("default:sync:a:b:id:t:");
		assertNull(info.getFromTableName());
		assertEquals(0, info.getPeriod());
	}
}

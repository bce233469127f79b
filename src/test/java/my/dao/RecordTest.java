/*
 * Seeds three rows in sys_risktype before each test and rolls them back after. The tests read them
 * as Records, page and count them, walk them with a callback, batch-update them, and round-trip
 * them through a backup file.
 */
package my.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import my.dao.pool.DBException;
import my.dao.pool.DBManager;
import my.dao.utils.BakupUtil;
import my.dao.utils.DBHelper;
import my.dao.utils.Each;
import my.dao.utils.Record;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Records on MariaDB through DBHelper, BaseDao and BakupUtil; nothing is committed.
 */
public class RecordTest {
	/**
	 * Shared by setUp and the tests, so both run on the same pool.
	 */
	DBHelper helper = DBHelperFactory.get();

	@Before
	public void setUp() {
		helper.update("delete from sys_risktype");
		for (int i = 1; i <= 3; i++) {
			Record r = new Record();
			r.put("id", i);
			r.put("name", "n" + i);
			r.put("modify_time", "2026-01-0" + i + " 10:00:00");
			helper.insert(r, "sys_risktype");
		}
	}

	@After
	public void tearDown() {
		DBManager.rollbackAll();
		DBManager.closeAllConnection();
	}

	@Test
	public void queryPageEachBatchCount() {
		Record r = helper.queryOne("select * from sys_risktype where id=?", 2);
		assertEquals("n2", r.get("name"));
		// Record values come back as text, with the datetime in its column format.
		assertEquals("2026-01-02 10:00:00", r.get("modify_time"));

		Page<Record> page = DaoFactory.get().page("sys_risktype", "name like ?", "order by id desc", 0, 2, "n%");
		assertEquals(3, page.getTotalElements());
		// Sorting by id descending puts 3 first, and the id too is read as the string 3.
		assertEquals("3", page.getContent().get(0).get("id"));
		assertEquals(2, DaoFactory.get().query("sys_risktype", "id>?", 1).size());

		final List<Object> seen = new ArrayList<Object>();
		helper.each(new Each() {
			@Override
			public boolean each(ResultSet rs) {
				try {
					seen.add(rs.getObject("id"));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				// Returning false stops the walk, so only two of the three ids are seen.
				return seen.size() < 2;
			}
		}, "select id from sys_risktype order by id");
		assertEquals(2, seen.size());

		helper.batch("update sys_risktype set name=? where id=?", Arrays.asList(new Object[] { "b1", 1 }, new Object[] { "b2", 2 }));
		assertEquals(2, helper.count("select count(1) from sys_risktype where name like ?", "b%"));
		// stat returns the max as a Long, while queryOne with int.class converts the count to an
		// Integer.
		assertEquals(3L, helper.stat("select max(id) from sys_risktype"));
		assertEquals(Integer.valueOf(3), helper.queryOne(int.class, "select count(1) from sys_risktype"));
	}

	@Test
	public void backupAndRestore() throws Exception {
		File f = File.createTempFile("bak", ".txt");
		BakupUtil.export("sys_risktype", f);
		helper.update("delete from sys_risktype");
		BakupUtil.doimport("sys_risktype", f);
		f.delete();
		assertEquals(3, helper.count("select count(1) from sys_risktype"));
		// The datetime survives export and import unchanged.
		assertEquals("2026-01-03 10:00:00", helper.queryOne("select * from sys_risktype where id=3").get("modify_time"));
		// a file that can't be opened fails the export or import
		File missing = new File(f.getPath() + "/none");
		try {
			BakupUtil.export("sys_risktype", missing);
			fail();
		} catch (DBException e) {
		}
		try {
			BakupUtil.doimport("sys_risktype", missing);
			fail();
		} catch (DBException e) {
		}
	}
}

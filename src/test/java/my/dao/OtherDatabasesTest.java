/*
 * Runs paging and record writes on the sync pool, and entity inserts, paging and record keys on
 * the ora pool, checking which BaseDao class each pool gets. setUp creates the ora table and
 * sequence once and commits; every test is rolled back.
 */
package my.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import my.TestEnv;
import my.dao.pool.DBManager;
import my.dao.utils.DBHelper;
import my.dao.utils.Record;
import my.dao.utils.RecordMapping;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * PostgreSQL (CommonDao) and H2 in Oracle mode (OracleDao, sequences, record keys).
 */
public class OtherDatabasesTest {

	@BeforeClass
	public static void setUp() {
		TestEnv.relay();
		DBHelper ora = DBHelperFactory.get("ora");
		// The if-not-exists forms let setUp run against a database that already has them.
		ora.update("create table if not exists ora_item (id bigint primary key, name varchar(50))");
		ora.update("create sequence if not exists ora_item_seq");
		DBManager.commitAll();
		DBManager.closeAllConnection();
	}

	@After
	public void tearDown() {
		DBManager.rollbackAll();
		DBManager.closeAllConnection();
	}

	@Test
	public void postgresqlPagesInMemory() {
		DBHelper pg = DBHelperFactory.get("sync");
		List<Object[]> rows = Arrays.asList(new Object[] { 1, "a" }, new Object[] { 2, "b" }, new Object[] { 3, "c" });
		pg.update("delete from sync_dst");
		pg.batch("insert into sync_dst(id, name) values(?, ?)", rows);
		BaseDao dao = DaoFactory.get("sync");
		assertEquals(CommonDao.class, dao.getClass());
		// Offset 1 with size 1 gives current page 1/1+1 = 2 and the row b, while the total still
		// counts all three rows.
		Page<Record> page = dao.pageFromSql("sync", "select id, name from sync_dst", "order by id", new RecordMapping(), 1, 1);
		assertEquals(3, page.getTotalElements());
		assertEquals(2, page.getCurrentPage());
		assertEquals(1, page.getContent().size());
		assertEquals("b", page.getContent().get(0).get("name"));
		Record change = new Record();
		change.put("id", 2);
		change.put("name", "b2");
		// The id in the record selects the row, and the update reports one row.
		assertEquals(1, pg.update(change, "sync_dst"));
	}

	@Test
	public void oracleSequenceAndPaging() {
		OraItem a = new OraItem();
		a.setName("a");
		a.insert();
		OraItem b = new OraItem();
		b.setName("b");
		b.insert();
		// Each insert without an id gets the next value, so b's id is a's plus one.
		assertEquals(a.getId() + 1, (long) b.getId());
		OraItem c = new OraItem();
		c.setName("c");
		c.insert();

		BaseDao dao = DaoFactory.get("ora");
		assertEquals(OracleDao.class, dao.getClass());
		// Starting from a's id, offset 1 and size 2 skip a and return b and c.
		Page<OraItem> page = dao.page(OraItem.class, "id>=?", "order by id", 1, 2, a.getId());
		assertEquals(3, page.getTotalElements());
		assertEquals(Arrays.asList("b", "c"), Arrays.asList(page.getContent().get(0).getName(), page.getContent().get(1).getName()));
		assertEquals("b", new OraItem().<OraItem> load(b.getId()).getName());
	}

	@Test
	public void recordKeysOnOracle() {
		DBHelper ora = DBHelperFactory.get("ora");
		Record r = new Record();
		r.put("name", "x");
		ora.insert(r, "ora_item");
		// insert puts the generated key into the record under id.
		Object id = r.get("id");

		Record change = new Record();
		change.put("id", id);
		change.put("name", "y");
		assertEquals(1, ora.update(change, "ora_item"));
		assertEquals("y", ora.queryOne("select name from ora_item where id=?", id).get("name"));
		assertEquals(1, ora.delete(change, "ora_item"));
		// queryOne returns null when no row matches.
		assertNull(ora.queryOne("select name from ora_item where id=?", id));
	}
}

/*
 * Runs Ste through insert, load, update, query, paging and delete, deletes a composite-key row
 * whose time key is given in compact form, and checks error messages. Each test is rolled back in
 * tearDown; setUp starts the relay and Ticket for the entity package.
 */
package my.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import my.TestEnv;
import my.dao.pool.DBException;
import my.dao.annotation.Column;
import my.dao.annotation.DateFormat;
import my.dao.annotation.PK;
import my.dao.annotation.Table;
import my.dao.mapping.ColumnType;
import my.dao.po.BasePo;
import my.dao.pool.DBManager;
import my.ste.dbo.Ste;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A BasePO entity on MariaDB, as BasePo, BaseDao and MysqlDao join it; nothing is committed.
 */
public class EntityTest {

	@BeforeClass
	public static void setUp() {
		TestEnv.relay();
		Ticket.start("my.ste.dbo");
	}

	@After
	public void tearDown() {
		DBManager.rollbackAll();
		DBManager.closeAllConnection();
	}

	private static Ste ste(String opname, String module) {
		Ste s = new Ste();
		s.setOpname(opname);
		s.setModule(module);
		return s;
	}

	@Test
	public void entityLifecycle() {
		Ste a = ste("a", "m1").insert();
		// the name is a fresh ticket id from tk_ste
		long id = Long.parseLong(a.getSteid());
		Ste b = ste("b", "m1").insert();
		ste("c", "m2").insert();
		// b was inserted right after a, so its id is one higher.
		assertEquals(id + 1, Long.parseLong(b.getSteid()));

		Ste loaded = Ste.INSTANCE.loadByName(a.getSteid());
		assertEquals("a", loaded.getOpname());

		loaded.setOpname("a2");
		loaded.setNote(null);
		assertEquals(1, loaded.update());
		Ste patch = new Ste();
		patch.setSteid(a.getSteid());
		patch.setNote("n");
		// updateNotNull writes only the fields that are set, so note becomes n while opname a2
		// survives.
		assertEquals(1, patch.updateNotNull());
		loaded = Ste.INSTANCE.loadByName(a.getSteid());
		assertEquals("a2", loaded.getOpname());
		assertEquals("n", loaded.getNote());

		List<Ste> m1 = Ste.INSTANCE.query("module=? and opname like ?", "m1", "%");
		assertEquals(2, m1.size());
		// Three rows match m%, and the assert expects all three back.
		List<Ste> modules = Ste.INSTANCE.queryDistinct("module like ? order by module", "m%");
		assertEquals(3, modules.size());

		// The fourth argument is a row offset: offset 0 with size 2 gives two rows and current
		// page 0/2+1 = 1.
		Page<Ste> page = Ste.INSTANCE.page("module like ?", "order by opname", 0, 2, "m%");
		assertEquals(2, page.getContent().size());
		assertEquals(3, page.getTotalElements());
		assertEquals(1, page.getCurrentPage());
		// Offset 2 skips a2 and b in opname order and lands on c.
		assertEquals("c", Ste.INSTANCE.<Ste> page("module like ?", "order by opname", 2, 2, "m%").getContent().get(0).getOpname());

		assertEquals(1, b.updateField("opname", "b2"));
		assertEquals("b2", Ste.INSTANCE.<Ste> loadByName(b.getSteid()).getOpname());

		assertEquals(1, Ste.INSTANCE.deleteByName(a.getSteid()));
		assertNull(Ste.INSTANCE.loadByName(a.getSteid()));
		// Only b and c remain, so two rows are deleted.
		assertEquals(2, Ste.INSTANCE.delete("module like ?", "m%"));

		ste("d", "m3").insert();
		// Rolling back mid-test removes d, so inserts stay uncommitted until someone commits.
		DBManager.rollbackAll();
		assertEquals(0, Ste.INSTANCE.query("module=?", "m3").size());
	}

	/**
	 * Keyed on modify_time and id together; the test deletes by both.
	 */
	@Table("sys_risktype")
	@PK({ "modify_time", "id" })
	public static class Risk extends BasePo {
		@Column(value = "id", type = ColumnType.NUMBER)
		private Long id;
		// The pattern reads the compact digits-only time, which has to be converted to match the
		// stored datetime.
		@Column("modify_time")
		@DateFormat("yyyyMMddHHmmss")
		private String modifyTime;

		public Long getId() {
			return id;
		}

		public void setId(Long id) {
			this.id = id;
		}

		public String getModifyTime() {
			return modifyTime;
		}

		public void setModifyTime(String modifyTime) {
			this.modifyTime = modifyTime;
		}
	}

	@Test
	public void deleteByKeyWithDateFormat() {
		DBHelperFactory.get().update("insert into sys_risktype values (9, 'r', '2026-01-02 10:00:00')");
		Risk r = new Risk();
		r.setId(9L);
		r.setModifyTime("20260102100000");
		// One row deleted shows that the compact time matched the row inserted above in column
		// format.
		assertEquals(1, r.delete());
	}

	@Test
	public void errors() {
		try {
			// An unknown pool fails with its name in the message.
			DBManager.getPool("nosuchpool");
			fail();
		} catch (DBException e) {
			assertTrue(e.getMessage().contains("nosuchpool"));
		}
		try {
			DBHelperFactory.get().query("select * from no_such_table");
			fail();
		} catch (DBException e) {
		}
		try {
			// Ste can't be loaded by id through get, and the error mentions @Id.
			DaoFactory.get().get(Ste.class, 1L);
			fail();
		} catch (DBException e) {
			assertTrue(e.getMessage().contains("@Id"));
		}
	}
}

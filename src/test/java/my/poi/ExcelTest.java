/*
 * Builds small .xlsx workbooks in temp files, feeds them to ExcelReader with row processers whose
 * process callbacks collect the parsed records, and checks which rows each processer takes as
 * titles and which as data. CompRowProcesser finds its titles below a leading caption,
 * MapRowProcesser only on a row holding every configured title, and TestRowProcesser on row four
 * with an optional extra column. exportQuery goes the other way: it writes a query result through
 * Ste.INSTANCE.export into an in-memory workbook and reads that back.
 */
package my.poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import my.dao.DBHelperFactory;
import my.dao.pool.DBManager;
import my.ste.dbo.Ste;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;

/**
 * Excel import through ExcelReader and the row processers, and export through BasePo and ExcelUtils.
 */
public class ExcelTest {

	/**
	 * The rollback runs before the close, so uncommitted work such as exportQuery's STE insert is
	 * rolled back rather than left to the close.
	 */
	@After
	public void tearDown() {
		DBManager.rollbackAll();
		DBManager.closeAllConnection();
	}

	/** Writes rows of cells (String or Double, null for none) to an .xlsx file. */
	private static String workbook(Object[][] rows) throws Exception {
		// Array index r becomes sheet row r, so a leading caption is row 0. A null cell is skipped
		// and an empty inner array gives an empty row. A Double is stored as a numeric cell.
		Workbook wb = new XSSFWorkbook();
		Sheet sheet = wb.createSheet();
		for (int r = 0; r < rows.length; r++) {
			Row row = sheet.createRow(r);
			for (int c = 0; c < rows[r].length; c++) {
				if (rows[r][c] instanceof Double) {
					row.createCell(c).setCellValue((Double) rows[r][c]);
				} else if (rows[r][c] != null) {
					row.createCell(c).setCellValue((String) rows[r][c]);
				}
			}
		}
		// The file is removed when the JVM exits, and its path is returned because readExcel takes
		// a file name.
		File f = File.createTempFile("excel", ".xlsx");
		f.deleteOnExit();
		FileOutputStream out = new FileOutputStream(f);
		wb.write(out);
		out.close();
		return f.getPath();
	}

	@org.junit.Test
	public void compRowsBelowTitle() throws Exception {
		// Row 0 is a caption and row 1 holds the titles in columns 1 and 2. Row 2 is data with a
		// numeric code, row 3 has text only in column 0, and row 4 is data again.
		String file = workbook(new Object[][] { { "公司列表" }, { "x", "编码", "名称" }, { "", 123d, "甲" }, { "备注" }, { "", "A7", "乙" } });
		final List<Comp> comps = new ArrayList<Comp>();
		new ExcelReader().readExcel(file, new CompRowProcesser() {
			@Override
			public void process(Comp t, int rowNum) {
				comps.add(t);
			}
		});
		// Two records means the row with only 备注 in column 0 yields no record.
		assertEquals(2, comps.size());
		// The numeric cell 123d comes back as "123", so whole numbers are read without a trailing
		// ".0".
		assertEquals("123", comps.get(0).getCompcode());
		assertEquals("甲", comps.get(0).getCompname());
		assertEquals("A7", comps.get(1).getCompcode());
	}

	@org.junit.Test
	public void mapTitleNeedsEveryTitle() throws Exception {
		// Row 0 has 编码 but not 名称, so it is not a title row. Row 2 has both titles in swapped
		// order, which leaves row 3 as the only data row.
		String file = workbook(new Object[][] { { "编码", "x" }, { "1", "2" }, { "名称", "编码" }, { "n", "c" } });
		final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		new ExcelReader().readExcel(file, new MapRowProcesser() {
			@Override
			protected void initTileProperties() {
				addTileProperties(new String[] { "编码", "名称" }, new String[] { "code", "name" });
			}

			@Override
			public void process(Map<String, Object> t, int rowNum) {
				rows.add(t);
			}
		});
		// Values are matched by title, not by column, so name is "n" and code is "c" even though
		// 名称 is in column 0.
		assertEquals(1, rows.size());
		assertEquals("c", rows.get(0).get("code"));
		assertEquals("n", rows.get(0).get("name"));
	}

	private static Test readRisks(Object[] title, Object[] data) throws Exception {
		// The caption is row 0, rows 1 to 3 are empty, the titles are row 4 and the data is row 5.
		String file = workbook(new Object[][] { { "表" }, {}, {}, {}, title, data });
		final List<Test> tests = new ArrayList<Test>();
		new ExcelReader().readExcel(file, new TestRowProcesser() {
			@Override
			public void process(Test t, int rowNum) {
				tests.add(t);
			}
		});
		assertEquals(1, tests.size());
		return tests.get(0);
	}

	@org.junit.Test
	public void riskTitleFixedAtRowFour() throws Exception {
		// With 13 titles and no 形式, riskform stays null and the ten cells after 定义 fill col1 to
		// col10.
		Test t = readRisks(new Object[] { "序号", "名称", "定义", "1分", "2分", "3分", "4分", "5分", "6分", "7分", "8分", "9分", "10分" },
				new Object[] { "1", "r", "d", "a", "b", "c", "d", "e", "f", "g", "h", "i", "j" });
		assertEquals("r", t.getRiskname());
		assertNull(t.getRiskform());
		assertEquals("a", t.getCol1());
		assertEquals("j", t.getCol10());

		// With 形式 in column 3, every score column shifts right by one. "f" goes to riskform and
		// "a" to "j" still fill col1 to col10.
		t = readRisks(new Object[] { "序号", "名称", "定义", "形式", "1分", "2分", "3分", "4分", "5分", "6分", "7分", "8分", "9分", "10分" },
				new Object[] { "1", "r", "d", "f", "a", "b", "c", "d", "e", "f", "g", "h", "i", "j" });
		assertEquals("f", t.getRiskform());
		assertEquals("a", t.getCol1());
		assertEquals("j", t.getCol10());
	}

	@org.junit.Test
	public void exportQuery() throws Exception {
		DBHelperFactory.get().update("insert into STE(steid, opname, note) values('exp1', '导出', null)");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The titles become row 0. The field name "OPNAME" is written in upper case, yet row 1
		// column 1 still gets the opname value.
		Ste.INSTANCE.export(new ExcelUtils(out), new String[] { "编号", "名称", "备注" }, new String[] { "steid", "OPNAME", "note" },
				"select steid, opname, note from STE where steid='exp1'");
		Sheet sheet = new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheetAt(0);
		assertEquals("名称", sheet.getRow(0).getCell(1).getStringCellValue());
		assertEquals("exp1", sheet.getRow(1).getCell(0).getStringCellValue());
		assertEquals("导出", sheet.getRow(1).getCell(1).getStringCellValue());
		// The null note is written as an empty string cell.
		assertEquals("", sheet.getRow(1).getCell(2).getStringCellValue());
		// No row 2 means exactly one data row was written.
		assertNull(sheet.getRow(2));
		// A failing query surfaces as a RuntimeException. The reused stream is not read again.
		try {
			Ste.INSTANCE.export(new ExcelUtils(out), new String[0], new String[0], "select * from no_such_table");
			fail();
		} catch (RuntimeException e) {
		}
	}
}

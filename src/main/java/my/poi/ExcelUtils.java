/*
 * Writes an xlsx workbook to the given stream: the header texts fill row 0, then each record the
 * visitor offers fills one row, cell by cell in columnNames order. The whole workbook is built in
 * memory and written only at the end, and the stream is left open for the caller.
 */
package my.poi;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 导出xlsx：一行标题，之后每行一条数据
 */
public class ExcelUtils {
	private OutputStream out;

	public ExcelUtils(OutputStream out) {
		this.out = out;
	}

	/**
	 * export calls hasNext once before each data row and then calls get once per column, so an
	 * implementation moves to the next record inside hasNext.
	 */
	public interface Visitor {
		boolean hasNext();

		String get(String name);
	}

	public void export(String[] header, String[] columnNames, Visitor visitor) {
		Workbook workbook = new XSSFWorkbook();
		Sheet sheet = workbook.createSheet();
		Row row = sheet.createRow(0);
		for (int c = 0; c < header.length; c++) {
			row.createCell(c).setCellValue(header[c]);
		}
		// Three records fill rows 1 to 3 below the header row.
		int r = 1;
		while (visitor.hasNext()) {
			row = sheet.createRow(r++);
			for (int c = 0; c < columnNames.length; c++) {
				row.createCell(c).setCellValue(visitor.get(columnNames[c]));
			}
		}
		try {
			workbook.write(out);
			workbook.close();
		} catch (IOException e) {
			// Write failures are rethrown as unchecked exceptions.
			throw new RuntimeException(e);
		}
	}
}

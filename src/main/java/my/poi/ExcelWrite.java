/*
 * Builds a 10 by 10 grid of long string cells in a new xlsx workbook, all sharing one wrapping
 * cell style, and writes it to workbook.xlsx in the working directory.
 */
package my.poi;

import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelWrite {
	public static void main (String[] args) throws IOException {
		FileOutputStream out = new FileOutputStream("workbook.xlsx");
		Workbook workbook = new XSSFWorkbook();
		Sheet sheet = workbook.createSheet("test");
		// One style object is created once and reused for all 100 cells.
		CellStyle style =  workbook.createCellStyle();
		style.setWrapText(true);
		for(int r = 0; r < 10; r++) {
			Row row = sheet.createRow(r);
			for(int c = 0; c < 10; c++) {
				Cell cell = row.createCell(c, Cell.CELL_TYPE_STRING);
				cell.setCellValue("Testddddddddddddddddddddddddddddddddddddddddddddddddddddddddd" + c);
				cell.setCellStyle(style);
				// Width is in 1/256ths of a character, so 1024 * 5 = 5120 is about 20 characters;
				// the same value is set again on every row.
				sheet.setColumnWidth(c, 1024 * 5);
			}
			
			
			
		}
		
		workbook.write(out);
		out.close(); 
	}
}

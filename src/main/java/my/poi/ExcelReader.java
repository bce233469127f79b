/*
 * Opens a workbook file and walks its sheets in index order, feeding each row with a running row
 * number to one RowProcesser. Subclasses can override processSheet to filter sheets.
 */
package my.poi;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class ExcelReader {
	public static void main(String[] args) {

		CompRowProcesser processer = new CompRowProcesser();

		ExcelReader reader = new ExcelReader();

		//读取EXCEL
		reader.readExcel("d:/test1.xls", processer);
	}

	/**
	 * 读取Excel
	 */
	public void readExcel(String file, RowProcesser processer){

		Workbook wb = null;
		InputStream input = null;
		try {
			input = new FileInputStream(file);
			// WorkbookFactory chooses the format from the stream content, so both .xls and .xlsx
			// files are read.
			wb = WorkbookFactory.create(input);

			int sheetSize = wb.getNumberOfSheets();
			for(int i = 0; i < sheetSize; i++) {
				Sheet sheet = wb.getSheetAt(i);

				processSheet(sheet, processer, i);
			}
		}
		catch (Exception  e)
		{
			e.printStackTrace();
			// Any failure, including an exception thrown by the processor, is printed and rethrown
			// unchecked; the finally block still closes the input stream.
			throw new RuntimeException(e);
		} finally {
			if(input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
			wb = null;
		}
	}

	/**
	 * 读取某一页
	 * @param sheet
	 * @param processer
	 * @param sheetIndex
	 */
	public void processSheet(Sheet sheet, RowProcesser processer, int sheetIndex) {
		Iterator<Row> it = sheet.rowIterator();
		// rowNum counts the rows the iterator returns, starting at 0, so it is not the sheet's own
		// row index when rows are missing.
		int rowNum = 0;
		while(it.hasNext()){
			Row row = it.next();
			processer.process(row, rowNum);
			rowNum++;
		}
	}

}

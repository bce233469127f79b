/*
 * Reads an Excel workbook and passes only the first sheet's rows to a TestRowProcesser, by
 * overriding processSheet so that every other sheet index is ignored.
 */
package my.poi;

import org.apache.poi.ss.usermodel.Sheet;

public class App {
	public static void main(String[] args) {
		TestRowProcesser processer = new TestRowProcesser();

		// 只处理第一页
		ExcelReader reader = new ExcelReader() {
			@Override
			public void processSheet(Sheet sheet, RowProcesser processer, int sheetIndex) {
				if(sheetIndex == 0) {
					super.processSheet(sheet, processer, sheetIndex);
				}
			}
		};

		//读取EXCEL
		reader.readExcel("d:/a.xlsx", processer);
		
	}
}

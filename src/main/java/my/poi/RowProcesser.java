/*
 * Callback for each sheet row, given its zero-based position among the rows ExcelReader iterates.
 */
package my.poi;

import org.apache.poi.ss.usermodel.Row;

public interface RowProcesser {
	void process(Row row, int rowNum);
}

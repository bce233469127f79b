/*
 * Reads Test beans from a fixed layout instead of matching titles. initTileProperties adds
 * nothing, and readTitle ignores rows until row number 4, then builds the column mapping by
 * position. Each resulting Test is printed.
 */
package my.poi;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

public class TestRowProcesser extends ObjectRowProcesser<Test> {

	public TestRowProcesser() {
		super(Test.class);
	}

	@Override
	public void readTitle(Row row, int rowNum) {
		System.out.println(rowNum);
		// Rows 0 to 3 are skipped, and row 4 is taken as the header; readTitle stays true until
		// then.
		if(rowNum == 4){
			
			// 写死
			TitleIndex index = new TitleIndex();
			index.index = 0;
			index.properties = "order";
			propertiesIndex.put(0, index);
			
			index = new TitleIndex();
			index.index = 1;
			index.properties = "riskname";
			propertiesIndex.put(1, index);
			
			index = new TitleIndex();
			index.index = 2;
			index.properties = "riskdefine";
			propertiesIndex.put(2, index);
			
			
			int colIx = 3;
			Cell c = row.getCell(colIx);
			if(c == null) {
				throw new RuntimeException("格式问题");
			}
			String key = c.getStringCellValue();
			// If column 3 holds "1分", the score columns start at 3; otherwise column 3 is riskform
			// and they start at 4.
			if(!key.equals("1分")) {
				colIx = 4;
				index = new TitleIndex();
				index.index = 3;
				index.properties = "riskform";
				propertiesIndex.put(3, index);
			}
			
			// Maps ten consecutive columns to col1 to col10; for example, with riskform present,
			// columns 4 to 13.
			for(int i = 0; i < 10; i++) {
				index = new TitleIndex();
				index.index = colIx + i;
				index.properties = "col" + (i + 1);
				propertiesIndex.put(index.index, index);
			}
			
            readTitle = false;
			return;
		}
		
		return; 
	}

	@Override
	protected void initTileProperties() {
	}

	@Override
	public void process(Test t, int rowNum) {
		System.out.println(t.toString());
	}

}

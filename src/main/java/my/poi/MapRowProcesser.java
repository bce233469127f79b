/*
 * Turns sheet rows into maps keyed by property name. Rows are treated as candidate title rows
 * until one holds every configured title, which fixes each property's column; every later row is
 * read through that column mapping into a map and handed to the subclass. Subclasses declare
 * title-to-property pairs in initTileProperties, which the constructor calls, and implement
 * process(Map, int). propertiesMap and propertiesIndex share the same TitleIndex objects, keyed by
 * title and by column.
 */
package my.poi;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

/**
 * Map数据处理器
 */
public abstract class MapRowProcesser implements RowProcesser {

	/**
	 * 属性与列标题对应关系
	 */
	protected Map<String, TitleIndex> propertiesMap = new LinkedHashMap<String, TitleIndex>();
	/**
	 * 标题栏实际位置与属性对应关系
	 */
	protected Map<Integer, TitleIndex> propertiesIndex = new LinkedHashMap<Integer, TitleIndex>();

	/**
	 * Starts true so rows are header candidates; it becomes false only once a complete title row
	 * is found and is never set back.
	 */
	boolean readTitle = true;
	
	/**
	 * 构造方法
	 */
	public MapRowProcesser() {
		// Runs inside the constructor, so a subclass override executes before that subclass's own
		// field initializers.
		initTileProperties();
	}
	
	/**
	 * 标题栏与属性名对应关系 
	 */
	protected void addTileProperties(String[] title, String[] property) {
		// Titles and properties pair by position; a property array shorter than the title array
		// throws ArrayIndexOutOfBoundsException.
		for(int i = 0; i < title.length; i++) {
			addTileProperty(title[i], property[i]);
		}
	}
	
	/**
	 * 标题栏与属性名对应关系 
	 */
	protected void addTileProperty(String title, String property) {
		TitleIndex index = new TitleIndex();
		index.properties = property;
		// A repeated title replaces the earlier entry, so the last property given wins.
		propertiesMap.put(title, index);
	}
	
	/**
	 * 由子类实现，设置标题栏与属性名对应关系 
	 */
	protected abstract void initTileProperties();
	

	/**
	 * Links one property name to the column its title was found in; -1 means not yet located.
	 */
	protected static class TitleIndex {
		public String properties;
		public int index = -1;
	}
	
	@Override
	public void process(Row row, int rowNum) {
		if(readTitle) {
			//1. 尝试读取标题栏，如果无法设置对应关系，则跳过
			readTitle(row, rowNum);
		} else {
			//2.读取属性值
			Map<String, Object> map = readRow(row);
			// Rows with no mapped non-blank value, such as empty lines, never reach process.
			if(map.size() > 0) {
				Map<String,Object> t = createObject(map);
				
				//3.由子类处理对象实例
				process(t, rowNum);
			}
		}
	}
	
	public abstract void process(Map<String,Object> t, int rowNum);
	
	/**
	 * 重载此方法可以将map中的信息转换为对象实例
	 * @param map
	 * @return
	 */
	protected Map<String,Object> createObject(Map<String, Object> map)	{
		return map;
	}
	
	/**
	 * 读取对应一行的数据
	 */
	private Map<String, Object> readRow(Row row) {
		// getLastCellNum is one past the last cell, so the bound is exclusive; a row with no cells
		// returns -1 for both and the loop does nothing.
		short minColIx = row.getFirstCellNum();
		short maxColIx = row.getLastCellNum();
		
		Map<String, Object> map = new HashMap<String, Object>();
		for(short colIx = minColIx; colIx < maxColIx ; colIx++){
			Cell c = row.getCell(colIx);
			if (c != null) {
				// Columns whose title was not configured have no entry and are skipped.
				TitleIndex ti = propertiesIndex.get((int)colIx);
				
				if(ti == null) {
					// 没有对应的属性
					continue;
				}
				
				// 获取实际的值，存入对象Map中
				switch (c.getCellType()) {
	            case Cell.CELL_TYPE_NUMERIC:
					map.put(ti.properties, c.getNumericCellValue());
	                break;
	            case Cell.CELL_TYPE_STRING:
	            	map.put(ti.properties, c.getStringCellValue());
	                break;
	            case Cell.CELL_TYPE_BOOLEAN:
	            	map.put(ti.properties, c.getBooleanCellValue());
	                break;
	            case Cell.CELL_TYPE_BLANK:
	                break;
	            // Formula and error cells are not copied into the map.
	            default:
	            	break;
				}
			}
		}
		return map;
	}

	
	/**
	 * 处理标题栏
	 */
	public void readTitle(Row row, int rowNum) {
		short minColIx = row.getFirstCellNum();
		short maxColIx = row.getLastCellNum();
		for(short colIx = minColIx; colIx < maxColIx ; colIx++){
			Cell c = row.getCell(colIx);
			if (c != null) {
				switch (c.getCellType()) {
	            case Cell.CELL_TYPE_NUMERIC:
	                System.out.print(c.getNumericCellValue() +"\t");
	                break;
	            case Cell.CELL_TYPE_STRING:
	            	String key = c.getStringCellValue();
	            	// Titles match after trimming surrounding spaces, exactly and
	            	// case-sensitively; if a title repeats in the row, the rightmost column is
	            	// kept.
	            	TitleIndex titleIndex = propertiesMap.get(key.trim());
	            	if(titleIndex != null) {
	            		titleIndex.index = colIx;
	            	}
	                break;
	            case Cell.CELL_TYPE_FORMULA:
	            	System.out.print(c.getCellFormula() +"\t");
	                break;
	            case Cell.CELL_TYPE_BLANK:
	            	System.out.print("\t");
	                break;
	            case Cell.CELL_TYPE_BOOLEAN:
	            	System.out.print(c.getBooleanCellValue() +"\t");
	                break;
	            default:
				}
			}
		}
		
		// With no configured titles this stays true, so the very first row is taken as the header.
		boolean complete = true;
		
		// 检查标题栏是否完全
		for(TitleIndex ti : propertiesMap.values()) {
			if(ti.index == -1) {
				complete = false;
				break;
			}
		}
		
		// A partial match resets every found column so the next row starts clean; for example, a
		// row holding only 编码 leaves both entries at -1.
		if(!complete) {
			for(TitleIndex ti : propertiesMap.values()) {
				ti.index = -1;
			}
			propertiesIndex.clear();
			return;
		}
		
		// Builds the column-to-property lookup that readRow uses; from here on, rows are read as
		// data.
		for(TitleIndex ti : propertiesMap.values()) {
			propertiesIndex.put(ti.index, ti);
		}
		readTitle = false;
		return;
	}

}

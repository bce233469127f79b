/*
 * Builds one bean of type T per data row of a sheet. Rows are header candidates until one contains
 * every configured title, which fixes each property's column. Later rows are read by column into a
 * property map, copied onto a new T through BeanUtils, and passed to the subclass's process(T,
 * int). The subclass supplies the title pairs in initTileProperties, which the constructor calls
 * after storing the class.
 */
package my.poi;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

/**
 * 对象数据处理器
 */
public abstract class ObjectRowProcesser<T> implements RowProcesser {
	/**
	 * Instantiated once per data row, so it needs an accessible no-argument constructor.
	 */
	private Class<T> cls;
	
	/**
	 * 属性与列标题对应关系
	 */
	protected Map<String, TitleIndex> propertiesMap = new LinkedHashMap<String, TitleIndex>();
	/**
	 * 标题栏实际位置与属性对应关系
	 */
	protected Map<Integer, TitleIndex> propertiesIndex = new LinkedHashMap<Integer, TitleIndex>();

	boolean readTitle = true;
	
	/**
	 * 构造方法
	 */
	public ObjectRowProcesser(Class<T> _cls) {
		cls = _cls;
		// Runs after cls is set but before the subclass's field initializers.
		initTileProperties();
	}
	
	/**
	 * 标题栏与属性名对应关系 
	 */
	protected void addTileProperties(String[] title, String[] property) {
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
		propertiesMap.put(title, index);
	}
	
	/**
	 * 由子类实现，设置标题栏与属性名对应关系 
	 */
	protected abstract void initTileProperties();
	

	/**
	 * Ties a property name to the column where its title was found; -1 means not found.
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
			if(map.size() > 0) {
				// t is null when createObject failed, and process still receives it.
				T t = createObject(map);
				
				//3.由子类处理对象实例
				process(t, rowNum);
			}
		}
	}
	
	public abstract void process(T t, int rowNum);
	
	/**
	 * 重载此方法可以将map中的信息转换为对象实例
	 * @param map
	 * @return
	 */
	protected T createObject(Map<String, Object> map)	{
		try{
			T t = cls.newInstance();
			// Each map key is set as a bean property with type conversion, so a numeric code
			// becomes "1001.0" in a String property; keys with no writable property are ignored.
			BeanUtils.copyProperties(t, map);
			return t;
		} catch (InstantiationException e){
			e.printStackTrace();
		} catch (IllegalAccessException e){
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// On any reflection failure the error is printed and null is returned rather than thrown.
		return null;
	}
	
	/**
	 * 读取对应一行的数据
	 */
	private Map<String, Object> readRow(Row row) {
		// Exclusive upper bound; an empty row gives -1 for both ends and reads nothing.
		short minColIx = row.getFirstCellNum();
		short maxColIx = row.getLastCellNum();
		
		Map<String, Object> map = new HashMap<String, Object>();
		for(short colIx = minColIx; colIx < maxColIx ; colIx++){
			Cell c = row.getCell(colIx);
			if (c != null) {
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
	            // Formula and error cells are left out of the map.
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
	            	// Matching trims the cell text and is exact; a repeated title keeps its
	            	// rightmost column.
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
		
		boolean complete = true;
		
		// 检查标题栏是否完全
		for(TitleIndex ti : propertiesMap.values()) {
			if(ti.index == -1) {
				// A row missing any configured title is not a header.
				complete = false;
				break;
			}
		}
		
		// A partial match clears all located columns so the next candidate row starts from -1.
		if(!complete) {
			for(TitleIndex ti : propertiesMap.values()) {
				ti.index = -1;
			}
			propertiesIndex.clear();
			return;
		}
		
		for(TitleIndex ti : propertiesMap.values()) {
			propertiesIndex.put(ti.index, ti);
		}
		// Data reading begins with the next row.
		readTitle = false;
		return;
	}

}

package my.dao.utils;

import java.sql.ResultSet;

/**
 * Row callback used by DBHelper.each.
 */
public interface Each {
	
	/**
	 * 返回值表示是否继续循环 true： 继续
	 */
	boolean each(ResultSet rs);
}

/*
 * Map of one result row from column label to value; lookups are case-sensitive.
 */
package my.dao.utils;

import java.util.HashMap;

/**
 * 一行记录，键为小写的列标签
 */
public class Record extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;
}

/*
 * Turns the result set's current row into one T; query calls this once per row.
 */
package my.dao.utils;

import java.sql.ResultSet;

public interface ResultMapping<T> {
	
	T map(ResultSet rs) throws Exception ;

}

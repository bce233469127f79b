/*
 * Runs every DBHelper operation on one connection the caller supplies instead of one from a pool.
 */
package my.dao.utils;

import java.sql.Connection;

public class DBHelperWithConnection    extends DBHelper{
	
	private Connection con;

	public DBHelperWithConnection(Connection con) {
		this.con = con;
	}	
	
	@Override
	public Connection getConnection() {
		return con;
	}
}

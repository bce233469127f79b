/*
 * Pages in MySQL by appending "limit ?,?" after the order-by text. setPageParam binds the offset
 * and then the row count, so start 20 and end 30 give limit 20,10.
 */
package my.dao;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class MysqlDao extends BaseDao {
  private final static String query_sql = "%s" + " limit  ?,?";

  @Override
  protected void setPageParam(PreparedStatement ps, int index, int start,
      int end) throws SQLException {
    ps.setInt(index++, start);
    ps.setInt(index++, end - start);
  }

  @Override
  protected String pageSql(String sql, String orderby) {
    return String.format(query_sql, String.format("%s %s", sql, orderby));
  }
}

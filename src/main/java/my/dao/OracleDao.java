/*
 * Pages in Oracle by nesting the ordered query in rownum subqueries: the inner one keeps rows up
 * to end, and the outer one drops the first start rows through the "_R" alias.
 */
package my.dao;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class OracleDao extends BaseDao {
  /** oracle limt in */
  private final static String query_sql = "SELECT a.* FROM   (SELECT a.*,     rownum \"_R\"    FROM     ( %s      ) a where rownum<=?     ) a WHERE \"_R\" >?";

  @Override
  protected void setPageParam(PreparedStatement ps, int index, int start,
      int end) throws SQLException {
    // Bind order follows the placeholders, end before start, so start 20 and end 30 return rows 21
    // to 30.
    ps.setInt(index++, end);
    ps.setInt(index++, start);
  }

  @Override
  protected String pageSql(String sql, String orderby) {
    return String.format(query_sql, String.format("%s %s", sql, orderby));
  }

}

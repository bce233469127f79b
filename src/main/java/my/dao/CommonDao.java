/*
 * Pages query results for databases without a native row-limit clause by reading rows in Java and
 * skipping the ones outside the page. pageFromSql counts matching rows with queryCount, appends
 * the order-by text, binds the parameters in order, and passes the result set to newPager.
 * newPager keeps rows from start up to start plus limit. setPageParam binds nothing because
 * pageSql adds no placeholders.
 */
package my.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import my.dao.pool.DBException;
import my.dao.pool.DBManager;
import my.dao.utils.ResultMapping;

public class CommonDao extends BaseDao {
  @Override
  protected void setPageParam(PreparedStatement ps, int index, int start,
      int end) throws SQLException {
    // do nothing
  }

  @Override
  protected String pageSql(String sql, String orderby) {
    return String.format("%s %s", sql, orderby);
  }

  @Override
  public <T> Page<T> pageFromSql(String poolName, String sql, String orderby,
      ResultMapping<T> rowMapping, int start, int limit, Object... params) {
    System.out.println("pager sql:" + sql);
    Connection con = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    int totalCount;
    try {
      con = DBManager.getConnection(poolName);
      totalCount = queryCount(poolName, sql, params);

      Page<T> page = new Page<T>(limit);
      page.setTotalElements(totalCount);
      // Page number is derived from the offset, e.g. start 20 and limit 10 give page 3; a limit of
      // zero throws ArithmeticException, which is wrapped in DBException.
      page.setCurrentPage(start / limit + 1);

      ps = con.prepareStatement(pageSql(sql, orderby));
      ps.setQueryTimeout(5000);

      int index = 1;
      for (int i = 0; i < params.length; i++) {
        ps.setObject(index++, params[i]);
      }

      rs = ps.executeQuery();
      return newPager(rs, rowMapping, start, limit, totalCount);
    } catch (SQLException e) {
      throw new DBException(e);
    } catch (Exception e) {
      throw new DBException(e);
    } finally {
      DBManager.close(rs, ps);
    }
  }

  public <T> Page<T> newPager(ResultSet rs, ResultMapping<T> rowMapping,
      int start, int limit, int totalCount) throws Exception {
    Page<T> page = new Page<T>(limit);
    page.setTotalElements(totalCount);
    page.setCurrentPage(start / limit + 1);

    int end = start + limit;

    int i = 0;
    List<T> elements = new LinkedList<T>();
    // Rows before start are fetched and dropped. With start 20 and limit 10, rows 0 to 19 are
    // skipped, rows 20 to 29 are mapped, and the loop stops after row 29 without reading the rest.
    while (rs.next()) {
      if (i >= start && i < end) {
        elements.add(rowMapping.map(rs));
      }
      i++;
      if (i >= end) {
        break;
      }
    }
    page.setContent(elements);
    return page;
  }
}

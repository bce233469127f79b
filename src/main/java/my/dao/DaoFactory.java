/*
 * Picks and caches one BaseDao per pool name, choosing the paging style from the pool type:
 * Oracle, MySQL, or a generic fallback.
 */
package my.dao;

import java.util.concurrent.ConcurrentHashMap;

import my.dao.pool.DBManager;

public class DaoFactory {
  private static ConcurrentHashMap<String, BaseDao> map = new ConcurrentHashMap<String, BaseDao>();

  /**
   * 对于mysql oracle 会返回对应的优化操作 否则会返回 没有任何优化的实现
   * 
   * @return 默认 ，pool为default
   */
  public static BaseDao get() {
    return get("default");
  }

  public static BaseDao get(String poolName) {
    BaseDao service = map.get(poolName);
    if (service == null) {
      String type = DBManager.getPool(poolName).getType();
      // The type must match "oracle" or "mysql" exactly, including case; any other value gets
      // CommonDao.
      if (type.equals("oracle")) {
        service = new OracleDao();
      } else if (type.equals("mysql")) {
        service = new MysqlDao();
      } else {
        service = new CommonDao();
      }

      // Re-reading after putIfAbsent gives every racing caller the same stored instance.
      map.putIfAbsent(poolName, service);
    }
    return map.get(poolName);
  }

}

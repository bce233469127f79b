/*
 * Caches one DBHelper per pool name, so repeated calls for a pool reuse the same helper.
 */
package my.dao;

import java.util.concurrent.ConcurrentHashMap;

import my.dao.utils.DBHelper;

public class DBHelperFactory {

  private static ConcurrentHashMap<String, DBHelper> map = new ConcurrentHashMap<String, DBHelper>();

  /**
   * 默认连接池
   * 
   * @return
   */
  public static DBHelper get() {
    return get("default");
  }

  /**
   * 对应名字的连接池
   * 
   * @param poolName
   * @return
   */
  public static DBHelper get(String poolName) {
    DBHelper helper = map.get(poolName);
    if (helper == null) {
      helper = new DBHelper(poolName);
      // putIfAbsent and then a fresh read mean threads that race share the first stored helper,
      // and any other helper is discarded.
      map.putIfAbsent(poolName, helper);
    }
    return map.get(poolName);
  }
}

package my.dao;

import java.util.List;

import my.dao.utils.DBHelper;

/**
 * 对外的表现功能接口
 */
public interface Dao {
  /*
   * ========================================插入功能=============================================
   */
  /**
   * 单个po插入
   * 
   * @param po
   */
  <T> T insert(T po);

  /*
   * ========================================update功能=============================================
   */
  /**
   * 
   * @param obj
   *          obj是po的时候，更新所有非空的值，如果期望更新为空，则请使用updateWithOutNull
   * @return
   */
  int update(Object obj);

  /**
   * 
   * @param obj
   *          obj是po的时候，将对象中非pk数据完全更新上去，如果obj的字段为空，则会被设置成null
   * @return
   */
  int updateWithOutNull(Object obj);

  /*
   * ========================================查询功能=============================================
   */
  /**
   * view查询
   * 
   * @param where
   *          格式如下：where j.id=? and g.age=?
   * @param args
   * @return 实体列表
   */
  <T> List<T> query(Class<T> cls, String where, Object... args);

  /*
   * ========================================删除功能=============================================
   */
  /**
   * 表id删除
   * 
   * @param cls
   * @param id
   * @return
   */
  int delete(Class<?> cls, long id);

  /**
   * 表id删除
   * 
   * @param cls
   * @param id
   * @return
   */
  int delete(Class<?> cls, String id);

  /**
   * 按自定义条件删除
   * 
   * @param cls
   * @param args
   * @return
   */
  <T> int deletex(Class<T> cls, Object... args);

  /**
   * 按pk删除
   * 
   * @param po
   * @return
   */
  int delete(Object po);

  /*
   * ========================================get单个实体功能=============================================
   */
  /**
   * 根据表id 获取对象
   * 
   * @param cls
   * @param id
   * @return
   */
  <T> T get(Class<T> cls, long id);

  /**
   * 根据主键获取对象
   * 
   * @param cls
   * @param id
   * @return
   */
  <T> T get(Class<T> cls, String id);

  /**
   * 自定义条件查询单个实体
   * 
   * @param cls
   * @param args
   * @return
   */
  <T> T getx(Class<T> cls, Object... args);

  /**
   * get
   * 
   * @param cls
   * @return
   */
  <T> T get(Class<T> cls);

  /*
   * ========================================page相关功能=============================================
   */
  /**
   * page分页查询，参数可以使任何自定义条件
   * 
   * @param where
   * @param start
   *          从0开始
   * @param limit
   *          分页大小
   * @param args
   * @return
   */
  <T> Page<T> page(Class<T> cls, int start, int limit, String where,
      Object... args);

  /**
   * 获取助手
   * 
   * @return
   */
  DBHelper getHelper();
}

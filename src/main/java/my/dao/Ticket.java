/*
 * Generates per-table sequence numbers on MySQL through single-row ticket tables. start scans a
 * package for BasePo subclasses and creates a tk_ table for each class with an id or name field.
 * It commits once at the end. genId then replaces the single stub row in one of those tables and
 * returns the auto-increment key this produces. start must have created the ticket table before
 * genId is called for it.
 */
package my.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import my.dao.po.BasePo;
import my.dao.pool.DBException;
import my.dao.pool.DBManager;
import my.dao.utils.DBHelperWithConnection;
import my.util.ClassFilter;
import my.util.PackageScan;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ticket {
  private static final Logger logger = LoggerFactory.getLogger(Ticket.class);
  private static String SQL_TEMP = "";
  static {
    // The unique stub column keeps at most one row, so each REPLACE deletes and reinserts it and
    // advances the auto-increment id.
    SQL_TEMP = "CREATE TABLE IF NOT EXISTS `%s` ("
        + "   `id` bigint(20) unsigned NOT NULL AUTO_INCREMENT,"
        + "  `stub` char(1) NOT NULL DEFAULT '',"
        + "  PRIMARY KEY (`id`)," + "  UNIQUE KEY `stub` (`stub`)"
        + ") ENGINE=InnoDB AUTO_INCREMENT=1 DEFAULT CHARSET=utf8;";
  }

  public static void main(String[] args) {

    System.out.println(Ticket.genId("sys_user"));
  }

  public static Long genId(String tablename) {
    // Throws when the default pool is not MySQL, whereas start just returns in that case.
    if (!DBManager.getDefaultPool().isMysql()) {
      throw new DBException("主数据源不是mysql，禁止使用ticket功能");
    }
    // The name is lowercased to match the table that start creates.
    String sql = String.format("REPLACE INTO  tk_%s (stub) VALUES ('a');",
        tablename.toLowerCase());
    Connection con = null;
    PreparedStatement ps = null;
    try {
      con = DBManager.getConnection();
      ps = con.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS);
      ps.execute();
      ResultSet rs = ps.getGeneratedKeys();
      // The generated key is the new sequence value; if no key comes back, the method returns -1.
      if (rs.next()) {
        return rs.getLong(1);
      }
    } catch (SQLException e) {
      throw new DBException(e);
    } finally {
      DBManager.close(ps);
    }

    return -1L;
  }

  /**
   * 根据pkg下所有po，生成对应的tickets表各个po对应
   */
  public static void start(String packageName) {
    if (!DBManager.getDefaultPool().isMysql()) {
      return;
    }

    Set<Class> classes = new HashSet<Class>();
    ClassFilter filter = new ClassFilter() {
      @Override
      public boolean accept(Class<?> cls) {
        return BasePo.class.isAssignableFrom(cls);
      }
    };
    classes.addAll(PackageScan.getClasses(packageName, filter));

    Connection con = null;
    try {
      // All CREATE statements run on this one connection and are committed together after the
      // loop.
      con = DBManager.getDefaultPool().getUserManagerConnection();
      DBHelperWithConnection dh = new DBHelperWithConnection(con);

      Iterator<Class> iterator = classes.iterator();
      while (iterator.hasNext()) {
        // The unchecked cast holds because the filter only accepts BasePo subtypes.
        Class<? extends BasePo> cls = iterator.next();
        System.out.println(cls.getName());
        try {
          // The class needs an accessible no-argument constructor; abstract classes fail here and
          // are skipped by the catches below.
          BasePo po = cls.newInstance();
          // Only POs with an id or name field get a ticket table.
          if (po.hasId() || po.hasName()) {
            logger.debug("初始化序列号服务：{}", po.tableName());
            // Table name is lowercased here and in genId.
            String sql = String.format(SQL_TEMP, "tk_"
                + po.tableName().toLowerCase());
            dh.update(sql);
          }
          po = null;
        } catch (InstantiationException e) {
          // Each failure is logged at debug level and the loop moves on to the next class, so one
          // bad class does not stop the others.
          logger.debug("error", e);
        } catch (IllegalAccessException e) {
          logger.debug("error", e);
        } catch (DBException exception) {
          logger.debug("error", exception);
        } catch (Exception e) {
          logger.debug("error", e);
        }
      }
      con.commit();
      classes.clear();

    } catch (SQLException e1) {
      // A SQL failure, including on commit, is printed and not rethrown.
      e1.printStackTrace();
    } finally {
      DBManager.getDefaultPool().closeConnection(con);
    }
  }
}

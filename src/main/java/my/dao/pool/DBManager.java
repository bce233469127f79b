/*
 * Manages named JDBC pools and the connections each thread uses from them. getPool caches one
 * DBManager per name configured in db.properties, and each one opens its Hikari data source only
 * when the first connection is requested. Static getConnection keeps one connection per pool name
 * in a thread-local map, so code running in the same thread shares one transaction. The expected
 * order is getConnection and the work, then commitAll or rollbackAll, then closeAllConnection, as
 * BaseController.run does. closeDataSource shuts down every data source that has been opened.
 */
package my.dao.pool;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import my.util.Config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 连接池管理。连接池配置在db.properties：池名.url、.user、.password、.type（mysql、oracle或数据库名）、.ticket；
 * 连接池在第一次使用时打开。每个线程对每个池持有一个连接（非自动提交），直到关闭。
 */
public class DBManager {
	private static final Logger logger = LoggerFactory.getLogger(DBManager.class);
	private static final Config config = new Config("/db.properties");
	/**
	 * Holds one instance per pool name, created on first lookup and never removed.
	 */
	private static final ConcurrentHashMap<String, DBManager> pools = new ConcurrentHashMap<String, DBManager>();
	/**
	 * Per-thread map from pool name to the connection that thread holds; initialValue gives each
	 * thread its own empty map.
	 */
	private static final ThreadLocal<Map<String, Connection>> connections = new ThreadLocal<Map<String, Connection>>() {
		@Override
		protected Map<String, Connection> initialValue() {
			return new HashMap<String, Connection>();
		}
	};

	private final String name;
	private final String type;
	private final boolean ticket;
	private HikariDataSource dataSource;

	private DBManager(String name) {
		this.name = name;
		// The type defaults to mysql and is lowercased, so a configured "Oracle" is reported as
		// oracle.
		this.type = config.getValue(name + ".type", "mysql").toLowerCase();
		// Only the exact value "true" enables the flag; a missing or any other value gives false.
		this.ticket = "true".equals(config.getValue(name + ".ticket"));
	}

	public static DBManager getPool(String name) {
		DBManager pool = pools.get(name);
		if (pool == null) {
			// A pool exists only if its .url key is configured.
			if (config.getValue(name + ".url") == null) {
				throw new DBException("连接池不存在:" + name);
			}
			// putIfAbsent followed by get makes racing first callers all return the same instance;
			// a losing instance is simply dropped, which costs nothing because the constructor
			// opens no connections.
			pools.putIfAbsent(name, new DBManager(name));
			pool = pools.get(name);
		}
		return pool;
	}

	public static DBManager getDefaultPool() {
		return getPool("default");
	}

	/**
	 * Synchronized so concurrent first calls create a single data source; closeDataSource locks
	 * the same monitor and resets the field, so a later call opens a new one.
	 */
	private synchronized HikariDataSource dataSource() {
		if (dataSource == null) {
			HikariConfig hc = new HikariConfig();
			hc.setPoolName(name);
			hc.setJdbcUrl(config.getValue(name + ".url"));
			hc.setUsername(config.getValue(name + ".user"));
			// A missing password is passed on as an empty string.
			hc.setPassword(config.getValue(name + ".password", ""));
			hc.setAutoCommit(false);
			dataSource = new HikariDataSource(hc);
		}
		return dataSource;
	}

	public String getType() {
		return type;
	}

	public boolean isMysql() {
		return "mysql".equals(type);
	}

	public boolean isOracle() {
		return "oracle".equals(type);
	}

	public boolean useTicket() {
		return ticket;
	}

	/**
	 * 新连接，由调用者提交和关闭
	 */
	public Connection getUserManagerConnection() {
		try {
			Connection con = dataSource().getConnection();
			// Set again on the connection itself, so callers always get manual commit.
			con.setAutoCommit(false);
			return con;
		} catch (SQLException e) {
			throw new DBException(e);
		}
	}

	public void closeConnection(Connection con) {
		if (con != null) {
			try {
				con.close();
			} catch (SQLException e) {
				logger.error("error", e);
			}
		}
	}

	public static Connection getConnection() {
		return getConnection("default");
	}

	public static Connection getConnection(String poolName) {
		Map<String, Connection> map = connections.get();
		Connection con = map.get(poolName);
		try {
			// A connection that has been closed elsewhere is replaced by a fresh one from the
			// pool.
			if (con == null || con.isClosed()) {
				con = getPool(poolName).getUserManagerConnection();
				map.put(poolName, con);
			}
		} catch (SQLException e) {
			throw new DBException(e);
		}
		return con;
	}

	public static void closeConnection() {
		// Only the default pool's connection is removed and closed; connections from other pools
		// stay in the thread's map.
		getDefaultPool().closeConnection(connections.get().remove("default"));
	}

	public static void commitAll() {
		// The first commit that fails throws, and the connections after it in the loop stay
		// uncommitted.
		for (Connection con : connections.get().values()) {
			try {
				con.commit();
			} catch (SQLException e) {
				throw new DBException(e);
			}
		}
	}

	public static void rollbackAll() {
		// Failures are logged and the loop continues, so every connection gets a rollback attempt.
		for (Connection con : connections.get().values()) {
			try {
				con.rollback();
			} catch (SQLException e) {
				logger.error("error", e);
			}
		}
	}

	public static void closeAllConnection() {
		Map<String, Connection> map = connections.get();
		for (Map.Entry<String, Connection> entry : map.entrySet()) {
			getPool(entry.getKey()).closeConnection(entry.getValue());
		}
		// Cleared afterwards so the next getConnection in this thread opens fresh connections.
		map.clear();
	}

	public static void closeDataSource() {
		for (DBManager pool : pools.values()) {
			synchronized (pool) {
				if (pool.dataSource != null) {
					pool.dataSource.close();
					pool.dataSource = null;
				}
			}
		}
	}

	public static void close(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
			}
		}
	}

	public static void close(Statement st) {
		if (st != null) {
			try {
				st.close();
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Closes the result set before its statement.
	 */
	public static void close(ResultSet rs, Statement st) {
		close(rs);
		close(st);
	}
}

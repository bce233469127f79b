package my.dao.record;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import my.dao.pool.DBException;
import my.dao.pool.DBManager;
import my.dao.utils.Record;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecordMappingInfo {
	protected Logger logger = LoggerFactory.getLogger(getClass());
	private String tableName;
	private String poolName;
	/**
	 * Lower-cased key names in a HashSet, so the order of "=?" terms in the key clauses follows
	 * the set's iteration; code binding parameters must walk getPks the same way.
	 */
	private Set<String> pks = new HashSet<>();
	/**
	 * Set only when the table has exactly one primary key and buildColumnMap finds that column
	 * integer-like with scale 0; otherwise null.
	 */
	private String id;
	private Map<String, Column> columns = null;
	private String insert = null;
	private String delete = null;
	private String select = null;
	boolean isoracle;
	boolean mysql;

	public RecordMappingInfo(String tableName, String poolName) {
		this.tableName = tableName;
		this.poolName = poolName;
		isoracle = DBManager.getPool(poolName).isOracle();
		mysql = DBManager.getPool(poolName).isMysql();
		init();
	}

	private void init() {
		Connection con = null;
		ResultSet rs = null;
		Statement st = null;
		try {
			con = DBManager.getPool(poolName).getUserManagerConnection();
			DatabaseMetaData dbmd = con.getMetaData();
			// The table name takes the case the database stores names in for the metadata lookup.
			String name = dbmd.storesLowerCaseIdentifiers() ? tableName.toLowerCase()
					: dbmd.storesUpperCaseIdentifiers() ? tableName.toUpperCase() : tableName;
			ResultSet rsDBMD = dbmd.getPrimaryKeys(null, null, name);
			while (rsDBMD.next()) {
				String pk = (String) rsDBMD.getObject(4);
				pks.add(pk.toLowerCase());
			}
			rsDBMD.close();
			st = con.createStatement();
			// The condition 1<0 is never true, so no rows come back but the result set still
			// carries full column metadata.
			rs = st.executeQuery(String.format("select * from %s where 1<0", tableName));
			ResultSetMetaData rsmd = rs.getMetaData();
			// buildColumnMap must run first because the three builders read columns and id.
			buildColumnMap(rsmd);
			buildInsert();
			buildSelect();
			buildDelete();
		} catch (Exception e) {
			logger.error("error", e);
			throw new DBException(e);
		} finally {
			if (st != null) {
				try {
					st.close();
				} catch (SQLException e) {
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
				}
			}
			// The connection goes back to the pool even when reading metadata fails.
			DBManager.getPool(poolName).closeConnection(con);
		}

	}

	/**
	 * For keys a and b this yields "delete from t where a=? and b=?"; with no primary keys the
	 * text ends in an empty where clause.
	 */
	private void buildDelete() {
		if (delete == null) {
			StringBuilder sb = new StringBuilder();
			for (String k : pks) {
				Column c = columns.get(k.toLowerCase());
				if (sb.length() > 0) {
					sb.append(" and ");
				}
				sb.append(c.name).append("=?");
			}
			delete = String.format("delete from %s where %s", tableName, sb.toString());
		}
	}

	/**
	 * Same key clause as delete, e.g. "select * from t where id=?" for a single key id.
	 */
	private void buildSelect() {
		if (select == null) {
			StringBuilder sb = new StringBuilder();
			for (String k : pks) {
				Column c = columns.get(k.toLowerCase());
				if (sb.length() > 0) {
					sb.append(" and ");
				}
				sb.append(c.name).append("=?");
			}
			select = String.format("select * from %s where %s", tableName, sb.toString());
		}

	}

	/**
	 * Columns follow the metadata order kept by the LinkedHashMap; for columns id, name, age on a
	 * database other than Oracle or MySQL, with id detected, this gives "insert into t(name,age)
	 * values(?,?)".
	 */
	private void buildInsert() {
		if (insert == null) {
			StringBuilder sb = new StringBuilder();
			StringBuilder values = new StringBuilder();

			for (Map.Entry<String, Column> entry : columns.entrySet()) {
				if (!isoracle && !mysql && entry.getKey().toLowerCase().equalsIgnoreCase(id)) {
					continue;
				}
				if (values.length() > 0) {
					sb.append(",");
					values.append(",");
				}
				sb.append(entry.getKey());
				values.append("?");
			}
			insert = String.format("insert into %s(%s) values(%s)", tableName, sb.toString(), values.toString());
		}

	}
	public boolean isAuto(String columnname){
		// When id is null, equalsIgnoreCase(null) is false, so no column counts as auto.
		if (!isoracle && !mysql && columnname.equalsIgnoreCase(id)) {
			return true;
		}else
			return false;
	}
	public boolean hasAuto(){
		if(!isoracle && !mysql && id != null){
			return true;
		}else
			return false;
	}

	private void buildColumnMap(ResultSetMetaData rsmd) throws SQLException {
		// LinkedHashMap keeps metadata order, which buildInsert relies on for its column list.
		columns = new LinkedHashMap<String, Column>();
		for (int i = 1; i <= rsmd.getColumnCount(); i++) {
			Column c = new Column();
			c.name = rsmd.getColumnLabel(i).toLowerCase();
			String columnClassName = rsmd.getColumnClassName(i);
			if ("java.sql.Timestamp".equals(columnClassName)) {
				c.type = Column.TYPE_DATE;
			} else if ("java.sql.Clob".equals(columnClassName)) {
				c.type = Column.TYPE_CLOB;
			} else if ("java.sql.Blob".equals(columnClassName)) {
				c.type = Column.TYPE_BLOB;
			}
			// Checking pks.size() == 1 means composite keys never set id.
			if (pks.size() == 1 && pks.contains(c.name)) {
				// indexOf > 0 only matches "identity" after the first character, as in "int
				// identity"; scale 0 excludes decimals such as NUMBER(10,2).
				if ((rsmd.getColumnTypeName(i).equalsIgnoreCase("NUMBER")
						|| rsmd.getColumnTypeName(i).equalsIgnoreCase("INT")
						|| rsmd.getColumnTypeName(i).equalsIgnoreCase("INTEGER")
						|| rsmd.getColumnTypeName(i).equalsIgnoreCase("LONG")
						|| rsmd.getColumnClassName(i).equalsIgnoreCase("java.lang.Long")
						|| rsmd.getColumnClassName(i).equalsIgnoreCase("java.lang.Integer")
						|| (rsmd.getColumnTypeName(i).toLowerCase().indexOf("identity") > 0)) && (rsmd.getScale(i) == 0)) {
					id = c.name;
				}
			}
			columns.put(c.name, c);
		}
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getPoolName() {
		return poolName;
	}

	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}

	public Set<String> getPks() {
		return pks;
	}

	public void setPks(Set<String> pks) {
		this.pks = pks;
	}

	public String getInsert() {
		return insert;
	}

	public void setInsert(String insert) {
		this.insert = insert;
	}

	public String getDelete() {
		return delete;
	}

	public void setDelete(String delete) {
		this.delete = delete;
	}

	public String getSelect() {
		return select;
	}

	public void setSelect(String select) {
		this.select = select;
	}

	public Map<String, Column> getColumns() {
		return columns;
	}

	public void setColumns(Map<String, Column> columns) {
		this.columns = columns;
	}

	/**
	 * Record keys that are not table columns are skipped. For record {name, age, id} with key id
	 * this returns "update  t set name=?,age=? where id=?", with set terms in the record's key
	 * order.
	 */
	public String buildUpdate(Record record) {
		StringBuilder sb = new StringBuilder();
		for (String column : record.keySet()) {
			column = column.toLowerCase();
			if (!columns.containsKey(column.toLowerCase()))
				continue;
			if (pks.contains(column))//update后面不加主键列
				continue;
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(column).append("=?");
		}
		StringBuilder where = new StringBuilder();
		for (String k : pks) {
			Column c = columns.get(k.toLowerCase());
			if (where.length() > 0) {
				where.append(" and ");
			}
			where.append(c.name).append("=?");
		}
		String update = String.format("update  %s set %s where %s", tableName, sb.toString(), where.toString());
		return update;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}

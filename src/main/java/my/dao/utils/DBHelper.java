/*
 * Runs SQL against the connection pool named by poolName and turns every failure into a
 * DBException. Each operation gets a connection from getConnection, prepares a statement, binds
 * parameters by position from 1, runs it, and closes the statement and any result set in finally
 * while leaving the connection open. All queries go through query(sql, mapper, params), which maps
 * each row with a ResultMapping, and the queryOne forms keep the first row. Record insert, update
 * and delete take their SQL and column types from RecordMappingInfo and convert date strings to
 * Timestamps.
 */
package my.dao.utils;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import my.dao.pool.DBException;
import my.dao.pool.DBManager;
import my.dao.record.Column;
import my.dao.record.RecordMappingHolder;
import my.dao.record.RecordMappingInfo;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBHelper {

	/**
	 * Work done on a statement that DBHelper prepares and then closes; the callback binds and
	 * executes, its return value is passed back, and any exception it throws reaches the caller as
	 * a DBException.
	 */
	public static interface CallBack<T> {
		T doInPs(PreparedStatement ps);
	}

	private static final Logger logger = LoggerFactory.getLogger(DBHelper.class);

	/**
	 * Names the DBManager pool used for connections, table mappings and the Oracle check; it is
	 * PoolNames.DEFAULT when the helper is built with no argument.
	 */
	private String poolName;

	public DBHelper() {
		this(PoolNames.DEFAULT);
	}

	public DBHelper(String poolName) {
		this.poolName = poolName;
	}

	/**
	 * Subclasses may override this to supply a fixed connection; no method here closes the
	 * connection it gets, so commit and release stay with whoever owns it.
	 */
	public Connection getConnection() {
		Connection conn = DBManager.getConnection(poolName);
		return conn;
	}

	/**
	 * Maps the first row through BeanMapping for Long; no row, or a null result from the mapping,
	 * gives -1, so a real zero can still be told apart.
	 */
	public long stat(final String sql, final Object...params) {
		Long num=queryOne(Long.class,sql,params);
		return num!=null?num:-1;
	}
	

	/**
	 * Same as stat but mapped to Integer, also giving -1 for no row or null.
	 */
	public int count(final String sql, final Object...params) {
		Integer num=queryOne(Integer.class,sql,params);
		return num!=null?num:-1;
	}

	/**
	 * Binds params in order, with a null array meaning no parameters, and returns the affected-row
	 * count from executeUpdate.
	 */
	public int update(final String sql, Object ... params) {
		logger.debug("{} {}", sql, Arrays.toString(params));
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = getConnection().prepareStatement(sql);
			int index = 1;
			for (int i = 0; params != null && i < params.length; i++) {
				ps.setObject(index++, params[i]);
			}
			return ps.executeUpdate();
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBManager.close(rs, ps);
		}
	}

	/**
	 * Each array in paramss becomes one batch entry bound again from index 1; the result holds one
	 * update count per entry, in the order they were added.
	 */
	public int[] batch(final String sql, List<Object[]> paramss) {
		logger.debug(sql);
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = getConnection().prepareStatement(sql);
			for (Object[] params : paramss) {
				int index = 1;
				for (int i = 0; params != null && i < params.length; i++) {
					ps.setObject(index++, params[i]);
				}
				ps.addBatch();
			}
			return ps.executeBatch();
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBManager.close(rs, ps);
		}
	}

	/**
	 * Streams rows to the callback without collecting them; iteration ends at the last row or as
	 * soon as each returns false, and the result set is closed either way.
	 */
	public void each(Each each, final String sql, Object... params) {
		logger.debug(sql);
		if (params.length > 0) {
			logger.debug(Arrays.toString(params));
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = getConnection().prepareStatement(sql);
			int index = 1;
			for (int i = 0; params != null && i < params.length; i++) {
				ps.setObject(index++, params[i]);
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				boolean b = each.each(rs);
				if (!b) {
					break;
				}
			}
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBManager.close(rs, ps);
		}
	}

	public List<Record> query(String sql, Object... params) {
		return query(sql, new RecordMapping(), params);
	}

	/**
	 * Every row is fetched and mapped, not just the first; gives null when there are no rows.
	 */
	public Record queryOne(String sql, Object... params) {
		List<Record> list = query(sql, params);
		return list.size() > 0 ? list.get(0) : null;
	}

	public <T> T queryOne(Class<T> beanclass, String sql, Object... params) {
		List<T> list = query(beanclass, sql, params);
		return list.size() > 0 ? list.get(0) : null;
	}

	public <T> List<T> query(Class<T> beanclass, String sql, Object... params) {
		return query(sql, new BeanMapping<T>(beanclass), params);
	}

	public <T> T queryOne(String sql, ResultMapping<T> mapper, Object... params) {
		List<T> list = query(sql, mapper, params);
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * Core of every query method: mapper.map is called while the cursor sits on each row, and
	 * results are kept in row order, so an empty result gives an empty list, never null.
	 */
	public <T> List<T> query(String sql, ResultMapping<T> mapper, Object... params) {
		logger.debug("{} {}", sql, Arrays.toString(params));
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = getConnection().prepareStatement(sql);
			int index = 1;
			for (int i = 0; params != null && i < params.length; i++) {
				ps.setObject(index++, params[i]);
			}
			rs = ps.executeQuery();
			List<T> list = new LinkedList<T>();
			while (rs.next()) {
				list.add(mapper.map(rs));
			}
			return list;
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBManager.close(rs, ps);
		}
	}

	/**
	 * Prepares sql, hands the statement to callback and returns what the callback returns; the
	 * statement is closed afterwards.
	 */
	public <T> T doInCallBackPs(String sql, CallBack<T> callback) {
		logger.debug(sql);
		PreparedStatement ps = null;
		try {
			ps = getConnection().prepareStatement(sql);
			return callback.doInPs(ps);
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBManager.close(ps);
		}
	}

	/**
	 * Same as doInCallBackPs, but the statement is prepared with RETURN_GENERATED_KEYS so the
	 * callback can read keys through getGeneratedKeys.
	 */
	public <T> T doInCallBackPsHasGeneratedKeys(String sql, CallBack<T> callback) {
		logger.debug(sql);
		PreparedStatement ps = null;
		try {
			ps = getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			return callback.doInPs(ps);
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBManager.close(ps);
		}
	}

	/**
	 * The sequence name is formatted into the SQL text because JDBC cannot bind identifiers;
	 * through stat, a missing row comes back as -1.
	 */
	public Long getSeqNextVal(final String seqname) {
		logger.debug("seqname:{}", seqname);
		return this.stat(String.format("select %s.nextval from dual", seqname));
	}

	/**
	 * Fills in the key when needed, then inserts record with the table's insert SQL; the same
	 * record object is returned, its id set by a sequence on Oracle or by the generated key
	 * elsewhere.
	 */
	public Record insert(final Record record, final String tableName) {
		logger.debug(JSON.toJSONString(record));
		final RecordMappingInfo info = RecordMappingHolder.get(tableName, poolName);
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		final boolean isoracle = DBManager.getPool(poolName).isOracle();
		// On Oracle a missing id is taken from the sequence named after the table before binding,
		// e.g. table orders draws from orders_seq.
		if (isoracle) {
			if (record.get(info.getId()) == null) {
				record.put(info.getId(), getSeqNextVal(String.format("%s_seq", tableName)));
			}
		}
		// Outside Oracle, a table with an auto-increment column needs the generated-keys statement
		// so InsertCallBack can copy the new key back into record.
		if (!isoracle && info.hasAuto()) {
			doInCallBackPsHasGeneratedKeys(info.getInsert(),  new InsertCallBack(info, isoracle, sdf, record, sdf1));
		} else {
			doInCallBackPs(info.getInsert(), new InsertCallBack(info, isoracle, sdf, record, sdf1));
		}
		return record;
	}

	/**
	 * Updates the row identified by the table's key columns, setting only the record's mapped
	 * non-key entries, and returns the affected-row count.
	 */
	public int update(final Record record, final String tableName) {
		final RecordMappingInfo info = RecordMappingHolder.get(tableName, poolName);
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		String update = info.buildUpdate(record);
		logger.debug(JSON.toJSONString(record));
		return doInCallBackPs(update, new CallBack<Integer>() {
			@Override
			public Integer doInPs(PreparedStatement ps) {
				int index = 0;
				try {
					// Binding order must match the SQL from buildUpdate: first the mapped non-key
					// columns in record.keySet() order, then the key columns in getPks() order.
					for (String column : record.keySet()) {
						// Keys are lowercased before lookup, so a record key NAME matches column
						// name; unmapped keys and key columns are skipped without using up a
						// placeholder.
						column = column.toLowerCase();
						if (!info.getColumns().containsKey(column)) {
							continue;
						}
						if (info.getPks().contains(column)) {
							continue;
						}
						index++;
						Column c = info.getColumns().get(column);
						// BLOB values must be byte[] and CLOB values String, or the cast fails and
						// the update ends in a DBException; non-null values are sent as streams
						// with their length.
						if (c.type == Column.TYPE_BLOB) {
							byte[] v = (byte[]) record.get(c.name);
							if (v == null) {
								ps.setObject(index, null);
							} else {
								ps.setBinaryStream(index, new ByteArrayInputStream(v), v.length);
							}
						} else if (c.type == Column.TYPE_CLOB) {
							String value = (String) record.get(c.name);
							if (value == null) {
								ps.setObject(index, null);
							} else {
								ps.setCharacterStream(index, new StringReader(value.toString()), value.toString().length());
							}
						} else if (c.type == Column.TYPE_DATE) {
							// Dates arrive as strings: 19 characters are parsed as yyyy-MM-dd
							// HH:mm:ss, 10 as yyyy-MM-dd, and any other length binds null; a parse
							// failure here is not caught locally and surfaces as a DBException.
							String v = (String) record.get(c.name);
							if (v != null) {
								if (v.length() == 19) {
									Date d = sdf.parse(v);
									ps.setObject(index, new Timestamp(d.getTime()));
								} else if (v.length() == 10) {
									Date d = sdf1.parse(v);
									ps.setObject(index, new Timestamp(d.getTime()));
								} else {
									ps.setObject(index, null);
								}
							} else {
								ps.setObject(index, null);
							}
						} else {
							ps.setObject(index, record.get(c.name));
						}
					}
					// Key values are bound last; date keys follow the same length rules, but a
					// parse failure is logged and binds null instead of aborting.
					for (String k : info.getPks()) {
						index++;
						if (info.getColumns().get(k).type == Column.TYPE_DATE) {
							String v = (String) record.get(k);
							if (v != null) {
								try {
									if (v.length() == 19) {
										Date d = sdf.parse(v);
										ps.setObject(index, new Timestamp(d.getTime()));
									} else if (v.length() == 10) {
										Date d = sdf1.parse(v);
										ps.setObject(index, new Timestamp(d.getTime()));
									} else {
										ps.setObject(index, null);
									}
								} catch (ParseException e) {
									logger.error("error", e);
									ps.setObject(index, null);
								}
							} else {
								ps.setObject(index, null);
							}
						}else{
							ps.setObject(index, record.get(k));
						}
					}
					return ps.executeUpdate();
				} catch (Exception e) {
					throw new DBException(e);
				}
			}
		});
	}

	/**
	 * Deletes the row whose key columns match record, converting date keys the same way update
	 * does, and returns the affected-row count.
	 */
	public int delete(final Record record, final String tableName) {
		logger.debug(JSON.toJSONString(record));
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		final RecordMappingInfo info = RecordMappingHolder.get(tableName, poolName);
		List<Object> params = new ArrayList<Object>();
		// Parameters are collected in getPks() order, which must match the placeholders in the
		// table's delete SQL.
		for (String k : info.getPks()) {
			if (info.getColumns().get(k).type == Column.TYPE_DATE) {
				String v = (String) record.get(k);
				if (v != null) {
					try {
						if (v.length() == 19) {
							Date d = sdf.parse(v);
							params.add(new Timestamp(d.getTime()));
						} else if (v.length() == 10) {
							Date d = sdf1.parse(v);
							params.add(new Timestamp(d.getTime()));
						} else {
							params.add(null);
						}
					} catch (ParseException e) {
						logger.error("error", e);
						params.add(null);
					}
				} else {
					params.add(null);
				}
			}else{
				params.add(record.get(k));
			}
		}
		// Reuses the plain update, which binds the list as positional parameters.
		return update(info.getDelete(), params.toArray());
	}

	/**
	 * Calls a stored procedure whose placeholders list all inputs first, then all outputs;
	 * outParams holds java.sql.Types codes, and the returned array has one value per output in the
	 * same order.
	 */
	public Object[] call(String sql, Object[] inParams, int[] outParams) {
		logger.debug(sql);
		CallableStatement statement = null;
		try {
			statement = getConnection().prepareCall(sql);
			int i = 0;
			for (i = 0; i < inParams.length; i++) {
				statement.setObject(i + 1, inParams[i]);
			}
			// i carries on from the last input position, so outputs take positions
			// inParams.length+1 onwards.
			for (int j = 0; j < outParams.length; j++) {
				statement.registerOutParameter(i + 1, outParams[j]);
				i++;
			}
			statement.executeUpdate();
			Object[] obj = new Object[outParams.length];
			// Reads outputs from the last position backwards: with 5 inputs and 3 outputs, i is 8
			// after registration, so obj[2], obj[1] and obj[0] get positions 8, 7 and 6.
			for (int j = obj.length - 1; j >= 0; j--) {
				obj[j] = statement.getObject(i);
				i--;
			}
			return obj;
		} catch (Exception e) {
			logger.error("error", e);
			String s = e.getMessage();
			// When the message contains ORA-20001, only the text between {{{ and }}} becomes the
			// DBException message; other errors are wrapped whole.
			if (s.contains("ORA-20001")) {
				throw new DBException(StringUtils.substringBetween(e.getMessage(), "{{{", "}}}"));
			} else {
				throw new DBException(e);
			}
		} finally {
			DBManager.close(statement);
		}
	}

	/**
	 * Calls a procedure that takes only input parameters, bound positionally; nothing is returned.
	 */
	public void call(final String sql, final Object... inParams) {
		logger.debug(sql);
		CallableStatement statement = null;
		try {
			statement = getConnection().prepareCall(sql);
			int i = 0;
			for (i = 0; i < inParams.length; i++) {
				statement.setObject(i + 1, inParams[i]);
			}
			statement.executeUpdate();
		} catch (Exception e) {
			logger.error("error", e);
			String s = e.getMessage();
			if (s.contains("ORA-20001")) {
				throw new DBException(StringUtils.substringBetween(e.getMessage(), "{{{", "}}}"));
			} else {
				throw new DBException(e);
			}
		} finally {
			DBManager.close(statement);
		}
	}

	/**
	 * Calls a procedure whose last parameter, after all inputs, is an output cursor, and maps each
	 * cursor row to cls with BeanMapping.
	 */
	public <T> List<T> call(final String sql, Class<T> cls, final Object... inParams) {
		logger.debug(sql);
		CallableStatement statement = null;
		ResultSet rs = null;
		try {
			statement = getConnection().prepareCall(sql);
			int i = 0;
			for (i = 0; i < inParams.length; i++) {
				statement.setObject(i + 1, inParams[i]);
			}
			// -10: Oracle 游标类型
			statement.registerOutParameter(i + 1, -10);
			statement.executeUpdate();
			// The cursor comes back as a ResultSet from the output parameter and is closed in
			// finally before the statement.
			rs = (ResultSet) statement.getObject(i + 1);
			BeanMapping<T> mapping = new BeanMapping<T>(cls);
			List<T> list = new LinkedList<T>();
			while (rs.next()) {
				list.add(mapping.map(rs));
			}
			return list;
		} catch (Exception e) {
			logger.error("error", e);
			String s = e.getMessage();
			if (s.contains("ORA-20001")) {
				throw new DBException(StringUtils.substringBetween(e.getMessage(), "{{{", "}}}"));
			} else {
				throw new DBException(e);
			}
		} finally {
			DBManager.close(rs);
			DBManager.close(statement);
		}
	}

	/**
	 * Sample run on the im pool: logs in with three outputs, passes the third output to another
	 * procedure, logs out with the second, then commits and closes all connections through
	 * DBManager.
	 */
	public static void main(String[] args) { // 登录，登出
		try {
			DBHelper dh = new DBHelper("im");
			String s = "ORA-20001: {{{当前登录已失效,请重新登录!}}}";
			Object[] obj = dh.call("{call im_sys_login_pck.p_login(?,?,?,?,?,?,?,?)}", new Object[] { "Admin", "<password>", 2, null, null },
					new int[] { Types.VARCHAR, Types.NUMERIC, Types.NUMERIC });
			System.out.println(obj[0]);
			System.out.println(obj[1]);
			System.out.println(obj[2]);
			dh.call("{call im_sys_user_pck.p_set_user(?,?,?,?,?,?,?,?)}", 1, obj[2], 2, 0, 0, 0, null, 1);

			dh.call("{call im_sys_login_pck.p_logout(?,?,?)}", new Object[] { obj[1], 2, 1 });
			DBManager.commitAll();
			DBManager.closeAllConnection();
		} catch (DBException e) {
			System.out.println(e.getLocalizedMessage());
		}
	}

	/**
	 * Binds every insert placeholder from record and executes the table's insert SQL; on
	 * non-Oracle tables with an auto-increment column it also copies the generated key into
	 * record.
	 */
	private final class InsertCallBack implements CallBack<Boolean> {
		private final RecordMappingInfo info;
		private final boolean isoracle;
		private final SimpleDateFormat sdf;
		private final Record record;
		private final SimpleDateFormat sdf1;

		private InsertCallBack(RecordMappingInfo info, boolean isoracle, SimpleDateFormat sdf, Record record,SimpleDateFormat sdf1) {
			this.info = info;
			this.isoracle = isoracle;
			this.sdf = sdf;
			this.record = record;
			this.sdf1=sdf1;
		}

		/**
		 * 返回值代表是否是结果集 true：结果集，false：更新记录数
		 */
		@Override
		public Boolean doInPs(PreparedStatement ps) {
			int index = 0;
			ResultSet rs = null;
			try {
				// Placeholders are filled in info.getColumns() iteration order, which must be the
				// column order of info.getInsert().
				for (Map.Entry<String, Column> entry : info.getColumns().entrySet()) {
					Column c = entry.getValue();
					// Because auto-increment columns get no placeholder outside Oracle, index
					// advances only for columns actually bound.
					if (!isoracle) {
						if (info.isAuto(c.name)) {//自增主键，不插入
							continue;
						}
					}
					index++;
					if (c.type == Column.TYPE_BLOB) {
						byte[] v = (byte[]) record.get(c.name);
						if (v == null) {
							ps.setObject(index, null);
						} else {
							ps.setBinaryStream(index, new ByteArrayInputStream(v), v.length);
						}
					} else if (c.type == Column.TYPE_CLOB) {
						String value = (String) record.get(c.name);
						if (value == null) {
							ps.setObject(index, null);
						} else {
							ps.setCharacterStream(index, new StringReader(value.toString()), value.toString().length());
						}
					} else if (c.type == Column.TYPE_DATE) {
						String v = (String) record.get(c.name);
						if (v != null) {
							try {
								if (v.length() == 19) {
									Date d = sdf.parse(v);
									ps.setTimestamp(index, new Timestamp(d.getTime()));
								} else if (v.length() == 10) {
									Date d = sdf1.parse(v);
									ps.setTimestamp(index, new Timestamp(d.getTime()));
								} else {
									ps.setObject(index, null);
								}
							} catch (ParseException e) {
								logger.error("error", e);
								ps.setObject(index, null);
							}
						} else {
							ps.setObject(index, null);
						}
					} else {
						ps.setObject(index, record.get(c.name));
					}
				}
				// execute reports whether a result set came back; for a plain insert it is false.
				boolean result = ps.execute();
				if (!isoracle && info.hasAuto()) {
					try {
						rs = ps.getGeneratedKeys(); //需要驱动支持
						if (rs != null && rs.next()) {
							// The first generated key is read as a long and stored under the id
							// column as a string; with no key row the record is left unchanged.
							Long id = rs.getLong(1);
							record.put(info.getId(), id.toString());
						}
					} catch (SQLFeatureNotSupportedException e) {
						logger.warn("driver not support get GeneratedKeys");
					}
				}
				return result;
			} catch (Exception e) {
				throw new DBException(e);
			} finally {
				DBManager.close(rs);
			}
		}
	}

}

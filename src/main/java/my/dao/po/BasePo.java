/*
 * Base persistent object that gives subclasses insert, update, delete, lookup, query, paging and
 * Excel export, with optional caching of the results. Mapping metadata is fetched per runtime
 * class from MappingInfoHolder. Reads use the view's pool and DAO, and writes use the table's
 * pool. A subclass turns caching on by overriding cachedByID, cachedByName or cachedByPKs. Queries
 * then cache lists of keys (or whole rows for PKs) in the region named by queryCacheKey. loadList
 * or loadListByName turns those keys into objects, checking the per-object region first. A
 * successful write clears the query region and evicts or clears object entries.
 */
package my.dao.po;

import com.alibaba.fastjson.JSON;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.io.Serializable;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import my.cache.CacheException;
import my.cache.CacheManager;
import my.dao.BaseDao;
import my.dao.DBHelperFactory;
import my.dao.DaoFactory;
import my.dao.Page;
import my.dao.Ticket;
import my.dao.mapping.MappingInfo;
import my.dao.mapping.MappingInfoHolder;
import my.dao.pool.DBException;
import my.dao.pool.DBManager;
import my.dao.utils.BeanMapping;
import my.dao.utils.DBHelper;
import my.dao.utils.PoolNames;
import my.poi.ExcelUtils;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * Serializable because instances and lists of them are stored through CacheManager, which takes
 * Serializable values.
 */
public class BasePo implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * One logger per instance, named after the runtime subclass; XStreamOmitField keeps it out of
	 * XStream output.
	 */
	@XStreamOmitField
	protected Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Chooses the id source by the database type of the table's pool. MySQL takes Ticket.genId
	 * keyed by table name. Oracle reads the next value of a sequence named after the table, so
	 * table "orders" uses "orders_seq". Any other type throws DBException.
	 */
	public Long newId() {
		if (DBManager.getPool(PoolNames.getPoolName(tableName())).isMysql()) {
			return Ticket.genId(tableName());
		} else if (DBManager.getPool(PoolNames.getPoolName(tableName())).isOracle()) {
			return tableHelper().getSeqNextVal(tableName() + "_seq");
		} else {
			throw new DBException("不支持的数据库类型");
		}
	}

	/**
	 * Reads the mapped id field through its getter and casts it to Long, so the id field must hold
	 * a Long; throws CacheException when the class maps no id.
	 */
	protected Long id() {
		String pk = MappingInfoHolder.get(getClass()).getId();
		if (pk == null) {
			throw new CacheException(String.format("%s 不存在ID属性 ", getClass().getName()));
		}
		return (Long) MappingInfoHolder.get(getClass()).getByField(pk).getGetor().get(this);
	}

	/**
	 * Prefers the id field and falls back to the name field, throwing DBException when neither is
	 * mapped; query and page use it as the single column selected in key-only SQL.
	 */
	public String pkname() {
		String pk = MappingInfoHolder.get(getClass()).getId();
		if (pk != null) {
			return pk;
		}
		pk = MappingInfoHolder.get(getClass()).getName();
		if (pk == null) {
			throw new DBException("不存在主键");
		}
		return pk;
	}

	public boolean hasId() {
		String pk = MappingInfoHolder.get(getClass()).getId();
		return pk != null;
	}

	public boolean hasName() {
		String pk = MappingInfoHolder.get(getClass()).getName();
		return pk != null;
	}

	/**
	 * Same lookup as id() but for the name field, cast to String.
	 */
	public String name() {
		String pk = MappingInfoHolder.get(getClass()).getName();
		if (pk == null) {
			throw new CacheException(String.format("%s 不存在Name属性 ", getClass().getName()));
		}
		return (String) MappingInfoHolder.get(getClass()).getByField(pk).getGetor().get(this);
	}

	/**
	 * Object cache region is the simple class name; queryCacheKey derives the query-result region
	 * from it.
	 */
	public String cacheRegion() {
		return getClass().getSimpleName();
	}

	/**
	 * Caching is off by default; query, page and queryDistinct test these flags in the order ID,
	 * name, PKs and use the first that is true.
	 */
	public boolean cachedByID() {
		return false;
	}

	public boolean cachedByName() {
		return false;
	}

	protected boolean cachedByPKs() {
		return false;
	}

	/**
	 * Read paths go through the view's DAO, write paths through tableDao; each pool is chosen by
	 * PoolNames from the view or table name.
	 */
	public BaseDao viewDao() {
		return DaoFactory.get(viewPoolName());
	}

	public BaseDao tableDao() {
		return DaoFactory.get(tablePoolName());
	}

	public String viewPoolName() {
		return PoolNames.getPoolName(viewName());
	}

	public String tablePoolName() {
		return PoolNames.getPoolName(tableName());
	}

	public String tableName() {
		return MappingInfoHolder.get(getClass()).getTableName();
	}

	public String viewName() {
		return MappingInfoHolder.get(getClass()).getViewName();
	}

	/**
	 * With ID caching on, the DAO's getCache receives the id both as cache key and as lookup
	 * argument; otherwise the row is read straight from the view.
	 */
	public <T> T load(long id) {
		logger.debug("{} load id:{}", getClass().getName(), id);

		boolean cached = cachedByID();
		if (cached) {
			return (T) viewDao().getCache(cacheRegion(), id, getClass(), id);
		} else {
			return (T) viewDao().get(getClass(), id);
		}
	}

	/**
	 * Same as load but keyed by the name value and controlled by cachedByName.
	 */
	public <T> T loadByName(String name) {
		logger.debug("{} load name:{}", getClass().getName(), name);

		boolean cached = cachedByName();
		if (cached) {
			return (T) viewDao().getCache(cacheRegion(), name, getClass(), name);
		} else {
			return (T) viewDao().get(getClass(), name);
		}
	}

	/**
	 * Clears the whole query region after inserting, since any cached key list may now lack the
	 * new row; object entries are left alone.
	 */
	public <T> T insert() {
		T t = (T) tableDao().insert(this);
		logger.debug("{} insert {}", getClass().getName(), JSON.toJSONString(this));
		evictAll(queryCacheKey());
		return t;
	}

	/**
	 * evict(r) removes this object's own cache entry only when at least one row was deleted; the
	 * query region is cleared under the same condition.
	 */
	public int delete() {
		logger.debug("{} delete {}", getClass().getName(), JSON.toJSONString(this));
		int r = tableDao().delete(this);
		if (r > 0) {
			evictAll(queryCacheKey());
		}
		return evict(r);
	}

	/**
	 * Passes the row count through unchanged so it can wrap DAO calls. When r > 0 it evicts this
	 * object's entry by id when ID caching is on, else by name when name caching is on.
	 */
	public int evict(int r) {
		if (r > 0) {
			if (cachedByID()) {
				evict(cacheRegion(), id());
			} else if (cachedByName()) {
				evict(cacheRegion(), name());
			}
		}
		return r;
	}

	/**
	 * id is unboxed, so a null id throws NullPointerException; the id entry is evicted whenever a
	 * row went, whatever the caching flags.
	 */
	public int delete(Long id) {
		logger.debug("{} delete id:{}", getClass().getName(), id);

		int r = tableDao().delete(getClass(), id.longValue());
		if (r > 0) {
			evict(cacheRegion(), id);
			evictAll(queryCacheKey());
		}
		return r;
	}

	public int deleteByName(String name) {
		logger.debug("{} delete name:{}", getClass().getName(), name);
		int r = tableDao().delete(getClass(), name);
		if (r > 0) {
			evict(cacheRegion(), name);
			evictAll(queryCacheKey());
		}
		return r;
	}

	/**
	 * evict runs on the DAO's row count, then the query region is cleared if any row changed.
	 */
	public int update() {
		logger.debug("{} update {} ", getClass().getName(), JSON.toJSONString(this));
		int r = evict(tableDao().update(this));
		if (r > 0) {
			evictAll(queryCacheKey());
		}
		return r;
	}

	/**
	 * Same flow as update, but writes through the DAO's updateWithOutNull.
	 */
	public int updateNotNull() {
		logger.debug("{} update {} ", getClass().getName(), JSON.toJSONString(this));
		int r = evict(tableDao().updateWithOutNull(this));
		if (r > 0) {
			evictAll(queryCacheKey());
		}
		return r;
	}

	public DBHelper viewHelper() {
		return DBHelperFactory.get(viewPoolName());
	}

	public DBHelper tableHelper() {
		return DBHelperFactory.get(tablePoolName());
	}

	/**
	 * Thin wrappers over CacheManager; evict drops one key with justEvict, while evictAll clears a
	 * whole region.
	 */
	public void cache(String cache_region, String key, Serializable obj) {
		logger.debug("{} add to cache:{},{} ", getClass().getName(), cache_region, key);
		CacheManager.set(cache_region, key, obj);
	}

	public Object fromCache(String cache_region, String key) {
		logger.debug("{} get from cache:{},{} ", getClass().getName(), cache_region, key);
		return CacheManager.get(cache_region, key);
	}

	public void evict(String name, Serializable key) {
		logger.debug("{} evict:{},{}", getClass().getName(), name, key);
		CacheManager.justEvict(name, key);
	}

	public void evictAll(String cache_region) {
		CacheManager.clearAll(cache_region);
	}

	/**
	 * Runs the full query and returns its first element, or null on no rows; the SQL itself is not
	 * limited to one row.
	 */
	public <T> T queryOne(String filter, Object... params) {
		logger.debug("{} queryOne:{} {}", getClass().getName(), filter, Arrays.toString(params));

		List<T> list = query(filter, params);
		return (list.size() > 0 ? list.get(0) : null);
	}

	/**
	 * The appendOther hook runs first, so any filter text and parameters it adds are part of both
	 * the SQL and the cache key.
	 */
	public <T> List<T> query(String filter, Object... params) {
		logger.debug("{} query:{},{}", getClass().getName(), filter, Arrays.toString(params));

		StringBuilder fb = new StringBuilder();
		fb.append(filter);
		params = appendOther(fb, params);
		filter = fb.toString();
		// ID path: caches only the list of ids for this filter and params, from SQL like "select
		// ID from VIEW where 1=1 and <filter>", then loadList turns the ids into objects in the
		// same order.
		if (cachedByID()) {
			String cachekey = makeKey(filter, params);
			List<Long> list = (List<Long>) CacheManager.get(queryCacheKey(), cachekey);
			if (list == null) {
				StringBuilder sb = new StringBuilder();
				sb.append(String.format("select %s from %s", pkname(), viewName()));
				appendFilter(filter, sb);
				String sql = sb.toString();
				DBHelper helper = viewHelper();
				list = helper.query(Long.class, sql, params);
				CacheManager.set(queryCacheKey(), cachekey, (Serializable) list);
			}
			return loadList(list);
		} else if (cachedByName()) {
			String cachekey = makeKey(filter, params);
			List<String> list = (List<String>) CacheManager.get(queryCacheKey(), cachekey);
			if (list == null) {
				StringBuilder sb = new StringBuilder();
				sb.append(String.format("select %s from %s", pkname(), viewName()));
				appendFilter(filter, sb);
				String sql = sb.toString();
				DBHelper helper = viewHelper();
				list = helper.query(String.class, sql, params);
				CacheManager.set(queryCacheKey(), cachekey, (Serializable) list);
			}
			return loadListByName(list);
		} else if (cachedByPKs()) {
			String cachekey = makeKey(filter, params);
			List<T> list = (List<T>) CacheManager.get(queryCacheKey(), cachekey);
			if (list == null) {
				filter = fb.toString();
				list = (List<T>) viewDao().query(getClass(), filter, params);
				CacheManager.set(queryCacheKey(), cachekey, (Serializable) list);
			}
			return list;
		} else {
			return (List<T>) viewDao().query(getClass(), filter, params);
		}
	}

	/**
	 * Prefixes the filter with a where clause. For example "status=?" becomes " where 1=1 and
	 * status=?", "and a=?" becomes " where 1=1 and a=?", and "order by id" becomes " where 1=1
	 * order by id". The check uses a trimmed lowercase copy, but the original text is appended. A
	 * null or empty filter appends nothing.
	 */
	protected void appendFilter(String filter, StringBuilder sb) {

		if (filter != null && filter.length() > 0) {
			String filtert = filter.trim().toLowerCase();

			if (filtert.startsWith("and") || filtert.startsWith("order"))
				sb.append(" where 1=1 ").append(filter);
			else
				sb.append(" where 1=1 and ").append(filter);
		}
	}

	/**
	 * The DAO does not report which rows the filtered delete hit, so on success the object and
	 * query regions are both cleared entirely.
	 */
	public int delete(String filter, Object... params) {
		logger.debug("{} query:{},{}", getClass().getName(), filter, Arrays.toString(params));

		StringBuilder fb = new StringBuilder();
		fb.append(filter);
		params = appendOther(fb, params);
		filter = fb.toString();
		int r = tableDao().delete(getClass(), filter, params);
		if (r > 0) {
			evictAll(cacheRegion());
			evictAll(queryCacheKey());
		}
		return r;
	}

	/**
	 * Returns every matching row as one page: the page size and total are the list size, and the
	 * current page is 1. The order clause is appended to the filter with a space.
	 */
	public <T> Page<T> pageAll(String filter, String orderby, Object... params) {
		StringBuilder fb = new StringBuilder();
		fb.append(filter);
		params = appendOther(fb, params);
		filter = fb.toString();
		List<T> list = query(filter + " " + orderby, params);
		Page<T> page = new Page<T>(list.size());
		page.setContent(list);
		page.setTotalElements(list.size());
		page.setCurrentPage(1);
		return page;
	}

	/**
	 * The cache key joins filter, orderby, start and limit before makeKey, so "a=?", "id desc", 0
	 * and 20 give "a=?id desc020" ahead of stripping. The cached value is a Page of keys. Its
	 * total and current page are copied into a fresh page whose content is resolved to objects. PK
	 * caching has no branch here and falls through to the DAO.
	 */
	public <T> Page<T> page(String filter, String orderby, int start, int limit, Object... params) {
		StringBuilder fb = new StringBuilder();
		fb.append(filter);
		params = appendOther(fb, params);
		filter = fb.toString();
		if (cachedByID()) {
			String cachekey = makeKey(filter + orderby + start + limit, params);
			Page<Long> list = (Page<Long>) CacheManager.get(queryCacheKey(), cachekey);
			if (list == null) {
				StringBuilder sb = new StringBuilder();
				sb.append(String.format("select %s from %s", pkname(), viewName()));
				appendFilter(filter, sb);
				String sql = sb.toString();
				list = viewDao().pageFromSql(viewPoolName(), sql, orderby, new BeanMapping<Long>(Long.class), start,
						limit, params);
				CacheManager.set(queryCacheKey(), cachekey, list);
			}
			Page<T> page = new Page<T>(limit);
			page.setContent(loadList(list.getContent()));
			page.setTotalElements(list.getTotalElements());
			page.setCurrentPage(list.getCurrentPage());
			return page;
		} else if (cachedByName()) {
			String cachekey = makeKey(filter + orderby + start + limit, params);
			Page<String> list = (Page<String>) CacheManager.get(queryCacheKey(), cachekey);
			if (list == null) {
				StringBuilder sb = new StringBuilder();
				sb.append(String.format("select %s from %s", pkname(), viewName()));
				appendFilter(filter, sb);
				String sql = sb.toString();
				list = viewDao().pageFromSql(viewPoolName(), sql, orderby, new BeanMapping<String>(String.class), start,
						limit, params);
				CacheManager.set(queryCacheKey(), cachekey, list);
			}
			Page<T> page = new Page<T>(limit);
			page.setContent(loadListByName(list.getContent()));
			page.setTotalElements(list.getTotalElements());
			page.setCurrentPage(list.getCurrentPage());
			return page;
		} else {
			return (Page<T>) viewDao().page(getClass(), filter, orderby, start, limit, params);
		}
	}

	/**
	 * Hook for subclasses: it may append text to the filter builder and must return the parameter
	 * array the SQL will bind. Query, delete, page, pageAll, updateFields and queryDistinct call
	 * it before they use the filter.
	 */
	protected Object[] appendOther(StringBuilder filter, Object[] params) {
		return params;
	}

	/**
	 * An empty filter makes appendFilter add no where clause, so every row of the view is
	 * selected.
	 */
	public <T> List<T> loadAll() {
		return query("");
	}

	public int updateField(String field, Object obj) {
		String[] fields = { field };
		Object[] objs = { obj };
		return updateFields(fields, objs);
	}

	/**
	 * Builds a filter from this object's primary key columns. For pk column ID it is "and ID = ?",
	 * bound to the value read through that column's getter. The leading "and" makes the filtered
	 * overload prefix " where 1=1 ".
	 */
	public int updateFields(String[] field, Object[] obj) {
		logger.debug("{} updateFields: {},{}", getClass().getName(), Arrays.toString(field), Arrays.toString(obj));

		MappingInfo mappingInfo = MappingInfoHolder.get(getClass());
		StringBuffer sb = new StringBuffer();
		List<Object> params = new ArrayList<Object>();
		for (String s : mappingInfo.getPk()) {
			sb.append(String.format("and %s = ?", s));
			params.add(mappingInfo.getByColumn(s).getGetor().get(this));
		}
		return updateFields(field, obj, sb.toString(), params.toArray());
	}

	public int updateField(String field, Object obj, String filter, Object... params) {
		String[] fields = { field };
		Object[] objs = { obj };
		return updateFields(fields, objs, filter, params);
	}

	/**
	 * Builds "update T set a=?,b=?" by dropping the last comma. A filter starting with "and" gets
	 * " where 1=1 " before it, and any other filter gets " where ". Here a filter starting with
	 * "order" is not treated specially.
	 */
	public int updateFields(String[] field, Object[] obj, String filter, Object... params) {
		logger.debug("{} updateFields: {},{}", getClass().getName(), Arrays.toString(field), Arrays.toString(obj));

		StringBuilder fb = new StringBuilder();
		fb.append(filter);
		params = appendOther(fb, params);
		filter = fb.toString();
		StringBuilder sql = new StringBuilder();
		sql.append(" update ").append(tableName()).append(" set ");
		for (String f : field) {
			sql.append(f).append("=?,");
		}
		sql.delete(sql.length() - 1, sql.length());
		if (filter != null && filter.length() > 0) {
			if (filter.trim().toLowerCase().startsWith("and")) {
				sql.append(" where 1=1 ").append(filter);
			} else {
				sql.append(" where ").append(filter);
			}
		}
		// Bind order must match placeholder order: the set values come first, then the filter
		// parameters.
		List<Object> list = new ArrayList<Object>();
		for (Object t : obj) {
			list.add(t);
		}
		for (Object param : params) {
			list.add(param);
		}
		int r = tableHelper().update(sql.toString(), list.toArray());
		// The updated rows are unknown here, so both regions are cleared entirely on success.
		if (r > 0) {
			evictAll(cacheRegion());
			evictAll(queryCacheKey());
		}
		return r;
	}

	/**
	 * Streams the rows of the given SQL into ExcelUtils through a visitor. The connection comes
	 * from DBManager.getConnection, not from this object's pool. The visitor keeps the result set,
	 * statement and two maps from uppercase column label to type name and 1-based index.
	 */
	public void export(ExcelUtils utils, String[] header, String[] columnNames, final String sql) {
		utils.export(header, columnNames, new ExcelUtils.Visitor() {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			ResultSet rs = null;
			Map<String, String> columnTypes = new HashMap<String, String>();
			Map<String, Integer> columnIndex = new HashMap<String, Integer>();
			boolean closed = false;
			Connection con = null;
			PreparedStatement ps = null;

			// Opens the query lazily on the first call and closes everything once rows run out or
			// any error occurs, which is then thrown; after close it always returns false.
			@Override
			public boolean hasNext() {
				try {
					if (closed) {
						return false;
					}
					if (rs == null)
						init();
					if (rs == null)
						return false;
					boolean hasnext = rs.next();
					if (!hasnext) {
						close();
					}
					return hasnext;
				} catch (Exception e) {
					close();
					throw new RuntimeException(e);
				}
			}

			// Sets closed first so later hasNext calls return false, then releases result set,
			// statement and connection and empties the column maps.
			private void close() {
				closed = true;
				JdbcUtils.closeResultSet(rs);
				rs = null;
				JdbcUtils.closeStatement(ps);
				ps = null;
				DBManager.closeConnection();
				con = null;
				columnTypes.clear();
				columnIndex.clear();
			}

			// Records every column label in upper case so get can look columns up without regard
			// to case. On SQLException it closes the statement and connection before rethrowing
			// unchecked.
			private void init() {
				try {
					con = DBManager.getConnection();
					ps = con.prepareStatement(sql);
					rs = ps.executeQuery();
					ResultSetMetaData metaData = rs.getMetaData();
					for (int i = 1; i <= metaData.getColumnCount(); i++) {
						columnTypes.put(metaData.getColumnLabel(i).toUpperCase(), metaData.getColumnTypeName(i));
						columnIndex.put(metaData.getColumnLabel(i).toUpperCase(), i);
					}
				} catch (SQLException ex) {
					JdbcUtils.closeStatement(ps);
					ps = null;
					DBManager.closeConnection();
					con = null;
					throw new RuntimeException(ex);
				}
			}

			@Override
			public String get(String name) {
				try {
					name = name.toUpperCase();
					Integer index = columnIndex.get(name);
					String columnType = columnTypes.get(name);
					if (index == null) {
						logger.warn(String.format("can not find columnlable %s", name));
						return "";
					}
					Object obj = rs.getObject(index);
					String v = (obj) == null ? "" : obj.toString();
					if (obj != null && columnType.equals("DATE")) {
						v = sdf.format(obj);
					} else if (obj != null && columnType.equals("CLOB")) {
						Clob clob = rs.getClob(index);
						v = clob.getSubString(1, (int) clob.length());
					}
					return v;
				} catch (Exception e1) {
					close();
					throw new RuntimeException(e1);
				}
			}
		});
	}

	/**
	 * Query-result region, for example "User_queryCache" for class User.
	 */
	public String queryCacheKey() {
		return cacheRegion() + "_queryCache";
	}

	/**
	 * Returns null for null or empty input. Otherwise it queries with "ID   IN (?,?,?)" for three
	 * ids and, when ID caching is on, stores each loaded bean in the object region under its id.
	 */
	private <T> List<T> batchLoad(final List<Long> ids) {
		if (ids == null || ids.size() == 0)
			return null;

		logger.debug("{} batchLoad ids:{}", getClass().getName(), Arrays.toString(ids.toArray()));

		String pk = MappingInfoHolder.get(getClass()).getId();
		if (pk == null) {
			throw new CacheException(String.format("%s 不存在ID属性 ", getClass().getName()));
		}
		StringBuilder filter = new StringBuilder(pk + "   IN (");
		for (int i = 1; i <= ids.size(); i++) {
			filter.append('?');
			if (i < ids.size())
				filter.append(',');
		}
		filter.append(')');

		List<T> beans = (List<T>) viewDao().query(getClass(), filter.toString(), ids.toArray(new Object[ids.size()]));

		if (cachedByID()) {
			for (Object bean : beans) {
				CacheManager.set(cacheRegion(), ((BasePo) bean).id(), (java.io.Serializable) bean);
			}
			return beans;
		} else {
			return beans;
		}
	}

	/**
	 * Name-keyed counterpart of batchLoad, filling the object region by name when name caching is
	 * on.
	 */
	private <T> List<T> batchLoadByName(final List<String> names) {
		if (names == null || names.size() == 0)
			return null;

		logger.debug("{} batchLoadByName names:{}", getClass().getName(), Arrays.toString(names.toArray()));

		String pk = MappingInfoHolder.get(getClass()).getName();
		if (pk == null) {
			throw new CacheException(String.format("%s 不存在NAME属性 ", getClass().getName()));
		}
		StringBuilder filter = new StringBuilder(pk + "   IN (");
		for (int i = 1; i <= names.size(); i++) {
			filter.append('?');
			if (i < names.size())
				filter.append(',');
		}
		filter.append(')');

		List<T> beans = (List<T>) viewDao().query(getClass(), filter.toString(), names.toArray(new Object[names.size()]));

		if (cachedByName()) {
			for (Object bean : beans) {
				CacheManager.set(cacheRegion(), ((BasePo) bean).name(), (java.io.Serializable) bean);
			}
			return beans;
		} else {
			return beans;
		}
	}

	/**
	 * Accepts any Number list and converts each to long. The id mapping is checked before the
	 * empty-input shortcut, so a class without an id throws even for an empty list.
	 */
	public List loadList(List p_pids) {
		logger.debug("{} LoadList ids:{}", getClass().getName(), Arrays.toString(p_pids.toArray()));

		String pk = MappingInfoHolder.get(getClass()).getId();
		if (pk == null) {
			throw new CacheException(String.format("%s 不存在ID属性 ", getClass().getName()));
		}
		if (p_pids.size() == 0)
			return new ArrayList();
		List<Long> pids = new ArrayList<Long>(p_pids.size());
		for (Number obj : (List<Number>) p_pids) {
			pids.add(obj.longValue());
		}
		String cache = cacheRegion();
		// Pre-filled with one null per id so results can be placed by position with set.
		List<BasePo> prjs = new ArrayList<BasePo>(pids.size()) {
			{
				for (int i = 0; i < pids.size(); i++) {
					add(null);
				}
			}
		};
		// For ids [5,7,9] with only 7 cached, position 1 is filled from cache and [5,9] go to one
		// batch query. Those rows land at positions 0 and 2 through indexOf on the id list. An id
		// with no row stays null in the result.
		List<Long> no_cache_ids = new ArrayList<Long>();
		for (int i = 0; i < pids.size(); i++) {
			long pid = pids.get(i);
			BasePo obj = (BasePo) CacheManager.get(cache, pid);
			if (obj != null)
				prjs.set(i, obj);
			else
				no_cache_ids.add(pid);
		}
		if (no_cache_ids.size() > 0) {
			List<BasePo> no_cache_prjs = batchLoad(no_cache_ids);
			if (no_cache_prjs != null) {
				for (BasePo obj : no_cache_prjs) {
					prjs.set(pids.indexOf(obj.id()), obj);
				}
			}
		}
		no_cache_ids = null;
		return prjs;
	}

	/**
	 * Name-keyed counterpart of loadList: cache hits are placed by position, misses are fetched in
	 * one batch and placed where their name first appears, and unmatched names stay null.
	 */
	public List loadListByName(List<String> p_pids) {
		logger.debug("{} LoadListByName names:{}", getClass().getName(), Arrays.toString(p_pids.toArray()));

		String pk = MappingInfoHolder.get(getClass()).getName();
		if (pk == null) {
			throw new CacheException(String.format("%s 不存在Name属性 ", getClass().getName()));
		}
		if (p_pids.size() == 0)
			return new ArrayList();
		List<String> pids = new ArrayList<String>(p_pids.size());
		for (String obj : p_pids) {
			pids.add(obj);
		}
		String cache = cacheRegion();
		List<BasePo> prjs = new ArrayList<BasePo>(pids.size()) {
			{
				for (int i = 0; i < pids.size(); i++) {
					add(null);
				}
			}
		};
		List<String> no_cache_ids = new ArrayList<String>();
		for (int i = 0; i < pids.size(); i++) {
			String name = pids.get(i);
			BasePo obj = (BasePo) CacheManager.get(cache, name);
			if (obj != null)
				prjs.set(i, obj);
			else
				no_cache_ids.add(name);
		}
		if (no_cache_ids.size() > 0) {
			List<BasePo> no_cache_prjs = batchLoadByName(no_cache_ids);
			if (no_cache_prjs != null) {
				for (BasePo obj : no_cache_prjs) {
					prjs.set(pids.indexOf(obj.name()), obj);
				}
			}
		}
		no_cache_ids = null;
		return prjs;
	}

	/**
	 * A new formatter per call, so no SimpleDateFormat instance is shared between threads.
	 */
	public String nowDateTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date());
	}

	/**
	 * Builds the query cache key from the filter text with placeholders, spaces, percent signs and
	 * colons removed, followed by the parameters as one JSON array. For example filter "name like
	 * ?" with param "%ab%" gives "namelike[\"%ab%\"]". Each parameter list, nulls included, gives
	 * its own key.
	 */
	private static String makeKey(String filter, Object... params) {
		StringBuilder sb = new StringBuilder();
		sb.append(filter.replace("?", ""));
		StringBuilder result = new StringBuilder();
		for (int i = 0, length = sb.length(); i < length; i++) {
			char c = sb.charAt(i);
			if (c != ' ' && c != '?' && c != '%' && c != '?' && c != ':') {
				result.append(c);
			}
		}
		result.append(JSON.toJSONString(params));
		return result.toString();
	}

	/**
	 * Reflection-based hashCode, equals and toString, with an empty exclusion list. Equality
	 * compares every non-static, non-transient field that reflection finds on the runtime class
	 * and its superclasses.
	 */
	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this, new String[0]);
	}

	@Override
	public boolean equals(Object obj) {
		return EqualsBuilder.reflectionEquals(this, obj, new String[0]);
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
	}

	/**
	 * Same structure as query. The "Distinct" prefix on the cache key keeps distinct and plain
	 * results for the same filter and params apart: "a=?" with params [1] gives "Distincta=[1]"
	 * instead of "a=[1]".
	 */
	public <T> List<T> queryDistinct(String filter, Object... params) {
		logger.debug("{} query:{},{}", getClass().getName(), filter, Arrays.toString(params));

		StringBuilder fb = new StringBuilder();
		fb.append(filter);
		params = appendOther(fb, params);
		filter = fb.toString();
		if (cachedByID()) {
			String cachekey = makeKey("Distinct" + filter, params);
			List<Long> list = (List<Long>) CacheManager.get(queryCacheKey(), cachekey);
			if (list == null) {
				StringBuilder sb = new StringBuilder();
				// distinct rather than group by, so the where clause that appendFilter adds stays
				// valid.
				sb.append(String.format("select distinct %s from %s", pkname(), viewName()));
				appendFilter(filter, sb);
				String sql = sb.toString();
				DBHelper helper = viewHelper();
				list = helper.query(Long.class, sql, params);
				CacheManager.set(queryCacheKey(), cachekey, (Serializable) list);
			}
			return loadList(list);
		} else if (cachedByName()) {
			String cachekey = makeKey("Distinct" + filter, params);
			List<String> list = (List<String>) CacheManager.get(queryCacheKey(), cachekey);
			if (list == null) {
				StringBuilder sb = new StringBuilder();
				sb.append(String.format("select distinct %s from %s", pkname(), viewName()));
				appendFilter(filter, sb);
				String sql = sb.toString();
				DBHelper helper = viewHelper();
				list = helper.query(String.class, sql, params);
				CacheManager.set(queryCacheKey(), cachekey, (Serializable) list);
			}
			return loadListByName(list);
		} else if (cachedByPKs()) {
			String cachekey = makeKey("Distinct" + filter, params);
			List<T> list = (List<T>) CacheManager.get(queryCacheKey(), cachekey);
			if (list == null) {
				filter = fb.toString();
				list = (List<T>) viewDao().queryDistinct(getClass(), filter, params);
				CacheManager.set(queryCacheKey(), cachekey, (Serializable) list);
			}
			return list;
		} else {
			return (List<T>) viewDao().queryDistinct(getClass(), filter, params);
		}
	}

}

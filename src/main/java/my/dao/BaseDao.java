/*
 * Maps bean classes and untyped records to SQL and runs that SQL through pooled connections. It
 * covers insert, update, delete, lookups by id, name or composite key, filtered queries and
 * paging. Each entity operation first gets the class's MappingInfo, then picks a pool, using the
 * table name for writes and the view name for reads. It then gets a DBHelper for that pool and
 * builds SQL whose placeholder order must match the order in which values are bound later. Insert,
 * update and updateWithOutNull build the column list in one pass over the column mappings and bind
 * the values in a second pass over the same mappings, so both passes must skip exactly the same
 * columns. Paging runs a count query and then a page query, whose dialect-specific SQL and bounds
 * come from the two abstract methods a subclass provides.
 */
package my.dao;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import my.cache.CacheManager;
import my.dao.mapping.ColumnType;
import my.dao.mapping.FieldMapping;
import my.dao.mapping.FieldType;
import my.dao.mapping.MappingInfo;
import my.dao.mapping.MappingInfoHolder;
import my.dao.po.BasePo;
import my.dao.pool.DBException;
import my.dao.pool.DBManager;
import my.dao.utils.BeanMapping;
import my.dao.utils.DBHelper;
import my.dao.utils.PoolNames;
import my.dao.utils.Record;
import my.dao.utils.RecordMapping;
import my.dao.utils.ResultMapping;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseDao {

    /**
     * The logger is built from getClass(), so log entries carry the concrete subclass name rather
     * than BaseDao.
     */
    protected Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Returns the same object it was given, possibly with its id field filled in: either an id
     * assigned in advance from a sequence or ticket, or a database-generated key read back after
     * the statement runs.
     */
    public <T> T insert(T obj) {
        MappingInfo mappingInfo = MappingInfoHolder.get(obj.getClass());
        String poolName = tablePoolName(mappingInfo);
        final boolean oracle = DBManager.getPool(poolName).isOracle();
        final boolean mysql = DBManager.getPool(poolName).isMysql();
        DBHelper helper = DBHelperFactory.get(poolName);

        // Ids are assigned before the statement only on Oracle or on ticket-enabled MySQL, and
        // only when the mapping has an id column whose current value is null; an id the caller
        // already set is kept.
        if (oracle || (mysql && DBManager.getPool(poolName).useTicket())) {
            if (mappingInfo != null && mappingInfo.hasId() &&
                    // 已经存在id值,不再从序列取.
                    ((mappingInfo.getByColumn(mappingInfo.getId()).getValue(obj)) == null)) {
                mappingInfo.getByColumn(mappingInfo.getId()).setValue(obj, getSeqNextVal(oracle, mysql, mappingInfo));
            }
        }

        StringBuilder sb = new StringBuilder();
        StringBuilder vs = new StringBuilder();
        final List<Object> params = new ArrayList<Object>();
        // Walks every mapped column. Read-only and auto columns are always left out, and the id
        // column is left out unless it was filled above, so that the database can generate it.
        for (String key : mappingInfo.columnMappings.keySet()) {
            FieldMapping mp = mappingInfo.columnMappings.get(key);
            if (mp.isReadOnly()) {
                //只读字段,不出现在sql中.
                continue;
            }

            if (mp.isAuto()) {
                //自增字段,不出现在sql中.
                continue;
            }

            // This test is the negation of the pre-assignment test above and of the flag handed to
            // InsertCallBack; the callback's own skip rules depend on it to keep parameter
            // positions aligned with params.
            if (!oracle && !(mysql && DBManager.getPool(poolName).useTicket())) {
                if (mp.isId()) {
                    //如果不是oracle,
                    continue;
                }
            }

            if (sb.length() > 0) {
                sb.append(",");
                vs.append(",");
            }
            sb.append(mp.getColumnName());
            params.add(mp.getValue(obj));
            vs.append("?");
        }

        // For a mapping with columns id and name plus an auto column, a pool with pre-assigned ids
        // yields insert into t(id,name) values(?,?), while any other pool yields insert into
        // t(name) values(?).
        final String sql = String.format("insert into %s(%s) values(%s)",
                mappingInfo.getTableName(),
                sb.toString(),
                vs.toString());
        // New formatters are created on every call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared between threads. One parses 10-character date strings and the
        // other 19-character date-time strings.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The boolean passed to InsertCallBack is true exactly when the id may have been
        // pre-assigned. Otherwise the generated-keys variant is used so the callback can read the
        // new key back into the object.
        if (oracle || (mysql && DBManager.getPool(poolName).useTicket())) {
            helper.doInCallBackPs(sql, new InsertCallBack(sdf, sdf1, params, obj, mappingInfo, true));
        } else {
            helper.doInCallBackPsHasGeneratedKeys(sql, new InsertCallBack(sdf, sdf1, params, obj, mappingInfo, false));
        }

        return obj;
    }

    /**
     * Writes every updatable column, null values included, and returns the row count from
     * executeUpdate. The WHERE clause comes from genWhere and its values from getWhereParams;
     * those values are bound after all SET values.
     */
    public int update(Object obj) {
        MappingInfo mappingInfo = MappingInfoHolder.get(obj.getClass());
        String poolName = tablePoolName(mappingInfo);
        DBHelper helper = DBHelperFactory.get(poolName);
        StringBuilder sb = new StringBuilder();
        final List<Object> params = new ArrayList<Object>();
        final List<Object> whereParams = mappingInfo.getWhereParams(obj);
        for (String key : mappingInfo.columnMappings.keySet()) {
            FieldMapping mp = mappingInfo.columnMappings.get(key);
            if (mp.isReadOnly()) {
                //只读字段,不出现在sql中.
                continue;
            }
            // noUpdate already includes the read-only test just above, so this loop and the
            // binding loop below skip the same set of columns.
            if (noUpdate(mp, mappingInfo)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(mp.getColumnName()).append("=?");
            params.add(mp.getValue(obj));
        }
        final String sql = String.format(" update %s set %s where %s ",
                mappingInfo.getTableName(), sb.toString(), mappingInfo.genWhere());
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return helper.doInCallBackPs(sql, new DBHelper.CallBack<Integer>() {
            @Override
            public Integer doInPs(PreparedStatement ps) {
                // index counts only the columns that made it into the SET list, so
                // params.get(index - 1) is the value captured for that column when the SQL was
                // built.
                int index = 0;
                try {
                    for (String key : mappingInfo.columnMappings.keySet()) {
                        FieldMapping mp = mappingInfo.columnMappings.get(key);
                        if (noUpdate(mp, mappingInfo)) {
                            continue;
                        }
                        index++;
                        Object value = params.get(index - 1);
                        if (value == null) {
                            ps.setObject(index, null);
                            continue;
                        }

                        // Booleans stored in numeric or string columns become 1 or 0. All other
                        // values in these column types go through setObject unchanged.
                        if (mp.getColumnType() == ColumnType.NUMBER || mp.getColumnType() == ColumnType.STRING) {
                            if (mp.getFieldType() == FieldType.BOOLEAN) {
                                Boolean f = (Boolean) value;
                                value = f ? 1 : 0;
                            }

                            ps.setObject(index, value);
                        } else if (mp.getColumnType() == ColumnType.DATE) {
                            // Dates are chosen by the length of their toString. Ten characters
                            // (4+1+2+1+2) are parsed as yyyy-MM-dd and bound as a date. Nineteen
                            // characters are parsed as yyyy-MM-dd HH:mm:ss and bound as a
                            // timestamp. Any other length needs the field's own dateFormat, or
                            // else it is logged and bound as null.
                            String v = value.toString();
                            if (v.length() == 10) {
                                Date d = sdf.parse(v);
                                ps.setDate(index, new java.sql.Date(d.getTime()));
                            } else if (v.length() == 19) {
                                Date d = sdf1.parse(v);
                                ps.setTimestamp(index, new java.sql.Timestamp(d.getTime()));
                            } else {
                                if (StringUtils.isNotBlank(mp.getDateFormat())) {
                                    SimpleDateFormat format = new SimpleDateFormat(mp.getDateFormat());
                                    // A string that does not fit the field's dateFormat throws
                                    // ParseException, which the catch below turns into a
                                    // DBException.
                                    Date d = format.parse(v);
                                    ps.setTimestamp(index, new java.sql.Timestamp(d.getTime()));
                                } else {
                                    logger.error("date {} can not format,class {} ", value, obj.getClass());
                                    ps.setDate(index, null);
                                }
                            }

                        } else if (mp.getColumnType() == ColumnType.BLOB) {
                            // An empty byte array is stored as null, not as an empty BLOB; an
                            // empty string in a CLOB column is treated the same way below.
                            byte[] content = (byte[]) value;
                            if (content.length > 0) {
                                ps.setBinaryStream(index, new ByteArrayInputStream(content), content.length);
                            } else {
                                ps.setObject(index, null);
                            }
                        } else if (mp.getColumnType() == ColumnType.CLOB) {
                            if (value.toString().length() > 0) {
                                ps.setCharacterStream(index, new StringReader(value.toString()), value.toString().length());
                            } else {
                                ps.setObject(index, null);
                            }
                        }
                    }

                    // Where values follow the SET values: with three SET columns and one key
                    // value, the key is bound at position 4.
                    for (Object obj : whereParams) {
                        index++;
                        ps.setObject(index, obj);
                    }
                    return ps.executeUpdate();
                } catch (Exception t) {
                    throw new DBException(t);
                }
            }
        });
    }

    /**
     * Decides which columns never appear in a SET clause: id, pk, read-only and auto columns
     * always, and the name column when the mapping has no id column.
     */
    private boolean noUpdate(FieldMapping mp, MappingInfo info) {
        if (mp.isId() || mp.isPk() || mp.isReadOnly() || mp.isAuto()) {
            //id字段不更新
            return true;
        }
        if (mp.isName()) {
            //没有id字段时,name作为条件,不需要更新
            if (!info.hasId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Works like update, except that columns whose current value is null are left out of the SET
     * list, so a partly filled object changes only the fields it has set.
     */
    public int updateWithOutNull(Object obj) {
        MappingInfo mappingInfo = MappingInfoHolder.get(obj.getClass());
        String poolName = tablePoolName(mappingInfo);
        DBHelper helper = DBHelperFactory.get(poolName);
        StringBuilder sb = new StringBuilder();
        final List<Object> params = new ArrayList<Object>();
        final List<Object> whereParams = mappingInfo.getWhereParams(obj);
        for (String key : mappingInfo.columnMappings.keySet()) {
            FieldMapping mp = mappingInfo.columnMappings.get(key);
            if (noUpdate(mp, mappingInfo)) {
                continue;
            }
            // The binding loop below repeats this null test with a fresh getValue call, which
            // keeps its index in step with params.
            if (mp.getValue(obj) == null) {
                //如果为空,不需要更新
                continue;
            }
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(mp.getColumnName()).append("=?");
            Object v = mp.getValue(obj);
            params.add(v);
        }
        final String sql = String.format(" update %s set %s where %s ",
                mappingInfo.getTableName(), sb.toString(), mappingInfo.genWhere());

        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return helper.doInCallBackPs(sql, new DBHelper.CallBack<Integer>() {
            @Override
            public Integer doInPs(PreparedStatement ps) {
                // Bound positions follow the same filtered order as the SET list. Later on, the
                // where values take the positions after the last non-null column.
                int index = 0;
                try {
                    for (String key : mappingInfo.columnMappings.keySet()) {
                        FieldMapping mp = mappingInfo.columnMappings.get(key);
                        if (noUpdate(mp, mappingInfo)) {
                            continue;
                        }
                        if (mp.getValue(obj) == null) {
                            continue;
                        }
                        index++;
                        Object value = params.get(index - 1);
                        if (value == null) {
                            ps.setObject(index, null);
                            continue;
                        }

                        if (mp.getColumnType() == ColumnType.NUMBER || mp.getColumnType() == ColumnType.STRING) {
                            if (mp.getFieldType() == FieldType.BOOLEAN) {
                                Boolean f = (Boolean) value;
                                value = f ? 1 : 0;
                            }

                            ps.setObject(index, value);
                        } else if (mp.getColumnType() == ColumnType.DATE) {
                            String v = value.toString();
                            if (v.length() == 10) {
                                Date d = sdf.parse(v);
                                ps.setDate(index, new java.sql.Date(d.getTime()));
                            } else if (v.length() == 19) {
                                Date d = sdf1.parse(v);
                                ps.setTimestamp(index, new Timestamp(d.getTime()));
                            } else {
                                if (StringUtils.isNotBlank(mp.getDateFormat())) {
                                    SimpleDateFormat format = new SimpleDateFormat(mp.getDateFormat());
                                    Date d = format.parse(v);
                                    ps.setTimestamp(index, new Timestamp(d.getTime()));
                                } else {
                                    logger.error("date {} can not format,class {} ", value, obj.getClass());
                                    ps.setDate(index, null);
                                }
                            }
                        } else if (mp.getColumnType() == ColumnType.BLOB) {
                            byte[] content = (byte[]) value;
                            if (content.length > 0) {
                                ps.setBinaryStream(index, new ByteArrayInputStream(content), content.length);
                            } else {
                                ps.setObject(index, null);
                            }
                        } else if (mp.getColumnType() == ColumnType.CLOB) {
                            if (value.toString().length() > 0) {
                                ps.setCharacterStream(index, new StringReader(value.toString()), value.toString().length());
                            } else {
                                ps.setObject(index, null);
                            }
                        }
                    }

                    for (Object obj : whereParams) {
                        index++;
                        ps.setObject(index, obj);
                    }
                    return ps.executeUpdate();
                } catch (Exception t) {
                    throw new DBException(t);
                }
            }
        });
    }

    /**
     * Reads from the view's pool. The SQL is genSelect output followed by the filter rules of
     * appendFilter, and DBHelper.query binds params in order.
     */
    public <T> List<T> query(Class<T> beanClass, String filter, Object... params) {
        MappingInfo mappingInfo = MappingInfoHolder.get(beanClass);
        String poolName = viewPoolName(mappingInfo);
        DBHelper helper = DBHelperFactory.get(poolName);
        StringBuilder sql = new StringBuilder();
        sql.append(mappingInfo.genSelect());
        appendFilter(filter, sql);
        return helper.query(beanClass, sql.toString(), params);
    }

    /**
     * Same as query, but starts from genSelectDistinct.
     */
    public <T> List<T> queryDistinct(Class<T> beanClass, String filter, Object... params) {
        MappingInfo mappingInfo = MappingInfoHolder.get(beanClass);
        String poolName = viewPoolName(mappingInfo);
        DBHelper helper = DBHelperFactory.get(poolName);
        StringBuilder sql = new StringBuilder();
        sql.append(mappingInfo.genSelectDistinct());
        appendFilter(filter, sql);
        return helper.query(beanClass, sql.toString(), params);
    }

    /**
     * Reads go to the pool registered for the view name and writes to the pool for the table name,
     * so the two can differ for the same class.
     */
    protected String viewPoolName(MappingInfo mappingInfo) {
        String poolName = PoolNames.getPoolName(mappingInfo.getViewName());
        return poolName;
    }

    /**
     * Deletes the rows matching the filter from the mapped table and returns the affected-row
     * count. A null or empty filter adds nothing to the SQL from genDelete.
     */
    public int delete(Class<? extends BasePo> class1, String filter, Object... params) {
        MappingInfo mappingInfo = MappingInfoHolder.get(class1);
        String poolName = tablePoolName(mappingInfo);
        DBHelper helper = DBHelperFactory.get(poolName);
        StringBuilder sql = new StringBuilder();
        sql.append(mappingInfo.genDelete());
        appendFilter(filter, sql);
        return helper.update(sql.toString(), params);
    }

    /**
     * Same SQL as query, but through DBHelper.queryOne, which returns a single bean.
     */
    public <T> T queryOne(Class<T> beanClass, String filter, Object... params) {
        MappingInfo mappingInfo = MappingInfoHolder.get(beanClass);
        String poolName = viewPoolName(mappingInfo);
        DBHelper helper = DBHelperFactory.get(poolName);
        StringBuilder sql = new StringBuilder();
        sql.append(mappingInfo.genSelect());
        appendFilter(filter, sql);
        return helper.queryOne(beanClass, sql.toString(), params);
    }

    /**
     * Matches on the mapping's id column name and binds id as the only parameter. Unlike get by
     * id, this does not check hasId first.
     */
    public int delete(Class<?> beanClass, long id) {
        MappingInfo mappingInfo = MappingInfoHolder.get(beanClass);
        String poolName = tablePoolName(mappingInfo);
        DBHelper helper = DBHelperFactory.get(poolName);
        String sql = String.format("delete from %s where %s = ?", mappingInfo.getTableName(), mappingInfo.getId());
        return helper.update(sql, id);
    }

    protected String tablePoolName(MappingInfo mappingInfo) {
        String poolName = PoolNames.getPoolName(mappingInfo.getTableName());
        return poolName;
    }

    /**
     * Matches on the mapping's name column and binds the string as the only parameter.
     */
    public int delete(Class<?> beanClass, String name) {
        MappingInfo mappingInfo = MappingInfoHolder.get(beanClass);
        String poolName = tablePoolName(mappingInfo);

        DBHelper helper = DBHelperFactory.get(poolName);
        String sql = String.format("delete from %s where %s = ?", mappingInfo.getTableName(), mappingInfo.getName());
        return helper.update(sql, name);
    }

    /**
     * The pks must be given in the same order that getPk() lists the key columns, because each key
     * column adds one placeholder in that order.
     */
    public int deletex(Class<? extends BasePo> class1, Object... pks) {
        MappingInfo mappingInfo = MappingInfoHolder.get(class1);
        String poolName = tablePoolName(mappingInfo);
        final boolean oracle = DBManager.getPool(poolName).isOracle();
        DBHelper helper = DBHelperFactory.get(poolName);
        StringBuilder sb = new StringBuilder();
        sb.append("delete from ").append(mappingInfo.getTableName());
        sb.append(" where 1 = 1");
        for (String s : mappingInfo.getPk()) {
            // Key columns with a date format are compared after converting the bound string.
            // Oracle uses to_date with the matching pattern, and other pools use cast(? as
            // datetime). Any format other than the two listed falls back to a plain placeholder.
            if (mappingInfo.getByColumn(s).getDateFormat() != null && mappingInfo.getByColumn(s).getDateFormat().length() > 0) {
                String dateFormat = mappingInfo.getByColumn(s).getDateFormat();
                if (dateFormat.equals("yyyy-MM-dd HH:mm:ss")) {
                    if (oracle) {
                        sb.append(" and ").append(s).append("= to_date(?,'yyyy-mm-dd hh24:mi:ss') ");
                    } else {
                        sb.append(" and ").append(s).append("= cast(? " + " as datetime)");
                    }
                } else if (dateFormat.equals("yyyy-MM-dd")) {
                    if (oracle) {
                        sb.append(" and ").append(s).append("= to_date(?,'yyyy-mm-dd') ");
                    } else {
                        sb.append(" and ").append(s).append("= cast(? " + " as datetime)");
                    }
                } else {
                    sb.append(" and ").append(s).append("=? ");
                }
            } else {
                // For example, keys a and b without date formats give delete from t where 1 = 1
                // and a=?  and b=? with pks bound as a then b.
                sb.append(" and ").append(s).append("=? ");
            }
        }
        return helper.update(sb.toString(), pks);
    }

    /**
     * Chooses the key by priority: the id column first, then the name column, then the composite
     * key. With none of the three, nothing is deleted and 0 is returned.
     */
    public int delete(Object obj) {
        MappingInfo mappingInfo = MappingInfoHolder.get(obj.getClass());
        if (mappingInfo == null) {
            throw new RuntimeException("can not find mapping info");
        }
        if (mappingInfo.getId() != null && mappingInfo.getId().length() > 0) {
            // The id value is cast to Long, so the id field must hold a Long, and a null id throws
            // NullPointerException when unboxed.
            return delete(obj.getClass(), ((Long) mappingInfo.getByColumn(mappingInfo.getId()).getValue(obj)).longValue());
        } else if (mappingInfo.getName() != null && mappingInfo.getName().length() > 0) {
            return delete(obj.getClass(), (String) mappingInfo.getByColumn(mappingInfo.getName()).getValue(obj));
        } else if (mappingInfo.getPk() != null && mappingInfo.getPk().length > 0) {
            List<Object> params = new ArrayList<Object>();
            for (String s : mappingInfo.getPk()) {
                params.add(mappingInfo.getByColumn(s).getValue(obj));
            }
            // Composite key values are collected in getPk() order, which matches the placeholder
            // order that deletex builds.
            return deletex((Class<? extends BasePo>) obj.getClass(), params.toArray());
        }
        return 0;
    }

    /**
     * Throws DBException when the class has no id column; otherwise returns whatever queryOne
     * yields for the id match.
     */
    public <T> T get(Class<T> beanClass, long id) {
        MappingInfo mappingInfo = MappingInfoHolder.get(beanClass);
        String poolName = viewPoolName(mappingInfo);
        DBHelper helper = DBHelperFactory.get(poolName);
        if (!mappingInfo.hasId()) {
            throw new DBException("do not have @Id property ");
        }
        StringBuilder sb = new StringBuilder();
        sb.append(mappingInfo.genSelect());
        sb.append("where ").append(mappingInfo.getId()).append("=?");
        return helper.queryOne(beanClass, sb.toString(), id);
    }

    /**
     * Looks in the named cache under the caller's key, which is independent of id, so callers must
     * keep the key and the id consistent. Only non-null results are stored, so a missing row is
     * queried again on every call.
     */
    public <T> T getCache(String cache, Serializable key, Class<T> beanClass, long id) {
        T obj = (T) CacheManager.get(cache, key);
        if (obj == null) {
            obj = get(beanClass, id);
            if (obj != null) {
                CacheManager.set(cache, key, (Serializable) obj);
            }
        } else {
            logger.debug("hit from cache");
        }
        return obj;
    }

    /**
     * Checks hasName before resolving a pool and throws DBException when the mapping has no name
     * column.
     */
    public <T> T get(Class<T> beanClass, String name) {
        MappingInfo mappingInfo = MappingInfoHolder.get(beanClass);

        if (!mappingInfo.hasName()) {
            throw new DBException("do not have @Name property ");
        }
        String poolName = viewPoolName(mappingInfo);
        DBHelper helper = DBHelperFactory.get(poolName);
        StringBuilder sb = new StringBuilder();
        sb.append(mappingInfo.genSelect());
        sb.append("where ").append(mappingInfo.getName()).append("=?");
        return helper.queryOne(beanClass, sb.toString(), name);
    }

    /**
     * Follows the same flow as the id version: keyed by the caller's key and loading through get
     * by name on a cache miss.
     */
    public <T> T getCache(String cache, Serializable key, Class<T> beanClass, String name) {
        T obj = (T) CacheManager.get(cache, key);
        if (obj == null) {
            obj = get(beanClass, name);
            CacheManager.set(cache, key, (Serializable) obj);
        } else {
            logger.debug("hit from cache");
        }
        return obj;
    }

    /**
     * Binds pks in getPk() order, one value per key column, after a where 1=1 prefix;
     * DBHelper.queryOne returns a single bean.
     */
    public <T> T getx(Class<T> beanClass, Object... pks) {
        MappingInfo mappingInfo = MappingInfoHolder.get(beanClass);
        if (!mappingInfo.hasPk()) {
            throw new DBException("do not have @Pk  ");
        }
        String poolName = viewPoolName(mappingInfo);
        DBHelper helper = DBHelperFactory.get(poolName);
        StringBuilder sb = new StringBuilder();
        sb.append(mappingInfo.genSelect());
        sb.append(" where 1=1 ");
        for (String s : mappingInfo.getPk()) {
            sb.append(String.format("and %s = ?", s));
        }
        return helper.queryOne(beanClass, sb.toString(), pks);
    }

    /**
     * Runs an unfiltered query and returns its first row, or null when the view is empty. All rows
     * are still fetched to get that one.
     */
    public <T> T get(Class<T> beanClass) {
        List<T> list = query(beanClass, "");
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Returns every row of the class's view with no filter.
     */
    public <T> List<T> getAll(Class<T> beanClass) {
        List<T> list = query(beanClass, "");
        return list;
    }

    /**
     * Untyped record operations pick the pool from the given table name and leave SQL building to
     * DBHelper.
     */
    public Record insert(Record record, String tableName) {
        String poolName = PoolNames.getPoolName(tableName);
        DBHelper helper = DBHelperFactory.get(poolName);
        return helper.insert(record, tableName);
    }

    public int update(Record record, String tableName) {
        String poolName = PoolNames.getPoolName(tableName);
        DBHelper helper = DBHelperFactory.get(poolName);
        return helper.update(record, tableName);
    }

    public int delete(Record record, String tableName) {
        String poolName = PoolNames.getPoolName(tableName);
        DBHelper helper = DBHelperFactory.get(poolName);
        return helper.delete(record, tableName);
    }

    /**
     * On Oracle the id comes from a sequence named after the table plus _seq; for example, table
     * orders uses orders_seq. Its other caller, ticket-enabled MySQL, takes an id from
     * Ticket.genId, keyed by the table name.
     */
    private Long getSeqNextVal(boolean oracle, boolean mysql, MappingInfo mappingInfo) {
        if (oracle) {
            String poolName = tablePoolName(mappingInfo);
            DBHelper helper = DBHelperFactory.get(poolName);
            return getSeqNextVal(helper, mappingInfo.getTableName() + "_seq");
        } else {
            return Ticket.genId(mappingInfo.getTableName());
        }
    }

    public Long getSeqNextVal(DBHelper helper, String seqname) {
        return helper.getSeqNextVal(seqname);
    }

    /**
     * Returns raw records from select * over the view. The pool is chosen by the view name and
     * params are bound in order.
     */
    public List<Record> query(String viewname, String filter, Object... params) {
        String poolName = PoolNames.getPoolName(viewname);
        DBHelper helper = DBHelperFactory.get(poolName);
        StringBuilder sb = genSql(viewname, filter);
        return helper.query(sb.toString(), params);
    }

    public Record queryOne(String viewname, String filter, Object... params) {
        String poolName = PoolNames.getPoolName(viewname);
        DBHelper helper = DBHelperFactory.get(poolName);
        StringBuilder sb = genSql(viewname, filter);
        return helper.queryOne(sb.toString(), params);
    }

    /**
     * Builds select * from the view and appends the filter through appendFilter.
     */
    protected StringBuilder genSql(String viewname, String filter) {
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ").append(viewname);
        appendFilter(filter, sb);
        return sb;
    }

    /**
     * A filter that begins with and or order, ignoring case and leading spaces, is appended
     * unchanged after where 1=1; any other filter gets and in between. For example, name=? becomes
     * where 1=1 and name=? and order by id becomes where 1=1 order by id. A null or empty filter
     * adds nothing.
     */
    protected void appendFilter(String filter, StringBuilder sb) {
        if (filter != null && filter.length() > 0) {
            String filtert = filter.trim().toLowerCase();
            if (filtert.startsWith("and") || filtert.startsWith("order")) {
                sb.append(" where 1=1 ").append(filter);
            } else {
                sb.append(" where 1=1 and ").append(filter);
            }
        }
    }

    /**
     * Pages over the class's view rather than its table, turning each row into a bean through
     * BeanMapping.
     */
    public <T> Page<T> page(Class<T> cls, String filter, String orderby, int start, int limit, Object... params) {
        MappingInfo mappingInfo = MappingInfoHolder.get(cls);
        return page(mappingInfo.getViewName(), filter, orderby, new BeanMapping(cls), start, limit, params);
    }

    /**
     * Pages over a view by name, returning each row as a Record through RecordMapping.
     */
    public Page<Record> page(String viewname, String filter, String orderby, int start, int limit, Object... params) {
        return page(viewname, filter, orderby, new RecordMapping(), start, limit, params);
    }

    protected <T> Page<T> page(String viewname, String filter, String orderby, ResultMapping<T> rowMapping, int start, int limit, Object... params) {
        String poolName = PoolNames.getPoolName(viewname);
        return pageFromSql(poolName, genSql(viewname, filter).toString(), orderby, rowMapping, start, limit, params);
    }

    /**
     * Counts first, then fetches one page. The page number is start / limit + 1, so start 20 with
     * limit 10 gives page 3 and passes end 30 to setPageParam. A limit of 0 makes the division
     * throw, which leaves as a DBException.
     */
    public <T> Page<T> pageFromSql(String poolName, String sql, String orderby, ResultMapping<T> rowMapping, int start, int limit, Object... params) {
        logger.debug("sql:{} {}", sql, orderby);
        logger.debug("params:{},start:{},limit:{}", Arrays.toString(params), start, limit);
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

            con = DBManager.getConnection(poolName);
            // The count wraps the unsorted SQL as a subquery with the same params; orderby only
            // enters through pageSql.
            int totalCount = queryCount(poolName, sql, params);
            Page<T> page = new Page<T>(limit);
            page.setTotalElements(totalCount);
            page.setCurrentPage((start / limit) + 1);
            ps = con.prepareStatement(pageSql(sql, orderby));
            // JDBC query timeouts are given in seconds.
            ps.setQueryTimeout(5000);
            // Caller params take positions 1 to params.length, and the page bounds start at the
            // next position; with two params, the bounds start at position 3.
            int index = 1;
            for (int i = 0; i < params.length; i++) {
                ps.setObject(index++, params[i]);
            }
            int end = start + limit;
            setPageParam(ps, index, start, end);
            rs = ps.executeQuery();
            List<T> elements = new LinkedList<T>();
            while (rs.next()) {
                elements.add(rowMapping.map(rs));
            }
            page.setContent(elements);
            return page;
        } catch (SQLException e) {
            throw new DBException(e);
        } catch (Exception e) {
            throw new DBException(e);
        } finally {
            // Closes the result set and the statement on success and on failure alike.
            DBManager.close(rs, ps);
        }
    }

    /**
     * The subclass binds start and end from index onward, matching the placeholders its pageSql
     * adds.
     */
    protected abstract void setPageParam(PreparedStatement ps, int index, int start, int end) throws SQLException;

    /**
     * The subclass wraps sql in its dialect's row limiting and applies orderby.
     */
    protected abstract String pageSql(String sql, String orderby);

    /**
     * Counts the rows the full query would return by selecting count(1) from it as subquery a.
     */
    protected int queryCount(String poolName, String sql, Object[] params) {
        return DBHelperFactory.get(poolName).count(String.format("select count(1) from (%s) a ", sql), params);
    }

    /**
     * Binds insert values in column-mapping order and runs the statement. The boolean flag is true
     * when the id was pre-assigned; in that case the id column is bound from params and no
     * generated key is read.
     */
    private static final class InsertCallBack implements DBHelper.CallBack<Object> {
        Logger logger = LoggerFactory.getLogger(InsertCallBack.class);
        private final SimpleDateFormat sdf;
        private final SimpleDateFormat sdf1;
        private final List<Object> params;
        private final Object obj;
        private final MappingInfo mappingInfo;
        private final boolean oracle;

        public InsertCallBack(SimpleDateFormat sdf, SimpleDateFormat sdf1, List<Object> params, Object obj, MappingInfo mappingInfo, boolean oracle) {
            this.sdf = sdf;
            this.sdf1 = sdf1;
            this.params = params;
            this.obj = obj;
            this.mappingInfo = mappingInfo;
            this.oracle = oracle;
        }

        @Override
        public Object doInPs(PreparedStatement ps) {
            int index = 0;
            ResultSet rs = null;
            // hasauto becomes true when an auto column exists or when the id column was left to
            // the database, and generated keys are read only in those cases.
            boolean hasauto = false;
            try {
                for (String key : mappingInfo.columnMappings.keySet()) {
                    FieldMapping mp = mappingInfo.columnMappings.get(key);
                    // These skip rules must match the column loop in insert exactly: the id is
                    // skipped when the flag is false, and read-only and auto columns always, so
                    // that params.get(index - 1) stays aligned.
                    if (mp.isId() && !oracle) {
                        hasauto = true;
                        continue;
                    }
                    if (mp.isAuto()) {
                        hasauto = true;
                    }
                    if (mp.isReadOnly() || mp.isAuto()) {
                        continue;
                    }

                    index++;
                    Object value = params.get(index - 1);
                    if (value == null) {
                        ps.setObject(index, null);
                        continue;
                    }

                    if (mp.getColumnType() == ColumnType.NUMBER || mp.getColumnType() == ColumnType.STRING) {
                        if (mp.getFieldType() == FieldType.BOOLEAN) {
                            Boolean f = (Boolean) value;
                            value = f ? 1 : 0;
                        }
                        ps.setObject(index, value);
                    } else if (mp.getColumnType() == ColumnType.DATE) {
                        String v = value.toString();
                        if (v.length() == 10) {
                            Date d = sdf.parse(v);
                            ps.setDate(index, new java.sql.Date(d.getTime()));
                        } else if (v.length() == 19) {
                            Date d = sdf1.parse(v);
                            ps.setTimestamp(index, new java.sql.Timestamp(d.getTime()));
                        } else {
                            if (StringUtils.isNotBlank(mp.getDateFormat())) {
                                SimpleDateFormat format = new SimpleDateFormat(mp.getDateFormat());
                                Date d = format.parse(v);
                                ps.setTimestamp(index, new java.sql.Timestamp(d.getTime()));
                            } else {
                                logger.error("date {} can not format,class {} ", value, obj.getClass());
                                // An unparseable date with no field format is logged and bound
                                // through setObject(null).
                                ps.setObject(index, null);
                            }
                        }
                    } else if (mp.getColumnType() == ColumnType.BLOB) {
                        byte[] content = (byte[]) value;
                        if (content.length > 0) {
                            ps.setBinaryStream(index, new ByteArrayInputStream(content), content.length);
                        } else {
                            ps.setObject(index, null);
                        }
                    } else if (mp.getColumnType() == ColumnType.CLOB) {
                        if (value.toString().length() > 0) {
                            ps.setCharacterStream(index, new StringReader(value.toString()), value.toString().length());
                        } else {
                            ps.setObject(index, null);
                        }
                    }
                }

                ps.execute();
                // Generated keys are read only when the flag is false. The first key column is
                // read as a long and written into the id field when the mapping has one.
                if (!oracle && hasauto) {
                    try {
                        rs = ps.getGeneratedKeys();
                        if (rs != null && rs.next()) {
                            long id = rs.getLong(1);
                            if (mappingInfo.hasId()) {
                                mappingInfo.getByColumn(mappingInfo.getId()).setValue(obj, id);
                            }
                        }
                    } catch (SQLFeatureNotSupportedException e) {
                        logger.warn("driver not support get GeneratedKeys");
                    }
                }

                return obj;
            } catch (SQLException e) {
                throw new DBException(e);
            } catch (ParseException e) {
                throw new DBException(e);
            } finally {
                // Closes the generated-keys result set, if one was opened, whether the insert
                // succeeded or failed.
                DBManager.close(rs);
            }
        }
    }
}

/*
 * Copies rows from a source table into a target table incrementally, as a Runnable driven by one
 * TaskInfo. run finds the highest last-modify value already in the target and streams source rows
 * from that value on in ascending order. It hands them to process in batches of 200 and commits
 * the target connection after each batch. process either deletes and reinserts each row by primary
 * key, or, when no-update columns are configured, updates existing rows and inserts missing ones.
 * The target column map and each SQL text are built on first use and kept in instance fields for
 * later batches.
 */
package my.datasync;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import my.dao.pool.DBException;
import my.dao.pool.DBManager;
import my.dao.utils.DBHelper;
import my.dao.utils.DBHelperWithConnection;
import my.dao.utils.Each;
import my.dao.utils.Record;
import my.dao.utils.SyncRecordMapping;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncWorker implements Runnable{
	protected Logger logger = LoggerFactory.getLogger(getClass());
	private TaskInfo taskInfo;
	/**
	 * Both connections are fields so the anonymous row callback can commit toCon and the finally
	 * block can close both.
	 */
	private Connection fromCon = null;
	private Connection toCon = null;
	public SyncWorker(TaskInfo taskInfo){
		this.taskInfo=taskInfo;
	}

	@Override
	public void run() {
		long start=System.currentTimeMillis();
		logger.info("开始同步:"+taskInfo.getToTableName());
		ResultSet rs=null;
		Statement st=null;
		try{
			// Only toCon is ever committed or rolled back; fromCon is only read from.
			fromCon=DBManager.getPool(taskInfo.getFromDataSourceName()).getUserManagerConnection();
			toCon=DBManager.getPool(taskInfo.getToDataSourceName()).getUserManagerConnection();
			final DBHelperWithConnection fromHelper=new DBHelperWithConnection(fromCon);
			final DBHelperWithConnection toHelper=new DBHelperWithConnection(toCon);
			// Created per run and shared by every batch of this run; sdf also formats lastRun.
			final SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			final SimpleDateFormat DAY_DF=new SimpleDateFormat("yyyy-MM-dd");
			String sql="select max(%s) as t from %s";
			// The target's maximum last-modify value acts as the watermark; it is null when the
			// target has no such value, which selects the full copy in the else branch.
			Object last = toHelper.queryOne(Object.class,String.format(sql, taskInfo.getLastModifyColumnName(),taskInfo.getToTableName()));
			final List<Object> params=new ArrayList<Object>();
			if(last!=null){
				params.add(last);
				// From the watermark on: source rows sharing the exact last value are copied again,
				// so none is missed, and ascending order lets each committed batch advance the
				// watermark.
				sql=String.format("select * from %s where %s >=  ?  order by %s asc",taskInfo.getFromTableName(),taskInfo.getLastModifyColumnName(),taskInfo.getLastModifyColumnName());
			}else{
				sql=String.format("select * from %s order by %s asc",taskInfo.getFromTableName(),taskInfo.getLastModifyColumnName());
			}
			final SyncRecordMapping mapping=new SyncRecordMapping();
			
			// empty query, only used to read the target table's column metadata
			st=toCon.createStatement();
			rs=st.executeQuery(String.format("select * from %s where 1<0", taskInfo.getToTableName()));
			// rs stays open until finally because rsmd is first read inside process, during the
			// row loop.
			final ResultSetMetaData	rsmd=rs.getMetaData();
			final List<Record> records=new ArrayList<Record>(200);
			
			fromHelper.each(new Each() {
				
				@Override
				public boolean each(ResultSet rs) {
					try {
						Record record=mapping.map(rs);
						records.add(record);
						// A full batch is written and committed before the buffer is cleared, so a
						// later failure rolls back only uncommitted rows; committed rows raise the
						// target's maximum and the next run resumes from there.
						if(records.size()>=200){
							process(records,toHelper,rsmd,sdf,DAY_DF);
							records.clear();
							toCon.commit();
						}
					} catch (Exception e) {
						logger.error("error",e);
						// Rethrowing stops the row iteration and reaches the outer catch, which
						// rolls back the current batch.
						throw new RuntimeException(e);
					}
					
					return true;
				}
			},sql,params.toArray());
			// Flushes the last partial batch; with zero source rows nothing is written but commit
			// still runs.
			if(records.size()>0){
				process(records,toHelper,rsmd,sdf,DAY_DF);
			}
			toCon.commit();
			// Set only after the final commit, so any exception leaves lastRun unchanged.
			String lastRun=sdf.format(new Date());
			taskInfo.setLastRun(lastRun);
		}catch(Exception e){
			logger.error("error",e);
			if(toCon!=null)
				try {
					toCon.rollback();
				} catch (SQLException e1) {
				}
		}finally{
			// Each resource is closed on its own with close errors ignored, so one failing close
			// does not skip the rest.
			if(st!=null)
				try {
					st.close();
				} catch (SQLException e) {
				}
			if(rs!=null)
				try {
					rs.close();
				} catch (SQLException e) {
				}
			if(fromCon!=null)
				try {
					fromCon.close();
				} catch (SQLException e) {
				}
			if(toCon!=null)
				try {
					toCon.close();
				} catch (SQLException e) {
				}
		}
		logger.info("结束同步:"+taskInfo.getToTableName()+",time used(毫秒):"+(System.currentTimeMillis()-start));
	}
	/**
	 * Cached for all later batches of this worker, built from the first batch's metadata and the
	 * task's settings.
	 */
	private String insert=null;
	private String delete=null;
	private String update=null;
	private String select=null;
	private Map<String,Column> map=null;
	/**
	 * Chooses the write path per batch: a blank noUpdateColumns deletes every row's primary key
	 * and then inserts all rows, so a row already in the target is replaced rather than
	 * duplicated; otherwise update is used.
	 */
	protected void process(final List<Record> record, final DBHelperWithConnection toHelper, final ResultSetMetaData rsmd, final SimpleDateFormat sdf, final SimpleDateFormat DAY_DF) throws SQLException{
		
		if(map==null){
			buildColumnMap(rsmd);
		}
		if(StringUtils.isBlank(taskInfo.getNoUpdateColumns())){
			//insert
			delete(record,toHelper,rsmd);
			insert(record,toHelper,rsmd,sdf,DAY_DF);
		}else{
			//update
			update(record,toHelper,rsmd,sdf,DAY_DF);
		}
	}

	/**
	 * Keys are lowercased column labels in metadata order, kept by LinkedHashMap; insert and
	 * update build placeholders and bind values by walking the same entries, so both depend on
	 * this order. Timestamp, Clob and Blob class names pick a type, anything else stays
	 * TYPE_OTHER.
	 */
	private void buildColumnMap(ResultSetMetaData rsmd) throws SQLException {
		map=new LinkedHashMap<String, SyncWorker.Column>();
		for(int i=1;i<=rsmd.getColumnCount();i++){
			Column c=new Column();
			c.name=rsmd.getColumnLabel(i).toLowerCase();
			String columnClassName = rsmd.getColumnClassName(i);
			if("java.sql.Timestamp".equals(columnClassName)){
				c.type=Column.TYPE_DATE;
			}else if("java.sql.Clob".equals(columnClassName)){
				c.type=Column.TYPE_CLOB;
			}else if("java.sql.Blob".equals(columnClassName)){
				c.type=Column.TYPE_BLOB;
			}
		
			map.put(c.name, c);
		}
		
	}

	/**
	 * Looks up each row in the target by primary key, one query per row, inserts the rows not
	 * found and batch-updates the rest.
	 */
	private void update(final List<Record> records, final DBHelperWithConnection toHelper, final ResultSetMetaData rsmd, final SimpleDateFormat sdf, final SimpleDateFormat DAY_DF) {
		final List<Record> inserts=new ArrayList<Record>();
		final List<Record> updates=new ArrayList<Record>();
		for(Record record:records){
			Record old=findOld(record,toHelper,rsmd);
			if(old==null){
				inserts.add(record);
			}else{
				updates.add(record);
			}
		}
		if(inserts.size()>0){
			insert(inserts,toHelper,rsmd,sdf,DAY_DF);
		}
		
		if(updates.size()==0){
			return;
		}
		
		// SET lists every mapped column except those named in noUpdateColumns or pkColumnName,
		// compared case-insensitively. Example: columns id,name,memo,mtime with key id and
		// no-update memo give update  T set name=?,mtime=? where id=?
		if(update==null){
			StringBuilder sb=new StringBuilder();
			for(Entry<String, Column> entry:map.entrySet()){
				boolean noupdate=false;
				for(String k:this.taskInfo.getNoUpdateColumns().split(",")){
					if(k.equalsIgnoreCase(entry.getKey())){
						noupdate=true;
						break;
					}
				}
				for(String k:this.taskInfo.getPkColumnName().split(",")){
					if(k.equalsIgnoreCase(entry.getKey())){
						noupdate=true;
						break;
					}
				}
				if(noupdate)
					continue;
				if(sb.length()>0){
					sb.append(",");
				}
				sb.append(entry.getKey()).append("=?");
			}
			StringBuilder where=new StringBuilder();
			for(String k:this.taskInfo.getPkColumnName().split(",")){
				Column c=map.get(k.toLowerCase());
				if(where.length()>0){
					where.append(" and ");
				}
				// Date-typed key columns are compared through to_date with a yyyy-mm-dd hh24:mi:ss
				// pattern, so their bound value must be text in that form.
				if(c.type==Column.TYPE_DATE){
					where.append(c.name).append("=").append("to_date(?,'yyyy-mm-dd hh24:mi:ss')");
				}else{
					where.append(c.name).append("=?");
				}
				
			}
			this.update=String.format("update  %s set %s where %s", this.taskInfo.getToTableName(),sb.toString(),where.toString());
		}
		
		
//		update
		toHelper.doInCallBackPs(update, new DBHelper.CallBack<Integer>() {

			public Integer doInPs(PreparedStatement ps) {
				for(Record record:updates){
					int index=0;
					try {
						
						// Repeats the exact skip rules of the SET clause so that index stays
						// aligned with the placeholder positions.
						for(Entry<String, Column> entry:map.entrySet()){
							boolean noupdate=false;
							for(String k:taskInfo.getNoUpdateColumns().split(",")){
								if(k.equalsIgnoreCase(entry.getKey())){
									noupdate=true;
									break;
								}
							}
							for(String k:taskInfo.getPkColumnName().split(",")){
								if(k.equalsIgnoreCase(entry.getKey())){
									noupdate=true;
									break;
								}
							}
							if(noupdate)
								continue;
							
							index++;
							Column c=entry.getValue();
							if(c.type==Column.TYPE_BLOB){
								byte[] v= (byte[]) record.get(c.name);
								if(v==null){
									ps.setObject(index, null);
								}else{
									ps.setBinaryStream(index,new ByteArrayInputStream(v),v.length);
								}
							}else if(c.type==Column.TYPE_CLOB){
								String value=(String)record.get(c.name);
								if(value==null){
									ps.setObject(index, null);
								}else{
									ps.setCharacterStream(index, new StringReader(value.toString()), value.toString().length());
								}
							}else if(c.type==Column.TYPE_DATE){
								// Date values arrive as text: 19 characters are parsed with sdf,
								// 10 characters with DAY_DF, and null or any other length binds
								// SQL null.
								String v= (String) record.get(c.name);
								if(v!=null && v.length()==19){
									Date d=sdf.parse(v);
									ps.setTimestamp(index, new Timestamp( d.getTime() ));
								}else if(v!=null && v.length()==10){
									Date d=DAY_DF.parse(v);
									ps.setTimestamp(index, new Timestamp( d.getTime() ));
								}else{
									ps.setObject(index, null);
								}
							}else{
								ps.setObject(index, record.get(c.name));
							}
						}
						// WHERE placeholders follow the SET ones in pkColumnName order; values are
						// read with each key exactly as configured.
						for(String k:taskInfo.getPkColumnName().split(",")){
							index++;
							ps.setObject(index, record.get(k));
						}
						
						
						ps.addBatch();
					} catch (Exception e) {
						throw new DBException(e);
					}
					
				}
				try {
					// Only the first statement's update count is returned.
					return  ps.executeBatch()[0];
				} catch (SQLException e) {
					throw new DBException(e);
				}
			}
		});
	}

	/**
	 * Builds the same primary-key WHERE as update and delete once, then returns the matching
	 * target row, or null when queryOne finds none.
	 */
	private Record findOld(Record record,final DBHelperWithConnection toHelper, final ResultSetMetaData rsmd) {
		if(this.select==null){
			StringBuilder sb=new StringBuilder();
			for(String k:this.taskInfo.getPkColumnName().split(",")){
				Column c=map.get(k.toLowerCase());
				if(sb.length()>0){
					sb.append(" and ");
				}
				if(c.type==Column.TYPE_DATE){
					sb.append(c.name).append("=").append("to_date(?,'yyyy-mm-dd hh24:mi:ss')");
				}else{
					sb.append(c.name).append("=?");
				}
				
			}
			this.select=String.format("select * from %s where %s", this.taskInfo.getToTableName(),sb.toString());
		}
		List<Object> params=new ArrayList<Object>();
		for(String k:this.taskInfo.getPkColumnName().split(",")){
			params.add(record.get(k));
		}
		Record old = toHelper.queryOne(select, params.toArray());
		return old;
	}

	private <T> void insert(final List<Record> records, final DBHelperWithConnection toHelper, final ResultSetMetaData rsmd, final SimpleDateFormat sdf, final SimpleDateFormat DAY_DF) {
		if(records==null || records.size()==0)
			return ;
		// Lists all mapped columns in map order, e.g. columns id,name give insert into T(id,name)
		// values(?,?).
		if(insert==null){
			StringBuilder sb=new StringBuilder();
			StringBuilder values=new StringBuilder();
			for(Entry<String, Column> entry:map.entrySet()){
				if(values.length()>0){
					sb.append(",");
					values.append(",");
				}
				sb.append(entry.getKey());
				values.append("?");
			}
			insert=String.format("insert into %s(%s) values(%s)", this.taskInfo.getToTableName(),sb.toString(),values.toString());
		}
		
		toHelper.doInCallBackPs(insert, new DBHelper.CallBack<Integer>() {

			public Integer doInPs(PreparedStatement ps) {
				for(Record record:records){
					int index=0;
					try {
						
						// Binds every column in map order, one placeholder each, with the same
						// type handling as update.
						for(Entry<String, Column> entry:map.entrySet()){
							index++;
							Column c=entry.getValue();
							if(c.type==Column.TYPE_BLOB){
								byte[] v= (byte[]) record.get(c.name);
								if(v==null){
									ps.setObject(index, null);
								}else{
									ps.setBinaryStream(index,new ByteArrayInputStream(v),v.length);
								}
							}else if(c.type==Column.TYPE_CLOB){
								String value=(String)record.get(c.name);
								if(value==null){
									ps.setObject(index, null);
								}else{
									ps.setCharacterStream(index, new StringReader(value.toString()), value.toString().length());
								}
							}else if(c.type==Column.TYPE_DATE){
								String v= (String) record.get(c.name);
								if(v!=null && v.length()==19){
									Date d=sdf.parse(v);
									ps.setTimestamp(index, new Timestamp( d.getTime() ));
								}else if(v!=null && v.length()==10){
									Date d=DAY_DF.parse(v);
									ps.setTimestamp(index, new Timestamp( d.getTime() ));
								}else{
									ps.setObject(index, null);
								}
							}else{
								ps.setObject(index, record.get(c.name));
							}
						}
						
						
						
						ps.addBatch();
					} catch (Exception e) {
						throw new DBException(e);
					}
					
				}
				try {
					return  ps.executeBatch()[0];
				} catch (SQLException e) {
					throw new DBException(e);
				}
			}
		});
		
	}

	/**
	 * Deletes by primary key as one batch, one parameter array per row holding the key values in
	 * pkColumnName order.
	 */
	private void delete(final List<Record> records, final DBHelperWithConnection toHelper, final ResultSetMetaData rsmd) {
		if(this.delete==null){
			StringBuilder sb=new StringBuilder();
			for(String k:this.taskInfo.getPkColumnName().split(",")){
				Column c=map.get(k.toLowerCase());
				if(sb.length()>0){
					sb.append(" and ");
				}
				if(c.type==Column.TYPE_DATE){
					sb.append(c.name).append("=").append("to_date(?,'yyyy-mm-dd hh24:mi:ss')");
				}else{
					sb.append(c.name).append("=?");
				}
				
			}
			this.delete=String.format("delete from %s where %s", this.taskInfo.getToTableName(),sb.toString());
		}
		List<Object[]> batch=new ArrayList<Object[]>(records.size());
		for(Record record:records){
			List<Object> params=new ArrayList<Object>();
			for(String k:this.taskInfo.getPkColumnName().split(",")){
				params.add(record.get(k));
			}
			batch.add(params.toArray());
		}
		toHelper.batch(this.delete, batch);
	}
	
	/**
	 * name is the lowercased target label; type defaults to TYPE_OTHER, which is bound with
	 * setObject.
	 */
	private static class Column{
		private static final int TYPE_DATE=1;
		private static final int TYPE_BLOB=2;
		private static final int TYPE_CLOB=3;
		private static final int TYPE_OTHER=4;
		private String name;
		private int type=TYPE_OTHER;
	}
	
}

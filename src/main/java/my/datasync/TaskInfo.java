/*
 * Holds one sync job's settings: source and target data source and table names, comma-separated
 * primary-key columns, the last-modify column, columns excluded from updates, a period and the
 * time of the last successful run. fromStr parses a colon-separated line into these fields.
 * SyncWorker reads them to build its SQL and writes lastRun back after a successful run.
 */
package my.datasync;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class TaskInfo {
	private String fromDataSourceName;
	private String toDataSourceName;
	private String fromTableName;
	private String toTableName;
	private String pkColumnName;
	private String lastModifyColumnName;
	private String noUpdateColumns;
	private int period;
	private String lastRun;
	public String getFromDataSourceName() {
		return fromDataSourceName;
	}
	public void setFromDataSourceName(String fromDataSourceName) {
		this.fromDataSourceName = fromDataSourceName;
	}
	public String getToDataSourceName() {
		return toDataSourceName;
	}
	public void setToDataSourceName(String toDataSourceName) {
		this.toDataSourceName = toDataSourceName;
	}
	public String getFromTableName() {
		return fromTableName;
	}
	public void setFromTableName(String fromTableName) {
		this.fromTableName = fromTableName;
	}
	public String getToTableName() {
		return toTableName;
	}
	public void setToTableName(String toTableName) {
		this.toTableName = toTableName;
	}
	public String getPkColumnName() {
		return pkColumnName;
	}
	public void setPkColumnName(String pkColumnName) {
		this.pkColumnName = pkColumnName;
	}
	public String getLastModifyColumnName() {
		return lastModifyColumnName;
	}
	public void setLastModifyColumnName(String lastModifyColumnName) {
		this.lastModifyColumnName = lastModifyColumnName;
	}
	public String getNoUpdateColumns() {
		return noUpdateColumns;
	}
	public void setNoUpdateColumns(String noUpdateColumns) {
		this.noUpdateColumns = noUpdateColumns;
	}
	public int getPeriod() {
		return period;
	}
	public void setPeriod(int period) {
		this.period = period;
	}
	
	/**
	 * Reflection covers every field including lastRun, so equality and hash change after a run
	 * records its time.
	 */
	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}
	
	@Override
	public boolean equals(Object obj) {
		return EqualsBuilder.reflectionEquals(this,obj);
	}
	
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this,ToStringStyle.DEFAULT_STYLE);
	}
	public String getLastRun() {
		return lastRun;
	}
	public void setLastRun(String lastRun) {
		this.lastRun = lastRun;
	}
	/**
	 * Needs at least eight colon-separated parts in field order ending with period; fewer parts
	 * give a TaskInfo with null fields and period 0. Example: src:dst:A:B:id:mtime::60 gives an
	 * empty noUpdateColumns, so delete-then-insert, and period 60; a non-numeric period throws
	 * NumberFormatException.
	 */
	public static TaskInfo fromStr(String src){
		TaskInfo info=new TaskInfo();
		String ss[]=src.split(":");
		if(ss.length>=8){
			info.fromDataSourceName=ss[0].trim();
			info.toDataSourceName=ss[1].trim();
			info.fromTableName=ss[2].trim();
			info.toTableName=ss[3].trim();
			info.pkColumnName=ss[4].trim();
			info.lastModifyColumnName=ss[5].trim();
			info.noUpdateColumns=ss[6]==null?"":ss[6].trim();
			info.period=Integer.valueOf(ss[7].trim());
		}
		
		return info;
	}
}

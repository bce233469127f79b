/*
 * Maps STE_QUERY rows, each one query input for a Ste. An input holds the column it applies to,
 * its title, a hidden flag, data and value types, a value, an extra value, a date format, an op
 * string and its order. Rows are keyed by id and grouped under a Ste by steid.
 */
package my.ste.dbo;

import my.base.BasePO;
import my.dao.annotation.Column;
import my.dao.annotation.PK;
import my.dao.annotation.Table;
import my.dao.annotation.View;
import my.dao.mapping.ColumnType;

@Table("STE_QUERY")
@View("STE_QUERY")
@PK("ID")
public class SteQuery extends BasePO{
	private static final long serialVersionUID = 1L;
	/**
	 * Shared instance built at class load; changing it through its setters affects every user.
	 */
	public static final SteQuery INSTANCE = new SteQuery();
	/**
	 * id is the key named in PK and here carries only the Column mapping.
	 */
	@Column(value="id", type=ColumnType.STRING)
	private String id;
	
	/**
	 * steid repeats STE's key column, linking the query row to a Ste; nothing here enforces
	 * uniqueness.
	 */
	@Column(value="steid", type=ColumnType.STRING)
	private String steid;
	
	@Column(value="col_name", type=ColumnType.STRING)
	private String col_name;
	
	@Column(value="col_title", type=ColumnType.STRING)
	private String col_title;
	
	@Column(value="col_hidden", type=ColumnType.STRING)
	private String col_hidden;
	
	@Column(value="col_data_type", type=ColumnType.STRING)
	private String col_data_type;
	
	@Column(value="col_value_type", type=ColumnType.STRING)
	private String col_value_type;
	
	@Column(value="col_value", type=ColumnType.STRING)
	private String col_value;
	
	@Column(value="ext_value", type=ColumnType.STRING)
	private String ext_value;
	
	@Column(value="date_format", type=ColumnType.STRING)
	private String date_format;
	
	/**
	 * op is stored as free text; which operators are valid is decided by whoever reads it.
	 */
	@Column(value="op", type=ColumnType.STRING)
	private String op;
	
	/**
	 * col_order is a string, so ordering on the raw text puts "10" before "9" unless it is parsed
	 * first.
	 */
	@Column(value="col_order", type=ColumnType.STRING)
	private String col_order;

	/**
	 * The accessors assign and return the fields unchanged.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSteid() {
		return steid;
	}

	public void setSteid(String steid) {
		this.steid = steid;
	}

	public String getCol_name() {
		return col_name;
	}

	public void setCol_name(String col_name) {
		this.col_name = col_name;
	}

	public String getCol_title() {
		return col_title;
	}

	public void setCol_title(String col_title) {
		this.col_title = col_title;
	}

	public String getCol_hidden() {
		return col_hidden;
	}

	public void setCol_hidden(String col_hidden) {
		this.col_hidden = col_hidden;
	}

	public String getCol_data_type() {
		return col_data_type;
	}

	public void setCol_data_type(String col_data_type) {
		this.col_data_type = col_data_type;
	}

	public String getCol_value_type() {
		return col_value_type;
	}

	public void setCol_value_type(String col_value_type) {
		this.col_value_type = col_value_type;
	}

	public String getCol_value() {
		return col_value;
	}

	public void setCol_value(String col_value) {
		this.col_value = col_value;
	}

	public String getExt_value() {
		return ext_value;
	}

	public void setExt_value(String ext_value) {
		this.ext_value = ext_value;
	}

	public String getDate_format() {
		return date_format;
	}

	public void setDate_format(String date_format) {
		this.date_format = date_format;
	}

	public String getOp() {
		return op;
	}

	public void setOp(String op) {
		this.op = op;
	}

	public String getCol_order() {
		return col_order;
	}

	public void setCol_order(String col_order) {
		this.col_order = col_order;
	}
}

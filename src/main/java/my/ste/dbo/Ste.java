/*
 * Maps one row of the STE table, read through the STE view, to a bean with a getter and setter per
 * column. Each row is keyed by steid and holds a module, an operation name and code, and the
 * backing table and view names. It also holds four SQL texts for search, insert, update and
 * delete, five permission columns and card layout sizes. The card, query and table-column classes
 * carry the same steid column, which is how their rows point back to one Ste.
 */
package my.ste.dbo;

import my.base.BasePO;
import my.dao.annotation.Column;
import my.dao.annotation.Name;
import my.dao.annotation.PK;
import my.dao.annotation.Table;
import my.dao.annotation.View;
import my.dao.mapping.ColumnType;

/**
 * Table, View and PK all point at STE, with STEID as the key; the field mapped to that column is
 * steid below.
 */
@Table("STE")
@View("STE")
@PK("STEID")
public class Ste extends BasePO{
	/**
	 * The fixed version id keeps serialized Ste objects readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * One shared instance is made at class load; since it has setters, anything written into it is
	 * seen by every user of INSTANCE.
	 */
	public static final Ste INSTANCE = new Ste();
	@Name
	@Column(value="steid", type=ColumnType.STRING)
	private String steid;
	
	@Column(value="module", type=ColumnType.STRING)
	private String module;
	
	@Column(value="opname", type=ColumnType.STRING)
	private String opname;
	
	@Column(value="opcode", type=ColumnType.STRING)
	private String opcode;
	
	@Column(value="tablename", type=ColumnType.STRING)
	private String tablename;
	
	@Column(value="viewname", type=ColumnType.STRING)
	private String viewname;
	
	/**
	 * The four SQL fields hold statement text exactly as stored; nothing in this class builds,
	 * checks or escapes them.
	 */
	@Column(value="search_sql", type=ColumnType.STRING)
	private String search_sql;
	
	@Column(value="insert_sql", type=ColumnType.STRING)
	private String insert_sql;
	
	@Column(value="update_sql", type=ColumnType.STRING)
	private String update_sql;
	
	@Column(value="delete_sql", type=ColumnType.STRING)
	private String delete_sql;
	
	/**
	 * The can_ permission columns are plain strings, so which values count as allowed is decided
	 * by the code reading them, not by this class.
	 */
	@Column(value="can_insert", type=ColumnType.STRING)
	private String can_insert;
	
	@Column(value="can_update", type=ColumnType.STRING)
	private String can_update;
	
	@Column(value="can_delete", type=ColumnType.STRING)
	private String can_delete;
	
	@Column(value="can_export", type=ColumnType.STRING)
	private String can_export;
	
	@Column(value="can_import", type=ColumnType.STRING)
	private String can_import;
	
	/**
	 * Card sizes are mapped as STRING too, so callers must parse them to numbers and handle null
	 * or empty values themselves.
	 */
	@Column(value="card_rows", type=ColumnType.STRING)
	private String card_rows;
	
	@Column(value="card_cols", type=ColumnType.STRING)
	private String card_cols;
	
	@Column(value="card_width", type=ColumnType.STRING)
	private String card_width;
	
	@Column(value="card_height", type=ColumnType.STRING)
	private String card_height;
	
	@Column(value="note", type=ColumnType.STRING)
	private String note;

	/**
	 * The accessors only read and write the fields; none of them copies, trims or validates a
	 * value.
	 */
	public String getSteid() {
		return steid;
	}

	public void setSteid(String steid) {
		this.steid = steid;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getOpname() {
		return opname;
	}

	public void setOpname(String opname) {
		this.opname = opname;
	}

	public String getOpcode() {
		return opcode;
	}

	public void setOpcode(String opcode) {
		this.opcode = opcode;
	}

	public String getTablename() {
		return tablename;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

	public String getViewname() {
		return viewname;
	}

	public void setViewname(String viewname) {
		this.viewname = viewname;
	}

	public String getSearch_sql() {
		return search_sql;
	}

	public void setSearch_sql(String search_sql) {
		this.search_sql = search_sql;
	}

	public String getInsert_sql() {
		return insert_sql;
	}

	public void setInsert_sql(String insert_sql) {
		this.insert_sql = insert_sql;
	}

	public String getUpdate_sql() {
		return update_sql;
	}

	public void setUpdate_sql(String update_sql) {
		this.update_sql = update_sql;
	}

	public String getDelete_sql() {
		return delete_sql;
	}

	public void setDelete_sql(String delete_sql) {
		this.delete_sql = delete_sql;
	}

	public String getCan_insert() {
		return can_insert;
	}

	public void setCan_insert(String can_insert) {
		this.can_insert = can_insert;
	}

	public String getCan_update() {
		return can_update;
	}

	public void setCan_update(String can_update) {
		this.can_update = can_update;
	}

	public String getCan_delete() {
		return can_delete;
	}

	public void setCan_delete(String can_delete) {
		this.can_delete = can_delete;
	}

	public String getCan_export() {
		return can_export;
	}

	public void setCan_export(String can_export) {
		this.can_export = can_export;
	}

	public String getCan_import() {
		return can_import;
	}

	public void setCan_import(String can_import) {
		this.can_import = can_import;
	}

	public String getCard_rows() {
		return card_rows;
	}

	public void setCard_rows(String card_rows) {
		this.card_rows = card_rows;
	}

	public String getCard_cols() {
		return card_cols;
	}

	public void setCard_cols(String card_cols) {
		this.card_cols = card_cols;
	}

	public String getCard_width() {
		return card_width;
	}

	public void setCard_width(String card_width) {
		this.card_width = card_width;
	}

	public String getCard_height() {
		return card_height;
	}

	public void setCard_height(String card_height) {
		this.card_height = card_height;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}

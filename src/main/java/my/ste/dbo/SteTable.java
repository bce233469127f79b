/*
 * Maps STE_TABLE rows, each one column shown in a Ste's result table. A row holds the column's
 * name and title, alignment, date format, width, whether it may be edited, a hidden flag and its
 * order. Rows are keyed by id and linked to a Ste through steid.
 */
package my.ste.dbo;

import my.base.BasePO;
import my.dao.annotation.Column;
import my.dao.annotation.Name;
import my.dao.annotation.PK;
import my.dao.annotation.Table;
import my.dao.annotation.View;
import my.dao.mapping.ColumnType;

@Table("STE_TABLE")
@View("STE_TABLE")
@PK("ID")
public class SteTable extends BasePO{
	private static final long serialVersionUID = 1L;
	/**
	 * Shared instance from class load; changes made through its setters are visible to all users.
	 */
	public static final SteTable INSTANCE = new SteTable();
	@Name
	@Column(value="id", type=ColumnType.STRING)
	private String id;
	
	@Column(value="steid", type=ColumnType.STRING)
	private String steid;
	
	/**
	 * colname and coltitle have no underscore, unlike the card and query classes, and the mapping
	 * uses those exact column names.
	 */
	@Column(value="colname", type=ColumnType.STRING)
	private String colname;
	
	@Column(value="coltitle", type=ColumnType.STRING)
	private String coltitle;
	
	@Column(value="aligntype", type=ColumnType.STRING)
	private String aligntype;
	
	@Column(value="date_format", type=ColumnType.STRING)
	private String date_format;
	
	/**
	 * col_width is a string, so any unit or number format is left to the reader.
	 */
	@Column(value="col_width", type=ColumnType.STRING)
	private String col_width;
	
	/**
	 * can_update and col_hidden are string flags; their allowed values are not checked here.
	 */
	@Column(value="can_update", type=ColumnType.STRING)
	private String can_update;
	
	@Column(value="col_hidden", type=ColumnType.STRING)
	private String col_hidden;
	
	/**
	 * col_order as text sorts "10" before "9" unless it is converted to a number.
	 */
	@Column(value="col_order", type=ColumnType.STRING)
	private String col_order;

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

	public String getColname() {
		return colname;
	}

	public void setColname(String colname) {
		this.colname = colname;
	}

	public String getColtitle() {
		return coltitle;
	}

	public void setColtitle(String coltitle) {
		this.coltitle = coltitle;
	}

	public String getAligntype() {
		return aligntype;
	}

	public void setAligntype(String aligntype) {
		this.aligntype = aligntype;
	}

	public String getDate_format() {
		return date_format;
	}

	public void setDate_format(String date_format) {
		this.date_format = date_format;
	}

	public String getCol_width() {
		return col_width;
	}

	public void setCol_width(String col_width) {
		this.col_width = col_width;
	}

	public String getCan_update() {
		return can_update;
	}

	public void setCan_update(String can_update) {
		this.can_update = can_update;
	}

	public String getCol_hidden() {
		return col_hidden;
	}

	public void setCol_hidden(String col_hidden) {
		this.col_hidden = col_hidden;
	}

	public String getCol_order() {
		return col_order;
	}

	public void setCol_order(String col_order) {
		this.col_order = col_order;
	}
}

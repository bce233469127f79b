/*
 * Maps STE_COMPONENT rows, keyed by id, each naming a component with its type, a multiple flag, a
 * value type, a value and a note. Unlike the card, query and table-column classes it has no steid
 * column, so a component is not tied to one Ste row.
 */
package my.ste.dbo;

import my.base.BasePO;
import my.dao.annotation.Column;
import my.dao.annotation.Name;
import my.dao.annotation.PK;
import my.dao.annotation.Table;
import my.dao.annotation.View;
import my.dao.mapping.ColumnType;

@Table("STE_COMPONENT")
@View("STE_COMPONENT")
@PK("ID")
public class SteComponent extends BasePO{
	private static final long serialVersionUID = 1L;
	/**
	 * Shared instance created at class load; its setters change it for all users.
	 */
	public static final SteComponent INSTANCE = new SteComponent();
	@Name
	@Column(value="id", type=ColumnType.STRING)
	private String id;
	
	@Column(value="comp_name", type=ColumnType.STRING)
	private String comp_name;
	
	@Column(value="comp_type", type=ColumnType.STRING)
	private String comp_type;
	
	/**
	 * comp_muti is kept as a string, so the meaning of its flag values is left to the callers.
	 */
	@Column(value="comp_muti", type=ColumnType.STRING)
	private String comp_muti;
	
	@Column(value="value_type", type=ColumnType.STRING)
	private String value_type;
	
	@Column(value="comp_value", type=ColumnType.STRING)
	private String comp_value;
	
	@Column(value="note", type=ColumnType.STRING)
	private String note;

	/**
	 * Plain accessors with no validation.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getComp_name() {
		return comp_name;
	}

	public void setComp_name(String comp_name) {
		this.comp_name = comp_name;
	}

	public String getComp_type() {
		return comp_type;
	}

	public void setComp_type(String comp_type) {
		this.comp_type = comp_type;
	}

	public String getComp_muti() {
		return comp_muti;
	}

	public void setComp_muti(String comp_muti) {
		this.comp_muti = comp_muti;
	}

	public String getValue_type() {
		return value_type;
	}

	public void setValue_type(String value_type) {
		this.value_type = value_type;
	}

	public String getComp_value() {
		return comp_value;
	}

	public void setComp_value(String comp_value) {
		this.comp_value = comp_value;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}

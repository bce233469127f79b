/*
 * Entity for ORA_ITEM whose numeric ID is the @Id; OtherDatabasesTest inserts it without an id and
 * reads a filled id back after the insert.
 */
package my.dao;

import my.dao.annotation.Column;
import my.dao.annotation.Id;
import my.dao.annotation.Table;
import my.dao.mapping.ColumnType;
import my.dao.po.BasePo;

/**
 * An @Id entity on the ora pool (poolNames.properties of the tests).
 */
@Table("ORA_ITEM")
public class OraItem extends BasePo {
	private static final long serialVersionUID = 1L;
	@Id
	@Column(value = "ID", type = ColumnType.NUMBER)
	private Long id;
	@Column("name")
	private String name;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

/*
 * Holds the table-level mapping of one entity class: table and view names, the column used as id,
 * name or composite key, the LOB flags, and two insertion-ordered maps of field mappings, one
 * keyed by field name and one by column name. create reads the class annotations and the
 * Column-annotated fields of the class and its superclasses. The gen methods then turn that state
 * into SQL fragments. genWhere and getWhereParams choose the key by the same precedence, id, then
 * name, then pk, so the placeholders and the bound values line up.
 */
package my.dao.mapping;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import my.dao.annotation.Column;
import my.dao.annotation.Id;
import my.dao.annotation.Name;
import my.dao.annotation.PK;
import my.dao.annotation.Table;
import my.dao.annotation.View;

import org.apache.commons.lang3.StringUtils;

public class MappingInfo {
	private String tableName;
	private String viewName;
	private String id;
	private String name;
	private String[] pk;
	private boolean clob;
	private boolean blob;

	/**
	 * Both maps hold the same FieldMapping instances in field-discovery order, and
	 * genSelectColumns follows that order.
	 */
	public Map<String, FieldMapping> fieldMappings = new LinkedHashMap<String, FieldMapping>();
	public Map<String, FieldMapping> columnMappings = new LinkedHashMap<String, FieldMapping>();

	public boolean hasId() {
		return StringUtils.isNotBlank(id);
	}

	public boolean hasName() {
		return StringUtils.isNotBlank(name);
	}

	public boolean hasPk() {
		return (pk != null && pk.length > 0);
	}

	public boolean isClob() {
		return clob;
	}

	public void setClob(boolean clob) {
		this.clob = clob;
	}

	public boolean isBlob() {
		return blob;
	}

	public void setBlob(boolean blob) {
		this.blob = blob;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getViewName() {
		return viewName;
	}

	public void setViewName(String viewName) {
		this.viewName = viewName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String[] getPk() {
		return pk;
	}

	public void setPk(String[] pk) {
		this.pk = pk;
	}

	public Map<String, FieldMapping> getFieldMappings() {
		return fieldMappings;
	}

	public Map<String, FieldMapping> getColumnMappings() {
		return columnMappings;
	}

	public FieldMapping getByField(String fieldname) {
		return fieldMappings.get(fieldname);
	}

	public FieldMapping getByColumn(String columnname) {
		// Column names match ignoring case, as @Column, @PK and the database may each write them
		// in another case.
		for (Map.Entry<String, FieldMapping> entry : columnMappings.entrySet()) {
			if (entry.getKey().equalsIgnoreCase(columnname)) {
				return entry.getValue();
			}
		}
		return null;
	}

	public static MappingInfo create(Class<?> cls) {
		Table table = cls.getAnnotation(Table.class);
		View view = cls.getAnnotation(View.class);
		PK pk = cls.getAnnotation(PK.class);
		// A missing or empty Table value is fatal; the view name falls back to the table name when
		// View is absent or its value is empty.
		if ((table == null) || (table.value().length() == 0)) {
			throw new RuntimeException(cls.getName() + " has no table annotation");
		}
		MappingInfo mi = new MappingInfo();
		mi.setTableName(table.value());
		String viewname = ((view == null) ? table.value() : view.value());
		if (viewname.length() > 0)
			mi.setViewName(viewname);
		else {
			mi.setViewName(table.value());
		}
		if (pk != null) {
			mi.setPk(pk.value());
		}
		// Public methods, inherited ones included, are keyed by upper-cased name so FieldMapping
		// can find accessors whatever their case.
		Map<String, Method> methods = new HashMap<String, Method>();
		for (Method m : cls.getMethods()) {
			methods.put(m.getName().toUpperCase(), m);
		}

		// walk the class hierarchy so inherited annotated fields are mapped too
		while (cls != Object.class) {
			// Subclass fields are visited before superclass fields, so when several fields carry
			// Id or Name markers, the last one seen, deepest in the hierarchy, sets id or name.
			for (Field f : cls.getDeclaredFields()) {
				Column column = f.getAnnotation(Column.class);
				Id dbid = f.getAnnotation(Id.class);
				Name dbname = f.getAnnotation(Name.class);
				if ((column != null) && (column.value().length() > 0)) {
					FieldMapping fm = FieldMapping.create(f, column, cls,
							methods);
					if (dbid != null) {
						fm.setAuto(dbid.auto());
					}
					mi.fieldMappings.put(f.getName(), fm);
					mi.columnMappings.put(column.value(), fm);

					if (dbid != null) {
						fm.setId(true);
					}
					if (dbname != null) {
						fm.setName(true);
					}
					// Columns from the class-level PK annotation are matched to this column
					// ignoring case.
					if (pk != null) {
						for (String s : pk.value()) {
							if (s.equalsIgnoreCase(column.value())) {
								fm.setPk(true);
							}
						}
					}

					// A single BLOB or CLOB column is enough to mark the whole entity.
					if (fm.getColumnType() == ColumnType.BLOB)
						mi.setBlob(true);
					else if (fm.getColumnType() == ColumnType.CLOB) {
						mi.setClob(true);
					}
				}
				// A marker without a Column annotation names no column.
				if (dbid != null && column != null) {
					mi.setId(column.value());
				}
				if (dbname != null && column != null) {
					mi.setName(column.value());
				}
			}

			cls = cls.getSuperclass();
		}
		return mi;
	}

	/**
	 * Emits one aliased entry per column, e.g. columns USER_ID and NAME for fields userId and name
	 * give ' USER_ID as "userId" , NAME as "name" '.
	 */
	public String genSelectColumns() {
		StringBuilder sb = new StringBuilder();
		for (Iterator<String> i = columnMappings.keySet().iterator(); i
				.hasNext();) {
			String key = i.next();
			FieldMapping mp = columnMappings.get(key);
			if (sb.length() > 0)
				sb.append(",");
			sb.append(String.format(" %s as \"%s\" ", new Object[] { key,
					mp.getFieldName() }));
		}
		return sb.toString();
	}

	public String genSelect() {
		return String.format("select %s from %s ",
				new Object[] { genSelectColumns(), viewName });
	}

	public String genSelectDistinct() {
		return String.format("select distinct %s from %s ",
				new Object[] { genSelectColumns(), viewName });
	}

	public String genDelete() {
		return String.format("delete from %s ", new Object[] { tableName });
	}

	/**
	 * Only a name equal to the view, ignoring case, gets the aliased column list; any other table
	 * is read with select *.
	 */
	public String genSelect(String tablename) {
		if (tablename.equalsIgnoreCase(viewName)) {
			return String.format("select %s from %s ",
					new Object[] { genSelectColumns(), tablename });
		}

		return String
				.format("select * from %s ",
						new Object[] { tablename });
	}

	/**
	 * With one pk column A this yields ' 1=1 and A = ?', and each further column appends another
	 * 'and X = ?'; it throws when the entity has none of the three keys.
	 */
	public String genWhere() {
		if (hasId())
			return String.format("%s = ?", new Object[] { id });

		if (hasName())
			return String.format("%s = ?", new Object[] { name });

		if (hasPk()) {
			StringBuilder sb = new StringBuilder();
			sb.append(" 1=1 ");
			for (String s : pk) {
				sb.append(String.format("and %s = ?", new Object[] { s }));
			}

			return sb.toString();
		}

		throw new RuntimeException("can not find pk ,table " + tableName);
	}

	/**
	 * Every key column must be mapped by a field, because the result of getByColumn is used
	 * directly; values come in the order of the placeholders from genWhere.
	 */
	public List<Object> getWhereParams(Object obj) {
		List<Object> params = new ArrayList<Object>();
		if (hasId())
			params.add(getByColumn(id).getValue(obj));
		else if (hasName())
			params.add(getByColumn(name).getValue(obj));
		else if (hasPk()) {
			for (String s : pk) {
				params.add(getByColumn(s).getValue(obj));
			}
		} else {
			throw new RuntimeException("can not find pk ,table " + tableName);
		}
		return params;
	}
}

/*
 * Describes how one entity field maps to one database column: the column name and type, an
 * optional date format and comment, flags for read-only, auto, id, name and primary-key columns,
 * and the reflective getter and setter that move values. The static create builds one from a field
 * and its Column annotation, finding accessors in a map keyed by upper-cased public method names.
 * MappingInfo then sets the auto, id, name and pk flags. getValue and setValue hand off to the
 * stored Getor and Setor, so both must be set before either is called.
 */
package my.dao.mapping;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import my.dao.annotation.Column;
import my.dao.annotation.Comment;
import my.dao.annotation.DateFormat;
import my.dao.annotation.ReadOnly;

public class FieldMapping {
	private String fieldName;
	private String columnName;
	private ColumnType columnType;
	private FieldType fieldType;
	private String comment;
	private String dateFormat;
	private Getor getor;
	private Setor setor;
	private boolean readOnly;
	/**
	 * True when the field's Id annotation asks for a generated value; MappingInfo sets this, not
	 * create.
	 */
	private boolean auto;
	private boolean id;
	private boolean name;
	private boolean pk;

	public void setValue(Object obj, Object value) {
		this.setor.set(obj, value);
	}

	public Object getValue(Object obj) {
		return getor.get(obj);
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public ColumnType getColumnType() {
		return columnType;
	}

	public void setColumnType(ColumnType columnType) {
		this.columnType = columnType;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Getor getGetor() {
		return getor;
	}

	public void setGetor(Getor getor) {
		this.getor = getor;
	}

	public Setor getSetor() {
		return setor;
	}

	public void setSetor(Setor setor) {
		this.setor = setor;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public FieldType getFieldType() {
		return fieldType;
	}

	public void setFieldType(FieldType fieldType) {
		this.fieldType = fieldType;
	}

	public boolean isAuto() {
		return auto;
	}

	public void setAuto(boolean auto) {
		this.auto = auto;
	}

	public boolean isId() {
		return id;
	}

	public void setId(boolean id) {
		this.id = id;
	}

	public boolean isName() {
		return name;
	}

	public void setName(boolean name) {
		this.name = name;
	}
	
	public boolean isPk() {
		return pk;
	}

	public void setPk(boolean pk) {
		this.pk = pk;
	}

	public String toString() {
		return "FieldMapping [fieldName=" + fieldName + ", columnName=" + columnName
				+ ", columnType=" + columnType + ", fieldType=" + fieldType + ", comment="
				+ comment + ", getor=" + getor + ", setor=" + setor + ", readOnly="
				+ readOnly + ", auto=" + auto + "]";
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	/**
	 * Builds a mapping from the Column annotation, then resolves the accessors, and throws a
	 * RuntimeException when either the getter or the setter cannot be found.
	 */
	public static FieldMapping create(Field field, Column column, Class<?> cls,
			Map<String, Method> methods) {
		String fieldname = field.getName();

		FieldMapping fmap = new FieldMapping();

		fmap.setFieldName(fieldname);
		fmap.setColumnName(column.value());
		fmap.setColumnType(column.type());

		DateFormat dt = field.getAnnotation(DateFormat.class);
		if (dt != null) {
			fmap.setDateFormat(dt.value());
		}
		// accessor lookup is case-insensitive: keys are upper-cased method names
		Method getMethod = methods.get("GET" + fieldname.toUpperCase());
		if (getMethod == null) {
			// A getter with the is prefix is accepted when no get form exists, e.g. field active
			// finds ISACTIVE when GETACTIVE is absent.
			getMethod = methods.get("IS" + fieldname.toUpperCase());
		}

		Method setMethod = methods.get("SET" + fieldname.toUpperCase());
		if (setMethod != null) {
			// The field type comes from the setter's first parameter; any other type, such as int
			// or Date, leaves fieldType null.
			Class<?> parameterType = setMethod.getParameterTypes()[0];
			if (parameterType == String.class)
				fmap.setFieldType(FieldType.STRING);
			else if ((parameterType == long.class)
					|| (parameterType == Long.class))
				fmap.setFieldType(FieldType.LONG);
			else if ((parameterType == boolean.class)
					|| (parameterType == Boolean.class))
				fmap.setFieldType(FieldType.BOOLEAN);
			else if (parameterType == byte[].class) {
				fmap.setFieldType(FieldType.BYTES);
			}
		}
		Comment fcom = field.getAnnotation(Comment.class);
		if (fcom != null) {
			fmap.setComment(fcom.value());
		}
		// This check runs after the field type and comment are set, but a half-built mapping is
		// never returned.
		if ((getMethod == null) || (setMethod == null)) {
			throw new RuntimeException("can not find get set method");
		}
		fmap.setGetor(new Getter(getMethod));
		fmap.setSetor(new Setter(setMethod));

		// ReadOnly only sets the flag; the getter and setter are still resolved and required.
		ReadOnly ro = field.getAnnotation(ReadOnly.class);
		if (ro != null) {
			fmap.setReadOnly(true);
		}
		return fmap;
	}

}

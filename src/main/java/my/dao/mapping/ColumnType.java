/*
 * Kinds of database column that a mapped field can be declared as.
 */
package my.dao.mapping;

public enum ColumnType {
	NUMBER, STRING, DATE, BLOB, CLOB;
}

/*
 * Java value kinds that a setter parameter can be classified into.
 */
package my.dao.mapping;

public enum FieldType {
	LONG, STRING, BYTES, BOOLEAN;
}

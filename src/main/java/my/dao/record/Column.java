/*
 * Plain holder for one table column's name and one of four type codes, TYPE_OTHER unless set.
 */
package my.dao.record;

public class Column {
	public static final int TYPE_DATE = 1;
	public static final int TYPE_BLOB = 2;
	public static final int TYPE_CLOB = 3;
	public static final int TYPE_OTHER = 4;
	public String name;
	public int type = TYPE_OTHER;

}

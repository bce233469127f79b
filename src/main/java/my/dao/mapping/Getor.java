/*
 * Contract for reading one mapped property value from an object.
 */
package my.dao.mapping;

public interface Getor {
	public Object get(Object obj);

}

/*
 * Contract for writing one mapped property value into an object.
 */
package my.dao.mapping;

public interface Setor {
	public void set(Object obj, Object value);
}

/*
 * Callback interface whose accept method decides, class by class, whether a class is admitted.
 */
package my.util;

public interface ClassFilter {
	public boolean accept(Class<?> cls);
}

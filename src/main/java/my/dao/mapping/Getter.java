/*
 * Reads a property by invoking a no-argument getter method through reflection.
 */
package my.dao.mapping;

import java.lang.reflect.Method;

public class Getter implements Getor {
	Method method;

	public Getter(Method method) {
		this.method = method;
	}

	public Object get(Object obj) {
		try {
			// A null target yields null instead of invoking the method.
			return obj == null ? null : method.invoke(obj);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}

/*
 * Writes a property by invoking a one-argument setter through reflection; failures are printed and
 * rethrown as unchecked exceptions.
 */
package my.dao.mapping;

import java.lang.reflect.Method;

public class Setter implements Setor {
	Method method;
	Class<?> valueType;

	public Setter(Method method) {
		this.method = method;
		// Records the type of the setter's first parameter.
		this.valueType = method.getParameterTypes()[0];
	}

	public void set(Object obj, Object value) {
		try {
			method.invoke(obj, new Object[] { value });
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}

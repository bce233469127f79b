/*
 * Tests by reflection whether a non-interface class implements a given interface, looking at the
 * interfaces declared directly on the class and then on each superclass in turn.
 */
package my.util;

public class ClassUtil {

	public static boolean isInterface(Class<?> cls, Class<?> interfaceCls) {
		if (cls.isInterface()) {
			return false;
		}
		for (Class<?> c : cls.getInterfaces()) {
			// Identity comparison, so an interface reached only through another interface does not
			// match.
			if (c == interfaceCls) {
				return true;
			}
		}
		if (!(cls.getSuperclass() == Object.class)) {
			return isInterface(cls.getSuperclass(), interfaceCls);
		} else {
			return false;
		}
	}
}

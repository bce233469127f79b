/*
 * Finds the classes in a package and its subpackages under every classpath root the context class
 * loader knows, whether a directory or a jar file, and keeps those the filter accepts. Each root
 * is walked down to its class file names, which are turned into binary class names and loaded
 * without initialization; classes that fail to load are skipped silently.
 */
package my.util;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 扫描包及子包下的类，包括目录和jar
 */
public class PackageScan {

	public static Set<Class<?>> getClasses(String packageName, ClassFilter filter) {
		// A set, so a class found under several roots appears only once.
		Set<Class<?>> classes = new HashSet<Class<?>>();
		String path = packageName.replace('.', '/');
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try {
			Enumeration<URL> urls = loader.getResources(path);
			while (urls.hasMoreElements()) {
				URL url = urls.nextElement();
				if ("file".equals(url.getProtocol())) {
					// Percent-encoded paths, such as a space written as %20, are decoded before
					// being used as a file path.
					scanDir(new File(URLDecoder.decode(url.getFile(), "UTF-8")), packageName, loader, filter, classes);
				} else if ("jar".equals(url.getProtocol())) {
					JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
					Enumeration<JarEntry> entries = jar.entries();
					while (entries.hasMoreElements()) {
						String name = entries.nextElement().getName();
						if (name.startsWith(path + "/") && name.endsWith(".class")) {
							// The entry my/web/AjaxMsg.class drops its 6-character .class suffix
							// and becomes my.web.AjaxMsg; nested classes such as Outer$Inner are
							// included as well.
							add(name.substring(0, name.length() - 6).replace('/', '.'), loader, filter, classes);
						}
					}
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return classes;
	}

	private static void scanDir(File dir, String packageName, ClassLoader loader, ClassFilter filter, Set<Class<?>> classes) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// The subdirectory name extends the package name, so the class name prefix stays
				// in step with the path.
				scanDir(f, packageName + "." + f.getName(), loader, filter, classes);
			} else if (f.getName().endsWith(".class")) {
				add(packageName + "." + f.getName().substring(0, f.getName().length() - 6), loader, filter, classes);
			}
		}
	}

	private static void add(String className, ClassLoader loader, ClassFilter filter, Set<Class<?>> classes) {
		try {
			// Passing false skips static initializers, so scanning runs no class code.
			Class<?> cls = Class.forName(className, false, loader);
			if (filter.accept(cls)) {
				classes.add(cls);
			}
		} catch (Throwable e) {
			// 无法加载的类跳过
		}
	}
}

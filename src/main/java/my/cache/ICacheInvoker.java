/*
 * Single callback taking a target and variable arguments, returning an Object.
 */
package my.cache;

public interface ICacheInvoker {
	public Object callback(Object obj,Object... args);
}

/*
 * Converts objects to byte arrays and back, and reports a failure in either direction as
 * IOException.
 */
package my.j2cache.util;

import java.io.IOException;

public interface Serializer {
	public String name();
	/**
	 * 序列化
	 */
	public byte[] serialize(Object obj) throws IOException;
	/**
	 * 反序列化
	 */
	public Object deserialize(byte[] bytes) throws IOException;
}

/*
 * Converts objects to and from bytes using standard Java serialization, for use as cache values.
 */
package my.j2cache.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * java序列化
 */
public class JavaSerializer implements Serializer {

	@Override
	public String name() {
		return "java";
	}

	@Override
	public byte[] serialize(Object obj) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(obj);
		// Closing flushes the object stream's buffered data into the byte array; taking the bytes
		// before this could return an incomplete result.
		out.close();
		return bytes.toByteArray();
	}

	@Override
	public Object deserialize(byte[] bytes) throws IOException {
		// Null input, such as a cache miss, yields null instead of an exception.
		if (bytes == null) {
			return null;
		}
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
		try {
			return in.readObject();
		} catch (ClassNotFoundException e) {
			// A class that cannot be found on this side is rethrown as IOException, so callers
			// handle one exception type.
			throw new IOException(e);
		} finally {
			in.close();
		}
	}
}

/*
 * Unchecked exception for cache failures, wrapping either a message or an underlying cause.
 */
package my.cache;

/**
 * 缓存异常，不需要声明
 */
public class CacheException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public CacheException(String message) {
		super(message);
	}

	public CacheException(Throwable cause) {
		super(cause);
	}
}

/*
 * Unchecked exception for database failures, carrying either a message or a wrapped cause.
 */
package my.dao.pool;

/**
 * 数据库操作异常，不需要声明。
 */
public class DBException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public DBException(String message) {
		super(message);
	}

	public DBException(Throwable cause) {
		super(cause);
	}
}

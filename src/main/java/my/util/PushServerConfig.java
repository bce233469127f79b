package my.util;

public class PushServerConfig {

	/**
	 * Values come from pushserver.properties; port defaults to 7777 and period to 10; a
	 * non-numeric value throws NumberFormatException.
	 */
	private static Config mapping = new Config("/pushserver.properties");

	public static int getPort() {
		return Integer.valueOf(mapping.getValue("port", "7777"));
	}

	public static int getTime() {
		return Integer.valueOf(mapping.getValue("period", "10"));
	}
}

package my.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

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

	/**
	 * The login token of a user id: HmacSHA256 of the id keyed by secret, in Base64. The
	 * application hands it to a user it has authenticated; Login accepts only a matching pair.
	 */
	public static String token(String userid) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(mapping.getValue("secret").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return Base64.getEncoder().encodeToString(mac.doFinal(userid.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}

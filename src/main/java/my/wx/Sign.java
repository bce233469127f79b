/*
 * Signs a page URL for the JS-SDK: a random nonce and the time in seconds are joined with the
 * ticket and the URL, hashed with SHA-1, and returned in a map beside every signed input.
 */
package my.wx;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 微信JS-SDK签名
 */
public class Sign {

	public static Map<String, String> sign(String jsapiTicket, String url) {
		String nonceStr = UUID.randomUUID().toString();
		String timestamp = Long.toString(System.currentTimeMillis() / 1000);
		// Keys appear in ascending name order, and any change of order, spelling or separators
		// changes the digest; the returned map spells the nonce key nonceStr instead.
		String s = "jsapi_ticket=" + jsapiTicket + "&noncestr=" + nonceStr + "&timestamp=" + timestamp + "&url=" + url;
		StringBuilder signature = new StringBuilder();
		try {
			for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
				// %02x prints each byte, negative ones too, as two hex digits, so the 20-byte
				// digest becomes 40 characters.
				signature.append(String.format("%02x", b));
			}
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
		Map<String, String> ret = new HashMap<String, String>();
		ret.put("url", url);
		ret.put("jsapi_ticket", jsapiTicket);
		ret.put("nonceStr", nonceStr);
		ret.put("timestamp", timestamp);
		ret.put("signature", signature.toString());
		return ret;
	}
}

/*
 * Static helpers for SMS phone binding that keep all per-user state in CacheManager, keyed by
 * openid. In the "checkcode" region, openid holds the code and the suffixed keys hold the number,
 * the send count and the wrong-code count; the "userstate" region holds the user's State. The
 * intended order is check, then sendCheckCode, then validate for each later text, and validate
 * resets the state it finds.
 */
package my.wx.test;

import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import my.cache.CacheManager;
import my.util.MsgUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WxUtils {
	private static Logger logger = LoggerFactory.getLogger(WxUtils.class);
	
	/**
	 * Key suffixes appended to the openid, so one user's entries share the "checkcode" region
	 * without colliding.
	 */
	public static final String CACHE_COUNT_EXT = ":count";
	private static final String CACHE_MOBILENO_EXT = ":mobileno";
	private static final String CACHE_FAIL_EXT = ":fail";
	public static final String CACHE_CHECKCODE = "checkcode";
	public static final String CACHE_USERSTATE = "userstate";	
	private static final String chars = "0123456789";
	private static final String domain = "www.lab.example";
	private static final SecureRandom random = new SecureRandom();
	/**
	 * Returns null for every openid.
	 */
	public static SysUserWechat getSysUserWechat(String openid) {
		return null;
	}
	
	// 校验11位手机号格式
	public static boolean check(String mobileno) {
		// A null argument throws NullPointerException here. The length test rejects wrong lengths
		// before the regex runs.
		if (mobileno.length() != 11) {
			return false;
		}
		
	    Pattern p = null;  
        Matcher m = null;  
        boolean b = false;
        // Example: "13812345678" matches (1, then 3, then nine digits), while "12812345678" fails
        // on its second digit.
        p = Pattern.compile("^[1][34578][0-9]{9}$");  
        m = p.matcher(mobileno);
        b = m.matches();
        return b;
	}
	
	@SuppressWarnings("unchecked")
	public static String sendCheckCode(String mobileno, String openid) {
		// The count tracks successful sends only; three of them block further codes while the
		// cached count remains.
		Integer count = CacheManager.get(Integer.class, CACHE_CHECKCODE, openid+CACHE_COUNT_EXT);
		if (count == null) {
			count = 0;
		}
		if (count >= 3) {
			return "哥你半个小时内绑定了3次手机号还没搞定，休息会吧";
		}
		
		String checkcode = WxUtils.randomChar();//6位随机数
		try {
			MsgUtil.MongateSendSubmit(mobileno, "【示例科技】验证码为："+checkcode+"，请勿将验证码提供给他人。");//发送短信
		} catch (Exception e) {
			logger.error("error", e);
			return "短信发送失败，请稍后再试。";
		}
		// Reached only after the SMS call returns normally, so a failed send leaves the count,
		// code and state untouched.
		count = count+1;
		CacheManager.set(CACHE_CHECKCODE, openid+CACHE_COUNT_EXT, count);//计数器加1
		CacheManager.set(CACHE_CHECKCODE, openid, checkcode);//缓存验证码
		CacheManager.set(CACHE_CHECKCODE, openid+CACHE_MOBILENO_EXT, mobileno);//缓存电话号码
		CacheManager.set(CACHE_USERSTATE, openid, StateManager.inputcheckcode);//验证码输入阶段
		return "已发送短信验证码，收到后请回复6位验证码完成绑定。";
	}
	
	/**
	 * The comparison is exact and case-sensitive; a missing cached code counts as a failed
	 * attempt.
	 */
	public static boolean validate(String checkcode, String openid) {
		String realcode = CacheManager.get(String.class, CACHE_CHECKCODE, openid);
		String mobileno = CacheManager.get(String.class, CACHE_CHECKCODE, openid+CACHE_MOBILENO_EXT);
		if (realcode != null && realcode.equals(checkcode)) {
			// Success evicts every key of this user, including the send count, so the limit starts
			// over.
			CacheManager.evict(CACHE_CHECKCODE, openid);
			CacheManager.evict(CACHE_CHECKCODE, openid+CACHE_MOBILENO_EXT);
			CacheManager.evict(CACHE_CHECKCODE, openid+CACHE_COUNT_EXT);
			CacheManager.evict(CACHE_CHECKCODE, openid+CACHE_FAIL_EXT);
			CacheManager.evict(CACHE_USERSTATE, openid);
			return true;
		}
		// 输错3次验证码作废，回到输入手机号阶段重新获取
		Integer fails = CacheManager.get(Integer.class, CACHE_CHECKCODE, openid+CACHE_FAIL_EXT);
		// Trace: the first wrong code stores 1 and the second stores 2. The third reaches 3, which
		// evicts the code and fail count and returns the user to inputphone; the send count stays.
		fails = fails == null ? 1 : fails + 1;
		if (fails >= 3) {
			CacheManager.evict(CACHE_CHECKCODE, openid);
			CacheManager.evict(CACHE_CHECKCODE, openid+CACHE_FAIL_EXT);
			CacheManager.set(CACHE_USERSTATE, openid, StateManager.inputphone);
		} else {
			CacheManager.set(CACHE_CHECKCODE, openid+CACHE_FAIL_EXT, fails);
		}
		return false;
	}
	
	//随即生成6位验证码
	public static String randomChar(){
        // Each of the 6 digits is drawn uniformly from chars, and leading zeros survive because
        // the result is a string, e.g. "042917".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 6; i++) {
            int rand = random.nextInt(chars.length());
            sb.append(chars.charAt(rand));
        }        
        return sb.toString();
    }
	
}

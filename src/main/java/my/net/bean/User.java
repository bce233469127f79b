/*
 * Credentials of a push client, a user id and its token, sent as the data of the login message.
 */
package my.net.bean;

/**
 * 推送客户端登录用户
 */
public class User {
	private String userid;
	private String token;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}

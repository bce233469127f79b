/*
 * Contract for the logged-in user object, which only has to supply its user id.
 */
package my.web;

/**
 * 登录用户
 */
public interface IUser {
	public String getUserId();
}

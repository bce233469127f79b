package my.auth;

import my.web.IUser;

/**
 * Authorization check keyed by the action name taken from a token value.
 */
public interface Auth {
	/**
	 * 权限认证
	 * @param actionName : token value
	 * @param usr
	 * @return
	 */
	public boolean auth(String actionName,IUser usr);
	public String getMenuId();
	public String getActionName(String menuId);
}

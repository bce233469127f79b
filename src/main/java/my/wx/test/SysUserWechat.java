/*
 * An empty type, declared as the return type of WxUtils.getSysUserWechat.
 */
package my.wx.test;

public class SysUserWechat {

}

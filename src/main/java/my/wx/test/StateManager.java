/*
 * Shared singleton states of the binding flow, chained by setNext: notbind, then inputphone, then
 * inputcheckcode.
 */
package my.wx.test;

public class StateManager {

	public static State notbind = new State("微信未绑定用户");
	public static State inputphone = new State("输入手机号");
	public static State inputcheckcode = new State("输入验证码");
	
	static {
		notbind.setNext(inputphone);
		inputphone.setNext(inputcheckcode);
	}
}

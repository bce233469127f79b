/*
 * Push callback whose success, error and cancel hooks all do nothing; subclasses override only the
 * hooks they need.
 */
package my.net.jalriro.service;

/**
 * 不关心结果的推送回调
 */
public class OpListenerAdapter implements OpListener {
	public void onOk(String userid) {
	}

	public void onError(String userid) {
	}

	public void onCancel(String userid) {
	}
}

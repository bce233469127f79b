/*
 * Callbacks receive the userid whose asynchronous write succeeded, failed or was cancelled.
 */
package my.net.jalriro.service;

/**
 * 异步推送的回调
 * 
 */
public interface OpListener {
	public void onOk(String userid);

	public void onError(String userid);

	public void onCancel(String userid);
}

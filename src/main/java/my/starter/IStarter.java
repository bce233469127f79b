/*
 * Contract for beans run once at startup and disposed at shutdown.
 */
package my.starter;

import org.springframework.beans.factory.DisposableBean;

public interface IStarter extends DisposableBean{
	public void start();
}

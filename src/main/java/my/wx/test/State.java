/*
 * A named step linking to an optional next step; since it is Serializable, a whole chain can be
 * stored as one object graph.
 */
package my.wx.test;

import java.io.Serializable;

/**
 * 用户绑定过程的状态，缓存中保存
 */
public class State implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private State next;

	public State(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public State getNext() {
		return next;
	}

	public void setNext(State next) {
		this.next = next;
	}
}

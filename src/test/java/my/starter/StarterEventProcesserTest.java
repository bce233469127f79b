/*
 * Puts StarterEventProcesser and two starters into a root context, where each starter counts its
 * start call and then throws, and checks that each starter ran exactly once. It then refreshes a
 * child context and checks that no starter runs again.
 */
package my.starter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Starters run once for the root context, each even when another throws.
 */
public class StarterEventProcesserTest {

	static class Failing implements IStarter {
		int started;

		/**
		 * The count is raised before the throw, so it records the call even though start fails.
		 */
		public void start() {
			started++;
			throw new IllegalStateException("start failed");
		}

		public void destroy() {
		}
	}

	@Test
	public void runsEachStarterOnceForRoot() {
		Failing a = new Failing();
		Failing b = new Failing();
		AnnotationConfigApplicationContext root = new AnnotationConfigApplicationContext();
		root.register(StarterEventProcesser.class);
		// Registering the instances as singletons makes the beans the context finds the same
		// objects whose counters the test reads.
		root.getBeanFactory().registerSingleton("a", a);
		root.getBeanFactory().registerSingleton("b", b);
		root.refresh();
		assertEquals(1, a.started);
		assertEquals(1, b.started);

		AnnotationConfigApplicationContext child = new AnnotationConfigApplicationContext();
		child.setParent(root);
		child.refresh();
		assertEquals(1, a.started);
		child.close();
		root.close();
	}
}

/*
 * Each starter is synchronized, probes its port, starts its service only when the port is closed
 * and its flag is unset, and then waits for the port to open.
 */
package my;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

import my.cache.CacheServer;

/**
 * Starts, once per test run, the cache relay and the SMS gateway stand-in unless their ports already answer.
 */
public class TestEnv {
	private static boolean relay;
	private static boolean sms;

	public static synchronized void relay() {
		if (!relay && !listening(7070)) {
			new CacheServer().start();
			waitFor(7070);
		}
		// Set even when another process answered, so later calls skip the probe.
		relay = true;
	}

	public static synchronized void smsGateway() throws IOException {
		if (!sms && !listening(9003)) {
			// A child JVM launched from a source file, logging to target/sms-gateway.log and
			// destroyed when this JVM exits.
			final Process p = new ProcessBuilder("java", "stubs/SmsGateway.java", "9003", "100").redirectErrorStream(true)
					.redirectOutput(new File("target/sms-gateway.log")).start();
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					p.destroy();
				}
			});
			waitFor(9003);
		}
		sms = true;
	}

	private static boolean listening(int port) {
		try {
			new Socket("localhost", port).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static void waitFor(int port) {
		// Polls every 100 ms for at most 300 tries, about 30 seconds, then returns even if the
		// port never opened; interrupts are ignored.
		for (int i = 0; i < 300 && !listening(port); i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}
}

/*
 * Lazily launches the stub service and reports its port to every test class, so all tests in one
 * JVM share one stub process. port() picks a free port, starts the child, and polls until a TCP
 * connect succeeds. It also caches the port, so later calls return at once.
 */
package com.dalrevex;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Starts stubs/EsscStub.java once for the test run, as a child process of the JDK's own java on a
 * free loopback port, and stops it when the tests' JVM ends.
 */
public class EsscStubProcess {
	public static final String IP = "127.0.0.1";
	private static int port;

	public static synchronized int port() throws Exception {
		// Zero means not started yet; synchronized keeps two test classes from launching two
		// stubs.
		if (port == 0) {
			int free = freePort();
			String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
			// The java launcher runs the stub straight from its source file, with output and
			// errors sent to one log file.
			final Process stub = new ProcessBuilder(java, "stubs/EsscStub.java", String.valueOf(free))
					.redirectErrorStream(true).redirectOutput(new File("target/essc-stub.log")).start();
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					stub.destroy();
				}
			});
			// Tries to connect every 200 ms for up to 60 s; the first accepted connection sets
			// port, which ends the loop.
			for (long end = System.currentTimeMillis() + 60000; port == 0; Thread.sleep(200)) {
				try (Socket s = new Socket()) {
					s.connect(new InetSocketAddress(IP, free), 1000);
					port = free;
				} catch (IOException e) {
					// Gives up early if the child has already exited, rather than waiting out the
					// full minute.
					if (!stub.isAlive() || System.currentTimeMillis() > end) {
						throw new IllegalStateException("EsscStub did not start, see target/essc-stub.log");
					}
				}
			}
		}
		return port;
	}

	public static int freePort() throws IOException {
		// Binding port 0 lets the OS pick an unused port, which is released when the socket closes
		// so the stub can bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * Two uppercase hex digits per byte, for example {0x0A, (byte) 0xFF} gives "0AFF".
	 */
	public static String hex(byte[] bytes) {
		StringBuilder s = new StringBuilder();
		for (byte b : bytes) {
			s.append(String.format("%02X", b));
		}
		return s.toString();
	}
}

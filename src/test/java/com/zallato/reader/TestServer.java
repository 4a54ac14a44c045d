package com.zallato.reader;

import com.zallato.reader.infrastructure.App;

import stubserver.StoreServer;

/** The store server stand-in, started once in the tests' JVM on the port that config.properties names. */
public final class TestServer {
	/**
	 * One server for the whole JVM, shared by every test class.
	 */
	private static StoreServer server;

	private TestServer() {}

	public static synchronized StoreServer get() throws Exception {
		if (server == null) {
			String ip = App.getServerIP();
			// The port is the text after the first colon of the server address; with no colon,
			// indexOf gives -1 and the whole address is parsed.
			server = StoreServer.start(Integer.parseInt(ip.substring(ip.indexOf(':') + 1)));
		}
		return server;
	}

	/** Stops the server, as a lost network would; the next get() starts it again. */
	public static synchronized void stop() {
		// Call only while a server runs; with none, server is null and this throws.
		server.stop();
		server = null;
	}
}

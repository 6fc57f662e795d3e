package com.cynebex.common;

import com.cynebex.server.KeyCutServer;

/**
 * The app's server replacement for tests: started once, on a free port, and the app pointed at it
 * (keycut.api.url) before NetworkUtilities first loads. Robolectric keeps loaded classes between
 * test classes, so every test that talks to the server goes through here.
 */
public final class TestServer {

	private static KeyCutServer server;

	private TestServer() {
	}

	public static synchronized KeyCutServer get() {
		if (server == null) {
			try {
				server = KeyCutServer.start(0);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
		System.setProperty("keycut.api.url", "http://127.0.0.1:" + server.port());
		return server;
	}
}

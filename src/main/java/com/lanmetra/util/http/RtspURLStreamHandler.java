/*
 * URL stream handler for the rtsp scheme that reports 554 as its default port and opens
 * connections through the proxy-taking overload, with no proxy.
 */
package com.lanmetra.util.http;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class RtspURLStreamHandler extends URLStreamHandler {
	static final int DEFAULT_PORT = 554;

	@Override
	protected URLConnection openConnection(URL url) throws IOException {
		return openConnection(url, Proxy.NO_PROXY);
	}

	@Override
	protected int getDefaultPort() {
		return DEFAULT_PORT;
	}
}

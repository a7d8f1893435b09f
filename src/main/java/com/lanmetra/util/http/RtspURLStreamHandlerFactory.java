/*
 * Supplies RtspURLStreamHandler for the rtsp protocol and null for any other protocol, which
 * leaves java.net.URL to use its built-in handlers.
 */
package com.lanmetra.util.http;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class RtspURLStreamHandlerFactory implements URLStreamHandlerFactory {

	@Override
	public URLStreamHandler createURLStreamHandler(String protocol) {
		URLStreamHandler result;
		if (protocol.equals("rtsp")) {
			result = new RtspURLStreamHandler();
		} else {
			result = null;
		}
		return result;
	}

}

/*
 * ReflectiveUrlHandler for the http scheme; the static setup of ReflectiveUrlHandler builds one to
 * validate the reflective forwarding.
 */
package app.ui;

import java.net.URL;

final class HttpUrlHandler extends ReflectiveUrlHandler {

	HttpUrlHandler(ExecutorContext context, String clazz) throws ClassNotFoundException {
		// No options are given, so the inherited config field stays null.
		super(context, null, clazz);
	}

	@Override
	protected final String getScheme() {
		// Forms the scheme of the URL that the base class's working check opens.
		return "http";
	}

	@Override
	public final void parseURL(URL url, String spec, int start, int limit) {
	}

	@Override
	public final void setURL(URL url, String protocol, String host, int port, String authority, String ref) {
	}

	@Override
	public final void setURL(URL url, String protocol, String host, int port, String authority, String userinfo, String path, String query, String ref) {
	}

}

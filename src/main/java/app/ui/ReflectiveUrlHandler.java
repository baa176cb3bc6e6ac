/*
 * Wraps a URLStreamHandler created from a class name and forwards most handler calls to it through
 * reflection, while the parseURL and setURL overrides run the superclass logic instead. A static
 * block resolves the nine URLStreamHandler methods once into a shared array, wraps them in a
 * MethodInvoker, then validates the whole path by building an HttpUrlHandler and calling each
 * override on it. Each instance creates its own delegate and test-opens a connection before it can
 * be used.
 */
package app.ui;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * URLStreamHandler that forwards its work, through reflection, to another
 * URLStreamHandler instance created from a class name.
 */
public abstract class ReflectiveUrlHandler extends ProtocolHandler {

	/**
	 * Whether all reflection lookups and the validation of a test handler succeeded.
	 */
	private static boolean initialized;

	/**
	 * Throwable that stopped the static setup; stays null when setup completed.
	 */
	private static Throwable initError;

	/**
	 * Slot order is fixed: the forwarding methods below pass these indices to the invoker, so
	 * reordering the lookups breaks every forwarded call.
	 */
	private static Method[] handlerMethods;
	/**
	 * Shared by all instances; stays null if anything before its assignment in the static block
	 * throws.
	 */
	private static MethodInvoker invoker;

	/**
	 * May be null; HttpUrlHandler passes none.
	 */
	ConnectionOptions config;

	ExecutorContext context;

	/**
	 * Target of the reflective calls, created per instance in the constructor.
	 */
	private URLStreamHandler handler;
	
	/* Looks up the URLStreamHandler methods and checks that a test handler works. */
	static {
		initialized = false;
		handlerMethods = new Method[9];
		invoker = null;
		try {
			FaultCode occulted = FaultCode.OK_HTTP_GENERIC_HANDLER_REFLECTION_FAULT;
			int i = 0;

			handlerMethods[i++] = 		           URLStreamHandler.class.getDeclaredMethod("openConnection", URL.class);
			handlerMethods[i++] = 		           URLStreamHandler.class.getDeclaredMethod("openConnection", URL.class, Proxy.class);
			handlerMethods[i++] = 		           URLStreamHandler.class.getDeclaredMethod("toExternalForm", URL.class);
			handlerMethods[i++] = 		           URLStreamHandler.class.getDeclaredMethod("equals", URL.class, URL.class);
			handlerMethods[i++] = 		           URLStreamHandler.class.getDeclaredMethod("getDefaultPort");
			handlerMethods[i++] = 		           URLStreamHandler.class.getDeclaredMethod("getHostAddress", URL.class);
			handlerMethods[i++] = 		           URLStreamHandler.class.getDeclaredMethod("hashCode", URL.class);
			handlerMethods[i++] = 		           URLStreamHandler.class.getDeclaredMethod("hostsEqual", URL.class, URL.class);
			handlerMethods[i++] = 		           URLStreamHandler.class.getDeclaredMethod("sameFile", URL.class, URL.class);

			// getDeclaredMethod also finds the protected methods, so they are made accessible
			// before being invoked on another handler object.
			Reflection.makeAccessible(handlerMethods);
			invoker = new MethodInvoker(handlerMethods);
			
			DirectExecutor direct = new DirectExecutor();
			ExecutorContext c = new ExecutorContext(direct);
			ReflectiveUrlHandler h;

			try {
				// Must follow the invoker assignment, because this constructor's working check
				// already opens a connection through it.
				h = new HttpUrlHandler(c, TargetStreamHandler.class.getName());
			} catch (final ClassNotFoundException cnfe) {
				throw new HandlerException(cnfe);
			}

			try {
				// Every argument is null, so the delegate has to tolerate null input; any
				// exception becomes a HandlerException and leaves initialized false.
				FaultCode validationFault = FaultCode.OK_HTTP_GENERIC_HANDLER_VALIDATION_FAULT;
				// Every override is called once so that a broken handler fails here.
				h.openConnection(null);
				h.openConnection(null, null);
				h.getDefaultPort();
				h.parseURL(null, null, 0,  0);
				h.setURL(null, null, null, 0, null, null);
				h.setURL(null, null, null, 0, null, null, 
				                   null, null, null);
				h.toExternalForm(null);
				h.equals(null, null);
				h.getHostAddress(null);
				h.hashCode(null);
				h.hostsEqual(null, null);
				h.sameFile(null, null);
			} catch (final Throwable t) {
				throw new HandlerException(t);
			}

			initialized = true;
		} catch (final ThreadDeath td) {
			throw td;
		} catch (final Throwable t) {
			initialized = false;
			initError = t;
		}
	}	

	public static boolean isInitialized() {
		return initialized;
	}

	public static Throwable getInitError() {
		return initError;
	}

	/**
	 * Creates the handler that calls are forwarded to and checks that it can open a connection.
	 *
	 * @param     context The execution context to use
	 * @param     config The options to use
	 * @param     className The class name of the URLStreamHandler to forward to
	 *
	 * @throws    ClassNotFoundException If the handler cannot be created or does not work
	 */
	public ReflectiveUrlHandler(final ExecutorContext context, final ConnectionOptions config, final String className) throws ClassNotFoundException {

		this.config       = config;
		this.context      = context;
		// Reflective failures inside createHandler arrive here as ClassNotFoundException.
		this.handler      = ReflectiveUrlHandler.createHandler(className);

		if (this.handler == null || !checkWorking()) {
			throw new ClassNotFoundException("URLStreamHandler does not work properly.");
		}
	}
	
	
	/**
	 * Opens a test connection through the wrapped handler.
	 * 
	 * @return true if no IOException was thrown
	 */
	private boolean checkWorking() {
	
		try {
			// getScheme is called from the superclass constructor, before subclass fields are set,
			// so overrides must return a value without relying on them. A MalformedURLException is
			// an IOException and yields false too; other exceptions propagate out of the
			// constructor.
			this.openConnection(new URL(this.getScheme() + "://www.google.com"));
			return true;
		} catch (final IOException ioe) {
			return false;
		}
	}
	
	private static URLStreamHandler createHandler(final String className) throws ClassNotFoundException {
	
		Constructor<?>  cc;

		try {
			// An empty string array is passed to the lookup; a null result is turned into
			// ClassNotFoundException like other lookup failures.
			cc = ConstructorLookup.find(className, new String[0]);
			if (cc == null) {
				throw new ClassNotFoundException("Constructor was null");
			}
		} catch (final ClassNotFoundException cfe0) {
			throw cfe0;
		}

		try {
			// Called with no arguments; each reflective failure is rewrapped as
			// ClassNotFoundException keeping the original as cause.
			return (URLStreamHandler) cc.newInstance();
		} catch (final IllegalArgumentException iae) {
			throw new ClassNotFoundException(iae.getMessage(), iae);
		} catch (final InstantiationException ie) {
			throw new ClassNotFoundException(ie.getMessage(), ie);
		} catch (final IllegalAccessException iae) {
			throw new ClassNotFoundException(iae.getMessage(), iae);
		} catch (final InvocationTargetException ite) {
			throw new ClassNotFoundException(ite.getMessage(), ite);
		}
	}

	@Override
	protected URLConnection openConnection(final URL url) {
	
		// Slot 0; uses invokeUnchecked, unlike the non-connection methods below.
		return (URLConnection) invoker.invokeUnchecked(0, this.handler, url);
	}

	@Override
	protected URLConnection openConnection(final URL url, final Proxy proxy) {
		
		return (URLConnection) invoker.invokeUnchecked(1, this.handler, url, proxy);
	}

	@Override
	public int getDefaultPort() {
		
		// Slot 4; the Integer result is unboxed, so a null return would throw
		// NullPointerException.
		return (Integer) invoker.invoke(4, this.handler);
	}

	@Override
	public void parseURL(final URL url, final String spec, final int start, final int limit) {
		
		// Not forwarded: no slot exists for parseURL or setURL, so these run the superclass logic.
		super.parseURL(url, spec, start, limit);
	}

	@Override
	public void setURL(final URL url, final String protocol, final String host, final int port, final String authority, final String ref) {
		
		super.setURL(url, protocol, host, port, authority, ref);
	}

	@Override
	public void setURL(final URL url, final String protocol, final String host, final int port, final String authority, final String userinfo, final String path, final String query, final String ref) {
		
		super.setURL(url, protocol, host, port, authority, userinfo, path, query, ref);
	}

	@Override
	public String toExternalForm(final URL url) {

		return (String) invoker.invoke(2, this.handler, url);
	}

	@Override
	public boolean equals(final URL first, final URL second) {
		
		// Slots 3, 7 and 8 return Boolean results that are unboxed here, with the same null risk
		// as getDefaultPort.
		return (Boolean) invoker.invoke(3, this.handler, first, second);
	}

	@Override
	public InetAddress getHostAddress(final URL url) {
		
		// Slot 5; the InetAddress is returned as the delegate gives it.
		return (InetAddress) invoker.invoke(5, this.handler, url);
	}

	@Override
	public int hashCode(final URL url) {
		
		return (Integer) invoker.invoke(6, this.handler, url);
	}

	@Override
	public boolean hostsEqual(final URL first, final URL second) {
		
		return (Boolean) invoker.invoke(7, this.handler, first, second);
	}

	@Override
	public boolean sameFile(final URL first, final URL second) {
		
		return (Boolean) invoker.invoke(8, this.handler, first, second);
	}
}

/*
 * Detects once, at class load, which family of platform http and https stream handlers is present.
 * One instance can then install itself as the process-wide URL stream handler factory, so URLs for
 * its protocols get this code's own handlers. The constructor builds handlers from the detected
 * kinds according to a Scope. install, uninstall and tryDisable change the single JVM factory
 * slot, guarded by the static lock and the static instance. URL asks the factory only for
 * protocols it has not cached, which is why the static code and tryDisable clear URL's handler
 * cache.
 */
package app.ui;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Hashtable;
import java.util.LinkedList;

public final class UrlStreamHandlerRegistry implements URLStreamHandlerFactory {
    /**
     * Family of handler implementations found on the device; primary factories build the http
     * handler and secondary ones the https handler, and UNKNOWN has neither.
     */
    public enum HandlerKind {
        LIBCORE(new LibcoreHttp.LibcoreHttpFactory(), new LibcoreHttps.LibcoreHttpsFactory()),
        OK_HTTP(new OkHttp.OkHttpFactory(), new HttpsHandler.HttpsFactory()),
        UNKNOWN(null, null);

        private HandlerFactory primaryFactory;
        private HandlerFactory secondaryFactory;

        HandlerKind(HandlerFactory primaryFactory, HandlerFactory secondaryFactory) {
            this.primaryFactory = primaryFactory;
            this.secondaryFactory = secondaryFactory;
        }

        public final HandlerFactory getPrimaryFactory() {
            return primaryFactory;
        }

        public final HandlerFactory getSecondaryFactory() {
            return secondaryFactory;
        }
    }

    private static HandlerKind httpHandlerKind;
    private static HandlerKind httpsHandlerKind;
    private static Throwable initError;
    private static boolean available = false;

    static {
        try {
            httpHandlerKind = detectHandlerKind(new URL("http://www.google.com"));
            httpsHandlerKind = detectHandlerKind(new URL("https://www.google.com"));
            available = httpHandlerKind != HandlerKind.UNKNOWN &&
                    httpsHandlerKind != HandlerKind.UNKNOWN;
        } catch (IOException e) {
            initError = e;
            available = false;
        } catch (HandlerException e) {
            initError = e;
            available = false;
        } finally {
            // Building the probe URLs can leave handlers cached inside URL; clearing that cache
            // lets later URLs reach an installed factory instead.
            clearHandlerCache();
        }
    }

    private static final Object lock = new Object(); // protects singleton
    private static UrlStreamHandlerRegistry instance; // non-null => singleton is installed
    private LinkedList handlers;
    private boolean installed;
    /**
     * Volatile because createURLStreamHandler reads it without taking any lock.
     */
    private volatile boolean disabled;

    public UrlStreamHandlerRegistry(Scope scope, ExecutorContext context, ConnectionOptions config)
            throws ClassNotFoundException {
        this.handlers = new LinkedList<ProtocolHandler>();
        this.installed = false;
        this.disabled = false;
        HandlerKind httpKind = httpHandlerKind;
        HandlerKind httpsKind = httpsHandlerKind;

        // UNKNOWN carries null factories, so build only when isAvailable() is true. Scope ALL
        // yields both handlers, and the other scopes one each.
        if (scope == Scope.ALL || scope == Scope.HTTP_ONLY) {
            handlers.add(httpKind.getPrimaryFactory().createHandler(context, config));
        }

        if (scope == Scope.ALL || scope == Scope.HTTPS_ONLY) {
            handlers.add(httpsKind.getSecondaryFactory().createHandler(context, config));
        }

        // Any Throwable raised while resolving this FaultCode constant makes construction fail
        // with the same checked exception a factory throws.
        try {
            FaultCode fault = FaultCode.STREAM_HANDLER_FACTORY_INIT_FAULT;
        } catch (Throwable t) {
            throw new ClassNotFoundException("fault injection");
        }
    }

    private static HandlerKind detectHandlerKind(URL url) throws HandlerException {
        URLStreamHandler handler = (URLStreamHandler) Reflection.newInstance(
                Reflection.findConstructor(URL.class, URLStreamHandler.class), url);
        String packageName = handler.getClass().getPackage().getName();
        if (packageName.equals("org.apache.harmony.luni.internal.net.www.protocol.http")
                || packageName.equals("org.apache.harmony.luni.internal.net.www.protocol.https")
                || packageName.equals("libcore.net.http")) {
            return HandlerKind.LIBCORE;
        } else if (packageName.equals("com.android.okhttp")) {
            return HandlerKind.OK_HTTP;
        } else {
            return HandlerKind.UNKNOWN;
        }
    }

    public static boolean isAvailable() {
        return available;
    }

    public static Throwable getInitError() {
        return initError;
    }

    public static UrlStreamHandlerRegistry getInstance() {
        return instance;
    }

    /**
     * Returns whether this object ends up as the registered factory. It is true when it already
     * is, and false when another instance holds the slot or this one was disabled. Otherwise it is
     * the result of registering.
     */
    public final boolean install() {
        synchronized (lock) {
            if (instance != null) {
                return instance == this;
            } else if (installed || disabled) {
                return installed;
            } else {
                try {
                    // URL accepts a factory only once per process and throws an Error on a second
                    // call, so the catch below leaves installed false.
                    URL.setURLStreamHandlerFactory(this);

                    installed = true;
                    instance = this;
                } catch (Throwable t) {
                    // another factory is already set; stay uninstalled
                }
                return installed;
            }
        }
    }

    /**
     * Takes this before lock, the same order tryDisable uses, so the two paths cannot deadlock.
     * The result means still installed: false after a successful removal, true if the factory
     * field could not be cleared.
     */
    public final boolean uninstall() {
        synchronized (this) {
            synchronized (lock) {
                if (instance != this) {
                    return false;
                } else if (!installed) {
                    return installed;
                } else if (clearUrlFactoryField()) {
                    installed = false;
                    instance = null;
                }
                return installed;
            }
        }
    }

    @Override
    public final URLStreamHandler createURLStreamHandler(String protocol) {
        try {
            if (!disabled) {
                for (Object o : this.handlers) {
                    ProtocolHandler protocolHandler = (ProtocolHandler) o;
                    if (protocolHandler.protocolName().equals(protocol)) {
                        return protocolHandler;
                    }
                }
            }
            return null;
        } catch (ThreadDeath td) {
            throw td;
        } catch (Throwable t) {
            // One failure disables the registry for good, so every later lookup returns null.
            disabled = true;
            ErrorReporter.report(t);
            return null;
        }
    }

    /**
     * Nulls URL's static factory field by reflection, then sets a null factory through the public
     * setter, which is accepted now that the field is empty. Each failure is reported and the next
     * matching field is tried; false means none was cleared.
     */
    private static boolean clearUrlFactoryField() {
        for (Field field : URL.class.getDeclaredFields()) {
            if (URLStreamHandlerFactory.class.isAssignableFrom(field.getType())) {
                try {
                    FaultCode fault = FaultCode.STREAM_HANDLER_FACTORY_ANNUL_REFLECTION_FAULT;
                    field.setAccessible(true);
                    field.set(null, null);
                    field.setAccessible(false);
                    URL.setURLStreamHandlerFactory(null);
                    return true;
                } catch (IllegalAccessException e) {
                    ErrorReporter.report();
                } catch (SecurityException se) {
                    ErrorReporter.report();
                } catch (Throwable t) {
                    ErrorReporter.report();
                }
            }
        }
        return false;
    }

    @SuppressWarnings({"ConstantConditions", "unchecked"})
    private static boolean clearHandlerCache() {
        for (Field field : URL.class.getDeclaredFields()) {
            if (Hashtable.class.isAssignableFrom(field.getType())) {
                ParameterizedType pt = (ParameterizedType) field.getGenericType();
                Class keyClass = (Class) pt.getActualTypeArguments()[0];
                Class valueClass = (Class) pt.getActualTypeArguments()[1];
                if (String.class.isAssignableFrom(keyClass) &&
                        URLStreamHandler.class.isAssignableFrom(valueClass)) {
                    try {
                        FaultCode fault = FaultCode.STREAM_HANDLER_FACTORY_CLEAR_STREAM_HANDLERS_FAULT;
                        field.setAccessible(true);
                        Hashtable<String, URLStreamHandler> cache = (Hashtable<String, URLStreamHandler>) field.get(null);
                        if (cache != null) {
                            cache.clear();
                        }
                        field.setAccessible(false);
                        return true;
                    } catch (IllegalArgumentException e) {
                        ErrorReporter.report();
                    } catch (SecurityException e) {
                        // setAccessible
                        ErrorReporter.report();
                    } catch (IllegalAccessException e) {
                        ErrorReporter.report();
                    }
                }
            }
        }
        return false;
    }

    /**
     * If uninstall left the factory in place, the registry is disabled so createURLStreamHandler
     * stops serving handlers. The handler cache is then cleared so handlers already handed out are
     * not reused, and the result is whether that clearing worked.
     */
    public final synchronized boolean tryDisable() {
        this.uninstall();
        if (installed) {
            disabled = true;
            return clearHandlerCache();
        }

        return true;
    }

    public enum Scope {
        HTTP_ONLY,
        HTTPS_ONLY,
        ALL
    }
}

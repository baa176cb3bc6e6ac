package app.ui;

import com.google.common.io.Closer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The {@link AbstractStreamReader} class provides a convenient way to
 * read the content of any binary stream into a byte array.
 */

public abstract class AbstractStreamReader {
    private static final byte[] buffer = new byte[4096];

    protected AbstractStreamReader() {
    }

    /**
     * Provides a streaming interface to an information source.
     *
     * @return A stream of information.
     * @throws java.io.FileNotFoundException.
     */

    public abstract InputStream openStream() throws FileNotFoundException;

    /**
     * Opens a stream and copies its content into a byte[].
     * The stream is closed through the resource scope.
     *
     * @return The contents of the stream.
     */

    public byte[] readBytes() throws IOException {
        Closer scope = Closer.create();
        try {
            // The stream is registered before reading, so the finally block closes it on success
            // and on failure alike.
            return StreamUtils.toByteArray(scope.register(openStream()));
        } catch (Throwable th) {
            // The result of rethrow is thrown so the compiler sees that this branch ends.
            throw scope.rethrow(th);
        } finally {
            scope.close();
        }
    }
}

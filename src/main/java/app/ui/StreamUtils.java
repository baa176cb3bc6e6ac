package app.ui;

import com.google.common.base.Preconditions;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public final class StreamUtils {
    private static final OutputStream NULL_SINK = ByteStreams.nullOutputStream();

    /**
     * Copies the bytes from a given InputStream to the write()
     * method of a OutputStream. Throws a NullPointerException
     * if either a given InputStream or OutputStream is null.
     *
     * @param from An InputStream to be copied to a OutputStream.
     * @param to   An OutputStream to receive a copy of the
     *             InputStream byte stream.
     * @return The number of bytes copied.
     * @throws java.io.IOException.
     */

    public static long copy(InputStream from, OutputStream to) throws IOException {
        Preconditions.checkNotNull(from);
        Preconditions.checkNotNull(to);
        // Each call gets its own buffer, so concurrent copies never share one.
        byte[] buffer = new byte[4096];
        long total = 0;
        while (true) {
            int read = from.read(buffer);
            // -1 marks end of stream. An empty stream returns 0.
            if (read == -1) {
                return total;
            }
            to.write(buffer, 0, read);
            // The total is a long so streams over 2 GB do not overflow it.
            total += (long) read;
        }
    }

    /**
     * Copies the bytes from a given InputStream.
     * Returns all the bytes from this byte array
     * output stream. The method toByteArray
     * creates a newly allocated byte array and
     * copies the contents of the buf field into
     * it.
     *
     * @param from An InputStream to be copied to a OutputStream.
     * @return The newly allocated byte array containing
     * a copy of the contents of the buf field.
     * @throws java.io.IOException.
     */

    public static byte[] toByteArray(InputStream from) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        copy(from, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Reads the whole stream, expecting about the given number of bytes.
     * Returns a shorter array if the stream ends early and a longer one
     * if it holds more.
     */

    static byte[] readNBytes(InputStream inputStream, int expectedSize) throws IOException {
        // A negative expectedSize makes new byte[] throw. Zero skips the loop and goes straight to
        // the probe read.
        byte[] bytes = new byte[expectedSize];
        int remaining = expectedSize;
        while (remaining > 0) {
            int offset = expectedSize - remaining;
            // read may return fewer bytes than asked, so the loop keeps filling from the offset
            // reached.
            int read = inputStream.read(bytes, offset, remaining);
            if (read == -1) {
                // The stream ended early. With expectedSize 10 and 6 bytes read, a 6-byte copy is
                // returned.
                return Arrays.copyOf(bytes, offset);
            }
            remaining -= read;
        }
        // One probe read tells a stream that exactly filled the array apart from one holding more.
        int next = inputStream.read();
        if (next == -1) {
            return bytes;
        }
        StreamUtils.ExposedByteArrayOutputStream exposedByteArrayOutputStream = new StreamUtils.ExposedByteArrayOutputStream();
        // The probe byte is already consumed, so it is written first to keep byte order.
        exposedByteArrayOutputStream.write(next);
        copy(inputStream, exposedByteArrayOutputStream);
        // With 10 expected and 15 in the stream, this is 10 + 5 = 15 bytes.
        byte[] result = new byte[(bytes.length + exposedByteArrayOutputStream.size())];
        System.arraycopy(bytes, 0, result, 0, bytes.length);
        exposedByteArrayOutputStream.copyTo(result, bytes.length);
        return result;
    }

    /**
     * A ByteArrayOutputStream that copies its internal buffer
     * straight into a given array at a given offset.
     */

    static final class ExposedByteArrayOutputStream extends ByteArrayOutputStream {
        private ExposedByteArrayOutputStream() {
        }

        void copyTo(byte[] target, int offset) {
            // Copies only the first count bytes of buf, the part actually written.
            System.arraycopy(buf, 0, target, offset, count);
        }
    }
}

/*
 * Ties an HTTP connection's lifetime to the stream read from it, so closing the stream also
 * releases the connection.
 */
package app.bridge;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/** Input stream that disconnects its HTTP connection when closed. */
public final class HttpStream extends FilterInputStream {

    public final HttpURLConnection connection;

    public HttpStream(HttpURLConnection connection, InputStream stream) {
        super(stream);
        this.connection = connection;
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } finally {
            connection.disconnect();
        }
    }
}

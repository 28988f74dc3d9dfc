/*
 * Passes reads and close straight to the wrapped stream, but available() always returns the fixed
 * count given at construction. For example, a stream built with 500 still reports 500 after 200
 * bytes have been read.
 */
package appmain;

import java.io.IOException;
import java.io.InputStream;

class SizedInputStream extends InputStream {

    final InputStream stream;
    final int availableBytes;

    SizedInputStream(InputStream stream, int availableBytes) {
        this.stream = stream;
        this.availableBytes = availableBytes;
    }

    @Override
    public int read() throws IOException {
        return stream.read();
    }

    @Override
    public int read(byte[] b) throws IOException {
        return stream.read(b);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return stream.read(b, off, len);
    }

    @Override
    public int available() {
        return availableBytes;
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }

}

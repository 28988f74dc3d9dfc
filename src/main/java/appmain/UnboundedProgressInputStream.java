/*
 * Wraps a stream so that each read call first reports progress through
 * DownloadClient.notifyProgress, passing -1 instead of a percentage because this stream tracks no
 * position. Reads and close are passed straight to the wrapped stream. available() always returns
 * the fixed count given at construction.
 */
package appmain;

import java.io.IOException;
import java.io.InputStream;

class UnboundedProgressInputStream extends InputStream {

    final ProgressListener progressListener;
    final InputStream stream;
    final int availableBytes;

    UnboundedProgressInputStream(ProgressListener progressListener, InputStream stream, int availableBytes) {
        this.progressListener = progressListener;
        this.stream = stream;
        this.availableBytes = availableBytes;
    }

    @Override
    public int read() throws IOException {
        // Progress is reported before the read, so it fires once per call, including the final
        // call that returns end of stream.
        DownloadClient.notifyProgress(this, progressListener, -1);
        return stream.read();
    }

    @Override
    public int read(byte[] b) throws IOException {
        DownloadClient.notifyProgress(this, progressListener, -1);
        return stream.read(b);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        DownloadClient.notifyProgress(this, progressListener, -1);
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

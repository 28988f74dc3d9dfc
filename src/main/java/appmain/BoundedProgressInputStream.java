package appmain;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads up to a known content length and then ends, counting the bytes read against it; the
 * callback, if any, gets the percent read after each read. available() gives the content length.
 */
class BoundedProgressInputStream extends SizedInputStream {

    final Callback<Object> callback;
    long bytesRead;

    BoundedProgressInputStream(InputStream stream, int contentLength) {
        this(stream, contentLength, null);
    }

    BoundedProgressInputStream(InputStream stream, int contentLength, Callback<Object> callback) {
        super(stream, contentLength);
        this.callback = callback;
    }

    long getTotalSize() {
        return availableBytes;
    }

    long getBytesRead() {
        return bytesRead;
    }

    @Override
    public int read() throws IOException {
        byte[] b = new byte[1];
        // The mask keeps byte values 128 to 255 from turning negative, so a real byte never looks
        // like the -1 end marker.
        return read(b, 0, 1) == 1 ? b[0] & 0xff : -1;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // Once the content length is reached this reports end of stream without touching the
        // wrapped stream. A content length of 0 ends here at once, which also keeps the percent
        // below from dividing by zero.
        if (bytesRead >= availableBytes)
            return -1;
        // Each read is capped at the bytes still owed, so bytes past the content length are never
        // consumed.
        int n = super.read(b, off, (int) Math.min(len, availableBytes - bytesRead));
        if (n > 0) {
            bytesRead += n;
            if (callback != null)
                callback.run((int) (bytesRead * 100 / availableBytes));
        }
        return n;
    }
}

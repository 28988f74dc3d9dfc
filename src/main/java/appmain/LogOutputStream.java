/*
 * Wraps a PrintStream so every write still reaches it while each written chunk is also sent to
 * Log. A chunk that is exactly a newline only flushes the stream. Other chunks are trimmed and
 * logged at error level when logging is true, except one fixed message, and at info level
 * otherwise. Single-byte writes are echoed but never logged.
 */
package appmain;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

class LogOutputStream extends OutputStream
{
    final PrintStream stream;
    final boolean     logging;

    LogOutputStream(PrintStream stream, boolean logging) {
        this.stream = stream;
        this.logging = logging;
    }

    @Override
    public void write(byte[] buf) throws IOException {
        stream.write(buf);
        // Each call decodes its bytes as UTF-8 on their own.
        logLine(new String(buf, "UTF-8"));
    }

    private void logLine(String string) {
        if ("\n".equals(string)) {
            stream.flush();
        }
        else {
            if (logging && !string.trim().equals("System.err successfully writing to log.")) {
                Log.error(string.trim());
            }
            else {
                Log.info(string.trim());
            }
        }

    }

    @Override
    public void write(byte[] buf, int off, int len) throws UnsupportedEncodingException {
        stream.write(buf, off, len);
        logLine(new String(buf, off, len, "UTF-8"));
    }

    @Override
    public void write(int bt) {
        stream.write(bt);
        stream.flush();
    }
}

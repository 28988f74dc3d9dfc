/*
 * Callback that writes some content into a supplied output stream.
 */
package appmain;

import java.io.IOException;
import java.io.OutputStream;

public interface StreamWriter {

    void writeTo(OutputStream outputStream) throws IOException;

}

/*
 * Copies the whole input stream to the given output in 1 KB chunks, then closes the input; the
 * output stays open and is not flushed here.
 */
package appmain;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class InputStreamWriter implements StreamWriter {

    InputStream input;

    InputStreamWriter(InputStream inputStream) {
        this.input = inputStream;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int length;
        while ((length = input.read(buffer)) > 0) {
            outputStream.write(buffer, 0, length);
        }
        input.close();
    }

}

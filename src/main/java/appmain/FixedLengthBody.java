/*
 * Request body that reports its declared byte length for fixed-length streaming, and writes by
 * copying its stream to the output until the stream ends.
 */
package appmain;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class FixedLengthBody implements SizedStreamWriter {
	final long length;
	final InputStream stream;

	FixedLengthBody(long length, InputStream stream) {
		this.length = length;
		this.stream = stream;
	}

	@Override
	public long getLength() {
		return length;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		stream.transferTo(out);
	}
}

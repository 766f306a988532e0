package map;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

	public static final int IO_BUFFER_SIZE = 8192;

	/**
	 * Copies everything left in in to out. Neither stream is flushed or closed here.
	 */
	public static void copy(final InputStream in, final OutputStream out) throws IOException {
		final byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}

	/**
	 * A null stream is ignored, and a failed close is swallowed.
	 */
	public static void closeStream(final Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (final IOException e) {
			}
		}
	}
}

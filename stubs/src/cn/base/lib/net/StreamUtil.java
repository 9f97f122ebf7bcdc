/*
 * Stands in for the pass SDK's helper library (cn.base.lib, also seen as cn.common.core), which no
 * registry serves: reads a whole stream.
 */
package cn.base.lib.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {
	/** Reads to the end of the stream; contentLength (-1 when unknown) only sizes the buffer. */
	public static byte[] readFully(InputStream in, int contentLength) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(contentLength > 0 ? contentLength : 1024);
		byte[] buf = new byte[4096];
		try {
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}

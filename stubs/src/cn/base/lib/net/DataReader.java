/*
 * Stands in for the pass SDK's helper library (cn.base.lib, also seen as cn.common.core), which no
 * registry serves: reads typed values (big-endian) as DataWriter writes them; maps come back as
 * ParamBundle.
 */
package cn.base.lib.net;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DataReader {
	private final DataInputStream in;

	public DataReader(InputStream in) {
		this.in = new DataInputStream(in);
	}

	public int readInt() throws IOException {
		return in.readInt();
	}

	public Object readObject() throws IOException {
		int tag = in.readUnsignedByte();
		switch (tag) {
		case DataWriter.NULL:
			return null;
		case DataWriter.INT:
			return in.readInt();
		case DataWriter.LONG:
			return in.readLong();
		case DataWriter.BOOLEAN:
			return in.readBoolean();
		case DataWriter.DOUBLE:
			return in.readDouble();
		case DataWriter.STRING:
			return new String(readBytes(), "UTF-8");
		case DataWriter.BYTES:
			return readBytes();
		case DataWriter.STRINGS:
		case DataWriter.OBJECTS:
			Object[] os = tag == DataWriter.STRINGS ? new String[in.readInt()] : new Object[in.readInt()];
			for (int i = 0; i < os.length; i++) {
				os[i] = readObject();
			}
			return os;
		case DataWriter.BUNDLE:
			ParamBundle pb = new ParamBundle();
			for (int n = in.readInt(); n > 0; n--) {
				String key = new String(readBytes(), "UTF-8");
				pb.put(key, readObject());
			}
			return pb;
		default:
			throw new IOException("unknown type " + tag);
		}
	}

	private byte[] readBytes() throws IOException {
		byte[] bs = new byte[in.readInt()];
		in.readFully(bs);
		return bs;
	}
}

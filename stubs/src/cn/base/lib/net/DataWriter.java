/*
 * Stands in for the pass SDK's helper library (cn.base.lib), which no registry serves: writes the
 * typed values that DataReader reads (requests to the pass server and its replies).
 */
package cn.base.lib.net;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public class DataWriter {
	static final int NULL = 0, INT = 1, LONG = 2, BOOLEAN = 3, DOUBLE = 4, STRING = 5, BYTES = 6,
			STRINGS = 7, OBJECTS = 8, BUNDLE = 9;

	private final DataOutputStream out;

	public DataWriter(OutputStream out) {
		this.out = new DataOutputStream(out);
	}

	public void writeInt(int v) throws IOException {
		out.writeInt(v);
	}

	public void writeObject(Object o) throws IOException {
		if (o == null) {
			out.writeByte(NULL);
		} else if (o instanceof Integer || o instanceof Short || o instanceof Byte) {
			out.writeByte(INT);
			out.writeInt(((Number) o).intValue());
		} else if (o instanceof Long) {
			out.writeByte(LONG);
			out.writeLong((Long) o);
		} else if (o instanceof Boolean) {
			out.writeByte(BOOLEAN);
			out.writeBoolean((Boolean) o);
		} else if (o instanceof Number) {
			out.writeByte(DOUBLE);
			out.writeDouble(((Number) o).doubleValue());
		} else if (o instanceof byte[]) {
			out.writeByte(BYTES);
			writeBytes((byte[]) o);
		} else if (o instanceof Map) {
			out.writeByte(BUNDLE);
			Map<?, ?> m = (Map<?, ?>) o;
			out.writeInt(m.size());
			for (Map.Entry<?, ?> e : m.entrySet()) {
				writeBytes(e.getKey().toString().getBytes("UTF-8"));
				writeObject(e.getValue());
			}
		} else if (o instanceof Object[]) {
			Object[] os = (Object[]) o;
			out.writeByte(o instanceof String[] ? STRINGS : OBJECTS);
			out.writeInt(os.length);
			for (Object e : os) {
				writeObject(e);
			}
		} else {
			out.writeByte(STRING);
			writeBytes(o.toString().getBytes("UTF-8"));
		}
		out.flush();
	}

	private void writeBytes(byte[] bs) throws IOException {
		out.writeInt(bs.length);
		out.write(bs);
	}
}

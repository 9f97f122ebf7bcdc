/*
 * Stands in for the pass SDK's helper library (cn.base.lib, also seen as cn.common.core), which no
 * registry serves: a typed parameter map, sent to and read back from the pass server.
 */
package cn.base.lib.net;

import java.util.HashMap;
import java.util.List;

public class ParamBundle extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	/** 0 when absent; numbers and numeric text are read. */
	public int getInt(String key) {
		return (int) getLong(key);
	}

	public long getLong(String key) {
		Object v = get(key);
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		return v == null ? 0 : Long.parseLong(v.toString().trim());
	}

	public String getString(String key) {
		Object v = get(key);
		return v == null ? null : v.toString();
	}

	public String[] getStringArray(String key) {
		Object v = get(key);
		if (v == null || v instanceof String[]) {
			return (String[]) v;
		}
		Object[] os = v instanceof List ? ((List<?>) v).toArray() : (Object[]) v;
		String[] ss = new String[os.length];
		for (int i = 0; i < os.length; i++) {
			ss[i] = os[i] == null ? null : os[i].toString();
		}
		return ss;
	}
}

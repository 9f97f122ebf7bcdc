/*
 * Stands in for the pass SDK's helper library (cn.base.lib, also seen as cn.common.core), which no
 * registry serves: tables of Parcelables kept on external storage under a numeric key. load gives
 * a fresh copy (null when nothing is stored); save writes the table at once.
 */
package cn.base.lib.cache;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

public class OfflineCache {

	private static File dir() {
		return new File(Environment.getExternalStorageDirectory(), "zenvavan/cache");
	}

	public static void init() {
		dir().mkdirs();
	}

	public static synchronized Hashtable<String, Parcelable> load(long key) {
		File f = new File(dir(), Long.toHexString(key));
		if (!f.isFile()) {
			return null;
		}
		Parcel p = Parcel.obtain();
		try {
			byte[] bs = new byte[(int) f.length()];
			FileInputStream in = new FileInputStream(f);
			try {
				int off = 0;
				for (int n; off < bs.length && (n = in.read(bs, off, bs.length - off)) > 0;) {
					off += n;
				}
			} finally {
				in.close();
			}
			p.unmarshall(bs, 0, bs.length);
			p.setDataPosition(0);
			Hashtable<String, Parcelable> table = new Hashtable<String, Parcelable>();
			for (int n = p.readInt(); n > 0; n--) {
				String k = p.readString();
				table.put(k, p.readParcelable(OfflineCache.class.getClassLoader()));
			}
			return table;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			p.recycle();
		}
	}

	public static synchronized void save(long key, Hashtable<String, Parcelable> table) {
		Parcel p = Parcel.obtain();
		try {
			p.writeInt(table.size());
			for (Map.Entry<String, Parcelable> e : table.entrySet()) {
				p.writeString(e.getKey());
				p.writeParcelable(e.getValue(), 0);
			}
			init();
			FileOutputStream out = new FileOutputStream(new File(dir(), Long.toHexString(key)));
			try {
				out.write(p.marshall());
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			p.recycle();
		}
	}
}

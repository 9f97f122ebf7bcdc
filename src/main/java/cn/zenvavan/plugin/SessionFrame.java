/*
 * Builds and checks the little-endian frames used for the NFC exchange: wrap puts a length, a flag
 * byte and the session id before a body and a hash after it, and unpack checks id, hash and flag
 * on a reply and returns its body. dump prints a frame in hex for tracing.
 */
package cn.zenvavan.plugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SessionFrame {
    private static final char[] hexChars = "0123456789ABCDEF".toCharArray();

    private static final class Frame {
        int flag;
        byte[] payload;

        private Frame() {
        }
    }

    /**
     * Multiplicative hash over the first len bytes, read as unsigned values; int overflow wraps as
     * Java defines.
     */
    private static int hash(byte[] ds, int len) {
        int h = 5 + 328764;
        for (int i = 0; i < len; i++) {
            h = (h * 1313131) + (ds[i] & 255);
        }
        return h;
    }

    public static void dump(String tag, byte[] ds) {
        StringBuilder hx = new StringBuilder((ds.length * 3) + 50);
        hx.append(tag).append(':');
        for (byte b : ds) {
            hx.append(hexChars[(b >> 4) & 15]);
            hx.append(hexChars[(b >> 0) & 15]);
            hx.append(' ');
        }
        System.out.println(hx);
    }

    private static int hash(byte[] ds) {
        return hash(ds, ds.length);
    }

    private static byte[] pack(byte[] data, int sessionId) {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bout);
            // The length counts the two length bytes, the flag byte, the four id bytes and the
            // body, but not the four hash bytes: a 10-byte body gives 17, written low byte first.
            dos.writeShort(Short.reverseBytes((short) ((data.length + 1) + 2 + 4)));
            dos.writeByte(102);
            dos.writeInt(Integer.reverseBytes(sessionId));
            dos.write(data);
            // The hash covers every byte written so far, header and body, and is appended after
            // them.
            byte[] bs = bout.toByteArray();
            dos.writeInt(Integer.reverseBytes(hash(bs)));
            return bout.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] wrap(byte[] data, int sessionId) {
        byte[] ds = null;
        try {
            return pack(data, sessionId);
        } catch (Exception e) {
            e.printStackTrace();
            return ds;
        }
    }

    public static byte[] unpack(byte[] sd, int sessionId) throws IOException {
        ByteArrayInputStream bin = new ByteArrayInputStream(sd);
        DataInputStream dis = new DataInputStream(bin);
        short size = Short.reverseBytes(dis.readShort());
        Frame frame = new Frame();
        frame.flag = dis.readByte();
        int receivedId = Integer.reverseBytes(dis.readInt());
        // The id is checked before the body is read, so a wrong session fails at once.
        if (receivedId != sessionId) {
            throw new IOException("SessionID ERR: " + Integer.toHexString(receivedId) + "!=" + Integer.toHexString(sessionId));
        }
        // Body length is the stated size minus seven, matching pack: size 17 gives 10 bytes.
        byte[] body = new byte[(((size - 2) - 1) - 4)];
        dis.readFully(body);
        int h0 = Integer.reverseBytes(dis.readInt());
        // Hashing the first size bytes of the raw reply covers the same header and body span that
        // pack hashed.
        int h = hash(sd, size);
        if (h0 != h) {
            throw new IOException("hash ERR: " + h + "!=" + h0);
        }
        frame.payload = body;
        if (frame.flag != 103) {
            throw new IOException("flag!=103 err.");
        }
        return frame.payload;
    }
}

/*
 * A Robolectric shadow of IsoDep that plays the stamp device. transceive checks a session frame
 * and keeps its payload for the tests. It then looks up the pass's code in PassServer, unless a
 * fixed answer is set, and builds a 15-byte reply with the same layout and checksum rule. The
 * static fields are shared by all tests and reset in SdkTest before each one; tag() supplies the
 * tag that the tests deliver by intent.
 */
package cn.zenvavan;

import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.nfc.Tag;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.util.Arrays;

import standin.PassServer;

/**
 * The merchant's stamp device on the other side of IsoDep: it reads the session frame, takes the
 * pass data from it and answers in the same session (flag 103) with its 4-byte value: the pass's
 * code (digit count in the high byte), or, when {@link #answer} is set, that value.
 */
@Implements(IsoDep.class)
public class StampDevice extends ShadowIsoDep {
	/** A fixed answer (error codes, repeat flag); null: the code of the pass the device reads. */
	static Integer answer;
	/** The payload of the last frame the device read. */
	static byte[] lastPayload;

	@Implementation
	@Override
	protected byte[] transceive(byte[] frame) throws IOException {
		// Bytes 0 and 1 hold the frame length little-endian, and the 4-byte checksum follows at
		// that offset.
		int len = (frame[0] & 255) | (frame[1] & 255) << 8;
		// Only frames with flag 102, whose hash over the first len bytes equals the stored
		// checksum, are accepted.
		if (frame[2] != 102 || hash(frame, len) != le(frame, len)) {
			throw new IOException("not a session frame");
		}
		// Bytes 3 to 6 are the session field, so the payload runs from byte 7 up to the checksum.
		lastPayload = Arrays.copyOfRange(frame, 7, len);
		int value;
		if (answer != null) {
			value = answer;
		} else {
			String code = PassServer.codeFor(lastPayload);
			// The digit count goes in the high byte so that leading zeros survive: "012345" gives
			// 6 << 24 | 12345. A pass PassServer does not know gets the error answer 3.
			value = code == null ? 3 : code.length() << 24 | Integer.parseInt(code);
		}
		// The reply holds length 11 in bytes 0 and 1, flag 103, the request's session bytes, the
		// value big-endian in bytes 7 to 10, and the hash of the first 11 bytes little-endian in
		// bytes 11 to 14.
		byte[] reply = new byte[15];
		reply[0] = 11;
		reply[2] = 103;
		System.arraycopy(frame, 3, reply, 3, 4);
		for (int i = 0; i < 4; i++) {
			reply[7 + i] = (byte) (value >> (24 - 8 * i));
		}
		int h = hash(reply, 11);
		for (int i = 0; i < 4; i++) {
			reply[11 + i] = (byte) (h >> (8 * i));
		}
		return reply;
	}

	private static int le(byte[] b, int off) {
		return (b[off] & 255) | (b[off + 1] & 255) << 8 | (b[off + 2] & 255) << 16 | (b[off + 3] & 255) << 24;
	}

	private static int hash(byte[] b, int len) {
		int h = 328769;
		for (int i = 0; i < len; i++) {
			h = h * 1313131 + (b[i] & 255);
		}
		return h;
	}

	/** A tag that offers IsoDep, as the stamp device shows itself to the phone. */
	static Tag tag() {
		return ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
				ClassParameter.from(byte[].class, new byte[] {1, 2, 3, 4}),
				ClassParameter.from(int[].class, new int[] {3}),
				ClassParameter.from(Bundle[].class, new Bundle[] {new Bundle()}),
				ClassParameter.from(long.class, 0L));
	}
}

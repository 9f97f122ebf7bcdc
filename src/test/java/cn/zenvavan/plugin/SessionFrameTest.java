/*
 * Tests SessionFrame.wrap and unpack as a pair. A payload is wrapped under a session number, the
 * answer helper turns that frame into a device reply, and unpack must return the payload only when
 * three things hold: the session matches, the trailing hash is intact, and the frame is a reply
 * rather than the request itself.
 */
package cn.zenvavan.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

/** The NFC session frame that carries a verification to the stamp device and its answer back. */
public class SessionFrameTest {

	private static final byte[] PAYLOAD = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

	/** The stamp device answers with the same frame under flag 103. */
	private static byte[] answer(byte[] frame) {
		// Works on a clone so the request frame stays unchanged. Because the flag byte changes,
		// the trailing hash is recomputed over every byte before the last four. It is then stored
		// low byte first in those four bytes, as a reply that unpack accepts needs.
		byte[] reply = frame.clone();
		reply[2] = 103;
		int h = 328769;
		for (int i = 0; i < reply.length - 4; i++) {
			h = h * 1313131 + (reply[i] & 255);
		}
		for (int i = 0; i < 4; i++) {
			reply[reply.length - 4 + i] = (byte) (h >> (8 * i));
		}
		return reply;
	}

	@Test
	public void aReplyUnderTheSameSessionGivesThePayloadBack() throws IOException {
		byte[] frame = SessionFrame.wrap(PAYLOAD, 0x12345678);
		// A frame is the payload plus seven header bytes and a four-byte hash, so ten payload
		// bytes give twenty-one.
		assertEquals(PAYLOAD.length + 7 + 4, frame.length);
		assertEquals(17, frame[0]);
		assertEquals(102, frame[2]);
		assertArrayEquals(PAYLOAD, SessionFrame.unpack(answer(frame), 0x12345678));
	}

	@Test
	public void otherSessionsBrokenFramesAndEchoesAreRefused() {
		byte[] reply = answer(SessionFrame.wrap(PAYLOAD, 42));
		byte[] broken = reply.clone();
		broken[9] ^= 1;
		// Each case pairs a frame with the session to unpack it under: a valid reply under the
		// wrong session, a reply with one bit flipped, and the unanswered request echoed back.
		for (byte[][] c : new byte[][][] {{reply, {43}}, {broken, {42}}, {SessionFrame.wrap(PAYLOAD, 42), {42}}}) {
			try {
				SessionFrame.unpack(c[0], c[1][0]);
				fail("accepted a frame it should refuse");
			} catch (IOException expected) {
			}
		}
	}
}

/*
 * Builds the whole sound buffer in one pass, carrying the phase across bits so each change of tone
 * is continuous.
 */
package cn.zenvavan.plugin;

/**
 * Turns a payload into sound: 16-bit mono PCM at sampleRate, 1200 baud FSK (1 = 2200 Hz,
 * 0 = 1200 Hz), each byte as a start bit 0, eight data bits (lowest first) and a stop bit 1,
 * after a lead-in of 1 bits.
 */
public final class ZenvaVanPlugin {
	/**
	 * Public and mutable; perBit is derived from it on every call, so set it before encoding.
	 */
	public static int sampleRate = 44100;

	private static final int BAUD = 1200;
	private static final int MARK = 2200;
	private static final int SPACE = 1200;
	private static final int LEAD_BITS = 32;

	/** The Java encoder has no native part to load: nothing to set up. */
	public static void wnfcInit() {
	}

	public static short[] wnfcEncodeData2PCM(byte[] data) {
		if (data == null) {
			return null;
		}
		// Integer division: 44100 / 1200 gives 36 samples per bit, so the real rate is 1225 baud.
		int perBit = sampleRate / BAUD;
		// The lead-in plus ten bits per byte: 2 bytes give (32 + 20) * 36 = 1872 samples.
		short[] pcm = new short[(LEAD_BITS + data.length * 10) * perBit];
		double phase = 0;
		int n = 0;
		for (int i = -LEAD_BITS; i < data.length * 10; i++) {
			// In each ten-bit frame, slot 0 is the start bit, slot 9 the stop bit and slot k data
			// bit k - 1. Shifts stop at 7, so the sign extension of a byte never matters.
			int bit = i < 0 ? 1 : i % 10 == 0 ? 0 : i % 10 == 9 ? 1 : (data[i / 10] >> (i % 10 - 1)) & 1;
			double step = 2 * Math.PI * (bit == 1 ? MARK : SPACE) / sampleRate;
			for (int k = 0; k < perBit; k++) {
				phase += step;
				pcm[n++] = (short) (Math.sin(phase) * 26000);
			}
		}
		return pcm;
	}
}

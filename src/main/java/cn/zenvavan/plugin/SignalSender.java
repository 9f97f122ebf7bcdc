/*
 * Declares three no-argument calls that an implementer provides; none returns a value.
 */
package cn.zenvavan.plugin;

/**
 * The part that listens to the stamp's answer while NfcManager plays the pass (AudioRecorder).
 */
public interface SignalSender {
	void checkSampleRate();

	void stop();

	void release();
}

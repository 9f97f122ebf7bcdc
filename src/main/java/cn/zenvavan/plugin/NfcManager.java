/*
 * A single shared manager turns bytes into PCM samples through ZenvaVanPlugin and hands them to an
 * AudioPlayer from a CaptureThread loop. The constructor initialises the plugin and starts the
 * player. startFeedback() starts the capture thread once, but that thread begins paused, so
 * resume() is needed before readPcm() runs. setData() swaps in the samples that later loop passes
 * send. release() stops the threads, releases the player and sender, and clears the instance, so
 * the next getInstance() builds a fresh manager.
 */
package cn.zenvavan.plugin;

public final class NfcManager {

	private static NfcManager instance;

	private MonitorThread monitorThread;
	private CaptureThread captureThread;
	private AudioPlayer player;
	private SignalSender sender;

	private short[] pcmData;

	private final class MonitorThread extends LoopThread {

		NfcManager manager;

		@Override
		public final void process() {

			if (manager.sender != null) {
				manager.sender.checkSampleRate();
			}
		}
	}

	/**
	 * 启动PCM数据写入线程
	 */
	public final void startFeedback() {
		if (captureThread == null) {
			captureThread = new CaptureThread();
			captureThread.start();
		}
	}

	public static NfcManager getInstance() {
		if (instance == null) {
			instance = new NfcManager();
		}
		return instance;
	}

	private NfcManager() {
		ZenvaVanPlugin.wnfcInit();
		player = new AudioPlayer();
		player.start();
	}

	public final void pause() {
		if (captureThread != null) {
			captureThread.pause();
		}

		if (player != null) {
			player.pause();
		}
	}

	public final void resume() {
		if (captureThread != null) {
			captureThread.resumeLoop();
		}

		if (player != null) {
			player.resume();
		}
	}

	public final boolean isPaused() {
		if (captureThread != null) {
			return captureThread.isPaused();
		}

		return false;
	}

	/**
	 * Encoding happens only while a player exists, so after release() the data passed in is
	 * ignored.
	 */
	public final void setData(byte[] data) {
		if (player != null) {
			this.pcmData = ZenvaVanPlugin.wnfcEncodeData2PCM(data);
		}
	}

	private final class CaptureThread extends LoopThread {

		@Override
		public final void process() {
			readPcm();
		}
	}

	/**
	 * Each CaptureThread pass re-sends the current pcmData and returns the player's writeData()
	 * result; it returns 0 when there is no player.
	 */
	public final int readPcm() {
		int state = 0;

		if (player != null) {

			if (player == null) {
				player = new AudioPlayer();
				player.start();
			}

			player.setData(pcmData);
			state = player.writeData();
		}

		return state;
	}

	public final void release() {
		if (monitorThread != null) {
			monitorThread.pause();
			if (sender != null) {
				sender.stop();
			}
			monitorThread.stopLoop();
		}
		monitorThread = null;

		if (captureThread != null) {
			// This pause() also pauses the player before the capture loop is stopped.
			pause();
			captureThread.stopLoop();
		}
		captureThread = null;

		if (player != null) {
			player.release();
		}

		if (sender != null) {
			sender.release();
		}

		sender = null;
		player = null;
		instance = null;
	}
}

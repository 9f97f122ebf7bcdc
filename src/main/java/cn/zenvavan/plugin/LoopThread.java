/*
 * Runs process() repeatedly on its own thread and waits on a private lock while paused. It starts
 * paused, so resumeLoop() must follow start() before any work runs; stopLoop() interrupts the
 * wait, and any exception ends the loop.
 */
package cn.zenvavan.plugin;

public abstract class LoopThread extends Thread {

	private Object lock = new Object();
	private boolean running = false;
	private boolean paused = true;

	public LoopThread() {
		running = true;
	}

	public final void pause() {
		paused = true;
	}

	public final void resumeLoop() {
		synchronized (lock) {
			paused = false;
			lock.notify();
		}
	}

	public final void stopLoop() {
		running = false;
		interrupt();

		paused = false;
	}

	@Override
	public void run() {
		try {
			while (running) {
				synchronized (lock) {
					while (paused) {
						lock.wait();
					}
				}

				process();
			}
		} catch (Exception e) {
			running = false;
		}
	}

	public final boolean isPaused() {
		return paused;
	}

	public abstract void process();
}

/*
 * Streams 16-bit mono PCM at 44100 Hz through an AudioTrack on the music stream. Callers hand
 * samples to setData and push them with writeData; start rebuilds the track when needed and begins
 * playback, while pause, resume and release act only on an initialized track. release drops both
 * the track and the pending samples, so setData must be called again after it.
 */
package cn.zenvavan.plugin;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public final class AudioPlayer {
    private AudioTrack audioTrack;
    private int bufferSize = 0;
    private short[] pendingData;
    public boolean enabled = false;
    private PlayerListener listener;
    private boolean playing = false;

    public interface PlayerListener {
    }

    public AudioPlayer() {
        initTrack();
    }

    private void initTrack() {
        // The minimum buffer size for this format is also used as the track's buffer size.
        this.bufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, this.bufferSize, AudioTrack.MODE_STREAM);
    }

    /**
     * The track is rebuilt when it is absent or uninitialized. If play() throws, the
     * track is dropped, so writes return 0 until it is rebuilt.
     */
    public final void start() {
        if (this.audioTrack == null || this.audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
            release();
            initTrack();
        }
        // The playing flag keeps a second start from calling play again; release clears it so a
        // later start can play.
        if (!this.playing && this.audioTrack != null && this.audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            this.playing = true;
            try {
                this.audioTrack.play();
                this.audioTrack.setStereoVolume(1.0f, 1.0f);
            } catch (Exception e) {
                this.audioTrack = null;
                e.printStackTrace();
            }
        }
    }

    public final int writeData() {
        int data = 0;
        // Without an initialized track or pending samples nothing is written and 0 is returned;
        // otherwise the count from AudioTrack.write is returned. The same samples are written on
        // each call until setData replaces them.
        if (this.audioTrack != null && this.audioTrack.getState() == AudioTrack.STATE_INITIALIZED && this.pendingData != null) {
            try {
                data = this.audioTrack.write(this.pendingData, 0, this.pendingData.length);
                if (this.listener != null) {
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public final void release() {
        if (this.audioTrack != null && this.audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            this.audioTrack.flush();
            this.audioTrack.release();
        }
        this.pendingData = null;
        this.audioTrack = null;
        this.playing = false;
    }

    public final void setData(short[] data) {
        this.pendingData = data;
    }

    public final void pause() {
        if (this.audioTrack != null && this.audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            this.audioTrack.pause();
        }
    }

    public final void resume() {
        if (this.audioTrack != null && this.audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            this.audioTrack.play();
        }
    }
}

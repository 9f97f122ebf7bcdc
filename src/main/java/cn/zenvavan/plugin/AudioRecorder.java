/*
 * Captures microphone audio into one reused buffer and, while measuring, counts how many samples
 * per second really arrive to choose the recording rate. The constructor applies the PluginConfig
 * flags for low rate, camcorder source and fallback mode, then sizes the buffer and creates the
 * AudioRecord. checkSampleRate is the work step: each call reads one buffer, and once two seconds
 * have passed it compares the measured rate with 40000 to 46000. In fallback mode stop only stops
 * the record for reuse; otherwise stop releases it.
 */
package cn.zenvavan.plugin;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Wraps an AudioRecord using 16-bit mono PCM. The sample rate lives in the shared
 * ZenvaVanPlugin.sampleRate, which this class switches between 44100 and 8000.
 */
public final class AudioRecorder implements SignalSender {
    /**
     * Log lines collect here only when logEnabled is set, and release writes them to audiolog.txt
     * on external storage.
     */
    private static StringBuffer logBuffer = null;
    private static boolean logEnabled = false;
    private AudioRecord audioRecord = null;
    private short[] buffer = null;
    private RecordListener listener;
    private boolean recording = false;
    int bufferSize = 0;
    private PluginConfig config = PluginConfig.getInstance();
    private AudioCallback callback = null;
    private int audioSource;
    /**
     * Set from PluginConfig.isCannotRelease; when true the same AudioRecord is stopped and
     * restarted instead of being released and recreated.
     */
    private boolean fallbackMode = false;
    private long startTime = 0;
    private int sampleCount = 0;
    private int retryCount = 5;
    /**
     * True while the rate is still being measured; the window checks in checkSampleRate run only
     * then.
     */
    private boolean useDefaultRate = true;

    public interface RecordListener {
    }

    public AudioRecorder() {
        if (this.config.isOnlyLowRate()) {
            // The config forces 8000 Hz and turns measuring off, so checkSampleRate never moves
            // this recorder to 44100.
            ZenvaVanPlugin.sampleRate = 8000;
            this.useDefaultRate = false;
        }
        this.fallbackMode = this.config.isCannotRelease();
        this.audioSource = MediaRecorder.AudioSource.MIC;
        if (this.config.isOnlyCameraAudioSource()) {
            this.audioSource = MediaRecorder.AudioSource.CAMCORDER;
        }
        initBuffer();
        createRecord();
    }

    private void initBuffer() {
        this.bufferSize = AudioRecord.getMinBufferSize(ZenvaVanPlugin.sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        this.buffer = new short[this.bufferSize];
    }

    private void createRecord() {
        try {
            this.audioRecord = new AudioRecord(this.audioSource, ZenvaVanPlugin.sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, this.bufferSize);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            log(e.getMessage());
            // Only a recorder still measuring drops to 8000 Hz on failure; the retry then resizes
            // the buffer at the current rate and ends measuring. A second IllegalArgumentException
            // reaches the caller.
            if (this.useDefaultRate) {
                ZenvaVanPlugin.sampleRate = 8000;
            }
            initBuffer();
            this.audioRecord = new AudioRecord(this.audioSource, ZenvaVanPlugin.sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, this.bufferSize);
            this.useDefaultRate = false;
        }
    }

    private void startRecording() {
        // Outside fallback mode each start tears down and recreates the record, so it picks up a
        // rate or buffer changed just before.
        if (!this.fallbackMode) {
            release();
            createRecord();
        }
        if (this.audioRecord != null && this.audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            try {
                this.audioRecord.startRecording();
                this.recording = true;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                log(e.getMessage());
                // A failed start leaves a fresh instance behind that is not recording.
                release();
                createRecord();
            }
        }
    }

    public final void stop() {
        if (this.audioRecord != null && this.audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            if (this.fallbackMode) {
                this.audioRecord.stop();
            } else {
                release();
            }
        }
    }

    public final void release() {
        this.recording = false;
        if (this.audioRecord != null) {
            this.audioRecord.release();
        }
        this.audioRecord = null;
        if (logEnabled && logBuffer != null) {
            File logFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/audiolog.txt");
            try {
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(logFile);
                fos.write(logBuffer.toString().getBytes());
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void checkSampleRate() {
        if (this.recording && this.audioRecord != null && this.audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            try {
                if (this.useDefaultRate) {
                    long curTime = System.currentTimeMillis() - this.startTime;
                    if (this.sampleCount > 0 && curTime >= 2000) {
                        // Samples per second over the window: 90000 samples in 2000 ms gives
                        // 45000, inside the range, while 16000 samples in 2000 ms gives 8000 and
                        // uses up one retry.
                        long count = this.sampleCount * 1000 / curTime;
                        if (this.retryCount > 0) {
                            if (count < 40000 || count > 46000) {
                                this.retryCount--;
                            } else {
                                // A record set to 8000 but delivering about 44100 samples a second
                                // is switched to 44100 and restarted; at 44100 the rate is kept.
                                // Either way measuring ends.
                                if (ZenvaVanPlugin.sampleRate == 8000) {
                                    ZenvaVanPlugin.sampleRate = 44100;
                                    initBuffer();
                                    startRecording();
                                    this.useDefaultRate = false;
                                    this.retryCount = 0;
                                    if (this.callback != null) {
                                    }
                                } else if (ZenvaVanPlugin.sampleRate == 44100) {
                                    this.useDefaultRate = false;
                                    this.retryCount = 0;
                                    if (this.callback != null) {
                                    }
                                }
                            }
                        } else if (ZenvaVanPlugin.sampleRate != 44100 || (count >= 40000 && count <= 46000)) {
                            this.retryCount = 5;
                        } else {
                            ZenvaVanPlugin.sampleRate = 8000;
                            initBuffer();
                            startRecording();
                            this.useDefaultRate = true;
                            if (this.callback != null) {
                            }
                        }
                        // Zeroing the count and start time opens a new window, which the block
                        // below stamps with the current time.
                        this.sampleCount = 0;
                        this.startTime = 0;
                    }
                    if (this.startTime == 0) {
                        this.startTime = System.currentTimeMillis();
                    }
                }
                // The result of every read is added, so the count covers all reads since
                // startTime.
                this.sampleCount = this.audioRecord.read(this.buffer, 0, this.bufferSize) + this.sampleCount;
                if (this.listener != null) {
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void log(String msg) {
        if (logEnabled) {
            if (logBuffer == null) {
                logBuffer = new StringBuffer();
            }
            logBuffer.append(msg);
            logBuffer.append('\n');
        }
    }
}

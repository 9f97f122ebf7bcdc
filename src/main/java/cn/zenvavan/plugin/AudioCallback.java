package cn.zenvavan.plugin;

/**
 * Told by AudioRecorder when its sample rate is settled.
 */
public interface AudioCallback {
}

/*
 * Holds the body of a loop that keeps the music stream loud while the SDK holds verify data. Each
 * process call raises the volume to the SDK's target if it is lower, posts message 4 to the SDK
 * handler, and then sleeps three seconds, which paces the loop. The audio manager, maximum and
 * target live on the SDK, so other SDK code shares them.
 */
package cn.zenvavan;

import android.content.Context;
import android.media.AudioManager;

import cn.zenvavan.plugin.LoopThread;

final class VolumeBooster extends LoopThread {
    final ZenvaVanSDK sdk;

    VolumeBooster(ZenvaVanSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void process() {
        // The audio service is fetched once. The target volume is eight per ten of the max's
        // tens plus the remainder, so max 15 gives 1*8+5 = 13.
        if (this.sdk.audioManager == null) {
            this.sdk.audioManager = (AudioManager) this.sdk.activity.getSystemService(Context.AUDIO_SERVICE);
            this.sdk.maxVolume = this.sdk.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            this.sdk.targetVolume = ((this.sdk.maxVolume / 10) * 8) + (this.sdk.maxVolume % 10);
        }
        // This loop only raises the volume; a user setting at or above the target is left as it
        // is.
        if (this.sdk.hasVerifyData && this.sdk.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < this.sdk.targetVolume) {
            this.sdk.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.sdk.targetVolume,
                    AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            this.sdk.handler.sendEmptyMessage(4);
        }
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Process-wide singleton holding four device flags that AudioRecorder reads when it is built, plus
 * a ready marker. PluginCallback, created with this instance, fills the flags from a server reply
 * and calls save, which writes them through ServerConfig.
 */
package cn.zenvavan.plugin;

import cn.base.lib.net.NetUtil;
import cn.base.lib.storage.ServerConfig;

public final class PluginConfig {
    private static PluginConfig instance;
    /**
     * The callback holds this instance, so a reply sent to it updates this same object.
     */
    private NetUtil.NetCallback listener = new PluginCallback(this);
    private boolean match = false;
    private boolean onlyLowRate = false;
    private boolean cannotRelease = false;
    private boolean onlyCameraAudioSource = false;
    private boolean ready = true;
    private ServerConfig store = ServerConfig.getInstance();

    /**
     * Created on the first call and shared after it; AudioRecorder's constructor takes its copy
     * from here.
     */
    public static PluginConfig getInstance() {
        if (instance == null) {
            instance = new PluginConfig();
        }
        return instance;
    }

    /**
     * When true, AudioRecorder starts at 8000 Hz and never measures the rate.
     */
    public final boolean isOnlyLowRate() {
        return this.onlyLowRate;
    }

    public final void setOnlyLowRate(boolean onlyLowRate) {
        this.onlyLowRate = onlyLowRate;
    }

    public final boolean isCannotRelease() {
        return this.cannotRelease;
    }

    public final void setCannotRelease(boolean cannotRelease) {
        this.cannotRelease = cannotRelease;
    }

    public final boolean isOnlyCameraAudioSource() {
        return this.onlyCameraAudioSource;
    }

    public final void setOnlyCameraAudioSource(boolean onlyCameraAudioSource) {
        this.onlyCameraAudioSource = onlyCameraAudioSource;
    }

    /**
     * Persists the four flags under their field names, in the store that ZenvaVanSDK.init set up.
     */
    public final void save() {
        this.store.put("match", this.match);
        this.store.put("onlyLowRate", this.onlyLowRate);
        this.store.put("cannotRelease", this.cannotRelease);
        this.store.put("onlyCameraAudioSource", this.onlyCameraAudioSource);
    }

    public final void markReady() {
        this.ready = true;
    }

    public final void setMatch(boolean match) {
        this.match = match;
    }
}

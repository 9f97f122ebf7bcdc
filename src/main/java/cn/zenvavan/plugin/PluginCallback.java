/*
 * Applies the server's device settings to PluginConfig: each of the four integer fields sets its
 * flag when it equals 1, and then the flags are saved. A null bundle or a network error only marks
 * the config ready.
 */
package cn.zenvavan.plugin;

import cn.base.lib.net.NetUtil;
import cn.base.lib.net.ParamBundle;

final class PluginCallback implements NetUtil.NetCallback {
    final PluginConfig config;

    PluginCallback(PluginConfig config) {
        this.config = config;
    }

    @Override
    public final boolean onPreVerify() {
        return true;
    }

    @Override
    public final void onVerifyResult(ParamBundle bundle) {
        if (bundle != null) {
            // Any value other than 1, including a missing one read as 0, clears the flag.
            this.config.setMatch(bundle.getInt("match") == 1);
            this.config.setCannotRelease(bundle.getInt("cannotRelease") == 1);
            this.config.setOnlyCameraAudioSource(bundle.getInt("onlyCameraAudioSource") == 1);
            this.config.setOnlyLowRate(bundle.getInt("onlyLowRate") == 1);
            this.config.save();
            return;
        }
        this.config.markReady();
    }

    @Override
    public final void onError(String error) {
        this.config.markReady();
    }
}

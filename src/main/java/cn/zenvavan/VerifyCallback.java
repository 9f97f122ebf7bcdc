/*
 * Network callback for a code verification that drives ZenvaVanSDK: before sending it tells the
 * SDK callback, stops the stamp thread and resumes the plugin manager; results go to handleResult,
 * and failures reset the plugin manager and are reported as a network error or a server error.
 */
package cn.zenvavan;

import android.util.Log;

import cn.base.lib.net.NetUtil;
import cn.base.lib.net.ParamBundle;

final class VerifyCallback implements NetUtil.NetCallback {
    final ZenvaVanSDK sdk;

    VerifyCallback(ZenvaVanSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public final boolean onPreVerify() {
        if (this.sdk.callback != null) {
            this.sdk.callback.onPreVerifyCode();
        }
        this.sdk.stopStampThread();
        this.sdk.pluginManager.resume();
        return true;
    }

    @Override
    public final void onVerifyResult(ParamBundle bundle) {
        this.sdk.handleResult(bundle);
    }

    @Override
    public final void onError(String error) {
        Log.d("ZenvaVanSDK", error);
        this.sdk.pluginManager.reset();
        // Drops the first five characters, the length of the failure marker, whenever the marker
        // appears in the message.
        if (error.contains("操作失败：")) {
            error = error.substring(5);
        }
        if (error.contains("网络错误") || !NetUtil.isNetworkAvailable(this.sdk.activity)) {
            this.sdk.notifyError(ZenvaVanSDK.ERR_NO_NETWORK, "当前没有可用网络连接，请检查手机设置！");
        } else {
            this.sdk.notifyError(ZenvaVanSDK.ERR_VERIFY_FROM_SERVER, error);
        }
    }
}

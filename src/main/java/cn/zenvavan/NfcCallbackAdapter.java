/*
 * Bridges NfcReader to the SDK: after a tag exchange NfcReader hands onData the unpacked reply
 * body, which passes on unchanged.
 */
package cn.zenvavan;

import cn.zenvavan.plugin.NfcReader;

/**
 * Forwards raw NFC response bytes to ZenvaVanSDK.handlePluginData.
 */
final class NfcCallbackAdapter implements NfcReader.NfcCallback {
    final ZenvaVanSDK sdk;

    NfcCallbackAdapter(ZenvaVanSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void onData(byte[] bytes) {
        this.sdk.handlePluginData(bytes);
    }
}

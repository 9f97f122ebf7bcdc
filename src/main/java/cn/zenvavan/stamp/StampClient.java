/*
 * Sends a stamp request: submitStamp puts the pass id and any given card number, hash and positive
 * sequence id into a ParamBundle, and send runs it through NetUtil under the action stampFromH5,
 * with results going to the caller's callback.
 */
package cn.zenvavan.stamp;

import android.content.Context;

import cn.base.lib.net.NetUtil;
import cn.base.lib.net.ParamBundle;

public final class StampClient {
    public static void send(Context context, ParamBundle params, String reqAction, NetUtil.NetCallback callback) {
        new NetUtil(context, reqAction, callback).execute(new ParamBundle[]{params});
    }

    public static final void submitStamp(Context context, String passId, String wpCardId, String wpCardHash, long sequenceId, NetUtil.NetCallback callback) {
        ParamBundle params = new ParamBundle();
        params.put("passId", passId);
        if (wpCardId != null) {
            params.put("number", wpCardId);
        }
        if (wpCardHash != null) {
            params.put("input", wpCardHash);
        }
        // A sequence id of zero or less is left out of the request.
        if (sequenceId > 0) {
            params.put("sequenceId", String.valueOf(sequenceId));
        }
        send(context, params, "stampFromH5", callback);
    }
}

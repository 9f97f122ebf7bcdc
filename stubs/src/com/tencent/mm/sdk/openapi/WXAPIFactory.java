/*
 * Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), which no registry
 * serves in this package. The WeChat app is not here: the API it gives takes the registration and
 * the requests (and reports them as handed over) and sends nothing anywhere.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, true);
	}

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		// checkSignature is ignored here, while the WeChat SDK checks the WeChat app's signature
		// when it is true.
		return new IWXAPI() {
			private String registered;

			@Override
			public boolean registerApp(String id) {
				registered = id;
				return id != null;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				// Nothing is sent to WeChat. The result is true whenever an app is registered and
				// the request carries a message, even though the WeChat SDK hands the request to
				// the WeChat app.
				return registered != null && req != null && req.message != null;
			}
		};
	}
}

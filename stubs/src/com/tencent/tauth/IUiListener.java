/*
 * Stand-in for the QQ open SDK's IUiListener (com.tencent.tauth), which no registry serves:
 * the answer to a login, share or invite.
 */
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {

	void onComplete(JSONObject response);

	void onError(UiError error);

	void onCancel();
}

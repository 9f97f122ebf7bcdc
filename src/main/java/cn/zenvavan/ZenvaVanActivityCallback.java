/*
 * Drives ZenvaVanActivity's screen from SDK events, reaching the activity's views and state
 * through static accessors on ZenvaVanActivity. Each event switches between the progress,
 * code-entry, auto-verify and status layouts and updates the tip text. onGetPassInfo fills the QR
 * code from the SDK, then either shows amount entry for input-type passes or calls sendVerify.
 * Only ERR_VERIFY errors change the screen, and onSaveVerfiyData only prints.
 */
package cn.zenvavan;

import android.view.View;

import com.dalribex.ui.R;

import java.util.ArrayList;

final class ZenvaVanActivityCallback implements ZenvaVanSDK.ZenvaVanCallback {

	final ZenvaVanActivity activity;
	
	ZenvaVanActivityCallback(ZenvaVanActivity act) {
		super();
		this.activity=act;
	}

	public final void onPreGetPassInfo() {
		ZenvaVanActivity.getProgressLayout(activity).setVisibility(View.VISIBLE);
		ZenvaVanActivity.getAutoVerifyLayout(activity).setVisibility(View.GONE);
		ZenvaVanActivity.getTipView(activity).setText("正在获取凭证信息...");
	}

	public final void onGetPassInfo(String userId, int type) {
		ZenvaVanActivity.getProgressLayout(activity).setVisibility(View.GONE);
		ZenvaVanActivity.getUserTextView(activity).setText(String.format(" 当前验证内容：\n%s", userId));

		// getPassQRCode returns null until the SDK holds a token, and returns "token,amount" once
		// a number has been set.
		ZenvaVanActivity.setQRCode(activity, ZenvaVanActivity.getSdk(activity).getPassQRCode());
		if (type == ZenvaVanSDK.PASSTYPE_INPUT) {
			ZenvaVanActivity.getTipView(activity).setText("输入金额");
			// Clears the typed amount buffer so each new input-type pass starts with empty entry.
			ZenvaVanActivity.getInput(activity).setLength(0);
			ZenvaVanActivity.getCodeLayout(activity).setVisibility(View.VISIBLE);
			ZenvaVanActivity.getAutoVerifyLayout(activity).setVisibility(View.GONE);
		} else {
			ZenvaVanActivity.sendVerify(activity);
		}

		ZenvaVanActivity.getIdView(activity).setText(ZenvaVanActivity.getExtend(activity));
	}

	
	public final void onVerifyErr(int errorCode, String error) {
		// Every error code reaches this method, but only ERR_VERIFY changes the screen; codes such
		// as ERR_NO_NETWORK or ERR_NO_PARAMS are ignored here.
		switch (errorCode) {
		case ZenvaVanSDK.ERR_VERIFY:
			ZenvaVanActivity.getCodeLayout(activity).setVisibility(View.GONE);
			ZenvaVanActivity.getAutoVerifyLayout(activity).setVisibility(View.GONE);
			ZenvaVanActivity.getProgressLayout(activity).setVisibility(View.GONE);
			ZenvaVanActivity.getStatusView(activity).setVisibility(View.VISIBLE);
			ZenvaVanActivity.getStatusView(activity).setBackgroundResource(R.drawable.zenvavan_sdk_status_fail);
			ZenvaVanActivity.getTipView(activity).setText(String.format("验证失败：%s", error));
			ZenvaVanActivity.getProgressBar(activity).setVisibility(View.GONE);
			// Records the failed outcome on the activity; onSuccessVerify sets the same flag to
			// true.
			ZenvaVanActivity.setVerifySuccess(activity, false);
			break;
		default:
			break;
		}
	}

	public final void onPreVerifyCode() {
		ZenvaVanActivity.getProgressLayout(activity).setVisibility(View.VISIBLE);
		ZenvaVanActivity.getCodeLayout(activity).setVisibility(View.GONE);
		ZenvaVanActivity.getAutoVerifyLayout(activity).setVisibility(View.GONE);
		ZenvaVanActivity.getTipView(activity).setText("正在验证......");
	}

	public final void onSuccessVerify() {
		ZenvaVanActivity.getStatusView(activity).setVisibility(View.VISIBLE);
		ZenvaVanActivity.getStatusView(activity).setBackgroundResource(R.drawable.zenvavan_sdk_status_success);
		ZenvaVanActivity.getTipView(activity).setText("恭喜您，验证成功！");
		ZenvaVanActivity.setVerifySuccess(activity, true);
	}

	public final void onEndVerify() {
	}

	public final void onSaveVerfiyData(ArrayList<String> success,
			ArrayList<String> fails, ArrayList<Integer> expires) {
		if (success != null) {
			int len = success.size();
			// Indexes fails and expires with the same i, so both lists must be at least as long as
			// success.
			for (int i = 0; i < len; i++) {
				System.out.println("pass========id:" + success.get(i) + "|name:"
						+ fails.get(i) + "|type:" + String.valueOf(expires.get(i)));
			}
		}
	}

}

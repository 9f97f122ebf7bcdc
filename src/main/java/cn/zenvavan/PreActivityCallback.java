/*
 * Implements the SDK callback for PreActivity. Every event is ignored except saved-data reports,
 * which are printed to standard output one line per entry. The stored activity reference is never
 * read.
 */
package cn.zenvavan;

import java.util.ArrayList;

final class PreActivityCallback implements ZenvaVanSDK.ZenvaVanCallback {

	final PreActivity activity;
	
	PreActivityCallback(PreActivity act) {
		super();
		activity=act;
	}

	public final void onPreGetPassInfo() {
	}

	public final void onGetPassInfo(String userId, int type) {
	}

	public final void onVerifyErr(int errorCode, String error) {
	}

	public final void onPreVerifyCode() {
	}

	public final void onSuccessVerify() {
	}

	public final void onEndVerify() {
	}

	public final void onSaveVerfiyData(ArrayList<String> success,
			ArrayList<String> fails, ArrayList<Integer> expires) {
		if (success != null) {
			int len = success.size();
			// Index i is read from all three lists, so fails and expires must be at least as long
			// as success.
			for (int i = 0; i < len; i++) {
				System.out.println("pass========id:" + success.get(i) + "|name:"
						+ fails.get(i) + "|type:" + String.valueOf(expires.get(i)));
			}
		}
	}

}

/*
 * Starts the ZenvaVanSDK singleton with a PreActivityCallback, then has it save verify data, and
 * sets no layout. The debug extra defaults to false.
 */
package cn.zenvavan;

import android.app.Activity;
import android.os.Bundle;

/**
 * 预加载界面：离线保存所给凭证的验证数据（EXTRA_PASS_IDS）。
 */
public class PreActivity extends Activity {
	public static final String EXTRA_PASS_IDS = "passIds";
	public static final String EXTRA_DEBUG = "debug";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZenvaVanSDK sdk = ZenvaVanSDK.getInstance();
		sdk.init(this, new PreActivityCallback(this), getIntent().getBooleanExtra(EXTRA_DEBUG, false));
		// Runs after init; an absent extra is passed on as null.
		sdk.saveVerifyData(getIntent().getStringArrayExtra(EXTRA_PASS_IDS));
	}
}

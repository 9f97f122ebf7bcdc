/*
 * Hub screen for finding friends. It opens the search, QR scanning and import screens, sends QQ
 * invites, and shares an invite page to Weixin. A QR scan comes back through onActivityResult to
 * qrResult, which checks the code's path and starts a user search; tsSearchFriend turns the reply
 * into a result screen or a toast. The QQ button invites directly when QQ can be used and
 * otherwise binds an account, keeping the bound info in open so tsSetOpen can save it after the
 * server confirms.
 */
package com.dalribex.ui.friend;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.google.zxing.client.android.CaptureAct;
import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.api.FriendsAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.InfoQQ;
import com.dalribex.bean.SearchUser;
import com.dalribex.config.QrConfig;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.RequestCode;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.jiekou.QQ;
import com.dalribex.jiekou.QQSDK;
import com.dalribex.jiekou.Weixin;
import com.dalribex.jiekou.sub.QQSDKImpl;
import com.dalribex.jiekou.sub.WeixinImpl;
import com.dalribex.manage.ManageMe;
import com.dalribex.ui.R;
import com.dalribex.utils.BeanUtils;
import com.dalribex.utils.LogUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加好友
 */
public class ActAddfriend extends BaseAct implements QQ , Weixin{

	/**
	 * Created lazily on the first invite, or replaced by the instance QQBind returns.
	 */
	private Tencent mTencent;
	/**
	 * Bound QQ account from the bind callback, stored locally only in tsSetOpen after a successful
	 * reply.
	 */
	private InfoQQ open ;
	
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.setting_addfriend);
		initView();
	}

	private void initView() {
		setTitle(getString(R.string.add_friend));
		viewGone(R.id.title_ib_right);
	}

	@ClickMethod(R.id.title_ib_Left)
	protected void clickLeft(View view) {
		closeAct();
		animTranslateLeftIn();
	}

	/**
	 * 点击搜索好友
	 * 
	 * @param view
	 */
	@ClickMethod(R.id.setting_addfriend_search)
	protected void clickSearchFriend(View view) {
		openAct(ActFriendSearch.class);
		animTranslateRightIn();
	}

	/**
	 * 点击二维码扫描
	 * 
	 * @param view
	 */
	@ClickMethod(R.id.setting_af_qr)
	protected void clickQr(View view) {
		// Scanning needs a network because a scan leads to a server search.
		if (hasNet()) {
			openActForResult(CaptureAct.class, RequestCode.QR);
			animTranslateRightIn();
		} else {
			toastNoNet();
		}
	}

	/**
	 * 点击微博导入
	 * 
	 * @param view
	 */
	@ClickMethod(R.id.setting_addfriend_ll_weibo)
	protected void clickWeibo(View view) {
		openImportAct(ActWeiboFriend.class);
	}

	/**
	 * 点击手机导入
	 * 
	 * @param view
	 */
	@ClickMethod(R.id.setting_addfriend_ll_phone)
	protected void clickPhone(View view) {
		openImportAct(ActPhoneFriend.class);
	}

	/**
	 * 点击人人导入
	 * 
	 * @param view
	 */
	@ClickMethod(R.id.setting_addfriend_ll_renren)
	protected void clickRenren(View view) {
		openImportAct(ActRenrenFriend.class);
	}

	/**
	 * 点击qq邀请
	 * 
	 * @param view
	 */
	@ClickMethod(R.id.setting_addfriend_ll_qq)
	protected void clickQq(View view) {
		boolean canUse = ManageMe.qqCanUse(getContext());
		if (canUse) {
			// 获取 APP_ID
			if (mTencent == null)
				mTencent = Tencent.createInstance(new QQSDKImpl().getQqAppID(), this);
			// The stored credentials are applied to each invite so it runs as the already bound
			// account.
			InfoQQ aaa = ManageMe.getQq(this);
			mTencent.setAccessToken(aaa.getAccessToken(), aaa.getExpiresIn());
			mTencent.setOpenId(aaa.getId());
			Bundle params = new Bundle();
			params.putString("picurl","http://imgcache.qq.com/qzone/space_item/pre/0/66768.gif");
			params.putString("desc", "WWAOWAOWAOWAOWAO");
			params.putString("appcustom", "nishiganmadenishiganmade");
			params.putString("act", "进入应用");
			mTencent.invite(ActAddfriend.this, params,
					new BaseUiListener());
		} else {
			// The callback only records the account and passes isDone back; saving happens in
			// tsSetOpen.
			mTencent = QQBind(this, new QQSDK() {
				public boolean isQQBindDone(boolean isDone, InfoQQ infoQQ) {
					open = infoQQ;
					return isDone;
				}
			});
		}
	}

	/**
	 * Listener for the invite dialog. It only logs the outcome, and doComplete is an empty hook.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(JSONObject response) {
			LogUtils.log("onComplete:");
			LogUtils.log(response.toString());
			doComplete(response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			LogUtils.log("onError:");
			LogUtils.log("code:" + e.errorCode + ", msg:"
					+ e.errorMessage + ", detail:" + e.errorDetail);
		}

		@Override
		public void onCancel() {
			LogUtils.log("onCancel");
		}
	}

	@HttpMethod(TaskType.tsSetOpen)
	protected void tsSetOpen(HttpTask task) {
		try {
			JSONObject jo = new JSONObject(task.getData());
			if (backResult(jo)) {
				// Saved only after the server accepts the binding, so a failed call leaves the
				// stored account unchanged.
				toast(R.string.band_qq_success);
				ManageMe.setQQ(getContext(), open);
			} else {
				toast(backMessage(jo));
			}
		} catch (Exception e) {
			exception(e);
		}

	}

	/**
	 * 点击微信朋友圈
	 * 
	 * @param view
	 */
	@ClickMethod(R.id.setting_addfriend_ll_weixinpyq)
	protected void clickWeixinpyq(View view) {
		shareToWeixinQuan(getString(R.string.invite_default_infomation));
	}

	/**
	 * 点击微信好友
	 * 
	 * @param view
	 */
	@ClickMethod(R.id.setting_addfriend_ll_weixin)
	protected void clickWeixin(View view) {
		shareToWeixin(getString(R.string.invite_default_infomation));
	}

	/**
	 * 自定义导入方法
	 * 
	 * @param toClass
	 */
	private void openImportAct(Class toClass) {
		// Every import source needs the network, so all three import buttons share this check.
		if (hasNet()) {
			openAct(toClass);
			animTranslateRightIn();
		} else {
			toastNoNet();
		}
	}

	/**
	 * 分享到微信朋友圈
	 * 
	 * @param message
	 */
	private void shareToWeixinQuan(String message) {
		shareToWeixin(message, SendMessageToWX.Req.WXSceneTimeline);
	}

	/**
	 * 分享到微信好友
	 * 
	 * @param message
	 */
	private void shareToWeixin(String message) {
		shareToWeixin(message, SendMessageToWX.Req.WXSceneSession);
	}

	/**
	 * A new WeixinImpl is built on each call, and shareToWeixin calls this twice: once for the API
	 * and once for its registration.
	 */
	@Override
	public String getWeixinAppID() {
		return new WeixinImpl().getWeixinAppID() ;
	}
	
	/**
	 * Builds a webpage message with the app logo as its thumbnail. The where value picks the
	 * target: timeline for moments, or session for a single chat.
	 */
	private void shareToWeixin(final String message, int where) {
		IWXAPI api;

		api = WXAPIFactory.createWXAPI(this, getWeixinAppID(), true);
		// The app id is registered before sending so the Weixin SDK accepts the request.
		api.registerApp(getWeixinAppID());

		WXMediaMessage msg = new WXMediaMessage();
		msg.description = message;
		msg.title = "卡都Kaado有好礼！";
		InputStream is = getResources().openRawResource(R.drawable.logo);
		Bitmap mBitmap = BitmapFactory.decodeStream(is);
		msg.setThumbImage(mBitmap);

		WXWebpageObject webObj = new WXWebpageObject();
		webObj.webpageUrl = "http://www.giftshare.example/share_redirect.php";
		msg.mediaObject = webObj;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time gives each request its own transaction string to identify it.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = where;

		api.sendReq(req);
		log("weixinnidayedezenmemeifanyingaaaaa");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only successful results are handled, and only the QR request code is acted on.
		if (resultCode == resultOk()) {
			switch (requestCode(requestCode)) {
			case QR:
				qrResult(data);
				break;
			}

		}

	}

	private void qrResult(Intent data) {
		String stringExtra = data.getStringExtra(IntentExtraType.qrCode.name());
		try {
			// The last three slash-separated parts are read as app, type and id: "x/app/user/42"
			// yields id "42", type "user" and app "app". A code with fewer than three parts, or a
			// missing extra, throws and is passed to exception.
			String[] split = stringExtra.split("/");
			String id = split[split.length - 1];
			String type = split[split.length - 2];
			String app = split[split.length - 3];
			QrConfig qrConfig = new QrConfig();
			// Both the app part and the type part must match QrConfig before a search is sent;
			// otherwise the same notice is shown.
			if (app.equals(qrConfig.getApp())) {
				if (type.equals(qrConfig.getTypeUser())) {
					new FriendsAPI(getContext()).getSearchFriendQr(id, this);
				} else {
					toast(getString(R.string.error_qr_code_notice));
				}
			} else {
				toast(getString(R.string.error_qr_code_notice));
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	@HttpMethod(TaskType.tsSearchFriend)
	protected void tsSearchFriend(HttpTask task) {
		try {
			JSONObject jo = new JSONObject(task.getData());
			if (backResult(jo)) {
				JSONArray ja = backDataArray(jo);
				// Only the first entry of the data array is used.
				JSONObject userJo = ja.getJSONObject(0);
				SearchUser user = BeanUtils.nowBean(SearchUser.class, userJo);
				// Checks run in order: unparsable bean, own account, existing friend. Only a
				// stranger opens the result screen, with the user attached.
				if (user == null) {
					toast(getString(R.string.error_user));
				} else if (ManageMe.isMe(getContext(), user.getUid())) {
					toast(getString(R.string.do_not_search_yourself));
				} else if (user.isMyFriend()) {
					toast(getString(R.string.already_friend));
				} else {
					Intent intent = new Intent(ActAddfriend.this, ActFriendSearchResult.class);
					intent.putExtra(IntentExtraType.searchUser.name(), user);
					openAct(intent);
				}
			} else {
				toast(backMessage(jo));
			}
		} catch (Exception e) {
			exception(e);
			// Any parse failure also tells the user that the lookup failed.
			toast(getString(R.string.error_user));
		}
	}

	@Override
	public Tencent QQBind(BaseAct a, QQSDK sdk) {
		// Hands binding to QQSDKImpl, and clickQq keeps the returned Tencent as mTencent.
		return new QQSDKImpl().QQBind(a, sdk);
	}
}

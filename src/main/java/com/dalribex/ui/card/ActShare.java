/*
 * Lets the user edit a share message for a brand, with inline emoji, and posts it to one of six
 * social channels chosen by the intent's share type. The brand and share type are read from the
 * intent in onCreateAct and must both be present, since initView uses them at once. On confirm,
 * clickComplete turns the edited text into plain share text and dispatches to a per-channel
 * method, which either sends a request or, when the account is not usable, starts a login or
 * binding flow. The methods tagged with HttpMethod handle the responses: they show a result toast,
 * close the page on success and dismiss the shared alertDialog.
 */
package com.dalribex.ui.card;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.dalribex.adapter.AdapFace;
import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.QQAPI;
import com.dalribex.api.RenrenAPI;
import com.dalribex.api.WeiboAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.BrandDetail;
import com.dalribex.bean.InfoQQ;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.RequestCode;
import com.dalribex.enums.ShareType;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.http.net.Image;
import com.dalribex.jiekou.QQ;
import com.dalribex.jiekou.QQSDK;
import com.dalribex.jiekou.Weixin;
import com.dalribex.jiekou.sub.QQSDKImpl;
import com.dalribex.jiekou.sub.WeixinImpl;
import com.dalribex.manage.ManageApp;
import com.dalribex.manage.ManageMe;
import com.dalribex.ui.R;
import com.dalribex.ui.passport.ActRenren;
import com.dalribex.ui.passport.ActWeibo;
import com.dalribex.utils.ImageUtils;
import com.dalribex.utils.LogUtils;
import com.dalribex.utils.face.FaceUtils;
import com.dalribex.utils.face.ParseMsgUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 分享页面<br>
 * 参数：品牌实体 {@link IntentExtraType#brand}、分享渠道 {@link IntentExtraType#shareType}
 */
public class ActShare extends BaseAct implements QQ, Weixin {
    /** 
     * 最大字符输入数 <br>
     * 插入的表情算为1个字符
     */
	private static final int MAX_TEXT_COUNT = 140;
	
	/**
	 * 分享渠道 根据Intent携带数据得到 用于区分不同的分享渠道
	 */
	private ShareType shareType;
	/**
	 * 分享内容Et
	 */
	@InjectView(R.id.share_et_message) private EditText messageEt;
	/**
	 * 表情Gv
	 */
	@InjectView(R.id.share_gv_face) private GridView faceGv;
	/**
	 * 表情容器LinearLayout
	 */
	@InjectView(R.id.share_ll_face) private LinearLayout faceLl;
	/**
	 * 是否在显示表情
	 */
	private boolean isFaceShow;
	/**
	 * 品牌信息
	 */
	private BrandDetail brand;
	/**
	 * Created lazily on the first QQ share and reused afterwards; the QQ binding branch also
	 * replaces it with the instance QQBind returns.
	 */
	private Tencent mTencent;
	/**
	 * Set when a QQ request or binding starts and dismissed by tsSetOpen or tsAddQQShare once the
	 * response has been handled.
	 */
	private AlertDialog alertDialog;
	/**
	 * QQ account info received from the binding callback, held until tsSetOpen saves it after the
	 * server confirms.
	 */
	private InfoQQ open;
	
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.share);
		brand = (BrandDetail) getIntent().getSerializableExtra(IntentExtraType.brand.name());
		shareType = (ShareType) getIntent().getSerializableExtra(IntentExtraType.shareType.name());
		initView();
	}
	
	private void initView() {
		// Dereferences shareType, so the share type extra is required.
		setTitle(getString(R.string.share_to)+" "+shareType.getCnName());
		setTitleRight(R.drawable.btn_top_bar_ok);
		// 设置分享内容
		messageEt.addTextChangedListener(new MyTextWatcher());
		// Tapping the text field hides the emoji panel and clears isFaceShow, so the next emoji
		// button press shows the panel again.
		messageEt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isFaceShow = false;
				viewGone(faceLl);
			}
		});
		// 设置表情
		AdapFace adapter =new AdapFace(FaceUtils.getEmojiList()){

			@Override
			public Context getContext() {
				return getApplicationContext();
			}};
		faceGv.setAdapter(adapter);
		faceGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {	
				// The grid item's string form is parsed as a drawable resource id and handed to
				// insertFace as the emoji to insert.
				insertFace(Integer.parseInt(parent.getItemAtPosition(position).toString()));
			}
		});
		
		// Seeds the message from a template with the brand name filled in; this also passes
		// through MyTextWatcher and its length limit.
		setText(messageEt, String.format(getResources().getString(R.string.fenxiangneirong), brand.getBrandName()));
	}
	
	/**
	 * Html.fromHtml calls this for each img tag; the src is the decimal drawable resource id
	 * written by insertFace. Bounds must be set to the intrinsic size, or the span is drawn with
	 * empty bounds.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			  int id = Integer.parseInt(source);
		        Drawable d = getResources().getDrawable(id);
		        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		        return d;
		}
	};
	/*插入表情*/
	protected void insertFace(int drawResID) {
		Editable mEditable = messageEt.getText();
		String content = mEditable.toString();
		// An emoji counts as one unit, so insertion is refused once the text is already above 139
		// units.
		if ((getTextCount(content)+1) <= MAX_TEXT_COUNT) {
			//得到目前光标所在的位置
			int index = messageEt.getSelectionStart();
			int end = messageEt.getSelectionEnd(); 
			//截取光标前的文字
			CharSequence subStart = mEditable.subSequence(0, index);
			//截取光标后的文字
			CharSequence subEnd = mEditable.subSequence(end, mEditable.length());
			//设置光标前的文字组合图片后在来使用append拼接在一起，这样才可以实现插入表情的效果
			messageEt.setText(subStart);
			CharSequence cs = Html.fromHtml("<img src='" + drawResID + "'/>", imageGetter, null);
			messageEt.append(cs);
			messageEt.append(subEnd);
			// The img tag becomes a single placeholder character carrying the image span, so index
			// + 1 puts the cursor just after the new emoji.
			messageEt.setSelection(index + 1);
		}
	}
	
	/**
	 * Enforces MAX_TEXT_COUNT by rolling back any edit that exceeds it. beforeTextChanged
	 * snapshots the text and onTextChanged restores that snapshot when the new count is over the
	 * limit.
	 */
	public class MyTextWatcher implements TextWatcher {
		private CharSequence old;
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String string = s.toString();
			if ((getTextCount(string)) > MAX_TEXT_COUNT) {//超过最大输入了 回到原来的内容
				float textCount = getTextCount(old.toString());//之前的字符数
				// Restoring the snapshot fires the watcher again, but the old text is within the
				// limit, so it does not roll back a second time.
				messageEt.setText(old);
				messageEt.setSelection(start);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			// Copies the whole sequence so the snapshot is kept even after the editable is
			// changed.
			old = s.subSequence(0, s.length());
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
	}
	
	/**
	 * 获取字符个数（中文算1个，其他字符算半个）
	 * @param msg
	 * @return
	 */
	public static float getTextCount(String msg) {
		// 统计中文
		int cnCount = (msg.getBytes().length - msg.length()) / 2;
		// Every character not counted as Chinese counts half. Worked example under UTF-8: "ab中" is
		// 5 bytes and 3 chars, so cnCount = (5-3)/2 = 1, enCount = 2 and the result is 1 + 1.0 =
		// 2.0. The result depends on the default charset that getBytes uses.
		int enCount = (msg.length() - cnCount);
		float number = (float) enCount / 2;
		return number + cnCount;
	}
	
	@ClickMethod(R.id.share_ib_face)
	protected void faceBtClick(View v) {
		// Showing the panel first hides the soft keyboard so the two do not overlap.
		if (!isFaceShow) {//显示或隐藏表情布局  
			inputHidden(messageEt);//隐藏输入法，并显示表情布局  
            viewShow(faceLl);  
        }else{  
            viewGone(faceLl);//隐藏表情布局  
        }  
        isFaceShow = !isFaceShow;//再次点击时执行反向操作
	}

	@ClickMethod(R.id.title_ib_Left)
	protected void clickBack(View v) {
		closeAct();
		animTranslateLeftIn();
	}
	
	@ClickMethod(R.id.title_ib_right)
	protected void clickComplete(View v) {
		// Without a network connection nothing is sent and only a toast is shown.
		if (hasNet()) {
			// 分享的内容直接从文本控件中取出来
			Editable msgEt = messageEt.getText();
			// 从含有表情的文字转为可分享的内容字符
			String newMsg = ParseMsgUtils.convertToMsg(msgEt, this);
			switch (shareType) {
			case weibo:
				shareToWeibo(newMsg);
				break;
			case qqzone:
				shareToQQzone(newMsg);
				break;
			case qq:
				shareToQQ(newMsg);
				break;
			case renren:
				shareToRenren(newMsg);
				break;
			case weichat:
				shareToWeixin(newMsg);
				break;
			case weichatquan:
				shareToWeixinQuan(newMsg);
				break;
			// Share types without a case here do nothing on confirm.
			default:
				break;
			}
		} else {
			toastNoNet();
		}
	}
	
	/**
	 * 分享到人人
	 * @param newMsg 分享的文本内容
	 */
	private void shareToRenren(String newMsg) {
		boolean renrenCanUse = ManageMe.renrenCanUse(getContext());//人人是否能用？
		if (renrenCanUse) {
			// The reply is handled by tsShareToRenren, which is tagged with the matching task
			// type.
			new RenrenAPI(getContext()).share(newMsg, getHttpCallBack());
		} else {
			// When Renren cannot be used, the Renren login page is opened for a result instead of
			// sharing.
			openActForResult(ActRenren.class, RequestCode.RENREN);
			animTranslateRightIn();//跳去登陆人人
		}
	}

	@HttpMethod(TaskType.tsShareToRenren)
	protected void tsShareToRenren(HttpTask httpTask) {
		try {
			JSONObject jObj = new JSONObject(httpTask.getData());
			boolean has = jObj.has("error");
			// Success is judged only by the absence of an "error" key in the response JSON.
			if (!has) {//分享成功
				toast(R.string.fenxiangchenggong);
				closeAct();
				animTranslateLeftIn();
			} else {
				toast(R.string.fenxiangshibai);
			}
		} catch (Exception e) {
			exception(e);
		}
	}
	
	/**
	 * QQ分享回调
	 */
	private class BaseUiListener implements IUiListener {

        /**
         * Logs the response, then hands it to doComplete, which subclasses override.
         */
        public void onComplete(JSONObject response) {
        	LogUtils.log("onComplete:");
        	LogUtils.log(response.toString());
            doComplete(response);
        }

        /**
         * Empty hook; shareToQQ overrides it to show the success toast.
         */
        protected void doComplete(JSONObject values) {
        }

        public void onError(UiError e) {
        	LogUtils.log("onError:");
        	LogUtils.log("code:" + e.errorCode + ", msg:"
                    + e.errorMessage + ", detail:" + e.errorDetail);
        }

        public void onCancel() {
        	LogUtils.log("onCancel");
        }
    }
	
	/**
	 * 分享到QQ 图片采用品牌logo
	 * @param newMsg
	 */
	private void shareToQQ(String newMsg) {
		boolean qqCanUse = ManageMe.qqCanUse(getContext());
		if (qqCanUse) {
			String appid = new QQSDKImpl().getQqAppID();
			if(mTencent == null){
				mTencent = Tencent.createInstance(appid, this);
			}
			
			Bundle params = new Bundle();
			params.putString("title", "礼卡GiftBox有好礼！");// 分享的标题
			params.putString("imageUrl", brand.getBrandLogo());// 分享的图片
			params.putString("targetUrl", "http://www.giftshare.example/share_redirect.php");// 这条分享消息被好友点击后的跳转URL。
			params.putString("summary", newMsg);// 分享的消息摘要
			// The site value is the app name followed directly by the QQ app id.
			params.putString("site", getString(R.string.app_name)+appid);// 标识该消息的来源应用，值为应用名称+AppId。
			
			mTencent.shareToQQ(this, params, new BaseUiListener() {
				@Override
				protected void doComplete(JSONObject values) {
					toast(R.string.fenxiangchenggong);
				}});
		} else {
			// When QQ cannot be used, the binding flow runs instead; its callback stores the
			// dialog and the account info that tsSetOpen uses afterwards.
			mTencent = this.QQBind(this, new QQSDK() {
				
				@Override
				public boolean isQQBindDone(boolean done, InfoQQ open) {
					alertDialog = getAlertDialog();
					ActShare.this.open = open;
					return done;
				}
			});
		}
	}
	
	@Override
	public Tencent QQBind(BaseAct context, QQSDK qqSdk) {
		return new QQSDKImpl().QQBind(context, qqSdk);
	}

	@HttpMethod(TaskType.tsSetOpen)
	protected void tsSetOpen(HttpTask httpTask) {
		try {
			JSONObject task = new JSONObject(httpTask.getData());
			
			// The account info is saved locally only when backResult accepts the server reply.
			if (backResult(task)) {
				toast(R.string.band_qq_success);
				ManageMe.setQQ(getContext(), open);
			} else {
				toast(backMessage(task));
			}
		} catch (Exception e) {
			exception(e);
		}
		// Runs after success, failure or a parse exception, so the dialog is always dismissed.
		dialogCancel(alertDialog);
	}

	/**
	 * 分享到QQ空间
	 * @param newMsg
	 */
	private void shareToQQzone(String newMsg) {
		boolean qqCanUse = ManageMe.qqCanUse(getContext());
		if (qqCanUse) {
			// The dialog stays up until tsAddQQShare handles the response.
			alertDialog = getAlertDialog();
			new QQAPI(getContext()).addShare(newMsg,getHttpCallBack());
		} else {
			this.QQBind(this, new QQSDK() {

				@Override
				public boolean isQQBindDone(boolean done, InfoQQ open) {
					ActShare.this.open = open;
					return done;
				}
			});
		}
	}

	@HttpMethod(TaskType.tsAddQQShare)
	protected void tsAddQQShare(HttpTask httpTask) {
		String data = httpTask.getData();
		try {
			JSONObject obj = new JSONObject(data);
			// getInt throws if "ret" is missing, which sends the reply to the exception path; only
			// ret == 0 counts as success.
			int ret = obj.getInt("ret");
			if (ret == 0) {
				toast(R.string.fenxiangchenggong);
				closeAct();
				animTranslateLeftIn();
			} else {
				toast(R.string.fenxiangshibai);
			}
		} catch (Exception e) {
			exception(e);
		}
		dialogCancel(alertDialog);
	}
	
	/**
	 * 分享到微博 有logo文件时带图发布
	 * @param newMsg
	 */
	private void shareToWeibo(String newMsg) {
		boolean canUse = ManageMe.weiboCanUse(getContext());
		if (canUse) {
			String token = ManageMe.getWeiboToken(getContext()).getToken();
			File logoFile = ImageUtils.getLogoFile(getContext());
			WeiboAPI api = new WeiboAPI(getContext());
			// With a cached logo file the status is posted with the image through upload;
			// otherwise it is posted as text only through update.
			if (logoFile!=null) {
				api.upload(token,  newMsg, logoFile, getHttpCallBack());
			} else {
				api.update(token,  newMsg, getHttpCallBack());
			}
		} else {
			openActForResult(ActWeibo.class, RequestCode.WEIBO);
			animTranslateRightIn();
		}
	}
	
	@HttpMethod(TaskType.tsWeiboShare)
	protected void tsWeiboShare(HttpTask httpTask) {
		JSONObject jobj;
		try {
			jobj = new JSONObject(httpTask.getData());
			// An "error_code" key marks failure; a reply that cannot be parsed is reported as a
			// failure too.
			boolean has = jobj.has("error_code");
			if (has) {
				toast(R.string.fenxiangshibai);
			} else {
				toast(R.string.fenxiangchenggong);
				closeAct();
				animTranslateLeftIn();
			}
		} catch (Exception e) {
			exception(e);
			toast(R.string.fenxiangshibai);
		}
	}
	
	@Override
	public String getWeixinAppID() {
		return new WeixinImpl().getWeixinAppID();
	}
	
	/**
	 * 微信分享朋友圈
	 * @param newMsg 要分享的文字内容
	 */
	private void shareToWeixinQuan(String newMsg) {
		shareToWeixin(newMsg, 1);// 朋友圈
	}
	
	/**
	 * 微信分享朋友
	 * @param newMsg 要分享的文字内容
	 */
	private void shareToWeixin(String newMsg) {
		shareToWeixin(newMsg, 0);// 微信好友
	}
	
	/**
	 * 微信分享
	 * @param newMsg 要分享的文字内容
	 * @param where 分享位置（0微信好友,1微信朋友圈）
	 */
	private void shareToWeixin(String newMsg,int where) {
		
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		IWXAPI api = WXAPIFactory.createWXAPI(this, getWeixinAppID(), true);

		// 将应用的appId注册到微信
		api.registerApp(getWeixinAppID());

		WXMediaMessage msg = new WXMediaMessage();
		msg.description = newMsg;
		msg.title = "礼卡GiftBox有好礼！";
		InputStream in = null;
		try {
			// Only the last path segment of the logo URL is URL-encoded, matching how the cached
			// file is named. For "…/logo/a b.png", name is "a b.png" and the URL becomes
			// "…/logo/a+b.png".
			String url = brand.getBrandLogo();
			String [] args = url.split("/");
			String name = args[args.length-1];
			url = url.substring(0,url.length()-name.length());//去除文件名
			try {
				url = url + URLEncoder.encode(name,"utf-8");
			} catch (UnsupportedEncodingException e) {
				url = url + name;
				exception(e);
			}
			Image image = new Image(url);
			String fileName = image.getName();
			// The cached file is looked for under the app image directory, plus the Image path,
			// plus its name.
			File dir = new File(ManageApp.getImageFileDir(getApplicationContext()) + image.getPath());
			File file = new File(dir, fileName);
			log(file.isFile());
			log(file.getAbsolutePath());
			in = new FileInputStream(file);
			log(in.toString());
		} catch (Exception e) {
			// Any failure while finding or opening the cached logo leaves in null, which selects
			// the bundled logo below.
			e.printStackTrace();
		}
		if (in == null) {
			in = getResources().openRawResource(R.drawable.logo);
		}
		Bitmap mBitmap = BitmapFactory.decodeStream(in);
		

		msg.setThumbImage(mBitmap);

		WXWebpageObject webObj = new WXWebpageObject();
		// The brand id is added as the bi query parameter so the shared link points to this brand.
		webObj.webpageUrl = "http://www.giftshare.example/share_redirect.php?bi="+brand.getId();
		msg.mediaObject = webObj;

		SendMessageToWX.Req req = new SendMessageToWX.Req();

		req.transaction = buildTransaction(null);
		req.message = msg;
		// 0 sends to a WeChat friend and 1 to the timeline, as passed by the two wrappers above.
		req.scene = where;
		// 调用api接口发送数据到微信
		api.sendReq(req);
	}

	/**
	 * Makes a transaction id from the current time in milliseconds, prefixed with type when it is
	 * not null, e.g. "img12345" for type "img" at 12345 ms.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Only delegates to the superclass, so returning from the Renren or Weibo login does not send
	 * the share by itself.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}

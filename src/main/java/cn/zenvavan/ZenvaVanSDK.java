/*
 * Runs a pass verification session as a process-wide singleton. init binds an activity, a
 * callback, audio and the NFC reader; startVerify then takes a key from the offline cache or
 * fetches it from the server. sendVerifyData plays that key through NfcManager and the NFC
 * payload, with status bytes appended. A background StampThread downloads the server result, and
 * plugin replies go through handlePluginData to StampClient; results come back through the
 * Handler, so handleMessage and handleResult run on the looper of the thread that first called
 * init. resume and pause must bracket the activity lifecycle, and endVerify clears all per-pass
 * state so the shared instance can start again.
 */
package cn.zenvavan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import cn.base.lib.cache.OfflineCache;
import cn.base.lib.storage.ServerConfig;
import cn.base.lib.net.DataReader;
import cn.base.lib.net.NetUtil;
import cn.base.lib.net.NetUtil.NetCallback;
import cn.base.lib.net.ParamBundle;
import cn.base.lib.net.StreamUtil;
import cn.zenvavan.checksum.Crc64;
import cn.zenvavan.plugin.LoopThread;
import cn.zenvavan.plugin.NfcManager;
import cn.zenvavan.plugin.NfcReader;
import cn.zenvavan.plugin.NfcReader.NfcCallback;
import cn.zenvavan.stamp.StampClient;
import cn.zenvavan.vo.VerifyData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * 通行证验证SDK
 */
public class ZenvaVanSDK implements Handler.Callback {
	/**
	 * Pass types passed to onGetPassInfo; an input pass waits for a number before its key is sent.
	 */
	public static final int PASSTYPE_NORMAL = 0;
	public static final int PASSTYPE_INPUT = 1;

	/**
	 * Error codes for onVerifyErr. ERR_VERIFY also serves as the Handler message code, and
	 * ERR_NO_PARAMS doubles as the numeric zero in the time and length checks below.
	 */
	public static final int ERR_GET_PASSINFO = 2;
	public static final int ERR_VERIFY = 3;
	public static final int ERR_NO_NETWORK = 4;
	public static final int ERR_EMPTY_VERIFYDATA = 5;
	public static final int ERR_VERIFY_TIMING = 6;
	public static final int ERR_VERIFY_FROM_SERVER = 7;
	public static final int ERR_NO_SDCARD = 8;
	public static final int ERR_NO_PARAMS = 0;
	public static final int ERR_NO_CODE = 1;
	public static final int ERR_NONE = -1;

	/**
	 * Created lazily and never cleared, so per-pass fields persist between sessions until
	 * endVerify resets them.
	 */
	private static ZenvaVanSDK instance = null;

	String passId = null;
	private String passKey = null;
	private String extendParams = null;
	String number = null;

	/**
	 * Amount in hundredths, set by formatNumber; -1 when no number is set.
	 */
	private int amount = -1;
	/**
	 * Time in milliseconds when pause ran with data pending; zero means resume restarts output at
	 * once.
	 */
	private long pauseTime = ERR_NO_PARAMS;
	/**
	 * Set on the first sendVerifyData of a pass and kept until endVerify, so every submitStamp in
	 * one pass carries the same start time.
	 */
	long verifyTime = ERR_NO_PARAMS;
	private byte[] verifyData = null;
	private String passCode = null;
	/**
	 * When true, sets bit 1 of the status byte that sendVerifyData appends; endVerify clears it.
	 */
	private boolean flag = false;

	Activity activity;
	ZenvaVanCallback callback;

	AudioManager audioManager;
	private int savedVolume;
	int maxVolume;
	int targetVolume;
	NfcReader pluginManager;

	private StampThread stampThread;
	private ParamBundle verifyResult;
	private String volumeTip = "音量已调整到最佳状态！";
	long cacheKey = Crc64.crc64("zenvavanSDK_offlineDataCacheKey");
	/**
	 * True while there is key or result data to play; resume and pause use it to decide whether
	 * output must be restarted.
	 */
	boolean hasVerifyData;

	/**
	 * 返回一个WeiPassSDK实列
	 * @return ZenvaVanSDK实列
	 */
	public static ZenvaVanSDK getInstance() {
		if (instance == null) {
			instance = new ZenvaVanSDK();
		}
		return instance;
	}

	protected Handler handler;

	private ZenvaVanSDK() {
		OfflineCache.init();
		// Field initializers run before this body, so pluginController already exists here. It is
		// started and paused at once, leaving the loop idle until sendVerifyData resumes it.
		if (pluginController != null) {
			pluginController.start();
			pluginController.pause();
		}
	}

	/***
	 * 初始化通行证。
	 * @param act
	 *          Activity实例
	 * @param callback
	 *          业务实现回调接口
	 * @param debug
	 *          调试模式
	 */
	public void init(Activity act, ZenvaVanCallback callback, boolean debug) {
		activity = act;
		this.callback = callback;
		initAudio();
		pluginManager = NfcReader.getInstance();
		pluginManager.init(activity);
		// The Handler is created only once and bound to the looper of the thread making this first
		// call; later init calls keep that binding.
		if (handler == null) {
			handler = new Handler(this);
		}
		ServerConfig config=ServerConfig.getInstance(activity);
		config.setReleaseUrl("http://acc2.release.example");
		config.setTestUrl("http://acc2.test.example");
		config.init();
		config.setDebug(debug);

		cleanExpiredCache();
	}

	public void setZenvaVanCallback(ZenvaVanCallback callback) {
		this.callback = callback;
	}

	private void initAudio() {
		// savedVolume and targetVolume are read only on the first call; later calls just ensure
		// audioManager exists.
		if (audioManager == null) {
			audioManager = ((AudioManager) activity
					.getSystemService(Context.AUDIO_SERVICE));
			maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			savedVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Takes 80% of the tens part and adds the remainder: a maximum of 15 gives 1*8+5 = 13,
			// and a maximum of 100 gives 80.
			targetVolume = maxVolume / 10 * 8 + maxVolume % 10;
		}
	}

	/***
	 * 开始验证
	 * @param passId
	 *          卡券Id
	 * @param passKey
	 *          密钥
	 * @param extendParams
	 *          扩展参数
	 * @param number
	 *          金额或次数
	 */
	public void startVerify(String passId, String passKey, String extendParams,
			String number) {
		this.passId = passId;
		this.passKey = passKey;
		this.extendParams = extendParams;
		this.number = number;
		// Formatting happens before any check, so a non-numeric string throws
		// NumberFormatException here.
		this.number = formatNumber();

		// checkEarCup reads audioManager, which only initAudio sets, so init must run first. When
		// a headset is present, the new pass fields stay set but nothing is started.
		if (checkEarCup()) {
			Toast.makeText(activity, "不能开始进行验证,请拔掉耳机再试！", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		boolean allReady = (this.passId != null && this.passKey != null && callback != null);
		if (!allReady) {
			notifyError(ERR_NO_PARAMS, "缺少参数！");
			activity.finish();
			return;
		}

		pauseTime = ERR_NO_PARAMS;

		// 检查是否有离线密钥
		Hashtable<String, Parcelable> offlineData = OfflineCache
				.load(cacheKey);
		VerifyData vd = null;
		// Only this pass's entry is taken, and the loaded table is cleared after the lookup.
		if (offlineData != null) {
			vd = (VerifyData) offlineData.get(this.passId);
			offlineData.clear();
		}

		// 如果有离线密钥，先用离线密钥验证
		if (vd != null && vd.data != null) {
			handleVerifyData(vd);
		} else {
			// 从服务端获取密钥
			if (!NetUtil.isNetworkAvailable(activity)) {
				notifyError(ERR_NO_NETWORK, "当前没有可用网络连接，请检查手机设置！");
				return;
			}
			NetCallback preCallback = new NetCallback() {
				public boolean onPreVerify() {
					if (callback != null) {
						callback.onPreGetPassInfo();
					}
					return true;
				}

				public void onVerifyResult(ParamBundle parameters) {
					ParamBundle pass = null;
					ParamBundle o = (ParamBundle) parameters;

					if (o.containsKey("pass")) {
						pass = (ParamBundle) o.get("pass");
					}

					if (pass != null) {
						// parseVerifyData receives the whole response o and looks up "pass" by
						// itself.
						VerifyData vd = parseVerifyData(o);
						if (vd != null) {
							handleVerifyData(vd);
						} else {
							notifyError(ERR_EMPTY_VERIFYDATA, "获取验证数据为空！");
						}
					} else {
						notifyError(ERR_EMPTY_VERIFYDATA, "获取验证数据为空！");
					}
				}

				public void onError(String s) {
					Log.w("ZenvaVanSDK",s);
					notifyError(ERR_GET_PASSINFO, String.format("获取凭证数据错误！\n%s", s));
				}
			};
			
			ParamBundle params = new ParamBundle();
			if (passId != null) {
				params.put("passId", passId);
			}
			StampClient.send(activity, params, "getPassInfo", preCallback);
		}
	}
	
	
	/**
	 * Stores the key and token and tells the callback the user and pass type. It sends at once for
	 * a normal pass, or for an input pass whose number is already known; otherwise submitNumber
	 * sends later.
	 */
	private void handleVerifyData(VerifyData vd) {
		verifyData = vd.data;
		if (verifyData == null) {
			if (callback != null) {
				notifyError(ERR_EMPTY_VERIFYDATA, "验证数据为空！");
			}
		} else {
			passCode = vd.token;
			if (callback != null) {
				callback.onGetPassInfo(vd.userId, vd.status);
			}

			if (vd.status == PASSTYPE_NORMAL || (vd.status == PASSTYPE_INPUT && number != null)) {
				sendVerifyData();
			}

		}
	}

	/***
	 * 获取通行证的二维码数据：<br>
	 * 1.有金额时，返回“验证码,金额”<br>
	 * 2.没有金额时，返回验证码<br>
	 * 3.没有验证码时，返回空值。
	 * @return 二维码数据
	 */
	public String getPassQRCode() {
		if (passCode == null) {
			return null;
		}
		if (number != null) {
			String epass = String.format("%s,%s", passCode, number);
			return epass;
		} else {
			return passCode;
		}
	}

	/**
	 * "12.5" gives temp 1250, amount 1250 and the string "12.5", while "12" gives "12.0". "12000"
	 * gives temp 1200000 (above the 1000000 limit), so amount is 1200000 and the string is
	 * "200000".
	 */
	private String formatNumber() {
		String value = null;
		if (number != null) {
			double temp = Double.parseDouble(number);
			temp *= 100;
			amount = (int) Math.round(temp);
			if (temp > 1000000) {
				value = String.valueOf((int) (temp - 1000000));
			} else {
				value = String.valueOf(temp / 100d);
			}
		}
		return value;
	}

	/***
	 * 检查耳机是否已经插入<br>
	 * 1.有线耳机 <br>
	 * 2.蓝牙耳机
	 * @return 已插入耳机时返回true
	 */
	public boolean checkEarCup() {
		// The ternary amounts to OR-ing all three checks: wired headset, A2DP or SCO.
		return this.audioManager.isWiredHeadsetOn()
				|| this.audioManager.isBluetoothA2dpOn() ? true : this.audioManager
				.isBluetoothScoOn();
	}

	private void sendVerifyData() {
		if (verifyTime == 0) {
			verifyTime = System.currentTimeMillis();
		}

		if (verifyData != null) {

			hasVerifyData = true;

			NfcManager local = NfcManager.getInstance();

			// Output is paused before the new buffer is built; the isPaused check below then
			// decides whether to load and resume it.
			local.startFeedback();
			local.pause();

			int dataLen = verifyData.length;
			// Appends one status byte, or four bytes packing amount and status when a number is
			// set.
			int extraLen = (number == null) ? 1 : 4;

			byte[] temp = new byte[dataLen + extraLen];
			System.arraycopy(verifyData, 0, temp, 0, dataLen);

			// 附加信息：第0位为网络状态，第1位为flag，有金额时其后为金额
			byte flag0 = (byte) (NetUtil.isNetworkAvailable(activity) ? 0x01 : 0x00);
			// Bit 0 of the status byte reports a network connection, and bit 1 reports flag.
			if (flag) {
				flag0 |= 0x02;
			}

			byte[] extraInfo = new byte[extraLen];
			if (number != null) {
				// Amount sits above the status byte, and the int is written low byte first. Amount
				// 1250 with only the network bit gives 0x0004E201, appended as 01 E2 04 00. Only
				// the low 24 bits of amount survive the shift.
				int temp2 = (amount << 8) | flag0;
				extraInfo[0] = (byte) (temp2 >>> 0);
				extraInfo[1] = (byte) (temp2 >>> 8);
				extraInfo[2] = (byte) (temp2 >>> 16);
				extraInfo[3] = (byte) (temp2 >>> 24);

			} else {
				extraInfo[0] = flag0;
			}
			System.arraycopy(extraInfo, 0, temp, dataLen, extraLen);

			if (pluginManager.isEnabled()) {
				pluginManager.setPayload(temp);
			}

			if (local.isPaused()) {
				// Volume is raised to targetVolume and the booster loop resumed before playback;
				// restoreVolume undoes both.
				initAudio();
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume,
						AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				pluginController.resumeLoop();
				local.setData(temp);
				local.resume();
			}
		}

		// Only one StampThread runs at a time; stopStampThread clears this reference so a later
		// send can start a new one.
		if (stampThread == null) {
			stampThread = new StampThread();
			stampThread.start();
		}
	}

	/***
	 * 通行证验证
	 * @param code
	 *          验证的数据
	 */
	public void verifyCode(String code) {
		// ERR_NO_PARAMS is zero here, so blank or whitespace-only codes are rejected.
		if (code == null || code.trim().length() <= ERR_NO_PARAMS) {
			notifyError(ERR_NO_CODE, "缺少验证码！");
			return;
		}

		if (!NetUtil.isNetworkAvailable(activity)) {
			notifyError(ERR_NO_NETWORK, "当前没有可用网络连接，请检查手机设置！");
			pluginManager.reset();
			return;
		}

		prepareDevice();
		pluginManager.reset();
		StampClient.submitStamp(activity, passId, code, number, verifyTime,
				verifyCallback);
	}

	/***
	 * 提交验证次数或金额
	 * @param number
	 *          验证状态为“请输入验证数据”时使用，上送验证时使用的次数、金额等实际值
	 */
	public void submitNumber(String number) {
		// Reformats the number as startVerify does, and sends again only while a pass is active,
		// since endVerify clears passId.
		this.number = number;
		this.number = formatNumber();
		if (passId != null) {
			sendVerifyData();
		}
	}

	/**
	 * Any retData replaces the data being played: it goes through the NFC reader when the reader
	 * holds a response, otherwise through NfcManager. hasVerifyData ends true only when retData is
	 * present.
	 */
	final void handleResult(ParamBundle pb) {
		this.verifyResult = pb;

		hasVerifyData = false;
		if (pb.containsKey("retData")) {
			byte[] data = (byte[]) pb.get("retData");
			if (data != null) {
				hasVerifyData = true;

				if (pluginManager.hasResponse()) {
					pluginManager.setPayload(data);
				} else {
					NfcManager local = NfcManager.getInstance();
					local.setData(data);
					local.resume();
				}
			}
		}

		int result = pb.getInt("result");
		String error = null;
		// Result 0 is success, 1 a server error with optional "error" text, and 2 a timing error;
		// other values trigger no callback.
		switch (result) {
		case ERR_NO_PARAMS:
			if (callback != null) {
				callback.onSuccessVerify();
			}
			break;
		case 2:
			error = "盖章校时";
			notifyError(ERR_VERIFY_TIMING, error);
			break;
		case 1:
			notifyError(ERR_VERIFY_FROM_SERVER, pb.containsKey("error") ? pb.getString("error") : null);
			break;
		default:
			break;
		}
	}

	final void notifyError(int errorCode, String error) {
		if (callback != null) {
			callback.onVerifyErr(errorCode, error);
		}
	}

	public String getExtendParams() {
		return this.extendParams;
	}

	/**
	 * Returns the music stream to the level saved at resume or first init, and pauses the booster
	 * loop.
	 */
	private void restoreVolume() {
		initAudio();
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume,
				AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		pluginController.pause();
	}

	/***
	 * 恢复通行证SDK运行。
	 */
	public void resume(Activity a) {
		initAudio();
		// Saved before any boost, so the next restoreVolume returns to the level the stream had at
		// resume.
		savedVolume = this.audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		activity = a;
		pluginManager.setCallback(pluginListener);
		pluginManager.enableDispatch(activity);

		long lastTime = System.currentTimeMillis();
		// Within 2000 ms of a pause that had data pending, resume returns early and leaves output
		// as it was. A pause at t followed by a resume at t+1500 skips the restart; a resume at
		// t+2500 sends again.
		if (pauseTime > ERR_NO_PARAMS && hasVerifyData
			&& (lastTime - pauseTime) < 2000L) {
			return;
		}

		NfcManager local = NfcManager.getInstance();
		local.startFeedback();

		if (hasVerifyData) {
			sendVerifyData();
		} else {
			local.pause();
		}
	}

	/***
	 * 暂停通行证SDK运行。
	 */
	public void pause(Activity a) {
		// pauseTime is stamped only when data is pending, which is what allows a quick resume to
		// skip the restart.
		if (hasVerifyData) {
			pauseTime = System.currentTimeMillis();
		} else {
			pauseTime = ERR_NO_PARAMS;
		}
		activity = a;
		NfcManager local = NfcManager.getInstance();

		local.release();

		restoreVolume();

		pluginManager.disableDispatch(activity);

		// The download thread survives a pause only when the NFC reader already holds a response.
		if (!pluginManager.hasResponse()) {
			stopStampThread();
		}
	}

	private static void prepareDevice() {
		NfcManager local = NfcManager.getInstance();
		if (!local.isPaused()) {
			local.pause();
		}
	}

	/***
	 * 将Intent交给插件处理。
	 */
	public void onNewIntent(Intent intent) {
		// Once the tag gives a response, audio output is paused and the volume boost removed.
		pluginManager.onTagDiscovered(intent);
		if (pluginManager.hasResponse()) {
			prepareDevice();
			restoreVolume();
		}
	}

	/***
	 * 结束验证，释放通行证SDK占用的资源。
	 */
	public void endVerify() {
		// Stops the booster, resets the reader, pauses output, restores volume and stops the
		// download, then clears every per-pass field before onEndVerify.
		pluginController.pause();
		pauseTime = ERR_NO_PARAMS;
		flag = false;
		pluginManager.reset();
		prepareDevice();
		restoreVolume();

		stopStampThread();

		verifyResult = null;
		passId = null;
		number = null;
		amount = -1;
		passKey = null;
		verifyData = null;
		verifyTime = ERR_NO_PARAMS;
		passCode = null;
		extendParams = null;
		hasVerifyData = false;

		if (callback != null) {
			callback.onEndVerify();
		}
	}

	final void stopStampThread() {
		if (stampThread != null) {
			// disconnect runs first because interrupt alone does not unblock a socket read inside
			// the thread.
			stampThread.disconnect();
			stampThread.interrupt();
			stampThread = null;
		}
	}

	final private class StampThread extends Thread {
		private HttpURLConnection connection;

		private byte[] download(URL url) {
			byte[] data = null;
			try {
				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(10 * 60 * 1000);
				connection.setReadTimeout(10 * 60 * 1000);
				connection.setRequestProperty("User-Agent", "Opera9.50(windows 2000)");
				connection.setRequestProperty("Referer", url.toString());
				data = StreamUtil.readFully(connection.getInputStream(),
						connection.getContentLength());
			} catch (Exception e) {
				data = null;
			} finally {
				disconnect();
			}

			return data;
		}

		final void disconnect() {
			if (connection != null) {
				connection.disconnect();
			}

			connection = null;
		}

		private byte[] downloadUrl(String url) {
			byte[] data = null;
			// Strings shorter than 8 characters are not fetched and return null.
			if (url != null && url.length() >= 8) {
				try {
					data = download(new URL(url));
				} catch (Exception e) {
					System.err.println(e.getMessage());
				}
			}

			return data;
		}

		public final void run() {
			// Returns without work when no pass is active, for example after endVerify.
			if (passId == null) {
				return;
			}

			ServerConfig config=ServerConfig.getInstance(activity);

			boolean disVerify=config.isDebug();
			Object obj=null;
			boolean flag=false;
			// Debug mode uses the test base URL set in init, otherwise the release one; the result
			// has the form base/stamp/passId.
			String url = String.format("%s/stamp/%s", (disVerify ? config
					.getTestUrl() : config.getReleaseUrl()), passId);
			byte[] data = downloadUrl(url);

			if (data != null) {

				DataReader reader = new DataReader(new ByteArrayInputStream(data));
				
				// On success, output is paused, arg1 is 1 and obj holds the decoded object. On any
				// Throwable, arg1 is 0 and obj is the timeout text, which is reported as
				// ERR_VERIFY. A failed download posts nothing.
				try {
					obj = reader.readObject();
					prepareDevice();
					flag=true;
				} 
				catch(Throwable e2){
					e2.printStackTrace();
					obj = "获取验证结果超时，请重新开始验证！";
				}
				
				Message msg = handler.obtainMessage(ZenvaVanSDK.ERR_VERIFY);
				msg.arg1=flag?1:0;
				msg.obj = obj;
				handler.sendMessage(msg);
			}
		}
	}

	private NfcCallback pluginListener = new NfcCallbackAdapter(this);

	private LoopThread pluginController = new VolumeBooster(this);

	/**
	 * Receives every submitStamp result, whether from verifyCode or from handlePluginData.
	 */
	NetCallback verifyCallback = new VerifyCallback(this);

	/**
	 * arg1 of 1 means obj is the result ParamBundle; otherwise obj is an error string, and null is
	 * ignored. Message 4 shows the volume tip. Returning false lets the Handler's own
	 * handleMessage run as well.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case ZenvaVanSDK.ERR_VERIFY:
			if (msg.arg1==1) {
				ParamBundle pb = (ParamBundle) msg.obj;
				handleResult(pb);
			} else if (msg.obj != null) {
				notifyError(ZenvaVanSDK.ERR_VERIFY, (String) msg.obj);
			}
			break;
		case 4:
			Toast.makeText(activity, volumeTip, Toast.LENGTH_SHORT).show();
			break;
		default:

		}

		return false;
	}

	/**
	 * 处理插件返回的数据。
	 * @param data
	 *          插件返回的数据
	 */
	final void handlePluginData(byte[] data) {
		if (data != null) {
			DataReader reader = new DataReader(new ByteArrayInputStream(data));
			try {
				// When the top four bits are 0001, a repeat error is posted and those bits are
				// cleared, but processing continues either way.
				int value = reader.readInt();
				// 最高4位为1表示重复验证
				if (value >> 28 == 1) {
					value &= 0xfffffff;
					Message msg = handler.obtainMessage(ZenvaVanSDK.ERR_VERIFY);
					msg.arg1 = 0;
					msg.obj = "重复验证";
					handler.sendMessage(msg);
				}
				// 高8位为0时低位为错误码，否则高8位为验证码的位数
				if ((~0xffffff & value) == 0) {
					// A zero high byte makes the remaining value an error code: 2, 3 and 4 have
					// their own texts, and anything else is unknown.
					String error = value == 2 ? "印章出错"
							: value == 3 ? "设备和卡的商家信息不匹配"
							: value == 4 ? "过期" : "未知错误";
					Message msg = handler.obtainMessage(ZenvaVanSDK.ERR_VERIFY);
					msg.arg1 = 0;
					msg.obj = error;
					handler.sendMessage(msg);
				} else {
					// The high byte is the digit count; adding 10^n and dropping the first
					// character zero-pads the code. 0x06003039 gives 12345 + 1000000 = 1012345,
					// submitted as "012345".
					String code = String.valueOf((value & 0xffffff) + (int) Math.pow(10.0, value >> 24)).substring(1);
					StampClient.submitStamp(activity, passId, code, number, verifyTime,
							verifyCallback);
				}
			} catch (IOException e) {
				Message msg = handler.obtainMessage(ZenvaVanSDK.ERR_VERIFY);
				msg.arg1 = 0;
				msg.obj = e.getMessage();
				handler.sendMessage(msg);
			}
		}
	}

	private NetCallback batchCallback = new VerifyDataCallback(this);

	/**
	 * 保存验证信息，离线保存验证密钥。
	 * @param passIds
	 *          卡券ID
	 */
	public void saveVerifyData(String[] passIds) {
		if (passIds == null || passIds.length <= 0) {
			return;
		}

		// Reports ERR_NO_SDCARD when external storage is missing; otherwise the request goes out
		// as getPassInfoBatch and its reply reaches batchCallback.
		File sdcard = Environment.getExternalStorageDirectory();
		if (sdcard == null || !sdcard.exists()) {
			notifyError(ERR_NO_SDCARD, "保存凭证数据失败，请插入sdcard！");
			return;
		}

		NetCallback readCallback = batchCallback;
		ParamBundle params = new ParamBundle();
		if (passIds != null) {
			params.put("passIds", passIds);
		}
		StampClient.send(activity, params, "getPassInfoBatch", readCallback);
	}

	/**
	 * 从服务端返回的数据中解析验证数据。
	 * @param pass
	 *          服务端返回的数据
	 * @return 验证数据，解析失败时返回null
	 */
	static VerifyData parseVerifyData(ParamBundle pass) {
		// Accepts either a response wrapping the record under "pass", or a bare record that has
		// stamp, _id and offline keys.
		if (pass == null) {
			return null;
		}

		ParamBundle d = null;
		boolean t = false;
		d = (ParamBundle) pass.get("pass");

		if (d == null) {
			if ((!(pass.containsKey("stamp")) || !pass.containsKey("_id")) || !pass.containsKey("offline")) {
				return null;
			}
			d = pass;
		}

		ParamBundle pb = (ParamBundle) d.get("no2");
		String userId = pb.getString("m_content");

		String[] stamps = null;

		if (d.containsKey("stamp")) {
			stamps = d.getStringArray("stamp");
		}

		if (stamps != null) {
			for (String stamp : stamps) {
				// Any stamp starting with "input", in any letter case, makes this an input pass.
				if (stamp.toLowerCase().startsWith("input")) {
					t = true;
					break;
				}
			}
		}

		ParamBundle now = d;
		if (now != null) {
			String id = now.getString("_id");
			VerifyData vd = new VerifyData();
			vd.appId = id;
			vd.status = t ? ZenvaVanSDK.PASSTYPE_INPUT : ZenvaVanSDK.PASSTYPE_NORMAL;
			vd.userId = userId;
			try {
				long ed = now.getLong("e_time_ori");
				vd.endTime = ed;

				// Without an offline bundle the record is still returned, but with no data, so
				// handleVerifyData reports ERR_EMPTY_VERIFYDATA.
				ParamBundle offlinePb = (ParamBundle) now.get("offline");
				if (offlinePb != null) {
					vd.data = (byte[]) offlinePb.get("data");
					vd.token = offlinePb.getString("code");
					// periodEnd is stored as startTime, and cleanExpiredCache later compares
					// startTime and endTime with the current time.
					long startTime = offlinePb.getLong("periodEnd");
					vd.startTime = startTime;
				}
				return vd;
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("err passid:" + id);
				return null;
			}
		}

		return null;

	}

	/**
	 * Collects the ids of cached entries whose startTime is before now and whose endTime is after
	 * now. It removes those entries, requests them again through saveVerifyData and saves the
	 * remaining table; when nothing matches, nothing is saved or requested.
	 */
	private void cleanExpiredCache() {
		Hashtable<String, Parcelable> offlineData = OfflineCache
				.load(cacheKey);
		if (offlineData != null) {
			Iterator<String> it = offlineData.keySet().iterator();
			ArrayList<String> expired = new ArrayList<String>();
			VerifyData vd;
			while (it.hasNext()) {
				String key = it.next();
				vd = (VerifyData) offlineData.get(key);
				long timeNow = System.currentTimeMillis();
				if (vd.startTime < timeNow && vd.endTime > timeNow) {
					expired.add(vd.appId);
				}
			}

			int len = expired.size();
			if (len > ERR_NO_PARAMS) {
				for (Iterator<String> it1 = expired.iterator(); it1.hasNext();) {
					offlineData.remove(it1.next());
				}
				String[] temp = new String[len];
				expired.toArray(temp);
				saveVerifyData(temp);

				OfflineCache.save(cacheKey, offlineData);
				offlineData.clear();
			}
		}
	}

	/**
	 * 通行证验证结果回调
	 */
	static public interface ZenvaVanCallback {

		/**
		 * 开始获取凭证信息
		 */
		public void onPreGetPassInfo();

		/**
		 * 获取凭证信息成功
		 * @param userId
		 *          验证内容
		 * @param type
		 *          返回的密钥类型<br>
		 *          0：普通密钥，1：输入密钥
		 */
		public void onGetPassInfo(String userId, int type);

		/**
		 * 验证失败回调
		 * @param errorCode
		 *          错误代码
		 * @param error
		 *          错误描述
		 */
		public void onVerifyErr(int errorCode, String error);

		/**
		 * 联网验证前回调
		 */
		public void onPreVerifyCode();

		/**
		 * 验证成功
		 */
		public void onSuccessVerify();

		/**
		 * 验证结束
		 */
		public void onEndVerify();

		/**
		 * 同步卡券密钥回调
		 */
		public void onSaveVerfiyData(ArrayList<String> success,
				ArrayList<String> fails, ArrayList<Integer> expires);

	}
}

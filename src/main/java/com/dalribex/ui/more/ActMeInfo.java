/*
 * Shows the signed-in user's profile and lets them change their avatar or open screens that edit
 * each field. Profile data is read from ManageMe into nowUser each time onStartAct runs. A new
 * avatar comes either from the camera, whose shot is then sent to a crop screen, or straight from
 * a picker. Both paths end in the PHOTO_PICKED_WITH_DATA branch of onActivityResult, where the
 * bitmap is saved to myAvatar.jpg, shown and uploaded. tsUploadImage passes the returned avatar to
 * UpdateUserInfo, and tsUpdateUserInfo stores nowUser through ManageMe, falling back to the
 * CacheMe copy when the update fails.
 */
package com.dalribex.ui.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.ImageAPI;
import com.dalribex.api.UserAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.Me;
import com.dalribex.bean.User;
import com.dalribex.cache.CacheMe;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.RequestCode;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpParam;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.manage.ManageApp;
import com.dalribex.manage.ManageMe;
import com.dalribex.ui.R;
import com.dalribex.ui.friend.ActUserFav;
import com.dalribex.ui.friend.ActUserInfo;
import com.dalribex.utils.ImageUtils;
import com.dalribex.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ActMeInfo extends BaseAct {
	@InjectView(R.id.iv_me_info_avatar)
	private ImageView iv_me_info_avatar;
	@InjectView(R.id.tv_me_info_name)
	private TextView tv_me_info_name;
	@InjectView(R.id.tv_me_info_account)
	private TextView tv_me_info_account;
	@InjectView(R.id.tv_me_info_sex)
	private TextView tv_me_info_sex;
	@InjectView(R.id.tv_me_info_birthday)
	private TextView tv_me_info_birthday;
	@InjectView(R.id.tv_me_info_area)
	private TextView tv_me_info_area;

	/**
	 * Camera shots are written here; getPicFromCapture creates the folder before each capture.
	 */
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * First holds the camera output file, which the CAMERA_WITH_DATA branch reads back; it is
	 * later replaced by myAvatar.jpg, the file that is uploaded.
	 */
	private File mCurrentPhotoFile;

	private Me nowUser;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.me_info);
		setTitle(getString(R.string.title_me_info));
		
		// OK tells ActMorePage to reload its header when this page closes.
		setResult(resultOk());
	}

	@Override
	public void onStartAct() {
		super.onStartAct();
		// Re-read on each start so that changes stored in ManageMe while another screen was open
		// show here on return.
		nowUser = ManageMe.getMe(getContext());
		setImageView(iv_me_info_avatar, nowUser.getAvatar(), R.drawable.icon_male);
		
		setText(tv_me_info_name, nowUser.getNickname());
		setText(tv_me_info_account, nowUser.getUsername());
		setText(tv_me_info_sex, nowUser.getGenderStr(getContext()));
		
		log("=========================");
		log("nowUser.getBirthday(): "+nowUser.getBirthday());
		log("=========================");
		
		setText(tv_me_info_birthday, nowUser.getBirthday());
		setText(tv_me_info_area, nowUser.getCity());
	}
	
	@ClickMethod(R.id.title_ib_Left)
	protected void clickBack(View v){
		closeAct();
	}
	

	@ClickMethod(R.id.iv_me_info_avatar)
	protected void clickAvatar(View view) {
		if(!hasNet()){
			toastNoNet();
		}else{
		new AlertDialog.Builder(this)
				.setTitle(R.string.select_photo)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setItems(
						new String[] { getString(R.string.take_picture), getString(R.string.select_from_gellery) },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0: // 调用相机拍摄
									getPicFromCapture();
									break;
								case 1: // 打开图库,获取图片
									getPicFromContent();
									break;
								}
							}
						}).setNegativeButton(R.string.quxiao, null).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so dismissing the camera, crop or picker leaves
		// the avatar unchanged.
		if (resultCode == resultOk()) {
			switch (requestCode(requestCode)) {
			case NEXT: {
				// ActUserInfo is opened with NEXT in clickMe; the profile is reloaded in case it
				// changed there.
				nowUser = ManageMe.getMe(getContext());
			}
				break;
			case CAMERA_WITH_DATA: {// 调用系统相机返回
				// Second step of the camera path: the saved shot goes to the crop screen, whose
				// result comes back under PHOTO_PICKED_WITH_DATA and reaches the branch below.
				doCropPhoto(mCurrentPhotoFile);
			}
				break;
			case PHOTO_PICKED_WITH_DATA: {// 调用系统图库返回
				// The bitmap is read from the "data" extra because both crop and pick intents ask
				// for return-data, or from the URI that a gallery returns instead.
				final Bitmap myBitmap = ImageUtils.getPickedBitmap(this, data);// 获取缩略图
				if (myBitmap == null) {
					toast(getString(R.string.pic_upload_fail));
					return;
				}
				final Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
				int quality = 100;
				OutputStream stream = null;
				// The file name is fixed, so each new avatar overwrites the previous one on disk.
				mCurrentPhotoFile = createFile(ManageApp.getImageFileDir(getContext()), "myAvatar.jpg");
				try {
					if (mCurrentPhotoFile == null) {
						toast(getString(R.string.pic_upload_fail));
						return;
					}
					stream = new FileOutputStream(mCurrentPhotoFile);
				} catch (Exception e) {
					exception(e);
					toast(getString(R.string.pic_upload_fail));
					return;
				}
				// JPEG at quality 100. The file must be fully written before uploadImage reads it,
				// and the upload reply goes to tsUploadImage.
				myBitmap.compress(format, quality, stream);
				iv_me_info_avatar.setImageBitmap(myBitmap);
				new ImageAPI(getContext()).uploadImage(mCurrentPhotoFile, this);
			}
				break;
			}

		}
	}

	/**
	 * 创建文件
	 */
	private File createFile(String directory, String fileName) {
		// Returns the named file inside directory, creating any missing folders and an empty file.
		// An existing file is returned unchanged, and null comes back only when createNewFile
		// throws.
		File appDir = new File(directory);
		if (!appDir.exists()) {
			appDir.mkdirs();
		}
		File file = new File(appDir, fileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception e) {
				exception(e);
				file = null;
			}
		}
		return file;
	}

	private void getPicFromCapture() {
		// Without mounted external storage the camera has nowhere to write in PHOTO_DIR, so a
		// toast is shown instead.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			PHOTO_DIR.mkdir(); // 创建照片的存储目录
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName()); // 给新照的照片文件命名
			final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			Uri fileUri = Uri.fromFile(mCurrentPhotoFile);
			String path = fileUri.toString();
			// EXTRA_OUTPUT asks the camera to write the full image to mCurrentPhotoFile, which the
			// CAMERA_WITH_DATA branch then passes to doCropPhoto.
			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
			openActForResult(intent, RequestCode.CAMERA_WITH_DATA);
		} else {
			toast("没有sd卡");
		}
	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal text, giving IMG_ followed by the eight-digit date, an
		// underscore and the six-digit time, plus .jpg. Names are therefore unique only to the
		// second.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 启动图片剪切
	 */
	protected void doCropPhoto(File f) {
		try {
			// 启动gallery去剪辑这个照片
			final Intent intent = getCropImageIntent(Uri.fromFile(f));
			// Uses the same request code as the gallery pick, so both paths share one handling
			// branch in onActivityResult.
			openActForResult(intent, RequestCode.PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			toast(getString(R.string.pic_upload_fail));
		}
	}

	public static Intent getCropImageIntent(Uri photoUri) {
		// Asks for a square crop (aspectX and aspectY both 1) scaled to 200 by 200 pixels.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		return intent;
	}

	private void getPicFromContent() {
		try {
			final Intent intent = getPhotoPickIntent();
			openActForResult(intent, RequestCode.PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			toast(getString(R.string.pic_upload_fail));
		}
	}

	public static Intent getPhotoPickIntent() {
		// Carries the same crop extras as getCropImageIntent, so a picker that honours them
		// returns a square 200-pixel bitmap.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		return intent;
	}

	@HttpMethod(TaskType.tsUploadImage)
	protected void tsUploadImage(HttpTask task) {
		try {
			JSONObject jo = new JSONObject(task.getData());
			if (backResult(jo)) {
				// The new image's address is read from the first entry of the reply's data array;
				// a blank value skips the profile update.
				String avatar = backDataArray(jo).getString(0);
				if (StringUtils.isNotBlank(avatar)) {
					UserAPI userAPI = new UserAPI(getContext());
					HttpParam hp = userAPI.getHttpParam();
					hp.add("a", "UpdateUserInfo");
					hp.add("avatar", avatar);
					// Set locally before the server confirms; tsUpdateUserInfo restores the
					// CacheMe copy if the update fails.
					nowUser.setAvatar(avatar);
					userAPI.UpdateUserInfo(hp, this);
				}
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	@ClickMethod(R.id.rl_me_info_name)
	protected void clickName(View view) {
		openAct(ActSettingNickname.class);
		animTranslateRightIn();
	}

	@ClickMethod(R.id.rl_me_info_account)
	protected void clickAccount(View view) {
		// The login-name screen opens only when getIsInitUsername is "1"; any other value shows a
		// toast instead.
		if(nowUser.getIsInitUsername().equals("1")){
		openActForResult(ActSettingLoginName.class, RequestCode.SET_USERNAME);
		animTranslateRightIn();
		}else{
		toast(R.string.toast_more_have_login_name);
		}
	}

	@ClickMethod(R.id.rl_me_info_sex)
	protected void clickSex(View view) {
		openAct(ActSettingGender.class);
		animTranslateRightIn();
	}

	@ClickMethod(R.id.rl_me_info_birthday)
	protected void clickBirthday(View view) {
		openAct(ActSettingBirthday.class);
		animTranslateRightIn();
	}

	@ClickMethod(R.id.rl_me_info_area)
	protected void clickArea(View view) {
		if(!hasNet()){
			toastNoNet();
		}else{
		openAct(ActSettingPosition.class);
		animTranslateRightIn();
		}
	}

	@ClickMethod(R.id.rl_me_info_calendar)
	protected void clickCalendar(View view) {
		try {
			openAct(ActMyOccasion.class);
			animTranslateRightIn();
		} catch (Exception e) {
			exception(e);
		}
	}

	@ClickMethod(R.id.rl_me_info_like)
	protected void clickLike(View view) {
		// Only the id is filled in; ActUserFav receives this user together with from = 1.
		User user = new User();
		user.setUid(nowUser.getId());
		Intent intent = new Intent(getApplicationContext(), ActUserFav.class);
		intent.putExtra(IntentExtraType.user.name(), user);
		intent.putExtra("from", 1);
        openAct(intent);
	}

	@ClickMethod(R.id.rl_me_info_me)
	protected void clickMe(View view) {
		User user = new User();
		user.setUid(nowUser.getId());
		user.setCustomBg(nowUser.getCustomBg());
		user.setAvatar(nowUser.getAvatar());
		user.setBirthday(nowUser.getBirthday());
		user.setGender(nowUser.getGender());
		// The nickname fills both the remark name and the nickname.
		user.setRemarkName(nowUser.getNickname());
		user.setNickname(nowUser.getNickname());
		user.setCity(nowUser.getCity());
		user.setProvince(nowUser.getProvince());

		Intent intent = new Intent(getApplicationContext(), ActUserInfo.class);
		intent.putExtra(IntentExtraType.user.name(), user);
		intent.putExtra("from", 1);
        // Opened for a result so that the NEXT branch of onActivityResult reloads nowUser when
        // this screen returns OK.
        openActForResult(intent, RequestCode.NEXT);
	}

	@HttpMethod(TaskType.tsUpdateUserInfo)
	protected void tsUpdateUserInfo(HttpTask task) {
		// CacheMe supplies the copy that is restored when the update is rejected or its reply
		// can't be parsed.
		CacheMe cacheMe = new CacheMe(getContext());
		try {
			JSONObject jo = new JSONObject(task.getData());
			if (backResult(jo)) {
				toast(getString(R.string.save_success));
			} else {
				nowUser = cacheMe.getMe();
				toast(backMessage(jo));
			}
			// Runs on both success and rejection, storing either the updated nowUser or the
			// restored cache copy.
			ManageMe.setMe(getContext(), nowUser);
		} catch (Exception e) {
			exception(e);
			nowUser = cacheMe.getMe();
			ManageMe.setMe(getContext(), nowUser);
		}
	}
}

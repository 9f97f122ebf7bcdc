/*
 * An Android profile screen for the signed-in user. It shows nickname, gender, city, birthday and
 * avatar, and opens a separate screen for editing each field. To change the avatar, a dialog
 * offers the camera or the gallery. A camera photo is saved to mCurrentPhotoFile and then sent to
 * a crop activity. Both the crop and gallery paths come back as PHOTO_PICKED_WITH_DATA, where the
 * bitmap is written to myAvatar.jpg, shown and uploaded through ImageAPI. tsUploadImage then sends
 * UpdateUserInfo with the returned image name, and tsUpdateUserInfo either keeps nowUser or falls
 * back to the CacheMe copy before handing it to ManageMe.setMe.
 */
package com.dalribex.ui.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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
import com.dalribex.cache.CacheMe;
import com.dalribex.enums.RequestCode;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpParam;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.manage.ManageApp;
import com.dalribex.manage.ManageMe;
import com.dalribex.ui.R;
import com.dalribex.utils.ImageUtils;
import com.dalribex.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 更多-用户信息设置
 *
 */
public class ActSettingUser extends BaseAct {

	/**
	 * Reloaded from ManageMe on each onStartAct. tsUploadImage changes its avatar before the
	 * server confirms, and tsUpdateUserInfo may replace it with the cached copy.
	 */
	private Me nowUser;
	/**
	 * Set by getPicFromCapture before the camera starts, so the CAMERA_WITH_DATA result knows
	 * which file to crop. It is later reused as the myAvatar.jpg upload file.
	 */
	private File mCurrentPhotoFile;

	/**
	 * Evaluated once, when the class loads.
	 */
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");

	@InjectView(R.id.setting_uf_iv_avatar)
	private ImageView avatarIv;
	@InjectView(R.id.setting_uf_username_et)
	private TextView usernameTv;
	@InjectView(R.id.setting_uf_gender_tv)
	private TextView genderTv;
	@InjectView(R.id.setting_uf_tv_place)
	private TextView placeTv;
	@InjectView(R.id.setting_uf_tv_birth)
	private TextView birthTv;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.setting_user_info);
		initView();
	}

	@Override
	public void onStartAct() {
		super.onStartAct();
		// Reading here rather than in onCreateAct lets changes made in the editing screens show on
		// return.
		nowUser = ManageMe.getMe(getContext());
		setText(usernameTv, nowUser.getNickname());
		setText(genderTv, nowUser.getGenderStr(getContext()));
		setText(placeTv, nowUser.getCity());
		setText(birthTv, nowUser.getBirthday());
		setImageView(avatarIv, nowUser.getAvatar(), R.drawable.icon_male);
	}

	private void initView() {
		setTitle(getString(R.string.setting_user_info_title));
		setTitleLeft(R.drawable.icon_title_back);
		viewGone(R.id.title_ib_right);
	}

	@ClickMethod(R.id.title_ib_Left)
	protected void clickBack(View view) {
		closeAct();
	}

	@ClickMethod(R.id.setting_uf_rl_avatar)
	protected void clickAvatar(View view) {
		// The chosen picture is uploaded straight away, so the dialog is only offered with a
		// network connection.
		if (!hasNet()) {
			toastNoNet();
		} else {
			new AlertDialog.Builder(this).setTitle(R.string.select_photo)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setItems(new String[] { getString(R.string.take_picture),
							getString(R.string.select_from_gellery) },
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// which follows the order of the items array: 0 is the camera
									// entry and 1 is the gallery entry.
									switch (which) {
									case 0:
										getPicFromCapture();
										break;
									case 1:
										getPicFromContent();
										break;
									default:
										break;
									}
								}
							}).setNegativeButton(R.string.quxiao, null).show();
		}
	}

	/**
	 * The method will be called when an activity you launched exits,giving you
	 * the requestCode you started it with, the resultCode it returned, and any
	 * additional data from it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, leaving mCurrentPhotoFile unchanged.
		if (resultCode == resultOk()) {

			switch (requestCode(requestCode)) {
			// The camera wrote its photo into mCurrentPhotoFile through EXTRA_OUTPUT. The crop
			// result comes back under PHOTO_PICKED_WITH_DATA, so it joins the gallery branch
			// below.
			case CAMERA_WITH_DATA:

				doCropPhoto(mCurrentPhotoFile);
				break;

			case PHOTO_PICKED_WITH_DATA:
				// Because the pick and crop intents set "return-data" to true, the cropped bitmap
				// arrives in the "data" extra, or a gallery that ignores it returns a URI.
				Bitmap myBitmap = ImageUtils.getPickedBitmap(this, data);
				if (myBitmap == null) {
					toast(getString(R.string.pic_upload_fail));
					break;
				}
				Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
				// 100 is the highest JPEG quality, the least lossy setting.
				int quality = 100;
				OutputStream stream = null;
				// A fixed name, so each new avatar overwrites the previous file. A null return
				// from createFile means the file could not be created.
				mCurrentPhotoFile = createFile(
						ManageApp.getImageFileDir(getContext()),
						"myAvatar.jpg");
				try {
					if (mCurrentPhotoFile != null) {
						stream = new FileOutputStream(mCurrentPhotoFile);
					} else {
						toast(getString(R.string.pic_upload_fail));
						break;
					}
				} catch (Exception e) {
					exception(e);
					toast(getString(R.string.pic_upload_fail));
					break;
				}
				// The file is written before uploadImage so the upload sends the new picture.
				myBitmap.compress(format, quality, stream);
				avatarIv.setImageBitmap(myBitmap);
				new ImageAPI(getContext()).uploadImage(mCurrentPhotoFile, this);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Creates any missing directories and the file if it is absent, returning an existing file as
	 * it is. Null comes back only when createNewFile throws, for example when the directory could
	 * not be made.
	 */
	private File createFile(String fileDir, String fileS) {
		File file = null;
		File dir;
		dir = new File(fileDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		file = new File(dir, fileS);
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
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// mkdir creates only the last level, Camera, so DCIM must already exist.
			PHOTO_DIR.mkdir();
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri uri = Uri.fromFile(mCurrentPhotoFile);
			uri.toString();

			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
			openActForResult(intent, RequestCode.CAMERA_WITH_DATA);
		} else {
			toast("没有sd卡");
		}
	}

	/**
	 * The quoted 'IMG' is a literal, giving IMG_ followed by an eight-digit date, an underscore
	 * and a six-digit time, plus .jpg. Two captures within the same second get the same name.
	 */
	private String getPhotoFileName() {

		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Any exception while building or launching the crop intent is reported as an upload failure.
	 */
	protected void doCropPhoto(File f) {
		try {
			Intent intent = getCropImageIntent(Uri.fromFile(f));
			openActForResult(intent, RequestCode.PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			toast(getString(R.string.pic_upload_fail));
		}
	}

	/**
	 * Constructs an intent for image cropping. 调用图片剪辑程序
	 */
	public static Intent getCropImageIntent(Uri photoUri) {
		// aspectX/aspectY 1:1 and a 200×200 output give a small square avatar. return-data asks
		// for the bitmap in the result extras.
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
			Intent intent = getPhotoPickIntent();
			openActForResult(intent, RequestCode.PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			toast(getString(R.string.pic_upload_fail));
		}
	}

	/**
	 * Constructs an intent for picking an image, cropped to a square.
	 */
	public static Intent getPhotoPickIntent() {
		// The same crop extras are added to the picker, so a gallery that honours them returns an
		// already cropped square.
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

	/**
	 * 头像上传成功后,更新用户信息接口,相应字段进行操作
	 * 
	 * @param task
	 */
	@HttpMethod(TaskType.tsUploadImage)
	protected void tsUploadImage(HttpTask task) {
		try {
			// On success the first element of the data array is taken as the stored image name.
			JSONObject jo = new JSONObject(task.getData());
			if (backResult(jo)) {
				String imgName = backDataArray(jo).getString(0);
				if (StringUtils.isNotBlank(imgName)) {
					UserAPI userAPI = new UserAPI(getContext());
					HttpParam hp = userAPI.getHttpParam();
					hp.add("a", "UpdateUserInfo");
					hp.add("avatar", imgName);
					// The local avatar is set before the update is confirmed. tsUpdateUserInfo
					// restores the cached user if the update fails.
					nowUser.setAvatar(imgName);
					userAPI.UpdateUserInfo(hp, ActSettingUser.this);
				}
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	@ClickMethod(R.id.setting_user_info_ll_nickname)
	protected void clickNickname(View view) {
		openAct(ActSettingNickname.class);
		animTranslateRightIn();
	}
	
	@ClickMethod(R.id.setting_user_info_ll_birthday)
	protected void clickBirthday(View view) {
		openAct(ActSettingBirthday.class);
		animTranslateRightIn();
	}

	@ClickMethod(R.id.setting_user_info_ll_position)
	protected void clickPosition(View view) {
		// Unlike the other editing screens, the position screen is only opened with a network
		// connection.
		if (!hasNet()) {
			toastNoNet();
		} else {
			openAct(ActSettingPosition.class);
			animTranslateRightIn();
		}
	}

	@ClickMethod(R.id.setting_uf_ll_goodday)
	protected void clickOccasion(View view) {
		// Only this navigation is wrapped in try/catch; the others let exceptions propagate.
		try {
			openAct(ActMyOccasion.class);
			animTranslateRightIn();
		} catch (Exception e) {
			exception(e);
		}
	}

	@ClickMethod(R.id.setting_uf_ll_like)
	protected void clickFav(View view) {
		openAct(ActMyFav.class);
		animTranslateRightIn();
	}

	@ClickMethod(R.id.setting_user_info_ll_gender)
	protected void clickGender(View view) {
		openAct(ActSettingGender.class);
		animTranslateRightIn();
	}

	/**
	 * 更新个人信息
	 * 
	 * @param task
	 */
	@HttpMethod(TaskType.tsUpdateUserInfo)
	protected void tsUpdateUserInfo(HttpTask task) {
		CacheMe cacheMe = new CacheMe(getContext());
		JSONObject jo;
		try {
			jo = new JSONObject(task.getData());
			if (backResult(jo)) {
				toast(getString(R.string.save_success));
			} else {
				// On a failed update, nowUser reverts to the cached user, dropping the avatar set
				// in tsUploadImage. setMe runs in either case.
				nowUser = cacheMe.getMe();
				toast(backMessage(jo));
			}
			ManageMe.setMe(getContext(), nowUser);
		} catch (Exception e) {
			exception(e);
			// A response that fails to parse is treated like a failed update and also reverts to
			// the cached user.
			nowUser = cacheMe.getMe();
			ManageMe.setMe(getContext(), nowUser);
		}
	}
}

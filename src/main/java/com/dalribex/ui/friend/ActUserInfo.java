/*
 * Shows one user's profile from the User extra and opens the favourites, occasions, brands,
 * settings or messaging screens on tap. For the signed-in user opened with from equal to 1,
 * tapping the avatar starts a camera-or-gallery flow. A camera shot is cropped first, then the
 * bitmap is saved to myBg.jpg, shown as the background and uploaded through ImageAPI. The upload
 * reply stores the new background address on the signed-in user. The settings screen's result
 * either updates the remark name or closes this screen.
 */
package com.dalribex.ui.friend;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import com.dalribex.base.BaseAct;
import com.dalribex.bean.OrderV2;
import com.dalribex.bean.User;
import com.dalribex.enums.ActionType;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.RequestCode;
import com.dalribex.enums.TaskType;
import com.dalribex.enums.UmengEventType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.http.net.Image;
import com.dalribex.http.net.ImageLoader;
import com.dalribex.manage.ManageApp;
import com.dalribex.manage.ManageMe;
import com.dalribex.ui.R;
import com.dalribex.ui.card.ActCardPageFriend;
import com.dalribex.ui.more.ActMyOccasion;
import com.dalribex.utils.ImageUtils;
import com.dalribex.utils.StringUtils;
import com.dalribex.view.RoundImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ActUserInfo extends BaseAct {
	private User user;
	@InjectView(R.id.tv_user_info_name)
	private TextView tv_user_info_name;
	@InjectView(R.id.iv_user_info_sex)
	private ImageView iv_user_info_sex;
	@InjectView(R.id.tv_user_info_birthday)
	private TextView tv_user_info_birthday;
	@InjectView(R.id.tv_user_info_area)
	private TextView tv_user_info_area;
	@InjectView(R.id.iv_user_info_bg)
	private ImageView iv_user_info_bg;
	@InjectView(R.id.iv_user_info_avatar)
	private RoundImageView iv_user_info_avatar;
	/**
	 * Holds the from extra, or -1 when it is absent; clickAvatar acts only when it is 1.
	 */
	private int from;

	@Override
	public void onCreateAct(Bundle bundle) {
		super.onCreateAct(bundle);
		setLayout(R.layout.user_info);
		setTitleRight(R.drawable.btn_top_bar_edit);

		Intent intent = getIntent();
		user = (User) intent.getSerializableExtra(IntentExtraType.user.name());
		from = intent.getIntExtra("from", -1);
		
		setImageView(iv_user_info_bg, user.getCustomBg(), 0);
		String url = user.getAvatar();
		if (StringUtils.isNotBlank(url)) {
			// Only the last path segment is URL-encoded, so the slashes before it stay intact.
			// Example: a URL ending in /a/b c.jpg keeps its prefix up to /a/ and ends in b+c.jpg,
			// because URLEncoder turns a space into a plus.
			String[] args = url.split("/");
			String filename = args[args.length - 1];
			url = url.substring(0, url.length() - filename.length());
			try {
				url += URLEncoder.encode(filename, "utf-8");
			} catch (UnsupportedEncodingException e) {
				url += filename;
				exception(e);
			}
			ImageLoader asyncImageLoader = new ImageLoader();
			Drawable cacheImage = asyncImageLoader.loadDrawable(getContext(), new Image(url),
					new ImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							if (imageDrawable != null)
								iv_user_info_avatar.setImageDrawable(imageDrawable);
							else
								iv_user_info_avatar.setImageResource(R.drawable.icon_male);
						}
					});
			// A non-null return is shown at once; otherwise the male icon stands in until the
			// callback supplies the image. The callback falls back to the same icon when it
			// receives null.
			if (cacheImage != null)
				iv_user_info_avatar.setImageDrawable(cacheImage);
			else
				iv_user_info_avatar.setImageResource(R.drawable.icon_male);
		} else
			iv_user_info_avatar.setImageResource(R.drawable.icon_male);
		// Gender 0 selects the female icon; every other value shows the male icon.
		if (user.getGender() == 0)
			iv_user_info_sex.setBackgroundResource(R.drawable.icon_user_female);
		else
			iv_user_info_sex.setBackgroundResource(R.drawable.icon_user_male);

		setText(tv_user_info_name, user.getRemarkName());
		setTitle(user.getNickname());
		setText(tv_user_info_birthday, user.getBirthday());
		setText(tv_user_info_area, user.getProvince() + "-" + user.getCity());
		
		// 查看的是自己的主页或是假账号，不显示私信和设置按钮				
		if(user.getUid() == ManageMe.getMe(getContext()).getId()
				|| user.getUid() == 0){
			viewGone(R.id.btn_user_info_send);
			viewGone(R.id.title_ib_right);
		}
	}

	@ClickMethod(R.id.title_ib_Left)
	protected void clickBack(View v) {
		closeAct();
	}

	@ClickMethod(R.id.title_ib_right)
	protected void clickSetting(View v) {
		Intent intent = new Intent(this, ActUserInfoSetting.class);
		intent.putExtra(IntentExtraType.user.name(), user);
		// The settings screen answers under RequestCode.USER, and onActivityResult reads its
		// action from the user extra.
		openActForResult(intent, RequestCode.USER);
	}

	@ClickMethod(R.id.rl_user_info_like)
	protected void clickLike(View v) {
		Intent intent = new Intent(this, ActUserFav.class);
		intent.putExtra(IntentExtraType.user.name(), user);
		openAct(intent);
	}

	@ClickMethod(R.id.rl_user_info_occasion)
	protected void clickCalendar(View v) {
		Intent intent = new Intent(this, ActMyOccasion.class);
		intent.putExtra(IntentExtraType.user.name(), user);
		openAct(intent);
	}

	@ClickMethod(R.id.rl_user_info_brand)
	protected void clickBrand(View v) {
		Intent intent = new Intent(this, ActUserBrand.class);
		intent.putExtra(IntentExtraType.user.name(), user);
		openAct(intent);
	}
	
	@ClickMethod(R.id.btn_user_info_send)
	protected void clickSend(View v) {
		MobclickAgent.onEvent(getContext(),UmengEventType.btn_friend_info_send.name());
		OrderV2 order = new OrderV2();
		order.setUser(user.getUid()+"");
		order.setUserAvatar(user.getAvatar());
		order.setUserNickname(user.getRemarkName());

		Intent intent = new Intent(this, ActCardPageFriend.class);
		intent.putExtra(IntentExtraType.order.name(), order);
		openAct(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == resultOk()) {
			if (requestCode == RequestCode.USER.ordinal()) {
				// The int extra is used as an index into ActionType.values(). Only update and
				// delete are handled; any other constant does nothing.
				switch (ActionType.values()[data.getIntExtra(IntentExtraType.user.name(), -1)]) {
				case update:
					String remarkName = data.getStringExtra("remarkName");
					// A null or empty remark name shows the nickname but leaves the remark name
					// stored on user unchanged.
					if (remarkName == null || remarkName.equals("")) {
						setText(tv_user_info_name, user.getNickname());
					} else {
						user.setRemarkName(remarkName);
						setText(tv_user_info_name, remarkName);
					}
					user.setMemorialdayShield(data.getIntExtra("ca", 0));
					// Sets this screen's own result to OK, so the screen that opened it gets an OK
					// result after an update.
					setResult(resultOk());
					break;
				case delete:
					// A delete closes this screen with an OK result as well.
					closeActForResultOk();
					break;
				}
			} else
				switch (requestCode(requestCode)) {
				case CAMERA_WITH_DATA:
					// The camera wrote its picture to mCurrentPhotoFile, set in getPicFromCapture.
					// The picture is now sent to the cropper, whose result returns under
					// PHOTO_PICKED_WITH_DATA, the same code the gallery pick uses.
					doCropPhoto(mCurrentPhotoFile);
					break;
				case PHOTO_PICKED_WITH_DATA:
					// The bitmap arrives inline because both the crop and pick intents request
					// return-data, or as a URI from a gallery that ignores it.
					Bitmap myBitmap = ImageUtils.getPickedBitmap(this, data);
					if (myBitmap == null) {
						toast(getString(R.string.pic_upload_fail));
						break;
					}
					Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
					int quality = 100;
					OutputStream stream = null;
					// mCurrentPhotoFile is pointed at myBg.jpg in the app image folder.
					// FileOutputStream truncates an existing file, so each new pick replaces the
					// last saved background.
					mCurrentPhotoFile = createFile(ManageApp.getImageFileDir(getContext()), "myBg.jpg");
					try {
						if (mCurrentPhotoFile == null) {
							toast(getString(R.string.pic_upload_fail));
							break;
						}
						stream = new FileOutputStream(mCurrentPhotoFile);
					} catch (Exception e) {
						exception(e);
						toast(getString(R.string.pic_upload_fail));
						break;
					}
					myBitmap.compress(format, quality, stream);

					// The background is shown from the local bitmap right away; the server reply
					// only updates the stored address.
					BitmapDrawable bd = new BitmapDrawable(myBitmap);
					iv_user_info_bg.setBackgroundDrawable(bd);
					
					new ImageAPI(getContext()).uploadBG(mCurrentPhotoFile, this);
					break;
				}
		}
	}

	/* 自定义背景 */
	@ClickMethod(R.id.iv_user_info_avatar)
	protected void clickAvatar(View v) {
		// The tap is ignored unless this is the signed-in user's own profile opened with from
		// equal to 1.
		if (user.getUid() != ManageMe.getMe(getContext()).getId() || from!=1) {
			return;
		}
		
		if (!hasNet()) {
			toastNoNet();
			return;
		}

		new AlertDialog.Builder(this)
				.setTitle(R.string.select_photo)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setItems(
						new String[] { getString(R.string.take_picture),
								getString(R.string.select_from_gellery) },
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								// Index 0 takes a picture and index 1 picks from the gallery,
								// matching the order of the string array above.
								switch (which) {
								case 0:
									getPicFromCapture();
									break;
								case 1:
									getPicFromContent();
									break;
								}
							}
						}).setNegativeButton(R.string.quxiao, null).show();
	}

	// 根据文件夹和文件名创建文件
	private File createFile(String folderPath, String fileName) {
		// Missing folders are created first, and an existing file is reused as it is. Null comes
		// back only when createNewFile throws, and the caller then reports a failed upload.
		File destDir = new File(folderPath);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		File file = new File(destDir, fileName);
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

	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory()
			+ "/DCIM/Camera");

	private File mCurrentPhotoFile;

	// 从相机获取图片
	private void getPicFromCapture() {
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			toast("没有sd卡");
			return;
		}
		// mkdir returns false and changes nothing when the folder already exists.
		PHOTO_DIR.mkdir(); // 创建照片的存储目录
		mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName()); // 给新照的照片文件命名
		final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		Uri uri = Uri.fromFile(mCurrentPhotoFile);
		uri.toString();
		// EXTRA_OUTPUT tells the camera app to write the picture to mCurrentPhotoFile, the file
		// the CAMERA_WITH_DATA branch crops.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
		openActForResult(intent, RequestCode.CAMERA_WITH_DATA);
	}

	// 使用系统当前日期加以调整作为照片的名称
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal text, followed by the date and the time to the second. Two
		// captures within the same second therefore get the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 剪切图片
	 * 
	 * @param f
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
	 * Constructs an intent for image cropping. 调用系统的裁剪功能
	 */
	public static Intent getCropImageIntent(Uri photoUri) {
		// Requests a square crop scaled to 200 by 200 pixels. return-data asks for the cropped
		// bitmap to come back inside the result intent.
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

	// 请求Gallery程序
	private void getPicFromContent() {
		try {
			Intent intent = getPhotoPickIntent();
			openActForResult(intent, RequestCode.PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			toast(getString(R.string.pic_upload_fail));
		}
	}

	// 调用系统裁剪功能
	public static Intent getPhotoPickIntent() {
		// Attaches the same crop extras to a content pick, so a gallery that honours them returns
		// a cropped 200 by 200 bitmap.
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

	@HttpMethod(TaskType.tsUploadImageBG)
	protected void tsUploadImageBG(HttpTask task) {
		try {
			JSONObject jo = new JSONObject(task.getData());
			if (backResult(jo)) {
				// The new background address is the first element of the reply's data array. A
				// blank value or a failed result leaves the stored background and this screen's
				// result unchanged.
				String avatar = backDataArray(jo).getString(0);
				if (StringUtils.isNotBlank(avatar)) {
					ManageMe.getMe(getContext()).setCustomBg(avatar);
					setResult(resultOk());
				}
			}
		} catch (Exception e) {
			exception(e);
		}
	}
}

/*
 * Runs the first registration screen: the user enters a phone number and password, may pick an
 * avatar and a birthday, then confirms sending a verification code. The text watchers keep two
 * flags that together enable the next button. An avatar from the camera is first written to a file
 * and then cropped; the cropped result and a gallery pick both come back under
 * PHOTO_PICKED_WITH_DATA, where the bitmap is saved, shown and uploaded, and tsUploadImage stores
 * the returned value. Confirming writes phone and password into the shared bean and calls
 * registerPhone, whose reply in tsRegisterPhone either opens ActRegisterThird or shows the server
 * message.
 */
package com.dalribex.ui.passport;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.ImageAPI;
import com.dalribex.api.PassportAPI;
import com.dalribex.bean.Register;
import com.dalribex.enums.RequestCode;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.manage.ManageApp;
import com.dalribex.ui.R;
import com.dalribex.utils.DateUtilsNew;
import com.dalribex.utils.ImageUtils;
import com.dalribex.utils.StringUtils;
import com.dalribex.view.RoundImageView;
import com.dalribex.view.wheelview.ArrayWheelAdapter;
import com.dalribex.view.wheelview.OnWheelChangedListener;
import com.dalribex.view.wheelview.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ActRegisterFirst extends ActRegisterBase {
	/**
	 * Camera photos are written here; getPicFromCapture calls mkdir rather than mkdirs, so only
	 * the last directory level is ever created.
	 */
	private final static File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");

	@InjectView(R.id.register_second_et_phone)
	private EditText phoneEt;
	@InjectView(R.id.register_second_et_name)
	private EditText nameEt;
	@InjectView(R.id.register_second_et_password)
	private EditText passwordET;
	/** 生日选择 */
	@InjectView(value = R.id.register_first_tv_birth)
	private TextView birthTv;
	@InjectView(value = R.id.register_first_iv_birth_hide)
	private ImageView birthHideIv;
	@InjectView(value = R.id.register_first_ll_wheel_date)
	private LinearLayout dateWheelLl;
	@InjectView(value = R.id.register_first_wv_year)
	private WheelView yearWv;
	@InjectView(value = R.id.register_first_wv_month)
	private WheelView monthWv;
	@InjectView(value = R.id.register_first_wv_day)
	private WheelView dayWv;
	@InjectView(R.id.register_first_tv_next)
	private TextView register_first_tv_next;
	@InjectView(R.id.register_first_ibtn_avatar)
	private RoundImageView avatarIv;
	@InjectView(R.id.register_first_ll_birth)
	private LinearLayout register_first_ll_birth;
	@InjectView(R.id.register_second_tv_yinsi)
	private TextView yinsiTv;
	
	/**
	 * Set once, on the first tap on the birthday row, just before the wheels get their adapters;
	 * clickBirthHideIv checks it so it does not refresh the birthday text before any wheel has
	 * data.
	 */
	private boolean isInitDate;
	private int visibleItems = 5; //选择器显示的选项个数
	/**
	 * When true, getYmd leaves out the year; it starts false and is flipped only by
	 * clickBirthHideIv.
	 */
	private Boolean birthHideFlag = false;
	private boolean initBirthTv = false;
	/**
	 * These are positions in the wheel adapters, not date values; the current* fields below start
	 * from them and follow the wheels as they turn.
	 */
	private int initYearItem = 74; //初始化中间年的位置
	private int initMonthItem = 3;
	private int initDayItem = 8;
	private int currentYearItem = initYearItem;
	private int currentMonthItem = initMonthItem;
	private int currentDayItem = initDayItem;
	private boolean nameDone;
	private boolean passwordDone;
	private File mCurrentPhotoFile;
	private String imageUrl;
	private boolean phoneDone;
	/**
	 * Held from the moment the request is sent in clickNext until tsRegisterPhone cancels it.
	 */
	private AlertDialog JDdialog;
	private boolean birthdayDone;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.register_first);
		
		yinsiTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		yinsiTv.setText(R.string.register_secode_yinsi);
		
		// Touching the phone field hides the date wheel; returning false lets the EditText still
		// take focus and place the cursor.
		phoneEt.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(dateWheelLl.isShown()){
					viewGone(dateWheelLl);
				}
				return false;
			}
		});
		phoneEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Counts characters only, so exactly 11 of any kind marks the phone as complete;
				// 10 or 12 leaves it incomplete.
				checkPhone(phoneEt.getText().length() == 11);
			}
		});
		passwordET.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Six or more characters mark the password as complete.
				checkPassword(passwordET.getText().length() >= 6);
			}
		});
	}
	
	private void checkPhone(boolean in) {
		phoneDone = in;
		checkRegisterButton();
	}
	
	private void checkPassword(boolean in) {
		passwordDone = in;
		checkRegisterButton();
	}
	
	/**
	 * Both watchers end here, so the button always reflects the latest state of both fields; name
	 * and birthday play no part in enabling it.
	 */
	private void checkRegisterButton(){
		if(phoneDone && passwordDone){
			register_first_tv_next.setBackgroundResource(R.drawable.btn_register_green);
			register_first_tv_next.setEnabled(true);
		}else{
			register_first_tv_next.setBackgroundResource(R.drawable.btn_register_gray);
			register_first_tv_next.setEnabled(false);
		}
	}
	
	@ClickMethod(R.id.register_first_ibtn_avatar)
	protected void clickAvatar(View v){
		// Hides the date wheel so it is not left open under the photo dialog.
		viewGone(dateWheelLl);
		new AlertDialog.Builder(ActRegisterFirst.this).setTitle(R.string.select_photo).setIcon(android.R.drawable.ic_dialog_info)
				.setItems(new String[] { getString(R.string.take_picture), getString(R.string.select_from_gellery) },
						new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								// The indexes follow the order of the two item strings: 0 is the
								// camera, 1 the gallery.
								switch (which) {
								case 0:
									getPicFromCapture();
									break;
								case 1:
									getPicFromContent();
									break;
								}
							}
						})
				.setNegativeButton(R.string.quxiao, null).show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled; a cancelled camera, crop or pick leaves the current
		// avatar and imageUrl as they were.
		if (resultCode == resultOk()) {
			switch (requestCode(requestCode)) {
			// The camera returns no bitmap because it wrote to the EXTRA_OUTPUT file, so that file
			// is passed on to cropping, and the crop result returns here as
			// PHOTO_PICKED_WITH_DATA.
			case CAMERA_WITH_DATA:
				doCropPhoto(mCurrentPhotoFile);// 用户点击了从照相机获取
				break;
			// 从相册中去获取
			case PHOTO_PICKED_WITH_DATA:
				// Both intents ask for return-data, so the cropped bitmap is expected in the
				// "data" extra; a gallery that ignores it returns the picture's URI.
				Bitmap myBitmap = ImageUtils.getPickedBitmap(this, data);
				if (myBitmap == null) {
					toast(R.string.pic_upload_fail);
					return;
				}
				Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
				int quality = 100;
				OutputStream stream = null;
				// The bitmap is saved under one fixed name, so each new avatar replaces the
				// previous file, and mCurrentPhotoFile now points at this copy instead of the
				// camera file.
				mCurrentPhotoFile = createFile(ManageApp.getImageFileDir(getContext()), "myAvatar.jpg");
				try {
					if (mCurrentPhotoFile == null) {
						toast(R.string.pic_upload_fail);
						return;
					}
					stream = new FileOutputStream(mCurrentPhotoFile);
				} catch (Exception e) {
					exception(e);
					toast(R.string.pic_upload_fail);
					return;
				}
				myBitmap.compress(format, quality, stream);
				avatarIv.setImageBitmap(myBitmap);
				// Uploads the saved JPEG; the reply arrives in tsUploadImage.
				new ImageAPI(getContext()).uploadImage(mCurrentPhotoFile, this);
				break;
			}
		}
	}
	
	/**
	 * Creates missing parent directories and an empty file if none exists, returns an existing
	 * file unchanged, and returns null when createNewFile throws.
	 */
	private File createFile(String filePath, String fileName) {
		File path = new File(filePath);
		if (!path.exists()) {
			path.mkdirs();
		}
		File file = new File(path, fileName);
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
	// 拍照获取图片
	private void getPicFromCapture() {
		// Without mounted external storage nothing is started and only a toast appears.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			PHOTO_DIR.mkdir();// 创建照片的存储目录
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
			final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri fromFile = Uri.fromFile(mCurrentPhotoFile);
			String scheme = fromFile.toString();
			// With EXTRA_OUTPUT set, the full-size image goes to mCurrentPhotoFile, which
			// onActivityResult then hands to the cropper.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));//输出到什么地方
			openActForResult(intent, RequestCode.CAMERA_WITH_DATA);
		} else {
			toast("没有sd卡");
		}
	}
	
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal, giving IMG_ followed by an eight-digit date, an underscore, a
		// six-digit time and .jpg; with seconds as the finest unit, two captures in the same
		// second get the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	
	protected void doCropPhoto(File f) {
		try {
			Intent intent = getCropImageIntent(Uri.fromFile(f));
			openActForResult(intent, RequestCode.PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			toast(R.string.pic_upload_fail);
		}
	}
	
	/**
	 * Asks for a square 1:1 crop scaled to 200 by 200 pixels; if starting it throws, the catch in
	 * doCropPhoto shows the failure toast.
	 */
	public static Intent getCropImageIntent(Uri photoUri) {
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
		try{
			Intent intent = getPhotoPickIntent();
			openActForResult(intent, RequestCode.PHOTO_PICKED_WITH_DATA);
		}catch(Exception e){
			toast(R.string.pic_upload_fail);
		}
	}
	
	/**
	 * Uses the same crop extras as the crop intent, so a gallery that honours them returns an
	 * already cropped square bitmap.
	 */
	public static Intent getPhotoPickIntent() {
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
	protected void tsUploadImage(final HttpTask task) {
		// Each finished upload overwrites the stored value with the response data as it is.
		imageUrl = task.getData();
	}
	
	@ClickMethod(R.id.register_first_ll_birth)
	protected void clickBirth(View v) {
		// The keyboard is hidden only when the wheel is about to appear, not when it is being
		// closed.
		if(!dateWheelLl.isShown()){
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
		viewShowOrHidden(dateWheelLl);
		// The wheels are filled once, on the first tap, after the panel has been made visible.
		if(!isInitDate){
			isInitDate = !isInitDate;
			initWheelDate();
		}
	}
	
	/**
	 * The year wheel is set up first because the month listener and the year listener read the
	 * current year through getWvItem(yearWv); the first day list is built straight from
	 * yeayArray[initYearItem] and initMonthItem.
	 */
	private void initWheelDate() {
		yearWv.setVisibleItems(visibleItems);
		monthWv.setVisibleItems(visibleItems);
		dayWv.setVisibleItems(visibleItems);
		
		String[] yeayArray = DateUtilsNew.getYearArray();
		
		yearWv.setAdapter(new ArrayWheelAdapter<String>(yeayArray));
		yearWv.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// A year change rebuilds the day list only while the month wheel is at index 1, so
				// that is the only month whose day count is treated as depending on the year.
				if (currentMonthItem == 1) {
					String nowYear = getWvItem(yearWv);
					String[] dayArray = DateUtilsNew.getDayArray(nowYear, currentMonthItem);
					dayWv.setAdapter(new ArrayWheelAdapter<String>(dayArray));
					// Clamps the remembered day to the new list, e.g. position 30 with a 28-entry
					// list becomes 27.
					if (currentDayItem >= dayArray.length) {
						currentDayItem = dayArray.length - 1;
					}
					dayWv.setCurrentItem(currentDayItem);
				}
				currentYearItem = newValue;
				setBirthTv();
			}
		});
		yearWv.setCurrentItem(initYearItem);
		
		monthWv.setAdapter(new ArrayWheelAdapter<String>(DateUtilsNew.getMonthArray()));
		monthWv.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String nowYear = getWvItem(yearWv);
				// Uses newValue because currentMonthItem is updated only after the day list has
				// been rebuilt.
				String[] dayArray = DateUtilsNew.getDayArray(nowYear, newValue);
				dayWv.setAdapter(new ArrayWheelAdapter<String>(dayArray));
				if (currentDayItem >= dayArray.length) {
					currentDayItem = dayArray.length - 1;
				}
				dayWv.setCurrentItem(currentDayItem);
				currentMonthItem = newValue;
				setBirthTv();
			}
		});
		monthWv.setCurrentItem(initMonthItem);
		
		dayWv.setAdapter(new ArrayWheelAdapter<String>(DateUtilsNew.getDayArray(yeayArray[initYearItem], initMonthItem)));
		dayWv.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				currentDayItem = newValue;
				setBirthTv();
			}
		});
		dayWv.setCurrentItem(initDayItem);
	}
	
	private void setBirthTv(){
		// The first wheel change turns the text black once; before that it keeps the color set in
		// the layout.
		if(!initBirthTv){
			initBirthTv = true;
			birthTv.setTextColor(Color.BLACK);
		}
		setText(birthTv, getYmd());
	}
	
	@ClickMethod(R.id.register_first_iv_birth_hide)
	protected void clickBirthHideIv(View v){
		if(birthHideFlag){
			birthHideIv.setBackgroundResource(R.drawable.icon_register_unchoose);
		}else{
			birthHideIv.setBackgroundResource(R.drawable.icon_register_choose);
		}
		// The icon is chosen from the old value before the flip, so the choose icon appears when
		// hiding turns on.
		birthHideFlag = !birthHideFlag;
		if(isInitDate){
			setText(birthTv, getYmd());
		}
	}
	
	private String getYmd(){
		// With wheel items A, B and C, a hidden year gives "B-C" and a shown year gives "A-B-C".
		return birthHideFlag? new StringBuilder().append(getWvItem(monthWv)).append("-").append(getWvItem(dayWv)).toString():
							  new StringBuilder().append(getWvItem(yearWv)).append("-").append(getWvItem(monthWv)).append("-").append(getWvItem(dayWv)).toString();
	}
	
	private String getUploadYmd(){
		// Joins the three items with no separators, e.g. A, B, C gives "ABC".
		return new StringBuilder().append(getWvItem(yearWv)).append(getWvItem(monthWv)).append(getWvItem(dayWv)).toString();
	}
	
	private String getWvItem(WheelView wv){
		// Returns an empty string when the wheel has no adapter yet or the lookup throws.
		String s = "";
		try{
			s= wv.getAdapter().getItem(wv.getCurrentItem());
		}catch(Exception e){}
		return s;
	}
	
	@ClickMethod(R.id.register_first_ib_back)
	protected void clickReturn(View v){
		closeAct();
		animTranslateLeftIn();
	}
	
	@ClickMethod(R.id.register_first_tv_next)
	protected void clickNext(View v){
		try{
			final String phone = phoneEt.getText().toString();
			// Rejects fewer than 11 characters; the button itself is enabled only at exactly 11.
			if(StringUtils.isEmpty(phone) || phone.length() < 11
					){
				toast(R.string.register_second_please_input_phone);
				return;
			}
			final String password = passwordET.getText().toString();
			if(StringUtils.isEmpty(password)){
				toast(R.string.register_second_please_input_psw);
				return;
			}
			if(password.length() < 6){
				toast(R.string.register_second_please_input_psw_len);
				return;
			}
			new AlertDialog.Builder(this).setTitle("提示").setMessage("发送验证码至"+phone).setPositiveButton("确认", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The bean comes from the base class, so the values set here are stored back
					// with setBean before the request is sent.
					Register bean = getBean();
					StringUtils.isNotBlank(imageUrl);
					bean.setPhone(phone);
					bean.setPassword(password);
					setBean(bean);
					// The dialog is kept before the request starts so that tsRegisterPhone can
					// close it when the reply arrives.
					JDdialog = getAlertDialog();
					new PassportAPI(getContext()).registerPhone(bean,ActRegisterFirst.this);
				}
			}).setNegativeButton("取消", null).create().show();
		}catch(Exception e){
			exception(e);
		}
	}
	
	@ClickMethod(R.id.register_second_tv_yinsi)
	protected void clickYinsi(View v){
		openAct(ActYinsi.class);
		animTranslateRightIn();
	}
	
	@HttpMethod(TaskType.tsRegisterPhone)
	protected void tsRegisterPhone(final HttpTask task) {
		try {
			// The reply is parsed as JSON; success opens the third step and shows a toast,
			// otherwise the server's message is shown.
			JSONObject jo = new JSONObject(task.getData());
			boolean backResult = backResult(jo);
			if (backResult) {
				openNextAct(ActRegisterThird.class);
				animTranslateRightIn();
				toast(R.string.register_second_setting_success);
			} else {
				toast(backMessage(jo));
			}
		} catch (Exception e) {
			exception(e);
		}
		// Placed after the try/catch, so the progress dialog is cancelled on success, on failure
		// and on a parse error.
		dialogCancel(JDdialog);
	}
}

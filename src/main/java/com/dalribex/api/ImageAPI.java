/*
 * Builds multipart upload requests for the current user's images and hands them to the inherited
 * doTask. Each public method starts from getParam(true), which sets module "upload" and operation
 * "index". It then adds the action, an image-type tag and the file before dispatching with its own
 * TaskType.
 */
package com.dalribex.api;

import android.content.Context;

import com.dalribex.base.BaseAPI;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpParam;
import com.dalribex.http.callback.HttpCallBack;

import java.io.File;

public class ImageAPI extends BaseAPI {

	// 上传api路径前缀
	protected final String API_SERVER_ = "http://upload.vendor.example";
	protected final String SERVER_URL_PRIX = API_SERVER_ + "/upload.php";
	// 上传module路径
	protected final String METHOD_UPLOAD = "upload";
	// 上传头像路径
	protected final String A_UPLOAD = "Upload";

	// 头像/背景
	protected final String PARAM_IMAGE_TYPE = "type";
	// 图片文件
	protected final String PARAM_UPFILE = "upfile";
	// 头像
	protected final String IMAGE_TYPE_AVATAR = "avatar";
	
	public ImageAPI(Context context) {
		super(context);
	}

	/** 
	 * 
	 *@Description 上传头像 
	 */
	public void uploadImage(File image,
			HttpCallBack callBack) {
		// Passing true creates the HttpParam with its hasFile flag set, which matches the File
		// added to it below.
		HttpParam param = getParam(true);
		param.add("a", A_UPLOAD);
		param.add(PARAM_IMAGE_TYPE, IMAGE_TYPE_AVATAR);
		param.add(PARAM_UPFILE, image);
		// 上传的url特殊，单独拼写
		doTask(TaskType.tsUploadImage, "http://api.vendor.example/upload.php", 1, callBack,
				param, 0);
	}

	/** 
	 * 
	 *@Description 上传背景 
	 */
	public void uploadBG(File image, HttpCallBack callBack) {
		HttpParam param = getParam(true);
		param.add("a", A_UPLOAD);
		// This is the same request as uploadImage except for the type tag "custom_bg" and the
		// TaskType, so background uploads and avatars reach the server and the callback as
		// different tasks.
		param.add(PARAM_IMAGE_TYPE, "custom_bg");
		param.add(PARAM_UPFILE, image);
		doTask(TaskType.tsUploadImageBG, "http://api.vendor.example/upload.php", 1, callBack, param, 0);
	}

	private HttpParam getParam() {
		return getParam(false);
	}

	/**
	 * Shared base for both uploads: hasFile goes straight to the HttpParam constructor, and the m
	 * and o pairs are identical for every image request.
	 */
	private HttpParam getParam(boolean hasFile) {
		HttpParam param = new HttpParam(hasFile);
		param.add("m", METHOD_UPLOAD);
		param.add("o", "index");
		return param;
	}

}

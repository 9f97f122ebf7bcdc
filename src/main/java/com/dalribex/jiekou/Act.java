package com.dalribex.jiekou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalribex.enums.RequestCode;
import com.dalribex.enums.ResultCode;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.http.callback.HttpCallBack;

/**
 * Act接口
 */
public interface Act extends ViewSetting{
	
	/**
	 * 操作Act的接口 设置Act
	 * 
	 * @param act Act接口
	 */
	public void setAct(Act act);
	
	/**
	 * 获取Act的接口
	 * 
	 * @return Act Act接口
	 */
	public Act getAct();

	/**
	 * 获得AlertDialog.Builder
	 * 
	 * @return AlertDialog.Builder
	 */
	public AlertDialog.Builder getAlertDialogBuilder();

	/**
	 * 获得AlertDialog
	 * 
	 * @return AlertDialog
	 */
	public AlertDialog getAlertDialog();

	/**
	 * 判断网络连接状态
	 * 
	 * @return true有网络,false无网络
	 */
	public boolean hasNet();

	/**
	 * 获得当前Activity
	 * 
	 * @return Activity
	 */
	public Activity getActivity();
	
	/**
	 * 获得HttpCallBack对象
	 * 
	 * @return HttpCallBack对象
	 */
	public HttpCallBack getHttpCallBack();

	/**
	 * 获得点击监听
	 * 
	 * @return View.OnClickListener
	 */
	public View.OnClickListener getOnClickListener();

	/**
	 * 提示框
	 * 
	 * @param msg 提示信息
	 */
	public void toast(String msg);

	/**
	 * 提示框
	 * 
	 * @param resId String值的id
	 */
	public void toast(int resId);

	/**
	 * 无网络提示
	 */
	public void toastNoNet();
	
	/**
	 * 返回结果值
	 * 
	 * @return Ok结果码
	 */
	public int resultOk();

	/**
	 * 返回结果值
	 * 
	 * @return Error结果码
	 */
	public int resultError();

	/**
	 * 返回结果值
	 * 
	 * @return Delete结果码
	 */
	public int resultDelete();

	/**
	 * 返回结果值
	 * 
	 * @return Cancel结果码
	 */
	public int resultCancel();
	
	/**
	 * 点击事件
	 * 
	 * @param id 控件ID
	 */
	public void setClick(int id);
	
	/**
	 * 点击事件
	 * 
	 * @param id 控件ID
	 * @param parent 控件的父控件
	 */
	public void setClick(int id, View parent);
	
	/**
	 * 点击事件
	 * 
	 * @param view 控件
	 */
	public void setClick(View view);

	/**
	 * 初始化Activity UI
	 * 
	 * @param savedInstanceState 保存的状态
	 */
	public void onCreateAct(Bundle savedInstanceState);

	/**
	 * 对话框取消返回cancel
	 * 
	 * @param dialog AlertDialog
	 */
	public void dialogCancel(AlertDialog dialog);

	/**
	 * 打开Activity
	 * 
	 * @param _openActClassThatYouWant 新的Activity.class
	 */
	public void openAct(Class _openActClassThatYouWant);

	/**
	 * 打开Activity
	 * 
	 * @param intent Intent
	 */
	public void openAct(Intent intent);

	/**
	 * 等待返回打开Activity
	 * 
	 * @param _openActClassThatYouWant 新的Activity.class
	 * @param requestCode 请求码
	 */
	public void openActForResult(Class _openActClassThatYouWant, int requestCode);

	/**
	 * 等待返回打开Activity
	 * 
	 * @param intent Intent
	 * @param requestCode 请求码
	 */
	public void openActForResult(Intent intent, int requestCode);

	/**
	 * 等待返回打开Activity
	 * 
	 * @param _openActClassThatYouWant 新的Activity.class
	 * @param requestCode 请求码
	 */
	public void openActForResult(Class _openActClassThatYouWant, RequestCode requestCode);

	/**
	 * 等待返回打开Activity
	 * 
	 * @param intent Intent
	 * @param requestCode 请求码
	 */
	public void openActForResult(Intent intent, RequestCode requestCode);

	/**
	 * 关闭Activity
	 */
	public void closeAct();
	
	/**
	 * 关闭Activity<br>
	 * 含有返回值
	 * 
	 * @param resultCode resultCode
	 */
	public void closeAct(int resultCode);
	
	/**
	 * 关闭Activity<br>
	 * 含返回值意向
	 * 
	 * @param resultCode 结果码
	 * @param _data Intent
	 */
	public void closeAct(int resultCode, Intent _data);
	
	/**
	 * 关闭Activity<br>
	 * 等待返回请求OK
	 */
	public void closeActForResultOk();

	/**
	 * 关闭Activity<br>
	 * 等待返回请求OK<br>
	 * 返回Intent
	 */
	public void closeActForResultOk(Intent _data);

	/**
	 * 关闭Activity<br>
	 * 等待返回请求Error
	 */
	public void closeActForResultError();

	/**
	 * 关闭Activity<br>
	 * 等待返回请求Cancel
	 */
	public void closeActForResultCanceled();

	/**
	 * 从布局里拿到按钮
	 * 
	 * @param id 按钮id
	 * @return Button
	 */
	public Button findButtonById(int id);

	/**
	 * 从布局里拿到多选框
	 * 
	 * @param id 多选框id
	 * @return CheckBox
	 */
	public CheckBox findCheckBoxById(int id);

	/**
	 * 从布局里拿到编辑框
	 * 
	 * @param id 编辑框id
	 * @return EditText
	 */
	public EditText findEditTextById(int id);

	/**
	 * 从布局里拿到帧布局
	 * 
	 * @param id 帧布局id
	 * @return FrameLayout
	 */
	public FrameLayout findFrameLayoutById(int id);

	/**
	 * 从视图里拿到图片按钮
	 * 
	 * @param id 图片按钮id
	 * @return ImageButton
	 */
	public ImageButton findImageButtonById(int id);
	
	/**
	 * 从视图里拿到图片
	 * 
	 * @param id 图片id
	 * @return ImageView
	 */
	public ImageView findImageViewById(int id);

	/**
	 * 从布局里拿到线性布局
	 * 
	 * @param id 线性布局id
	 * @return LinearLayout
	 */
	public LinearLayout findLinearLayoutById(int id);

	/**
	 * 从布局里拿到列表控件
	 * 
	 * @param id 列表控件id
	 * @return ListView
	 */
	public ListView findListViewById(int id);

	/**
	 * 从布局里拿到进度条
	 * 
	 * @param id 进度条id
	 * @return ProgressBar
	 */
	public ProgressBar findProgressBarById(int id);

	/**
	 * 从布局里拿出相对布局
	 * 
	 * @param id 相对布局id
	 * @return RelativeLayout
	 */
	public RelativeLayout findRelativeLayoutById(int id);

	/**
	 * 从视图里拿出文本
	 * 
	 * @param id 文本id
	 * @return TextView
	 */
	public TextView findTextViewById(int id);

	/**
	 * 显示View
	 * 
	 * @param id 控件id
	 */
	public void viewShow(int id);

	/**
	 * 隐藏View
	 * 
	 * @param id 控件id
	 */
	public void viewGone(int id);

	/**
	 * 构造layout布局<br>
	 * 系统布局文件或渠道布局文件
	 * 
	 * @param resource 布局文件
	 */
	public void setLayout(int resource);
	
	/**
	 * RequestCode获取
	 * 
	 * @param code requestCode值
	 * @return RequestCode
	 */
	public RequestCode requestCode(int code);

	/**
	 * ResultCode获取
	 * 
	 * @param code resultCode值
	 * @return ResultCode
	 */
	public ResultCode resultCode(int code);
	
	/**
	 * 关闭软键盘
	 * 
	 * @param editText 当前的编辑框
	 */
	public void inputHidden(EditText editText);
	
	/**
	 * 显示软键盘
	 * 
	 * @param editText 当前的编辑框
	 */
	public void inputShow(EditText editText);
	
	/**
	 * 点击事件
	 * 
	 * @param view 被点击的控件
	 */
	public void onClick(View view);
	
	/**
	 * 返回键继续处理<br>
	 * 若返回true消耗事件, 返回false不消耗
	 * 
	 * @param keyCode 返回键码
	 * @param event 事件
	 * @return boolean
	 */
	public boolean onKeyDownBackNormal(int keyCode, KeyEvent event);

	/**
	 * 返回键捕获,退出<br>
	 * 若返回true消耗事件, 返回false不消耗
	 * 
	 * @param keyCode 返回键码
	 * @param event 事件
	 * @return boolean
	 */
	public boolean onKeyDownBackExit(int keyCode, KeyEvent event);
	
	/**
	 * 退出提醒<br>
	 * 是否退出程序
	 */
	public void alertExit();
	
	/**
	 * 动画 渐变
	 */
	public void animAlpha();

	/**
	 * 动画 上移出
	 */
	public void animTranslateTopIn();

	/**
	 * 动画 下移出
	 */
	public void animTranslateBottomIn();

	/**
	 * 动画 左移出
	 */
	public void animTranslateLeftIn();

	/**
	 * 动画 右移出
	 */
	public void animTranslateRightIn();

	/**
	 * 动画 扩大
	 */
	public void animScaleOpen();

	/**
	 * 动画 缩小
	 */
	public void animScaleClose();
	
	/**
	 * HttpCallBack回调处理
	 * 
	 * @param httpTask HttpTask
	 */
	public void callBack(HttpTask httpTask);
	
	/**
	 * activity唯一创建
	 */
	public void onStartAct();
	
	/**
	 * 回到主界面<br>
	 * 不销毁activity
	 */
	public void onStopAct();
	
	/**
	 * 唯一活动完成
	 */
	public void onResumeAct();
	
	/**
	 * 活动失去焦点<br>
	 * 释放资源
	 */
	public void onPauseAct();
	
	/**
	 * 被恢复
	 */
	public void onRestartAct();
	
	/**
	 * activity被摧毁
	 */
	public void onDestroyAct();
	
	/**
	 * 内存被占完清除数据
	 */
	public void onDateClear();
	
	/**
	 * 内存被占完恢复数据
	 */
	public void onDateRecovery();
	
	/**
	 * 设置内容视图<br>
	 * 系统布局文件或渠道布局文件
	 * 
	 * @param layoutId 布局文件
	 */
	public void setContentView(int layoutId);

	/**
	 * 设置内容视图
	 * 
	 * @param layout 视图
	 */
	public void setContentView(View layout);

	/**
	 * 设置内容视图
	 * 
	 * @param layout 视图
	 * @param params ViewGroup.LayoutParams
	 */
	public void setContentView(View layout, ViewGroup.LayoutParams params);
	
}

package com.dalribex.jiekou;

import android.content.Context;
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

/**
 * View设置接口
 */
public interface ViewSetting{

	/**
	 * 控制台打印
	 * 
	 * @param msg 打印信息
	 */
	public void log(String msg);

	/**
	 * 控制台打印对象
	 * 
	 * @param msg 打印信息
	 */
	public void log(Object msg);

	/**
	 * 异常输出
	 * 
	 * @param e Exception
	 */
	public void exception(Exception e);

	/**
	 * 判断是否为空校验
	 * 
	 * @param name 对象名
	 * @param obj 对象
	 */
	public void isNull(String name, Object obj);

	/**
	 * 判断View的状态
	 * 
	 * @param view 布局
	 * @return true 可见，false不可见隐藏或销毁
	 */
	public boolean isVisible(View view);

	/**
	 * 显示View
	 * 
	 * @param id 控件id
	 * @param parent 控件的父控件
	 */
	public void viewShow(int id, View parent);

	/**
	 * 隐藏View
	 * 
	 * @param id 控件id
	 * @param parent 控件的父控件
	 */
	public void viewGone(int id, View parent);

	/**
	 * 显示View
	 * 
	 * @param view 控件
	 */
	public void viewShow(View view);

	/**
	 * 隐藏View
	 * 
	 * @param view 控件
	 */
	public void viewGone(View view);

	/**
	 * 显示或隐藏view
	 * 
	 * @param view 控件
	 */
	public void viewShowOrHidden(View view);

	/**
	 * View显示表示与隐藏表示
	 * 
	 * @param view 控件
	 * @param show 表示
	 * @param hidden 表示
	 */
	public void viewVisible(View view, int show, boolean hidden);

	/**
	 * View显示隐藏表示
	 * 
	 * @param view 控件
	 * @param hiddenValue 隐藏表示
	 */
	public void viewVisible(View view, boolean hiddenValue);
	
	/**
	 * 测量View
	 * 
	 * @param view 控件
	 */
	public void measureView(View view);

	/**
	 * 字段设置
	 * 
	 * @param textView  文本
	 * @param object 要设置的值
	 */
	public void setText(TextView textView, Object object);

	/**
	 * 字段设置
	 * 
	 * @param textView 文本
	 * @param object String值
	 */
	public void setText(TextView textView, String object);
	
	/**
	 * 字段设置
	 * 
	 * @param textView 文本
	 * @param resId 该值必须是String类型的ID
	 */
	public void setText(TextView textView, int resId);

	/**
	 * 调整文本控件适应屏幕大小
	 * 
	 * @param textView TextView
	 */
	public void adjustTextView(TextView textView);

	/**
	 * 设置自适应<br>
	 * 根据设计图的尺寸size，调整彼size在当前手机上对应的值
	 * 
	 * @param size size
	 * @return int
	 */
	public int adjustSize(int size);

	/**
	 * 设置自适应<br>
	 * 根据设计图的尺寸size，调整彼size在当前手机上对应的值
	 * 
	 * @param size size
	 * @return int
	 */
	public int layoutAdjustSize(int size);

	/**
	 * 设置自适应<br>
	 * 根据设计图的尺寸size，调整彼size在当前手机上对应的值
	 * 
	 * @param size size
	 * @return Float
	 */
	public Float layoutAdjustSize(Float size);

	/**
	 * 获得屏幕密度
	 * 
	 * @return float
	 */
	public float getDensity();

	/**
	 * 获取当前屏幕的宽度(单位：px)
	 * 
	 * @return 宽度
	 */
	public int getScreenWidth();

	/**
	 * 获取当前屏幕的高度(单位：px)
	 * 
	 * @return 高度
	 */
	public int getScreenHight();
	
	/**
	 * 获得设计图的宽度
	 * 
	 * @return int
	 */
	public int getDesignWidth();

	/**
	 * 获取布局文件
	 * 
	 * @param layoutId 布局文件
	 * @return View
	 */
	public View inflate(int layoutId);

	/**
	 * 设置布局文件
	 * 
	 * @param vg 布局
	 */
	public void layoutSetting(ViewGroup vg);

	/**
	 * 从视图里拿出按钮
	 * 
	 * @param id 按钮id
	 * @param parent 控件的父控件
	 * @return Button
	 */
	public Button findButtonById(int id, View parent);

	/**
	 * 从视图里拿出多选框
	 * 
	 * @param id 多选框id
	 * @param parent 控件的父控件
	 * @return CheckBox
	 */
	public CheckBox findCheckBoxById(int id, View parent);
	
	/**
	 * 从视图里拿出编辑框
	 * 
	 * @param id 编辑框id
	 * @param parent 控件的父控件
	 * @return EditText
	 */
	public EditText findEditTextById(int id, View parent);

	/**
	 * 从视图里拿出帧布局
	 * 
	 * @param id 帧布局id
	 * @param parent 控件的父控件
	 * @return FrameLayout
	 */
	public FrameLayout findFrameLayoutById(int id, View parent);

	/**
	 * 从视图里拿到图片按钮
	 * 
	 * @param id 图片按钮id
	 * @param parent 控件的父控件
	 * @return ImageButton
	 */
	public ImageButton findImageButtonById(int id, View parent);

	/**
	 * 从视图里拿出图片
	 * 
	 * @param id 图片id
	 * @param parent 控件的父控件
	 * @return ImageView
	 */
	public ImageView findImageViewById(int id, View parent);

	/**
	 * 从视图里拿到线性布局
	 * 
	 * @param id 线性布局id
	 * @param parent 控件的父控件
	 * @return LinearLayout
	 */
	public LinearLayout findLinearLayoutById(int id, View parent);

	/**
	 * 从视图里拿到列表控件
	 * 
	 * @param id 列表控件id
	 * @param parent 控件的父控件
	 * @return ListView
	 */
	public ListView findListViewById(int id, View parent);
	
	/**
	 * 从布局里拿到进度条
	 * 
	 * @param id 进度条id
	 * @param parent 控件的父控件
	 * @return ProgressBar
	 */
	public ProgressBar findProgressBarById(int id, View parent);
	
	/**
	 * 从视图里拿出相对布局
	 * 
	 * @param id 相对布局id
	 * @param parent 控件的父控件
	 * @return RelativeLayout
	 */
	public RelativeLayout findRelativeLayoutById(int id, View parent);
	
	/**
	 * 从视图里拿出文本
	 * 
	 * @param id 文本id
	 * @param parent 文本的父控件
	 * @return TextView
	 */
	public TextView findTextViewById(int id, View parent);
	
	/**
	 * 获取网络图片
	 * 
	 * @param imageView ImageView
	 * @param imageUrl 远程图片路径名
	 * @param height 获取图片的高
	 */
	public void setImageView(ImageView imageView, String imageUrl, int height);

	/**
	 * 获取网络图片
	 * 
	 * @param imageView ImageView
	 * @param imageUrl 远程图片路径名
	 * @param width 获取图片的宽
	 * @param height 获取图片的高
	 */
	public void setImageView(ImageView imageView, String imageUrl, int width, int height);
	
	/**
	 * 获取Context
	 * 
	 * @return Context
	 */
	public Context getContext();

	/**
	 * 设置Context
	 * 
	 * @param context Context
	 */
	public void setContext(Context context);
	
}

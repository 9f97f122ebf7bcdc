/*
 * Sliding-menu tab activity base that forwards nearly every view, dialog, navigation, sizing and
 * logging helper to a single Act delegate obtained through getAct(), so subclasses call these
 * helpers directly on themselves. Each Android lifecycle callback first runs the framework's own
 * version and then the delegate's matching *Act hook. The same object serves as its own HTTP
 * callback, click listener and Activity, and the delegate is bound to this instance for those
 * roles. A few protected helpers read the fields of the server's JSON reply and set the title
 * bar's buttons and text.
 */
package com.dalribex.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import com.dalribex.jiekou.Act;
import com.dalribex.jiekou.Base;
import com.dalribex.jiekou.OnClick;
import com.dalribex.jiekou.sub.ActImpl;
import com.dalribex.ui.R;
import com.slidingmenu.lib.app2.SlidingTabActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActTabSliding extends SlidingTabActivity implements Base , HttpCallBack, View.OnClickListener, OnClick, Act{
	/**
	 * Delegate built on first use by getAct(); it is assigned nowhere else, and setAct() ignores
	 * its argument, so this is only ever the ActImpl created there.
	 */
	private Act act;
	/**
	 * The title-bar helpers rely on the current layout holding the title_ib_Left, title_ib_right
	 * and title_tv_title views, looked up through the delegate on each call.
	 */
	protected void setTitleLeft(int resId){ findImageButtonById(R.id.title_ib_Left).setBackgroundResource(resId);}
	protected void setTitleRight(int resId){findImageButtonById(R.id.title_ib_right).setBackgroundResource(resId);}
	protected void setTitle(String title){setText(findTextViewById(R.id.title_tv_title),title);}
	/**
	 * backResult is true only when "result" equals "ok" exactly, so "OK" gives false; a missing
	 * key in any of these readers throws JSONException from the org.json getters instead of
	 * returning null.
	 */
	protected boolean backResult(JSONObject jo) throws JSONException{return jo.getString("result").equals("ok");}
	protected String backMessage(JSONObject jo)throws JSONException{return jo.getString("message");}
	protected JSONArray backDataArray(JSONObject jo) throws JSONException{return jo.getJSONArray("data");}
	protected JSONObject backData(JSONObject jo) throws JSONException{return jo.getJSONObject("data");}
	
	/**
	 * Key events go through the delegate's onKeyDownBackExit; a true answer consumes the event,
	 * otherwise the framework's default key handling runs. onKeyDownBackNormal and
	 * onKeyDownBackExit both use that same delegate check.
	 */
	public boolean  onKeyDown  (int  keyCode,  KeyEvent  event) {return onKeyDownBackNormal(keyCode, event);}
	public boolean onKeyDownBackNormal(int  keyCode,  KeyEvent  event){return getAct().onKeyDownBackExit(keyCode, event)?true:super.onKeyDown(keyCode, event);}
	public boolean onKeyDownBackExit(int  keyCode,  KeyEvent  event){return getAct().onKeyDownBackExit(keyCode, event)?true:super.onKeyDown(keyCode, event);}
	
	/**
	 * From here on, unless noted, each method hands its arguments unchanged to the delegate and
	 * returns its result.
	 */
	public void viewShowOrHidden(View view){getAct().viewShowOrHidden(view);}
	public boolean isVisible(View view){return getAct().isVisible(view);}
	public void viewVisible(View view,boolean isVisible){getAct().viewVisible(view, isVisible);}
	public void viewVisible(View parent,int viewId,boolean isVisible){getAct().viewVisible(parent, viewId, isVisible);}
	public void viewShow(int viewID,View itemView){getAct().viewShow(viewID, itemView);};
	public void viewShow(View view){getAct().viewShow(view);};
	public void viewShow(int viewID){getAct().viewShow(viewID);};
	public void viewGone(int viewID,View itemView){getAct().viewGone(viewID, itemView);};
	public void viewGone(View view){getAct().viewGone(view);};
	public void viewGone(int viewID){getAct().viewGone(viewID);};
	public LinearLayout findLinearLayoutById(int id) { return getAct().findLinearLayoutById(id);}
	public LinearLayout findLinearLayoutById(int id, View view) { return getAct().findLinearLayoutById(id, view);}
	public ListView findListViewById(int id) { return getAct().findListViewById(id);}
	public ListView findListViewById(int id, View view) { return getAct().findListViewById(id, view);}
	public Button findButtonById(int id) { return getAct().findButtonById(id);}
	public Button findButtonById(int id, View view) { return getAct().findButtonById(id, view);}
	public ProgressBar findProgressBarById(int id) { return getAct().findProgressBarById(id);}
	public ProgressBar findProgressBarById(int id, View view) { return getAct().findProgressBarById(id, view);}
	public ImageView findImageViewById(int id) { return getAct().findImageViewById(id);}
	public ImageView findImageViewById(int id, View view) { return getAct().findImageViewById(id, view);}
	public RelativeLayout findRelativeLayoutById(int id) { return getAct().findRelativeLayoutById(id);}
	public RelativeLayout findRelativeLayoutById(int id, View view) { return getAct().findRelativeLayoutById(id, view);}
	public TextView findTextViewById(int id) { return getAct().findTextViewById(id);}
	public TextView findTextViewById(int id, View view) { return getAct().findTextViewById(id, view);}
	public CheckBox findCheckBoxById(int id) { return getAct().findCheckBoxById(id);}
	public CheckBox findCheckBoxById(int id, View view) { return getAct().findCheckBoxById(id, view);}
	public FrameLayout findFrameLayoutById(int id) { return getAct().findFrameLayoutById(id);}
	public FrameLayout findFrameLayoutById(int id, View view) { return getAct().findFrameLayoutById(id, view);}
	public ImageButton findImageButtonById(int id) { return getAct().findImageButtonById(id);}
	public ImageButton findImageButtonById(int id, View view) { return getAct().findImageButtonById(id, view);}
	public EditText findEditTextById(int id){return getAct().findEditTextById(id);}
	public EditText findEditTextById(int id, View view) {return getAct().findEditTextById(id, view);}
	public void setText(TextView tv, String str){getAct().setText(tv, str);}
	public void setText(TextView tv, Object obj){getAct().setText(tv, obj);}
	public void log(String msg){getAct().log(msg);	};
	public void log(Object msg){getAct().log(msg);};
	public void isNull(String name,Object obj){getAct().isNull(name, obj);};
	public void exception(Exception e){getAct().exception(e);};
	public void toast(String str){getAct().toast(str);};
	public void toast(int resID){getAct().toast(resID);};
	public void alertExit(){ getAct().alertExit();}
	public void setClick(int viewID){ getAct().setClick(viewID);}
	public void setClick(int viewID, View view) { getAct().setClick(viewID, view);}
	public void setClick(View tv) { getAct().setClick(tv);}
	public void inputHidden(EditText et) {getAct().inputHidden(et);}
	public void inputShow(EditText et) {getAct().inputShow(et);}
	public void closeAct(){getAct().closeAct();};
	public void closeActForResultOk(){getAct().closeActForResultOk();};
	public void closeActForResultCanceled(){getAct().closeActForResultCanceled();};
	public void closeActForResultError(){getAct().closeActForResultError();};
	public void closeActForResultOk(Intent data){getAct().closeActForResultOk(data);};
	public void closeAct(int resultCode){getAct().closeAct(resultCode);};
	public void closeAct(int resultCode,Intent data ){getAct().closeAct(resultCode, data);};
	public void animAlpha(){getAct().animAlpha();};
	public void animScaleOpen(){getAct().animScaleOpen();};
	public void animScaleClose(){getAct().animScaleClose();};
	public void animTranslateTopIn(){getAct().animTranslateTopIn();};
	public void animTranslateBottomIn(){getAct().animTranslateBottomIn();};
	public void animTranslateRightIn(){getAct().animTranslateRightIn();};
	public void animTranslateLeftIn(){getAct().animTranslateLeftIn();};
	public void openAct(Intent intent){getAct().openAct(intent);};
	public void openAct(Class newActClass){getAct().openAct(newActClass);};
	public void openActForResult(Class newActClass,int requestCode){getAct().openActForResult(newActClass, requestCode);};
	public void openActForResult(Intent intent,int requestCode){ getAct().openActForResult(intent, requestCode);};
	public void openActForResult(Class newActClass,RequestCode code){getAct().openActForResult(newActClass, code);};
	public void openActForResult(Intent intent,RequestCode code){ getAct().openActForResult(intent, code);};
	/**
	 * HTTP results reach this method when a request was given getHttpCallBack(), which returns
	 * this activity, and are passed on to the delegate.
	 */
	public void callBack(HttpTask task){getAct().callBack(task);};
	public AlertDialog getAlertDialog(){ return getAct().getAlertDialog();};
	public void dialogCancel(AlertDialog dialog) { getAct().dialogCancel(dialog);}
	/**
	 * Clicks reach here for views given getOnClickListener(), which is this activity, and are
	 * handled by the delegate.
	 */
	public void onClick(View v) {getAct().onClick(v);}
	/**
	 * The resource-id overload goes only to the delegate and does not call the superclass, whereas
	 * the two View overloads below install the view on the superclass first and then inform the
	 * delegate.
	 */
	@Override
	public void setContentView(int layoutResID) {getAct().setContentView(layoutResID);}
	@Override
	public void setContentView(View view) {super.setContentView(view);getAct().setContentView(view);};
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {super.setContentView(view,params);  getAct().setContentView(view,params);};
	public void setLayout(int layout){getAct().setLayout(layout);};
	/**
	 * Each lifecycle method calls the superclass first, then the delegate's matching hook, so
	 * delegate code runs after the framework step for that stage.
	 */
	public void onCreate(Bundle savedInstanceState) {super.onCreate(savedInstanceState);getAct().onCreateAct(savedInstanceState);}
	/**
	 * Empty hooks required by the Act interface; the lifecycle methods call getAct()'s versions of
	 * these, not these ones directly.
	 */
	public void onCreateAct(Bundle savedInstanceState){};
	public void onStart() {super.onStart();getAct().onStartAct();}
	public void onStartAct(){};
	public void onResume() {super.onResume();getAct().onResumeAct();};
	public void onResumeAct(){};
	public void onDateRecovery(){};
	public void onRestart() {super.onRestart();getAct().onRestartAct();};
	public void onRestartAct(){};
	public void onPause() {super.onPause();getAct().onPauseAct();};
	public void onPauseAct(){};
	public void onDateClear(){};
	public void onStop() {super.onStop();	getAct().onStopAct();};
	public void onStopAct(){};
	public void onDestroy() {super.onDestroy();getAct().onDestroyAct();};
	public void onDestroyAct(){};
	public AlertDialog.Builder getAlertDialogBuilder(){return getAct().getAlertDialogBuilder();};
	/**
	 * Returning this makes the activity itself the HTTP callback, click listener and Activity
	 * handed out to other code.
	 */
	public HttpCallBack getHttpCallBack(){return this;};
	public View.OnClickListener getOnClickListener(){ return this;};
	public Activity getActivity(){return this;};
	// lazily creates the delegate and makes sure it is bound to this activity
	public Act getAct() {
		// ActImpl receives this activity and the application context; the two checks below
		// re-attach either binding if the delegate reports it missing, so later calls get a
		// delegate tied to this activity and its context.
		if (act==null)act=new ActImpl(this, getContext());
		if(act.getContext()==null) act.setContext(getContext());
		if(act.getAct()==null)act.setAct(this);
		return act;};
	/**
	 * Ignores its argument, so the delegate cannot be replaced from outside and getAct() keeps the
	 * one it built.
	 */
	public void setAct(Act act) {};
	/**
	 * Returns the application context, not the activity, so the delegate's context is
	 * application-scoped; the Activity instance itself comes from getActivity().
	 */
	public Context getContext(){return getApplicationContext();};
	/**
	 * No-op; the delegate's context is set only from getContext() inside getAct().
	 */
	public void setContext(Context context) {};
	public View inflate(int resourceId){return getAct().inflate(resourceId);};
	public void layoutSetting(ViewGroup ll){getAct().layoutSetting(ll);};
	public void measureView(View child){getAct().measureView(child);};
	public void adjustTextView(TextView tv){getAct().adjustTextView(tv);};
	public void setImageView(ImageView imageView,String path,int defaultId){getAct().setImageView( imageView, path, defaultId);} ;
	public void setImageView(ImageView imageView,String path,int defaultId,int size){ getAct().setImageView(imageView, path, defaultId, size);};
	/**
	 * Size scaling and screen metrics come from the delegate; the int and Float overloads of
	 * layoutAdjustSize are separate calls that each return the type they take.
	 */
	public int layoutAdjustSize(int param){ return getAct().layoutAdjustSize(param);}
	public Float layoutAdjustSize(Float param){return getAct().layoutAdjustSize(param); };
	public int adjustSize(int ori){return getAct().adjustSize(ori);};
	public int getScreenWidth(){	return getAct().getScreenWidth();};
	public int getScreenHight(){return getAct().getScreenHight();};
	public int getDesignWidth(){return getAct().getDesignWidth();};
	public float getDensity(){return getAct().getDensity();};
	/**
	 * Result and request codes are mapped by the delegate between raw Android ints and the
	 * RequestCode and ResultCode enums.
	 */
	public int resultOk(){ return getAct().resultOk();}
	public int resultError(){ return getAct().resultError();}
	public int resultCancel(){ return getAct().resultCancel();}
	public int resultDelete(){ return getAct().resultDelete();}
	public RequestCode requestCode(int requestCode){ return getAct().requestCode(requestCode);}
	public ResultCode resultCode(int resultCode){ return getAct().resultCode(resultCode);}
	/**
	 * The network check and its matching toast both come from the delegate.
	 */
	public boolean hasNet(){return getAct().hasNet();};
	public void toastNoNet(){getAct().toastNoNet();};
	@Override
	public void setText(TextView tv, int str) {
		getAct().setText(tv, str);
	};
}

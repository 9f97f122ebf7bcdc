/*
 * Gives a sliding-menu screen the app's shared helper set by forwarding almost every Base, Act and
 * OnClick call to one lazily built ActImpl delegate. Each framework lifecycle callback first runs
 * the SlidingActivity version, then calls the matching hook on the delegate, so the delegate's
 * code runs after the base class has done its part. The activity hands itself out as the HTTP
 * callback, click listener and Activity, so server replies and clicks arrive here and are passed
 * on to that same delegate. A few protected helpers fill the title bar views and read a JSON reply
 * built from result, message and data fields.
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
import com.slidingmenu.lib.app2.SlidingActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActSliding extends SlidingActivity implements Base, HttpCallBack, View.OnClickListener, OnClick, Act {

  /**
   * Delegate that receives nearly every call. It stays null until the first getAct() call creates
   * it, and it is never swapped afterwards because setAct ignores its argument.
   */
  private Act act;

  /**
   * Both title icon setters look the buttons up by fixed ids on every call, so a layout holding
   * the title bar must already be set as the content view.
   */
  protected void setTitleLeft(int src) {
    findImageButtonById(R.id.title_ib_Left).setImageResource(src);
  }

  protected void setTitleRight(int src) {
    findImageButtonById(R.id.title_ib_right).setImageResource(src);
  }

  /**
   * A String argument picks this overload over Activity.setTitle(CharSequence), because String is
   * the more specific type. It therefore writes the custom title TextView through the delegate,
   * not the window title.
   */
  protected void setTitle(String title) {
    setText(findTextViewById(R.id.title_tv_title), title);
  }

  /**
   * 返回结果
   */
  protected boolean backResult(JSONObject jo) throws JSONException {
    // Returns true only when the "result" field equals "ok" exactly. For example, {"result":"ok"}
    // gives true, while {"result":"OK"} or {"result":"fail"} gives false. A reply with no "result"
    // field makes getString throw JSONException instead of returning false.
    return jo.getString("result").equals("ok") ? true : false;
  }

  /**
   * 返回提示信息
   */
  protected String backMessage(JSONObject jo) throws JSONException {
    // Like the other reply readers, this throws JSONException when the key is missing rather than
    // returning null or a default.
    return jo.getString("message");
  }

  /**
   * 返回数据数组
   */
  protected JSONArray backDataArray(JSONObject jo) throws JSONException {
    // Here "data" must hold a JSON array, whereas backData expects a JSON object. One key can hold
    // only one shape, so the caller must pick the reader that matches the reply; the other one
    // throws JSONException.
    return jo.getJSONArray("data");
  }

  /**
   * 返回数据对象
   */
  protected JSONObject backData(JSONObject jo) throws JSONException {
    return jo.getJSONObject("data");
  }

  /**
   * Every key press goes through the normal back handling. onKeyDownBackExit is reached only if a
   * subclass calls it.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return onKeyDownBackNormal(keyCode, event);
  }

  @Override
  public boolean onKeyDownBackNormal(int keyCode, KeyEvent event) {
    // The delegate gets the first look at the key. If it returns true the event is consumed;
    // otherwise SlidingActivity's own onKeyDown handles it, so keys the delegate ignores keep
    // their default behaviour.
    return getAct().onKeyDownBackNormal(keyCode, event) ? true : super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyDownBackExit(int keyCode, KeyEvent event) {
    // Same fallback order as the normal variant, with the delegate's exit handling deciding first.
    return getAct().onKeyDownBackExit(keyCode, event) ? true : super.onKeyDown(keyCode, event);
  }

  @Override
  public void viewShowOrHidden(View newView) {
    getAct().viewShowOrHidden(newView);
  }

  @Override
  public boolean isVisible(View newView) {
    return getAct().isVisible(newView);
  }

  @Override
  public void viewVisible(View newView, boolean isShow) {
    getAct().viewVisible(newView, isShow);
  }

  @Override
  public void viewVisible(View newView, int BaseView, boolean isShow) {
    getAct().viewVisible(newView, BaseView, isShow);
  }

  @Override
  public void viewShow(int id, View itemView) {
    getAct().viewShow(id, itemView);
  }

  @Override
  public void viewShow(View itemView) {
    getAct().viewShow(itemView);
  }

  @Override
  public void viewShow(int id) {
    getAct().viewShow(id);
  }

  @Override
  public void viewGone(int id, View itemView) {
    getAct().viewGone(id, itemView);
  }

  @Override
  public void viewGone(View itemView) {
    getAct().viewGone(itemView);
  }

  @Override
  public void viewGone(int id) {
    getAct().viewGone(id);
  }


  /**
   * The find...ById methods below add no logic here. Each returns whatever the delegate returns
   * for the id, with or without the given item view.
   */
  @Override
  public LinearLayout findLinearLayoutById(int id) {
    return getAct().findLinearLayoutById(id);
  }

  @Override
  public LinearLayout findLinearLayoutById(int id, View itemView) {
    return getAct().findLinearLayoutById(id, itemView);
  }

  @Override
  public ListView findListViewById(int id) {
    return getAct().findListViewById(id);
  }

  @Override
  public ListView findListViewById(int id, View itemView) {
    return getAct().findListViewById(id, itemView);
  }

  @Override
  public Button findButtonById(int id) {
    return getAct().findButtonById(id);
  }

  @Override
  public Button findButtonById(int id, View itemView) {
    return getAct().findButtonById(id, itemView);
  }

  @Override
  public ProgressBar findProgressBarById(int id) {
    return getAct().findProgressBarById(id);
  }

  @Override
  public ProgressBar findProgressBarById(int id, View itemView) {
    return getAct().findProgressBarById(id, itemView);
  }

  @Override
  public ImageView findImageViewById(int id) {
    return getAct().findImageViewById(id);
  }

  @Override
  public ImageView findImageViewById(int id, View itemView) {
    return getAct().findImageViewById(id, itemView);
  }

  @Override
  public RelativeLayout findRelativeLayoutById(int id) {
    return getAct().findRelativeLayoutById(id);
  }

  @Override
  public RelativeLayout findRelativeLayoutById(int id, View itemView) {
    return getAct().findRelativeLayoutById(id, itemView);
  }

  @Override
  public TextView findTextViewById(int id) {
    return getAct().findTextViewById(id);
  }

  @Override
  public TextView findTextViewById(int id, View itemView) {
    return getAct().findTextViewById(id, itemView);
  }

  @Override
  public CheckBox findCheckBoxById(int id) {
    return getAct().findCheckBoxById(id);
  }

  @Override
  public CheckBox findCheckBoxById(int id, View itemView) {
    return getAct().findCheckBoxById(id, itemView);
  }

  @Override
  public FrameLayout findFrameLayoutById(int id) {
    return getAct().findFrameLayoutById(id);
  }

  @Override
  public FrameLayout findFrameLayoutById(int id, View itemView) {
    return getAct().findFrameLayoutById(id, itemView);
  }

  @Override
  public ImageButton findImageButtonById(int id) {
    return getAct().findImageButtonById(id);
  }

  @Override
  public ImageButton findImageButtonById(int id, View itemView) {
    return getAct().findImageButtonById(id, itemView);
  }

  @Override
  public EditText findEditTextById(int id) {
    return getAct().findEditTextById(id);
  }

  @Override
  public EditText findEditTextById(int id, View itemView) {
    return getAct().findEditTextById(id, itemView);
  }


  @Override
  public void setText(TextView tv, String s) {
    getAct().setText(tv, s);
  }

  @Override
  public void setText(TextView tv, Object s) {
    getAct().setText(tv, s);
  }

  @Override
  public void log(String string) {
    getAct().log(string);
  }

  @Override
  public void log(Object obj) {
    getAct().log(obj);
  }

  @Override
  public void isNull(String msg, Object o) {
    getAct().isNull(msg, o);
  }

  @Override
  public void exception(Exception e) {
    getAct().exception(e);
  }

  @Override
  public void toast(String string) {
    getAct().toast(string);
  }

  @Override
  public void toast(int id) {
    getAct().toast(id);
  }

  @Override
  public void alertExit() {
    getAct().alertExit();
  }

  @Override
  public void setClick(int id) {
    getAct().setClick(id);
  }

  @Override
  public void setClick(int id, View baseView) {
    getAct().setClick(id, baseView);
  }

  @Override
  public void setClick(View view) {
    getAct().setClick(view);
  }

  @Override
  public void inputHidden(EditText key) {
    getAct().inputHidden(key);
  }

  @Override
  public void inputShow(EditText key) {
    getAct().inputShow(key);
  }

  @Override
  public void closeAct() {
    getAct().closeAct();
  }

  @Override
  public void closeActForResultOk() {
    getAct().closeActForResultOk();
  }

  @Override
  public void closeActForResultCanceled() {
    getAct().closeActForResultCanceled();
  }

  @Override
  public void closeActForResultError() {
    getAct().closeActForResultError();
  }

  @Override
  public void closeActForResultOk(Intent intent) {
    getAct().closeActForResultOk(intent);
  }

  @Override
  public void closeAct(int resultCode) {
    getAct().closeAct(resultCode);
  }

  @Override
  public void closeAct(int resultCode, Intent intent) {
    getAct().closeAct(resultCode, intent);
  }

  @Override
  public void animAlpha() {
    getAct().animAlpha();
  }

  @Override
  public void animScaleOpen() {
    getAct().animScaleOpen();
  }

  @Override
  public void animScaleClose() {
    getAct().animScaleClose();
  }

  @Override
  public void animTranslateTopIn() {
    getAct().animTranslateTopIn();
  }

  @Override
  public void animTranslateBottomIn() {
    getAct().animTranslateBottomIn();
  }

  @Override
  public void animTranslateRightIn() {
    getAct().animTranslateRightIn();
  }

  @Override
  public void animTranslateLeftIn() {
    getAct().animTranslateLeftIn();
  }

  @Override
  public void openAct(Intent intent) {
    getAct().openAct(intent);
  }

  @Override
  public void openAct(Class cls) {
    getAct().openAct(cls);
  }

  @Override
  public void openActForResult(Class cls, int requestCode) {
    getAct().openActForResult(cls, requestCode);
  }

  @Override
  public void openActForResult(Intent intent, int requestCode) {
    getAct().openActForResult(intent, requestCode);
  }

  @Override
  public void openActForResult(Class cls, RequestCode requestCode) {
    getAct().openActForResult(cls, requestCode);
  }

  @Override
  public void openActForResult(Intent intent, RequestCode requestCode) {
    getAct().openActForResult(intent, requestCode);
  }

  /**
   * This method is reached because getHttpCallBack returns this activity. The finished task is
   * passed unchanged to the delegate.
   */
  @Override
  public void callBack(HttpTask httpTask) {
    getAct().callBack(httpTask);
  }

  @Override
  public AlertDialog getAlertDialog() {
    return getAct().getAlertDialog();
  }

  @Override
  public void dialogCancel(AlertDialog dialog) {
    getAct().dialogCancel(dialog);
  }

  /**
   * Any view given getOnClickListener() as its listener lands here, and the clicked view is handed
   * to the delegate.
   */
  @Override
  public void onClick(View btn) {
    getAct().onClick(btn);
  }

  @Override
  public void setContentView(int layoutView) {
    // Unlike the two View overloads below, this one does not call super. The layout id therefore
    // reaches the window only through what the delegate does with it.
    getAct().setContentView(layoutView);
  }

  @Override
  public void setContentView(View layoutView) {
    // The view is installed on this activity first, so it is already the content view by the time
    // the delegate receives the same view.
    super.setContentView(layoutView);
    getAct().setContentView(layoutView);
  }

  @Override
  public void setContentView(View layoutView, ViewGroup.LayoutParams params) {
    super.setContentView(layoutView, params);
    getAct().setContentView(layoutView, params);
  }

  @Override
  public void setLayout(int layoutId) {
    getAct().setLayout(layoutId);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Calling super first meets the framework's rule that onCreate must reach Activity.onCreate.
    // It also lets the delegate's onCreateAct run after the base class setup, and getAct() may
    // create the delegate right here.
    super.onCreate(savedInstanceState);
    getAct().onCreateAct(savedInstanceState);
  }

  /**
   * The on...Act hooks in this class have empty bodies. The lifecycle methods call the delegate's
   * versions of these hooks, not these.
   */
  @Override
  public void onCreateAct(Bundle savedInstanceState) {

  }

  /**
   * The remaining lifecycle methods keep the same order: framework first, then the delegate hook.
   * This holds for onPause, onStop and onDestroy too, so the delegate's teardown runs after the
   * base class has done its own.
   */
  @Override
  public void onStart() {
    super.onStart();
    getAct().onStartAct();
  }

  @Override
  public void onStartAct() {

  }

  @Override
  public void onResume() {
    super.onResume();
    getAct().onResumeAct();
  }

  @Override
  public void onResumeAct() {

  }

  /**
   * onDateRecovery and onDateClear have empty bodies, and nothing in this class calls them.
   */
  @Override
  public void onDateRecovery() {

  }

  @Override
  public void onRestart() {
    super.onRestart();
    getAct().onRestartAct();
  }

  @Override
  public void onRestartAct() {

  }

  @Override
  public void onPause() {
    super.onPause();
    getAct().onPauseAct();
  }

  @Override
  public void onPauseAct() {

  }

  @Override
  public void onDateClear() {

  }

  @Override
  public void onStop() {
    super.onStop();
    getAct().onStopAct();
  }

  @Override
  public void onStopAct() {

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    getAct().onDestroyAct();
  }

  @Override
  public void onDestroyAct() {

  }

  @Override
  public AlertDialog.Builder getAlertDialogBuilder() {
    return getAct().getAlertDialogBuilder();
  }

  /**
   * Returns this activity rather than the delegate. HTTP replies therefore come back through
   * callBack above before they reach the delegate.
   */
  @Override
  public HttpCallBack getHttpCallBack() {
    return this;
  }

  @Override
  public View.OnClickListener getOnClickListener() {
    return this;
  }

  /**
   * This is the accessor that yields the activity itself, since getContext returns the application
   * context instead.
   */
  @Override
  public Activity getActivity() {
    return this;
  }

  @Override
  public Act getAct() {
    // Builds the delegate on first use from this activity and the application context.
    if (act == null)
      act = new ActImpl(this, getContext());
    // These checks reattach the context and the owner whenever the delegate reports either one as
    // null. Each call thus returns a delegate with both set, and a value that is already set is
    // left alone.
    if (act.getContext() == null)
      act.setContext(getContext());
    if (act.getAct() == null)
      act.setAct(this);
    return act;
  }

  /**
   * Ignores its argument, so the delegate can only come from the lazy creation in getAct.
   */
  @Override
  public void setAct(Act act) {

  }

  @Override
  public Context getContext() {
    // Returns the application context, not this activity. Every getContext() call, including the
    // one that builds the delegate, sees the application-wide context.
    return this.getApplicationContext();
  }

  /**
   * Ignored, because getContext always answers with the application context whatever is passed
   * here.
   */
  @Override
  public void setContext(Context context) {

  }

  @Override
  public View inflate(int baseView) {
    return getAct().inflate(baseView);
  }

  @Override
  public void layoutSetting(ViewGroup viewGroup) {
    getAct().layoutSetting(viewGroup);
  }

  @Override
  public void measureView(View view) {
    getAct().measureView(view);
  }

  @Override
  public void adjustTextView(TextView textView) {
    getAct().adjustTextView(textView);
  }

  @Override
  public void setImageView(ImageView imageView, String url, int id) {
    getAct().setImageView(imageView, url, id);

  }

  @Override
  public void setImageView(ImageView imageView, String url, int id, int maxHeight) {
    getAct().setImageView(imageView, url, id, maxHeight);
  }

  /**
   * Size, screen and density queries all come from the delegate. This class keeps no measurements
   * of its own.
   */
  @Override
  public int layoutAdjustSize(int size) {
    return getAct().layoutAdjustSize(size);
  }

  @Override
  public Float layoutAdjustSize(Float size) {
    return getAct().layoutAdjustSize(size);
  }

  @Override
  public int adjustSize(int newW) {
    return getAct().adjustSize(newW);
  }

  @Override
  public int getScreenWidth() {
    return getAct().getScreenWidth();
  }

  @Override
  public int getScreenHight() {
    return getAct().getScreenHight();
  }

  @Override
  public int getDesignWidth() {
    return getAct().getDesignWidth();
  }

  @Override
  public float getDensity() {
    return getAct().getDensity();
  }

  @Override
  public int resultOk() {
    return getAct().resultOk();
  }

  @Override
  public int resultError() {
    return getAct().resultError();
  }

  @Override
  public int resultCancel() {
    return getAct().resultCancel();
  }

  @Override
  public int resultDelete() {
    return getAct().resultDelete();
  }

  /**
   * Turns a raw int code into the RequestCode enum through the delegate; the mapping itself is not
   * defined in this class.
   */
  @Override
  public RequestCode requestCode(int code) {
    return getAct().requestCode(code);
  }

  @Override
  public ResultCode resultCode(int code) {
    return getAct().resultCode(code);
  }

  /**
   * The network check and the no-network toast are both answered by the delegate, so this class
   * holds no connection state.
   */
  @Override
  public boolean hasNet() {
    return getAct().hasNet();
  }

  @Override
  public void toastNoNet() {
    getAct().toastNoNet();
  }

  /**
   * An int argument picks this overload over setText(TextView, Object), because an exact primitive
   * match wins over boxing. A resource id therefore goes to the delegate's id-based version, not
   * to the Object one.
   */
  @Override
  public void setText(TextView tv, int id) {
    getAct().setText(tv, id);
  }
}

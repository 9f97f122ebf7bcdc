/*
 * Base Activity that hands almost all of its UI, navigation, dialog, networking and lifecycle work
 * to a lazily built Act delegate, so subclasses can call helpers such as findTextViewById, toast
 * or openAct directly on themselves. getAct creates that delegate as an ActImpl bound to this
 * activity and the application context, and re-attaches either one if the delegate reports it as
 * null. Each Android lifecycle method runs the framework's version first and then notifies the
 * delegate. The activity also serves as click listener and HTTP callback and forwards those events
 * to the same delegate. A few helpers read a JSON envelope made of result, message and data
 * fields.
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
import com.dalribex.jiekou.OnClick;
import com.dalribex.jiekou.sub.ActImpl;
import com.dalribex.manage.ManageAct;
import com.dalribex.ui.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseAct extends Activity implements View.OnClickListener, OnClick,
        HttpCallBack, Act {
    /**
     * The delegate that does the real work; it is only assigned inside getAct, so every forwarding
     * method shares this one instance for the life of the activity.
     */
    private Act act;
    protected ManageAct actManager;

    /**
     * Sets the background drawable of the left title image button; like setTitleRight, it has no
     * effect when the current layout has no such button.
     */
    protected void setTitleLeft(int id) {
        setImageButtom(R.id.title_ib_Left, id);
    }

    protected void setTitleRight(int id) {
        setImageButtom(R.id.title_ib_right, id);
    }

    /**
     * Looks the button up through the delegate and skips it when the id is not found, so callers
     * need no null check of their own.
     */
    protected void setImageButtom(int viewId, int resid) {
        ImageButton ib = findImageButtonById(viewId);
        if (ib != null) {
            ib.setBackgroundResource(resid);
        }
    }

    /**
     * A call with a String argument picks this overload over Activity.setTitle(CharSequence),
     * because String is the more specific type. The text therefore goes into the layout's
     * title_tv_title TextView, not the window title, and nothing happens if that view is absent.
     */
    protected void setTitle(String title) {
        TextView titleTv = findTextViewById(R.id.title_tv_title);
        if (titleTv != null) {
            setText(titleTv, title);
        }
    }

    /**
     * True only when the result field equals "ok" exactly: {"result":"ok"} gives true and
     * {"result":"OK"} gives false. A missing field throws JSONException instead of returning
     * false.
     */
    protected boolean backResult(JSONObject jo) throws JSONException {
        return jo.getString("result").equals("ok") ? true : false;
    }

    protected String backMessage(JSONObject jo) throws JSONException {
        return jo.getString("message");
    }

    /**
     * Both data readers throw JSONException when data is absent or of the other kind, so the
     * caller must know whether a response carries an array or an object.
     */
    protected JSONArray backDataArray(JSONObject jo) throws JSONException {
        return jo.getJSONArray("data");
    }

    protected JSONObject backData(JSONObject jo) throws JSONException {
        return jo.getJSONObject("data");
    }

    /**
     * Back-key handling uses the normal variant by default; a subclass can return
     * onKeyDownBackExit from its own onKeyDown instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return onKeyDownBackNormal(keyCode, event);
    }

    /**
     * The delegate sees the key first, and only if it returns false does the Activity's default
     * key handling run; the exit variant below follows the same order.
     */
    public boolean onKeyDownBackNormal(int keyCode, KeyEvent event) {
        return getAct().onKeyDownBackNormal(keyCode, event) ? true : super
                .onKeyDown(keyCode, event);
    }

    public boolean onKeyDownBackExit(int keyCode, KeyEvent event) {
        return getAct().onKeyDownBackExit(keyCode, event) ? true : super
                .onKeyDown(keyCode, event);
    }

    /**
     * The helpers from here on are thin forwards that pass their arguments and return values
     * straight through, so any behaviour, including how a missing id or null view is handled, is
     * decided by the delegate.
     */
    public void viewShowOrHidden(View view) {
        getAct().viewShowOrHidden(view);
    }

    public boolean isVisible(View view) {
        return getAct().isVisible(view);
    }

    public void viewVisible(View view, boolean isVisible) {
        getAct().viewVisible(view, isVisible);
    }

    public void viewVisible(View view, int id, boolean isVisible) {
        getAct().viewVisible(view, id, isVisible);
    }

    public void viewShow(int id, View itemView) { // show
        getAct().viewShow(id, itemView);
    }

    public void viewShow(View view) {
        getAct().viewShow(view);
    }

    public void viewShow(int id) {
        getAct().viewShow(id);
    }

    public void viewGone(int id, View itemView) { // gone
        getAct().viewGone(id, itemView);
    }

    public void viewGone(View view) {
        getAct().viewGone(view);
    }

    public void viewGone(int id) {
        getAct().viewGone(id);
    }

    public LinearLayout findLinearLayoutById(int id) { // find
        return getAct().findLinearLayoutById(id);
    }

    public LinearLayout findLinearLayoutById(int id, View view) {
        return getAct().findLinearLayoutById(id, view);
    }

    public ListView findListViewById(int id) {
        return getAct().findListViewById(id);
    }

    public ListView findListViewById(int id, View view) {
        return getAct().findListViewById(id, view);
    }

    public Button findButtonById(int id) {
        return getAct().findButtonById(id);
    }

    public Button findButtonById(int id, View view) {
        return getAct().findButtonById(id, view);
    }

    public ProgressBar findProgressBarById(int id) {
        return getAct().findProgressBarById(id);
    }

    public ProgressBar findProgressBarById(int id, View view) {
        return getAct().findProgressBarById(id, view);
    }

    public ImageView findImageViewById(int id) {
        return getAct().findImageViewById(id);
    }

    public ImageView findImageViewById(int id, View view) {
        return getAct().findImageViewById(id, view);
    }

    public RelativeLayout findRelativeLayoutById(int id) {
        return getAct().findRelativeLayoutById(id);
    }

    public RelativeLayout findRelativeLayoutById(int id, View view) {
        return getAct().findRelativeLayoutById(id, view);
    }

    public TextView findTextViewById(int id) {
        return getAct().findTextViewById(id);
    }

    public TextView findTextViewById(int id, View view) {
        return getAct().findTextViewById(id, view);
    }

    public CheckBox findCheckBoxById(int id) {
        return getAct().findCheckBoxById(id);
    }

    public CheckBox findCheckBoxById(int id, View view) {
        return getAct().findCheckBoxById(id, view);
    }

    public FrameLayout findFrameLayoutById(int id) {
        return getAct().findFrameLayoutById(id);
    }

    public FrameLayout findFrameLayoutById(int id, View view) {
        return getAct().findFrameLayoutById(id, view);
    }

    public ImageButton findImageButtonById(int id) {
        return getAct().findImageButtonById(id);
    }

    public ImageButton findImageButtonById(int id, View view) {
        return getAct().findImageButtonById(id, view);
    }

    public EditText findEditTextById(int id) {
        return getAct().findEditTextById(id);
    }

    public EditText findEditTextById(int id, View view) {
        return getAct().findEditTextById(id, view);
    }

    public void setText(TextView tv, String str) {
        getAct().setText(tv, str);
    }

    public void setText(TextView tv, Object obj) {
        getAct().setText(tv, obj);
    }

    public void log(String msg) {
        getAct().log(msg);
    }

    public void log(Object msg) {
        getAct().log(msg);
    }

    public void isNull(String name, Object obj) {
        getAct().isNull(name, obj);
    }

    public void exception(Exception e) {
        getAct().exception(e);
    }

    public void toast(String msg) {
        getAct().toast(msg);
    }

    public void toast(int resID) {
        getAct().toast(resID);
    }

    public void alertExit() {
        getAct().alertExit();
    }

    public void setClick(int viewID) {
        getAct().setClick(viewID);
    }

    public void setClick(int viewID, View view) {
        getAct().setClick(viewID, view);
    }

    public void setClick(View view) {
        getAct().setClick(view);
    }

    public void inputHidden(EditText et) {
        getAct().inputHidden(et);
    }

    public void inputShow(EditText et) {
        getAct().inputShow(et);
    }

    public void closeAct() {
        getAct().closeAct();
    }

    public void closeActForResultOk() {
        getAct().closeActForResultOk();
    }

    public void closeActForResultCanceled() {
        getAct().closeActForResultCanceled();
    }

    public void closeActForResultError() {
        getAct().closeActForResultError();
    }

    public void closeActForResultOk(Intent data) {
        getAct().closeActForResultOk(data);
    }

    public void closeAct(int resultCode) {
        getAct().closeAct(resultCode);
    }

    public void closeAct(int resultCode, Intent data) {
        getAct().closeAct(resultCode, data);
    }

    public void animAlpha() {
        getAct().animAlpha();
    }

    public void animScaleOpen() {
        getAct().animScaleOpen();
    }

    public void animScaleClose() {
        getAct().animScaleClose();
    }

    public void animTranslateTopIn() {
        getAct().animTranslateTopIn();
    }

    public void animTranslateBottomIn() {
        getAct().animTranslateBottomIn();
    }

    public void animTranslateRightIn() {
        getAct().animTranslateRightIn();
    }

    public void animTranslateLeftIn() {
        getAct().animTranslateLeftIn();
    }

    public void openAct(Intent intent) {
        getAct().openAct(intent);
    }

    public void openAct(Class newActClass) {
        getAct().openAct(newActClass);
    }

    public void openActForResult(Class newActClass, int requestCode) {
        getAct().openActForResult(newActClass, requestCode);
    }

    public void openActForResult(Intent intent, int requestCode) {
        getAct().openActForResult(intent, requestCode);
    }

    public void openActForResult(Class newActClass, RequestCode code) {
        getAct().openActForResult(newActClass, code);
    }

    public void openActForResult(Intent intent, RequestCode code) {
        getAct().openActForResult(intent, code);
    }

    /**
     * HTTP results reach this method because getHttpCallBack returns this activity, and they are
     * passed straight on to the delegate.
     */
    public void callBack(HttpTask task) {
        getAct().callBack(task);
    }

    public AlertDialog getAlertDialog() {
        return getAct().getAlertDialog();
    }

    public void dialogCancel(AlertDialog dialog) {
        getAct().dialogCancel(dialog);
    }

    /**
     * Clicks reach this method whenever this activity is the listener, which getOnClickListener
     * returns, and each one is routed to the delegate rather than handled here.
     */
    @Override
    public void onClick(View v) { // click
        getAct().onClick(v);
    }

    /**
     * Unlike the two View overloads below, this one never calls super, so installing the layout
     * resource is left entirely to the delegate.
     */
    @Override
    public void setContentView(int layoutResID) {
        getAct().setContentView(layoutResID);
    }

    /**
     * Here super installs the view in the window first, and the delegate is told only afterwards,
     * when the view is already attached; the overload with LayoutParams keeps the same order.
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        getAct().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        getAct().setContentView(view, params);
    }

    @Override
    public void setLayout(int layoutResID) {
        getAct().setLayout(layoutResID);
    }

    /**
     * super.onCreate runs before the delegate's onCreateAct, which receives the same saved state;
     * start, resume, restart, pause, stop and destroy below use the same framework-first order.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) { // create
        super.onCreate(savedInstanceState);
        getAct().onCreateAct(savedInstanceState);
    }

    /**
     * Empty hooks that subclasses may override; the lifecycle methods in this class call the
     * delegate's onXxxAct methods, not these directly.
     */
    @Override
    public void onCreateAct(Bundle savedInstanceState) {
    }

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

    /**
     * Because super.onDestroy has already run, the delegate's onDestroyAct sees an activity that
     * the framework treats as destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getAct().onDestroyAct();

    }

    @Override
    public void onDestroyAct() {
    }

    public AlertDialog.Builder getAlertDialogBuilder() {
        return getAct().getAlertDialogBuilder();
    }

    /**
     * These three accessors all return this activity, so whatever asks for the click listener, the
     * HTTP callback or the Activity gets this same instance.
     */
    @Override
    public HttpCallBack getHttpCallBack() {
        return this;
    }

    @Override
    public View.OnClickListener getOnClickListener() {
        return this;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * The delegate is built on first use. The two later checks re-attach the application context
     * and this activity whenever the delegate reports them as null, so every call returns a
     * delegate bound to this activity.
     */
    @Override
    public Act getAct() {
        if (act == null) {
            act = new ActImpl(this, getContext());
        }
        if (act.getContext() == null) {
            act.setContext(getContext());
        }
        if (act.getAct() == null) {
            act.setAct(this);
        }
        return act;
    }

    public void setAct(Act act) {
    }

    /**
     * Returns the application context rather than this activity, and this is the context getAct
     * gives to the delegate, both at creation and when re-attaching it.
     */
    public Context getContext() {
        return this.getApplicationContext();
    }

    public void setContext(Context context) {
    }

    @Override
    public View inflate(int resourceId) {
        return getAct().inflate(resourceId);
    }

    @Override
    public void layoutSetting(ViewGroup ll) {
        getAct().layoutSetting(ll);
    }

    @Override
    public void measureView(View child) {
        getAct().measureView(child);
    }

    @Override
    public void adjustTextView(TextView tv) {
        getAct().adjustTextView(tv);
    }

    @Override
    public void setImageView(ImageView imageView, String url, int defaultId) {
        getAct().setImageView(imageView, url, defaultId);
    }

    @Override
    public void setImageView(ImageView imageView, String url, int defaultId,
                             int size) {
        getAct().setImageView(imageView, url, defaultId, size);
    }

    @Override
    public int layoutAdjustSize(int getW) {
        return getAct().layoutAdjustSize(getW);
    }

    @Override
    public Float layoutAdjustSize(Float getW) {
        return getAct().layoutAdjustSize(getW);
    }

    @Override
    public int adjustSize(int ori) {
        return getAct().adjustSize(ori);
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

    /**
     * The result codes and the requestCode and resultCode translations all come from the delegate,
     * so callers comparing codes in onActivityResult should use these rather than fixed numbers.
     */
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

    // 根据requestCode得到页面的code的代码
    @Override
    public RequestCode requestCode(int requestCode) {
        return getAct().requestCode(requestCode);
    }

    // 得到页面跳转之间code的含义
    @Override
    public ResultCode resultCode(int resultCode) {
        return getAct().resultCode(resultCode);
    }

    // 检查网络
    @Override
    public boolean hasNet() {
        return getAct().hasNet();
    }

    @Override
    public void toastNoNet() {
        getAct().toastNoNet();
    }

    @Override
    public void setText(TextView tv, final int str) { // 资源
        getAct().setText(tv, str);
    }
}

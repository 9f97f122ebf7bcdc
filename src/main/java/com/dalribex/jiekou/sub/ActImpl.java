/*
 * Implements the Act contract as a helper that an activity hands its work to. Each lifecycle
 * method runs shared steps first, such as locking portrait mode, registering with ManageAct and
 * resuming or pausing analytics, and then calls back into the wrapped Act; any exception goes to
 * exception(). Once a content view is set, reflection fills @InjectView fields with views. It also
 * records @ClickMethod and @HttpMethod methods in two SparseArray tables, keyed by view id and by
 * TaskType ordinal. onClick and the UI-thread half of callBack look up those tables and invoke the
 * matching activity method. The remaining methods wrap navigation, transitions, result-code
 * mapping, the soft keyboard, toasts and a two-press exit.
 */
package com.dalribex.jiekou.sub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import android.widget.Toast;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.enums.RequestCode;
import com.dalribex.enums.ResultCode;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.http.callback.HttpCallBack;
import com.dalribex.jiekou.Act;
import com.dalribex.manage.ManageAct;
import com.dalribex.ui.R;
import com.dalribex.utils.ManagerUitls;
import com.dalribex.utils.NetUtils;
import com.dalribex.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ActImpl extends ViewSettingImpl implements Act {
    /**
     * Delegate that supplies the Activity and the click and HTTP callbacks; the constructor calls
     * act.toString() and every getActivity() call goes through it, so it must be non-null from
     * construction on.
     */
    private Act act;
    private SparseArray<Method> methods;
    private SparseArray<Method> httpMethods;

    public ActImpl(Act act, Context context) {
        super(context);
        this.act = act;

        log("=============================");
        log("This Activity : " + act.toString());
        log("=============================");
    }

    @Override
    public void onCreateAct(Bundle savedInstanceState) {
        // Orientation and registration with ManageAct happen before the delegate's onCreateAct, so
        // the activity is already tracked for alertExit() even if the delegate then throws.
        try {
            // 竖屏
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // 管理Act内存
            ManageAct.getInstance().addAct(getActivity());
            getAct().onCreateAct(savedInstanceState);
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void onStartAct() {
        try {
            getAct().onStartAct();
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void onResumeAct() {
        try {
            // onDateRecovery runs before the analytics resume and the delegate's onResumeAct, so
            // restored data is in place when resume logic runs.
            getAct().onDateRecovery();
            // 友盟
            MobclickAgent.onResume(getActivity());
            getAct().onResumeAct();
        } catch (Exception e) {
            exception(e);
        }
    }

    // 恢复数据的时候,初始化数据
    @Override
    public void onDateRecovery() {
    }

    @Override
    public void onRestartAct() {
        try {
            getAct().onRestartAct();
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void onPauseAct() {
        try {
            // Mirror of resume: data is cleared first, then analytics is paused, then the
            // delegate's onPauseAct runs.
            getAct().onDateClear();
            // 友盟
            MobclickAgent.onPause(getActivity());
            getAct().onPauseAct();
        } catch (Exception e) {
            exception(e);
        }
    }

    // 暂停的时候,清空数据
    @Override
    public void onDateClear() {
    }

    @Override
    public void onStopAct() {
        try {
            getAct().onStopAct();
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void onDestroyAct() {
        try {
            // Removal from ManageAct comes before the delegate's teardown, so a later alertExit()
            // no longer finishes this activity.
            ManageAct.getInstance().deleteAct(getActivity());
            getAct().onDestroyAct();
        } catch (Exception e) {
            exception(e);
        }
    }

    // BEGIN 介绍: 默认查看控件的方法
    @Override
    public void setContentView(int layoutResID) {
        // The inflated view goes to the delegate's setContentView rather than this class's
        // overload; the View overloads here attach nothing themselves and only run inject().
        View inflate = inflate(layoutResID);
        getAct().setContentView(inflate);
    }

    @Override
    public void setContentView(View view) {
        // Injection relies on findViewById, so it finds views only if the content view is already
        // attached; otherwise fields end up null and no listeners are set.
        inject();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        inject();
    }

    @Override
    public void setLayout(int layoutResID) {
        setContentView(layoutResID);
    }

    // 注入代码
    private void inject() {
        // Fields are injected before click methods are registered; both read views from the
        // activity's window.
        injectView();
        clickMethod();
    }

    /* BEGIN 介绍: 实例对象*/
    private void injectView() {
        // 得到对象的字节码
        Activity activity = getActivity();
        // getDeclaredFields covers only fields declared in the concrete activity class, not those
        // inherited from superclasses.
        Class<? extends Activity> clazz = activity.getClass();

        // 得到该字节码对象的所有成员变量
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            InjectView annotation = field.getAnnotation(InjectView.class);
            if (annotation != null) {
                int value = annotation.value();
                // findViewById returns null for an absent id, and that null is stored into the
                // field.
                View view = getActivity().findViewById(value);
                try {
                    field.setAccessible(true);
                    // setAccessible lets private fields be written; a field whose type does not
                    // match the view throws here and is logged with the field name.
                    field.set(activity, view);
                } catch (Exception e) {
                    log("异常:"
                            + "fieldName:" + field.getName());
                    exception(e);
                }
            }
        }
    }

    /**
     * 得到点击的方法名字
     */
    private void clickMethod() {
        Class<? extends Activity> clazz = getActivity().getClass();
        // getDeclaredMethods limits registration to methods declared in the concrete activity
        // class.
        Method[] methods = clazz.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];// 方法名字

            // 取得该方法的所有注解
            Annotation[] annotations = method.getAnnotations();

            for (Annotation annotation : annotations) {
                Class<? extends Annotation> annotationType = annotation.annotationType();
                if (annotationType == ClickMethod.class) {
                    // 得到自定义注解
                    ClickMethod clsMethod = (ClickMethod) annotation;
                    int[] values = clsMethod.value();
                    SparseArray<Method> clickMethods = getClickMethods();
                    // Every id in the annotation maps to the same method, and a later method
                    // naming the same id replaces the earlier entry. A listener is attached only
                    // if the view exists now; other ids stay in the table and are reached once
                    // setClick attaches a listener.
                    for (int id : values) {
                        clickMethods.put(id, method);
                        View view = getActivity().findViewById(id);
                        if (view != null) {
                            view.setOnClickListener(getOnClickListener());
                        }
                    }
                } else if (annotationType == HttpMethod.class) {
                    HttpMethod clsMethod = (HttpMethod) annotation;
                    TaskType[] values = clsMethod.value();
                    SparseArray<Method> httpMethods = getHttpMethods();
                    for (TaskType value : values) {
                        // Keyed by the enum ordinal; onCallBack looks up the same ordinal, so
                        // registration and dispatch agree.
                        httpMethods.put(value.ordinal(), method);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // getMethods() rebuilds the table when it is empty, so a click that arrives before
        // injection still finds its handler.
        Method method = getMethods().get(v.getId());
        if (method != null) {
            try {
                method.setAccessible(true);
                // The target method must take exactly one View parameter; any other signature
                // makes invoke throw, which is logged with the method name.
                method.invoke(getActivity(), v);
            } catch (Exception e) {
                log("异常："
                        + "methodName:" + method.getName());
                exception(e);
            }
        }
    }
    /* END 方法注入*/

    @Override
    public AlertDialog getAlertDialog() {
        // show() must come before the window's setContentView, because showing the dialog installs
        // the alert's own layout, which the progress layout then replaces.
        AlertDialog myDialog = getAlertDialogBuilder().create();
        myDialog.show();
        myDialog.getWindow().setContentView(inflate(R.layout.progress1));
        return myDialog;
    }

    @Override
    public void dialogCancel(AlertDialog dialog) {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    /**
     * 得到注入的方法
     */
    private SparseArray<Method> getClickMethods() {
        // Created lazily; unlike getMethods() this never calls clickMethod(), which avoids
        // recursion while clickMethod() is filling the table.
        if (methods == null) {
            // key：view的id , value：注入的方法
            methods = new SparseArray<Method>();
        }
        return methods;
    }

    private SparseArray<Method> getHttpMethods() {
        if (httpMethods == null) {
            httpMethods = new SparseArray<Method>();
        }
        return httpMethods;
    }

    @Override
    public View.OnClickListener getOnClickListener() {
        return getAct().getOnClickListener();
    }

    /**
     * 返回访问网络的结果--子线程
     */
    @Override
    public HttpCallBack getHttpCallBack() {
        return getAct().getHttpCallBack();
    }

    @Override
    public void callBack(final HttpTask task) {
        // Posting through runOnUiThread lets the handler update views even when the result arrives
        // on a worker thread.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                onCallBack(task);
            }
        });
    }

    /**
     * 返回访问网络的结果--UI线程
     */
    private void onCallBack(HttpTask task) {
        // task and its type must be non-null: this line runs outside the try, so a null here is
        // not caught.
        TaskType taskType = task.getTaskType();
        Activity activity = getActivity();
        try {
            // A TaskType with no @HttpMethod handler is dropped silently; a handler must take one
            // HttpTask parameter.
            Method method = getHttpMethods().get(taskType.ordinal());
            if (method != null) {
                method.setAccessible(true);
                method.invoke(activity, task);
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * 打开新的页面，不返回自己
     */
    @Override
    public void openAct(Intent intent) {
        getActivity().startActivity(intent);
    }

    @Override
    public void openAct(Class newActClass) {
        openAct(new Intent(getActivity(), newActClass));
    }

    /**
     * 打开新的页面，需要返回值
     */
    @Override
    public void openActForResult(Class newActClass, int requestCode) {
        openActForResult(new Intent(getActivity(), newActClass), requestCode);
    }

    @Override
    public void openActForResult(Class newActClass, RequestCode requestCode) {
        // The enum ordinal becomes the integer request code, so a constant at ordinal 3 is sent as
        // 3; requestCode(int) maps it back.
        openActForResult(newActClass, requestCode.ordinal());
    }

    @Override
    public void openActForResult(Intent intent, int requestCode) {
        getActivity().startActivityForResult(intent, requestCode);
    }

    @Override
    public void openActForResult(Intent intent, RequestCode requestCode) {
        openActForResult(intent, requestCode.ordinal());
    }

    // BEGIN 动画
    @Override
    public void animAlpha() {
        // overridePendingTransition affects only the activity start or finish that came just
        // before it, so call these right after openAct or closeAct.
        getActivity().overridePendingTransition(R.anim.alpha0to100, R.anim.alpha100to0);
    }

    @Override
    public void animScaleOpen() {
        getActivity().overridePendingTransition(R.anim.scale0to100, R.anim.scale100to100);
    }

    @Override
    public void animScaleClose() {
        getActivity().overridePendingTransition(R.anim.scale100to100, R.anim.scale100to0);
    }

    @Override
    public void animTranslateTopIn() {
        getActivity().overridePendingTransition(R.anim.translateyf100to0, R.anim.translatey0to100);
    }

    @Override
    public void animTranslateBottomIn() {
        getActivity().overridePendingTransition(R.anim.translatey100to0, R.anim.translatey0tof100);
    }

    @Override
    public void animTranslateRightIn() {
        getActivity().overridePendingTransition(R.anim.translatex100to0, R.anim.translatex0tof100);
    }

    @Override
    public void animTranslateLeftIn() {
        getActivity().overridePendingTransition(R.anim.translatexf100to0, R.anim.translatex0to100);
    }
    // END 动画

    /**
     * 关闭自己
     */
    @Override
    public void closeAct() {
        getActivity().finish();
    }

    @Override
    public void closeAct(int resultCode) {
        // The result is set before finish() so that it is delivered to the caller's
        // onActivityResult.
        getActivity().setResult(resultCode);
        closeAct();
    }

    @Override
    public void closeAct(int resultCode, Intent data) {
        getActivity().setResult(resultCode, data);
        closeAct();
    }

    // BEGIN 关闭自己
    @Override
    public void closeActForResultOk() {
        closeAct(resultOk());
    }

    @Override
    public void closeActForResultCanceled() {
        closeAct(resultCancel());
    }

    @Override
    public void closeActForResultError() {
        closeAct(resultError());
    }

    @Override
    public void closeActForResultOk(Intent data) {
        closeAct(resultOk(), data);
    }

    // END 关闭自己

    // BEGIN 输入控制
    /**
     * 隐藏软键盘
     */
    @Override
    public void inputHidden(EditText et) {
        InputMethodManager imm = getInputMethodManager();
        // Hiding uses the EditText's window token, so the field must be attached to a window.
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    /**
     * 显示软键盘
     */
    @Override
    public void inputShow(EditText et) {
        InputMethodManager imm = getInputMethodManager();
        imm.showSoftInput(et, 0);
    }

    /**
     * 输入法管理者
     */
    private InputMethodManager getInputMethodManager() {
        return ManagerUitls.getInputMethodManager(getContext());
    }

    // END 输入控制

    /**
     * 显示文本
     */
    @Override
    public void toast(final String msg) {
        // Posted to the UI thread so toast can be called from worker threads; null or blank
        // messages show nothing.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (StringUtils.isNotBlank(msg)) {
                    Toast.makeText(getContext(), msg, 1000).show();
                }
            }
        });
    }

    @Override
    public void toast(int resID) {
        toast(getActivity().getString(resID));
    }

    @Override
    public void alertExit() {
        // Two-press exit: the first press arms isExit and shows a notice. A second press within
        // 2000 ms finishes every activity tracked by ManageAct and clears its list.
        if (isExit) {
            ManageAct manage = ManageAct.getInstance();
            ArrayList<Activity> allAct = manage.getAllAct();
            for (int i = 0; i < allAct.size(); i++) {
                Activity activity = allAct.get(i);
                activity.finish();
            }
            manage.clear();
        } else {
            isExit = true;
            toast(R.string.logout_app_notice);
            // Each first press creates a new Timer; its task resets the flag and cancels that same
            // timer, which ends its thread.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    isExit = false;
                    timer.cancel();
                }
            }, 2000);//2秒内无结果，就重新赋值为false
        }
    }

    /**
     * Armed state of the two-press exit, reset by the Timer task.
     */
    boolean isExit = false;

    @Override
    public void setClick(int viewID) {
        setClick(getActivity().findViewById(viewID));
    }

    @Override
    public void setClick(int viewID, View view) {
        if (view != null) {
            // viewID is looked up inside the given view's hierarchy, not the whole activity; a
            // null parent does nothing.
            setClick(view.findViewById(viewID));
        }
    }

    @Override
    public void setClick(View view) {
        if (view != null) {
            // Attaches the delegate's listener; a null view is skipped.
            view.setOnClickListener(getOnClickListener());
        }
    }

    @Override
    public LinearLayout findLinearLayoutById(int ID) {
        // Each finder casts its result: a view of another type throws ClassCastException, and a
        // missing id returns null.
        return (LinearLayout) getActivity().findViewById(ID);
    }

    @Override
    public ListView findListViewById(int ID) {
        return (ListView) getActivity().findViewById(ID);
    }

    @Override
    public Button findButtonById(int ID) {
        return (Button) getActivity().findViewById(ID);
    }

    @Override
    public ProgressBar findProgressBarById(int ID) {
        return (ProgressBar) getActivity().findViewById(ID);
    }

    @Override
    public ImageView findImageViewById(int ID) {
        return (ImageView) getActivity().findViewById(ID);
    }

    @Override
    public RelativeLayout findRelativeLayoutById(int ID) {
        return (RelativeLayout) getActivity().findViewById(ID);
    }

    @Override
    public TextView findTextViewById(int ID) {
        return (TextView) getActivity().findViewById(ID);
    }

    @Override
    public CheckBox findCheckBoxById(int ID) {
        return (CheckBox) getActivity().findViewById(ID);
    }

    @Override
    public FrameLayout findFrameLayoutById(int ID) {
        return (FrameLayout) getActivity().findViewById(ID);
    }

    @Override
    public ImageButton findImageButtonById(int ID) {
        return (ImageButton) getActivity().findViewById(ID);
    }

    @Override
    public EditText findEditTextById(int ID) {
        return (EditText) getActivity().findViewById(ID);
    }

    @Override
    public void viewShow(int ID) {
        // The lookup may return null, which is passed unchanged to the View overload.
        viewShow(getActivity().findViewById(ID));
    }

    @Override
    public void viewGone(int ID) {
        viewGone(getActivity().findViewById(ID));
    }

    @Override
    public boolean onKeyDownBackNormal(int keyCode, KeyEvent event) {
        boolean onKeyDown = false;
        // Only the back key finishes the activity with a left-in transition and returns true, so
        // the caller can consume the event; any other key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 退出Activity
            closeAct();
            animTranslateLeftIn();
            onKeyDown = true;
        }
        return onKeyDown;
    }

    @Override
    public boolean onKeyDownBackExit(int keyCode, KeyEvent event) {
        boolean onKeyDown = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key goes to the two-press exit instead of closing just this activity.
            alertExit();
            onKeyDown = true;
        }
        return onKeyDown;
    }

    /* BEGIN 点击事件*/
    private SparseArray<Method> getMethods() {
        if (methods == null) {
            // key：view的id , value：方法名称clickMethod
            methods = new SparseArray<Method>();
        }
        // An empty table, including before injection has run, triggers a full clickMethod() pass,
        // which also reattaches listeners to the views it finds.
        if (methods.size() <= 0) {
            clickMethod();
        }
        return methods;
    }

    @Override
    public Act getAct() {
        return act;
    }

    @Override
    public void setAct(Act act) {
        this.act = act;
    }

    @Override
    public Activity getActivity() {
        // All activity access goes through the delegate, so setAct changes the activity that every
        // other method uses.
        return getAct().getActivity();
    }

    @Override
    public AlertDialog.Builder getAlertDialogBuilder() {
        return new AlertDialog.Builder(getActivity());
    }

    private int dealResultCode(int code) {
        // Shifts an enum ordinal down by one, and resultCode(int) adds the one back. For example,
        // ordinal 2 gives result code 1, and resultCode(1) reads values()[2].
        return code - 1;
    }

    @Override
    public int resultOk() {
        return dealResultCode(ResultCode.RESULT_OK.ordinal());
    }

    @Override
    public int resultCancel() {
        return dealResultCode(ResultCode.RESULT_CANCELED.ordinal());
    }

    @Override
    public int resultError() {
        return dealResultCode(ResultCode.RESULT_ERROR.ordinal());
    }

    @Override
    public int resultDelete() {
        return dealResultCode(ResultCode.RESULT_DELETE.ordinal());
    }

    @Override
    public RequestCode requestCode(int requestCode) {
        RequestCode code;
        try {
            RequestCode[] rs = RequestCode.values();
            // An out-of-range code throws ArrayIndexOutOfBoundsException, which is logged and
            // mapped to RequestCode.NO.
            code = rs[requestCode];
        } catch (Exception e) {
            exception(e);
            code = RequestCode.NO;
        }
        return code;
    }

    @Override
    public ResultCode resultCode(int resultCode) {
        ResultCode code = null;
        try {
            ResultCode[] rs = ResultCode.values();
            // Inverse of dealResultCode; an out-of-range code is logged and null is returned, so
            // callers must handle null.
            code = rs[resultCode + 1];
        } catch (Exception e) {
            exception(e);
        }
        return code;
    }
    /* END 点击事件*/

    @Override
    public boolean hasNet() {
        return NetUtils.hasNet(getContext());
    }

    @Override
    public void toastNoNet() {
        toast("现在网络不可用。请先设置网络");
    }
}

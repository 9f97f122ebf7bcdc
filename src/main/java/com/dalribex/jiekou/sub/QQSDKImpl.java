/*
 * Starts a QQ login through the Tencent SDK and turns a successful response into an InfoQQ that is
 * sent to the server. QQBind creates the SDK instance and calls login with the full permission
 * scope, but only when no valid session exists. The listener's doComplete reads the token, expiry
 * and openid, then updates or binds the account through UserAPI, depending on ManageMe.qqUpdate.
 * Server results go to the activity's HTTP callback, and the caller is then told through
 * isQQBindDone. Errors and cancellation are only logged.
 */
package com.dalribex.jiekou.sub;

import com.dalribex.api.UserAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.InfoQQ;
import com.dalribex.enums.OpenType;
import com.dalribex.jiekou.QQ;
import com.dalribex.jiekou.QQSDK;
import com.dalribex.manage.ManageMe;
import com.dalribex.utils.LogUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQSDKImpl implements QQ {
    private final String qqAppID = "YOUR_QQ_APP_ID";
    private Tencent mTencent;
    /**
     * Comma-separated permission list passed to login.
     */
    private final String SCOPE = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends," +
            "add_share,add_topic,list_album,upload_pic," +
            "add_album,set_user_face," +
            "get_vip_info,get_vip_rich_info," +
            "get_intimate_friends_weibo,match_nick_tips_weibo";

    private InfoQQ open;

    public String getQqAppID() {

        return qqAppID;
    }

    @Override
    public Tencent QQBind(final BaseAct context, final QQSDK qqSdk) {
        // A new SDK instance is created on every call and stored in mTencent before the session
        // check.
        mTencent = Tencent.createInstance(qqAppID, context);
        if (!mTencent.isSessionValid()) {
            // With a valid session nothing is requested, isQQBindDone is not called, and the
            // instance is returned as is.
            mTencent.login(context, SCOPE, new BaseUiListener() {
                @Override
                protected void doComplete(JSONObject values) {
                    open = new InfoQQ();
                    try {
                        open.setAccessToken(values.getString("access_token"));
                        open.setExpiresIn(values.getString("expires_in"));
                        open.setId(values.getString("openid"));

                        // 已经绑定账号
                        boolean update = ManageMe.qqUpdate(context);
                        UserAPI userAPI = new UserAPI(context);
                        if (update) {
                            // 更新数据
                            userAPI.updateOpen(open, OpenType.qq.name(), context.getHttpCallBack());
                        } else {
                            // 未绑定
                            userAPI.bindOpen(open, OpenType.qq.name(), context.getHttpCallBack());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Called after the try, so it fires even when a JSON key is missing; in that
                    // case open holds only the fields set before the exception, and no server
                    // request was made.
                    qqSdk.isQQBindDone(true, open);
                }
            });
            LogUtils.log("go qq");
        } else {
            LogUtils.log("fuck qq");
        }
        return mTencent;
    }

    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(JSONObject response) {
            LogUtils.log("onComplete:");
            // doComplete is the hook that QQBind overrides; its empty default means a plain
            // BaseUiListener only logs.
            doComplete(response);
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            LogUtils.log("onError:");
            LogUtils.log("code:" + e.errorCode + ", msg:"
                    + e.errorMessage + ", detail:" + e.errorDetail);
        }

        @Override
        public void onCancel() {
            LogUtils.log("onCancel");
        }
    }

}

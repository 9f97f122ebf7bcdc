/*
 * Supplies fixed QQ settings through the QQOpen contract: an app id, a permission scope and a
 * callback address, while getQQOpen returns null.
 */
package com.dalribex.jiekou.sub;

import com.dalribex.jiekou.QQOpen;

public class QQImpl implements QQOpen {

    public QQImpl() {
        super();
    }

    @Override
    public QQOpen getQQOpen() {
        return null;
    }

    @Override
    public String getQQAppID() {
        return "YOUR_QQ_APP_ID";
    }

    @Override
    public String getQQScope() {
        return "add_share";
    }

    @Override
    public String getQQCallBack() {
        return "auth://tauth.qq.com/";
    }

}

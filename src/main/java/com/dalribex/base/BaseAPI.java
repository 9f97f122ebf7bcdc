/*
 * Builds and sends HTTP requests for API subclasses. Every doTask overload funnels into the
 * ten-argument version. That version fills an HttpTask with the task type, URL, stored context,
 * optional order and parameters, then hands it to Http.doTask with the callback and charset. The
 * shorter overloads fix the charset to utf-8 and pass null for header and cookie. They also pass
 * null for any order or parameters they lack, and a timeout of 0 where they take none.
 */
package com.dalribex.base;

import android.content.Context;

import com.dalribex.bean.OrderV2;
import com.dalribex.enums.TaskType;
import com.dalribex.http.Http;
import com.dalribex.http.bean.HttpCookie;
import com.dalribex.http.bean.HttpHeader;
import com.dalribex.http.bean.HttpParam;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.http.callback.HttpCallBack;
import com.dalribex.ui.ActApplication;

public class BaseAPI {
    protected final String API_SERVER = "http://api.server.example",
            API_SERVER_V2 = "http://mp.server.example",
            PHP_PASSPORT = "/passport.php", PHP_API = "/api.php",
            PHP_UPLOAD = "/upload.php", PARAM_M = "m", PARAM_O = "o",
            PARAM_A = "a", ORDER_INDEX = "index";
    protected Context context;

    public BaseAPI(Context context) {
        this.context = context;
    }

    /**
     * Shortest form: with no parameters there is no HttpParam to carry the language entry, and the
     * timeout of 0 is never applied.
     */
    protected void doTask(TaskType taskType, String url, int method,
                          HttpCallBack callBack) {
        doTask(taskType, url, method, null, callBack, "utf-8", null, null, 0,
                null);
    }

    protected void doTask(TaskType taskType, String url, int method,
                          HttpCallBack callBack, HttpParam param, int timeout) {
        doTask(taskType, url, method, param, callBack, "utf-8", null, null,
                timeout, null);
    }

    protected void doTask(TaskType taskType, String url, int method,
                          HttpCallBack callBack, HttpParam param, int timeout, OrderV2 order) {
        doTask(taskType, url, method, param, callBack, "utf-8", null, null,
                timeout, order);
    }

    /**
     * Note that the parameter order here puts param before callBack, unlike the shorter overloads.
     */
    protected void doTask(TaskType taskType, String url, int method,
                          HttpParam param, HttpCallBack callBack, String charset,
                          HttpHeader header, HttpCookie cookie, int timeout, OrderV2 order) {
        HttpTask task = new HttpTask();
        task.setTaskType(taskType);
        task.setUrl(url);
        task.setContext(context);
        task.setOrder(order);
        // The language entry is added only when a parameter set exists, and it is added to the
        // caller's own HttpParam instance, so reusing that object for a second call adds it again.
        if (param != null) {
            if (ActApplication.isZh) {
                param.add("language", "zh");
            } else {
                param.add("language", "en");
            }
        }
        task.setParam(param);
        task.setMethod(method);
        // Only a positive timeout is applied; 0, as the short overloads pass, or a negative value
        // leaves the task's timeout unset here.
        if (timeout > 0) {
            task.setHttpTimeout(timeout);
        }
        Http.doTask(task, callBack, charset);
    }
}

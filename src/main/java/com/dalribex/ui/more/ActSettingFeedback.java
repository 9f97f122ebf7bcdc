/*
 * Collects free-text feedback and sends it through UserAPI, then closes the screen when the server
 * accepts it. The title bar's right button validates the input and starts the request. The
 * tsFeedback handler, matched by its TaskType, parses the reply and cancels the dialog that the
 * click handler stored in a field.
 */
package com.dalribex.ui.more;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.UserAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.ui.R;
import com.dalribex.utils.StringUtils;

import org.json.JSONObject;

public class ActSettingFeedback extends BaseAct {
	
	@InjectView(R.id.setting_fb_et)
	private EditText fbEt;
	/**
	 * Set when a request starts so that the response handler can cancel it.
	 */
	private AlertDialog dialog;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.setting_feedback);
		setTitle(getString(R.string.setting_feedback_title));
		setTitleRight(R.drawable.btn_top_bar_ok);		
	}
	@ClickMethod(R.id.title_ib_Left)
	protected void clickLeft(View v) {
		closeAct();
		animTranslateLeftIn();
	}
	@ClickMethod(R.id.title_ib_right)
	protected void clickComplete(View v) {
		if (!hasNet()) {
			toastNoNet();
		} else {
			String fbStr=fbEt.getText().toString();
			// Empty input only shows a notice, and no request is sent.
			if(StringUtils.isEmpty(fbStr)){
				toast(getString(R.string.feedback_notice));
			}else{
				new UserAPI(getContext()).getFeedbackTask(fbStr, this);
				dialog = getAlertDialog();
			}
		}
	}
	@HttpMethod(TaskType.tsFeedback)
	protected void tsFeedback(HttpTask task) {
		try {
			JSONObject jo = new JSONObject(task.getData());
			boolean backResult = backResult(jo);
			if (backResult) {
				closeAct();
				animTranslateLeftIn();
				toast(getString(R.string.feedback_success));
			} else {
				toast(backMessage(jo));
			}
		} catch (Exception e) {
			exception(e);
		}
		// Placed after the try/catch so the dialog is cancelled on success, on server rejection
		// and on a parse failure alike.
		dialogCancel(dialog);
	}

}

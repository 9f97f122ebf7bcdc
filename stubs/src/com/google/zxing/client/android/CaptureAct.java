/*
 * Stand-in for the camera QR scanner Activity com.google.zxing.client.android.CaptureAct (no ZXing
 * artifact has it). There is no camera here: the tester types what the camera would see into the
 * text field (android.R.id.edit) and presses the button (android.R.id.button1); the text goes back
 * as RESULT_OK with the String extra "qrCode". Back returns RESULT_CANCELED.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureAct extends Activity {

	private EditText mText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mText = new EditText(this);
		mText.setId(android.R.id.edit);
		mText.setHint("QR code text");
		mText.setSingleLine(true);
		layout.addView(mText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		Button done = new Button(this);
		done.setId(android.R.id.button1);
		done.setText("OK");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(RESULT_OK, new Intent().putExtra("qrCode", mText.getText().toString()));
				finish();
			}
		});
		layout.addView(done, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
	}
}

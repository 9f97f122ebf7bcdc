/*
 * Shows the user's avatar, nickname, member number and a QR code built with ZXing. The code's
 * content is the string from QrConfig.getQrUser followed by the user's ID from ManageMe.
 * createTwoDCode renders that content into a bitmap, which becomes the background of the QR image
 * view.
 */
package com.dalribex.ui.more;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.Me;
import com.dalribex.bean.User;
import com.dalribex.config.QrConfig;
import com.dalribex.manage.ManageMe;
import com.dalribex.ui.R;

public class ActSettingQr extends BaseAct {

	@InjectView(R.id.setting_qr_iv_avatar)
	private ImageView avatarIv;
	@InjectView(R.id.setting_qr_ll_bg)
	private LinearLayout bgLl;
	@InjectView(R.id.setting_qr_tv_nickname)
	private TextView nicknameTv;
	@InjectView(R.id.setting_qr_tv_number)
	private TextView setting_qr_tv_number;

	@InjectView(R.id.setting_qr_iv_qr)
	private ImageView qrIv;

	private User user;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.setting_qr);
		initView();
		String content = new QrConfig().getQrUser()
				+ ManageMe.getID(getContext());
		try {
			Bitmap createTwoDCode = createTwoDCode(content);
			if (createTwoDCode == null) {
				toast("null");
			}
			qrIv.setBackgroundDrawable(new BitmapDrawable(createTwoDCode));
		} catch (Exception e) {
			exception(e);
		}
	}

	private void initView() {
		setTitle(getString(R.string.my_qr_title));
		Me me = ManageMe.getMe(getContext());
		setImageView(avatarIv, me.getAvatar(), R.drawable.icon_male);
		setText(nicknameTv, me.getNickname());
		setText(setting_qr_tv_number, "会员号：" + me.getUserNo());
	}

	@ClickMethod(R.id.title_ib_Left)
	protected void clickLeft(View v) {
		closeAct();
		animTranslateLeftIn();
	}

	public Bitmap createTwoDCode(String str) throws WriterException {
		int width = adjustSize(285);
		// The matrix is encoded at width / 0.75, and only its central width-by-width square is
		// copied, dropping a margin on each side. If adjustSize returned 300, w would be 400 and
		// margin 50, and pixels 50 to 349 on each axis would be copied.
		int w = (int) (width / 0.75);
		int margin = ((w - width) / 2);
		BitMatrix matrix = new MultiFormatWriter().encode(str,
				BarcodeFormat.QR_CODE, w, w);
		// Unset entries stay 0, which is fully transparent in ARGB_8888, so only set modules
		// become opaque black.
		int[] pixels = new int[width * width];
		for (int y = margin; y < width + margin; y++) {
			for (int x = margin; x < width + margin; x++) {
				if (matrix.get(x, y)) {
					pixels[(y - margin) * width + x - margin] = 0xff000000;
				}
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width, width,
				Bitmap.Config.ARGB_8888);
		// The stride equals width because the array holds one row after another with no padding.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, width);
		return bitmap;
	}
}

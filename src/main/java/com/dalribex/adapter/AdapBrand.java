/*
 * A list adapter that shows an advert pager in row 0, one row per brand after it, and a footer row
 * last. The footer either shows that nothing more is left or asks the moreLoading listener for the
 * next page. The pager and its dot indicators are built once in the constructor and filled by
 * setBrand. A Timer ticks every five seconds and posts to a Handler, which moves the pager only
 * when it is on its last page. Advert images are cached as files named by position and are
 * downloaded with HttpUtils when the file is absent.
 */
package com.dalribex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalribex.base.BaseAdap;
import com.dalribex.bean.Advert;
import com.dalribex.bean.BrandV2;
import com.dalribex.bean.CardV2;
import com.dalribex.jiekou.OnClick;
import com.dalribex.ui.R;
import com.dalribex.utils.AdImageUtil;
import com.dalribex.utils.CardTypeUtils;
import com.dalribex.utils.DisplayUtil;
import com.dalribex.utils.ImageUtil;
import com.dalribex.utils.SystemUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AdapBrand extends BaseAdap {
	private ArrayList<BrandV2> brands;
	private View adView;
	private ViewPager vp;
	private TipsAdap tipsAdapter;
	/**
	 * The list starts empty so that TipsAdap.getCount() and the attach check work before
	 * setBrand() is called.
	 */
	private ArrayList<Advert> adverts = new ArrayList<Advert>();
	private Timer timer;
	private moreLoading moreLoadingListener;
	private boolean noMore;
	private Handler handler;
	private clickAdvert clickAdvertListener;// 广告点击监听
	/**
	 * Field initialisers run before the constructor body, so the context is read at that point.
	 */
	private Context mContext = getContext();
	private LinearLayout ll_points;
	private OnClick onClick;

	public AdapBrand(moreLoading moreLoadingListener, OnClick onClick) {
		this.onClick = onClick;
		adView = inflate(R.layout.brand_list_item_ad);
		vp = (ViewPager) adView.findViewById(R.id.vp_brand_list_item);
		ll_points = (LinearLayout) adView.findViewById(R.id.ll_points);
		tipsAdapter = new TipsAdap();
		vp.setAdapter(tipsAdapter);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// The dot whose index equals the selected page is highlighted and every other dot
				// is reset.
				for(int i=0;i<ll_points.getChildCount();i++){
					ImageView iv = (ImageView) ll_points.getChildAt(i);
					if(i == arg0){
						iv.setImageResource(R.drawable.ad_banner_selected);
					}else{
						iv.setImageResource(R.drawable.ad_banner_unselected);
					}
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		this.moreLoadingListener = moreLoadingListener;
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// With 3 adverts, item 2 jumps back to 0 and items 0 and 1 stay where they are.
				// With no adverts the target is -1, which never matches, so nothing happens.
				if (vp.getCurrentItem() == adverts.size() - 1) {
					vp.setCurrentItem(0);
				}
			};
		};
		adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				// This restarts rotation when the header is reattached, but only while no timer
				// exists, so timers never stack.
				if (timer == null && adverts.size() > 0) {
					startTimer();
				}
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				if (timer != null) {
					// A cancelled java.util.Timer cannot schedule again, so it is dropped and a
					// new one is built on the next attach.
					timer.cancel();
					timer = null;
				}
			}
		});
	}

	private void startTimer() {
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		};
		// The task runs on the Timer's own thread after 5 s and then every 5 s, so the pager is
		// touched only through the handler.
		timer.schedule(task, 5000, 5000);
	}

	public void setOnClickAdvert(clickAdvert clickAdvertListener) {
		this.clickAdvertListener = clickAdvertListener;
	}

	@Override
	public int getCount() {
		// Two extra rows are added for the advert header and the footer, so 3 brands give 5 rows.
		// With null brands the result is 2, and only the header and footer are drawn.
		int count = brands == null?0:brands.size();
		return count += 2;
	}

	/*
	 * Position 0 is the ad and the last position is the footer, so no brand is returned for them.
	 */
	@Override
	public Object getItem(int position) {
		BrandV2 ret = null;
		// With 3 brands, positions 1 to 3 map to indices 0 to 2.
		if (brands != null && position < brands.size() + 1 && position != 0) {
			ret = brands.get(position - 1);
		}
		return ret;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// convertView is ignored, and each call inflates a new view.
		if (position == 0) {
			view = adView;
		} else if (position == getCount() - 1) {
			if (noMore) {
				view = inflate(R.layout.no_more);
			} else {
				// Drawing the footer is what triggers paging. Each time it is bound while noMore
				// is false, beginLoading() is called again.
				moreLoadingListener.beginLoading();
				view = inflate(R.layout.list_more_view);
			}
		} else {
			view = inflate(R.layout.brand_list_item);
			onClick.setClick(view);
			BrandV2 brand = brands.get(position - 1);
			ImageView iv_logo = findImageViewById(
					R.id.iv_brand_list_item_Logo, view);
			setImageView(iv_logo, brand.getBrandLogo(),
					R.drawable.brand_image_default_dalribex);
			TextView tv_name = findTextViewById(R.id.tv_brand_list_item_name,
					view);
			setText(tv_name, brand.getBrandName());
			ArrayList<CardV2> cards = brand.getCardList();
			ImageView iv_type_0 = findImageViewById(
					R.id.iv_brand_list_item_type_0, view);
			ImageView iv_type_1 = findImageViewById(
					R.id.iv_brand_list_item_type_1, view);
			ImageView iv_type_2 = findImageViewById(
					R.id.iv_brand_list_item_type_2, view);
			View line_0 = view.findViewById(R.id.v_brand_list_item_line_0);
			View line_1 = view.findViewById(R.id.v_brand_list_item_line_1);
			TextView tv_discount = findTextViewById(
					R.id.tv_brand_list_item_value, view);
			TextView tv_discount_l = findTextViewById(
					R.id.tv_brand_list_item_value_l, view);
			TextView tv_discount_r = findTextViewById(
					R.id.tv_brand_list_item_value_r, view);
			// The first card sets the main type icon and the three discount texts.
			if(cards.size()>0){
				CardTypeUtils.setCardType(iv_type_0, tv_discount_l, tv_discount, tv_discount_r, cards.get(0));
			}
			// The extra icons and separators are shown only for exactly 2 or 3 cards. With 1 card,
			// or more than 3, only the first card is drawn.
			switch (cards.size()) {
			case 2:
				viewShow(iv_type_1);
				viewShow(line_0);
				CardTypeUtils.setCardIcon(iv_type_1, cards.get(1));
				break;
			case 3:
				viewShow(iv_type_1);
				viewShow(line_0);
				CardTypeUtils.setCardIcon(iv_type_1, cards.get(1));
				viewShow(iv_type_2);
				viewShow(line_1);
				CardTypeUtils.setCardIcon(iv_type_2, cards.get(2));
				break;
			}
			ImageView iv_type = findImageViewById(R.id.iv_brand_list_item_type,
					view);
			// Types 1 to 3 pick a label image, and any other value leaves the image the layout
			// defines.
			switch (brand.getBrandType()) {
			case 1:
				iv_type.setImageResource(R.drawable.card_label_dining);
				break;
			case 2:
				iv_type.setImageResource(R.drawable.card_label_shopping);
				break;
			case 3:
				iv_type.setImageResource(R.drawable.card_label_entertainment);
				break;
			}
			TextView tv_des = findTextViewById(R.id.tv_brand_list_item_detail,
					view);
			setText(tv_des, brand.getSimpleDes());
		}

		return view;
	}

	public void setBrand(ArrayList<BrandV2> brands, ArrayList<Advert> adverts,
			boolean noMore) {
		this.brands = brands;
		// A null list becomes empty, which keeps the held list non-null and lets a later call take
		// real adverts.
		if (adverts == null) {
			adverts = new ArrayList<Advert>();
		}
		// Adverts are taken only while none are held, so later calls keep the current pager and
		// dots. The timer is created only while none is running.
		if (this.adverts == null || this.adverts.size() == 0) {
			this.adverts = adverts;
			tipsAdapter.notifyDataSetChanged();
			setPoints(adverts.size());
			// The timer starts even when the adverts taken are empty; ticks then do nothing, as
			// shown above.
			if (timer == null) {
				startTimer();
			}
		}
		this.noMore = noMore;
		this.notifyDataSetChanged();
	}

	/**
	 * This overload refreshes only the brands and the footer state, and leaves the adverts, pager,
	 * dots and timer as they are.
	 */
	public void setBrand(ArrayList<BrandV2> brands, boolean noMore) {
		this.brands = brands;
		this.noMore = noMore;
		this.notifyDataSetChanged();

	}

	/**
	 * 设置广告页指示点
	 */
	private void setPoints(int num) {
		ll_points.removeAllViews();
		for (int i = 0; i < num; i++) {
			ImageView v = new ImageView(getContext());
			// LayoutParams sizes are in pixels, so the dots are 10 px wide with 5 px margins on
			// each side.
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(10, 10);
			ll.leftMargin = 5;
			ll.rightMargin = 5;
			if (i == 0) {
				v.setImageResource(R.drawable.ad_banner_selected);
			} else {
				v.setImageResource(R.drawable.ad_banner_unselected);
			}
			v.setLayoutParams(ll);

			ll_points.addView(v);
		}
	}

	/**
	 * Pages map one-to-one to adverts. Each page view is tagged with its position so that
	 * destroyItem() can find it in the container again.
	 */
	class TipsAdap extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return adverts.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = inflate(R.layout.brand_list_item_ad_image);
			ImageView iv = findImageViewById(R.id.iv_brand_list_item_ad, view);
			download(iv, position);
			view.setOnClickListener(new onAdvertClick(adverts.get(position)));
			view.setTag(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page is looked up by its position tag, not taken from the object argument.
			container.removeView(container.findViewWithTag(position));
		}
	}

	/**
	 * The cache file is named by pager position, not by URL, so an existing file is reused even if
	 * a different advert later sits at that position. Both paths decode with a 180 dp value and
	 * the screen width as bounds.
	 */
	public void download(final ImageView iv, final int position) {
		HttpUtils http = new HttpUtils();
		final String fileName = position + ".jpg";
		final String targetFile = AdImageUtil.getMemoryPath(mContext);
		File file = new File(targetFile, fileName);
		if (file.exists()) {
			Bitmap bitmap = ImageUtil.getimage(file.getPath(),
					DisplayUtil.dip2px(mContext, 180),
					SystemUtil.getPhoneWidth(mContext));
			iv.setImageBitmap(bitmap);
		} else {
			// The lock covers only the start of the request; the callbacks run later, outside it.
			synchronized (this) {
				http.download(adverts.get(position).getImgUrl(),
						file.getPath(), true, true,
						new RequestCallBack<File>() {

							@Override
							public void onStart() {
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@Override
							public void onSuccess(ResponseInfo<File> arg0) {
								File file = new File(targetFile, fileName);
								Bitmap bitmap = ImageUtil.getimage(
										file.getPath(),
										DisplayUtil.dip2px(mContext, 180),
										SystemUtil.getPhoneWidth(mContext));
								iv.setImageBitmap(bitmap);
							}

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								log("广告图片下载出错: " + arg0.getMessage() + " -- "
										+ arg1);
								// A failed download deletes the file so the next call downloads
								// again instead of decoding a broken file.
								File file = new File(targetFile, fileName);
								file.delete();
							}
						});
			}
		}
	}

	public interface moreLoading {
		void beginLoading();
	}

	public interface clickAdvert {
		void onClick(Advert adv);
	}

	private class onAdvertClick implements View.OnClickListener {
		private Advert ad;

		public onAdvertClick(Advert ad) {
			this.ad = ad;
		}

		@Override
		public void onClick(View v) {
			// setOnClickAdvert() must be called before any page is tapped, because the listener is
			// used without a null check.
			clickAdvertListener.onClick(ad);
		}

	}
}

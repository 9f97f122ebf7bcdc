package com.dalribex.ui.card;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.Advert;
import com.dalribex.ui.R;

import java.util.ArrayList;

/**
 * Full-screen pager of the pictures in Advert.Urllist, opened at Advert.position.
 */
public class ActPicListItemBrowse extends BaseAct {

	@InjectView(R.id.pic_viewpager)
	private ViewPager pic_viewpager;
	@InjectView(R.id.tv_pagenumber)
	private TextView tv_pagenumber;

	private ArrayList<String> urls;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.pic_list_item_browse);
		urls = Advert.Urllist == null ? new ArrayList<String>() : Advert.Urllist;
		pic_viewpager.setAdapter(new PicAdapter());
		pic_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPageNumber(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		int position = Advert.position < urls.size() ? Advert.position : 0;
		pic_viewpager.setCurrentItem(position);
		showPageNumber(position);
	}

	private void showPageNumber(int position) {
		setText(tv_pagenumber, urls.isEmpty() ? "" : (position + 1) + "/" + urls.size());
	}

	@ClickMethod(R.id.pic_exit)
	protected void clickExit(View view) {
		closeAct();
	}

	private class PicAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = inflate(R.layout.pic_item_img);
			ImageView iv = findImageViewById(R.id.iv_pic_item, view);
			setImageView(iv, urls.get(position), R.drawable.brand_image_default_dalribex);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}

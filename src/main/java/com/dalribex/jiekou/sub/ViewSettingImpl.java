/*
 * Scales layouts drawn for a fixed design width to the current screen, and bundles view helpers:
 * typed findViewById casts, visibility toggles, text setting, logging and background image
 * loading. inflate builds a layout and hands its root to layoutSetting, which walks the tree and
 * rescales sizes, margins, text sizes and padding through layoutAdjustSize. The scale factor comes
 * from ManageApp's screen width, design width and density, all read through the held Context, so
 * setContext changes every later result. The setImageView overloads percent-encode the URL's last
 * path segment, ask ImageLoader for a drawable, and set it or the default resource as the
 * background, both at once and again from the load callback.
 */
package com.dalribex.jiekou.sub;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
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

import com.dalribex.http.net.Image;
import com.dalribex.http.net.ImageLoader;
import com.dalribex.http.net.ImageLoader.ImageCallback;
import com.dalribex.jiekou.ViewSetting;
import com.dalribex.manage.ManageApp;
import com.dalribex.utils.LogUtils;
import com.dalribex.utils.StringUtils;
import com.dalribex.view.RoundImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ViewSettingImpl implements ViewSetting{

	/**
	 * Source of every screen metric and string lookup; swapped by setContext.
	 */
	private Context context;

	public ViewSettingImpl(Context context) {
		this.context = context;
	}
	
	public Context getContext() {
		return context;
	}
	
	@Override
	public void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * Inflates with no parent, so the root keeps no layout params and is not rescaled itself; only
	 * its descendants are.
	 */
	public View inflate(int resourceId){
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(resourceId, null);
		if(view instanceof ViewGroup){
			
			ViewGroup parent = (ViewGroup) view;
			layoutSetting(parent);
		}else{
			// A plain View root has no children to scale, so it is rejected.
			throw new RuntimeException("这个布局不是ViewGroup类型的");
		}
		return view;
	}

	@Override
	public void layoutSetting(ViewGroup ll) {

		for (int i = 0; i < ll.getChildCount(); i++) {
			View child = ll.getChildAt(i);
			if(child instanceof ViewGroup){
				// Nested groups are scaled depth-first before the group's own params.
				layoutSetting((ViewGroup) child);
			}
			// Each child must carry MarginLayoutParams, or the cast throws ClassCastException.
			ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();
			// Only positive sizes are scaled; MATCH_PARENT and WRAP_CONTENT are negative constants
			// and must stay as they are.
			if(layoutParams.width>0)layoutParams.width = layoutAdjustSize(layoutParams.width);
			if(layoutParams.height>0)layoutParams.height = layoutAdjustSize(layoutParams.height);
			layoutParams.topMargin = layoutAdjustSize(layoutParams.topMargin);
			layoutParams.leftMargin = layoutAdjustSize(layoutParams.leftMargin);
			layoutParams.rightMargin = layoutAdjustSize(layoutParams.rightMargin);
			layoutParams.bottomMargin = layoutAdjustSize(layoutParams.bottomMargin);
			
			if(child instanceof TextView){
				TextView tv = (TextView)child;
				// getTextSize is in pixels, so the scaled value is applied with COMPLEX_UNIT_PX to
				// avoid a second density conversion.
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,layoutAdjustSize(tv.getTextSize()));
				tv.setPadding(layoutAdjustSize(tv.getPaddingLeft()), layoutAdjustSize(tv.getPaddingTop())
						,layoutAdjustSize(tv.getPaddingRight()), layoutAdjustSize(tv.getPaddingBottom()));
			}
			child.setLayoutParams(layoutParams);
		}
	
	
	}
	/**
	 * Measures a view outside any parent so getMeasuredHeight is usable before layout. A positive
	 * width or height is measured exactly; other values leave that side unconstrained.
	 */
	public void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			// Views not yet attached have no params; full width and content height are assumed.
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Lifts the view by half the gap between its measured height and its text size. Example:
	 * measured 60px, text 40px gives 10, so a topMargin of 20 becomes 10.
	 */
	public void adjustTextView(TextView tv) {
		this.measureView(tv);
		Float textSize = tv.getTextSize();
		int cha = (int)((tv.getMeasuredHeight()-textSize)/2);
		MarginLayoutParams layoutParams = (MarginLayoutParams) tv.getLayoutParams();
		layoutParams.topMargin = layoutParams.topMargin - cha;
		tv.setLayoutParams(layoutParams);
	}

	
	public void setImageView(final ImageView imageView, String url, final int defaultId) {

		if (StringUtils.isNotBlank(url)) {
			// For "a/b/c d.png", filename is "c d.png" and s is "a/b/"; only the filename is
			// encoded, giving "c+d.png", so the slashes survive.
			String[] args = url.split("/");
			String filename = args[args.length - 1];
			String s = url.substring(0, url.length() - filename.length());
			try {
				filename = URLEncoder.encode(filename, "utf-8");
				url = s + filename;
			} catch (UnsupportedEncodingException e) {
				// On failure the unencoded name is used and the error logged.
				url = s + filename;
				exception(e);
			}
			ImageLoader imageLoader = new ImageLoader();

			Drawable drawable = imageLoader.loadDrawable(getContext(), new Image(url), new ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					if (imageDrawable != null) {
						// The callback may arrive after the synchronous result below, replacing
						// whichever background was set first.
						imageView.setBackgroundDrawable(imageDrawable);
					} else {
						imageView.setBackgroundResource(defaultId);
					}
				}
			});
			// Sets a drawable returned at once, otherwise the default until the callback supplies
			// the image.
			if (drawable != null) {
				imageView.setBackgroundDrawable(drawable);
			} else {
				imageView.setBackgroundResource(defaultId);
			}
		} else {
			imageView.setBackgroundResource(defaultId);
		}
	
	}


	/**
	 * Same steps as the ImageView overload, kept separate for RoundImageView.
	 */
	public void setImageView(final RoundImageView imageView, String url, final int defaultId) {
		
		if (StringUtils.isNotBlank(url)) {
			String[] args = url.split("/");
			String filename = args[args.length - 1];
			String s = url.substring(0, url.length() - filename.length());
			try {
				filename = URLEncoder.encode(filename, "utf-8");
				url = s + filename;
			} catch (UnsupportedEncodingException e) {
				url = s + filename;
				exception(e);
			}
			ImageLoader imageLoader = new ImageLoader();

			Drawable drawable = imageLoader.loadDrawable(getContext(), new Image(url), new ImageCallback() {
				
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {

					if (imageDrawable != null) {
						imageView.setBackgroundDrawable(imageDrawable);
					} else {
						imageView.setBackgroundResource(defaultId);
					}
				}
			});
			if (drawable != null) {
				imageView.setBackgroundDrawable(drawable);
			} else {
				imageView.setBackgroundResource(defaultId);
			}
		} else {
			imageView.setBackgroundResource(defaultId);
		}
	}

	@Override
	public void setImageView(final ImageView imageView, String url, final int defaultId, final int size) {
		if (StringUtils.isNotBlank(url)) {
			String[] args = url.split("/");
			String filename = args[args.length - 1];
			String s = url.substring(0, url.length() - filename.length());
			try {
				filename = URLEncoder.encode(filename, "utf-8");
				url = s + filename;
			} catch (UnsupportedEncodingException e) {
				url = s + filename;
				exception(e);
			}
			ImageLoader imageLoader = new ImageLoader();

			// Same flow as the two-argument overloads, but passes size on to ImageLoader.
			Drawable drawable = imageLoader.loadDrawable(getContext(), new Image(url), size, new ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					if (imageDrawable != null) {
						imageView.setBackgroundDrawable(imageDrawable);
					} else {
						imageView.setBackgroundResource(defaultId);
					}
				}
			});
			if (drawable != null) {
				imageView.setBackgroundDrawable(drawable);
			} else {
				imageView.setBackgroundResource(defaultId);
			}
		} else {
			imageView.setBackgroundResource(defaultId);
		}
	}


	/**
	 * Divides by density and then scales by screen over design width. Example: screen 1080, design
	 * 720, density 3: 90px becomes 1080*90/2160 = 45.
	 */
	public int layoutAdjustSize(int getW) {
		return (int) (getScreenWidth() * getW / (getDesignWidth() * getDensity()));
	}


	/**
	 * Float form used for text sizes, with the same formula.
	 */
	public Float layoutAdjustSize(Float getW) {
		return (Float) (getW*getScreenWidth() / (getDesignWidth() * getDensity()));
	}

	/**
	 * Scales without density, in integer math: screen 1080, design 720 turns 30 into 45.
	 */
	public int adjustSize(int ori) {
		return getScreenWidth() * ori / getDesignWidth();
	}

	@Override
	public int getScreenWidth() {
		return ManageApp.getSreenWidth(getContext());
	}

	@Override
	public int getScreenHight() {
		return ManageApp.getScreenHight(getContext());
	}

	public int getDesignWidth() {
		return ManageApp.getDesignWidth();
	}

	public float getDensity() {
		return ManageApp.getDensity(getContext());
	}

	/**
	 * INVISIBLE counts as not visible, so such a view is shown; a visible view becomes GONE.
	 */
	public void viewShowOrHidden(View view) {
		viewVisible(view, ! isVisible(view));
	}

	@Override
	public boolean isVisible(View view) {

		return view.getVisibility() == View.VISIBLE;
	}

	public void viewVisible(View view,int id,boolean isVisible) {
		viewVisible(view.findViewById(id),isVisible);
	}
	
	public void viewVisible(View view, boolean isVisible) {

		// Hidden views use GONE, so they give up their layout space.
		view.setVisibility(isVisible?View.VISIBLE:View.GONE);
	}
	public void viewShow(int id,View itemView) {
		
		View txt_dizhi = itemView.findViewById(id);
		viewShow(txt_dizhi);
	}
	
	public void viewShow(View view) {

		viewVisible(view, true);
	}
	public void viewGone(int id,View itemView) {
		View txt_dizhi = itemView.findViewById(id);
		viewGone(txt_dizhi);
	}
	public void viewGone(View view) {
		viewVisible(view, false);		
	}


	@Override
	public LinearLayout findLinearLayoutById(int id, View view) {
		
		return (LinearLayout)view.findViewById(id);
	}

	
	@Override
	public ListView findListViewById(int id, View view) {
		
		return (ListView)view.findViewById(id);
	}

	@Override
	public Button findButtonById(int id, View view) {
		
		return (Button)view.findViewById(id);
	}

	@Override
	public ProgressBar findProgressBarById(int id, View view) {
		
		return (ProgressBar)view.findViewById(id);
	}

	@Override
	public ImageView findImageViewById(int id, View view) {
		return (ImageView)view.findViewById(id);
	}
	@Override
	public RelativeLayout findRelativeLayoutById(int id, View view) {
		return (RelativeLayout)view.findViewById(id);
	}

	@Override
	public TextView findTextViewById(int id, View view) {
		return (TextView)view.findViewById(id);
	}

	@Override
	public CheckBox findCheckBoxById(int id, View view) {
		return (CheckBox)view.findViewById(id);
	}

	@Override
	public FrameLayout findFrameLayoutById(int id, View view) {
		return (FrameLayout)view.findViewById(id);
	}

	@Override
	public ImageButton findImageButtonById(int id, View view) {
		return (ImageButton)view.findViewById(id);
	}

	@Override
	public EditText findEditTextById(int id, View view) {
		return (EditText)view.findViewById(id);
	}

	@Override
	public void log(String msg) {
	 LogUtils.log(msg);
	}

	@Override
	public void log(Object msg) {
		LogUtils.log(msg);		
	}

	/**
	 * Logs for example "name==null:true".
	 */
	@Override
	public void isNull(String name, Object obj) {
		this.log(name + "==null:" + (obj == null));
	}

	@Override
	public void exception(Exception e) {
		LogUtils.exception(e);		
	}

	@Override
	public void setText(TextView txt_title, String str) {
		if(StringUtils.isEmpty(str)){
			txt_title.setText("");
		}else{
			txt_title.setText(str);
		}		
	}
	@Override
	public void setText(TextView txt_title, int str) {
		// A resource id of 0 clears the text instead of looking up a string.
		if(str==0){
			txt_title.setText("");
		}else{
			txt_title.setText(getContext().getString(str));
		}		
	}

	@Override
	public void setText(TextView txt_title, Object text) {
		// Routes any object through its string form to the String overload.
		setText(txt_title, String.valueOf(text));
	}

	
	
	
	
}

/*
 * Abstract list adapter base that forwards view-lookup, visibility, sizing, logging and text
 * helpers to one Adap delegate created lazily in getAdap(). Every lookup takes the parent View to
 * search in, since an adapter works inside item views rather than a content view of its own.
 * Subclasses still supply the BaseAdapter methods such as getView and getCount.
 */
package com.dalribex.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

import com.dalribex.jiekou.Adap;
import com.dalribex.jiekou.sub.AdapImpl;

public abstract class BaseAdap extends BaseAdapter implements  Adap{
	/**
	 * Delegate created by getAdap(); it is assigned nowhere else and setAdap() ignores its
	 * argument, so the only instance is the AdapImpl built there.
	 */
	private Adap adap;
	public Adap getAdap() {
		// AdapImpl gets this adapter and the context from getContext(), which this class does not
		// define itself; unlike the activity base, only the adapter binding is re-checked
		// afterwards, not the context.
		if (adap==null)adap=new AdapImpl(this,getContext());
		if (adap.getAdap()==null)adap.setAdap(this);
		return adap;};
	/**
	 * No-ops, so neither the delegate nor its context can be swapped in from outside.
	 */
	public void setAdap(Adap adap) {};
	    
	public void setContext(Context context) {};
	/**
	 * From here down each method passes its arguments straight to the delegate and returns its
	 * result.
	 */
	public int getScreenWidth(){	return getAdap().getScreenWidth();};
	public int getScreenHight(){return getAdap().getScreenHight();};
	public int getDesignWidth(){return getAdap().getDesignWidth();};
	public float getDensity(){return getAdap().getDensity();};
	public void viewShowOrHidden(View view){getAdap().viewShowOrHidden(view);};
	public boolean isVisible(View view){return getAdap().isVisible(view);};
	public void viewVisible(View view,boolean isVisible){getAdap().viewVisible(view, isVisible);};
	public void viewVisible(View parent,int viewId,boolean isVisible){getAdap().viewVisible(parent, viewId, isVisible);};
	public void viewShow(int viewID,View itemView){getAdap().viewShow(viewID, itemView);};
	public void viewShow(View view){getAdap().viewShow(view);};
	public void viewGone(int viewID,View itemView){getAdap().viewGone(viewID, itemView);};
	public void viewGone(View view){getAdap().viewGone(view);};
	public LinearLayout findLinearLayoutById(int id, View view) { return getAdap().findLinearLayoutById(id, view);}
	public ListView findListViewById(int id, View view) { return getAdap().findListViewById(id, view);}
	public Button findButtonById(int id, View view) { return getAdap().findButtonById(id, view);}
	public ProgressBar findProgressBarById(int id, View view) { return getAdap().findProgressBarById(id, view);}
	public ImageView findImageViewById(int id, View view) { return getAdap().findImageViewById(id, view);}
	public RelativeLayout findRelativeLayoutById(int id, View view) { return getAdap().findRelativeLayoutById(id, view);}
	public TextView findTextViewById(int id, View view) { return getAdap().findTextViewById(id, view);}
	public CheckBox findCheckBoxById(int id, View view) { return getAdap().findCheckBoxById(id, view);}
	public FrameLayout findFrameLayoutById(int id, View view) { return getAdap().findFrameLayoutById(id, view);}
	public ImageButton findImageButtonById(int id, View view) { return getAdap().findImageButtonById(id, view);}
	public EditText findEditTextById(int id, View view) {return getAdap().findEditTextById(id, view);}
	public View inflate(int resourceId){return getAdap().inflate(resourceId);};
	public void layoutSetting(ViewGroup ll){getAdap().layoutSetting(ll);};
	public void measureView(View child){getAdap().measureView(child);};
	public void adjustTextView(TextView tv){getAdap().adjustTextView(tv);};
	public void setImageView(ImageView imageView,String path,int defaultId){getAdap().setImageView( imageView, path, defaultId);} ;
	public void setImageView(ImageView imageView,String path,int defaultId,int size){ getAdap().setImageView( imageView, path, defaultId, size);};
	public int layoutAdjustSize(int param){ return getAdap().layoutAdjustSize(param);}
	public Float layoutAdjustSize(Float param){return getAdap().layoutAdjustSize(param); };
	public int adjustSize(int ori){return getAdap().adjustSize(ori);};
	public void log(String msg){getAdap().log(msg);	};
	public void log(Object msg){getAdap().log(msg);};
	public void isNull(String name,Object obj){getAdap().isNull(name, obj);};
	public void exception(Exception e){getAdap().exception(e);};
	public void setText(TextView tv, String str){getAdap().setText(tv, str);};
	public void setText(TextView tv, int str){getAdap().setText(tv, str);};
	public void setText(TextView tv, Object obj){getAdap().setText(tv, obj);};
	
	
    /**
     * String resources are resolved by the delegate, because BaseAdapter itself has no getString.
     */
    public String getString(int resID){return getAdap().getString(resID);		};	
    

}

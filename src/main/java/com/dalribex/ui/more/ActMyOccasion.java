/*
 * Lists memorable days for the signed-in user or for a user passed in the intent, loading them
 * from CalenderAPI when online or from CacheCalendar otherwise. The dates list is shared by the
 * adapter and every handler. tsGetMemorableDay replaces it, tsDelMemorableDay removes the entry
 * chosen in the long-press dialog, and onActivityResult puts an entry returned by ActAddOccasion
 * at the top. Adding and deleting are offered only on the user's own list.
 */
package com.dalribex.ui.more;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.CalenderAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.base.BaseAdap;
import com.dalribex.bean.Me;
import com.dalribex.bean.MeUser;
import com.dalribex.bean.OccasionSimple;
import com.dalribex.bean.User;
import com.dalribex.cache.CacheCalendar;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.RequestCode;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.manage.ManageMe;
import com.dalribex.ui.R;
import com.dalribex.ui.calender.ActAddOccasion;
import com.dalribex.ui.passport.ActPasspart;
import com.dalribex.utils.BeanUtils;
import com.dalribex.utils.CollectionUtils;
import com.dalribex.utils.DateUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 纪念日管理列表
 */
public class ActMyOccasion extends BaseAct {

	@InjectView(R.id.my_occasion_lv)
	private ListView lv;
	
	@InjectView(R.id.my_occasion_tv_notice)
	private TextView noticeTv;
	
	/**
	 * Entries shown by the adapter; null until loaded, and the adapter reports zero rows while it
	 * is null.
	 */
	private ArrayList<OccasionSimple> dates;
	private boolean isMe;
	
	private long uid;
	
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.my_occasion);
		
		// No user extra means the list shown is the signed-in user's own.
		User user = (User) getIntent().getSerializableExtra(IntentExtraType.user.name());
		if(user == null){
			isMe = true;
			Me nowUser = ManageMe.getMe(getContext());
			uid = nowUser.getId();
		}else{
			isMe = false;
			uid = user.getUid();
		}
		
		initView();
		adapter = new AdapMyOccasion();
		lv.setAdapter(adapter);
		
		if(isMe){
			lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
					new AlertDialog.Builder(getActivity()) 
						.setTitle(R.string.delete_occasion) 
						.setIcon(android.R.drawable.ic_dialog_info) 
						.setNegativeButton(R.string.quxiao, null)
						.setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() { 
							public void onClick(DialogInterface dialog, int which) { 
								if(!hasNet()){
									toastNoNet();
								}else{
									// The entry is read from the adapter when OK is pressed and
									// kept in deleteDate, so the response handler knows what to
									// remove.
									deleteDate = (OccasionSimple) adapter.getItem(arg2);
									if(deleteDate != null){
										new CalenderAPI(getContext()).delMemorableDay(deleteDate.getId(), getHttpCallBack());
									}
								}
							} 
						}).show();  
					// Returning false leaves the long press unconsumed; no item click listener is
					// set on this list.
					return false;
				}
			});
		}
		if(hasNet()){
			new CalenderAPI(getContext()).getMemorableDay(uid, this);
		}else{
			// Offline, the cached list is shown; a missing or empty cache only shows the
			// no-network toast.
			dates = new CacheCalendar(getContext()).getCalendars(uid);
			if(CollectionUtils.isEmpty(dates)){
				toastNoNet();
			}else{
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	private OccasionSimple deleteDate;
	@HttpMethod(TaskType.tsDelMemorableDay)
	protected void tsDelMemorableDay(HttpTask task){
		try {
			JSONObject jo = new JSONObject(task.getData());
			if(backResult(jo)){
				// Removes the same instance that was read from the adapter, then rewrites the
				// cache from the remaining entries; an emptied list shows the notice text.
				dates.remove(deleteDate);
				if(CollectionUtils.isEmpty(dates)){
					viewShow(noticeTv);
				}else{
					viewGone(noticeTv);
				}
				adapter.notifyDataSetChanged();
				String nowJsonArray = BeanUtils.nowJsonArray(dates);
				new CacheCalendar(getContext()).cacheCalendar(nowJsonArray, ManageMe.getID(getContext()));
			}else{
				toast(backMessage(jo));
			}
		} catch (Exception e) {
			exception(e);
		}
	}
	
	@HttpMethod(TaskType.tsGetMemorableDay)
	protected void tsGetMemorableDay(HttpTask task){
		try {
			JSONObject jo = new JSONObject(task.getData());
			if(backResult(jo)){
				JSONArray dateJa = backDataArray(jo);
				dates = new ArrayList<OccasionSimple>();
				for (int i = 0; i < dateJa.length(); i++) {
					// Each element of the server's data array becomes one OccasionSimple, kept in
					// server order.
					OccasionSimple date = BeanUtils.nowBean(OccasionSimple.class, dateJa.getJSONObject(i));
					dates.add(date);
				}
				if(dates != null && dates.size() > 0){
					viewGone(noticeTv);
					// The raw server array is cached as received; an empty result caches an empty
					// string and shows the notice text.
					new CacheCalendar(getContext()).cacheCalendar(dateJa.toString(), uid);
				}else{
					new CacheCalendar(getContext()).cacheCalendar("", uid);
					viewShow(noticeTv);
				}
				adapter.notifyDataSetChanged();
			}else{
				toast(backMessage(jo));
			}
		} catch (Exception e) {
			exception(e);
		}
	}
	
	private void initView() {
		setTitle(getString(R.string.jinianri));
		if(isMe){
			setTitleRight(R.drawable.btn_top_bar_add);
		}else{
			viewGone(R.id.title_ib_right);
		}
	}

	@ClickMethod(R.id.title_ib_Left)
	protected void clickBack(View view){
		closeAct();
		animTranslateLeftIn();
	}
	
	@ClickMethod(R.id.title_ib_right)
	protected void clickAdd(View view){
		// Without a login the passport screen opens instead, and no result is expected back.
		if(!MeUser.isLogin){
			openAct(ActPasspart.class);
		}else{
			openActForResult(ActAddOccasion.class, RequestCode.OCCASION);
			animTranslateRightIn();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a successful return from ActAddOccasion, matched by the enum's ordinal and carrying
		// a date extra, is handled; the new entry goes to the top of the list.
		if(resultCode == resultOk() && requestCode == RequestCode.OCCASION.ordinal()){
			OccasionSimple date = (OccasionSimple) data.getSerializableExtra(IntentExtraType.date.name());
			if(date != null){
				viewGone(noticeTv);
				if(dates == null){
					dates = new ArrayList<OccasionSimple>();
				}
				dates.add(0, date);
				adapter.notifyDataSetChanged();
			}
		}
	}


	private AdapMyOccasion adapter;
	class AdapMyOccasion extends BaseAdap{

		@Override
		public Context getContext() {
			return getApplicationContext();
		}

		@Override
		public int getCount() {
			return dates != null ? dates.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return dates == null ? null : dates.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused only if it contains the content view; otherwise the row
			// layout is inflated.
			if(convertView == null || convertView.findViewById(R.id.occasion_item_tv_content) == null){
				convertView = inflate(R.layout.occasion_item);
			}
			
			OccasionSimple occasionSimple = dates.get(position);
			TextView contentTv = findTextViewById(R.id.occasion_item_tv_content, convertView);
			setText(contentTv, occasionSimple.getContent());
			
			TextView dateTv = findTextViewById(R.id.occasion_item_tv_date, convertView);
			// The stored date is converted from the compact yyyyMMdd form to yyyy-MM-dd for
			// display.
			setText(dateTv, DateUtils.format("yyyyMMdd", "yyyy-MM-dd", occasionSimple.getDate()));
			
			return convertView;
		}

	}
}

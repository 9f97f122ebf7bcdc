/*
 * Shows a user's favorites grouped by type: either the signed-in user's, or those of a user passed
 * in the intent. onCreateAct picks the uid, then fills favTotalList from the server through
 * tsGetFavList or, when offline, from CacheFav. dealFavs flattens that grouped list into favItems,
 * which the adapter renders with a type header on each group's first row. Only the user's own
 * screen offers adding, through ActAddFav and onActivityResult, and deleting, through a confirm
 * dialog and tsMultiDelMyFavorite. Both edit favTotalList in place, rebuild the rows and rewrite
 * the cache.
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
import com.dalribex.api.UserAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.base.BaseAdap;
import com.dalribex.base.BaseBean;
import com.dalribex.bean.Fav;
import com.dalribex.bean.Me;
import com.dalribex.bean.User;
import com.dalribex.cache.CacheFav;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.RequestCode;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.manage.ManageMe;
import com.dalribex.ui.R;
import com.dalribex.utils.BeanUtils;
import com.dalribex.utils.CollectionUtils;
import com.dalribex.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏
 */
public class ActMyFav extends BaseAct {

	@InjectView(R.id.my_fav_lv)
	private ListView lv;
	
	@InjectView(R.id.my_fav_tv_notice)
	private TextView noticeTv;
	
	/**
	 * Flat display rows built from favTotalList by dealFavs; the adapter reads only this list, so
	 * the screen changes only after dealFavs runs again.
	 */
	private ArrayList<FavItem> favItems;
	
	/**
	 * True when no user extra arrived; it decides whether the add button and the delete-on-click
	 * listener exist.
	 */
	private boolean isMe;
	
	private long uid;
	
	/**
	 * Grouped favorites, one Fav per type with its list of entries; the add and delete handlers
	 * edit these lists directly before rebuilding the rows.
	 */
	private ArrayList<Fav> favTotalList;
	/**
	 * Set in the confirm dialog just before the delete request, and read by tsMultiDelMyFavorite
	 * to know which entry to drop from favTotalList.
	 */
	private FavItem deleteFavItem;
	
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.my_fav);
		
		// A missing user extra means the viewer is looking at their own favorites, so the id comes
		// from the stored Me instead.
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
		if(hasNet()){
			new UserAPI(getContext()).getFavList(uid, this);
		}else{
			// Offline fallback: a missing or empty cache only shows the no-network toast and
			// leaves the list blank.
			favTotalList = new CacheFav(getContext()).getFavorites(uid);
			if(CollectionUtils.isEmpty(favTotalList)){
				toastNoNet();
			}else{
				dealFavs();
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void initView() {
		setTitle(getString(R.string.my_fav_title));
		if(isMe){
			setTitleRight(R.drawable.icon_add);
		}else{
			viewGone(R.id.title_ib_right);
		}
		
		// The adapter exists before any data arrives; getCount returns 0 while favItems is null.
		adapter = new AdapMyFav();
		lv.setAdapter(adapter);
		
		if(isMe){
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					new AlertDialog.Builder(getActivity()) 
						.setTitle(R.string.my_fav_delete_fav) 
						.setIcon(android.R.drawable.ic_dialog_info) 
						.setNegativeButton(R.string.quxiao, null)
						.setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() { 
							public void onClick(DialogInterface dialog, int which) { 
								if(!hasNet()){
									toastNoNet();
								}else{
									deleteFavItem = (FavItem) adapter.getItem(position);
									if(deleteFavItem != null){
										try {
											// The request body is a JSON array holding one object,
											// with the entry text under data and its type under
											// type, so each confirm deletes one row.
											JSONObject item = new JSONObject();
											item.put("data", deleteFavItem.getContent());
											item.put("type", deleteFavItem.getType());
											new UserAPI(getContext()).multiDelMyFavorite(new JSONArray().put(item).toString(),getHttpCallBack());
										} catch (JSONException e) {
											exception(e);
										}
									}
								}
							} 
						}).show(); 
				}
			});
		}
	}
	
	@HttpMethod(TaskType.tsMultiDelMyFavorite)
	protected void tsMultiDelMyFavorite(HttpTask task){
		try {
			JSONObject jo = new JSONObject(task.getData());
			if(backResult(jo)){
				toast(getString(R.string.my_fav_delete_success));
				// favCache collects only the types that still have entries after the removal.
				ArrayList<Fav> favCache = new ArrayList<Fav>();
				if(deleteFavItem != null){
					for (int i = 0; i < favTotalList.size(); i++) {
						Fav fav = favTotalList.get(i);
						if(fav.getType().equals(deleteFavItem.getType())){
							// Removes the first entry in that type's list that equals the deleted
							// content; other types are untouched.
							fav.getData().remove(deleteFavItem.getContent());
						}
						if(CollectionUtils.isNotBlank(fav.getData())){
							favCache.add(fav);
						}
					}
				}
				// Rebuilds the rows from the edited favTotalList. dealFavs also caches the full
				// grouped list, and the call below then writes either the filtered favCache or an
				// empty string.
				dealFavs();
				if(favItems != null && favItems.size() > 0){
					viewGone(noticeTv);
					new CacheFav(getContext()).cacheFavorites(BeanUtils.nowJsonArray(favCache), ManageMe.getID(getContext()));
				}else{
					viewShow(noticeTv);
					new CacheFav(getContext()).cacheFavorites("", ManageMe.getID(getContext()));
				}
				adapter.notifyDataSetChanged();
			}else{
				toast(backMessage(jo));
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	@ClickMethod(R.id.title_ib_Left)
	protected void clickBack(View view){
		closeAct();
		animTranslateLeftIn();
	}
	
	/**
	 * Title-bar add button, hidden on other users' lists; its result is handled in
	 * onActivityResult.
	 */
	@ClickMethod(R.id.title_ib_right)
	protected void clickEdit(View view){
		openActForResult(ActAddFav.class, RequestCode.ADD_FAV);
		animTranslateRightIn();
	}
	
	@HttpMethod(TaskType.tsGetFavList)
	protected void tsGetFavList(HttpTask task){
		try {
			JSONObject jo = new JSONObject(task.getData());
			if(backResult(jo)){
				// Each element of the data array becomes one Fav; favTotalList keeps every type,
				// while favCache keeps only those with entries.
				JSONArray dateJa = backDataArray(jo);
				favTotalList = new ArrayList<Fav>();
				ArrayList<Fav> favCache = new ArrayList<Fav>();
				for (int i = 0; i < dateJa.length(); i++) {
					Fav fav = BeanUtils.nowBean(Fav.class, dateJa.getJSONObject(i));
					favTotalList.add(fav);
					if(CollectionUtils.isNotBlank(fav.getData())){
						favCache.add(fav);
					}
				}
				dealFavs();
				if(favItems != null && favItems.size() > 0){
					viewGone(noticeTv);
					new CacheFav(getContext()).cacheFavorites(BeanUtils.nowJsonArray(favCache), uid);
				}else{
					new CacheFav(getContext()).cacheFavorites("", uid);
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
	/**
	 * Flattens favTotalList into favItems in group order and flags index 0 of each type so getView
	 * shows the type as a header. For example, type A with x and y followed by type B with z gives
	 * three rows: A/x flagged, A/y, B/z flagged. A type whose entry list is null or empty yields
	 * no rows.
	 */
	private void dealFavs() {
		favItems = new ArrayList<FavItem>();
		for (int i = 0; i < favTotalList.size(); i++) {
			Fav fav = favTotalList.get(i);
			ArrayList<String> data = fav.getData();
			if(data != null && data.size() > 0){
				for (int j = 0; j < data.size(); j++) {
					FavItem favItem = new FavItem();
					favItem.setType(fav.getType());
					favItem.setContent(data.get(j));
					if(j == 0){
						favItem.setFirst(true);
					}
					favItems.add(favItem);
				}
			}
		}
		new CacheFav(getContext()).cacheFavorites(BeanUtils.nowJsonArray(favTotalList), uid);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a successful return from ActAddFav, matched by the enum's ordinal, is handled, and
		// both the type and the label extras must be non-blank.
		if(resultCode == resultOk() && requestCode == RequestCode.ADD_FAV.ordinal()){
			String type = data.getStringExtra(IntentExtraType.favType.name());
			String label = data.getStringExtra(IntentExtraType.label.name());
			if(StringUtils.isNotBlank(type, label)){
				ArrayList<Fav> favCache = new ArrayList<Fav>();
				boolean hasType = false;
				for (int i = 0; i < favTotalList.size(); i++) {
					Fav fav = favTotalList.get(i);
					if(fav.getType().equals(type)){
						hasType = true;
						ArrayList<String> favData = fav.getData();
						if(favData == null){
							favData = new ArrayList<String>();
							fav.setData(favData);
						}
						// A new label goes to the front of an existing type's list and is skipped
						// if already present; entries [a] plus label b become [b, a], and b takes
						// the header row.
						if(!favData.contains(label)){
							favData.add(0, label);
						}
						favCache.add(fav);
					}else if(CollectionUtils.isNotBlank(fav.getData())){
						favCache.add(fav);
					}
				}
				// A type not seen in the loop is appended as a new group at the end, holding just
				// the label.
				if(!hasType){
					Fav fav = new Fav();
					fav.setType(type);
					ArrayList<String> favData = new ArrayList<String>();
					favData.add(label);
					fav.setData(favData);
					favTotalList.add(fav);
					favCache.add(fav);
				}
				dealFavs();
				if(favItems != null && favItems.size() > 0){
					viewGone(noticeTv);
					new CacheFav(getContext()).cacheFavorites(BeanUtils.nowJsonArray(favCache), ManageMe.getID(getContext()));
				}else{
					viewShow(noticeTv);
					new CacheFav(getContext()).cacheFavorites("", ManageMe.getID(getContext()));
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	private AdapMyFav adapter;
	class AdapMyFav extends BaseAdap{

		@Override
		public int getCount() {
			return favItems == null ? 0 : favItems.size();
		}

		@Override
		public Object getItem(int position) {
			return favItems == null ? null : favItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused only if it contains the title view; otherwise the row
			// layout is inflated fresh.
			if(convertView == null || convertView.findViewById(R.id.fav_item_tv_title) == null){
				convertView = inflate(R.layout.fav_item);
			}
			FavItem favItem = favItems.get(position);
			TextView titleTv = findTextViewById(R.id.fav_item_tv_title, convertView);
			// Only the first row of each type shows the type name, so consecutive rows of one type
			// read as a group.
			if(favItem.isFirst()){
				viewShow(titleTv);
				setText(titleTv, favItem.getType());
			}else{
				viewGone(titleTv);
			}
			
			TextView contentTv = findTextViewById(R.id.fav_item_tv_content, convertView);
			setText(contentTv, favItem.getContent());
			
			return convertView;
		}
		
		@Override
		public Context getContext() {
			return getApplicationContext();
		}
		
		class BeanLike extends BaseBean{
			private String type;
			private String name;
			public String getType() {
				return type;
			}
			public void setType(String type) {
				this.type = type;
			}
			public String getName() {
				return name;
			}
			public void setName(String name) {
				this.name = name;
			}
		}
		
	}
	
	/**
	 * One displayed row: a single entry of a type, plus the flag dealFavs sets on the first entry
	 * of each type.
	 */
	class FavItem extends BaseBean{
		private String type;
		private String content;
		private boolean isFirst;
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public boolean isFirst() {
			return isFirst;
		}
		public void setFirst(boolean isFirst) {
			this.isFirst = isFirst;
		}
		
	}
}

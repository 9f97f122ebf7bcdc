/*
 * Shows saved mail addresses below a fixed add row, tracks which address row is selected, and
 * offers edit and delete on long press. setValues stores the list and turns an empty one into
 * null. getView builds row 0 as the add entry and each later row from cardAddressList at position
 * minus one. The click listeners share the selected field and the ListView, so the check mark
 * moves without a full redraw. Editing opens ActMailInfo for a result through actMailList;
 * deleting asks for confirmation and then calls UserAPI.
 */
package com.dalribex.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalribex.api.UserAPI;
import com.dalribex.base.BaseAdap;
import com.dalribex.bean.CardAddress;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.RequestCode;
import com.dalribex.ui.R;
import com.dalribex.ui.wallet.ActMailInfo;
import com.dalribex.ui.wallet.ActMailList;

import java.util.ArrayList;

public abstract class AdapMail extends BaseAdap{
	
	private ArrayList<CardAddress> cardAddressList;
	private onMailClick omc;
	/**
	 * Holds an adapter position, not a list index; position 0 is the add row, so the starting
	 * value of 0 leaves every address row unselected.
	 */
	private int selected = 0;
	private ListView lv;
	/**
	 * Long-press menu labels; their indexes are the which values handled in operation, where 0
	 * edits and 1 deletes.
	 */
	private String[] items = new String[] { "修改地址", "删除"};
	private ActMailList actMailList;
	
	public AdapMail(ListView lv,ActMailList actMailList){
		this.actMailList = actMailList;
		this.lv = lv;
	}
	public int getSelected() {
		return selected;
	}
	
	public void setValues(ArrayList<CardAddress> cardAddressList){
		this.cardAddressList = cardAddressList;
		// Turning an empty list into null lets getCount treat both cases as a list holding only
		// the add row.
		if(cardAddressList!=null){
			if(cardAddressList.size() == 0){
				this.cardAddressList = null;
			}
		}
		notifyDataSetChanged();
	}
	
	public void setClick(onMailClick omc){
		this.omc = omc;
	}
	
	@Override
	public int getCount() {
		// The add row comes first, then one row per address.
		return cardAddressList == null ? 1: cardAddressList.size() + 1;
	}
	

	@Override
	public Object getItem(int position) {
		return cardAddressList != null ? cardAddressList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(position == 0){
			convertView = inflate(R.layout.mail_list_item_add);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passing null to the callback marks a tap on the add row rather than on an
					// existing address.
					omc.onClick(null);
				}
			});
		}else{
			CardAddress cardAddress = cardAddressList.get(position-1);
			convertView = inflate(R.layout.mail_list_item);
			// The tag is the adapter position, which onItemClick later passes to findViewWithTag
			// to find the previously selected row.
			convertView.setTag(position);
			convertView.setOnClickListener(new onItemClick(position));
			convertView.setOnLongClickListener(new onItemLongClick(position,cardAddress));
			ImageView iv_mail_list_item_select = findImageViewById(R.id.iv_mail_list_item_select, convertView);
			// Example: after the address at position 3 is tapped, selected is 3, and only that row
			// is redrawn with the chosen icon when rows are rebuilt.
			if(selected==position){
				iv_mail_list_item_select.setBackgroundResource(R.drawable.icon_choose_mail);
			}else{
				iv_mail_list_item_select.setBackgroundResource(R.drawable.icon_unchoose_mail);
			}
			
			TextView tv_mail_list_item_name = findTextViewById(R.id.tv_mail_list_item_name, convertView);
			setText(tv_mail_list_item_name, cardAddress.getConsignee());
			TextView tv_mail_list_item_phone = findTextViewById(R.id.tv_mail_list_item_phone, convertView);
			setText(tv_mail_list_item_phone, cardAddress.getPhone());
			TextView tv_mail_list_item_city = findTextViewById(R.id.tv_mail_list_item_city, convertView);
			setText(tv_mail_list_item_city, cardAddress.getProvince()+"-"+cardAddress.getCity());
			TextView tv_mail_list_item_address = findTextViewById(R.id.tv_mail_list_item_mail_address, convertView);
			setText(tv_mail_list_item_address, cardAddress.getMail_address());
			TextView tv_mail_list_item_postcode = findTextViewById(R.id.tv_mail_list_item_postcode, convertView);
			setText(tv_mail_list_item_postcode, cardAddress.getPostcode());
			
			// Only an is_first value of 1 reveals the default marker; any other value leaves the
			// layout's own visibility.
			if(cardAddress.getIs_first() == 1){
				ImageView defaultAddress = (ImageView)convertView.findViewById(R.id.iv_default_address);
				defaultAddress.setVisibility(View.VISIBLE);
			}
			
		}
		
		return convertView;
	}
	
	
	
	/**
	 * Moves the check mark directly on the visible rows: it clears the icon on the row tagged with
	 * the old position, marks the tapped row, then stores the new position so that later getView
	 * calls agree.
	 */
	private class onItemClick implements View.OnClickListener{
		private int position;
		
		public onItemClick(int position){
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			// findViewWithTag returns null when the old row is off screen; then only the stored
			// position changes, and getView draws that row correctly when it returns.
			if(null != lv.findViewWithTag(selected)){
				findImageViewById(R.id.iv_mail_list_item_select, lv.findViewWithTag(selected)).setBackgroundResource(R.drawable.icon_unchoose_mail);
			}
			findImageViewById(R.id.iv_mail_list_item_select, v).setBackgroundResource(R.drawable.icon_choose_mail);
			selected = position;
		}
		
	}
	
	private class onItemEditClick implements View.OnClickListener{
		private CardAddress cardAddress;
		
		public onItemEditClick(CardAddress cardAddress){
			this.cardAddress = cardAddress;
		}

		@Override
		public void onClick(View v) {
			omc.onClick(cardAddress);
		}
		
	}
	
	/**
	 * Builds a two-item chooser on each long press; returning true consumes the long press, so the
	 * row's plain click listener does not also fire.
	 */
	private class onItemLongClick implements View.OnLongClickListener{
		private int position;
		private CardAddress cardAddress;
		private AlertDialog.Builder builder;

		public onItemLongClick(int position,CardAddress cardAddress) {
			this.position = position;
			this.cardAddress = cardAddress;
		}

		@Override
		public boolean onLongClick(View v) {
			builder = new AlertDialog.Builder(actMailList);
			builder.setTitle("请选择"); // 设置对话框标题

			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					operation(which, cardAddress);
				}

			});

			AlertDialog mAlertDialog = builder.create();
			mAlertDialog.setCanceledOnTouchOutside(true); // 点击对话框外部时关闭
			mAlertDialog.show();
			return true;
		}
	}
	
	/**
	 * which 0 starts ActMailInfo with the address under the mail extra key and expects a result
	 * for RequestCode.MAIL; which 1 opens a second dialog, and only its positive button deletes.
	 * Any other value does nothing.
	 */
	protected void operation(int which,final CardAddress cardAddress) {
		if (which == 0) {// 修改
			Intent intent = new Intent(getContext(),ActMailInfo.class);
			intent.putExtra(IntentExtraType.mail.name(), cardAddress);
			actMailList.openActForResult(intent, RequestCode.MAIL);

		} else if (which == 1) {// 删除
			AlertDialog.Builder dialog = new AlertDialog.Builder(actMailList);
			dialog.setTitle("确定要删除此收货人？");
			dialog.setPositiveButton("删除", new AlertDialog.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The delete request is sent with actMailList and the address's infoid; the
					// adapter's own list is not changed here.
					new UserAPI(getContext().getApplicationContext()).deleteAddress(actMailList,cardAddress.getInfoid());
				}
			});
			dialog.setNegativeButton("取消", null);
			dialog.create().show();
		}
	}
	
	/**
	 * Receives null when the add row is tapped.
	 */
	public interface onMailClick{
		public void onClick(CardAddress cardAddress);
	}
}

/*
 * Shows a list of cards followed by one footer row. While more cards may come, binding the footer
 * calls moreLoading.beginLoading and shows a loading view. Once addCard receives an empty batch,
 * or setCard passes noMore, the footer shows the end view instead. Card rows show logo,
 * background, name and either a formatted price or a range value, and route their clicks to the
 * OnClick passed in.
 */
package com.dalribex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalribex.base.BaseAdap;
import com.dalribex.bean.Card;
import com.dalribex.bean.Value;
import com.dalribex.jiekou.OnClick;
import com.dalribex.ui.R;
import com.dalribex.utils.CollectionUtils;
import com.dalribex.utils.DataUtils;

import java.util.ArrayList;

public abstract class AdapCard extends BaseAdap {
	private ArrayList<Card> cards;
	private OnClick onClick;
	private moreLoading ml;
	private boolean noMore;

	public AdapCard(OnClick onClick, moreLoading ml) {
		this.ml = ml;
		this.onClick = onClick;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (cards != null) {
			count = cards.size();
		}
		// The extra count is the footer row, present even when no cards are set.
		count++;
		return count;
	}

	@Override
	public Object getItem(int position) {
		if (cards != null && position < cards.size())
			return cards.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		if (position == getCount() - 1) {
			if (noMore) {
				convertView = inflate(R.layout.no_more);
			} else {
				// Fires each time the footer is bound, so the caller is asked for the next page
				// whenever the list scrolls to the end.
				ml.beginLoading();
				convertView = inflate(R.layout.list_more_view);
			}
		} else {

			// Footer views lack the value field, so a recycled footer is replaced by a fresh card
			// row instead of being reused.
			if (convertView == null
					|| convertView.findViewById(R.id.card_list_item_tv_value) == null) {
				convertView = inflate(R.layout.card_list_item);
			}
			Card card = cards.get(position);
			ImageView brandIv = findImageViewById(R.id.card_list_item_iv_brand,
					convertView);
			String logoUrl = card.getLogoUrl();
			setImageView(brandIv, logoUrl, R.drawable.icon_k);
			onClick.setClick(brandIv);

			ImageView imageIv = findImageViewById(R.id.card_list_item_iv_info,
					convertView);
			setImageView(imageIv, card.getBrandBg(), R.drawable.bg_card);
			onClick.setClick(imageIv);

			TextView titleTv = findTextViewById(R.id.card_list_item_tv_title,
					convertView);
			setText(titleTv, card.getName());

			float price = card.getDiscount();

			int value = R.drawable.icon_type_no;

			int btn = R.id.card_list_item_bt_send;
			// A positive discount switches to the free icon and shows the price with a currency
			// sign; zero or less shows the value's range text.
			if (price > 0) {
				value = R.drawable.icon_free;
			}

			ImageView typeIv = findImageViewById(R.id.card_list_item_iv_type,convertView);
			typeIv.setBackgroundResource(value);
			Value v = card.getValue();
			TextView valueTv = findTextViewById(R.id.card_list_item_tv_value,
					convertView);
			if (price > 0) {
				setText(valueTv,
						"￥"
								+ DataUtils
										.formatMoney(new StringBuilder().append(
												price).toString()));
			} else {
				setText(valueTv, v.getRangeValue());
			}
			onClick.setClick(btn, convertView);
			
			RelativeLayout rl = findRelativeLayoutById(R.id.card_list_item_rl_total,convertView);
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rl.getLayoutParams();
			// Both branches set the margin because rows are recycled: a view that was row 0 would
			// otherwise keep its 25-pixel top margin at another position.
			if(position == 0){
				lp.topMargin = 25;
				rl.setLayoutParams(lp);
			}else{
				lp.topMargin = 0;
				rl.setLayoutParams(lp);
			}
		}
		return convertView;
	}

	public void setCard(ArrayList<Card> cards, boolean noMore) {
		this.cards = cards;
		this.noMore = noMore;
		notifyDataSetChanged();
	}

	public void addCard(ArrayList<Card> cards) {
		// Appending needs the list given to setCard; an empty batch adds nothing and marks the
		// end.
		noMore = CollectionUtils.isEmpty(cards);
		if (!noMore)
			this.cards.addAll(cards);
		notifyDataSetChanged();
	}

	public interface moreLoading {
		void beginLoading();
	}
}

/*
 * Lays out a calendar list with three occasions per row. setOccasion counts the leading entries
 * flagged as today and pads that group with blank Occasion objects to a multiple of three. It also
 * records section titles keyed by occasion index, plus `line`, the number of rows in the today
 * section. getView reads occasions position*3 to position*3+2, using the first layout and detail
 * text for rows below `line`, and the second layout with a formatted birthday for the rest.
 * setOccasion must run before the list is shown, because it supplies the data and the onFaceClick
 * that receives clicked slots.
 */
package com.dalribex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalribex.base.BaseAdap;
import com.dalribex.bean.Occasion;
import com.dalribex.ui.R;
import com.dalribex.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class AdapCalendar extends BaseAdap {

	/**
	 * Section titles keyed by the occasion index that starts a row, always a multiple of three, so
	 * getView looks them up with position*3.
	 */
	private HashMap<Integer, String> title;
	private ArrayList<Occasion> occasions;
	private boolean isMonth = false;
	private boolean isDay = false;
	private String today;
	/**
	 * Number of leading rows that hold today's occasions; rows from this index on use the second
	 * layout and show birthdays instead of detail text.
	 */
	private int line;
	private String month;
	private onFaceClick onClick;

	@Override
	public int getCount() {
		int count = 0;
		if (occasions != null) {
			// Rounds up to whole rows of three: 7 occasions give 2 full rows plus 1 for the
			// remainder, so 3.
			count = occasions.size() / 3;
			if (occasions.size() % 3 != 0) {
				count++;
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused, so views shown with
		// viewShow never carry over to another row.
		convertView = inflate(R.layout.calender_month_list_item);
		if (position >= line) {
			convertView = inflate(R.layout.calender_month_list_item2);
		}
		// Only the first row of each section has a title; the today marker key gets the
		// celebration string and the today text, any other key gets the month text.
		if (title.get(position * 3) != null) {
			RelativeLayout rl_calendar_title = findRelativeLayoutById(
					R.id.rl_calendar_title, convertView);
			viewShow(rl_calendar_title);
			if (title.get(position * 3).equals("今日庆祝")) {
				TextView tv_calendar_title = findTextViewById(
						R.id.tv_calendar_title, convertView);
				setText(tv_calendar_title, R.string.calendar_today_celebration);

				RelativeLayout rl_calendar_icon = findRelativeLayoutById(
						R.id.rl_calendar_icon, convertView);
				viewShow(rl_calendar_icon);
				TextView tv_calendar_icon = findTextViewById(
						R.id.tv_calendar_icon, convertView);
				setText(tv_calendar_icon, today);

			} else {
				TextView tv_calendar_title = findTextViewById(
						R.id.tv_calendar_title, convertView);
				setText(tv_calendar_title, month);
			}
		}
		RelativeLayout rl_calendar_0 = findRelativeLayoutById(
				R.id.rl_calendar_0, convertView);
		viewShow(rl_calendar_0);
		rl_calendar_0
				.setOnClickListener(new onRLClick(occasions.get(position * 3)));
		ImageView iv_calendar_face_0 = findImageViewById(
				R.id.iv_calendar_face_0, convertView);
		setImageView(iv_calendar_face_0,
				occasions.get(position * 3).getAvatar(), R.drawable.icon_male);
		TextView tv_calendar_name_0 = findTextViewById(
				R.id.tv_calendar_name_0, convertView);
		setText(tv_calendar_name_0, occasions.get(position * 3).getRemarkName());
		log("line: " + line);
		if (position < line) {
			TextView tv_calendar_detail_0 = findTextViewById(
					R.id.tv_calendar_detail_0, convertView);
			viewShow(tv_calendar_detail_0);
			setText(tv_calendar_detail_0, occasions.get(position * 3)
					.getContent());
		} else {
			String birthday = occasions.get(position * 3).getBirthday();
			if (StringUtils.isNotBlank(birthday)) {
				// Drops the first four characters, then shows the next two and the remainder, each
				// followed by its Chinese unit character: a birthday of 19900512 becomes 05月12日.
				String monthDay = birthday.substring(4);
				if (StringUtils.isNotBlank(monthDay)) {
					String d = monthDay.substring(0, 2);
					String m = monthDay.substring(2);
					TextView tv_calendar_month_day_0 = findTextViewById(
							R.id.tv_calendar_month_day_0, convertView);
					setText(tv_calendar_month_day_0, d + "月" + m + "日");
				}
			}
		}

		// Slots 1 and 2 are filled only when the list reaches that index and the entry's uid is
		// non-zero, so gaps in the last row and zero-uid entries stay empty.
		if (occasions.size() > position * 3 + 1) {
			if (occasions.get(position * 3 + 1).getUid() != 0) {
				RelativeLayout rl_calendar_1 = findRelativeLayoutById(
						R.id.rl_calendar_1, convertView);
				rl_calendar_1
						.setOnClickListener(new onRLClick(occasions.get(position * 3 + 1)));
				viewShow(rl_calendar_1);
				ImageView iv_calendar_face_1 = findImageViewById(
						R.id.iv_calendar_face_1, convertView);
				setImageView(iv_calendar_face_1, occasions.get(position * 3 + 1)
						.getAvatar(), R.drawable.icon_male);
				TextView tv_calendar_name_1 = findTextViewById(
						R.id.tv_calendar_name_1, convertView);
				setText(tv_calendar_name_1, occasions.get(position * 3 + 1)
						.getRemarkName());
				if (position < line) {
					TextView tv_calendar_detail_1 = findTextViewById(
							R.id.tv_calendar_detail_1, convertView);
					viewShow(tv_calendar_detail_1);
					setText(tv_calendar_detail_1, occasions
							.get(position * 3 + 1).getContent());
				} else {
					String birthday = occasions.get(position * 3 + 1)
							.getBirthday();
					if (StringUtils.isNotBlank(birthday)) {
						String monthDay = birthday.substring(4);
						if (StringUtils.isNotBlank(monthDay)) {
							String d = monthDay.substring(0, 2);
							String m = monthDay.substring(2);
							TextView tv_calendar_month_day_0 = findTextViewById(
									R.id.tv_calendar_month_day_1, convertView);
							setText(tv_calendar_month_day_0, d + "月" + m + "日");
						}
					}
				}
			}
		}
		if (occasions.size() > position * 3 + 2) {
			if (occasions.get(position * 3 + 2).getUid() != 0) {
				RelativeLayout rl_calendar_2 = findRelativeLayoutById(
						R.id.rl_calendar_2, convertView);
				rl_calendar_2
						.setOnClickListener(new onRLClick(occasions.get(position * 3 + 2)));
				viewShow(rl_calendar_2);
				ImageView iv_calendar_face_2 = findImageViewById(
						R.id.iv_calendar_face_2, convertView);
				setImageView(iv_calendar_face_2, occasions.get(position * 3 + 2)
						.getAvatar(), R.drawable.icon_male);
				TextView tv_calendar_name_2 = findTextViewById(
						R.id.tv_calendar_name_2, convertView);
				setText(tv_calendar_name_2, occasions.get(position * 3 + 2)
						.getRemarkName());
				if (position < line) {
					TextView tv_calendar_detail_2 = findTextViewById(
							R.id.tv_calendar_detail_2, convertView);
					viewShow(tv_calendar_detail_2);
					setText(tv_calendar_detail_2, occasions
							.get(position * 3 + 2).getContent());
				} else {
					String birthday = occasions.get(position * 3 + 2)
							.getBirthday();
					if (StringUtils.isNotBlank(birthday)) {
						String monthDay = birthday.substring(4);
						if (StringUtils.isNotBlank(monthDay)) {
							String d = monthDay.substring(0, 2);
							String m = monthDay.substring(2);
							TextView tv_calendar_month_day_0 = findTextViewById(
									R.id.tv_calendar_month_day_2, convertView);
							setText(tv_calendar_month_day_0, d + "月" + m + "日");
						}
					}
				}
			}
		}
		return convertView;
	}

	public void setOccasion(ArrayList<Occasion> occasions,String today,String month,
			onFaceClick onClick) {
		this.occasions = occasions;
		title = new HashMap<Integer, String>();
		// Only a list that starts with a today entry gets a today section; the loop counts the run
		// of leading today entries into i, stopping at the first other entry or at the end.
		if (occasions.size() > 0 && occasions.get(0).isToday()) {
			int i = 0;
			while (true) {
				if (i < occasions.size()) {
					if (!occasions.get(i).isToday()) {
						break;
					}
				} else {
					break;
				}
				i++;
			}
			title.put(0,"今日庆祝");
			// Pads the today run to a multiple of three so the month section starts on a new row,
			// inserting blanks into the caller's own list: with i = 4, two blanks go in at index
			// 4, the month title lands at key 6 and line = 2; with i = 5, one blank gives key 6
			// and line = 2.
			switch (i % 3) {
			case 0:
				line = i / 3;
				title.put(i, month+"生日榜");
				break;
			case 1:
				occasions.add(i, new Occasion());
				occasions.add(i, new Occasion());
				title.put(i + 2, month +"生日榜");
				line = (i + 2) / 3;
				break;
			case 2:
				occasions.add(i, new Occasion());
				title.put(i + 1,month+"生日榜");
				line = (i + 1) / 3;
				break;
			}
		} else {
			// Without today entries every row belongs to the month section, so all rows use the
			// second layout.
			line = 0;
			title.put(0, month +"生日榜");
		}
		this.today = today;
		this.month = month;
		this.onClick = onClick;
		notifyDataSetChanged();
	}

	public interface onFaceClick {
		void onClick(Occasion oc);
	}

	/**
	 * Holds one Occasion per slot and reads the adapter's onClick at click time, so the listener
	 * from the latest setOccasion call receives it.
	 */
	private class onRLClick implements View.OnClickListener {

		private Occasion oc;

		public onRLClick(Occasion oc) {
			this.oc = oc;
		}

		@Override
		public void onClick(View v) {
			onClick.onClick(oc);
		}

	}
}

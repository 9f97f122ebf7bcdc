/*
 * Matches the phone's address book against the server and lists the contacts with add and invite
 * buttons. On creation a loading dialog is shown and AsyncData runs getPhoneContact, handing the
 * list to dbTaskFinish, which uploads it with UserAPI.importPhoneContact. The reply reaches
 * tsImportPhoneContact, which merges server data with the local names, fills the adapter and
 * dismisses the dialog. The search box filters the merged list oriContacts by name prefix into the
 * field friends. getNumber normalises numbers so only mobile-style numbers are uploaded.
 */
package com.dalribex.ui.friend;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalribex.adapter.AdapPhoneFriend;
import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.UserAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.PhoneContact;
import com.dalribex.db.async.AsyncData;
import com.dalribex.db.callback.DBCallBack;
import com.dalribex.db.callback.DBDeal;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.ui.R;
import com.dalribex.utils.BeanUtils;
import com.dalribex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActPhoneFriend extends BaseAct implements DBCallBack {

	@InjectView(R.id.import_friend_lv)
	private ListView friendLv;

	private AdapPhoneFriend adapter;

	/**
	 * Full merged list from the last successful import; it stays null until then, which keeps the
	 * search filter idle.
	 */
	private ArrayList<PhoneContact> oriContacts;

	/**
	 * Reused buffer for search results; the adapter is handed this same instance each time.
	 */
	private ArrayList<PhoneContact> friends = new ArrayList<PhoneContact>();

	/** 获取通讯录加载框 */
	private AlertDialog dialog;

	/** 电话联系人 */
	private List<PhoneContact> contacts;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.import_friend);

		initView();

		dialog = getAlertDialog();
		// The result of getPhoneContact arrives in dbTaskFinish.
		AsyncData.getInstance().deal("dbGetPhoneContact", this, new DBDeal() {

			@Override
			public Object deal(Object arg) {
				return getPhoneContact();
			}
		});

	}

	@HttpMethod(TaskType.tsImportPhoneContact)
	protected void tsImportPhoneContact(HttpTask task) {
		try {
			JSONObject jo = new JSONObject(task.getData());
			if (backResult(jo)) { // 成功
				JSONArray ja = backDataArray(jo);

				ArrayList<PhoneContact> friendsInvite = new ArrayList<PhoneContact>();
				// This local list shadows the field used by the search filter, so search results
				// are not touched here.
				ArrayList<PhoneContact> friends = new ArrayList<PhoneContact>();
				ArrayList<PhoneContact> contactsAdd = new ArrayList<PhoneContact>();
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo1 = ja.getJSONObject(i);
					PhoneContact contact = BeanUtils.nowBean(PhoneContact.class, jo1);
					// 从本地通讯录取回名字，并从本地列表中移除
					PhoneContact mContact = contacts.remove(contacts.indexOf(contact));
					contact.setName(mContact.getName());

					switch (contact.getIsMyFriend()) {
					case 1:
						friends.add(contact);
						break;
					// Registered non-friends are kept for adding; entries that are neither friends
					// nor registered are dropped from the list entirely.
					default:
						if (contact.getUid() > 0) {
							contactsAdd.add(contact);
						}
						break;
					}
				}
				// Display order: registered users to add, then unmatched local contacts, then
				// existing friends last.
				contactsAdd.addAll(contacts);
				contactsAdd.addAll(friends);
				oriContacts = contactsAdd;
				adapter.setContacts(oriContacts);
			}
		} catch (Exception e) {
			exception(e);
		}

		// Runs after the try block so the dialog closes on failure as well as on success.
		dialogCancel(dialog);
	}

	private void initView() {
		viewGone(R.id.title_ib_right);
		setTitleLeft(R.drawable.icon_title_back);
		setTitle(getString(R.string.contacts_title));

		adapter = new AdapPhoneFriend(this) {

			@Override
			public Context getContext() {
				return getApplicationContext();
			}
		};
		friendLv.setAdapter(adapter);

		EditText nameEt = findEditTextById(R.id.search_bar_et);
		nameEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String string = s.toString();
				if (oriContacts == null || friends == null) {
					return;
				}
				friends.clear();
				boolean isNull = StringUtils.isEmpty(string);
				for (int i = 0; i < oriContacts.size(); i++) {
					PhoneContact contact = oriContacts.get(i);
					// Case-sensitive prefix match; an empty query keeps every entry.
					boolean add = contact.getName().startsWith(string) || isNull;
					if (add) {
						friends.add(contact);
					}
				}
				adapter.setContacts(friends);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public List<PhoneContact> getPhoneContact() {
		ContentResolver cr = getContentResolver();

		Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		ArrayList<PhoneContact> contacts = new ArrayList<PhoneContact>();
		// Each contact row triggers its own query on the phone table for that contact's id.
		while (cursor != null && cursor.moveToNext()) {
			long id = getCursorLong(cursor, ContactsContract.Contacts._ID);
			Cursor phonecursor = cr.query(
					Phone.CONTENT_URI,
					null,
					Phone.CONTACT_ID + "=?",
					new String[] { String.valueOf(id) }, null);
			while (phonecursor != null && phonecursor.moveToNext()) {
				String phoneNum = getCursorString(phonecursor, Phone.NUMBER);
				phoneNum = getNumber(phoneNum);
				// One entry is made per accepted number, so a contact with two mobile numbers
				// appears twice under the same name.
				if (StringUtils.isNotBlank(phoneNum)) {
					PhoneContact contact = new PhoneContact();
					// The name is read from the outer contacts cursor, not from the phone cursor.
					contact.setName(getCursorString(cursor, Contacts.DISPLAY_NAME));
					contact.setMobile(phoneNum);
					contacts.add(contact);
				}
			}
			closeCursor(phonecursor);
		}
		closeCursor(cursor);

		return contacts;
	}

	/** 从cursor中取出String数据 **/
	protected String getCursorString(Cursor cursor, String columnName) {
		return cursor.getString(cursor.getColumnIndex(columnName));
	}

	/** 从cursor中取出Int数据 **/
	protected int getCursorInt(Cursor cursor, String columnName) {
		return cursor.getInt(cursor.getColumnIndex(columnName));
	}

	/** 从cursor中取出Long数据 **/
	protected long getCursorLong(Cursor cursor, String columnName) {
		return cursor.getLong(cursor.getColumnIndex(columnName));
	}

	/**
	 * 处理号码格式
	 * 
	 * @param oldNum
	 * @return
	 */
	private String getNumber(String oldNum) {
		String num = "";

		if (StringUtils.isNotBlank(oldNum)) {
			// For example, +86-139-1234-5678 becomes +8613912345678 here. The prefix strip then
			// leaves 13912345678, which has 11 digits and starts with 1, so it is kept.
			num = oldNum.replaceAll("-", "");
			if (num.startsWith("+86")) {
				num = num.substring(3);
			} else if (num.startsWith("86")) {
				num = num.substring(2);
			} else if (num.startsWith("86")) {
				num = num.substring(2);
			}
			// An empty result makes getPhoneContact skip the number.
			if (num.length() != 11 || !num.startsWith("1")) {
				num="";// 以”1“开头，非”11“跳过。
			}
		}
		return num;
	}

	/** 关闭cursor **/
	protected void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	@Override
	public void dbTaskFinish(String methodName, Object data) {
		// Unchecked cast: the data is the list built by getPhoneContact.
		contacts = (List<PhoneContact>) data;
		if (contacts != null && contacts.size() > 0) {
			UserAPI api = new UserAPI(getContext());
			api.importPhoneContact(contacts, this);
		} else {
			// With no usable numbers nothing is uploaded, so the dialog is closed here instead of
			// in tsImportPhoneContact.
			dialogCancel(dialog);
			toast(R.string.phonefriend_fail_toast);
		}
	}

	@ClickMethod(R.id.title_ib_Left)
	protected void clickBack(View v) {
		closeAct();
		animTranslateLeftIn();
	}

	@ClickMethod(R.id.open_friend_item_bt_add)
	protected void clickAdd(View v) {
		// The button sits inside a list row, so its row position locates the contact in the
		// adapter.
		int position = friendLv.getPositionForView(v);
		PhoneContact user = (PhoneContact) adapter.getItem(position);
		Intent intent = new Intent(this, ActAddMessage.class);
		intent.putExtra(IntentExtraType.userID.name(), user.getUid());
		openAct(intent);
	}

	@ClickMethod(R.id.open_friend_item_bt_invite)
	protected void clickInviteFriend(View v) {
		try {
			int position = friendLv.getPositionForView(v);
			PhoneContact user = (PhoneContact) adapter.getItem(position);
			Intent intent = new Intent(this, ActInvitePhone.class);
			// The whole contact is passed, unlike clickAdd, which sends only the uid.
			intent.putExtra(IntentExtraType.user.name(), user);
			openAct(intent);
		} catch (Exception e) {
			exception(e);
		}
	}
}

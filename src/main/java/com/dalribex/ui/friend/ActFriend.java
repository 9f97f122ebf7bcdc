/*
 * Shows the signed-in user's friend list with an alphabetical side index, a search filter and
 * entry points for adding friends. On create, the cached friends fill the adapter. On resume (when
 * logged in) and on pull-to-refresh, the list is requested from the server, and tsGetFriendList
 * rebuilds the friends, the grouping, the cache and the letter index before reapplying the current
 * search. Search text narrows the shown list by remark name. A scanned QR code is split into app,
 * type and id, and a user lookup by that id runs. tsSearchFriend then either shows a toast or
 * opens a result screen.
 */
package com.dalribex.ui.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureAct;
import com.dalribex.adapter.AdapFriend;
import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.FriendsAPI;
import com.dalribex.bean.FriendGroup;
import com.dalribex.bean.MeUser;
import com.dalribex.bean.SearchUser;
import com.dalribex.bean.User;
import com.dalribex.cache.CacheFriend;
import com.dalribex.config.QrConfig;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.RequestCode;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.manage.ManageMe;
import com.dalribex.ui.ActMain;
import com.dalribex.ui.ActOrder;
import com.dalribex.ui.R;
import com.dalribex.utils.BeanUtils;
import com.dalribex.utils.CollectionUtils;
import com.dalribex.utils.StringUtils;
import com.dalribex.view.HeadListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActFriend extends ActOrder implements HeadListView.OnRefreshListener
{

    @InjectView(R.id.search_bar_et)
    private EditText searchEt;

    @InjectView(R.id.friend_lv)
    private HeadListView friendLv;

    @InjectView(R.id.friend_ll_group_total)
    private LinearLayout groupLl;

    @InjectView(R.id.friend_ll_group)
    private LinearLayout groupListLl;

    @InjectView(R.id.friend_iv_logo)
    private ImageView logoIv;

    private AdapFriend adapter;

    /**
     * Sidebar letters from beanGroup; index i pairs with beanGroup.getFirstCharPosition().get(i)
     * in the touch handler.
     */
    private ArrayList<String> firstChars;
    /**
     * Latest text of the search box, rewritten on every edit.
     */
    private String searchStr;

    /**
     * Set only by a successful tsGetFriendList; the sidebar touch handler reads it, and that
     * handler is only attached inside showGroup.
     */
    private FriendGroup beanGroup;

    /**
     * Starts as the cached list and is replaced wholesale on each successful response.
     */
    private ArrayList<User> friends;

    @Override
    public void onCreateAct(Bundle savedInstanceState)
    {
        super.onCreateAct(savedInstanceState);

        setLayout(R.layout.friend);

        initView();
        // Cached friends are shown at once, before any network call returns.
        friends = new CacheFriend(getContext()).getFriends();
        adapter.setFriend(friends);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, so returning from the add or verify screens fetches the list
        // again.
        if (MeUser.isLogin)
        {
            apiGetFriendsList();
        }
    }

    private void apiGetFriendsList()
    {
        new FriendsAPI(getContext()).getFriendsList(ManageMe.getID(getContext()), this);
    }

    private void initView()
    {
        setTitleLeft(R.drawable.icon_title_back);
        setTitleRight(R.drawable.icon_add);
        setTitle(getString(R.string.select_friend_title));
        // Anonymous subclass whose only change is to hand the adapter the application context
        // instead of the activity.
        adapter = new AdapFriend(this)
        {

            @Override
            public Context getContext()
            {
                return ActFriend.this.getApplicationContext();
            }
        };
        friendLv.setAdapter(adapter);
        friendLv.setonRefreshListener(this);
        searchEt.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

                // Each edit filters the full list again, so deleting characters widens the result
                // rather than narrowing a previous one.
                searchStr = s.toString();
                isSearch();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
    }

    private void isSearch()
    {
        // Empty text restores the full list and the letter sidebar; anything else filters.
        if (StringUtils.isEmpty(searchStr))
        {
            noSearch();
        }
        else
        {
            search(searchStr);
        }
    }

    protected void noSearch()
    {
        viewShow(groupLl);
        adapter.setFriend(friends);
    }

    private void search(String searchStr)
    {
        // With no friends loaded, search does nothing and the adapter keeps whatever it last
        // showed.
        if (CollectionUtils.isNotBlank(friends))
        {
            // The sidebar is hidden while results are filtered, and noSearch shows it again.
            viewGone(groupLl);
            ArrayList<User> searchUsers = new ArrayList<User>();
            for (int i = 0; i < friends.size(); i++)
            {
                User user = friends.get(i);
                // Case-insensitive substring match on the remark name; "an" matches both "Dan" and
                // "ANNA".
                if (user.getRemarkName().toLowerCase().contains(searchStr.toLowerCase()))
                {
                    searchUsers.add(user);
                }
            }
            adapter.setSearchUsers(searchUsers);
        }
    }

    @Override
    public void onRefresh()
    {
        // Without a network the refresh indicator is stopped straight away, since no response will
        // arrive to stop it.
        if (hasNet())
        {
            apiGetFriendsList();
        }
        else
        {
            toastNoNet();
            friendLv.onRefreshComplete();
        }
    }

    @ClickMethod(R.id.title_ib_right)
    protected void clickAdd(View view)
    {
        openAct(ActAddfriend.class);
        animTranslateRightIn();
    }

    @HttpMethod(TaskType.tsGetFriendList)
    protected void tsGetFriendList(HttpTask task)
    {
        try
        {
            JSONObject jo = new JSONObject(task.getData());
            if (backResult(jo))
            {
                JSONArray ja = backDataArray(jo);
                // A fresh list is built rather than appended to, so removed friends disappear.
                friends = new ArrayList<User>();
                for (int i = 0; i < ja.length(); i++)
                {
                    User user = BeanUtils.nowBean(User.class, ja.getJSONObject(i));
                    friends.add(user);
                }
                // The grouping is built from the parsed users; friends is then reassigned to
                // beanGroup.getFriends(), so the list uses the grouping's ordering.
                beanGroup = new FriendGroup(friends);
                // The raw JSON array is stored so the next onCreateAct can show it via
                // CacheFriend.getFriends.
                new CacheFriend(getContext()).cacheFriends(ja.toString());
                showGroup();
                friends = beanGroup.getFriends();
                // Reapplies the current search text so a refresh does not drop an active filter.
                isSearch();
            }
        }
        catch (Exception e)
        {
            exception(e);
        }
        // Outside the try, so the refresh indicator stops after success, a failed result or a
        // parse error alike.
        friendLv.onRefreshComplete();
    }

    /**
     * Rebuilds the letter sidebar from beanGroup and attaches the touch handler that jumps the
     * list to a letter's section.
     */
    private void showGroup()
    {
        firstChars = beanGroup.getFirstChars();
        // Clears letters from the previous refresh so they are not added twice.
        groupListLl.removeAllViews();
        for (int i = 0; i < firstChars.size(); i++)
        {
            View inflate = inflate(R.layout.group_tv);
            TextView tv = findTextViewById(R.id.group_tv, inflate);
            tv.setTextColor(getResources().getColor(R.color.friend_frist_letter));
            tv.setText(firstChars.get(i));
            // Weight 1 for each letter makes them share the column height equally, which the touch
            // handler's division relies on.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT,
                    1f);
            groupListLl.addView(inflate, params);
        }
        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(adjustSize(48),
                LinearLayout.LayoutParams.MATCH_PARENT);
        groupLl.setLayoutParams(rlp);

        groupLl.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Heights are read at touch time, after layout, so they match what is on screen.
                int measuredHeightList = groupListLl.getMeasuredHeight();

                int measuredHeight = v.getMeasuredHeight();

                // the letter list is centered vertically inside the touch area
                float cha = (measuredHeight - measuredHeightList) / 2f;

                // Only press and release change the background; other actions still go on to the
                // position check below.
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundResource(R.drawable.bg_friends_group);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setBackgroundResource(R.drawable.bg_friends_group_unpress);
                        break;
                }
                // y is measured from the top of the letter list rather than the touch area.
                float y = event.getY() - cha;
                if (y >= 0 && y <= measuredHeightList)
                {
                    // map the touch position to a first letter and jump to its section
                    float ge = y * firstChars.size() / measuredHeightList;
                    // Worked example: a list 260 px tall with 26 letters and y = 25 gives ge = 25
                    // * 26 / 260 = 2.5, truncated to 2, the third letter.
                    int round = (int) ge;
                    // A touch at the very bottom yields firstChars.size(), which has no
                    // section, so it is skipped.
                    if (round <= firstChars.size() - 1)
                    {
                        // Header views come before the adapter's rows in the list, so their count
                        // is added to the section position.
                        friendLv.setSelection(beanGroup.getFirstCharPosition().get(round) + friendLv.getHeaderViewsCount());
                    }
                }
                // Returns false, so the touch is not reported as consumed.
                return false;
            }
        });
    }

    @ClickMethod(R.id.title_ib_Left)
    protected void clickBack(View view)
    {
        closeAct();
        animTranslateLeftIn();
    }

    /**
     * Handles the add-friend response: on success the list is fetched again, otherwise the
     * server's message is shown.
     */
    @HttpMethod(TaskType.tsAddFriend)
    protected void tsAddFriend(HttpTask task)
    {
        try
        {
            JSONObject jo = new JSONObject(task.getData());
            if (backResult(jo))
            {
                apiGetFriendsList();
            }
            else
            {
                toast(backMessage(jo));
            }
        }
        catch (Exception e)
        {
            exception(e);
        }
    }

    /**
     * Shared by the avatar views of both plain and verify-style list rows.
     */
    @ClickMethod({ R.id.friend_list_item_iv_avatar_bg, R.id.friend_list_item_iv_avatar, R.id.friend_list_item_verify_iv_avatar_bg,
            R.id.friend_list_item_verify_iv_avatar })
    protected void clickAvatar(View view)
    {
        try
        {
            // The list position is shifted by one to get the adapter index, matching a single
            // header row.
            int position = friendLv.getPositionForView(view) - 1;
            User friend = (User) adapter.getItem(position);
            // Confirmed friends open the info screen with request code NEXT; others open the
            // verification screen with VERIFY_FRIEND, which onActivityResult's switch has no case
            // for.
            if (friend.isFriend())
            {
                Intent intent = new Intent(getApplicationContext(), ActFriendInfo.class);
                intent.putExtra(IntentExtraType.user.name(), friend);
                openActForResult(intent, RequestCode.NEXT);
            }
            else
            {
                Intent intent = new Intent(this, ActVerifyFriend.class);
                intent.putExtra(IntentExtraType.user.name(), friend);
                openActForResult(intent, RequestCode.VERIFY_FRIEND);
                animTranslateRightIn();
            }
        }
        catch (Exception e)
        {
            exception(e);
        }
    }

    @ClickMethod(R.id.friend_ll_search)
    protected void clickSearch(View view)
    {
        openAct(ActFriendSearch.class);
        animTranslateRightIn();
    }

    @ClickMethod(R.id.friend_ll_qr)
    protected void clickQr(View view)
    {
        openActForResult(CaptureAct.class, RequestCode.QR);
        animTranslateRightIn();
    }

    @ClickMethod(R.id.friend_ll_weibo)
    protected void clickWeibo(View view)
    {
        openImportAct(ActWeiboFriend.class);
        animTranslateRightIn();
    }

    @ClickMethod(R.id.friend_ll_phone)
    protected void clickPhone(View view)
    {
        openImportAct(ActPhoneFriend.class);
        animTranslateRightIn();
    }

    @ClickMethod(R.id.friend_ll_renren)
    protected void clickRenren(View view)
    {
        openImportAct(ActRenrenFriend.class);
        animTranslateRightIn();
    }

    /**
     * Starts one of the contact-import screens with the right-slide animation.
     */
    private void openImportAct(Class<?> clazz)
    {
        openAct(clazz);
        animTranslateRightIn();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored entirely.
        if (resultCode == resultOk())
        {
            switch (requestCode(requestCode))
            {
                case NEXT:
                    // An OK result from the friend info screen tells the main screen, by
                    // broadcast, to switch to its ORDER_OK mode.
                    sendBroadcastMainType();
                    break;
                case QR:
                    qrResult(data);
                    break;
            }
        }
    }

    private void sendBroadcastMainType()
    {
        Intent intent = new Intent();
        intent.setAction("com.dalribex.ui.MAIN_METHOD");
        intent.putExtra(IntentExtraType.mainType.name(), ActMain.MAIN_TYPE.ORDER_OK);
        sendBroadcast(intent);
    }

    /**
     * Parses a scanned code whose last three path segments are app, type and id, and looks up the
     * user when both match QrConfig.
     */
    private void qrResult(Intent data)
    {
        String stringExtra = data.getStringExtra(IntentExtraType.qrCode.name());
        try
        {
            // Example: a code ending in "/x/u/42" gives id "42", type "u" and app "x". A code with
            // fewer than three segments throws here and goes to exception().
            String[] split = stringExtra.split("/");
            String id = split[split.length - 1];
            String type = split[split.length - 2];
            String app = split[split.length - 3];
            QrConfig qrConfig = new QrConfig();
            // A wrong app and a wrong type both give the same invalid-code toast.
            if (app.equals(qrConfig.getApp()))
            {
                if (type.equals(qrConfig.getTypeUser()))
                {
                    new FriendsAPI(getContext()).getSearchFriendQr(id, this);
                }
                else
                {
                    toast(getString(R.string.error_qr_code_notice));
                }
            }
            else
            {
                toast(getString(R.string.error_qr_code_notice));
            }
        }
        catch (Exception e)
        {
            exception(e);
        }
    }

    /**
     * Handles the lookup started by a QR scan and decides which message or screen the user sees.
     */
    @HttpMethod(TaskType.tsSearchFriend)
    protected void tsSearchFriend(HttpTask task)
    {
        try
        {
            JSONObject jo = new JSONObject(task.getData());
            if (backResult(jo))
            {
                // Only the first element of the returned array is used.
                SearchUser user = BeanUtils.nowBean(SearchUser.class, backDataArray(jo)
                        .getJSONObject(0));
                if (user == null)
                {
                    toast(getString(R.string.error_user));
                }
                else
                {
                    // Checks run in order: the user's own account, then an existing friend, and
                    // only then is the result screen opened.
                    if (ManageMe.isMe(getContext(), user.getUid()))
                    {
                        toast(getString(R.string.do_not_search_yourself));
                    }
                    else
                    {
                        if (user.isMyFriend())
                        {
                            toast(getString(R.string.already_friend));
                        }
                        else
                        {
                            Intent intent = new Intent(this, ActFriendSearchResult.class);
                            intent.putExtra(IntentExtraType.searchUser.name(), user);
                            openAct(intent);
                        }
                    }
                }
            }
            else
            {
                toast(backMessage(jo));
            }
        }
        catch (Exception e)
        {
            exception(e);
            // Any parse or lookup failure also shows the generic user error after exception()
            // handles it.
            toast(getString(R.string.error_user));
        }
    }
}

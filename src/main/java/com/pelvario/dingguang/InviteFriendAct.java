/*
 * Lets the user pick one friend from a friend list fetched from the server and publish a pankou
 * that invites that friend. onCreate reads sid from Preferences and ptype, pid, sh and say from
 * the launching Intent, then getDate fetches the list. On success, setDate passes it through
 * filterData to give each friend a sort letter, sorts it with PinyinComparator, and binds
 * InviteFriendAdapter with a friend-count footer. The sidebar jumps the list to a letter's first
 * row through the adapter. Tapping a row stores its uid in fds and moves the radio check, and the
 * confirm button calls creatPanKou only once fds is set.
 */
package com.pelvario.dingguang;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.pelvario.dingguang.base.SectActivity;
import com.pelvario.dingguang.base.adapter.InviteFriendAdapter;
import com.pelvario.dingguang.base.bean.InviteFriendsBean;
import com.pelvario.dingguang.base.callback.HttpDataCallback;
import com.pelvario.dingguang.base.model.HttpData;
import com.pelvario.dingguang.base.util.CharacterParser;
import com.pelvario.dingguang.base.util.NetWorkUtils;
import com.pelvario.dingguang.base.util.PinyinComparator;
import com.pelvario.dingguang.base.util.Preferences;
import com.pelvario.dingguang.base.util.Sidebar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 邀请好友发布产品
 *
 */
public class InviteFriendAct extends SectActivity implements AdapterView.OnItemClickListener{
	@ViewInject(id=R.id.title_text)
	TextView title_textTextView;
	
	@ViewInject(click="BtClick",id=R.id.title_back)
	TextView title_backTextView;
	
	@ViewInject(click="BtClick",id=R.id.title_sure)
	TextView title_sureTextView;
	
	@ViewInject(id=R.id.invite_friend_listview)
	ListView inviteListView;
	
	@ViewInject(id=R.id.invite_friends_sidrbar)
	Sidebar inviteSidebar;
	
	@ViewInject(id=R.id.invite_friend_dialog_tv)
	TextView inviteDialogTextView;
	
	@ViewInject(id=R.id.invite_friend_progressbar)
	ProgressBar inviteProgressBar;
	
	@ViewInject(id=R.id.invitefriend_layout)
	LinearLayout inviteFriendLayout;
	
	private CharacterParser characterParser = null;
	private PinyinComparator pinyinComparator = null;
	private View footview;
	private InviteFriendAdapter mInviteFriendAdapter=null;	
	private List<InviteFriendsBean> inviteFriendsBeans=new ArrayList<InviteFriendsBean>();
	/**
	 * Position of the row whose radio button is checked. -1 means none, so the first tap has
	 * nothing to uncheck.
	 */
	private int checkedIndex=-1;
	private TextView myfriend_number_veiw;
	private String sid=null;
	private String ptype=null;
	private String sh=null;
	private String pid=null;
	private String say=null;
	/**
	 * Uid of the chosen friend, set by onItemClick. While it is null or empty, BtClick refuses to
	 * publish.
	 */
	private String fds=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_invitefriend);
		
		pinyinComparator = new PinyinComparator();
		characterParser = CharacterParser.getInstance();
		
		// The sidebar shows the letter being touched in this dialog text view.
		inviteSidebar.setTextView(inviteDialogTextView);
		
		// The footer is inflated once here but added to the list only in setDate, after the friend
		// count is known.
		footview = LayoutInflater.from(getApplicationContext()).inflate(R.layout.foot_view_friend_num,null);
		
		myfriend_number_veiw = (TextView) footview.findViewById(R.id.myfriend_number_veiw);
		
		inviteListView.setOnItemClickListener(this);
		
		if (title_textTextView!=null) {
			title_textTextView.setVisibility(View.GONE);
		}
		sid=Preferences.getIsSid(this);
		ptype=getIntent().getStringExtra("ptype");
		pid=getIntent().getStringExtra("pid");
		sh=getIntent().getStringExtra("sh");
		say=getIntent().getStringExtra("say");
		getDate();
		addlistent();
	}

	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (inviteFriendsBeans!=null&&!inviteFriendsBeans.isEmpty()) {
			inviteFriendsBeans.clear();
			inviteFriendsBeans=null;
		}
		sid=null;
		ptype=null;
		sh=null;
		pid=null;
		say=null;
		fds=null;
	}

	@Override
	public void onLoad() {
		
	}
	
	public void BtClick(View v){
		
		if (v==title_backTextView) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		
		if (v==title_sureTextView) {
			if (fds==null||fds.equals("")) {
				showText("请选择你的叮咣好友");
			}else{
				// Disabling the button before the request stops a second tap from sending a
				// duplicate publish. Every outcome of creatPanKou makes it clickable again,
				// including the no-network branch.
				title_sureTextView.setClickable(false);
				creatPanKou();
			}
		}
		
	}
	/**
	 * 发布盘口
	 */
	public void creatPanKou(){
		if (NetWorkUtils.isNetworkConnected(InviteFriendAct.this)) {
			// The chosen friend's uid fds is sent as the invitee, and fixed values fill the
			// remaining slots. Only the success callback closes the screen, with the same
			// slide-out animation as the back button.
			HttpData.httpPankouCreate(InviteFriendAct.this, sid, ptype, pid, "", say, "1", fds, sh,"", new HttpDataCallback<String>() {

				@Override
				public void handError(String msg) {
					showText(msg);
					title_sureTextView.setClickable(true);
				}

				@Override
				public void handComp(String data) {
					title_sureTextView.setClickable(true);
					showText("发布成功");
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			},true);
		}else{
			title_sureTextView.setClickable(true);
		}
	}
	
	
	private void addlistent() {

		inviteSidebar
				.setOnTouchingLetterChangedListener(new Sidebar.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						// 该字母首次出现的位置
						int position = mInviteFriendAdapter.getPositionForSection(s.charAt(0));

						if (position != -1) {
							inviteListView.setSelection(position);
						}

					}
				});
	}
	@Override
	public void onItemClick(AdapterView<?> adapterView, View itemView,
			final int position, long id) {
		try {
			// fds is assigned before the radio buttons are updated, so the latest tap decides the
			// invitee even if a view lookup below throws and is swallowed.
			fds=inviteFriendsBeans.get(position).getUid();
	        ListView lv = (ListView) adapterView;
	        if(checkedIndex!=position){
	            // Converts the previously checked position into an index among the visible child
	            // rows. For example, with checkedIndex 5 and first visible position 3 it is child
	            // 2. A negative result means that row has scrolled off above, so there is no view
	            // to uncheck.
	            int bottomPos = checkedIndex-lv.getFirstVisiblePosition();
	            if(bottomPos >= 0){
	            View nextLevel = lv.getChildAt(bottomPos);
	            if(nextLevel != null){
	            // Radio buttons are looked up by an id equal to their row position.
	            RadioButton rb = (RadioButton)nextLevel.findViewById(checkedIndex);
	            if(rb!=null){
	                rb.setChecked(false);
	            }
	              }
	            }
	           
	            RadioButton rb = (RadioButton)itemView.findViewById(position);
	            if(rb != null) rb.setChecked(true);
	            checkedIndex=position;
	        }
		} catch (Exception e) {
		}
        
		 
	}
	/**
	 * 获取用户邀请好友列表
	 */
	private void getDate() {
		if (NetWorkUtils.isNetworkConnected(InviteFriendAct.this)) {
			HttpData.httpGetFriendList(InviteFriendAct.this, sid, new HttpDataCallback<String>() {
				@Override
				public void handComp(String data) {
					// An empty or null reply leaves the current list untouched.
					if (data!=null&&!"".equals(data)) {
						if (inviteFriendsBeans!=null&&!inviteFriendsBeans.isEmpty()) {
							inviteFriendsBeans.clear();
						}
						if (inviteFriendLayout!=null) {
							// inviteFriendLayout is hidden when data arrives and shown again on
							// error.
							inviteFriendLayout.setVisibility(View.GONE);
						}
						inviteFriendsBeans=JSONArray.parseArray(data.trim(),InviteFriendsBean.class);
						setDate();
					}
				}

				@Override
				public void handError(String msg) {
					if (inviteFriendLayout!=null) {
						inviteFriendLayout.setVisibility(View.VISIBLE);
					}
				}
			}, true);
		}
	}

	private void setDate() {
		// The raw beans are replaced by copies that carry a sort letter. The copies must exist
		// before sorting, because PinyinComparator orders the list by those letters.
		inviteFriendsBeans = filterData(inviteFriendsBeans);
		Collections.sort(inviteFriendsBeans,pinyinComparator);

		mInviteFriendAdapter = new InviteFriendAdapter(InviteFriendAct.this,
				inviteFriendsBeans, "0");

		inviteListView.addFooterView(footview);
		myfriend_number_veiw.setText(inviteFriendsBeans.size() + "位盘友");

		inviteListView.setAdapter(mInviteFriendAdapter);
		inviteSidebar.setVisibility(View.VISIBLE);

	}
	
	/**
	 * 生成带排序首字母的好友列表
	 */
	@SuppressLint("DefaultLocale")
	private List<InviteFriendsBean> filterData(List<InviteFriendsBean> date) {
		List<InviteFriendsBean> mSortList = new ArrayList<InviteFriendsBean>();

		for (int i = 0; i < date.size(); i++) {
			// Builds a new bean rather than changing the parsed one, copying only name, relation,
			// face and uid.
			InviteFriendsBean sortModel = new InviteFriendsBean();
			sortModel.setNm(date.get(i).getNm());
			sortModel.setRela(date.get(i).getRela());
			sortModel.setUf(date.get(i).getUf());
			sortModel.setUid(date.get(i).getUid());
			// Takes the first character of the converted spelling of the name, uppercased. A
			// spelling that begins with "w" gives "W". One that begins with a digit or symbol
			// fails the [A-Z] test and is grouped under "#".
			String sortString = characterParser.getSelling(date.get(i).getNm()).substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;
	}
	
}

/*
 * Shows the signed-in user's friend list and lets them add, annotate or remove friends. onCreate
 * reads the session id and an optional share payload, builds the views and the add popup, then
 * fetches the list. A successful fetch posts message 2 to the handler, which parses the JSON into
 * beans, assigns pinyin sort letters via filterData, sorts them and binds the adapter. The
 * swipe-menu and remark-dialog handlers fill the shared flag, uid and mark fields before calling
 * forFriend, whose success posts message 3 to fetch the list again.
 */
package com.pelvario.dingguang;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.wechat.friends.Wechat;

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
import com.pelvario.dingguang.base.util.TimeUtil;
import com.pelvario.dingguang.base.util.Utils;
import com.pelvario.dingguang.base.view.swipemenulistview.SwipeMenu;
import com.pelvario.dingguang.base.view.swipemenulistview.SwipeMenuCreator;
import com.pelvario.dingguang.base.view.swipemenulistview.SwipeMenuItem;
import com.pelvario.dingguang.base.view.swipemenulistview.SwipeMenuListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友列表Activity
 * 
 */
public class MyFriendAct extends SectActivity implements SwipeMenuListView.SwipeMenuListViewListener,
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * 定义页面控件
	 */
	@ViewInject(id = R.id.myfriend_progressbar)
	ProgressBar friendBar;
	@ViewInject(id = R.id.myfriend_listview)
	SwipeMenuListView friendListView;
	@ViewInject(id = R.id.myfriend_dialog_tv)
	TextView friendDlogTextView;
	@ViewInject(id = R.id.myfriends_sidrbar)
	Sidebar friendSidebar;
	@ViewInject(id = R.id.myfriend_layout)
	LinearLayout noLayout;
	@ViewInject(id = R.id.title_back, click = "BtClick")
	TextView title_backTextView;
	@ViewInject(id = R.id.title_sure, click = "BtClick")
	TextView title_sureTextView;
	@ViewInject(id = R.id.title_text)
	TextView title_textTextView;
	@ViewInject(id = R.id.myfriendmanage_ignored_view)
	FrameLayout myfriendmanage_ignored_view;
	/**
	 * Footer row that shows the friend count; the handler removes and re-adds it on every load.
	 */
	private View footview = null;
	private TextView myfriend_number_veiw;
	/**
	 * Popup content with the search, scan and share rows; setView must inflate it before initPop
	 * wraps it in the PopupWindow.
	 */
	private View addView = null;
	private LinearLayout search_friend_text = null;
	private LinearLayout scan_friend_text = null;
	private LinearLayout wechat_friend_text = null;

	private PopupWindow mPopupwinow = null;

	private PinyinComparator pinyinComparator;
	private CharacterParser characterParser;
	private InviteFriendAdapter mInviteFriendAdapter = null;

	/**
	 * Scratch bean reused while the handler parses each JSON object.
	 */
	private InviteFriendsBean inviteFriendsBean;
	/**
	 * Backing list shared by the adapter, the swipe menu and item clicks, whose positions index
	 * into it; the handler replaces it with the filtered list on each load.
	 */
	private List<InviteFriendsBean> inviteFriendsBeans = new ArrayList<InviteFriendsBean>();

	private String sid = null;
	private String datas = null;
	/**
	 * Operation code read by forFriend: the delete path sets "4" and the remark path sets "5".
	 */
	private String flag = null;
	private String uid = null;

	private SwipeMenuCreator creator;
	private SwipeMenuItem deleteItem;

	private Dialog processDialog = null;
	private View modifyremarkView = null;
	private EditText modify_remark_edittext = null;
	private Button modify_remark__cancelbtn = null;
	private Button modify_remark_surebtn = null;
	/**
	 * Remark text passed to forFriend; closeDialog resets it to null.
	 */
	private String mark = null;
	/**
	 * True while the add popup is hidden, so the next title-button tap shows it.
	 */
	private boolean isShow = false;

	/**
	 * Logo bitmap for sharing; it is recycled before being replaced and in closeDialog.
	 */
	private Bitmap backgroundBt = null;
	private String shareUrl = null;
	private String shareCt = null;
	private OnekeyShare oks;
	private String imagePath = null;
	private String addfriend = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws when the feature is requested
		// afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activit_myfriend);
		DGApplication.getInstance().addActivity(this);
		if (title_textTextView != null) {
			title_textTextView.setText("好友列表");
		}
		if (title_sureTextView != null) {
			title_sureTextView.setBackgroundResource(R.drawable.myfrind_add_up);
		}
		// Optional JSON extra with "url" and "text" keys; if "url" parses but "text" is missing,
		// only shareUrl is set.
		addfriend = getIntent().getStringExtra("addfriend");
		sid = Preferences.getIsSid(MyFriendAct.this);
		// The popup starts hidden, so the first title-button tap opens it.
		isShow = true;
		if (addfriend != null && !"".equals(addfriend)) {
			try {
				JSONObject jbJsonObject = new JSONObject(addfriend);
				shareUrl = jbJsonObject.getString("url");
				shareCt = jbJsonObject.getString("text");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// setView must run before initPop, which wraps addView, and getDate runs last so the
		// comparator and views exist when the response arrives.
		setView();
		initPop();
		getDate();
	}

	/**
	 * 控件初始化
	 */
	@SuppressWarnings("deprecation")
	public void setView() {
		try {
			// Hidden until the handler binds a loaded list.
			friendSidebar.setVisibility(View.GONE);
			// Only pull-to-refresh is used; onLoadMore does nothing.
			friendListView.setPullLoadEnable(false);
			friendListView.setXListViewListener(this);
			footview = LayoutInflater.from(this).inflate(R.layout.foot_view_friend_num, null);
			myfriend_number_veiw = (TextView) footview.findViewById(R.id.myfriend_number_veiw);
			addView = LayoutInflater.from(this).inflate(R.layout.myfriend_add_layout, null);
			search_friend_text = (LinearLayout) addView.findViewById(R.id.search_friend_text);
			scan_friend_text = (LinearLayout) addView.findViewById(R.id.scan_friend_text);
			wechat_friend_text = (LinearLayout) addView.findViewById(R.id.wechat_friend_text);

			search_friend_text.setOnClickListener(this);
			scan_friend_text.setOnClickListener(this);
			wechat_friend_text.setOnClickListener(this);

			// 实例化汉字转拼音类
			pinyinComparator = new PinyinComparator();
			characterParser = CharacterParser.getInstance();
			friendSidebar.setTextView(friendDlogTextView);
			friendSidebar.setOnTouchingLetterChangedListener(
					new Sidebar.OnTouchingLetterChangedListener() {
						@Override
						public void onTouchingLetterChanged(String s) {
							// 该字母首次出现的位置
							try {
								// The catch also covers taps before any list is loaded, when the
								// adapter is still null.
								int position = mInviteFriendAdapter
										.getPositionForSection(s.charAt(0));
								if (position != -1) {
									// List positions run one ahead of the bean list, matching the
									// position - 1 used in onItemClick.
									friendListView.setSelection(position + 1);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			// step 1. create a MenuCreator
			creator = new SwipeMenuCreator() {

				@Override
				public void create(SwipeMenu menu) {
					// create "open" item
					SwipeMenuItem openItem = new SwipeMenuItem(MyFriendAct.this);
					// set item background
					openItem.setBackground(new ColorDrawable(getResources().getColor(
							R.color.title_color)));
					// set item width
					openItem.setWidth(dp2px(65));
					// set item title
					openItem.setTitle("备注");
					// set item title fontsize
					openItem.setTitleSize(18);
					// set item title font color
					openItem.setTitleColor(Color.WHITE);
					// add to menu
					menu.addMenuItem(openItem);

					// create "delete" item
					deleteItem = new SwipeMenuItem(MyFriendAct.this);
					// set item background
					deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
					// set item width
					deleteItem.setWidth(dp2px(65));
					// set a icon
					deleteItem.setIcon(R.drawable.ic_delete);
					// add to menu
					menu.addMenuItem(deleteItem);
				}
			};
			// set creator
			friendListView.setMenuCreator(creator);

			// step 2. listener item click event
			friendListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
				@SuppressLint("ShowToast")
				@Override
				public void onMenuItemClick(int position, SwipeMenu menu, int index) {
					switch (index) {
						case 0:
							// open
							showDialog(inviteFriendsBeans.get(position).getUid());
							break;
						case 1:
							// delete
							flag = "4";
							uid = inviteFriendsBeans.get(position).getUid();
							forFriend();
							break;
					}
				}
			});
			friendListView.setOnItemClickListener(this);
		} catch (Exception e) {
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(MyFriendAct.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(MyFriendAct.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog and popup so their windows do not outlive the activity.
		closeDialog();
		if (mPopupwinow != null && mPopupwinow.isShowing()) {
			mPopupwinow.dismiss();
		}
		// The list is cleared and nulled only when it holds items.
		if (inviteFriendsBeans != null && !inviteFriendsBeans.isEmpty()) {
			inviteFriendsBeans.clear();
			inviteFriendsBeans = null;
		}
		inviteFriendsBean = null;
		sid = null;
		datas = null;
		flag = null;
		uid = null;
		footview = null;
		pinyinComparator = null;
		characterParser = null;
		mInviteFriendAdapter = null;
		creator = null;
		deleteItem = null;
	}

	@SuppressLint("InflateParams")
	public void showDialog(final String uids) {
		// Builds a new dialog on each call; closeDialog drops these references again.
		modifyremarkView = LayoutInflater.from(this).inflate(R.layout.modify_remark, null);
		modify_remark_edittext = (EditText) modifyremarkView
				.findViewById(R.id.modify_remark_edittext);
		modify_remark__cancelbtn = (Button) modifyremarkView
				.findViewById(R.id.modify_remark__cancelbtn);
		modify_remark_surebtn = (Button) modifyremarkView.findViewById(R.id.modify_remark_surebtn);
		processDialog = new Dialog(this, R.style.mystyle);
		processDialog.setCancelable(true);
		processDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题
		processDialog.setContentView(modifyremarkView);
		Window dialogWindow = processDialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽高
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// The dialog takes 80% of the screen width; on a 1080 px wide screen that is 864 px.
		p.width = (int) (d.getWidth() * 0.8); // 宽度为屏幕的0.8
		dialogWindow.setAttributes(p);
		processDialog.show();

		modify_remark__cancelbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeDialog();
			}
		});
		modify_remark_surebtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mark = modify_remark_edittext.getText().toString();
				// An empty remark only shows a prompt and leaves the dialog open.
				if (mark != null && !"".equals(mark)) {
					flag = "";
					flag = "5";
					uid = "";
					uid = uids;
					forFriend();
					// forFriend has already passed mark to the request, so closeDialog can safely
					// reset it to null.
					closeDialog();
				} else {
					showText("请输入好友备注");
				}
			}
		});
	}

	/**
	 * 关闭窗口
	 */
	public void closeDialog() {
		// Every reset below, including the share bitmap and share fields, happens only when a
		// dialog exists.
		if (processDialog != null) {
			if (processDialog.isShowing()) {
				processDialog.dismiss();
			}
			processDialog = null;
			modifyremarkView = null;
			modify_remark_edittext = null;
			modify_remark__cancelbtn = null;
			modify_remark_surebtn = null;
			mark = null;
			if (backgroundBt != null && !backgroundBt.isRecycled()) {
				backgroundBt.recycle();
				backgroundBt = null;
			}
			oks = null;
			imagePath = null;
			addfriend = null;
		}
	}

	/**
	 * Bound through the click attributes of the back and add title views.
	 */
	public void BtClick(View view) {
		if (view == title_backTextView) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		if (view == title_sureTextView) {
			// Toggles the popup and swaps the add icon between its up and down states; the
			// drop-down sits 18 px below the button.
			if (isShow) {
				if (title_sureTextView != null) {
					title_sureTextView.setBackgroundResource(R.drawable.myfrind_add_down);
				}
				mPopupwinow.showAsDropDown(title_sureTextView, 0, 18);
				isShow = false;
			} else {
				if (title_sureTextView != null) {
					title_sureTextView.setBackgroundResource(R.drawable.myfrind_add_up);
				}
				mPopupwinow.dismiss();
				isShow = true;
			}
		}
	}

	// 初始化顶部弹窗
	public void initPop() {
		// Created once; it is neither focusable nor closed by outside touches, so only the title
		// toggle, the row actions or an item click dismiss it.
		if (mPopupwinow == null) {
			mPopupwinow = new PopupWindow(addView, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, false);
			mPopupwinow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mPopupwinow.setFocusable(false);
			mPopupwinow.setTouchable(true);
			mPopupwinow.setOutsideTouchable(false);
		}
	}

	private int dp2px(int dp) {
		return (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	@Override
	public void onLoad() {
		// onRefresh calls this right after getDate, so the refresh indicator stops before the
		// response arrives.
		friendListView.stopRefresh();
		friendListView.stopLoadMore();
		friendListView.setRefreshTime(TimeUtil.getTime());
	}

	/**
	 * 获取好友列表
	 */
	private void getDate() {
		if (NetWorkUtils.isNetworkConnected(MyFriendAct.this)) {
			// A failure hides the progress bar and shows the message; data goes to the handler as
			// message 2.
			HttpData.httpGetFriendList(MyFriendAct.this, sid, new HttpDataCallback<String>() {

				@Override
				public void handError(String msg) {
					friendBar.setVisibility(View.GONE);
					showText(msg);
				}

				@Override
				public void handComp(String data) {
					// Empty or null data sends nothing, so the current list and progress bar stay
					// as they are. An error hides the progress bar and is shown, and with no
					// network no request is made.
					if (data != null && !"".equals(data)) {
						if (data != null && !"".equals(data)) {
							Message myMsg = new Message();
							myMsg.obj = data;
							myMsg.what = 2;
							handler.sendMessage(myMsg);
						}
					}

				}
			}, true);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress bar is hidden for every message type.
			friendBar.setVisibility(View.GONE);
			switch (msg.what) {
				case 1:
					myfriendmanage_ignored_view.setVisibility(View.GONE);
					noLayout.setVisibility(View.VISIBLE);
					break;
				case 2:
					try {
						myfriendmanage_ignored_view.setVisibility(View.VISIBLE);
						noLayout.setVisibility(View.GONE);
						// Clears the old entries so a reload replaces the list instead of
						// appending to it.
						if (inviteFriendsBeans != null && !inviteFriendsBeans.isEmpty()) {
							inviteFriendsBeans.clear();
						}
						datas = msg.obj.toString();
						// Expects an array of objects with uid, nm and uf; a missing key throws,
						// beans parsed so far stay in the list, and no adapter is bound.
						JSONArray jsonArray = new JSONArray(datas);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							inviteFriendsBean = new InviteFriendsBean();
							inviteFriendsBean.setUid(jsonObject.getString("uid"));
							inviteFriendsBean.setNm(jsonObject.getString("nm"));
							inviteFriendsBean.setUf(jsonObject.getString("uf"));
							inviteFriendsBean.setIs(false);
							inviteFriendsBeans.add(inviteFriendsBean);
							if (inviteFriendsBean != null) {
								inviteFriendsBean = null;
							}
						}
						// filterData returns a new list, and the new adapter is built on that
						// list.
						inviteFriendsBeans = filterData(inviteFriendsBeans);
						Collections.sort(inviteFriendsBeans, pinyinComparator);
						mInviteFriendAdapter = new InviteFriendAdapter(MyFriendAct.this,
								inviteFriendsBeans, "1");
						// Removing the footer first keeps repeated loads from adding a second
						// footer.
						friendListView.removeFooterView(footview);
						friendListView.addFooterView(footview);
						// For example, five parsed friends show "5位盘友".
						myfriend_number_veiw.setText(inviteFriendsBeans.size() + "位盘友");
						friendListView.setAdapter(mInviteFriendAdapter);
						friendSidebar.setVisibility(View.VISIBLE);
						mInviteFriendAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 3:
					// Sent after a delete or remark succeeds, so the list is fetched again.
					getDate();
					break;
			}
		}
	};

	/**
	 * 为每个好友生成拼音首字母并返回新的列表
	 * 
	 * @param date
	 */
	@SuppressLint("DefaultLocale")
	private List<InviteFriendsBean> filterData(List<InviteFriendsBean> date) {
		// Copies uid, nm and uf into new beans and adds the sort letter that the comparator and
		// sidebar use.
		List<InviteFriendsBean> mSortList = new ArrayList<InviteFriendsBean>();
		InviteFriendsBean sortModel = null;
		for (int i = 0; i < date.size(); i++) {
			sortModel = new InviteFriendsBean();
			sortModel.setUid(date.get(i).getUid());
			sortModel.setNm(date.get(i).getNm());
			sortModel.setUf(date.get(i).getUf());
			// Takes the first letter of the pinyin spelling in upper case; an empty name throws
			// here, and the handler's catch absorbs it.
			String sortString = characterParser.getSelling(date.get(i).getNm()).substring(0, 1)
					.toUpperCase();
			// A spelling starting with "z" gives "Z"; a digit or symbol falls into the "#" group.
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;
	}

	/**
	 * 请求对好友的操作
	 */
	private void forFriend() {
		// With no network nothing is sent and no message is posted.
		if (NetWorkUtils.isNetworkConnected(MyFriendAct.this)) {
			// Sends the current flag, uid and mark fields, so callers must set them first.
			HttpData.httpForFriend(MyFriendAct.this, sid, flag, uid, "", mark, "",
					new HttpDataCallback<String>() {

						@Override
						public void handError(String msg) {
							showText(msg);
						}

						@Override
						public void handComp(String data) {
							// Success posts message 3, which makes the handler fetch the list
							// again.
							Message myMsg = new Message();
							myMsg.what = 3;
							handler.sendMessage(myMsg);
						}
					}, true);
		}
	}

	@Override
	public void onRefresh() {
		getDate();
		onLoad();
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
		try {
			// Header and footer rows report an id of -1, so taps on the count footer are ignored.
			if (id != -1) {
				if (inviteFriendsBeans != null && !inviteFriendsBeans.isEmpty()) {
					Intent mIntent = new Intent(MyFriendAct.this, MyFriendCenter.class);
					// Subtracts one because list positions run one ahead of the bean list.
					mIntent.putExtra("uid", inviteFriendsBeans.get(position - 1).getUid());
					startActivity(mIntent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					if (title_sureTextView != null) {
						title_sureTextView.setBackgroundResource(R.drawable.myfrind_add_up);
					}
					// Resets the popup state so the next title tap opens it again.
					if (mPopupwinow != null && mPopupwinow.isShowing()) {
						mPopupwinow.dismiss();
						isShow = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void shareShow() {
		try {
			// Recycles the previous logo bitmap before a new one is created for this share.
			if (backgroundBt != null && !backgroundBt.isRecycled()) {
				backgroundBt.recycle();
			}
			backgroundBt = Utils.creatBitMap(MyFriendAct.this, R.drawable.logo);
			// The logo is written to a file so the share dialog can attach it by path.
			imagePath = Utils.creatImagePath(MyFriendAct.this, backgroundBt);
			oks = new OnekeyShare();
			oks.setPlatform(Wechat.NAME);
			oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

				@Override
				public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
					System.out.println(platform.getName().toString());
					// Moments shares carry the share text in the title; direct WeChat shares use
					// only the fixed share string.
					if ("WechatMoments".equals(platform.getName())) {
						paramsToShare.setTitle(getString(R.string.share) + shareCt);
					}
					if ("Wechat".equals(platform.getName())) {
						paramsToShare.setTitle(getString(R.string.share));
					}
				}
			});
			oks.setText(shareCt);
			oks.setImagePath(imagePath);
			oks.setUrl(shareUrl);
			oks.show(MyFriendAct.this);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Each action also closes the popup, restores the add icon and sets isShow so the title
		// toggle stays in step.
		switch (v.getId()) {
			case R.id.search_friend_text:
				startActivity(SearchFrindsAct.class);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				isShow = true;
				if (title_sureTextView != null) {
					title_sureTextView.setBackgroundResource(R.drawable.myfrind_add_up);
				}
				mPopupwinow.dismiss();
				break;
			case R.id.scan_friend_text:
				Intent intent = new Intent(MyFriendAct.this, MipcaActivityCapture.class);
				// Brings an existing scanner activity to the top instead of stacking a new one on
				// it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				isShow = true;
				if (title_sureTextView != null) {
					title_sureTextView.setBackgroundResource(R.drawable.myfrind_add_up);
				}
				mPopupwinow.dismiss();
				break;
			case R.id.wechat_friend_text:
				try {
					shareShow();
				} catch (Exception e) {
					e.printStackTrace();
				}
				isShow = true;
				if (title_sureTextView != null) {
					title_sureTextView.setBackgroundResource(R.drawable.myfrind_add_up);
				}
				mPopupwinow.dismiss();
				break;

			default:
				break;
		}
	}

}

/*
 * Shows the system messages from the server as a paged list with pull-to-refresh, load-more,
 * swipe-to-delete and tap-to-open. getData requests the page number held in page. Its callback
 * parses that page into messageBeans, appends it to allMessageBeans (clearing that list first on
 * page 1) and posts what 0 to mHandler, which shows either the list or the empty layout and builds
 * or refreshes the adapter. Swipe deletes go through what 1, tapping an unread item marks it read
 * locally and on the server, an "inform" broadcast reloads page 1, and onDestroy asks the server
 * to mark every message read.
 */
package com.pelvario.dingguang;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.pelvario.dingguang.base.SectActivity;
import com.pelvario.dingguang.base.adapter.MessageAdapter;
import com.pelvario.dingguang.base.bean.MessageBean;
import com.pelvario.dingguang.base.callback.HttpDataCallback;
import com.pelvario.dingguang.base.model.HttpData;
import com.pelvario.dingguang.base.util.NetWorkUtils;
import com.pelvario.dingguang.base.util.Preferences;
import com.pelvario.dingguang.base.util.TimeUtil;
import com.pelvario.dingguang.base.view.swipemenulistview.SwipeMenu;
import com.pelvario.dingguang.base.view.swipemenulistview.SwipeMenuCreator;
import com.pelvario.dingguang.base.view.swipemenulistview.SwipeMenuItem;
import com.pelvario.dingguang.base.view.swipemenulistview.SwipeMenuListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 
 * 系统消息界面
 * 
 */

public class MessageAct extends SectActivity implements
		SwipeMenuListView.SwipeMenuListViewListener {
	// 标题
	@ViewInject(id = R.id.title_back, click = "BtClick")
	TextView title_backTextView;
	@ViewInject(id = R.id.title_sure, click = "BtClick")
	TextView title_sureTextView;
	@ViewInject(id = R.id.title_text)
	TextView title_textTextView;

	// 设置布局
	@ViewInject(id = R.id.message_layouts)
	LinearLayout messageLayout;
	@ViewInject(id = R.id.message_listview)
	SwipeMenuListView messageListView;
	@ViewInject(id = R.id.message_progressbar)
	ProgressBar messageBar;

	/**
	 * Holds only the most recently parsed page; each successful response clears it and then
	 * replaces it.
	 */
	private List<MessageBean> messageBeans = new ArrayList<MessageBean>();
	/**
	 * The list the adapter displays and the one that delete, read and tap handlers index into.
	 */
	private List<MessageBean> allMessageBeans = new ArrayList<MessageBean>();
	/**
	 * Read from Preferences in onCreate before the first request, and sent with every server call.
	 */
	private String sid = null;
	/**
	 * One-based page number of the request in flight or last completed; it stays 0 until onCreate
	 * sets it to 1.
	 */
	private int page = 0;
	private MessageAdapter messageAdapter = null;

	/**
	 * Load, delete and mark-all-read results are routed through these what codes: 0 is a finished
	 * load with obj "Error" or "Comp", 1 deletes the item at index arg1, 2 marks all items read.
	 * Any exception is printed and the message is dropped.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case 0:
					if (messageBar != null)
						messageBar.setVisibility(View.GONE);
					// An error with items already shown is a failed load-more, so only a notice
					// appears. With nothing loaded, the empty layout replaces the list.
					if (msg.obj.equals("Error")) {
						if (allMessageBeans != null && !allMessageBeans.isEmpty())
							showText("没有更多数据");
						else {
							if (messageListView != null)
								messageListView.setVisibility(View.GONE);
							if (messageLayout != null)
								messageLayout.setVisibility(View.VISIBLE);
						}
					}
					if (msg.obj.equals("Comp")) {
						if (messageListView != null)
							messageListView.setVisibility(View.VISIBLE);
						if (messageLayout != null)
							messageLayout.setVisibility(View.GONE);
						// Page 1 (or the first reply, if a load-more went out before it) creates
						// the adapter over allMessageBeans. Later pages only append to that same
						// list, so a notify is enough. messageAdapter stays null until the first
						// page completes.
						if (page == 1 || messageAdapter == null) {
							messageAdapter = new MessageAdapter(MessageAct.this,allMessageBeans);
							messageListView.setAdapter(messageAdapter);
							messageAdapter.notifyDataSetChanged();
						}else {
							messageAdapter.notifyDataSetChanged();
						}
					}
					// Runs for both outcomes, so the refresh or load-more indicator always stops
					// once a reply arrives.
					onLoad();
					break;
				case 1:// 处理删除系统消息
					// The bean is taken before removal so its read flag can still be checked.
					// deleteMsg also looks up the id at this index, so it must run before remove
					// shifts the list.
					MessageBean deletedBean = allMessageBeans.get(msg.arg1);
					deleteMsg(msg.arg1);// 向服务端发送该消息ID
					allMessageBeans.remove(msg.arg1);// 删除本地内存对象
					messageAdapter.notifyDataSetChanged();//刷新
					// Only removing an unread message changes the unread count, so "msgNumber" is
					// passed on just in that case.
					if(deletedBean.getIsRead().equals("0")){
						sendBroadcast("msgNumber");
					}
					break;
				case 2:
					// Posted after the server confirms mark-all-read; every local "0" flag becomes
					// "1" so the rows redraw as read.
					if(allMessageBeans!=null&&!allMessageBeans.isEmpty()){
						for(int i=0;i<allMessageBeans.size();i++){
							if(allMessageBeans.get(i).getIsRead().equals("0")){
								allMessageBeans.get(i).setIsRead("1");
							}
						}
						messageAdapter.notifyDataSetChanged();
					}
					
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	/**
	 * An "inform" broadcast reloads from page 1, so the completion replaces allMessageBeans
	 * instead of appending to it.
	 */
	private BroadcastReceiver mMessageReciver = new BroadcastReceiver() {  
		@Override
		public void onReceive(Context context, Intent intent) {  
			try {
				if(intent != null){
					if(intent.getAction().equals("inform")){
						page = 1;
						getData();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}  
	};  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the window feature cannot be
		// applied.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message);
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		registerBroadCastReceiver();
		DGApplication.getInstance().addActivity(this);
		if (title_textTextView != null) {
			title_textTextView.setText(R.string.notification);
		}
		//为列表添加加载更多
		messageListView.setPullLoadEnable(true);
		messageListView.setXListViewListener(this);
		// Must be read before getData, because the request sends sid.
		sid = Preferences.getIsSid(this);
		page = 1;
		getData();
		//为条目添加侧滑菜单
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						MessageAct.this);
				// The menu holds a single delete item, which is why the click listener below
				// treats index 0 as delete.
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);

			}
		};
		messageListView.setMenuCreator(creator);
		messageListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						switch (index) {
						case 0:
							// 删除当前这一项
							Message msg = new Message();
							// The swipe position travels in arg1, and the handler uses it directly
							// as the index into allMessageBeans.
							msg.arg1 = position;
							msg.what = 1;
							mHandler.sendMessage(msg);
							break;
						default:
							break;
						}
					}
				});
		messageListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
			}
			@Override
			public void onSwipeEnd(int position) {
			}
		});
		//为条目添加点击事件
		messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				try {
					// Taps index allMessageBeans with position - 1, so list position 1 maps to the
					// first message at index 0.
					if (allMessageBeans == null || allMessageBeans.isEmpty()) {
						return;
					} else {
						// An unread message is marked read before its target opens, whether or not
						// a target exists.
						if(allMessageBeans.get(position - 1).getIsRead().equals("0")){
							readMsg(position - 1);
						}
						// Without a mes_code nothing opens. A non-numeric code makes
						// Integer.valueOf throw, which the empty catch below swallows.
						if(allMessageBeans.get(position - 1).getMes_code() == null || "".equals(allMessageBeans.get(position - 1).getMes_code()))
							return ;
						// Code 1 opens ForFlangeAct when status is "2" and DetailsAct otherwise.
						// Code 2 always opens DetailsAct, code 3 opens shareUrl in
						// InformWebActivity, and any other code does nothing.
						switch (Integer.valueOf(allMessageBeans.get(position - 1).getMes_code())) {
						case 1:
							if(allMessageBeans.get(position - 1).getStatus().equals("2")){
								Intent flangeIntent = new Intent(MessageAct.this,ForFlangeAct.class);
								flangeIntent.putExtra("p_uf", allMessageBeans.get(position - 1).getP_uf());
								flangeIntent.putExtra("p_nm",allMessageBeans.get(position - 1).getFp_nm());
								flangeIntent.putExtra("jp_nm",allMessageBeans.get(position - 1).getJp_nm());
								flangeIntent.putExtra("msg_id",allMessageBeans.get(position - 1).getMes_id());
								flangeIntent.putExtra("p_uid",allMessageBeans.get(position - 1).getFp_uid());
								flangeIntent.putExtra("jp_uid", allMessageBeans.get(position - 1).getJp_uid());
								flangeIntent.putExtra("pic", allMessageBeans.get(position - 1).getPic());
								flangeIntent.putExtra("pkid", allMessageBeans.get(position - 1).getPkid());
								flangeIntent.putExtra("say", allMessageBeans.get(position - 1).getSay());
								startActivity(flangeIntent);
								overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
							}else{
								Intent detaliIntent = new Intent(MessageAct.this, DetailsAct.class);
								detaliIntent.putExtra("type", "0");
								detaliIntent.putExtra("fp_sh",allMessageBeans.get(position - 1).getFp_sh());
								detaliIntent.putExtra("jp_sh", allMessageBeans.get(position - 1).getJp_sh());
								detaliIntent.putExtra("winner", allMessageBeans.get(position - 1).getWinner());
								detaliIntent.putExtra("fp_nm", allMessageBeans.get(position - 1).getFp_nm());
								detaliIntent.putExtra("jp_nm", allMessageBeans.get(position - 1).getJp_nm());
								detaliIntent.putExtra("pic", allMessageBeans.get(position - 1).getPic());
								detaliIntent.putExtra("fp_uid",allMessageBeans.get(position - 1).getFp_uid());
								detaliIntent.putExtra("jp_uid",allMessageBeans.get(position - 1).getJp_uid());
								detaliIntent.putExtra("shareUrl", allMessageBeans.get(position - 1).getShareUrl());
								detaliIntent.putExtra("shareCt", allMessageBeans.get(position - 1).getShareCt());
								startActivity(detaliIntent);//启动详情界面
								overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
							}
							break;
						case 2:
							Intent detaliIntent = new Intent(MessageAct.this, DetailsAct.class);
							detaliIntent.putExtra("type", "0");
							detaliIntent.putExtra("fp_sh",allMessageBeans.get(position - 1).getFp_sh());
							detaliIntent.putExtra("jp_sh", allMessageBeans.get(position - 1).getJp_sh());
							detaliIntent.putExtra("winner", allMessageBeans.get(position - 1).getWinner());
							detaliIntent.putExtra("fp_nm", allMessageBeans.get(position - 1).getFp_nm());
							detaliIntent.putExtra("jp_nm", allMessageBeans.get(position - 1).getJp_nm());
							detaliIntent.putExtra("pic", allMessageBeans.get(position - 1).getPic());
							detaliIntent.putExtra("fp_uid",allMessageBeans.get(position - 1).getFp_uid());
							detaliIntent.putExtra("jp_uid",allMessageBeans.get(position - 1).getJp_uid());
							detaliIntent.putExtra("shareUrl", allMessageBeans.get(position - 1).getShareUrl());
							detaliIntent.putExtra("shareCt", allMessageBeans.get(position - 1).getShareCt());
							startActivity(detaliIntent);//启动详情界面
							overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
							break;
						case 3:
							// This break sits inside the unbraced if, so a missing or empty
							// shareUrl leaves the switch without opening anything.
							if(allMessageBeans.get(position - 1).getShareUrl() == null || "".equals(allMessageBeans.get(position - 1).getShareUrl())) 
							break;
							Intent webIntent = new Intent(MessageAct.this, InformWebActivity.class);
							webIntent.putExtra("url", allMessageBeans.get(position - 1).getShareUrl());
							startActivity(webIntent);
							overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
							break;
						default:
							break;
						}
					}
					
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Bound through the click attribute of ViewInject. Only the back view is handled: it returns
	 * result code 1000 with flag "0", then finishes with a slide-right animation.
	 */
	public void BtClick(View view) {
		if (view == title_backTextView) {
			Intent intent = new Intent();
			intent.putExtra("flag", "0");
			setResult(1000, intent);
			finish();
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(MessageAct.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each time the screen is destroyed the server is asked to mark every message read. Its
		// callback later posts what 2.
		readAllMsgs();
		title_backTextView = null;
		title_sureTextView = null;
		title_textTextView = null;
		messageLayout = null;
		messageListView = null;
		sid = null;
		// messageBeans is cleared and set to null only when it holds items; an empty list is left
		// as it is.
		if (messageBeans != null && !messageBeans.isEmpty()) {
			messageBeans.clear();
			messageBeans = null;
		}
		if (allMessageBeans != null && !allMessageBeans.isEmpty()) {
			allMessageBeans.clear();
		}
		messageAdapter = null;
		// The field is set to null after unregistering, so the receiver cannot be unregistered a
		// second time.
		if(mMessageReciver!=null){
			unregisterReceiver(mMessageReciver);
			mMessageReciver = null;
		}
	}


	/**
	 * 网络请求,获取系统消息列表，加入队列
	 */

	public void getData() {
		// With no network no request is sent, and the else branch undoes the page change and stops
		// the indicators.
		if (NetWorkUtils.isNetworkConnected(this)) {
			if (messageBar != null)
				messageBar.setVisibility(View.VISIBLE);
			// The page number is sent as its decimal string, so page 2 goes out as "2".
			HttpData.httpGetMessageList(this, sid, page+"",
					new HttpDataCallback<String>() {

						@Override
						public void handError(String msg) {
							// A failed load-more keeps its page, so the next one asks for it again.
							if (page > 1)
								page--;
							Message msgMessage = new Message();
							msgMessage.obj = "Error";
							msgMessage.what = 0;
							mHandler.sendMessage(msgMessage);
						}

						@Override
						public void handComp(String data) {
							// Null or empty data leaves both lists unchanged, but "Comp" is still
							// posted, so the list view is shown anyway.
							if (data != null && !"".equals(data)) {
								if (messageBeans != null
										&& !messageBeans.isEmpty()) {
									messageBeans.clear();
								}
								// Page 1 replaces what is loaded and later pages append to it. For
								// example, 10 items loaded plus a page 2 of 3 gives 13 items.
								if(page == 1){
									if (allMessageBeans != null
											&& !allMessageBeans.isEmpty()) {
										allMessageBeans.clear();
									}
								}
								// Parses the trimmed body as a JSON array into MessageBean
								// objects, which are then copied one by one into allMessageBeans.
								messageBeans = JSONArray.parseArray(data.trim(),
										MessageBean.class);
								for (int i = 0; i < messageBeans.size(); i++) {
									allMessageBeans.add(messageBeans.get(i));
								}
							}
							Message msgMessage = new Message();
							msgMessage.obj = "Comp";
							msgMessage.what = 0;
							mHandler.sendMessage(msgMessage);
						}

					}, true);

		} else {
			// No request goes out: a load-more keeps its page for next time, and the refresh or
			// load-more indicator stops here as no reply will stop it.
			if (page > 1)
				page--;
			onLoad();
		}
	}

	/**
	 * 网络请求,服务端删除系统消息
	 */

	private void deleteMsg(int position) {
		// By the time this runs the handler has not yet removed the item, so the id comes from the
		// bean being deleted. A server failure is only shown as text, and the local removal still
		// goes ahead.
		HttpData.httpDelMessage(this, sid, "1", allMessageBeans.get(position).getMes_id(),
				new HttpDataCallback<String>() {

					@Override
					public void handError(String msg) {
						showText(msg);
					}

					@Override
					public void handComp(String data) {
					}
				}, true);
	}
	/**
	 * 网络请求,将单条消息标记为已读
	 */
	public void readMsg(final int position){
		// The item is marked read and redrawn at once, without waiting for the server. A server
		// failure is ignored and the local flag stays "1". On success "msgNumber" is broadcast so
		// listeners can refresh the unread count.
		String mesid = allMessageBeans.get(position).getMes_id(); 
		allMessageBeans.get(position).setIsRead("1");
		messageAdapter.notifyDataSetChanged();
		HttpData.httpReadMessage(this, sid,"1", mesid, new HttpDataCallback<String>() {
			
			@Override
			public void handError(String msg) {
			}
			
			@Override
			public void handComp(String data) {
				Intent mIntent = new Intent();  
	        	mIntent.setAction("msgNumber"); 
	        	sendBroadcast(mIntent);
			}
		}, true);
	}
	/**
	 * 网络请求,将全部消息标记为已读
	 */
	public void readAllMsgs(){
		// Sends "2" with an empty id, where readMsg sends "1" with one message id. On success it
		// passes "allread" to sendBroadcast and posts what 2 so local items match.
		HttpData.httpReadMessage(this, sid,"2", "", new HttpDataCallback<String>() {
			
			@Override
			public void handError(String msg) {
				showText(msg);
			}
			
			@Override
			public void handComp(String data) {
				sendBroadcast("allread");
				Message msg = new Message();
				msg.what = 2;
				mHandler.sendMessage(msg);
			}
		}, true);
	}
	/**
	 * dp转为px工具方法
	 */

	private int dp2px(int dp) {
		// Converts using the screen density and truncates the result, so 90 dp at density 2.0
		// gives 180 px, and at 1.5 gives 135.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	public void onLoad() {
		messageListView.stopRefresh();
		messageListView.stopLoadMore();
		messageListView.setRefreshTime(TimeUtil.getTime());
	}

	@Override
	public void onRefresh() {
		// Resetting to page 1 makes the completion clear allMessageBeans before it adds the new
		// items.
		page = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		// Advances before the request, so the next response is appended as the following page. A
		// failed or unsent request moves it back.
		page ++;
		getData();
	}
	/**
	 * 注册广播接受者
	 */
	private void registerBroadCastReceiver() {  
		// Only the "inform" action is listened for; the receiver reloads the list when it arrives.
		IntentFilter intentfilter = new IntentFilter();  
        intentfilter.addAction("inform");  
        registerReceiver(mMessageReciver, intentfilter);  
	}   
}

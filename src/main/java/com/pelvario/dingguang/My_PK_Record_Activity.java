/*
 * Shows the PK records for the session id stored in Preferences as a paged list, fetched through
 * HttpData.httpGetMyPankouList with opt "3" and a 1-based page number. A page-1 reply replaces
 * allForFlangeBeans and later pages are appended to it; that list feeds MyCenterAdapter and is
 * what row positions index. Swiping a row exposes a single delete button that calls deletePankou,
 * and tapping a row opens DetailsAct or ForFlangeAct depending on the record's status. onDestroy
 * nulls the lists, and the network callbacks check for that before touching them.
 */
package com.pelvario.dingguang;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.pelvario.dingguang.base.SectActivity;
import com.pelvario.dingguang.base.adapter.MyCenterAdapter;
import com.pelvario.dingguang.base.bean.ForFlangeBean;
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

/**
 * 
 *	我的PK记录
 */
public class My_PK_Record_Activity extends SectActivity implements SwipeMenuListView.SwipeMenuListViewListener,AdapterView.OnItemClickListener{

	private TextView title_back,title_text;//返回，标题 
	private SwipeMenuListView mypk_record_listview;
	/**
	 * Set on each getData call and reused by deletePankou, so a delete sends the id read by the
	 * most recent load.
	 */
	private String sid;
	/**
	 * Holds only the most recently parsed page.
	 */
	private List<ForFlangeBean> forFlangeBeans = new ArrayList<ForFlangeBean>();
	/**
	 * Every loaded page in order; it backs the adapter, swipe positions and click positions, and
	 * is null after onDestroy.
	 */
	private List<ForFlangeBean> allForFlangeBeans = new ArrayList<ForFlangeBean>();
	/**
	 * Raised before a load-more request and lowered again when that request fails or cannot be
	 * sent, so it names the last page asked for.
	 */
	private int page=1;
	private ProgressBar mypk_record_progress;
	
	private String opt = null;
	private MyCenterAdapter myCenterAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		DGApplication.getInstance().addActivity(this);
		MobclickAgent.updateOnlineConfig(this);
		setContentView(R.layout.my_pk_record_layout);
		setView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to this screen, from the first page.
		page = 1;
		getData();
	}
	
	private SwipeMenuCreator creator;
	private TextView mypk_record_nodata_tv;
	/***
	 * 各种组件初始化
	 */
	private void setView(){
		title_back = (TextView)findViewById(R.id.title_back);
		title_text = (TextView)findViewById(R.id.title_text);
		title_text.setText("PK记录");
		findViewById(R.id.title_sure).setVisibility(View.GONE);
		mypk_record_listview = (SwipeMenuListView)findViewById(R.id.mypk_record_listview);
		mypk_record_progress = (ProgressBar)findViewById(R.id.mypk_record_progress);
		mypk_record_nodata_tv = (TextView)findViewById(R.id.mypk_record_nodata_tv);
		myCenterAdapter = new MyCenterAdapter(this,mypk_record_listview);
		// Enables the footer so that reaching the bottom calls onLoadMore; the next line routes
		// onRefresh, onLoadMore and onLoad to this activity.
		mypk_record_listview.setPullLoadEnable(true);
		mypk_record_listview.setXListViewListener(this);
		mypk_record_listview.setOnItemClickListener(this);
		// Each row's menu gets exactly one item, so that item is index 0 in onMenuItemClick; its
		// 90dp width goes through dp2px.
		creator = new SwipeMenuCreator(){
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						My_PK_Record_Activity.this);
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(
						0xF9, 0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		
		mypk_record_listview.setMenuCreator(creator);
		mypk_record_listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// 点击后的回调
				switch (index) {
				case 0:
					// The menu's position is used as-is as the index into allForFlangeBeans.
					if(allForFlangeBeans != null && !allForFlangeBeans.isEmpty()){
						deletePankou(allForFlangeBeans.get(position).getPkid(),position);
					}
				}
			}
		});
		
		mypk_record_listview.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
			}
			@Override
			public void onSwipeEnd(int position) {
			}
			
		});
		
		title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/***
	 * 获取PK记录
	 */
	private void getData(){
		// Both values are reread on every load, so a changed session id in Preferences is picked
		// up on the next request.
		opt = "3";
		sid  = "";
		sid = Preferences.getIsSid(this);
		// The progress bar shows only while a request is out.
		if(NetWorkUtils.isNetworkConnected(this)){
			if(mypk_record_progress != null){
				mypk_record_progress.setVisibility(View.VISIBLE);
			}
			// The page travels as a decimal string, for example page 3 is sent as "3", with an
			// empty string for the fourth argument.
			HttpData.httpGetMyPankouList(this, sid, opt,String.valueOf(page),"", new HttpDataCallback<String>() {

				@Override
				public void handComp(String data) {
					// A reply after onDestroy dropped the list is ignored.
					if(allForFlangeBeans == null){
						return;
					}
					// A null or empty response ends the load as a failed one does.
					if(null != data && !"".equals(data)){ 
						// Page 1 clears the accumulated rows so a refresh replaces them: with two
						// pages of 10 rows loaded, a refresh leaves only the 10 rows of the new
						// first page.
						if(page == 1){
							if(allForFlangeBeans != null && !allForFlangeBeans.isEmpty()){
								allForFlangeBeans.clear();
							}
						}
						if(forFlangeBeans != null && !forFlangeBeans.isEmpty()){
							forFlangeBeans.clear();
						}
						// The clear above empties the previous page's list; this line then
						// replaces the reference with a new list parsed from the trimmed reply.
						forFlangeBeans = JSONArray.parseArray(data.trim(), ForFlangeBean.class);
						for (int i = 0; i < forFlangeBeans.size(); i++) {
							allForFlangeBeans.add(forFlangeBeans.get(i));
						}
						myCenterAdapter.setDatas(allForFlangeBeans);
						myCenterAdapter.notifyDataSetChanged();
						if(mypk_record_progress != null){
							mypk_record_progress.setVisibility(View.GONE);
						}
						// Shows either the rows or the no-data text; a first page that parses to
						// an empty array shows the no-data text.
						if(allForFlangeBeans != null && !allForFlangeBeans.isEmpty()){
							if(mypk_record_nodata_tv != null){
								mypk_record_nodata_tv.setVisibility(View.GONE);
							}
							if(mypk_record_listview != null){
								mypk_record_listview.setVisibility(View.VISIBLE);
							}
						}else{
							if(mypk_record_nodata_tv != null){
								mypk_record_nodata_tv.setVisibility(View.VISIBLE);
							}
							if(mypk_record_listview != null){
								mypk_record_listview.setVisibility(View.GONE);
							}
						}
					}else{
						// Routes an empty reply through the failure path, which also rolls back
						// page.
						handError(data);
					}
				}

				@Override
				public void handError(String msg) {
					// A failed load-more asks for the same page again next time.
					if(page > 1){
						page--;
					}
					if(mypk_record_progress != null){
						mypk_record_progress.setVisibility(View.GONE);
					}
					// After a failed load, rows already on screen stay visible; only an empty or
					// destroyed list switches to the no-data text.
					if(allForFlangeBeans == null || allForFlangeBeans.isEmpty()){
						if(mypk_record_nodata_tv != null){
							mypk_record_nodata_tv.setVisibility(View.VISIBLE);
						}
						if(mypk_record_listview != null){
							mypk_record_listview.setVisibility(View.GONE);
						}
					}
				}
			},true);
		}else if(page > 1){
			// No request went out, so a load-more asks for the same page again next time.
			page--;
		}
	}
	
	/**
	 * 删除PK记录
	 */
	@SuppressLint("ShowToast")
	public void deletePankou(String pkid,int position){
		// Offline, the delete is dropped without any message.
		if(NetWorkUtils.isNetworkConnected(this)){
			HttpData.httpDelMyPankou(this, sid,pkid, new HttpDataCallback<String>() {

				@Override
				public void handComp(String data) {
					// The row is removed only after the server confirms, and only while the row
					// at the position captured when the swipe happened is still that wager (a
					// reload or onDestroy may have changed the list since).
					if(allForFlangeBeans != null && position < allForFlangeBeans.size()
							&& pkid.equals(allForFlangeBeans.get(position).getPkid())){
						allForFlangeBeans.remove(position);
						myCenterAdapter.notifyDataSetChanged();
					}
					// The confirmation toast appears whenever the server reply succeeds, even if
					// the row check above skipped the removal.
					Toast.makeText(My_PK_Record_Activity.this, "已删除", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void handError(String msg) {
					// Shows the failure message passed to the callback unchanged.
					Toast.makeText(My_PK_Record_Activity.this, msg, Toast.LENGTH_SHORT).show();
				}
			}, true);
		}
	}
	/***
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		page = 1;
		getData();
		// Runs right after the request is issued, not when the reply arrives, so the pull
		// indicator stops at once and the progress bar covers the wait.
		onLoad();
	}
	/***
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// Example: with page 2 shown, this asks for page 3; if that fails, getData sets page back
		// to 2.
		page++;
		getData();
		onLoad();
	}
	@Override
	public void onLoad() {
		// Stops both the header and the footer indicator, whichever started the load, and stamps
		// the refresh time from TimeUtil.getTime().
		mypk_record_listview.stopRefresh();
		mypk_record_listview.stopLoadMore();
		mypk_record_listview.setRefreshTime(TimeUtil.getTime());
	}
	/***
	 * ListView Item点击事件接口方法
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
		// Rows with id -1 are ignored; for the rest, postion - 1 is the index into
		// allForFlangeBeans.
		if (id != -1) {
			try {
				// Status "5" opens DetailsAct with type "0", status "2" opens ForFlangeAct, and
				// any other status does nothing; a null status or an out-of-range index throws and
				// is only printed by the catch below.
				if(allForFlangeBeans.get(postion - 1).getStatus().equals("5")){
					Intent mIntent=new Intent(this, DetailsAct.class);
					mIntent.putExtra("fp_sh", allForFlangeBeans.get(postion - 1).getFp_sh());
					mIntent.putExtra("jp_sh", allForFlangeBeans.get(postion - 1).getJp_sh());
					mIntent.putExtra("winner", allForFlangeBeans.get(postion - 1).getWinner());
					mIntent.putExtra("fp_nm", allForFlangeBeans.get(postion - 1).getFp_nm());
					mIntent.putExtra("jp_nm", allForFlangeBeans.get(postion - 1).getJp_nm());
					mIntent.putExtra("pic", allForFlangeBeans.get(postion - 1).getPic());
					mIntent.putExtra("fp_uid", allForFlangeBeans.get(postion - 1).getFp_uid());
					mIntent.putExtra("shareUrl", allForFlangeBeans.get(postion - 1).getShareUrl());
					mIntent.putExtra("shareCt", allForFlangeBeans.get(postion - 1).getShareCt());
					mIntent.putExtra("jp_uid", allForFlangeBeans.get(postion - 1).getJp_uid());
					mIntent.putExtra("type", "0");
					startActivity(mIntent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}else if(allForFlangeBeans.get(postion - 1).getStatus().equals("2")){
					Intent flangeIntent = new Intent(this, ForFlangeAct.class);
					flangeIntent.putExtra("p_uf", allForFlangeBeans.get(postion - 1).getFp_pic());
					flangeIntent.putExtra("p_nm", allForFlangeBeans.get(postion - 1).getFp_nm());
					flangeIntent.putExtra("jp_nm", allForFlangeBeans.get(postion - 1).getJp_nm());
					flangeIntent.putExtra("p_uid", allForFlangeBeans.get(postion - 1).getFp_uid());
					flangeIntent.putExtra("pic", allForFlangeBeans.get(postion - 1).getPic());
					flangeIntent.putExtra("pkid", allForFlangeBeans.get(postion - 1).getPkid());
					flangeIntent.putExtra("say", allForFlangeBeans.get(postion - 1).getSay());
					flangeIntent.putExtra("jp_uid", allForFlangeBeans.get(postion - 1).getJp_uid());
					startActivity(flangeIntent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 方法名：dp2px
	 * 功能描述：[dp转换px]
	 * @param dp
	 * @return
	 */
	private int dp2px(int dp) {
		// applyDimension scales by screen density and the cast truncates, for example 90dp at
		// density 1.5 gives 135px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		title_back = null;
		title_text = null;
		mypk_record_listview = null;
		mypk_record_progress = null;
		// Once these lists are null, late load replies return early and late delete replies skip
		// the row removal.
		if(forFlangeBeans != null){
			forFlangeBeans.clear();
			forFlangeBeans = null;
		}
		if(allForFlangeBeans != null){
			allForFlangeBeans.clear();
			allForFlangeBeans = null;
		}
		if(myCenterAdapter != null){
			myCenterAdapter = null;
		}
		mypk_record_nodata_tv = null;
	}
}

/*
 * Shows a home carousel of items fetched from the network, or a no-data animation with a random
 * prompt when the fetch fails or returns an empty list. getData requests the list, and its
 * callback parses the reply into mList and posts message 0 (failure or empty) or 1 (items ready)
 * to mHandler. The handler then switches visibility between the ViewFlow and the no-data views. A
 * broadcast with action "home" triggers a refetch. When a stored flag for either outcome reads
 * "1", it is reset to "0" and a touch-dismissable overlay dialog is shown, sized to the visible
 * window height measured in onCreateView and torn down through closeDialog.
 */
package com.pelvario.dingguang;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.pelvario.dingguang.base.adapter.ViewFlowAdapter;
import com.pelvario.dingguang.base.bean.ForFlangeBean;
import com.pelvario.dingguang.base.callback.HttpDataCallback;
import com.pelvario.dingguang.base.model.HttpData;
import com.pelvario.dingguang.base.util.NetWorkUtils;
import com.pelvario.dingguang.base.util.Preferences;
import com.pelvario.dingguang.base.view.GifView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.taptwo.android.widget.ViewFlow;

/** 首页 */
public class HomeFragment extends Fragment {
	private View mView = null;
	private ViewFlow mViewFlow;
	private ViewFlowAdapter mViewFlowAdapter;
	/**
	 * Each successful parse replaces this list with a new one. Case 1 of the handler wraps
	 * whatever list is held at that moment in a fresh adapter.
	 */
	private List<ForFlangeBean> mList = new ArrayList<ForFlangeBean>();
	/**
	 * Read lazily from Preferences in getData and cleared in onDestroyView, so a new view
	 * lifecycle reads it again.
	 */
	private String sid = null;
	private View isFirstView = null;
	private Dialog mDialog = null;
	private ImageView home_first_img = null;
	private GifView noDataTextView;
	private TextView no_data_tv;
	private RelativeLayout no_data_layout;
	/**
	 * Prompts shown under the no-data animation; one is picked at random each time that view is
	 * revealed.
	 */
	String[] arr = new String[] { "没人玩？发个盘看看！", "太寂静？发个盘热闹下！",
			"无聊了？发个盘玩玩！" };
	int index;
	Random random;
	/**
	 * Height in pixels of the window's visible display frame, measured in onCreateView and used as
	 * the overlay dialog's height.
	 */
	int height;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that comes after the fragment has left its activity has nowhere to show.
			if (!isAdded()) {
				return;
			}
			switch (msg.what) {
			case 0:// 数据请求失败或无数据
				if (mViewFlow != null) {
					mViewFlow.setVisibility(View.GONE);
				}
				// The flag is reset before the overlay is built, so the overlay is attempted once
				// even if inflation fails. The no-data views are hidden first and revealed only
				// when the overlay is touched.
				if (Preferences.getIsLoginFirstNoData(getActivity()).equals(
						"1")) {
					Preferences.setIsLoginFirstNoData(getActivity(), "0");
					if (noDataTextView != null) {
						noDataTextView.setPaused(noDataTextView.isPaused());
						noDataTextView.setVisibility(View.GONE);
					}
					if (no_data_tv != null) {
						no_data_tv.setVisibility(View.GONE);
						no_data_tv.setText("");
					}
					if (no_data_layout != null) {
						no_data_layout.setVisibility(View.GONE);
					}
					try {
						isFirstView = LayoutInflater.from(getActivity())
								.inflate(R.layout.home_isfirst_view, null);
						home_first_img = (ImageView) isFirstView
								.findViewById(R.id.home_first_img);
						home_first_img.setBackgroundResource(R.drawable.nodata_bc);
						mDialog = new Dialog(getActivity(),
								R.style.processDialogs);
						// Touching the overlay dismisses it and then reveals the no-data animation
						// and a random prompt, the same as the else branch. Returning false leaves
						// the touch unconsumed.
						isFirstView.setOnTouchListener(new View.OnTouchListener() {

							@Override
							public boolean onTouch(View arg0, MotionEvent arg1) {
								closeDialog();
								if (noDataTextView != null) {
									noDataTextView.setVisibility(View.VISIBLE);
									noDataTextView
											.setMovieResource(R.drawable.home_nodata);
									if (no_data_tv != null) {
										no_data_tv.setVisibility(View.VISIBLE);
										// With three prompts, nextInt(3) yields 0, 1 or 2, always
										// a valid index. random is created in onCreateView before
										// any request is sent.
										index = random.nextInt(arr.length);
										no_data_tv.setText(arr[index]);
									}
									if (no_data_layout != null) {
										no_data_layout.setVisibility(View.VISIBLE);
									}
								}
								return false;
							}
						});
						mDialog.setCancelable(true);
						mDialog.setContentView(isFirstView);
						mDialog.getWindow().setLayout(
								ViewGroup.LayoutParams.MATCH_PARENT, height);
						mDialog.show();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				} else {
					if (noDataTextView != null) {
						noDataTextView.setVisibility(View.VISIBLE);
						noDataTextView.setMovieResource(R.drawable.home_nodata);
						if (no_data_tv != null) {
							no_data_tv.setVisibility(View.VISIBLE);
							index = random.nextInt(arr.length);
							no_data_tv.setText(arr[index]);
						}
						if (no_data_layout != null) {
							no_data_layout.setVisibility(View.VISIBLE);
						}
					}
				}
				break;
			case 1:// 获取轮播图成功
				if (mViewFlow != null) {
					mViewFlow.setVisibility(View.VISIBLE);
				}
				if (noDataTextView != null) {
					noDataTextView.setPaused(noDataTextView.isPaused());
					noDataTextView.setVisibility(View.GONE);
				}
				if (no_data_tv != null) {
					no_data_tv.setVisibility(View.GONE);
					no_data_tv.setText("");
				}
				if (no_data_layout != null) {
					no_data_layout.setVisibility(View.GONE);
				}
				// This is the same one-time overlay pattern as case 0, with its own flag and a
				// different background, and no views to reveal afterwards.
				if (Preferences.getIsLoginFirst(getActivity()).equals("1")) {
					Preferences.setIsLoginFirst(getActivity(), "0");
					try {
						// Dismisses any earlier overlay before mDialog and isFirstView are
						// replaced, so the old dialog's reference is not lost while it is still
						// showing.
						closeDialog();
						isFirstView = LayoutInflater.from(getActivity())
								.inflate(R.layout.home_isfirst_view, null);
						home_first_img = (ImageView) isFirstView
								.findViewById(R.id.home_first_img);
						home_first_img.setBackgroundResource(R.drawable.havadata_bc);
						mDialog = new Dialog(getActivity(),
								R.style.processDialogs);
						isFirstView.setOnTouchListener(new View.OnTouchListener() {

							@Override
							public boolean onTouch(View arg0, MotionEvent arg1) {
								closeDialog();
								return false;
							}
						});
						mDialog.setCancelable(true);
						mDialog.setContentView(isFirstView);
						mDialog.getWindow().setLayout(
								ViewGroup.LayoutParams.MATCH_PARENT, height);
						mDialog.show();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
				mViewFlowAdapter = new ViewFlowAdapter(getActivity(), mList);
				if (mViewFlow != null) {
					mViewFlow.setAdapter(mViewFlowAdapter);
				}
				break;
			default:
				break;
			}
		}
	};
	private IntentFilter intentfilter;
	/**
	 * Registered in onCreateView and unregistered in onDestroyView, so refetches are heard only
	 * while the view exists.
	 */
	private BroadcastReceiver mMessageReciver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("home")) {
				getData();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// onDestroyView nulls mView, so each view lifecycle inflates a fresh layout here.
		if (mView == null) {
			mView = inflater.inflate(R.layout.activity_home, container, false);
			mView.setBackgroundResource(R.drawable.home_bc);
		}
		mViewFlow = (ViewFlow) mView.findViewById(R.id.viewflow);
		noDataTextView = (GifView) mView.findViewById(R.id.no_data_img);
		no_data_tv = (TextView) mView.findViewById(R.id.no_data_tv);
		no_data_layout = (RelativeLayout) mView
				.findViewById(R.id.no_data_layout);
		DGApplication.getInstance().addActivity(getActivity());
		intentfilter = new IntentFilter();
		intentfilter.addAction("home");
		getActivity().registerReceiver(mMessageReciver, intentfilter);
		// 获取屏幕的高
		Rect outRect = new Rect();
		getActivity().getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(outRect);
		// The visible frame excludes the areas covered by system decorations, so the overlay fits
		// the usable screen area.
		height = outRect.height();
		random = new Random();
		getData();// 获取数据
		return mView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mViewFlow.onConfigurationChanged(newConfig);
	}

	/** 获取数据 */
	private void getData() {
		if (sid == null || sid.equals("")) {
			sid = Preferences.getIsSid(getActivity());
		}
		// With no network, no request is made and no message is posted, so the screen keeps its
		// previous state.
		if (NetWorkUtils.isNetworkConnected(getActivity())) {
			HttpData.httpGetNewPankouList(getActivity(), sid, "", "",
					new HttpDataCallback<String>() {
						@Override
						public void handError(String msg) {
							Message msgs = new Message();
							msgs.what = 0;
							mHandler.sendMessage(msgs);
						}

						@Override
						public void handComp(String data) {
							// A null or empty reply posts nothing and leaves the current display
							// unchanged.
							if (data != null && !"".equals(data)) {
								if (mList != null && !mList.isEmpty()) {
									mList.clear();
								}
								// This may yield null as well as an empty list; both cases go to
								// message 0 below.
								mList = JSONArray.parseArray(data.trim(),
										ForFlangeBean.class);
								if (mList == null || mList.isEmpty()) {
									Message msgs = new Message();
									msgs.what = 0;
									mHandler.sendMessage(msgs);
								} else {
									Message msgs = new Message();
									msgs.what = 1;
									mHandler.sendMessage(msgs);
								}
							}
						}
					}, true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mView != null) {
			mView = null;
		}
		if (mViewFlow != null) {
			mViewFlow = null;
		}
		if (mViewFlowAdapter != null) {
			mViewFlowAdapter = null;
		}
		// The list is nulled only when it has entries; an empty list stays in place.
		if (mList != null && !mList.isEmpty()) {
			mList.clear();
			mList = null;
		}
		if (mMessageReciver != null) {
			getActivity().unregisterReceiver(mMessageReciver);
		}
		if (intentfilter != null) {
			intentfilter = null;
		}
		if (sid != null) {
			sid = null;
		}
	}

	/** 关闭背景 */
	public void closeDialog() {
		// Can be called when no dialog exists. It always drops the overlay references, so the next
		// overlay is built from scratch.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
		if (isFirstView != null) {
			isFirstView = null;
		}
		if (home_first_img != null) {
			home_first_img = null;
		}
	}
}

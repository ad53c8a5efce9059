/*
 * Binds ForFlangeBean records to rows of one layout, each showing a name, an avatar, an item
 * picture, a say text, three gesture radio buttons and an animated join image. Checking a gesture
 * in any row writes "1", "2" or "3" into the adapter-wide field sh. Tapping join stores the row's
 * pkid and calls joinHandicap, which sends sid, pkid and sh through HttpData.httpPankouCall. A
 * JSON reply opens DetailsAct with the result as extras and broadcasts "notify".
 */
package com.pelvario.dingguang.base.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvario.dingguang.DetailsAct;
import com.pelvario.dingguang.R;
import com.pelvario.dingguang.base.SectActivity;
import com.pelvario.dingguang.base.bean.ForFlangeBean;
import com.pelvario.dingguang.base.callback.HttpDataCallback;
import com.pelvario.dingguang.base.model.HttpData;
import com.pelvario.dingguang.base.util.NetWorkUtils;
import com.pelvario.dingguang.base.util.Preferences;
import com.pelvario.dingguang.base.view.RoundImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewFlowAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<ForFlangeBean> mList;
	/**
	 * Read once from Preferences in the constructor and sent with every join request.
	 */
	private String sid;
	/**
	 * Shared by all rows: it stays "" until a gesture is checked, and the last gesture checked in
	 * any row is what joinHandicap sends.
	 */
	private String sh = ""; // 手势


	/**
	 * Overwritten on every bind, so it only refers to the most recently bound row's animation.
	 */
	private AnimationDrawable animationDrawable; // 动画

	public ViewFlowAdapter(Context mContext, List<ForFlangeBean> mList) {
		this.mContext = mContext;
		this.mList = mList;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sid = Preferences.getIsSid(mContext);
	}

	@Override
	public int getCount() {
		return mList.size();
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
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHold mViewHold;
		// Both ViewStubs are inflated here, once per new row view, because a stub cannot be
		// inflated a second time. Recycled rows reach the inflated views through the tag instead.
		if (view == null) {
			view = mInflater.inflate(R.layout.hone_item, null);
			mViewHold = new ViewHold();
			mViewHold.releaseNameTextView = (TextView) view
					.findViewById(R.id.home_release_name_text); // 用户名字
			mViewHold.releaseImg = (RoundImageView) view
					.findViewById(R.id.home_release_heard_img); // 用户头像
			mViewHold.home_prop_img = (ImageView) view
					.findViewById(R.id.home_prop_img); // 竞拍物品图片
			mViewHold.gesture_vsb = (ViewStub) view.findViewById(R.id.gesture_vsb);
			mViewHold.gesture_vsbs = (ViewStub) view.findViewById(R.id.gesture_vsbs); // 输入框的布局
			mViewHold.gestureViews = mViewHold.gesture_vsbs.inflate();
			mViewHold.gestureView = mViewHold.gesture_vsb.inflate(); // inflate是将layout布局解析到main布局中
			mViewHold.release_send_say = (TextView) mViewHold.gestureViews
					.findViewById(R.id.release_send_say); // 输入内容
			mViewHold.gesture_radiogroup = (RadioGroup) mViewHold.gestureView
					.findViewById(R.id.gesture_radiogroup); // 手势
			mViewHold.gesture_hammer_bt = (RadioButton) mViewHold.gestureView
					.findViewById(R.id.gesture_hammer_bt); // 锤
			mViewHold.gesture_forfex_bt = (RadioButton) mViewHold.gestureView
					.findViewById(R.id.gesture_forfex_bt); // 剪刀
			mViewHold.gesture_cloth_bt = (RadioButton) mViewHold.gestureView
					.findViewById(R.id.gesture_cloth_bt); // 布
			mViewHold.release_join_text = (ImageView) mViewHold.gestureView
					.findViewById(R.id.release_join_text);
			view.setTag(mViewHold);
		}else {
			mViewHold = (ViewHold) view.getTag();
		}
		
		// With an empty list no data or listeners are bound, but the join animation below still
		// starts.
		if (mList != null && !mList.isEmpty()) {
			// position % size equals position here, because the framework only asks for positions
			// below getCount().
			mViewHold.releaseNameTextView.setText(mList
					.get(position % mList.size()).getFp_nm());

			// A null or empty fp_pic shows default_heard, so a recycled row does not keep the
			// previous avatar.
			if (mList.get(position).getFp_pic() != null
					&& !"".equals(mList.get(position).getFp_pic().toString())) {
				// 加载图片
				SectActivity.imageLoad(mViewHold.releaseImg, mList.get(position).getFp_pic());
			} else {
				mViewHold.releaseImg.setImageResource(R.drawable.default_heard);
			}

			// With no picture, the image a recycled row last loaded is cleared.
			if (mList.get(position).getPic() != null
					&& !"".equals(mList.get(position).getPic().toString())) {
				SectActivity.imageLoad(mViewHold.home_prop_img, mList
						.get(position).getPic().toString());
			} else {
				mViewHold.home_prop_img.setImageDrawable(null);
			}

			// A null or empty say falls back to a fixed challenge prompt.
			if (null != mList.get(position).getSay()
					&& !mList.get(position).getSay().equals("")) {
				mViewHold.release_send_say.setText(mList.get(position).getSay());
			} else {
				mViewHold.release_send_say.setText("敢和我一决胜负么？");
			}

			// The listener is set again on every bind. The group's checked state is not reset, so
			// a recycled row can still show the gesture checked on its previous record.
			mViewHold.gesture_radiogroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							// Maps hammer to "1", forfex to "2" and cloth to "3". Any other id,
							// such as -1 when the check is cleared, leaves sh unchanged.
							switch (checkedId) {
							case R.id.gesture_hammer_bt: // 锤
								sh = "";
								sh = "1";
								break;
							case R.id.gesture_forfex_bt:// 剪刀
								sh = "";
								sh = "2";
								break;
							case R.id.gesture_cloth_bt:// 布
								sh = "";
								sh = "3";
								break;
							default:
								break;
							}
						}
					});

			// The listener captures this bind's position, so a tap joins the record shown at bind
			// time.
			mViewHold.release_join_text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					pkid = "";
					pkid = mList.get(position).getPkid().toString();
					joinHandicap(pkid, position);
				}
			});
		}
		
		// Sets the wait_go animation as the join image's background and restarts it on every bind.
		mViewHold.release_join_text.setBackgroundResource(R.anim.wait_go);
		animationDrawable = (AnimationDrawable) mViewHold.release_join_text.getBackground();
        animationDrawable.start();
		
		return view;
	}

	class ViewHold {
		TextView releaseNameTextView;
		RoundImageView releaseImg;
		ImageView home_prop_img;
		TextView release_send_say;
		RadioGroup gesture_radiogroup;
		RadioButton gesture_hammer_bt;
		RadioButton gesture_forfex_bt;
		RadioButton gesture_cloth_bt;
		ImageView release_join_text;
		ViewStub gesture_vsb;
		ViewStub gesture_vsbs;
		View gestureView;
		View gestureViews;
	}

	/**
	 * Holds the pkid of the last tapped row; joinHandicap receives it as a parameter.
	 */
	private String pkid = "";

	@SuppressLint("ShowToast")
	public void joinHandicap(String pkid, final int position) {
		// Without a network connection nothing is sent and nothing is shown.
		if (NetWorkUtils.isNetworkConnected(mContext)) {
			HttpData.httpPankouCall(mContext, sid, pkid, "", sh, new HttpDataCallback<String>() {

				@Override
				public void handError(String msg) {
					// The callback's error text is shown as a short toast.
					Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void handComp(String data) {
					// Null or empty data is ignored. If any of the five keys is missing, getString
					// throws JSONException, and no screen is opened.
					if (data != null && !"".equals(data)) {
						try {
							JSONObject jbJsonObject = new JSONObject(data);
							String fp_sh = jbJsonObject.getString("fp_sh");
							String jp_sh = jbJsonObject.getString("jp_sh");
							String winner = jbJsonObject.getString("winner");
							String shareUrl = jbJsonObject.getString("shareUrl");
							String shareCt = jbJsonObject.getString("shareCt");
							Intent mIntent = new Intent(mContext,
									DetailsAct.class);
							mIntent.putExtra("type", "1");
							mIntent.putExtra("fp_sh", fp_sh);
							mIntent.putExtra("jp_sh", jp_sh);
							mIntent.putExtra("winner", winner);
							// Names, pic and fp_uid come from the row at the captured position,
							// while jp_nm comes from the stored preferences.
							mIntent.putExtra("fp_nm",
									mList.get(position).getFp_nm());
							mIntent.putExtra("jp_nm",
									Preferences.getIsNm(mContext));
							mIntent.putExtra("pic",
									mList.get(position).getPic());
							mIntent.putExtra("fp_uid",
									mList.get(position).getFp_uid());
							mIntent.putExtra("shareUrl", shareUrl);
							mIntent.putExtra("shareCt", shareCt);
							// The same "notify" action is set on the intent and broadcast below.
							// mContext must be an Activity, because the transition override casts
							// it.
							mIntent.setAction("notify");
							mContext.startActivity(mIntent);
							// DetailsAct opens a fresh Main_Act when closed, so the current one closes.
							mContext.sendBroadcast(new Intent("notify"));
							((Activity) mContext).overridePendingTransition(
									android.R.anim.fade_in,
									android.R.anim.fade_out);
						} catch (JSONException e) {
							// JSON failures are only printed, so the user gets no feedback.
							e.printStackTrace();
						}
					}
				}
			}, true);

		}
	}
}

/*
 * Binds a caller-supplied list of ForFlangeBean items to myfriendcenter_item rows, each showing
 * the say text, the time and a state badge. The badge rules match MyCenterAdapter: status decides
 * first, then winner, each judged against the uid read from Preferences in the constructor.
 */
package com.pelvario.dingguang.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvario.dingguang.R;
import com.pelvario.dingguang.base.bean.ForFlangeBean;
import com.pelvario.dingguang.base.util.Preferences;
import com.pelvario.dingguang.base.util.TimeUtil;

import java.util.List;

public class MyFriendCenterAdapter extends BaseAdapter {
	private Context context;
	private List<ForFlangeBean> allForFlangeBeans;
	private String uid;

	public MyFriendCenterAdapter(Context context,
			List<ForFlangeBean> allForFlangeBeans) {
		super();
		this.context = context;
		// The list is held by reference, so changes the caller makes to it appear after
		// notifyDataSetChanged.
		this.allForFlangeBeans = allForFlangeBeans;
		uid = Preferences.getIsUid(context);
	}

	@Override
	public int getCount() {
		return allForFlangeBeans.size();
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
	public View getView(int position, View contentView, ViewGroup parent) {

		HolderView mHolderView;
		// Each row is inflated once; its three child views are cached in a HolderView stored as
		// the tag and reused when the row is recycled.
		if (contentView == null) {
			mHolderView = new HolderView();
			contentView = LayoutInflater.from(context).inflate(
					R.layout.myfriendcenter_item, null);
			mHolderView.contenTextView = (TextView) contentView
					.findViewById(R.id.friendcenter_content_tv);
			mHolderView.timeTextView = (TextView) contentView
					.findViewById(R.id.friend_time_text);
			mHolderView.stateTextView = (TextView) contentView
					.findViewById(R.id.friend_state_text);

			contentView.setTag(mHolderView);
		} else {
			mHolderView = (HolderView) contentView.getTag();
		}

		if (allForFlangeBeans != null && !(allForFlangeBeans.isEmpty())) {

			// A non-empty say is shown. A null or empty say shows a fixed prompt string
			// instead.
			if (allForFlangeBeans.get(position).getSay() != null
					&& !"".equals(allForFlangeBeans.get(position).getSay())) {
				mHolderView.contenTextView.setText(allForFlangeBeans.get(
						position).getSay());
			} else {
				mHolderView.contenTextView.setText("敢和我一决胜负么？");
			}

			// Unlike MyCenterAdapter, the time is shown straight from TimeUtil.getDataTime without
			// a second formatting step.
			mHolderView.timeTextView.setText(TimeUtil.getDataTime(allForFlangeBeans.get(position)
					.getSm()));

			// status "2" chooses between the two tixing icons by whether uid equals fp_uid, and
			// "6" chooses icon_chaoshi. Other statuses fall through to the winner check. A null
			// status throws here.
			if (allForFlangeBeans.get(position).getStatus().equals("2")) {
				if (uid.equals(allForFlangeBeans.get(position).getFp_uid())) {
					mHolderView.stateTextView
							.setBackgroundResource(R.drawable.icon_me_tixing);
				} else {
					mHolderView.stateTextView
							.setBackgroundResource(R.drawable.icon_you_tixing);
				}
			} else if (allForFlangeBeans.get(position).getStatus().equals("6")) {
				mHolderView.stateTextView
						.setBackgroundResource(R.drawable.icon_chaoshi);
			} else {

				// winner "0" shows icon__me_ping, and "1" gives icon_me_win to the fp_uid user.
				// Any other value gives icon_me_win to the other side, so the same row shows
				// opposite badges to the two players.
				if (allForFlangeBeans.get(position).getWinner().equals("0")) {
					mHolderView.stateTextView
							.setBackgroundResource(R.drawable.icon__me_ping);
				} else if (allForFlangeBeans.get(position).getWinner()
						.equals("1")) {
					if (allForFlangeBeans.get(position).getFp_uid()
							.equals(uid)) {
						mHolderView.stateTextView
								.setBackgroundResource(R.drawable.icon_me_win);
					} else {
						mHolderView.stateTextView
								.setBackgroundResource(R.drawable.icon_me_fail);
					}
				} else {
					if (allForFlangeBeans.get(position).getFp_uid()
							.equals(uid)) {
						mHolderView.stateTextView
								.setBackgroundResource(R.drawable.icon_me_fail);
					} else {
						mHolderView.stateTextView
								.setBackgroundResource(R.drawable.icon_me_win);
					}

				}
			}

		}
		return contentView;
	}

	/**
	 * Cached child views of one row.
	 */
	class HolderView {
		TextView timeTextView, contenTextView, stateTextView;
	}
}

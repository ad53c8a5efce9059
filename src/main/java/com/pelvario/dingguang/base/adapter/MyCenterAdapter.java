/*
 * Renders the ForFlangeBean rows held by RootAdapter into mycenter_item views, showing the
 * picture, formatted time, pname, fd_nm and a state badge. The badge depends on status, then
 * winner, and on whether fp_uid equals the uid read from Preferences at construction.
 */
package com.pelvario.dingguang.base.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.pelvario.dingguang.R;
import com.pelvario.dingguang.base.SectActivity;
import com.pelvario.dingguang.base.bean.ForFlangeBean;
import com.pelvario.dingguang.base.util.Preferences;
import com.pelvario.dingguang.base.util.TimeUtil;
import com.pelvario.dingguang.base.util.Time_Transformation;
import com.pelvario.dingguang.base.view.RoundImageView;

import zlin.base.RootAdapter;

public class MyCenterAdapter extends RootAdapter<ForFlangeBean>{

	private Context context;
	private String uid;

	
	public MyCenterAdapter(Context context, AbsListView lv_conn) {
		super(context, lv_conn);
		this.context=context;
		// Read once, so every later bind compares against this value. A different signed-in uid
		// needs a new adapter.
		uid=Preferences.getIsUid(context);
	}
	@SuppressLint("ShowToast")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		HolderView mHolderView;
		
		if (convertView == null) {
			mHolderView =new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.mycenter_item, null);
			mHolderView.heardImageView = (RoundImageView) convertView.findViewById(R.id.center_heard_img);
			mHolderView.timeTextView = (TextView) convertView.findViewById(R.id.center_time_text);
			mHolderView.contenTextView = (TextView)convertView.findViewById(R.id.center_content_text);	
			mHolderView.stateTextView = (TextView) convertView.findViewById(R.id.center_state_text);
			mHolderView.nameTextView = (TextView) convertView.findViewById(R.id.center_name_text);
			
			convertView.setTag(mHolderView);
		}else {
			mHolderView=(HolderView) convertView.getTag();
		}
		
		// getDatas() comes from RootAdapter; nothing is bound when it is empty.
		if (getDatas().size()>0) {
			
			if (getDatas().get(position).getFd_pic() != null
					&& !"".equals(getDatas().get(position).getFd_pic())) {
				SectActivity.imageLoad(mHolderView.heardImageView,getDatas().get(position).getFd_pic());
			} else {
				// Setting the default picture explicitly keeps a recycled row from showing the
				// previous row's image.
				mHolderView.heardImageView.setImageResource(R.drawable.default_heard);
			}
			
			// The sm value passes through TimeUtil.getDataTime and then
			// Time_Transformation.getTime before display.
			mHolderView.timeTextView.setText(Time_Transformation.getTime(TimeUtil.getDataTime(getDatas().get(position).getSm())));
			mHolderView.contenTextView.setText(getDatas().get(position).getPname());
			mHolderView.nameTextView.setText(getDatas().get(position).getFd_nm());
			
			
			// status "2" picks icon_me_tixing for the fp_uid user and icon_you_tixing for anyone
			// else. "6" picks icon_chaoshi, and any other status reads winner. status, winner and
			// fp_uid must be non-null for these equals calls.
			if (getDatas().get(position).getStatus().equals("2")) {
				if (uid.equals(getDatas().get(position).getFp_uid())) {
					mHolderView.stateTextView.setBackgroundResource(R.drawable.icon_me_tixing);
				}else {
					mHolderView.stateTextView.setBackgroundResource(R.drawable.icon_you_tixing);
				}
			}else if (getDatas().get(position).getStatus().equals("6")){
				mHolderView.stateTextView.setBackgroundResource(R.drawable.icon_chaoshi);
			}else {
				
				// winner "0" shows icon__me_ping. "1" shows icon_me_win when uid matches fp_uid
				// and icon_me_fail otherwise, and any other winner value swaps the two. Example:
				// winner "2" with fp_uid equal to uid gives icon_me_fail.
				if (getDatas().get(position).getWinner().equals("0")) {
					mHolderView.stateTextView.setBackgroundResource(R.drawable.icon__me_ping);
				}else if (getDatas().get(position).getWinner().equals("1")) {
					if (getDatas().get(position).getFp_uid().equals(uid)) {
						mHolderView.stateTextView.setBackgroundResource(R.drawable.icon_me_win);
						}else {
							mHolderView.stateTextView.setBackgroundResource(R.drawable.icon_me_fail);
						}
				}else {
					if (getDatas().get(position).getFp_uid().equals(uid)) {
						mHolderView.stateTextView.setBackgroundResource(R.drawable.icon_me_fail);
						}else {
							mHolderView.stateTextView.setBackgroundResource(R.drawable.icon_me_win);
						}
					
				}
			}
		}
		return convertView;
	}

	/**
	 * Cached child views of one mycenter_item row, kept in its tag.
	 */
	class HolderView{
		RoundImageView  heardImageView;
		TextView timeTextView,contenTextView,stateTextView,nameTextView;
	}
}

/*
 * Binds a list of MessageBean items to message_item rows. Each row shows the avatar, name, text
 * and formatted time, a new marker for unread items, and either the accept/ignore buttons or a
 * fixed status label chosen from mes_code and mes_kind. Tapping accept or ignore changes the bean
 * in place, redraws the list and then sends the choice through forFriend. The click handlers pass
 * flag, mesid and uid to forFriend through shared fields, so those fields must be set before that
 * call.
 */
package com.pelvario.dingguang.base.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvario.dingguang.R;
import com.pelvario.dingguang.base.SectActivity;
import com.pelvario.dingguang.base.bean.MessageBean;
import com.pelvario.dingguang.base.callback.HttpDataCallback;
import com.pelvario.dingguang.base.model.HttpData;
import com.pelvario.dingguang.base.util.NetWorkUtils;
import com.pelvario.dingguang.base.util.Preferences;
import com.pelvario.dingguang.base.util.TimeUtil;
import com.pelvario.dingguang.base.util.Time_Transformation;
import com.pelvario.dingguang.base.view.RoundImageView;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
private Context mContext;
	
	private List<MessageBean> allMessageBeans;
	/**
	 * Request parameters for forFriend. sid is read once in the constructor; the other three are
	 * overwritten by each accept or ignore tap just before the request.
	 */
	private String sid,flag,mesid,uid;
	
	public MessageAdapter(Context mContext,List<MessageBean> allMessageBeans) {
		 super();
		 this.mContext = mContext;
		 this.allMessageBeans=allMessageBeans;
		 sid = Preferences.getIsSid(mContext);
	}

	@Override
	public int getCount() {
		return allMessageBeans.size();
	}

	/**
	 * Returns the position itself, not the bean, so callers that need data must index
	 * allMessageBeans.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {

		ViewHolder mHolder ;
		
		// Child views are looked up once per inflated row and cached in a ViewHolder kept in the
		// tag. Recycled rows reuse that holder and are fully rebound below.
		if (contentView == null) {
			mHolder = new ViewHolder();
			contentView = LayoutInflater.from(mContext).inflate(
					R.layout.message_item, null);
			mHolder.msgHeardImageView = (RoundImageView) contentView.findViewById(R.id.msg_heard_img);
			mHolder.msgNameTextView = (TextView) contentView.findViewById(R.id.msg_name_text);
			mHolder.msgTimeTextView = (TextView) contentView.findViewById(R.id.msg_time_text);
			mHolder.msgContentTextView = (TextView) contentView.findViewById(R.id.msg_content_text);
			mHolder.msgLayout=(LinearLayout) contentView.findViewById(R.id.msg_dispose_layout);
			mHolder.msgNewTextView = (TextView) contentView.findViewById(R.id.msg_new_text);
			mHolder.msgAcceptTextView = (TextView) contentView.findViewById(R.id.msg_accept_text);
			mHolder.msgOverlookTextView = (TextView) contentView.findViewById(R.id.msg_overlook_text);
			mHolder.msgOperationTextView=(TextView) contentView.findViewById(R.id.msg_operation_text);
			
			contentView.setTag(mHolder);
			
		} else {
			mHolder = (ViewHolder) contentView.getTag();
		}
		
		if (allMessageBeans != null
				&& !(allMessageBeans.isEmpty())) {
			
			// A null or empty p_uf falls back to the bundled logo drawable, so a recycled row does
			// not keep an earlier avatar.
			if (allMessageBeans.get(position).getP_uf() != null
					&& !"".equals(allMessageBeans.get(position).getP_uf())) {
				SectActivity.imageLoad(mHolder.msgHeardImageView,allMessageBeans.get(position).getP_uf());
			} else {
				mHolder.msgHeardImageView.setImageResource(R.drawable.skyblue_logo_wechat);
			}
			
			mHolder.msgNameTextView.setText(allMessageBeans.get(position).getUc());
			mHolder.msgContentTextView.setText(allMessageBeans.get(position).getMes_txt());
			
			String time=TimeUtil.getInforemationTime(allMessageBeans.get(position).getMes_tm());
			mHolder.msgTimeTextView.setText(Time_Transformation.getinforeTime(time));
			
			// mes_code "6" rows show the accept/ignore layout until mes_kind becomes "2" or "3",
			// then show a fixed label instead. mes_code "7" shows the same label as kind "2", and
			// any other code hides both. Every branch sets both visibilities because the row may
			// be recycled. getMes_code, getMes_kind and getIsRead must not return null here.
			if (allMessageBeans.get(position).getMes_code().equals("6")) {
				
				if (allMessageBeans.get(position).getMes_kind().equals("2")) {
					mHolder.msgLayout.setVisibility(View.GONE);
					mHolder.msgOperationTextView.setVisibility(View.VISIBLE);
					mHolder.msgOperationTextView.setText("已接受");
				}else if (allMessageBeans.get(position).getMes_kind().equals("3")) {
					mHolder.msgLayout.setVisibility(View.GONE);
					mHolder.msgOperationTextView.setVisibility(View.VISIBLE);
					mHolder.msgOperationTextView.setText("已忽略");
				}else {
					mHolder.msgLayout.setVisibility(View.VISIBLE);
					mHolder.msgOperationTextView.setVisibility(View.GONE);
				}

			}else if (allMessageBeans.get(position).getMes_code().equals("7")) {
				mHolder.msgLayout.setVisibility(View.GONE);
				mHolder.msgOperationTextView.setVisibility(View.VISIBLE);
				mHolder.msgOperationTextView.setText("已接受");
			}else {
				mHolder.msgLayout.setVisibility(View.GONE);
				mHolder.msgOperationTextView.setVisibility(View.GONE);
			}
			
			// Only isRead "0" shows the new marker. The taps below set it to "1", which hides the
			// marker on the next bind.
			if (allMessageBeans.get(position).getIsRead().equals("0")) {
				mHolder.msgNewTextView.setVisibility(View.VISIBLE);
				
			}else {
				mHolder.msgNewTextView.setVisibility(View.GONE);
			}
			
			// Listeners are attached again on each bind so that a recycled row acts on its current
			// position, which the final parameter captures.
			mHolder.msgAcceptTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					flag="";
					flag="2";
					
					mesid="";
					mesid=allMessageBeans.get(position).getMes_id();
					
					uid="";
					uid=allMessageBeans.get(position).getUid();
					
					// The bean is changed and the list redrawn before the request, so the row
					// switches at once. With mes_code "6" and mes_kind "2" it binds through the
					// first label branch. forFriend does not undo this change on error or when
					// offline.
					allMessageBeans.get(position).setIsRead("1");
					allMessageBeans.get(position).setMes_kind("2");
					notifyDataSetChanged();

					forFriend();
				}
			});
			
			mHolder.msgOverlookTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					flag="";
					flag="3";
					
					mesid="";
					mesid=allMessageBeans.get(position).getMes_id();
					
					uid="";
					uid=allMessageBeans.get(position).getUid();
					
					// Same steps as accept but with flag and mes_kind set to "3", so the row
					// rebinds with the ignored label.
					allMessageBeans.get(position).setIsRead("1");
					allMessageBeans.get(position).setMes_kind("3");
					notifyDataSetChanged();
					
					forFriend();
				}
			});
		}
		return contentView;
	}
	
	/**
	 * Sends the pending flag, uid and mesid together with the stored sid. With no network
	 * connection it returns without a request, leaving only the local bean change. An error shows
	 * the server message in a short toast; on completion a broadcast is sent from mContext.
	 */
	public void forFriend(){
		
		if (NetWorkUtils.isNetworkConnected(mContext)) {
			HttpData.httpForFriend(mContext,sid, flag,uid, mesid, "", "", new HttpDataCallback<String>() {
					
					@SuppressLint("ShowToast")
					@Override
					public void handError(String errormsg) {
						Toast.makeText(mContext, errormsg, Toast.LENGTH_SHORT).show();
					}
					@Override
					public void handComp(String msg) {
						Intent mIntent = new Intent();
						mIntent.setAction("inform");
						mIntent.setAction("msgNumber");
						mContext.sendBroadcast(mIntent);
					}
					
			},true);
		}
	}

	/**
	 * Cached child views of one message_item row, stored as the row's tag.
	 */
	class ViewHolder {
		RoundImageView msgHeardImageView;
		TextView msgNameTextView,msgTimeTextView,msgContentTextView,msgNewTextView,
		         msgAcceptTextView,msgOverlookTextView, msgOperationTextView;
		LinearLayout msgLayout;
		
	}
}

/*
 * Binds a list of ForFlangeBean records to list rows whose layout alternates by position parity.
 * getItemViewType picks the left or right layout, and getView inflates it only for a fresh row,
 * caching its child views in a ViewHolder kept in the view's tag. Each bind then fills the avatar,
 * pname, time and a name, and sets a background picked from ptype and parity. The uid read from
 * Preferences in the constructor decides which name field is shown.
 */
package com.pelvario.dingguang.base.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvario.dingguang.R;
import com.pelvario.dingguang.base.SectActivity;
import com.pelvario.dingguang.base.bean.ForFlangeBean;
import com.pelvario.dingguang.base.util.Preferences;
import com.pelvario.dingguang.base.view.RoundImageView;

import java.util.List;

@SuppressLint("DefaultLocale")
public class SpoilsAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater; // 视图容器
	private List<ForFlangeBean> allForFlangeBeans;
	private String uid = null;
	/**
	 * Type codes returned by getItemViewType: LeftType for odd positions, RigthType for even ones.
	 */
	final int LeftType = 1;
	final int RigthType = 2;
	public SpoilsAdapter(Context context, List<ForFlangeBean> allForFlangeBeans) {
		this.context = context;
		this.allForFlangeBeans = allForFlangeBeans;
		inflater = LayoutInflater.from(context);
		// Read once, so a uid stored after this adapter is built is not seen by getView.
		uid = Preferences.getIsUid(context);
	}

	@Override
	public int getCount() {
		return allForFlangeBeans.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself as an Integer, not the bean at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Even positions give RigthType (2) and odd ones give LeftType (1), so position 0 gives 2
		// and position 3 gives 1. A null or empty list gives -1.
		if (allForFlangeBeans != null && !allForFlangeBeans.isEmpty()) {
			if (position%2 == 0) {
				return RigthType;
			} else {
				return LeftType;
			}
		} else {
			return -1;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		// Three view types keep separate recycle pools, and the codes 1 and 2 fall inside the
		// required range 0..2.
		return 3;
	}
	
	/**
	 * Inflates without a parent and returns null for any type other than the two codes.
	 */
	private View createViewBytype(int type,int position){
		View view = null;
		switch (type) {
		case LeftType:
			view = inflater.inflate(R.layout.spoils_item_left, null);
			break;
		case RigthType:
			view = inflater.inflate(R.layout.spoils_item_rigth, null);
			break;
		default:
			break;
		}
		return view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With a null or empty list, convertView is returned untouched.
		if (allForFlangeBeans != null && !allForFlangeBeans.isEmpty()) {
			ViewHolder mHolder = null;
			// A recycled convertView is only handed back for the same view type, so it already has
			// the layout this position's parity needs and only its holder is fetched.
			if (convertView == null) {
				
				int type = getItemViewType(position);
				convertView = createViewBytype(type, position);
				
				mHolder = new ViewHolder();
				mHolder.spoils_item_heard = (RoundImageView) convertView
						.findViewById(R.id.spoils_item_heard);
				mHolder.spoils_item_pname = (TextView) convertView
						.findViewById(R.id.spoils_item_pname);
				mHolder.spoils_item_time = (TextView) convertView
						.findViewById(R.id.spoils_item_time);
				mHolder.spoils_item_name = (TextView) convertView
						.findViewById(R.id.spoils_item_name);
				mHolder.spoils_item_layout = (LinearLayout) convertView
						.findViewById(R.id.spoils_item_layout);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			// A null or empty fd_pic shows default_heard, which also stops a recycled row from
			// keeping the previous record's avatar.
			if (allForFlangeBeans.get(position).getFd_pic() != null
					&& !"".equals(allForFlangeBeans.get(position).getFd_pic())) {
				// 加载图片
				SectActivity.imageLoad(mHolder.spoils_item_heard,
						allForFlangeBeans.get(position).getFd_pic());
			} else {
				mHolder.spoils_item_heard
						.setImageResource(R.drawable.default_heard);
			}

			// 竞拍标名
			mHolder.spoils_item_pname.setText(allForFlangeBeans.get(position)
					.getPname());
			// 竞拍日期
			mHolder.spoils_item_time.setText(allForFlangeBeans.get(position)
					.getC_tm());

			// Shows fp_nm when the stored uid differs from the record's fp_uid, and jp_nm when
			// they match.
			if (!uid.equals(allForFlangeBeans.get(position).getFp_uid())) {
				// 用户名
				mHolder.spoils_item_name.setText(allForFlangeBeans
						.get(position).getFp_nm());
			} else {
				// 用户名
				mHolder.spoils_item_name.setText(allForFlangeBeans.get(position)
						.getJp_nm());
			}

			// ptype is parsed with Integer.valueOf, so non-numeric text throws
			// NumberFormatException. Null, empty or values outside 1..10 leave the row's existing
			// background in place.
			if (null != allForFlangeBeans.get(position).getPtype()
					&& !allForFlangeBeans.get(position).getPtype().equals("")) {
				switch (Integer
						.valueOf(allForFlangeBeans.get(position).getPtype())) {
				// Parity picks one of two drawables per ptype: ptype 1 at position 4 gets text_eat
				// and at position 5 gets text_eat1. For some ptypes the suffixed variant goes to
				// even positions instead.
				case 1:
					if (position%2 == 0) {
						mHolder.spoils_item_layout
								.setBackgroundResource(R.drawable.text_eat);
					} else {
						mHolder.spoils_item_layout
								.setBackgroundResource(R.drawable.text_eat1);
					}
					
					break;
				case 2:
					if (position%2 == 0) {
						mHolder.spoils_item_layout
								.setBackgroundResource(R.drawable.text_drink1);
					} else {
						mHolder.spoils_item_layout
								.setBackgroundResource(R.drawable.text_drink);
					}
					break;
				case 3:
					if (position%2 == 0) {
						mHolder.spoils_item_layout
								.setBackgroundResource(R.drawable.text_play);
					} else {
						mHolder.spoils_item_layout
								.setBackgroundResource(R.drawable.text_play1);
					}
					
					break;
				case 4:
					if (position%2 == 0) {
						mHolder.spoils_item_layout
								.setBackgroundResource(R.drawable.text_le1);
					} else {
						mHolder.spoils_item_layout
								.setBackgroundResource(R.drawable.text_le);
					}
					break;
				case 5:
					if (position%2 == 0) {
						mHolder.spoils_item_layout
								.setBackgroundResource(R.drawable.text_clothes);
					} else {
						mHolder.spoils_item_layout
								.setBackgroundResource(R.drawable.text_clothes1);
					}
					break;
				case 6:
					if (position%2 == 0) {
						mHolder.spoils_item_layout
								.setBackgroundResource(R.drawable.text_food1);
					} else {
						mHolder.spoils_item_layout
								.setBackgroundResource(R.drawable.text_food);
					}
					
					break;
				case 7:
					if (position%2 == 0) {
						mHolder.spoils_item_layout
								.setBackgroundResource(R.drawable.text_walk);
					} else {
						mHolder.spoils_item_layout
								.setBackgroundResource(R.drawable.text_walk1);
					}
					
					break;
				case 8:
					if (position%2 == 0) {
						mHolder.spoils_item_layout
								.setBackgroundResource(R.drawable.text_family1);
					} else {
						mHolder.spoils_item_layout
								.setBackgroundResource(R.drawable.text_family);
					}
					
					break;
				case 9:
					if (position%2 == 0) {
						mHolder.spoils_item_layout
								.setBackgroundResource(R.drawable.text_zhenxinhua1);
					} else {
						mHolder.spoils_item_layout
								.setBackgroundResource(R.drawable.text_zhenxinhua);
					}
					
					break;
				case 10:
					if (position%2 == 0) {
						mHolder.spoils_item_layout
								.setBackgroundResource(R.drawable.text_damaoxian1);
					} else {
						mHolder.spoils_item_layout
								.setBackgroundResource(R.drawable.text_damaoxian);
					}
					
					break;
				}
			}
		}
		return convertView;
	}

	/**
	 * Holds the child views looked up once per inflated row, so rebinding skips findViewById.
	 */
	class ViewHolder {
		private RoundImageView spoils_item_heard;
		private TextView spoils_item_pname;
		private TextView spoils_item_name;
		private LinearLayout spoils_item_layout;
		private TextView spoils_item_time;
	}

}

/*
 * Binds SreachFrindBean search results to searchfrind_item rows, each with an avatar and a display
 * name. Any exception during inflation or binding is printed, and the row view is still returned,
 * which may be null or only partly bound.
 */
package com.pelvario.dingguang.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvario.dingguang.R;
import com.pelvario.dingguang.base.SectActivity;
import com.pelvario.dingguang.base.bean.SreachFrindBean;
import com.pelvario.dingguang.base.view.RoundImageView;

import java.util.List;

public class SearchFrindAdapter extends BaseAdapter {

	private Context context;
	private List<SreachFrindBean> mList;
	/**
	 * Scratch reference reassigned to the bean of whichever row is being bound; it carries no
	 * state from one call to the next.
	 */
	private SreachFrindBean bean;

	public SearchFrindAdapter(Context context, List<SreachFrindBean> mList) {
		super();
		this.context = context;
		this.mList = mList;
		bean=new SreachFrindBean();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder mViewHolder;
			// Inflates the row and caches its two views in a ViewHolder tag on first use. Recycled
			// rows take the holder back from the tag.
			if (convertView==null) {
				convertView=LayoutInflater.from(context).inflate(R.layout.searchfrind_item, null);
				
				mViewHolder=new ViewHolder();
				mViewHolder.searchfrind_item_Image=(RoundImageView) convertView.findViewById(R.id.searchfrind_item_Image);
				mViewHolder.searchfrind_name_text=(TextView) convertView.findViewById(R.id.searchfrind_name_text);
				
				convertView.setTag(mViewHolder);
				
			}else {
				mViewHolder=(ViewHolder) convertView.getTag();
			}
			if (mList.size()>0) {
				bean=mList.get(position);
				// A null or empty uf shows default_heard, so a recycled row does not keep an
				// earlier picture.
				if (bean.getUf()==null||bean.getUf().equals("")) {
					mViewHolder.searchfrind_item_Image.setImageResource(R.drawable.default_heard);
				}else {
					SectActivity.imageLoad(mViewHolder.searchfrind_item_Image, bean.getUf());
				}
				// A null or empty name shows the uid instead.
				if(bean.getNm()==null||bean.getNm().equals("")){
					mViewHolder.searchfrind_name_text.setText(bean.getUid());
				}else {
					mViewHolder.searchfrind_name_text.setText(bean.getNm());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Cached views of one searchfrind_item row, kept in its tag.
	 */
	class ViewHolder{
		RoundImageView searchfrind_item_Image;
		TextView searchfrind_name_text;
	}

}

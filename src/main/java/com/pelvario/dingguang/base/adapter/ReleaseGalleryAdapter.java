/*
 * Feeds PropsBean pictures into a Gallery and draws the item at selectItem larger, with a scale
 * animation. A new BorderImageView is built on every getView call, and setSelectItem triggers the
 * redraw that moves the highlight.
 */
package com.pelvario.dingguang.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.pelvario.dingguang.R;
import com.pelvario.dingguang.base.SectActivity;
import com.pelvario.dingguang.base.bean.PropsBean;
import com.pelvario.dingguang.base.view.BorderImageView;

import java.util.List;

public class ReleaseGalleryAdapter extends BaseAdapter {

	private Context mContext;
	private List<PropsBean> propsBeans;
	/**
	 * selectItem starts at 0, so the first item is enlarged until setSelectItem is called. width
	 * is the base for all item sizes.
	 */
	private int selectItem,width;


	public ReleaseGalleryAdapter(Context context, List<PropsBean> propsBeans,int width) {
		this.mContext = context;
		this.propsBeans = propsBeans;
		this.width=width;
		
	}

	@Override
	public int getCount() {
		return propsBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	public void setSelectItem(int selectItem) {
		// Redraws only when the selection actually changes.
		if (this.selectItem != selectItem) {

			this.selectItem = selectItem;
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position,View convertView, ViewGroup parent) {
			
		BorderImageView imageView=new BorderImageView(mContext);
		SectActivity.imageLoad(imageView, propsBeans.get(position).getPic().toString());
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		Animation animation=AnimationUtils.loadAnimation(mContext, R.anim.gallery_scale_action);

		if (selectItem == position) {
			// Integer arithmetic: a width of 1080 gives 1080/10*4 = 432 wide and (int)(432*1.3) =
			// 561 high. Unselected items use 324 by 421.
			imageView.setLayoutParams(new Gallery.LayoutParams(width/10*4, (int)((width/10*4)*1.3)));
			imageView.startAnimation(animation);
			
		} else {

			imageView.setLayoutParams(new Gallery.LayoutParams(width/10*3, (int)((width/10*3)*1.3)));
					
		}
		return imageView;
	}

}

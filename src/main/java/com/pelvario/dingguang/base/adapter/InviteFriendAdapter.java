/*
 * ListView adapter over InviteFriendsBean rows, reusing row views through ViewHolder. A row shows
 * its letter header when it is the first row whose sortLetters starts with the same character,
 * found with getSectionForPosition and getPositionForSection. This works only if rows with the
 * same letter are next to each other. In mode "0" each row's radio shows and writes the bean's is
 * flag, so the beans carry the choice rather than the views.
 */
package com.pelvario.dingguang.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvario.dingguang.R;
import com.pelvario.dingguang.base.SectActivity;
import com.pelvario.dingguang.base.bean.InviteFriendsBean;

import java.util.List;

/**
 * Friends sorted by index letter, the letter shown above the first friend of each letter.
 * Mode "1" is the friend list; mode "0" adds a radio per row for picking one friend, whose view
 * id is the row position (InviteFriendAct finds it by that id) and whose state is kept in the
 * bean (isIs). The row itself takes the click: the radio does not.
 */
public class InviteFriendAdapter extends BaseAdapter {

    private Context context;
    private List<InviteFriendsBean> list;
    private String mode;

    public InviteFriendAdapter(Context context, List<InviteFriendsBean> list, String mode) {
        this.context = context;
        this.list = list;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem and getView are not asked for rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating against parent with attach false gives the row its layout params without
            // adding it to the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.invitefriend_item, parent, false);
            holder = new ViewHolder();
            holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
            holder.avatar = (ImageView) convertView.findViewById(R.id.img2);
            holder.name = (TextView) convertView.findViewById(R.id.title2);
            holder.radio = (RadioButton) convertView.findViewById(R.id.listview2_radiobutton);
            // The radio neither takes focus nor clicks, so the row keeps receiving item clicks.
            holder.radio.setFocusable(false);
            holder.radio.setClickable(false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final InviteFriendsBean bean = list.get(position);

        // For letters "A","A","B", row 1 maps to section 'A', whose first row is 0, so its header
        // is hidden. Row 2 maps to 'B', whose first row is 2, so it is shown. Null or empty
        // letters give section -1, which never matches, so no header.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            holder.catalog.setVisibility(View.VISIBLE);
            holder.catalog.setText(bean.getSortLetters());
        } else {
            holder.catalog.setVisibility(View.GONE);
        }
        holder.name.setText(bean.getNm());
        // A null or blank uf shows the default image. Otherwise the image is loaded through
        // SectActivity.imageLoad.
        if (bean.getUf() == null || bean.getUf().trim().length() == 0) {
            holder.avatar.setImageResource(R.drawable.default_heard);
        } else {
            SectActivity.imageLoad(holder.avatar, bean.getUf());
        }

        if ("0".equals(mode)) {
            holder.radio.setVisibility(View.VISIBLE);
            // A recycled radio is given the current position on every bind, so a lookup by id
            // finds the radio of the row now at that position.
            holder.radio.setId(position);
            // Detaching the old listener first keeps setChecked from writing this row's state into
            // the bean of the row this view showed before.
            holder.radio.setOnCheckedChangeListener(null);
            holder.radio.setChecked(bean.isIs());
            holder.radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each listener captures its own bean, so a change only touches the row it was
                    // bound for.
                    bean.setIs(isChecked);
                }
            });
        } else {
            holder.radio.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * The first char of the row's index letter.
     */
    public int getSectionForPosition(int position) {
        String letters = list.get(position).getSortLetters();
        // The first character is returned as its char code. For example "B" gives 66.
        return letters == null || letters.length() == 0 ? -1 : letters.charAt(0);
    }

    /**
     * The first row whose index letter starts with section, or -1.
     */
    public int getPositionForSection(int section) {
        // Linear scan from the top on each call. getView calls it once per row, so binding costs
        // more the further down a row is.
        for (int i = 0; i < getCount(); i++) {
            String letters = list.get(i).getSortLetters();
            if (letters != null && letters.length() > 0 && letters.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    static class ViewHolder {
        TextView catalog;
        ImageView avatar;
        TextView name;
        RadioButton radio;
    }
}

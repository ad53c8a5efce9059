// Stand-in for the zlin base library's RootAdapter: a BaseAdapter over a list of rows that attaches
// itself to the list view it is built for.
package zlin.base;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class RootAdapter<T> extends BaseAdapter {

    private List<T> datas = new ArrayList<T>();

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RootAdapter(Context context, AbsListView listView) {
        ((AdapterView) listView).setAdapter(this);
    }

    /** The shown list itself (not a copy): callers change it and then call notifyDataSetChanged. */
    public List<T> getDatas() {
        return datas;
    }

    public void setDatas(List<T> datas) {
        this.datas = datas != null ? datas : new ArrayList<T>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}

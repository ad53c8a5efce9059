/*
 * Reads search results as a JSON array string from the intent extra "data", parses it with
 * fastjson into SreachFrindBean objects and lists them through SearchFrindAdapter. Tapping a row
 * opens a CustomDialog for that row's uid. Back closes the screen with a slide animation.
 */
package com.pelvario.dingguang;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.pelvario.dingguang.base.SectActivity;
import com.pelvario.dingguang.base.adapter.SearchFrindAdapter;
import com.pelvario.dingguang.base.bean.SreachFrindBean;
import com.pelvario.dingguang.base.view.CustomDialog;

import net.tsz.afinal.annotation.view.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索好友结果：列出 "data" 里的用户，点一行发送好友请求。
 */
public class SreachFrindActivity extends SectActivity {

    @ViewInject(id = R.id.title_text)
    TextView title_textTextView;

    @ViewInject(click = "BtClick", id = R.id.title_back)
    TextView title_backTextView;

    @ViewInject(id = R.id.title_sure)
    TextView title_sureTextView;

    @ViewInject(id = R.id.sreach_listview)
    ListView sreach_listview;

    private List<SreachFrindBean> frindBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sreachfrind_layout);
        DGApplication.getInstance().addActivity(this);
        // The title views are touched only when injected, so a layout without them does not fail
        // here.
        if (null != title_textTextView) {
            title_textTextView.setText("搜索结果");
        }
        if (null != title_sureTextView) {
            title_sureTextView.setVisibility(View.GONE);
        }
        String data = getIntent().getStringExtra("data");
        // A missing or blank extra gives an empty list, so the adapter and the click handler
        // always get a non-null list. The text is trimmed before parsing.
        if (data != null && !data.trim().equals("")) {
            frindBeans = JSONArray.parseArray(data.trim(), SreachFrindBean.class);
        } else {
            frindBeans = new ArrayList<SreachFrindBean>();
        }
        sreach_listview.setAdapter(new SearchFrindAdapter(this, frindBeans));
        sreach_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes frindBeans directly. This holds because the adapter was given
                // this same list and the ListView has no header rows.
                new CustomDialog(SreachFrindActivity.this, R.layout.customdialog,
                        frindBeans.get(position).getUid()).show();
            }
        });
    }

    @Override
    public void onLoad() {

    }

    public void BtClick(View view) {
        if (view == title_backTextView) {
            SreachFrindActivity.this.finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }
}

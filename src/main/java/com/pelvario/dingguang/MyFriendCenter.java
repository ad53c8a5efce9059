/*
 * Shows another user's home screen: a header with that user's avatar, name, ID and sex icon, above
 * a paged list of that user's entries fetched as ForFlangeBean rows. onCreate reads the session id
 * from Preferences and the friend's uid from the launching intent, then starts one profile request
 * and the first list request. The network callbacks never touch views directly; they store results
 * in fields and post a numbered message to mHandler. Message 0 fills the header, 1 refreshes the
 * list after rows arrive, and 2 clears the progress after a list error. Pull-to-refresh resets
 * page to 1, load-more advances it, and a tap on a row or on the header's release text opens
 * another screen with extras taken from the row or from uid.
 */
package com.pelvario.dingguang;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.pelvario.dingguang.base.SectActivity;
import com.pelvario.dingguang.base.adapter.MyFriendCenterAdapter;
import com.pelvario.dingguang.base.bean.ForFlangeBean;
import com.pelvario.dingguang.base.callback.HttpDataCallback;
import com.pelvario.dingguang.base.model.HttpData;
import com.pelvario.dingguang.base.util.NetWorkUtils;
import com.pelvario.dingguang.base.util.Preferences;
import com.pelvario.dingguang.base.util.TimeUtil;
import com.pelvario.dingguang.base.view.RoundImageView;
import com.pelvario.dingguang.base.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFriendCenter extends SectActivity implements XListView.IXListViewListener,
View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Holds the session id, the friend uid, and the name, avatar address and sex code from the
     * profile reply; message 0 reads the last three.
     */
    private String sid = null, uid = null,nm = null,uf = null,sex = null;

    @ViewInject(click = "BtClick", id = R.id.title_back)
    TextView title_backTextView;
    @ViewInject(click = "BtClick", id = R.id.title_sure)
    TextView title_sureTextView;
    @ViewInject(id = R.id.title_text)
    TextView title_textTextView;
    private View myFriendCenterView;
    @ViewInject(id = R.id.myfriendcenter_list)
    XListView myfriendcenter_list;

    @ViewInject(id = R.id.myfriendcenter_progress)
    ProgressBar myfriendcenter_progress;

    @ViewInject(id = R.id.myfriendcenter_nodata_tv)
    TextView myfriendcenter_nodata_tv;

    private MyFriendCenterAdapter myFriendCenterAdapter;

    private RoundImageView myFriendCenterHeard;

    private TextView myFriendCenterName,myFriendCenterSex,myFriendCenterId,myFriendCenterRelease;

    /**
     * Holds the 1-based page number sent with each list request; handError and the no-network
     * branch move it back after a load-more, so the same page is asked for next time.
     */
    private int page;

    /**
     * Holds the rows of the most recent reply only; it is emptied and replaced on every reply.
     */
    private List<ForFlangeBean> forFlangeBeans = new ArrayList<ForFlangeBean>();

    /**
     * Holds every row loaded so far, in page order; the adapter is built over this same list
     * object, so the screen shows whatever it holds.
     */
    private List<ForFlangeBean> allForFlangeBeans = new ArrayList<ForFlangeBean>();

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // A blank or missing avatar address falls back to the bundled default picture.
                    if(uf != null && !"".equals(uf)){
                        imageLoad(myFriendCenterHeard, uf);
                    }else{
                        myFriendCenterHeard.setBackgroundResource(R.drawable.default_heard);
                    }
                    myFriendCenterName.setText(nm);
                    myFriendCenterId.setText("ID : " + uid);
                    if(sex != null && !"".equals(sex)){
                        // Code "1" picks one icon and "2" the other; any other value leaves the
                        // background as it was.
                        if(sex.equals("1")){
                            //男
                            myFriendCenterSex.setBackgroundResource(R.drawable.icon_boy);
                        }else if(sex.equals("2")){
                            myFriendCenterSex.setBackgroundResource(R.drawable.icon_girl);
                        }
                    }
                    break;

                case 1:
                    myFriendCenterAdapter.notifyDataSetChanged();

                    if (myfriendcenter_progress != null) {
                        myfriendcenter_progress.setVisibility(View.GONE);
                    }

                    // Shows the empty text when nothing has loaded, for example when page 1
                    // returns an empty array, and hides it once any row exists.
                    if (allForFlangeBeans == null || allForFlangeBeans.isEmpty()) {
                        if (myfriendcenter_nodata_tv != null) {
                            myfriendcenter_nodata_tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (myfriendcenter_nodata_tv != null) {
                            myfriendcenter_nodata_tv.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 2:
                    if (myfriendcenter_progress != null) {
                        myfriendcenter_progress.setVisibility(View.GONE);
                    }

                    // On an error the empty text is only ever shown, never hidden, so rows already
                    // on screen stay visible with no message.
                    if ((allForFlangeBeans == null || allForFlangeBeans.isEmpty()) &&
                            myfriendcenter_nodata_tv != null) {
                        myfriendcenter_nodata_tv.setVisibility(View.VISIBLE);
                    }
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_myfrindcenter);

        DGApplication.getInstance().addActivity(this);
        setProgressBarIndeterminateVisibility(true);

        if (title_sureTextView != null) {
            title_sureTextView.setVisibility(View.GONE);
        }
        if (title_textTextView != null) {
            title_textTextView.setText("好友主页");
        }

        // The requests started at the end of onCreate read sid, uid and page, so these are set
        // first. init also runs before the requests, so the header views exist when message 0
        // arrives.
        sid = Preferences.getIsSid(MyFriendCenter.this);
        uid = getIntent().getStringExtra("uid");
        page = 1;

        init();
        getUserInfo();
        getFriendPKlist();

    }

    /**
     * 初始化
     */
    public void init() {

        // The header is inflated with no parent and added to the list, so it scrolls with the rows
        // and takes up list positions ahead of the data.
        myFriendCenterView = LayoutInflater.from(MyFriendCenter.this)
                .inflate(R.layout.myfriendcenter_heard_layout, null);
        myFriendCenterHeard = (RoundImageView) myFriendCenterView.findViewById(R.id.myfriendcenter_heard_img);
        myFriendCenterName = (TextView) myFriendCenterView.findViewById(R.id.myfriendcenter_name_tv);
        myFriendCenterSex = (TextView) myFriendCenterView.findViewById(R.id.myfriendcenter_sex_tv);
        myFriendCenterId = (TextView) myFriendCenterView.findViewById(R.id.myfriendcenter_id_tv);
        myFriendCenterRelease = (TextView) myFriendCenterView.findViewById(R.id.myfriendcenter_reseater_tv);

        myfriendcenter_list.addHeaderView(myFriendCenterView);
        // Load-more stays enabled however many rows a page returns.
        myfriendcenter_list.setPullLoadEnable(true);
        myfriendcenter_list.setXListViewListener(this);
        myfriendcenter_list.setOnItemClickListener(this);

        myFriendCenterRelease.setOnClickListener(this);
    }

    /**
     * Bound through the ViewInject click attribute for both title views, but only the back view
     * acts: it closes the screen with a slide-right animation.
     */
    public void BtClick(View view) {
        if (view == title_backTextView) {

            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }
    }

    // 友盟统计
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        sid = null;
        uid = null;
        nm = null;
        uf = null;
        sex = null;
        // The lists are cleared and set to null only when they are non-empty. The list callback
        // and the handler check allForFlangeBeans for null before use.
        if (forFlangeBeans != null && !forFlangeBeans.isEmpty()) {
            forFlangeBeans.clear();
            forFlangeBeans = null;
        }

        if (allForFlangeBeans != null && !allForFlangeBeans.isEmpty()) {
            allForFlangeBeans.clear();
            allForFlangeBeans = null;
        }
    }

    @Override
    public void onLoad() {
        // Called as soon as getFriendPKlist returns, so the pull indicators stop without waiting
        // for the reply, and the time label takes TimeUtil.getTime().
        myfriendcenter_list.stopRefresh();
        myfriendcenter_list.stopLoadMore();
        myfriendcenter_list.setRefreshTime(TimeUtil.getTime());
    }

    @Override
    public void onRefresh() {
        // Page 1 makes the list callback clear the accumulated rows and bind a new adapter.
        page = 1;
        getFriendPKlist();
        onLoad();
    }

    @Override
    public void onLoadMore() {
        // The page number moves up before the request; a failed or unsent request moves it back.
        page++;
        // For example, with page 2 loaded, load-more asks for page 3; if that request fails, page
        // returns to 2.
        getFriendPKlist();
        onLoad();
    }

    private void getUserInfo() {
        // Without a network nothing is sent, and the header stays blank.
        if (NetWorkUtils.isNetworkConnected(MyFriendCenter.this)) {

            HttpData.httpGetUserInfo(MyFriendCenter.this, sid, uid,
                    new HttpDataCallback<String>() {

                        // Errors are ignored, so the header keeps its empty views.
                        @Override
                        public void handError(String msg) {

                        }

                        @Override
                        public void handComp(String data) {
                            if (data != null && !"".equals(data)) {

                                try {
                                    // getString throws when a key is missing, so one absent field
                                    // skips message 0 and leaves the whole header unfilled.
                                    JSONObject jb = new JSONObject(data);
                                    uf = jb.getString("uf");
                                    nm = jb.getString("nm");
                                    sex = jb.getString("sex");
                                    Message msg = new Message();
                                    msg.what = 0;
                                    mHandler.sendMessage(msg);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, true);
        }
    }

    private void getFriendPKlist() {
        if (NetWorkUtils.isNetworkConnected(MyFriendCenter.this)) {
            if (myfriendcenter_progress != null) {
                myfriendcenter_progress.setVisibility(View.VISIBLE);
            }

            // The page goes out as a string, for example "2", and the fourth argument is always
            // empty.
            HttpData.httpGetFriendPKlist(MyFriendCenter.this, sid, uid, page + "",
                    "", new HttpDataCallback<String>() {

                        @Override
                        public void handComp(String data) {
                            // A null or blank response sends no message, so the progress bar and
                            // the empty-data text stay as they were. After onDestroy the rows list
                            // is null and the reply is dropped.
                            if (data != null && !"".equals(data) && allForFlangeBeans != null) {

                                // A refresh replaces the rows instead of appending to them.
                                if (page == 1) {
                                    if (allForFlangeBeans != null && !allForFlangeBeans.isEmpty()) {
                                        allForFlangeBeans.clear();
                                    }
                                }

                                if (forFlangeBeans != null && !forFlangeBeans.isEmpty()) {
                                    forFlangeBeans.clear();
                                }
                                // fastjson parses the trimmed body as a JSON array of
                                // ForFlangeBean.
                                forFlangeBeans = JSONArray.parseArray(data.trim(),
                                        ForFlangeBean.class);

                                // For example, if page 1 brought 10 rows and page 2 brings 5, the
                                // list grows to 15 and the adapter shows rows 0 to 14.
                                for (int i = 0; i < forFlangeBeans.size(); i++) {
                                    allForFlangeBeans.add(forFlangeBeans.get(i));
                                }

                                // A new adapter is bound on page 1, or on the first reply when a
                                // load-more went out before it. Later pages change the same list
                                // object and rely on the notifyDataSetChanged call in message 1.
                                if (page == 1 || myFriendCenterAdapter == null) {
                                    myFriendCenterAdapter = new MyFriendCenterAdapter(
                                            MyFriendCenter.this, allForFlangeBeans);
                                    myfriendcenter_list
                                            .setAdapter(myFriendCenterAdapter);
                                }

                                Message msg = new Message();
                                msg.what = 1;
                                mHandler.sendMessage(msg);

                            }

                        }

                        @Override
                        public void handError(String msg) {
                            // Page never drops below 1; a failed load-more steps back, for example
                            // from 3 to 2, and message 2 hides the progress bar.
                            if (page > 1) {
                                page--;
                            }
                            Message msgs = new Message();
                            msgs.what = 2;
                            mHandler.sendMessage(msgs);
                        }
                    }, true);
        } else if (page > 1) {
            // With no network the request is not sent, and any page increase from a load-more is
            // undone.
            page--;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the header's release text registers this listener, so every call opens the release
        // screen for this friend, passing uid as "fds" and type "0".
        Intent mIntent = new Intent(MyFriendCenter.this, ReleaseAginAct.class);
        mIntent.putExtra("type","0");
        mIntent.putExtra("fds", uid);
        startActivity(mIntent);
        overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int postion,
                            long id) {
        // In a ListView with added headers, header and footer rows report id -1, so taps on them
        // are skipped.
        if (id != -1) {
            try {
                Intent mIntent = new Intent(MyFriendCenter.this,
                        DetailsAct.class);
                // The tapped position minus two indexes the rows list, so position 2 reads row 0.
                // Any exception while building the extras is printed, and the tap then does
                // nothing.
                mIntent.putExtra("fp_sh",
                        allForFlangeBeans.get(postion - 2).getFp_sh());
                mIntent.putExtra("jp_sh",
                        allForFlangeBeans.get(postion - 2).getJp_sh());
                mIntent.putExtra("winner",
                        allForFlangeBeans.get(postion - 2).getWinner());
                mIntent.putExtra("fp_nm",
                        allForFlangeBeans.get(postion - 2).getFp_nm());
                mIntent.putExtra("jp_nm",
                        allForFlangeBeans.get(postion - 2).getJp_nm());
                mIntent.putExtra("pic",
                        allForFlangeBeans.get(postion - 2).getPic());
                mIntent.putExtra("fp_uid",
                        allForFlangeBeans.get(postion - 2).getFp_uid());
                mIntent.putExtra("shareUrl",
                        allForFlangeBeans.get(postion - 2).getShareUrl());
                mIntent.putExtra("shareCt",
                        allForFlangeBeans.get(postion - 2).getShareCt());
                mIntent.putExtra("jp_uid",
                        allForFlangeBeans.get(postion - 2).getJp_uid());
                mIntent.putExtra("type","0");
                startActivity(mIntent);
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}

/*
 * Shows the user's spoils as a paged, pull-to-refresh list under a header row, and shares a
 * summary to WeChat from the title button. getData requests the current page with the sid from
 * Preferences. On success, the page is parsed, copied by filterData and appended to
 * allForFlangeBeans, which backs the SpoilsAdapter. Errors and empty replies show the empty view
 * and step a load-more page back. onRefresh resets page to 1 so the next reply replaces the list,
 * while onLoadMore advances it to append. Item taps pass the chosen bean's fields to DetailsAct,
 * and the share text and link come from the "myglory" JSON extra.
 */
package com.pelvario.dingguang;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSONArray;
import com.pelvario.dingguang.base.SectActivity;
import com.pelvario.dingguang.base.adapter.SpoilsAdapter;
import com.pelvario.dingguang.base.bean.ForFlangeBean;
import com.pelvario.dingguang.base.callback.HttpDataCallback;
import com.pelvario.dingguang.base.model.HttpData;
import com.pelvario.dingguang.base.util.Logger;
import com.pelvario.dingguang.base.util.NetWorkUtils;
import com.pelvario.dingguang.base.util.Preferences;
import com.pelvario.dingguang.base.util.TimeUtil;
import com.pelvario.dingguang.base.util.Utils;
import com.pelvario.dingguang.base.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的战利品
 */
public class SpoilsAct extends SectActivity implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener {

    @ViewInject(id = R.id.title_back, click = "BtClick")
    TextView title_backTextView;

    @ViewInject(id = R.id.title_text)
    TextView title_textTextView;

    /**
     * On this screen the confirm slot is the share button, and its taps go to BtClick.
     */
    @ViewInject(id = R.id.title_sure, click = "BtClick")
    TextView title_sureTextView;

    @ViewInject(id = R.id.spoils_list)
    XListView spoils_list;// 列表

    @ViewInject(id = R.id.spoils_list_line)
    TextView spoils_list_line;

    @ViewInject(id = R.id.no_spoils_tv)
    TextView no_spoils_tv;

    @ViewInject(id = R.id.spoils_progress)
    ProgressBar spoils_progress;// 加载圆圈

    private String sid = null;

    /**
     * Holds only the most recent page as parsed, replaced on each successful reply.
     */
    private List<ForFlangeBean> forFlangeBeans = new ArrayList<ForFlangeBean>();
    /**
     * Every row loaded since the last page-1 reply, in order. The adapter displays this list and
     * item clicks index into it.
     */
    private List<ForFlangeBean> allForFlangeBeans = new ArrayList<ForFlangeBean>();

    private SpoilsAdapter mAdapter;

    /**
     * Logo bitmap made for sharing. It is recycled before a new one is made and again in
     * onDestroy.
     */
    private Bitmap backgroundBt = null;

    /**
     * Link and text for the title-bar share, read from the "url" and "text" keys of myglory.
     */
    private String shareUrl = null;
    private String shareCt = null;
    /**
     * Image location produced from backgroundBt and handed to the share dialog.
     */
    private String imagePath = null;

    // 微信好友
    private Platform weChatPlatform;
    /**
     * Rebuilt on every share.
     */
    private OnekeyShare oks;

    /**
     * 1-based page number sent to the server with each request.
     */
    private int page;// （分页）

    /**
     * JSON string from the "myglory" extra; it may be absent or empty.
     */
    private String myglory = null;

    /**
     * Header row added to the list above the data rows.
     */
    private View view = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 爲窗體設置沒有状态的风格
        setContentView(R.layout.activity_spoils);
        DGApplication.getInstance().addActivity(this);
        if (title_sureTextView != null) {
            // The confirm slot shows the share drawable instead of text.
            title_sureTextView.setBackgroundResource(R.drawable.share_btn);
        }
        if (title_textTextView != null) {
            title_textTextView.setText("我的战利品");
        }
        myglory = getIntent().getStringExtra("myglory");

        // Inflated with no parent because the list attaches it itself as a header.
        view = LayoutInflater.from(SpoilsAct.this).inflate(
                R.layout.spoils_heard, null);

        spoils_list.setPullLoadEnable(true);
        spoils_list.setXListViewListener(SpoilsAct.this);
        spoils_list.setOnItemClickListener(SpoilsAct.this);
        // The header is added here, before getData sets any adapter.
        spoils_list.addHeaderView(view);

        page = 1;
        // ShareSDK is set up before getPlatform here and before the share dialog in shareShow.
        ShareSDK.initSDK(SpoilsAct.this);

        try {
            // If this throws, weChatPlatform stays null. The isClientValid call in BtClick then
            // throws and its catch swallows it, so the share button does nothing.
            weChatPlatform = ShareSDK.getPlatform(SpoilsAct.this, Wechat.NAME);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // getString throws for a missing key. The share fields then stay null, or only shareUrl is
        // set when just "text" is missing.
        if (myglory != null && !"".equals(myglory)) {
            try {
                JSONObject jbJsonObject = new JSONObject(myglory);
                shareUrl = jbJsonObject.getString("url");
                shareCt = jbJsonObject.getString("text");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The first load asks for page 1.
        getData();
    }

    /**
     * 点击事件
     *
     * @param view View
     */
    public void BtClick(View view) {
        if (view == title_backTextView) {
            finish();
        }

        if (view == title_sureTextView) {
            try {
                // Sharing needs the WeChat app installed; otherwise only a toast is shown.
                if (weChatPlatform.isClientValid()) {
                    shareShow();
                } else {
                    showText("检测到您未安装微信客户端，请安装后再操作");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(SpoilsAct.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(SpoilsAct.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sid = null;

        // Each list is cleared and set to null only when it holds items. An empty list stays
        // non-null.
        if (forFlangeBeans != null && !forFlangeBeans.isEmpty()) {
            forFlangeBeans.clear();
            forFlangeBeans = null;
        }
        if (allForFlangeBeans != null && !allForFlangeBeans.isEmpty()) {
            allForFlangeBeans.clear();
            allForFlangeBeans = null;
        }
        if (backgroundBt != null && !backgroundBt.isRecycled()) {
            backgroundBt.recycle();
            backgroundBt = null;
        }
        view = null;
        shareUrl = null;
        shareCt = null;
        oks = null;
        imagePath = null;
        myglory = null;
    }

    @Override
    public void onRefresh() {
        // Page 1 makes the next successful reply clear allForFlangeBeans and build a new adapter.
        page = 1;
        getData();
        // onLoad stops both list indicators and stamps the refresh time.
        onLoad();
    }

    @Override
    public void onLoadMore() {
        // The page counter advances before the request is made. Only onRefresh sets it back to 1,
        // and a load-more that fails or is not sent takes it back one.
        page++;
        getData();
        onLoad();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int postion,
                            long id) {
        // Rows that are not data, such as the header, have id -1 and are ignored.
        if (id != -1) {
            try {
                Intent mIntent = new Intent(SpoilsAct.this, DetailsAct.class);
                // postion - 2 turns a list row into an index in allForFlangeBeans: row 2 is the
                // first bean, row 3 the second. An index out of range throws and is caught below.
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
                mIntent.putExtra("pic", allForFlangeBeans.get(postion - 2)
                        .getPic());

                mIntent.putExtra("fp_uid",
                        allForFlangeBeans.get(postion - 2).getFp_uid());
                mIntent.putExtra("shareUrl",
                        allForFlangeBeans.get(postion - 2).getShareUrl());
                mIntent.putExtra("shareCt",
                        allForFlangeBeans.get(postion - 2).getShareCt());
                mIntent.putExtra("jp_uid",
                        allForFlangeBeans.get(postion - 2).getJp_uid());
                // type is always sent empty from this screen.
                mIntent.putExtra("type", "");
                startActivity(mIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 停止刷新和加载，并且设置刷新时间
     */
    @Override
    public void onLoad() {
        spoils_list.stopRefresh();
        spoils_list.stopLoadMore();
        spoils_list.setRefreshTime(TimeUtil.getTime());

    }

    /**
     * 获取我的战利品数据
     */
    public void getData() {
        // sid is read from Preferences on every load, so a session saved after onCreate is still
        // used.
        sid = "";
        sid = Preferences.getIsSid(SpoilsAct.this);
        if (spoils_progress != null) {
            spoils_progress.setVisibility(View.VISIBLE);
        }
        if (NetWorkUtils.isNetworkConnected(SpoilsAct.this)) {
            // The page number goes as a string, so page 3 is sent as "3".
            HttpData.httpGetMyPankouList(SpoilsAct.this, sid, "4", String.valueOf(page), "",
                    new HttpDataCallback<String>() {
                        @Override
                        public void handError(String msg) {
                            // A failed load-more asks for the same page again next time.
                            if (page > 1) {
                                page--;
                            }
                            if (spoils_progress != null) {
                                spoils_progress.setVisibility(View.GONE);
                            }
                            // The empty view replaces the list only when nothing has loaded at
                            // all. After an error with rows already shown, the list stays visible.
                            if (allForFlangeBeans == null
                                    || allForFlangeBeans.isEmpty()) {
                                if (spoils_list_line != null) {
                                    spoils_list_line.setVisibility(View.GONE);
                                }
                                if (no_spoils_tv != null) {
                                    no_spoils_tv.setVisibility(View.VISIBLE);
                                }
                                if (spoils_list != null) {
                                    spoils_list.setVisibility(View.GONE);
                                }
                            }

                        }

                        @Override
                        public void handComp(String data) {
                            // A reply after onDestroy dropped the list is ignored. Null or empty
                            // data ends the load as a failed one does.
                            if (allForFlangeBeans == null) {
                                return;
                            } else if (data == null || "".equals(data)) {
                                // Passes the null or empty data on as msg, which handError does
                                // not read; its page step-back and empty-view logic still apply.
                                handError(data);
                            } else {
                                Logger.i("data--->" + data);
                                // On page 1 the old rows are dropped, so a refresh replaces rather
                                // than appends.
                                if (page == 1 && allForFlangeBeans != null
                                        && !allForFlangeBeans.isEmpty()) {
                                    allForFlangeBeans.clear();
                                }
                                if (forFlangeBeans != null
                                        && !forFlangeBeans.isEmpty()) {
                                    forFlangeBeans.clear();
                                }

                                // Example: page 1 with 10 items gives 10 rows. A load-more page
                                // with 5 more leaves 15 rows under the same adapter. A reply of
                                // "[]" adds nothing.
                                forFlangeBeans = JSONArray.parseArray(
                                        data.trim(), ForFlangeBean.class);
                                // The rows kept are filterData's copies, not the beans just
                                // parsed.
                                forFlangeBeans = filterData(forFlangeBeans);

                                for (int i = 0; i < forFlangeBeans.size(); i++) {
                                    allForFlangeBeans.add(forFlangeBeans.get(i));
                                }

                                // The adapter is created for page 1, or for a later page when no
                                // page 1 load has made one yet, and bound to allForFlangeBeans,
                                // so later pages need only notifyDataSetChanged.
                                if (page == 1 || mAdapter == null) {
                                    mAdapter = new SpoilsAdapter(SpoilsAct.this,
                                            allForFlangeBeans);
                                    spoils_list.setAdapter(mAdapter);
                                }
                                mAdapter.notifyDataSetChanged();

                                // Shows either the list with its divider line or the no-spoils
                                // text, depending on whether any rows have loaded in total, not
                                // just on this page.
                                if (allForFlangeBeans != null
                                        && !allForFlangeBeans.isEmpty()) {
                                    if (spoils_list_line != null) {
                                        spoils_list_line
                                                .setVisibility(View.VISIBLE);
                                    }
                                    if (no_spoils_tv != null) {
                                        no_spoils_tv.setVisibility(View.GONE);
                                    }
                                    if (spoils_list != null) {
                                        spoils_list.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if (spoils_list_line != null) {
                                        spoils_list_line
                                                .setVisibility(View.GONE);
                                    }
                                    if (no_spoils_tv != null) {
                                        no_spoils_tv.setVisibility(View.VISIBLE);
                                    }
                                    if (spoils_list != null) {
                                        spoils_list.setVisibility(View.GONE);
                                    }
                                }
                                if (spoils_progress != null) {
                                    spoils_progress.setVisibility(View.GONE);
                                }

                            }
                        }
                    }, true);
        } else {
            // No request went out: nothing is loading, and a load-more asks for the same page
            // again next time.
            if (spoils_progress != null) {
                spoils_progress.setVisibility(View.GONE);
            }
            if (page > 1) {
                page--;
            }
        }
    }

    /**
     * 为ListView填充数据
     *
     * @param date ForFlangeBean
     * @return List<ForFlangeBean>
     */
    private List<ForFlangeBean> filterData(List<ForFlangeBean> date) {
        // Builds one new ForFlangeBean per input entry in the same order. It copies each field
        // listed below and converts only c_tm through TimeUtil.getDataTimes. No entry is dropped,
        // and an empty input gives an empty list.
        List<ForFlangeBean> mSortList = new ArrayList<ForFlangeBean>();

        for (int i = 0; i < date.size(); i++) {
            ForFlangeBean sortModel = new ForFlangeBean();
            sortModel.setPkid(date.get(i).getPkid());
            sortModel.setFp_uid(date.get(i).getFp_uid());
            sortModel.setC_tm(TimeUtil.getDataTimes(date.get(i).getC_tm()));
            sortModel.setFm(date.get(i).getFm());
            sortModel.setStatus(date.get(i).getStatus());
            sortModel.setSay(date.get(i).getSay());
            sortModel.setPtype(date.get(i).getPtype());
            sortModel.setPid(date.get(i).getPid());
            sortModel.setSm(date.get(i).getSm());
            sortModel.setWinner(date.get(i).getWinner());
            sortModel.setCashed(date.get(i).getCashed());
            sortModel.setPname(date.get(i).getPname());
            sortModel.setPic(date.get(i).getPic());
            sortModel.setFp_nm(date.get(i).getFp_nm());
            sortModel.setFp_pic(date.get(i).getFp_pic());
            sortModel.setJp_uid(date.get(i).getJp_uid());
            sortModel.setJp_nm(date.get(i).getJp_nm());
            sortModel.setJp_pic(date.get(i).getJp_pic());
            sortModel.setFp_sh(date.get(i).getFp_sh());
            sortModel.setJp_sh(date.get(i).getJp_sh());
            sortModel.setShareUrl(date.get(i).getShareUrl());
            sortModel.setShareCt(date.get(i).getShareCt());
            sortModel.setTarget(date.get(i).getTarget());
            sortModel.setFd_pic(date.get(i).getFd_pic());
            sortModel.setFd_nm(date.get(i).getFd_nm());
            mSortList.add(sortModel);
        }
        return mSortList;

    }

    /**
     * Builds the share dialog from the logo, shareCt and shareUrl. An OutOfMemoryError while
     * making the bitmap or dialog is printed, and the share is skipped.
     */
    private void shareShow() {
        try {
            // The previous logo bitmap is recycled before a new one is made, so repeated shares
            // hold only one.
            if (backgroundBt != null && !backgroundBt.isRecycled()) {
                backgroundBt.recycle();
            }
            backgroundBt = Utils.creatBitMap(SpoilsAct.this,
                    R.drawable.logo);
            // The bitmap becomes an image location that the share dialog loads through
            // setImagePath.
            imagePath = Utils.creatImagePath(SpoilsAct.this, backgroundBt);

            oks = new OnekeyShare();
            oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

                @Override
                public void onShare(Platform platform,
                                    cn.sharesdk.framework.Platform.ShareParams paramsToShare) {
                    System.out.println(platform.getName().toString());
                    // WeChat Moments gets the share string followed by shareCt as its title, while
                    // a WeChat friend gets only the share string. Any other platform keeps the
                    // default title.
                    if ("WechatMoments".equals(platform.getName()))
                        paramsToShare.setTitle(getString(R.string.share) + shareCt);
                    if ("Wechat".equals(platform.getName()))
                        paramsToShare.setTitle(getString(R.string.share));
                }

            });

            oks.setText(shareCt);
            oks.setImagePath(imagePath);
            oks.setUrl(shareUrl);
            // Opens the share dialog over this activity with the text, image and link set above.
            oks.show(SpoilsAct.this);

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

}

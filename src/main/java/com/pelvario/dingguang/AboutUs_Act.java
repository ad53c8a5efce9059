/*
 * Shows the app's about page in a WebView. onCreate sets up the title bar, builds the page address
 * with the app version name as a query parameter, configures the WebView and loads the page only
 * when a network connection is present. An inline WebViewClient keeps followed links in the same
 * view and shows one progress dialog per load, disabling the view until the page finishes.
 * onDestroy dismisses any dialog still left.
 */
package com.pelvario.dingguang;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelvario.dingguang.base.SectActivity;
import com.pelvario.dingguang.base.util.NetWorkUtils;
import com.pelvario.dingguang.base.util.Utils;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 关于我们
 */
public class AboutUs_Act extends SectActivity {

	@ViewInject(id = R.id.about_us_webview)
	WebView aboutUsView;//关于我们网页

	@ViewInject(id = R.id.title_text)
	TextView title_textTextView;//标题

	@ViewInject(id = R.id.title_sure, click = "BtClick")
	TextView title_sureTextView;// 用于在title上填充区域,改变显示效果。

	@ViewInject(id = R.id.title_back, click = "BtClick")
	TextView title_backTextView;// 返回键

	private String url = null;//网页地址
	private ProgressDialog mProgressDialog = null;//进度条

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_us_layout);

		DGApplication.getInstance().addActivity(this);

		// The null check lets layouts without this title view pass; when present it is hidden.
		if (title_sureTextView != null) {
			title_sureTextView.setVisibility(View.GONE);
		}
		title_textTextView.setText("关于我们");

		// The version name becomes the v parameter, so each release requests a distinct address;
		// e.g. version name 2.1 gives a query of v=2.1.
		String version = Utils.getVersionName(AboutUs_Act.this);
		url = "http://www.dingguang.example/about2.html?v=" + version;
		/** 实现js效果 **/
		aboutUsView.getSettings().setJavaScriptEnabled(true);
		/** 支持访问文件 **/
		aboutUsView.getSettings().setAllowFileAccess(true);
		/** 支持设置UTF-8格式 **/
		aboutUsView.getSettings().setDefaultTextEncodingName("UTF-8");
		/** 支持 viewport **/
		aboutUsView.getSettings().setUseWideViewPort(true);
		/** 页面缩放至屏幕宽度 **/
		aboutUsView.getSettings().setLoadWithOverviewMode(true);
		/** 设置不经过缓存 **/
		aboutUsView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 如果有网络则加载网页
		if (NetWorkUtils.isNetworkConnected(AboutUs_Act.this)) {
			// Without a connection nothing is loaded and the view stays blank; this class makes no
			// later retry.
			aboutUsView.loadUrl(url);
		}
		aboutUsView.setWebChromeClient(new chromeClient());
		aboutUsView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView
				// instead of handing it elsewhere.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The null check keeps one dialog per load even if onPageStarted fires again, e.g.
				// for a redirect, before onPageFinished clears it.
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(AboutUs_Act.this,
							R.style.dilog_lucency);
					mProgressDialog.setMessage("数据加载中，请稍后。。。");
					mProgressDialog.show();
					aboutUsView.setEnabled(false);
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Clearing the field lets the next onPageStarted create a fresh dialog; the page
				// is re-enabled for touch at the same time.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
					aboutUsView.setEnabled(true);
				}
			}
		});

	}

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
		// Dismisses a dialog still showing when the activity ends mid-load, so its window does not
		// outlive the activity.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
		url = null;
		aboutUsView = null;
		title_sureTextView = null;
		title_backTextView = null;
		title_textTextView = null;
	}

	/** webview加载监听 **/
	class chromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Activity progress runs 0 to 10000 while WebView reports 0 to 100, so 50 percent
			// becomes 5000.
			setProgress(newProgress * 100);
			super.onProgressChanged(view, newProgress);

		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);

		}
	}

	/** 点击事件 **/
	public void BtClick(View v) {
		if (v == title_backTextView) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	}

	@Override
	public void onLoad() {

	}
}

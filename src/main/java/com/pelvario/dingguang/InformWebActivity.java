/*
 * Displays a system-notice web page whose address arrives in the "url" intent extra. ViewInject
 * annotations bind the title bar views and route back and sure clicks to BtClick. The
 * WebViewClient keeps link navigation inside the WebView and shows a progress dialog from page
 * start until page finish, with the WebView disabled in between. The chrome client passes load
 * progress to the activity. Analytics sessions are opened and closed in onResume and onPause, and
 * onDestroy clears and destroys the WebView.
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
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.annotation.view.ViewInject;

/** 系统公告 */
public class InformWebActivity extends SectActivity {
	/**
	 * click names the method, so taps on back and sure both reach BtClick. The sure button is
	 * hidden in onCreate.
	 */
	@ViewInject(id = R.id.title_back, click = "BtClick")
	TextView title_backTextView;
	@ViewInject(id = R.id.title_text)
	TextView title_textTextView;
	@ViewInject(id = R.id.title_sure, click = "BtClick")
	TextView title_sureTextView;
	@ViewInject(id = R.id.infrom_webview)
	WebView infrom_webview;
	private String url = "";
	private ProgressDialog mProgressDialog = null;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.informweb_layout);
		DGApplication.getInstance().addActivity(InformWebActivity.this);
		if (title_sureTextView != null) {
			title_sureTextView.setVisibility(View.GONE);
		}
		if (title_textTextView != null) {
			title_textTextView.setText("系统公告");
		}
		url = getIntent().getStringExtra("url");

		infrom_webview.getSettings().setJavaScriptEnabled(true); // 可用JS
		infrom_webview.getSettings().setAllowFileAccess(true);
		infrom_webview.getSettings().setDefaultTextEncodingName("UTF-8"); // 设置字符编码
		infrom_webview.getSettings().setUseWideViewPort(true); // /是否使用UIViewport标签设置展示方式(true表示按照UIViewport标签展示)
		infrom_webview.getSettings().setLoadWithOverviewMode(true); // 适应网页缩放大小

		infrom_webview.getSettings().setCacheMode(
				WebSettings.LOAD_NO_CACHE); // 不使用缓存
		// Without a network nothing loads, and no progress dialog appears, because the dialog is
		// created only in onPageStarted.
		if (NetWorkUtils.isNetworkConnected(this)) {
			infrom_webview.loadUrl(url);
		}
		infrom_webview.setWebChromeClient(new chromeClient());
		infrom_webview.setWebViewClient(new WebViewClient() {
			// Loading the link in the same view and returning true keeps navigation inside this
			// screen instead of handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The null check means repeated onPageStarted calls, such as redirects, reuse one
				// dialog. onPageFinished nulls it, so the next page gets a new one.
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(
							InformWebActivity.this, R.style.dilog_lucency);
					mProgressDialog.setMessage("数据加载中，请稍后。。。");
					mProgressDialog.show();
					infrom_webview.setEnabled(false);
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
					infrom_webview.setEnabled(true);
				}
			}
		});
	}

	/**
	 * Only the back view is handled; the sure view is hidden.
	 */
	public void BtClick(View view) {
		if (view == title_backTextView) {
			this.finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}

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

	/** 改变进度条 **/
	class chromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// WebView reports progress from 0 to 100, while Activity.setProgress takes 0 to 10000,
			// so 45 becomes 4500.
			InformWebActivity.this.setProgress(newProgress * 100);
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (infrom_webview != null) {
			infrom_webview.clearCache(true);
			infrom_webview.clearHistory();
			// 释放资源
			infrom_webview.destroy();
			infrom_webview = null;
		}
		// Dismisses a dialog still showing when the activity closes mid-load.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		url = null;
	}

	@Override
	public void onLoad() {

	}
}

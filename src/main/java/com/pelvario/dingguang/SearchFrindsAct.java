/*
 * Looks up other users by name or mobile number and hands any results to SreachFrindActivity. A
 * search starts from either the search button or the keyboard's Done action, and both go through
 * searchInfo, which sends the session id, the key and a page number. A reply of an empty array
 * shows a not-found message. Any other reply is passed on as the raw string, and this screen
 * closes.
 */
package com.pelvario.dingguang;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvario.dingguang.base.SectActivity;
import com.pelvario.dingguang.base.callback.HttpDataCallback;
import com.pelvario.dingguang.base.model.HttpData;
import com.pelvario.dingguang.base.util.NetWorkUtils;
import com.pelvario.dingguang.base.util.Preferences;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.annotation.view.ViewInject;

public class SearchFrindsAct extends SectActivity{

	@ViewInject(id = R.id.title_text)
	TextView title_textTextView;
	
	@ViewInject(click="BtClick",id = R.id.title_back)
	TextView title_backTextView;

	@ViewInject(click="BtClick",id = R.id.title_sure)
	TextView title_sureTextView;
	
	@ViewInject(click="BtClick",id = R.id.search_frind_button)
	Button search_frind_button;
	
	@ViewInject(id = R.id.search_frind_edittext)
	EditText search_frind_edittext;
	
	private String sid;
	
	/**
	 * Set to 1 in onCreate and never changed here, so every search asks for the first page.
	 */
	int page;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		DGApplication.getInstance().addActivity(this);
		if (null != title_textTextView) {
			title_textTextView.setText("添加好友");
		}
		if (null != title_sureTextView) {
			title_sureTextView.setVisibility(View.GONE);
		}
		setView();
		sid = Preferences.getIsSid(this);
		page = 1;
	}

	private void setView() {
		search_frind_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action starts a search; returning false leaves the event to
				// TextView's default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) { 
				        searchInfo();
				    }
				return false;
			}
		});
	}

	@Override
	public void onLoad() {
		
	}



	public void BtClick(View view) {
		if (view == title_backTextView) {
			SearchFrindsAct.this.finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}
		if (view == search_frind_button) {
			searchInfo();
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.sid = null;
	}
	
	private void searchInfo(){
		String key = search_frind_edittext.getText().toString();
		// An empty key shows a prompt; with no network nothing is sent and no message appears.
		if (null != key && !key.equals("")) {
			if (NetWorkUtils.isNetworkConnected(SearchFrindsAct.this)) {
				// page is sent as its decimal string, for example "1"; the last text argument is
				// always empty.
				HttpData.httpSearchFriend(SearchFrindsAct.this, sid, key, page+"", "",
						new HttpDataCallback<String>() {

							@Override
							public void handError(String msg) {
								showText(msg);
							}

							@Override
							public void handComp(String data) {
								if (data != null && !"".equals(data)) {
									// A reply exactly equal to "[]" means no match, while a null
									// or empty reply does nothing at all.
									if (data.equals("[]")) {
										showText("没有找到好友");
									} else {
										Intent mIntent = new Intent(SearchFrindsAct.this, SreachFrindActivity.class);
										// Results travel unparsed under the "data" extra, and this
										// screen finishes, so going back from the results skips
										// the search form.
										mIntent.putExtra("data", data);
										SearchFrindsAct.this.startActivity(mIntent);
										SearchFrindsAct.this.finish();
									}
								}
							}

						}, true);

			}
		} else {
			showText("请输入用户名或手机号");
			return;
		}
	}
}

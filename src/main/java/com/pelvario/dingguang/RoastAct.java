/*
 * Sends a free-text message typed by the user to the server, together with the stored session id,
 * and closes the screen on success. The title text is hidden. The title's confirm button acts as
 * send, and the back button just finishes with a slide animation.
 */
package com.pelvario.dingguang;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.view.Window;

import com.pelvario.dingguang.base.SectActivity;
import com.pelvario.dingguang.base.callback.HttpDataCallback;
import com.pelvario.dingguang.base.model.HttpData;
import com.pelvario.dingguang.base.util.NetWorkUtils;
import com.pelvario.dingguang.base.util.Preferences;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.annotation.view.ViewInject;

public class RoastAct extends SectActivity {

	@ViewInject(id = R.id.title_text)
	TextView title_textTextView;

	@ViewInject(click = "BtClick", id = R.id.title_back)
	TextView title_backTextView;

	@ViewInject(click = "BtClick", id = R.id.title_sure)
	TextView title_sureTextView;

	@ViewInject(id = R.id.roast_edt)
	EditText roastEditText;

	private String sid = null;

	private String mes = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_roast);
		DGApplication.getInstance().addActivity(this);
		if (null != title_textTextView) {
			title_textTextView.setVisibility(View.GONE);
		}
		// The session id is read once at creation and reused for every send.
		sid = Preferences.getIsSid(this);
	}

	@Override
	public void onLoad() {

	}

	public void BtClick(View view) {
		if (view == title_backTextView) {
			RoastAct.this.finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}
		if (view == title_sureTextView) {
			// Without a network the send does nothing; empty text shows a prompt instead of
			// calling the server.
			if (NetWorkUtils.isNetworkConnected(this)) {
				mes = roastEditText.getText().toString();
				if (null != mes && !mes.equals("")) {
						// The fourth argument is always an empty string here.
						HttpData.httpIWantSay(this, sid, mes, "",
								new HttpDataCallback<String>() {
									@Override
									public void handError(String msg) {
										RoastAct.this.showText(msg);
									}

									@Override
									public void handComp(String data) {
										// The server's reply string itself is shown to the user
										// before the screen closes.
										RoastAct.this.showText(data);
										RoastAct.this.finish();
										overridePendingTransition(
												R.anim.push_right_in,
												R.anim.push_right_out);
									}
								}, true);
				} else {
					RoastAct.this.showText("请输入你的想法");
					return;
				}
			}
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
		// Clears the bound title views and the strings; roastEditText is left as bound.
		this.title_backTextView = null;

		this.title_sureTextView = null;

		this.title_textTextView = null;

		this.sid = null;

		this.mes = null;

	}
}

package com.pelvario.dingguang;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvario.dingguang.base.SectActivity;
import com.pelvario.dingguang.base.callback.HttpDataCallback;
import com.pelvario.dingguang.base.model.HttpData;
import com.pelvario.dingguang.base.util.NetWorkUtils;
import com.pelvario.dingguang.base.util.Preferences;
import com.pelvario.dingguang.base.util.Utils;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.annotation.view.ViewInject;

public class ModifyPasswordActivity extends SectActivity {

	@ViewInject(id = R.id.title_text)
	TextView title_textTextView;
	@ViewInject(id = R.id.findformerpassword_editext)
	EditText modifoldPasswordEdit;
	@ViewInject(id = R.id.findnewpassword_editext)
	EditText modifnewPassworEdit;
	@ViewInject(id = R.id.findnewagainpassword_editext)
	EditText modifnewaginPasswordEdit;
	@ViewInject(id = R.id.modify_passwor_sure_text, click = "BtClick")
	TextView sureTextView;

	@ViewInject(id = R.id.title_back, click = "BtClick")
	TextView title_backTextView;
	@ViewInject(id = R.id.title_sure, click = "BtClick")
	TextView title_sureTextView;
	private String sid = null;
	private String mob_pwold = null;
	private String mob_pwnew = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modify_passward);
		DGApplication.getInstance().addActivity(this);
		if (title_sureTextView != null) {
			title_sureTextView.setVisibility(View.GONE);
		}
		title_textTextView.setText("修改密码");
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
		sid = null;
		mob_pwold = null;
		mob_pwnew = null;
	}

	public void BtClick(View view) {
		if (view == title_backTextView) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		if (view == sureTextView) {
			if (modifoldPasswordEdit.getText().toString() != null && !modifoldPasswordEdit.getText().toString().equals("")) {
				if (modifoldPasswordEdit.getText().toString().length() < 6) {
					showText("密码不能小于6位数");
				} else {
					if (modifnewPassworEdit.getText().toString() != null && !modifnewPassworEdit.getText().toString().equals("")) {
						if (modifnewPassworEdit.getText().toString().length() < 6) {
							showText("密码不能小于6位数");
						} else {
							if (modifnewaginPasswordEdit.getText().toString() != null && !modifnewaginPasswordEdit.getText().toString().equals("")) {
								if (!modifnewaginPasswordEdit.getText().toString().equals(modifnewPassworEdit.getText().toString())) {
									showText("你输入的新密码不一致，请重新输入");
									modifnewaginPasswordEdit.setText("");
								} else {
									sid = Preferences.getIsSid(this);
									mob_pwold=Utils.Md5(modifoldPasswordEdit.getText().toString());
									mob_pwnew=Utils.Md5(modifnewPassworEdit.getText().toString());
									modigyPassword();
								}
							} else {
								showText("请再次输入您的新密码");
							}
						}

					} else {
						showText("请输入您的新密码");
					}
				}
			} else {
				showText("请输入您的密码");
			}
		}
	}

	public void modigyPassword() {
		if (NetWorkUtils.isNetworkConnected(ModifyPasswordActivity.this)) {
			HttpData.httpModifyInfo(this, sid, "", "", "", "", "", "", mob_pwold, mob_pwnew, new HttpDataCallback<String>() {
				@Override
				public void handComp(String data) {
					showText("修改成功");
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}

				@Override
				public void handError(String msg) {
					showText(msg);
				}
			}, true);
		}
	}

	@Override
	public void onLoad() {

	}
}

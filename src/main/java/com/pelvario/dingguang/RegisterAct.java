/*
 * Drives the sign-up screen: the user enters a mobile number, requests a verification code, then
 * submits the code and a password typed twice. init collects device details, the push client id
 * and the channel once, and both server requests in BtClick and registerInfo reuse them through
 * shared fields. Input is checked locally in a fixed order before anything is sent. A successful
 * registration reply goes to saveUserInfo, which rebuilds the local user table, stores session
 * values in Preferences and returns to Loging_Act. The activity is also the FinalDb update
 * listener, so its onUpgrade is called directly to reset that table.
 */
package com.pelvario.dingguang;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelvario.dingguang.base.SectActivity;
import com.pelvario.dingguang.base.bean.UserInfoBean;
import com.pelvario.dingguang.base.callback.HttpDataCallback;
import com.pelvario.dingguang.base.model.HttpData;
import com.pelvario.dingguang.base.util.JsonUtil;
import com.pelvario.dingguang.base.util.NetWorkUtils;
import com.pelvario.dingguang.base.util.Preferences;
import com.pelvario.dingguang.base.util.TimeCount;
import com.pelvario.dingguang.base.util.Utils;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

public class RegisterAct extends SectActivity implements FinalDb.DbUpdateListener {

	@ViewInject(id = R.id.title_text)
	TextView title_textTextView;

	@ViewInject(click = "BtClick", id = R.id.title_back)
	TextView title_backTextView;

	@ViewInject(click = "BtClick", id = R.id.title_sure)
	TextView title_sureTextView;

	@ViewInject(id = R.id.registernumber_et)
	EditText registernumber_etEditText;

	@ViewInject(id = R.id.registercode_et)
	EditText registercode_etEditText;

	@ViewInject(id = R.id.registerpassword_et)
	EditText registerpassword_etEditText;

	@ViewInject(id = R.id.registerpassword_agin_et)
	EditText registerpassword_agin_etEditText;

	@ViewInject(click = "BtClick", id = R.id.register_sure)
	TextView sureTextView;

	@ViewInject(click = "BtClick", id = R.id.msg_code_tv)
	TextView msg_code_tvTextView;

	/**
	 * Created in init with 60000, 1000 and the code button, and started only after a code request
	 * succeeds.
	 */
	private TimeCount time = null;

	/**
	 * Overwritten from the number field before each code request and each submit; registerInfo
	 * stores the string2Json result, while the code request stores the raw text.
	 */
	private String mobile = null;

	/**
	 * Holds the Md5 of the password field once registerInfo has run; before that it is null, and
	 * the code request sends whatever value it holds at that moment.
	 */
	private String mobile_passwd = null;

	private String igetui_cid = null;

	private String mac = null;

	private String brand = null;

	private String model = null;

	private String os = null;

	private String ostype = null;

	private String app_ver = null;

	ApplicationInfo appInfo;

	private UserInfoBean mUserInfoBean = null;

	/**
	 * Read from the UMENG_CHANNEL manifest meta-data entry and sent with both server requests.
	 */
	private String channelId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		DGApplication.getInstance().addActivity(this);
		if (null != title_textTextView) {
			title_textTextView.setText("叮咣注册");
		}
		if (null != title_sureTextView) {
			title_sureTextView.setVisibility(View.GONE);
		}

		init();
	}

	public void init() {
		// Device and client details are collected once here and sent unchanged with every request;
		// ostype is always the string "1".
		this.igetui_cid = Preferences.getClientID(this);
		this.mac = Utils.getLocalMacAddress(this);
		this.brand = Utils.getBrand();
		this.model = Utils.getMODEL();
		this.os = Utils.getRelease();
		this.ostype = "1";
		this.app_ver = Utils.getVersionName(this);
		time = new TimeCount(60000, 1000, msg_code_tvTextView);
		try {
			appInfo = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The metaData bundle is filled only because the lookup above passed GET_META_DATA.
		this.channelId = appInfo.metaData.getString("UMENG_CHANNEL");

		registernumber_etEditText
				.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// Live prefix check while typing. With one character only "1" is accepted,
						// and with two characters only 13, 14, 15, 17 or 18; typing "12" shows the
						// format error as soon as the second digit arrives. Longer input is not
						// rechecked here.
						if (s.toString().length() == 1) {
							if (!s.toString().equals("1")) {
								showText("手机号码格式有误");
							}
						}
						if (s.toString().length() == 2) {
							if (!s.toString().equals("13")
									&& !s.toString().equals("15")
									&& !s.toString().equals("18")
									&& !s.toString().equals("14")
									&& !s.toString().equals("17")) {
								showText("手机号码格式有误");
							}
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Reports a valid number only when the whole text passes
						// Utils.isMobileNOs, independent of the prefix checks above.
						if (Utils.isMobileNOs(s.toString())) {
							showText("手机号码格式正确");
						}
					}
				});
	}

	/**
	 * Click handler named in the ViewInject annotations; it compares the clicked view with the
	 * bound fields to pick the action.
	 */
	public void BtClick(View view) {
		if (view == title_backTextView) {
			// Title back goes to Loging_Act explicitly and finishes this screen, with the same
			// slide animation as the hardware back key.
			RegisterAct.this.startActivity(new Intent(RegisterAct.this,
					Loging_Act.class));
			RegisterAct.this.finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		if (view == sureTextView) {
			registerInfo();
		}
		if (view == msg_code_tvTextView) {
			// The code request needs only a non-empty number: unlike registerInfo it does not
			// check the format, and with no network nothing happens.
			mobile = registernumber_etEditText.getText().toString();
			if (null != mobile && !mobile.equals("")) {
				if (NetWorkUtils.isNetworkConnected(this)) {
					// Same endpoint as registration, but the fourth argument is "3" instead of "1"
					// and the verification code slot is null.
					HttpData.httpIndexLogin(RegisterAct.this, "1", mobile,
							mobile_passwd, "3", null, null, null, null, null,
							igetui_cid, mac, brand, model, os, ostype,
							app_ver, channelId, null,
							new HttpDataCallback<String>() {

								@Override
								public void handError(String msg) {
									showText(msg);
								}

								@Override
								public void handComp(String data) {
									// The countdown is started only on a successful reply, so a
									// failed request never starts it.
									time.start();
								}

							}, true);

				}

			} else {
				RegisterAct.this.showText("请输入您的手机号");
				return;
			}
		}
	}

	public void registerInfo() {
		// Checks run in a fixed order and only the first failure is shown: number present, number
		// format, code present, password present, confirmation present, passwords equal, password
		// length. The password is hashed before validation, so both requests send the Md5 value
		// rather than the typed text.
		mobile = JsonUtil.string2Json(registernumber_etEditText.getText()
				.toString());
		mobile_passwd = Utils.Md5(registerpassword_etEditText.getText()
				.toString());
		if (null != mobile && !mobile.equals("")) {
			if (!Utils.isMobileNOs(mobile)) {
				RegisterAct.this.showText("您的手机号格式有误");
			} else if (null != registercode_etEditText.getText().toString()
					&& !registercode_etEditText.getText().toString().equals("")) {
				if (null != mobile_passwd && !mobile_passwd.equals("")) {
					if (null != registerpassword_agin_etEditText.getText()
							.toString()
							&& !registerpassword_agin_etEditText.getText()
									.toString().equals("")) {
						// Equality and length are tested on the raw field text, not on the hash. A
						// five-character password such as "abc12" passes the match test and is
						// then rejected by the length rule.
						if (!registerpassword_etEditText.getText()
								.toString().equals(
										registerpassword_agin_etEditText
												.getText().toString())) {
							RegisterAct.this.showText("您两次输入的密码不一致，请重新输入");
						} else if (registerpassword_etEditText.getText()
								.toString().length() < 6) {
							RegisterAct.this.showText("密码不能小于6位数");
						} else {
							// With no network the submit does nothing and shows no message.
							if (NetWorkUtils.isNetworkConnected(this)) {
								HttpData
										.httpIndexLogin(
												RegisterAct.this,
												"1",
												mobile,
												mobile_passwd,
												"1",
												null,
												null,
												null,
												null,
												null,
												igetui_cid,
												mac,
												brand,
												model,
												os,
												ostype,
												app_ver,
												channelId,
												registercode_etEditText.getText().toString(),
												new HttpDataCallback<String>() {

													@Override
													public void handComp(
															String data) {
														// The registration reply is handed to saveUserInfo,
														// which also finishes this activity.
														saveUserInfo(data);
													}

													@Override
													public void handError(
															String msg) {
														showText(msg);
													}

												}, true);
							}
						}

					} else {
						RegisterAct.this.showText("请再次输入你的密码");
					}
				} else {
					RegisterAct.this.showText("密码不能为空，请重新输入");
				}
			} else {
				RegisterAct.this.showText("请输入效验码");
			}
		} else {
			RegisterAct.this.showText("请输入您的手机号");
		}
	}

	public void saveUserInfo(String data) {
		// A null or empty reply is ignored, and the user stays on this screen.
		if (data != null && !"".equals(data)) {
			SQLiteDatabase db = laneBase.dbGet();
			// Drops and recreates the user table before dbSave runs, so rows from an earlier
			// account are cleared first.
			onUpgrade(db, 0, 0);
			mUserInfoBean = JSON.parseObject(data.trim(), UserInfoBean.class);
			Preferences.setIsSid(this, mUserInfoBean.getSid());
			Preferences.setIsUid(this, mUserInfoBean.getUid());
			Preferences.setIsNm(this, mUserInfoBean.getNickname());
			Preferences.setIsUf(this, mUserInfoBean.getUrlface());
			Preferences.setIsUsertype(this, mUserInfoBean.getUsertype());
			// The logged-in flag is set only after sid, uid, nickname, face URL and user type have
			// been stored.
			Preferences.setIsLogin(this, "1");
			dbSave(mUserInfoBean);
			RegisterAct.this.startActivity(new Intent(RegisterAct.this,
					Loging_Act.class));
			RegisterAct.this.finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	}

	@Override
	public void onLoad() {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The UserInfoBean table is dropped and recreated, not migrated. The version arguments are
		// ignored, which is why saveUserInfo can pass 0 and 0.
		db.execSQL("DROP TABLE IF EXISTS com_pelvario_dingguang_base_bean_UserInfoBean");
		db.execSQL("CREATE TABLE IF NOT EXISTS com_pelvario_dingguang_base_bean_UserInfoBean"
				+ "(_id INTEGER PRIMARY KEY,uid TEXT,sid TEXT,sex TEXT,usertype TEXT,condays TEXT,nickname TEXT,urlface TEXT)");
	}

	/** 返回键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled; repeat events from a held key are skipped, so
		// Loging_Act is not started again and again.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			try {
				startActivity(Loging_Act.class);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Every key, including the handled back press, is reported as not consumed.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking: this onResume call is paired with the onPause call below.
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
		// Drops references to the timer, the collected strings and the parsed user; the bound
		// EditText and TextView fields are left as they are.
		this.time = null;

		this.mobile = null;

		this.mobile_passwd = null;

		this.igetui_cid = null;

		this.mac = null;

		this.brand = null;

		this.model = null;

		this.os = null;

		this.mUserInfoBean = null;

		this.channelId = null;

		if (appInfo != null) {
			appInfo = null;
		}

	}
}

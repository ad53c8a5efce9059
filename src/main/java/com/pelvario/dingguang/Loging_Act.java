/*
 * Login screen offering phone-plus-password login or WeChat login through ShareSDK, with both
 * paths sending the same server request. onCreate sends first-run users to WelComeAct and
 * already-logged-in users to Main_Act. init wires the clicks, starts the push client, and gathers
 * device details plus the channel from manifest metadata. Each login path fills the shared
 * credential fields and posts message 1 to mHandler, which calls loginInfo. The server reply goes
 * to saveUserInfo, which stores session values in Preferences, rebuilds the user table through
 * onUpgrade, saves the bean and opens Main_Act. The back key must be pressed twice within two
 * seconds to exit.
 */
package com.pelvario.dingguang;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.igexin.sdk.PushManager;
import com.pelvario.dingguang.base.SectActivity;
import com.pelvario.dingguang.base.bean.UserInfoBean;
import com.pelvario.dingguang.base.callback.HttpDataCallback;
import com.pelvario.dingguang.base.model.HttpData;
import com.pelvario.dingguang.base.util.NetWorkUtils;
import com.pelvario.dingguang.base.util.Preferences;
import com.pelvario.dingguang.base.util.Utils;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Implements DbUpdateListener so that saveUserInfo can call onUpgrade directly to reset the user
 * table.
 */
public class Loging_Act extends SectActivity implements View.OnClickListener, FinalDb.DbUpdateListener{
	
	@ViewInject(id=R.id.login_phone_number_et)
	EditText loginPhoneNumberEt;
	
	@ViewInject(id=R.id.login_password_et)
	EditText loginPasswordEt;
	
	@ViewInject(id=R.id.login_bt)
	TextView loginButton;
	
	@ViewInject(id=R.id.login_wechat_bt)
	TextView loginWeChatBt;
	
	@ViewInject(id=R.id.register_bt)
	TextView registerBt;
	
	@ViewInject(id=R.id.find_password_bt)
	TextView findPasswordBt;
	
	@ViewInject(id=R.id.login_progress)
	ProgressBar loginProgress;
	
	/**
	 * Package info with meta-data, filled in init and used only to read the channel value.
	 */
	ApplicationInfo appInfo;
	
	private String mobile=null;
	private String mobile_passwd =null;
	private String igetui_cid=null;
	private String mac=null;
	private String brand=null;
	private String model=null;
	private String os=null;
	private String app_ver=null;
	private String wx_id=null;
	private String usr_name=null;
	private String usr_picb=null;
	private String usr_sex=null;
	/**
	 * "1" for phone login, "2" for WeChat login. It is set together with the other credential
	 * fields before message 1 is posted.
	 */
	private String login_type=null;
	private String uid=null;
	private UserInfoBean mUserInfoBean=null;
	/**
	 * True during the two-second window after the first back press.
	 */
	private boolean isExit = false;
	private String channelId=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DGApplication.getInstance().addActivity(this);
		MobclickAgent.updateOnlineConfig(this);
		AnalyticsConfig.enableEncrypt(true);
		// On first launch, the first-run flags are set and WelComeAct is started on top of this
		// screen.
		if (!super.isfirst()) {
			Preferences.setIsLoginFirst(Loging_Act.this, "1");
			Preferences.setIsLoginFirstNoData(Loging_Act.this, "1");
			startActivity(new Intent(Loging_Act.this,WelComeAct.class));
		}
		// "1" is written by saveUserInfo after a successful login, so later launches go straight
		// to Main_Act.
		if (Preferences.getIsLogin(Loging_Act.this).equals("1")) {
			startActivity(Main_Act.class);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		setContentView(R.layout.activity_loging_);
		init();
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
		if (mac!=null) {
			mac=null;
		}
		if (loginProgress!=null) {
			loginProgress.setVisibility(View.GONE);
			loginProgress=null;
		}
		igetui_cid=null;
		mobile=null;
		mobile_passwd=null;
		brand=null;
		model=null;
		os=null;
		app_ver=null;
		wx_id=null;
		usr_name=null;
		usr_picb=null;
		usr_sex=null;
		login_type=null;
		uid=null;
		mUserInfoBean=null;
		channelId=null;
		if (appInfo!=null) {
			appInfo=null;
		}
	}

	@Override
	public void onLoad() {
		
	}
	public void init(){
		loginButton.setOnClickListener(this);
		loginWeChatBt.setOnClickListener(this);
		findPasswordBt.setOnClickListener(this);
		registerBt.setOnClickListener(this);
		PushManager.getInstance().initialize(
				this.getApplicationContext());
        // These device details are collected once here and sent with every login request.
        mac=Utils.getLocalMacAddress(this);
        brand=Utils.getBrand();
        model=Utils.getMODEL();
        os=Utils.getRelease();
        app_ver=Utils.getVersionName(this);
        try {
			appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        // The channel comes from the UMENG_CHANNEL meta-data entry in the manifest.
        channelId=appInfo.metaData.getString("UMENG_CHANNEL");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_bt://登录
			// The checks run in order and the first failure shows its message: phone not empty,
			// phone format valid per Utils.isMobileNOs, password not empty, password at least 6
			// characters, network available. With no network, nothing is shown.
			if (loginPhoneNumberEt.getText().toString()!=null&&!loginPhoneNumberEt.getText().toString().equals("")) {//判断用户输入的手机号是否为空
				if(Utils.isMobileNOs(loginPhoneNumberEt.getText().toString())){//判断手机号格式
					if (loginPasswordEt.getText().toString()!=null&&!loginPasswordEt.getText().toString().equals("")) {//判断密码是否为空
						if (loginPasswordEt.getText().toString().length()>=6) {//判断密码长度
							if (NetWorkUtils.isNetworkConnected(Loging_Act.this)) {//判断网络
								// The WeChat fields are blanked so that values left by an earlier
								// WeChat attempt are not sent with a phone login.
								wx_id="";
								usr_name="";
								usr_picb="";
								usr_sex="";
								login_type="1";
								mobile=loginPhoneNumberEt.getText().toString();
								// Only the MD5 hash of the password is kept and sent.
								mobile_passwd=Utils.Md5(loginPasswordEt.getText().toString());
								// Posting to mHandler runs loginInfo from handleMessage on the
								// thread that owns the handler, which is the same route the WeChat
								// callbacks use.
								Message msg= new Message();
								msg.what=1;
								mHandler.sendMessage(msg);
							}
						}else{
							showText("密码不能小于6位数");
						}
					}else{
						showText("请输入密码");
					}
				}else{
					showText("您输入的手机号不正确");
				}
			}else{
				showText("请输入手机号");
			}
			break;
		case R.id.find_password_bt://找回密码
			
			startActivity(FindPassWordAct.class);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
			break;
		case R.id.register_bt://跳转到注册
			
			startActivity(RegisterAct.class);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
			break;
		case R.id.login_wechat_bt://微信登录
			try {
				if (NetWorkUtils.isNetworkConnected(Loging_Act.this)) {//判断网络
					ShareSDK.initSDK(this);
					Platform weChatPlatform = ShareSDK.getPlatform(this, Wechat.NAME);
					if (weChatPlatform.isClientValid()==true) {
						if (loginProgress!=null) {
							loginProgress.setVisibility(View.VISIBLE);
						}
						weChatPlatform.SSOSetting(false);
						weChatPlatform.showUser(null);
						// Each callback reports through mHandler instead of touching views itself.
						// Error and cancel post message 0; completion posts message 1.
						weChatPlatform.setPlatformActionListener(new PlatformActionListener() {
							
							@Override
							public void onError(Platform platform, int action, Throwable throwable) {
								Message msg= new Message();
								msg.what=0;
								mHandler.sendMessage(msg);
							}
							
							@Override
							public void onComplete(Platform platform, int action,
									HashMap<String, Object> res) {
								
								mobile="";
								mobile_passwd="";
								// The WeChat result map supplies unionid, nickname, headimgurl and
								// sex. The phone fields are blanked instead.
								wx_id=res.get("unionid").toString();
								usr_name=res.get("nickname").toString();
								usr_picb=res.get("headimgurl").toString();
								usr_sex=res.get("sex").toString();
								login_type="2";
								Message msg= new Message();
								msg.what=1;
								mHandler.sendMessage(msg);
							}
							
							@Override
							public void onCancel(Platform platform, int action) {
								Message msg= new Message();
								msg.what=0;
								mHandler.sendMessage(msg);
							}
						});
					}else{
						showText("检测到您未安装微信客户端，请下载微信再登录");
					}
				}
			} catch (Exception e) {
				// Any exception while starting WeChat login is treated as a login failure.
				mHandler.sendEmptyMessage(0);
			}
			break;
		}
	}
	@SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0://登录失败
				// The failure toast is shown only while loginProgress still exists, since
				// onDestroy clears it.
				if (loginProgress!=null) {
					loginProgress.setVisibility(View.GONE);
					showText("登录失败，请重新登录");
				}
				break;
			case 1://提交登录请求
				if (loginProgress!=null) {
					loginProgress.setVisibility(View.GONE);
				}
				loginInfo();
				break;
			}
		}
	};
	
	public void loginInfo(){
		// The push client id is read at send time, not in init, so the latest stored value is
		// used.
		igetui_cid = Preferences.getClientID(Loging_Act.this);
		HttpData.httpIndexLogin(Loging_Act.this, login_type, mobile, mobile_passwd, "", wx_id, uid,
				usr_name, usr_picb, usr_sex, igetui_cid, mac, brand, model, os, "1", app_ver, channelId, "",
				new HttpDataCallback<String>() {

					@Override
					public void handError(String msg) {
						showText(msg);
					}

					@Override
					public void handComp(String data) {
						if (data!=null&&!"".equals(data)) {
							saveUserInfo(data);
						}
					}
				},true);
	}
	
	public void saveUserInfo(String data){
		if (data!=null&&!"".equals(data)) {
			// onUpgrade ignores the version numbers passed in. Calling it drops and recreates the
			// user table, so dbSave writes into an empty table.
			SQLiteDatabase db= laneBase.dbGet();
			onUpgrade(db,0,0);
			mUserInfoBean=JSON.parseObject(data.trim(),UserInfoBean.class);
			// sid and uid stored here are what other screens read back from Preferences, for
			// example InviteFriendAct via getIsSid.
			Preferences.setIsSid(Loging_Act.this,mUserInfoBean.getSid());
			Preferences.setIsUid(Loging_Act.this,mUserInfoBean.getUid());
			Preferences.setIsNm(Loging_Act.this,mUserInfoBean.getNickname());
			Preferences.setIsUf(Loging_Act.this,mUserInfoBean.getUrlface());
			Preferences.setIsUsertype(Loging_Act.this, mUserInfoBean.getUsertype());
			Preferences.setIsLogin(Loging_Act.this, "1");
			dbSave(mUserInfoBean);
			startActivity(Main_Act.class);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means that holding the key down counts as one press, not several.
		if (keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount() == 0) {
			exitBy2Click();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 双击退出程序
	 */
	private void exitBy2Click() {
		final Timer tExit;
		try {
			// The first press sets isExit and schedules a reset after 2000 ms. A second press
			// before then calls DGApplication.exit(). Once the timer has run, the next press
			// starts the window over.
			if (isExit == false) {
				isExit = true; 
				Toast.makeText(Loging_Act.this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
				tExit = new Timer();
				tExit.schedule(new TimerTask() {
					@Override
					public void run() {
						isExit = false;
						// The timer cancels itself after its single run, so its thread does not
						// linger.
						tExit.cancel();
					}
				}, 2000);

			} else {
				DGApplication.exit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The table name and columns follow the layout used for UserInfoBean. Dropping it first
		// clears every previously saved user.
		db.execSQL("DROP TABLE IF EXISTS com_pelvario_dingguang_base_bean_UserInfoBean");
		db.execSQL("CREATE TABLE IF NOT EXISTS com_pelvario_dingguang_base_bean_UserInfoBean(_id INTEGER PRIMARY KEY,uid TEXT,sid TEXT,sex TEXT,usertype TEXT,condays TEXT,nickname TEXT,urlface TEXT)");
	}
}

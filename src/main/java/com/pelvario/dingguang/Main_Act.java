/*
 * Hosts the main screen: two tab fragments share one frame layout and are shown or hidden, and a
 * third tab opens a separate release screen. On creation it registers a receiver that closes the
 * screen on a "notify" broadcast, opens the local database, shows the home tab and asks the server
 * for the newest version. A version that differs either downloads at once (forced) or after the
 * user agrees. A background thread checks the downloaded file's package and signature and posts
 * the result to the main-thread handler. On success it clears stored login data, starts the
 * installer and ends the process.
 */
package com.pelvario.dingguang;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.igexin.sdk.PushManager;
import com.pelvario.dingguang.base.callback.HttpDataCallback;
import com.pelvario.dingguang.base.db.DB_Inst;
import com.pelvario.dingguang.base.model.HttpData;
import com.pelvario.dingguang.base.util.DownLoadUtils;
import com.pelvario.dingguang.base.util.NetWorkUtils;
import com.pelvario.dingguang.base.util.Preferences;
import com.pelvario.dingguang.base.util.Utils;
import com.pelvario.dingguang.base.view.CommonProgressDialog;
import com.pelvario.dingguang.base.view.Dialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalDb;

import org.json.JSONException;
import org.json.JSONObject;

public class Main_Act extends FragmentActivity implements
		View.OnClickListener, FinalDb.DbUpdateListener {

	private Fragment homeFragment;// 主页Fragment
	private Fragment mycenterFragment;// 个人中心Fragment

	private TextView homeTabTextView;
	private TextView releaseTabTextView;
	private TextView myCenterTabTextView;
	/**
	 * Message codes Downrun posts and the handler switches on; any other code is ignored.
	 */
	public static final int DOWNLOAD_ERROR = 6;
	public static final int DOWNLOAD_SUCCESS = 7;
	/**
	 * Set by the first back press and cleared by the timer 2000 ms later; a press while it is true
	 * exits.
	 */
	private boolean isExit = false;
	/**
	 * Running version name, compared with the server's "ver" by plain string equality.
	 */
	private String appver = null;
	private Downrun down;
	private Thread thread = null;
	/**
	 * Progress dialog handed to DownLoadUtils.download; it must be assigned before the worker
	 * thread starts, because Downrun.run reads this field.
	 */
	private CommonProgressDialog mDialog;
	private DB_Inst laneBase;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint({ "HandlerLeak", "ShowToast" })
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_SUCCESS:
				File file = (File) msg.obj;
				installApk(file);
				break;
			case DOWNLOAD_ERROR:
				Toast.makeText(getApplicationContext(), "更新失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		DGApplication.getInstance().addActivity(this);
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("notify");
		// Registered here and unregistered in onDestroy.
		registerReceiver(mMessageReciver, intentfilter);
		appver = Utils.getVersionName(Main_Act.this);
		laneBase = DB_Inst.create(getApplication());

		initView();

		initEvent();

		// Must follow initView, because setSecet sets the tab views' backgrounds.
		setSecet(0);
		getNewVersion();
	}

	public void initView() {

		homeTabTextView = (TextView) findViewById(R.id.home_tab_text);
		releaseTabTextView = (TextView) findViewById(R.id.release_tab_text);
		myCenterTabTextView = (TextView) findViewById(R.id.mycenter_tab_text);

	}

	public void initEvent() {
		releaseTabTextView.setOnClickListener(this);
		homeTabTextView.setOnClickListener(this);
		myCenterTabTextView.setOnClickListener(this);
	}

	@SuppressLint("Recycle")
	public void setSecet(int tabIndex) {
		try {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction mTransaction = fm.beginTransaction();

			/**
			 * 先隐藏所有的Fragment
			 */
			hideFragment(mTransaction);

			switch (tabIndex) {
			case 0:// 首页
				// A fragment is added on its first visit and only shown afterwards, so its state
				// survives tab switches.
				if (homeFragment == null) {
					homeFragment = new HomeFragment();
					mTransaction.add(R.id.dingguang_framelayout,
							homeFragment);
				} else {
					mTransaction.show(homeFragment);
				}
				homeTabTextView.setBackgroundResource(R.drawable.tab_home_down);
				myCenterTabTextView.setBackgroundResource(R.drawable.tab_me_up);
				break;
			case 2:// 个人中心
				if (mycenterFragment == null) {
					mycenterFragment = new MyCenterFragment();
					mTransaction.add(R.id.dingguang_framelayout,
							mycenterFragment);
				} else {
					mTransaction.show(mycenterFragment);
				}
				homeTabTextView.setBackgroundResource(R.drawable.tab_home_up);
				myCenterTabTextView
						.setBackgroundResource(R.drawable.tab_me_down);
				break;
			default:
				break;
			}
			mTransaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * @函数功能: 隐藏Fragment
	 */
	private void hideFragment(FragmentTransaction mTransaction) {
		// Only fragments already created can be hidden; an unvisited tab is still null.
		if (homeFragment != null) {
			mTransaction.hide(homeFragment);
		}
		if (mycenterFragment != null) {
			mTransaction.hide(mycenterFragment);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The release tab opens another activity instead of switching fragments, so the current
		// tab stays selected.
		case R.id.release_tab_text:
			startActivity(new Intent(Main_Act.this, ReleaseActivity.class));
			overridePendingTransition(R.anim.push_bottom_in,
					R.anim.push_bottom_out);

			break;
		case R.id.home_tab_text:
			setSecet(0);
			break;
		case R.id.mycenter_tab_text:
			// A stored flag of "1" is turned into "0" on the first visit to my center.
			if (Preferences.getIsLoginFirst(Main_Act.this).equals("1")) {
				Preferences.setIsLoginFirst(Main_Act.this, "0");
			}
			setSecet(2);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of zero ignores auto-repeat from a held key. Returning true consumes
		// back, so the default finish does not happen.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			exitBy2Click(); // 调用双击退出函数
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 双击退出函数
	 */
	private void exitBy2Click() {
		try {
			// Example: a press at 0 s arms exit and shows the toast, and a press at 1.5 s exits. A
			// press at 2.5 s counts as a new first press.
			if (!isExit) {
				isExit = true; // 准备退出
				Toast.makeText(Main_Act.this, "再按一次退出应用", Toast.LENGTH_SHORT)
						.show();
				Timer tExit = new Timer();
				// The task runs on the Timer's own thread, and cancel ends that thread.
				tExit.schedule(new TimerTask() {
					@Override
					public void run() {
						isExit = false; // 取消退出
						tExit.cancel(); // 结束计时线程
					}
				}, 2000); // 2秒后取消退出状态
			} else {
				DGApplication.exit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getNewVersion() {
		// Without a network the check is skipped silently; server errors are ignored too.
		if (NetWorkUtils.isNetworkConnected(this)) {
			HttpData.httpGetNewVersion(Main_Act.this,
					Preferences.getIsSid(Main_Act.this), "1", appver,
					new HttpDataCallback<String>() {
						@Override
						public void handError(String msg) {
						}

						@Override
						public void handComp(String data) {
							// Null or empty replies are ignored. A reply missing any of the four
							// keys throws JSONException, which is caught, so no update happens.
							if (data != null && !"".equals(data)) {
								try {
									JSONObject jb = new JSONObject(data.trim());
									String ver = jb.getString("ver");
									String mes = jb.getString("mes");
									final String uri = jb.getString("uri");
									String  forceupdate = jb.getString("forceupdate");
									// Any difference triggers an update, not only a newer version.
									// For example, server "2.0" against app "2.1" still updates.
									if (!ver.equals(appver)) {
										// Forced update "1" skips the dialog and downloads at once
										// behind a non-cancellable progress dialog. If storage is
										// not mounted, nothing happens and no message is shown.
										if (forceupdate.equals("1")) {
											if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
												mDialog = new CommonProgressDialog(
														Main_Act.this);
												mDialog.setCancelable(false);
												mDialog.show();
												down = new Downrun(uri);
												thread = new Thread(down);
												thread.start();
											}
										}else {
											showUpdateDialog(uri,mes);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}, true);
		}
	}

	protected void showUpdateDialog(final String url, final String msg) {
		final Dialog dialog = new Dialog(this);
		dialog.setupgrade_content(msg);
		dialog.setPositiveButton("在线升级", new View.OnClickListener() {
			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				// Without mounted storage, a toast is shown and the dialog stays open.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					dialog.dismiss();
					mDialog = new CommonProgressDialog(Main_Act.this);
					mDialog.setCancelable(false);
					mDialog.show();
					down = new Downrun(url);
					thread = new Thread(down);
					thread.start();
				} else {
					Toast.makeText(getApplicationContext(), "检查sd卡状态", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		dialog.setNegativeButton("下次再说", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Runs off the main thread and saves the file in the root of external storage, under the name
	 * DownLoadUtils derives from the URL.
	 */
	class Downrun implements Runnable {
		String url = "";

		public Downrun(String uri) {
			url = uri;
		}

		@Override
		public void run() {
			String savedPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/"
					+ DownLoadUtils.getFileName(url);
			File file = DownLoadUtils.download(url, savedPath, mDialog);
			// A null file counts as failure. A downloaded file that fails the signature check is
			// deleted and reported as an error as well.
			if (file != null && !hasOwnSignature(file)) {
				file.delete();
				file = null;
			}
			Message msg = Message.obtain();
			if (file == null) {
				msg.what = DOWNLOAD_ERROR;
			} else {
				msg.what = DOWNLOAD_SUCCESS;
				msg.obj = file;
			}
			handler.sendMessage(msg);
			mDialog.dismiss();
		}
	}

	/**
	 * Returns true only if the archive parses, has at least one signature, carries this app's
	 * package name, and its signature array equals the installed one element by element. Any
	 * exception yields false.
	 */
	private boolean hasOwnSignature(File file) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo own = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, own.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Builds the installer intent first, then clears local user state inside one try. A failure
	 * there skips the remaining cleanup but still launches the installer and ends the process.
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");

		try {
			SQLiteDatabase db = laneBase.dbGet();
			// Reuses the upgrade callback to drop the cached user table; both version arguments
			// are ignored.
			onUpgrade(db, 0, 0);

			PushManager.getInstance().stopService(Main_Act.this);

			ShareSDK.initSDK(this);
			Platform wechat = ShareSDK
					.getPlatform(this, Wechat.NAME);
			// Removes the stored WeChat authorization, so the next login starts fresh.
			wechat.removeAccount();

			Preferences.removeClientID(Main_Act.this);
			Preferences.removeIsLogin(Main_Act.this);
			Preferences.removeIsSid(Main_Act.this);
			Preferences.removeIsUid(Main_Act.this);
			Preferences.removeIsNm(Main_Act.this);
			Preferences.removeIsUf(Main_Act.this);
			Preferences.removeIsUsertype(Main_Act.this);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Repeated outside the try, so push stops even if earlier cleanup threw.
		PushManager.getInstance().stopService(getApplicationContext());
		startActivity(intent);
		DGApplication.exit();
		android.os.Process.killProcess(android.os.Process.myPid());
		finish();
	}

	/**
	 * 收到notify广播时关闭页面
	 */
	private BroadcastReceiver mMessageReciver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any "notify" broadcast closes this screen.
			if (intent.getAction().equals("notify")) {
				finish();
			}
		}
	};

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
		if (mMessageReciver != null) {
			// Pairs with the registration in onCreate.
			unregisterReceiver(mMessageReciver);
		}
		if (homeFragment != null) {
			homeFragment = null;
		}
		if (mycenterFragment != null) {
			mycenterFragment = null;
		}
		// A progress dialog still showing is dismissed before the window goes away.
		if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
		appver =null;
		super.onDestroy();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			db.execSQL("DROP TABLE IF EXISTS com_pelvario_dingguang_base_bean_UserInfoBean");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}

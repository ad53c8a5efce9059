/*
 * Settings screen. The title bar hides its confirm button. The menu rows open the RoastAct,
 * AboutUs_Act, ModifyBasicDataActivity and ModifyPasswordActivity screens. A switch turns push
 * messages on or off at the server, and an exit row logs out. The switch is seeded from the
 * "notify" extra, and each change goes through onCheckedChanged to setNotify, which sends the sid
 * read from Preferences in onCreate. Logging out calls the server first. loginOut then clears
 * local state in order: the user table, the push service, the WeChat login and the stored
 * preferences, before opening the login screen and closing this one.
 */
package com.pelvario.dingguang;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.igexin.sdk.PushManager;
import com.pelvario.dingguang.base.SectActivity;
import com.pelvario.dingguang.base.callback.HttpDataCallback;
import com.pelvario.dingguang.base.model.HttpData;
import com.pelvario.dingguang.base.util.NetWorkUtils;
import com.pelvario.dingguang.base.util.Preferences;
import com.pelvario.dingguang.base.view.UISwitchButton;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 设置界面
 */
public class SettingAct extends SectActivity implements
        CompoundButton.OnCheckedChangeListener, FinalDb.DbUpdateListener {

    /**
     * click = "BtClick" makes the view-injection library send taps on this view to BtClick by
     * name. Views without it, like the title text, get no click handling.
     */
    @ViewInject(id = R.id.title_back, click = "BtClick")
    TextView title_backTextView;

    @ViewInject(id = R.id.title_text)
    TextView title_textTextView;

    @ViewInject(id = R.id.title_sure, click = "BtClick")
    TextView title_sureTextView;

    @ViewInject(id = R.id.set_roast_tv, click = "BtClick")
    TextView set_roast_tv;

    @ViewInject(id = R.id.set_about_us_tv, click = "BtClick")
    TextView set_about_us_tv;

    @ViewInject(id = R.id.set_modified_data_tv, click = "BtClick")
    TextView set_modified_data_tv;

    @ViewInject(id = R.id.set_modified_password_tv, click = "BtClick")
    TextView set_modified_password_tv;

    @ViewInject(id = R.id.setting_exit_tv, click = "BtClick")
    TextView setting_exit_tv;

    /**
     * Injection only binds the view. onCreate attaches this activity as its checked-change
     * listener.
     */
    @ViewInject(id = R.id.setting_switch)
    UISwitchButton setting_switch;

    /**
     * Session id read once in onCreate and sent with the push-setting request. It is cleared in
     * onDestroy.
     */
    private String sid = null;
    /**
     * Push setting as "1" (on) or "0" (off). It holds the intent extra until the switch changes,
     * then the last value chosen.
     */
    private String notify = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android throws if a window feature is
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 爲窗體設置沒有状态的风格
        setContentView(R.layout.activity_setting);
        DGApplication.getInstance().addActivity(this);
        if (title_sureTextView != null) {
            title_sureTextView.setVisibility(View.GONE);
        }
        if (title_textTextView != null) {
            title_textTextView.setText("设置");
        }

        // 设置开关
        setting_switch.setOnCheckedChangeListener(this);
        // sid is read before the switch is seeded from the extra, so any setNotify from here on
        // already has it.
        sid = Preferences.getIsSid(SettingAct.this);
        notify = getIntent().getStringExtra("notify");
        // Only "1" checks the switch and any other value unchecks it. A missing extra leaves the
        // switch in its layout state.
        if (notify != null) {
            if (notify.equals("1")) {
                setting_switch.setChecked(true);
            } else {
                setting_switch.setChecked(false);
            }
        }
    }

    /**
     * 点击事件
     *
     * @param view View
     */
    public void BtClick(View view) {
        // 返回上一个Activity
        if (view == title_backTextView) {
            finish();
            // The right-side slide plays as this screen closes. The menu rows below use the
            // left-side slide when opening.
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }

        // Each menu row colours itself title_color and the other three rows black, so the row last
        // tapped stays marked when the user returns here.
        if (view == set_roast_tv) {
            startActivity(RoastAct.class);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            set_roast_tv.setTextColor(getResources().getColor(R.color.title_color));
            set_about_us_tv.setTextColor(Color.BLACK);
            set_modified_data_tv.setTextColor(Color.BLACK);
            set_modified_password_tv.setTextColor(Color.BLACK);
        }

        if (view == set_about_us_tv) {
            startActivity(AboutUs_Act.class);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            set_roast_tv.setTextColor(Color.BLACK);
            set_about_us_tv.setTextColor(getResources().getColor(R.color.title_color));
            set_modified_data_tv.setTextColor(Color.BLACK);
            set_modified_password_tv.setTextColor(Color.BLACK);
        }

        if (view == set_modified_data_tv) {
            // Only user type "1" may edit profile data. Any other type gets the toast, and the row
            // colours stay as they were.
            if (Preferences.getIsUsertype(SettingAct.this).equals("1")) {
                set_roast_tv.setTextColor(Color.BLACK);
                set_about_us_tv.setTextColor(Color.BLACK);
                set_modified_data_tv.setTextColor(getResources().getColor(R.color.title_color));
                set_modified_password_tv.setTextColor(Color.BLACK);
                startActivity(ModifyBasicDataActivity.class);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else {
                showText("第三方登录无法修改资料，请使用手机号登录");
            }
        }

        if (view == set_modified_password_tv) {
            // The same user-type rule as the profile row applies to changing the password.
            if (Preferences.getIsUsertype(SettingAct.this).equals("1")) {
                set_roast_tv.setTextColor(Color.BLACK);
                set_about_us_tv.setTextColor(Color.BLACK);
                set_modified_data_tv.setTextColor(Color.BLACK);
                set_modified_password_tv.setTextColor(getResources().getColor(R.color.title_color));
                startActivity(ModifyPasswordActivity.class);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else {
                showText("第三方登录无法修改密码，请使用手机号登录");
            }
        }

        if (view == setting_exit_tv) {
            exit();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Checked maps to "1" and unchecked to "0". notify is set first because setNotify reads
        // the field rather than taking a parameter.
        if (isChecked) {
            notify = "1";
            setNotify();
        } else {
            notify = "0";
            setNotify();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics needs onResume here paired with onPause below on every visit.
        MobclickAgent.onResume(SettingAct.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(SettingAct.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sid = null;
        notify = null;
    }

    @Override
    public void onLoad() {

    }

    /**
     * 设置是否接收个推消息接口
     *
     */
    public void setNotify() {
        Log.i("TAG", "进来了");
        // Without a connection nothing is sent and the switch keeps its new position. A server
        // error is shown and puts the switch back, without sending again.
        if (NetWorkUtils.isNetworkConnected(SettingAct.this)) {
            // sent is a final snapshot of the value in this request. The error callback then
            // reverts to its opposite even if notify has changed since.
            final String sent = notify;
            // Only sid and notify carry values; every other field is passed as an empty string.
            HttpData.httpModifyInfo(SettingAct.this, sid, "", "", "", "", notify, "", "", "", new HttpDataCallback<String>() {
                @Override
                public void handError(String msg) {
                    showText(msg);
                    // Detaching the listener while the switch is reset is what keeps the revert
                    // from reaching onCheckedChanged and setNotify.
                    setting_switch.setOnCheckedChangeListener(null);
                    setting_switch.setChecked(!"1".equals(sent));
                    setting_switch.setOnCheckedChangeListener(SettingAct.this);
                }

                @Override
                public void handComp(String data) {
                    Intent mIntent = new Intent();
                    // On success, receivers registered for the "modify" action are told the user's
                    // settings changed.
                    mIntent.setAction("modify");
                    sendBroadcast(mIntent);
                }

            }, true);
        }
    }

    /**
     * 退出登录
     */
    public void exit() {
        try {
            // Both callbacks call loginOut, so local logout happens whether or not the server
            // accepts it. An exception thrown by the call itself is swallowed below, and then
            // loginOut does not run.
            HttpData.httpIndexLogout(SettingAct.this, sid, new HttpDataCallback<String>() {
                @Override
                public void handError(String msg) {
                    loginOut();
                }

                @Override
                public void handComp(String data) {
                    loginOut();
                }

            }, true);
        } catch (Exception e) {

        }





    }


    /**
     * 进入登录界面
     */
    public void loginOut(){
        // 删除数据库中的数据
        SQLiteDatabase db = laneBase.dbGet();
        // onUpgrade is reused only to drop the user info table; the version numbers are not read
        // there.
        onUpgrade(db, 0, 0);
        // 停止个推
        PushManager.getInstance().stopService(SettingAct.this);
        // 退出weChat
        ShareSDK.initSDK(SettingAct.this);
        Platform weChat = ShareSDK.getPlatform(SettingAct.this, Wechat.NAME);
        weChat.removeAccount();
        // These calls clear the client id, login flag, sid, uid and the other user values kept in
        // Preferences.
        Preferences.removeClientID(SettingAct.this);
        Preferences.removeIsLogin(SettingAct.this);
        Preferences.removeIsSid(SettingAct.this);
        Preferences.removeIsUid(SettingAct.this);
        Preferences.removeIsNm(SettingAct.this);
        Preferences.removeIsUf(SettingAct.this);
        Preferences.removeIsUsertype(SettingAct.this);
        startActivity(Loging_Act.class);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

        // finish comes after startActivity, so the login screen opens as this one closes.
        finish();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Drops the UserInfoBean table if it exists. A failure is printed, not rethrown, so
            // loginOut carries on.
            db.execSQL("DROP TABLE IF EXISTS com_pelvario_dingguang_base_bean_UserInfoBean");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

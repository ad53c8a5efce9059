/*
 * Lets a user reset a forgotten password by phone number, reusing the registration layout with a
 * new title and the title confirm button hidden. As the number is typed, its prefix is checked and
 * hints are shown. The code button asks the server for a verification code and starts a one-minute
 * countdown. The confirm button validates every field, then sends the number, the MD5 of the new
 * password and the entered code through HttpData.httpIndexLogin. A successful reply is parsed into
 * a UserInfoBean, copied into Preferences and a freshly rebuilt user table, and the app moves on
 * to Main_Act; both back routes lead to Loging_Act.
 */
package com.pelvario.dingguang;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.pelvario.dingguang.base.util.NetWorkUtils;
import com.pelvario.dingguang.base.util.Preferences;
import com.pelvario.dingguang.base.util.TimeCount;
import com.pelvario.dingguang.base.util.Utils;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Implements FinalDb.DbUpdateListener so that onUpgrade also serves as the routine that rebuilds
 * the user table before each save.
 */
public class FindPassWordAct extends SectActivity implements FinalDb.DbUpdateListener
 {
    /**
     * Views are bound by afinal's ViewInject; entries with click = "BtClick" send their clicks to
     * BtClick, which tells them apart by reference.
     */
    @ViewInject(click = "BtClick", id = R.id.title_back)
    TextView title_backTextView;
    @ViewInject(id = R.id.title_text)
    TextView title_textTextView;
    @ViewInject(click = "BtClick", id = R.id.title_sure)
    TextView title_sureTextView;
    @ViewInject(id = R.id.registernumber_et)
    EditText registernumber_etEditText;
    @ViewInject(id = R.id.registercode_et)
    EditText registercode_etEditText;
    @ViewInject(click = "BtClick", id = R.id.register_sure)
    TextView sureTextView;
    @ViewInject(click = "BtClick", id = R.id.msg_code_tv)
    TextView msg_code_tvTextView;
    @ViewInject(id = R.id.registerpassword_et)
    EditText registerpassword_etEditText;
    @ViewInject(id = R.id.registerpassword_agin_et)
    EditText registerpassword_agin_etEditText;
    ApplicationInfo appInfo;
    /**
     * Created in init with a 60000 ms span and 1000 ms step on msg_code_tvTextView, and started
     * only after the server accepts a code request.
     */
    private TimeCount time = null;// 倒计时
    /**
     * Read from the number field on each button press, so each request uses the number as it
     * stands at that moment.
     */
    private String mobile = null;
    /**
     * Holds the MD5 of the new password once the reset form passes validation; before that it is
     * null, and the code request sends whatever value it holds.
     */
    private String mobile_passwd = null;
    /**
     * Client id, version name and channel are loaded once in init and passed unchanged in every
     * request.
     */
    private String igetui_cid = null;
    private String app_ver = null;
    private UserInfoBean mUserInfoBean = null;
    private String channelId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
     {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register);
        DGApplication.getInstance().addActivity(this);
        if (title_textTextView != null)
         {
            title_textTextView.setText("忘记密码");
        }
        if (title_sureTextView != null)
         {
            title_sureTextView.setVisibility(View.GONE);
        }
        init();
    }

    public void init()
     {
        igetui_cid = Preferences.getClientID(This);
        app_ver = Utils.getVersionName(This);
        // 60000 ms in total with 1000 ms ticks gives the code button a one-minute countdown once
        // it is started.
        time = new TimeCount(60000, 1000, msg_code_tvTextView);// 实例化倒计时类
        try
         {
            // GET_META_DATA is needed so that metaData is filled in for the channel lookup below.
            appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
        }
         catch (PackageManager.NameNotFoundException e)
         {
            e.printStackTrace();
        }
        // UMENG_CHANNEL is read from the application's manifest meta-data.
        channelId = appInfo.metaData.getString("UMENG_CHANNEL");
        // 监听输入的手机号是否有效
        registernumber_etEditText
                .addTextChangedListener(new TextWatcher()
                 {

                    // Checks only the first one and two characters as they are typed: a first
                    // digit other than 1, or a prefix outside 13, 14, 15, 17 and 18, shows the
                    // format warning. For example, typing 1 then 6 passes the first check and
                    // warns at "16"; longer text is not checked here.
                    @Override
                    public void onTextChanged(CharSequence s, int start,
                            int before, int count)
                     {
                        if (s.toString().length() == 1)
                         {
                            if (!s.toString().equals("1"))
                             {
                                showText("手机号码格式有误");
                            }
                        }
                        if (s.toString().length() == 2)
                         {
                            if (!s.toString().equals("13")
                                    && !s.toString().equals("15")
                                    && !s.toString().equals("18")
                                    && !s.toString().equals("14")
                                    && !s.toString().equals("17"))
                             {
                                showText("手机号码格式有误");
                            }
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                            int count, int after)
                     {

                    }

                    // Runs after every edit and shows the valid-number message whenever
                    // Utils.isMobileNOs accepts the whole text, so later edits that keep it valid
                    // show the message again.
                    @Override
                    public void afterTextChanged(Editable s)
                     {
                        if (Utils.isMobileNOs(s.toString()))
                         {
                            showText("手机号码格式正确");
                        }
                    }
                });
    }

    /**
     * 按钮点击事件
     */
    public void BtClick(View view)
     {
        // Each branch compares the clicked view by identity; the branches are separate ifs, but a
        // view can match at most one of them.
        if (view == title_backTextView)
         {
            // Going back explicitly opens Loging_Act instead of relying on the back stack.
            startActivity(new Intent(this,Loging_Act.class));
            finish();
            overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
        }
        // Validation stops at the first failing rule, in this order: number present, number
        // format, code present, password present, confirmation present, both equal, then at least
        // six characters. For example, "12345" typed twice passes the equality check and then
        // fails on length.
        if (view == sureTextView)
         {
            mobile = registernumber_etEditText.getText().toString();
            if (mobile == null || mobile.equals(""))
             {
                showText("请输入手机号");
            }
             else
             {
                if (!Utils.isMobileNOs(mobile))
                 {
                    showText("您的手机号格式有误");
                }
                 else
                 {
                    if (registercode_etEditText.getText().toString() == null
                            || registercode_etEditText.getText().toString()
                                    .equals(""))
                     {
                        showText("请输入验证码");
                    }
                     else
                     {
                        if (registerpassword_etEditText.getText().toString() == null
                                || registerpassword_etEditText.getText()
                                        .toString().equals(""))
                         {
                            showText("请输入您的密码");
                        }
                         else
                         {
                            if (registerpassword_agin_etEditText.getText()
                                    .toString() == null
                                    || registerpassword_agin_etEditText
                                            .getText().toString()
                                            .equals(""))
                             {
                                showText("请再次确认你的密码");
                            }
                             else
                             {
                                if (!registerpassword_etEditText.getText()
                                        .toString()
                                        .equals(registerpassword_agin_etEditText
                                                .getText().toString()))
                                 {
                                    showText("您两次输入的密码不一致，请重新输入");
                                }
                                 else
                                 {
                                    if (registerpassword_etEditText
                                            .getText().length() < 6)
                                     {
                                        showText("密码不能小于六位数");
                                    }
                                     else
                                     {
                                        // Only the MD5 of the password is sent, and the plain text
                                        // stays in the field.
                                        mobile_passwd = Utils
                                                .Md5(registerpassword_etEditText
                                                        .getText()
                                                        .toString());
                                        // When offline, nothing is sent and no message is shown.
                                        if (NetWorkUtils
                                                .isNetworkConnected(This))
                                         {
                                            // The fifth positional argument is "2" here and "4" in
                                            // the code request; the entered verification code is
                                            // passed just before the callback.
                                            HttpData.httpIndexLogin(This,
                                                    "1", mobile,
                                                    mobile_passwd, "2", "",
                                                    "", "", "", "",
                                                    igetui_cid, "", "", "",
                                                    "", "1", app_ver,channelId,
                                                    registercode_etEditText.getText().toString(),
                                                    new HttpDataCallback<String>()
                                                     {

                                                        @Override
                                                        public void handError(
                                                                String msg)
                                                         {
                                                            showText(msg);
                                                        }

                                                        @Override
                                                        public void handComp(
                                                                String data)
                                                         {
                                                            // Any non-null reply is treated as success and
                                                            // passed to saveUserInfo, which also ignores an
                                                            // empty string.
                                                            if (data != null)
                                                             {
                                                                saveUserInfo(data);
                                                            }
                                                        }
                                                    }, true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Requests a verification code for the entered number; this path checks only that the
        // number is not empty, not its format.
        if (view == msg_code_tvTextView)
         {
            Log.i("TAG", "执行了？");
            mobile = registernumber_etEditText.getText().toString();
            if (mobile == null || mobile.equals(""))
             {
                showText("请输入您的手机号");
            }
             else
             {
                if (NetWorkUtils.isNetworkConnected(This))
                 {
                    // Same call as the reset request, but with "4" in the fifth argument and an
                    // empty code.
                    HttpData.httpIndexLogin(This, "1", mobile, mobile_passwd,
                            "4", "", "", "", "", "", igetui_cid, "", "", "",
                            "", "1", app_ver, channelId, "",
                            new HttpDataCallback<String>()
                             {

                                @Override
                                public void handError(String msg)
                                 {
                                    showText(msg);
                                }

                                @Override
                                public void handComp(String data)
                                 {
                                    // The countdown starts only after a successful answer, so a
                                    // failed request leaves the button ready for another try.
                                    time.start();// 开始计时
                                }
                            }, true);
                }
            }
        }
    }

    /**
     * Parses the reply into a UserInfoBean and copies sid, uid, nickname, face URL and user type
     * into Preferences. It then marks the login as "1", stores the bean and opens Main_Act,
     * closing this screen.
     */
    private void saveUserInfo(String data)
     {
        if (data != null && !"".equals(data))
         {
            // 获取数据库
            SQLiteDatabase db = laneBase.dbGet();
            // 重建用户表
            onUpgrade(db, 0, 0);
            // The user table is dropped and recreated just above, so any earlier stored user rows
            // are gone before dbSave runs.
            mUserInfoBean = JSON.parseObject(data.trim(), UserInfoBean.class);
            Preferences.setIsSid(this, mUserInfoBean.getSid());
            Preferences.setIsUid(this, mUserInfoBean.getUid());
            Preferences.setIsNm(this, mUserInfoBean.getNickname());
            Preferences.setIsUf(this, mUserInfoBean.getUrlface());
            Preferences.setIsUsertype(this, mUserInfoBean.getUsertype());
            // Login state is kept as the string "1" rather than as a boolean.
            Preferences.setIsLogin(this, "1");
            // 保存用户数据
            dbSave(mUserInfoBean);
            // 页面跳转
            startActivity(new Intent(this, Main_Act.class));
            finish();
            // The slide animation is set right after startActivity and finish so that it applies
            // to this switch.
            overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
        }
    }

    /**
     * 手机返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
     {
        // Only the first back event is handled and auto-repeats are ignored; like the title back
        // button, it opens Loging_Act.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
         {
            try
             {
                startActivity(Loging_Act.class);
                finish();
                overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);

            }
             catch (Exception e)
             {
                e.printStackTrace();
            }
        }
        // Returns false for every key, so the event is reported as not handled, the back press
        // included.
        return false;
    }

    @Override
    protected void onResume()
     {
        super.onResume();
        // The Umeng session calls are paired: onResume here and onPause below run on each visit.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
     {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onDestroy()
     {
        super.onDestroy();
        // Drops the references this activity holds once it is destroyed.
        time = null;
        mobile = null;
        mobile_passwd = null;
        igetui_cid = null;
        app_ver = null;
        mUserInfoBean = null;
        channelId = null;
        if (appInfo != null)
         {
            appInfo = null;
        }
    }

    /**
     * Overrides onLoad with no action.
     */
    @Override
    public void onLoad()
     {

    }

    /**
     * Also serves as the FinalDb update callback. The version arguments are ignored, so every call
     * discards all stored users and recreates the table with _id and the text columns uid, sid,
     * sex, usertype, condays, nickname and urlface.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
     {
        // The table name is the bean's fully qualified class name with its dots turned into
        // underscores.
        db.execSQL("DROP TABLE IF EXISTS com_pelvario_dingguang_base_bean_UserInfoBean");
        db.execSQL("CREATE TABLE IF NOT EXISTS com_pelvario_dingguang_base_bean_UserInfoBean(_id INTEGER PRIMARY KEY,uid TEXT,sid TEXT,sex TEXT,usertype TEXT,condays TEXT,nickname TEXT,urlface TEXT)");
    }
}

/*
 * Shows a posted handicap with the poster's name, avatar, picture and message, and lets the
 * current user take it by choosing hammer, scissors or cloth. The choice is kept in sh as "1", "2"
 * or "3". Tapping the animated join image checks that the user is not the poster and has chosen a
 * hand, then joinHandicap sends the session id, handicap id and choice. A successful reply carries
 * both hands, the winner and share data, which go to DetailsAct together with the names and ids
 * before this screen closes.
 */
package com.pelvario.dingguang;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvario.dingguang.base.SectActivity;
import com.pelvario.dingguang.base.callback.HttpDataCallback;
import com.pelvario.dingguang.base.model.HttpData;
import com.pelvario.dingguang.base.util.NetWorkUtils;
import com.pelvario.dingguang.base.util.Preferences;
import com.pelvario.dingguang.base.view.RoundImageView;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * imageLoad, showText and sendBroadcast(String) used below are not defined here, so they come from
 * SectActivity.
 */
public class ForFlangeAct extends SectActivity
{
    @ViewInject(click = "BtClick", id = R.id.forflange_back_text)
    TextView title_backTextView;// 返回
    @ViewInject(id = R.id.forflange_name_text)
    TextView nameTextView;// 发布者昵称
    /**
     * Root of the layout inflated from forflangeStub; the gesture group, its buttons and the join
     * image are looked up inside it.
     */
    private View stupView;// ViewStub控件
    /**
     * Root inflated from forflange_vsbs, which holds the message text.
     */
    private View stupViews = null;// ViewStub控件
    @ViewInject(id = R.id.forflange_heard_img)
    RoundImageView heardImageView;// 发布者头像
    @ViewInject(id = R.id.forflange_prop_img)
    ImageView propImageView;// 发布的图片
    @ViewInject(id = R.id.forflange_vsbs)
    ViewStub forflange_vsbs;// 说说的
    private RadioGroup gesture_radiogroup;
    private RadioButton gesture_hammer_bt, gesture_forfex_bt, gesture_cloth_bt;
    @ViewInject(id = R.id.forflange_vsb)
    ViewStub forflangeStub;// ViewStub控件
    private ImageView release_join_text;
    private TextView release_send_say;
    private AnimationDrawable animationDrawable;
    /**
     * Chosen hand: "1" hammer, "2" scissors, "3" cloth, as the listener's comments name them; it
     * stays null until a button is checked.
     */
    private String sh = null;
    private String p_uf = null;
    private String p_nm = null;
    /**
     * Nickname of the current user, who takes the handicap; it is sent to DetailsAct as jp_nm.
     */
    private String jp_nm = null;
    private String p_uid = null;
    private String pic = null;
    private String pkid = null;
    /**
     * Taken from the launching intent rather than from uid, and passed unchanged to DetailsAct.
     */
    private String jp_uid = null;
    private String sid = null;
    private String say = null;
    /**
     * The current user's id from Preferences, compared with p_uid so that users cannot take their
     * own handicap.
     */
    private String uid = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
     {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forflange);
        DGApplication.getInstance().addActivity(this);
        inIt();
    }

    public void inIt()
     {
        jp_nm = Preferences.getIsNm(this);
        // A ViewStub can be inflated only once, so inIt must run a single time, and the child
        // views exist only after these calls.
        stupView = forflangeStub.inflate();
        stupViews = forflange_vsbs.inflate();
        release_send_say = (TextView) stupViews
                .findViewById(R.id.release_send_say);
        gesture_radiogroup = (RadioGroup) stupView
                .findViewById(R.id.gesture_radiogroup);
        gesture_hammer_bt = (RadioButton) stupView
                .findViewById(R.id.gesture_hammer_bt);
        gesture_forfex_bt = (RadioButton) stupView
                .findViewById(R.id.gesture_forfex_bt);
        gesture_cloth_bt = (RadioButton) stupView
                .findViewById(R.id.gesture_cloth_bt);
        release_join_text = (ImageView) stupView
                .findViewById(R.id.release_join_text);
        sid = Preferences.getIsSid(this);
        uid = Preferences.getIsUid(this);
        // Poster data arrives as string extras from the launching intent, and a missing extra
        // gives null.
        p_uf = getIntent().getStringExtra("p_uf");
        p_nm = getIntent().getStringExtra("p_nm");
        p_uid = getIntent().getStringExtra("p_uid");
        jp_uid = getIntent().getStringExtra("jp_uid");
        pic = getIntent().getStringExtra("pic");
        pkid = getIntent().getStringExtra("pkid");
        say = getIntent().getStringExtra("say");
        nameTextView.setText(p_nm);
        // An empty or missing message falls back to a fixed challenge line.
        if (say != null && !"".equals(say))
         {
            release_send_say.setText(say);
        }
         else
         {
            release_send_say.setText("敢和我一决胜负么？");
        }
        // Without an avatar URL the default head drawable is used; a missing picture leaves
        // propImageView as the layout defines it.
        if (p_uf != null && !"".equals(p_uf))
         {
            // 加载头像图片
            imageLoad(heardImageView, p_uf);
        }
         else
         {
            heardImageView.setBackgroundResource(R.drawable.default_heard);
        }
        if (pic != null && !"".equals(pic))
         {
            // 加载说的图片
            imageLoad(propImageView, pic);
        }
        // The background is set from an animation resource and read back as an AnimationDrawable
        // so its frames can run; it keeps running until onDestroy stops it.
        release_join_text.setBackgroundResource(R.anim.wait_go);
        // 开启帧动画
        animationDrawable = (AnimationDrawable) release_join_text
                .getBackground();
        animationDrawable.start();
        gesture_radiogroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                 {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId)
                     {
                        // Any other checked id falls to default and keeps the previous choice.
                        switch (checkedId)
                         {
                            case R.id.gesture_hammer_bt:// 选中了锤子
                                sh = "";
                                sh = "1";
                                break;
                            case R.id.gesture_forfex_bt:// 选中了剪刀
                                sh = "";
                                sh = "2";
                                break;
                            case R.id.gesture_cloth_bt:// 选中了布
                                sh = "";
                                sh = "3";
                                break;
                            default:
                                break;
                        }
                    }
                });
        release_join_text.setOnClickListener(new View.OnClickListener()
         {

            @Override
            public void onClick(View v)
             {
                // The poster check comes first, so users on their own handicap are told so even
                // before choosing a hand.
                if (uid.equals(p_uid))
                 {
                    showText("不能接自己的盘口");
                }
                 else
                 {
                    if (sh == null || sh.equals(""))
                     {
                        showText("请选择手型");
                    }
                     else
                     {
                        joinHandicap(pkid);
                    }
                }
            }
        });
    }

    /**
     * 按钮点击事件
     */
    public void BtClick(View view)
     {
        // Back only closes this screen, returning to whatever launched it.
        if (view == title_backTextView)
         {
            finish();
            overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
        }
    }

    @Override
    protected void onResume()
     {
        super.onResume();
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
        // Clears the fields, then stops the join animation if it is still running and drops it.
        sh = null;
        p_uf = null;
        p_nm = null;
        p_uid = null;
        pic = null;
        pkid = null;
        sid = null;
        jp_nm = null;
        jp_uid = null;
        uid = null;
        if (animationDrawable != null)
         {
            if (animationDrawable.isRunning())
             {
                animationDrawable.stop();
            }
            animationDrawable = null;
        }
    }

    @Override
    public void onLoad()
     {

    }

    /**
     * 接盘口
     */
    @SuppressLint("ShowToast")
    public void joinHandicap(String pkid)
     {
        // When offline, nothing is sent and no message is shown; the pkid parameter shadows the
        // field of the same name.
        if (NetWorkUtils.isNetworkConnected(this))
         {
            // The fourth argument is sent empty, and sh supplies the chosen hand.
            HttpData.httpPankouCall(this, sid, pkid, "", sh,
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
                            // Any non-empty reply is read as a finished match.
                            if (data != null && !"".equals(data))
                             {
                                // 表示接盘口成功
                                try
                                 {
                                    // getString throws JSONException when a key is missing; the
                                    // catch below only logs it, so the user stays on this screen.
                                    JSONObject jbJsonObject = new JSONObject(
                                            data);
                                    String fp_sh = jbJsonObject
                                            .getString("fp_sh");
                                    String jp_sh = jbJsonObject
                                            .getString("jp_sh");
                                    String winner = jbJsonObject
                                            .getString("winner");
                                    String shareUrl = jbJsonObject.getString("shareUrl");
                                    String shareCt = jbJsonObject.getString("shareCt");
                                    // 跳转到详情页
                                    Intent mIntent = new Intent(
                                            ForFlangeAct.this,
                                            DetailsAct.class);
                                    // The poster is passed as fp_nm and fp_uid and the current
                                    // user's nickname as jp_nm, and type is fixed to "0" on this
                                    // path.
                                    mIntent.putExtra("type", "0");
                                    mIntent.putExtra("fp_sh", fp_sh);
                                    mIntent.putExtra("jp_sh", jp_sh);
                                    mIntent.putExtra("winner", winner);
                                    mIntent.putExtra("fp_nm", p_nm);
                                    mIntent.putExtra("jp_nm", jp_nm);
                                    mIntent.putExtra("pic", pic);
                                    mIntent.putExtra("fp_uid", p_uid);
                                    mIntent.putExtra("jp_uid", jp_uid);
                                    mIntent.putExtra("shareUrl", shareUrl);
                                    mIntent.putExtra("shareCt", shareCt);
                                    // Sends the "home" broadcast through the inherited helper
                                    // before switching to the details screen.
                                    sendBroadcast("home");
                                    startActivity(mIntent);
                                    finish();
                                    overridePendingTransition(
                                            android.R.anim.fade_in,
                                            android.R.anim.fade_out);
                                }
                                 catch (JSONException e)
                                 {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, true);
        }
    }
}

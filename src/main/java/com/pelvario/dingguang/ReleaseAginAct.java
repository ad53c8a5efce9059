/*
 * Lets the user set up a new round: the activity reads the fds value and a mode flag from its
 * intent, lays out a fan of theme buttons sized from the screen width, and waits for a theme, a
 * prop and a hand shape. Tapping a theme stores its code in ptype, folds the fan back and posts r,
 * which fetches that theme's props into the gallery. Picking a gallery item sets pid, and the
 * radio group sets sh. The submit button checks pid, then sh, before creatPanKou sends everything
 * with the stored session value and closes the screen on success. The static isClick flag records
 * whether the fan is open and decides how animation ends size the buttons.
 */
package com.pelvario.dingguang;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.pelvario.dingguang.base.SectActivity;
import com.pelvario.dingguang.base.adapter.ReleaseGalleryAdapter;
import com.pelvario.dingguang.base.bean.PropsBean;
import com.pelvario.dingguang.base.bean.PropsTypeBean;
import com.pelvario.dingguang.base.callback.HttpDataCallback;
import com.pelvario.dingguang.base.model.HttpData;
import com.pelvario.dingguang.base.util.NetWorkUtils;
import com.pelvario.dingguang.base.util.Preferences;
import com.pelvario.dingguang.base.view.GalleryView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * @explain 再来一局 / 与TA叮咣
 */
@SuppressLint("SimpleDateFormat")
public class ReleaseAginAct extends SectActivity implements View.OnClickListener, OnItemSelectedListener
{
    /**
     * The three radio buttons belong to aginGroup; the listener set in onCreate turns their ids
     * into the sh codes 1, 2 and 3.
     */
    @ViewInject(id = R.id.release_agin_hammer_bt)
    RadioButton aginHammerButton; // 单选按钮（锤子）
    @ViewInject(id = R.id.release_agin_forfex_bt)
    RadioButton aginForfexButton; // 单选按钮（剪刀）
    @ViewInject(id = R.id.release_agin_cloth_bt)
    RadioButton aginClothButton; // 单选按钮（布）
    @ViewInject(id = R.id.release_agin_radiogroup)
    RadioGroup aginGroup; // 手型单选组
    /**
     * Its text is read into say only when the submit button is tapped, and an empty text is still
     * sent.
     */
    @ViewInject(id = R.id.release_agin_say_edt)
    EditText aginSayEditText; // 开战宣言

    /**
     * Filled by getThemeData; its selection drives onItemSelected, which sets pid.
     */
    private GalleryView release_gallery; // 道具列表
    /**
     * Hidden while the fan is open and shown again by retractionAnim; onClick swaps its background
     * to the chosen theme's picture.
     */
    private ImageView release_image; // 道具图
    /**
     * Rebuilt with a new list on every successful props fetch; onItemSelected uses it to mark the
     * chosen item.
     */
    private ReleaseGalleryAdapter mAdapter; // 道具列表适配器

    /**
     * Read from the intent extra "type"; only the exact string "1" selects the first title and
     * button background.
     */
    private String type; // 1--再来一局，其他--与TA叮咣
    /**
     * Reloaded from Preferences in getThemeData before each props request and sent again by
     * creatPanKou.
     */
    private String sid = null; // SharedPreferences存值
    /**
     * Set by each theme button in onClick to a code from "1" to "10" and read by r when it runs,
     * so the props list follows the last theme tapped.
     */
    private String ptype = null; // 主题ID
    /**
     * Stays null until a radio button is checked; BtClick refuses to submit while it is null or
     * empty.
     */
    private String sh = null; // 手型
    /**
     * unfoldAnim resets it to empty, so opening the fan again forces a new prop pick;
     * onItemSelected fills it.
     */
    private String pid = null; // 道具ID
    private String say = null; // 开战宣言
    private String fds = null; // 对手ID

    /**
     * One shared LayoutParams for the small buttons; each translate end stores a new object here,
     * so views given the earlier object keep that instance.
     */
    private LayoutParams params = new LayoutParams(0, 0);
    private Button buttonPlay, buttonEat, buttonDrink, buttonFood, buttonHappy, buttonHome; // 动画所需图片
    private Button buttonClothes, buttonRun, button_true_words, button_crazy_adventure, buttonDelete; // 动画所需图片
    /**
     * Each builder method overwrites its field with a fresh animation, so these fields only hold
     * the most recently built one.
     */
    private Animation animationTranslate, animationRotate, animationScale; // 动画
    /**
     * Sizes and places release_image; set once in initialButton.
     */
    LayoutParams para = new LayoutParams(0, 0);
    /**
     * Created on the main thread in initialButton; onClick posts r through it, so the props fetch
     * starts after the click handler returns.
     */
    private Handler handler;
    /**
     * Static, so one screen size is shared by all instances; every position and size below is
     * derived from these two values using integer division.
     */
    private static int height, width;
    /**
     * Static as well, so the open or folded state carries over to the next instance of this
     * activity; true means open, and animTranslate's end handler enlarges some buttons only while
     * it is true.
     */
    private static Boolean isClick = false; // 当前动画状态，展开，缩回

    /**
     * The title text is set from type in onCreate, and the confirm text is hidden there.
     */
    @ViewInject(id = R.id.title_text)
    TextView title_textTextView;
    @ViewInject(id = R.id.title_sure, click = "BtClick")
    TextView title_sureTextView;
    /**
     * Submit button; its background drawable also depends on type.
     */
    @ViewInject(id = R.id.release_agin_bt, click = "BtClick")
    TextView aginBtnTextView;
    @ViewInject(id = R.id.title_back, click = "BtClick")
    TextView title_backTextView;

    private List<PropsTypeBean> pTypeBeans = new ArrayList<PropsTypeBean>(); // 主题List列表
    /**
     * Replaced by the parsed list on each props fetch; onItemSelected indexes it by gallery
     * position.
     */
    private List<PropsBean> propsBeans = new ArrayList<PropsBean>(); // 道具List

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The no-title request comes before setContentView, which Android requires for window
        // features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_releaseagin);
        DGApplication.getInstance().addActivity(this);
        if(title_sureTextView != null)
        {
            title_sureTextView.setVisibility(View.GONE);
        }
        aginSayEditText.clearFocus();
        // The session value is read once here and read again in getThemeData before each props
        // request.
        sid = Preferences.getIsSid(ReleaseAginAct.this);
        fds = getIntent().getStringExtra("fds");
        // The type extra is compared with "1" below to choose the title and the submit drawable;
        // any other value gives the second form.
        type = getIntent().getStringExtra("type");
        if(title_textTextView != null)
        {
            if(type.equals("1"))
            {
                title_textTextView.setText("再来一局");
            }
            else
            {
                title_textTextView.setText("与TA叮咣");
            }
        }
        if(aginBtnTextView != null)
        {
            if(type.equals("1"))
            {
                aginBtnTextView.setBackgroundResource(R.drawable.release_agin_btn);
            }
            else
            {
                aginBtnTextView.setBackgroundResource(R.drawable.release_pk_btn);
            }
        }
        // initialButton runs after setContentView because it looks up the fan buttons in that
        // layout; it ends by opening the fan.
        initialButton();
        // RadioGroup选中状态改变监听器
        aginGroup.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Maps each radio button to its hand code: hammer 1, forfex 2, cloth 3. Any other
                // id leaves sh unchanged.
                switch(checkedId)
                {
                    case R.id.release_agin_hammer_bt:
                        sh = "1";
                        break;
                    case R.id.release_agin_forfex_bt:
                        sh = "2";
                        break;
                    case R.id.release_agin_cloth_bt:
                        sh = "3";
                        break;
                }
            }
        });
    }

    /**
     * @explain 初始化按钮
     */
    private void initialButton()
    {
        // getHeight and getWidth give the display size in pixels; both are stored in the static
        // fields that every layout calculation uses.
        Display display = getWindowManager().getDefaultDisplay();
        height = display.getHeight();
        width = display.getWidth();
        handler = new Handler();
        // Each small button is a square three twentieths of the width across; for a 720 pixel
        // width that is 36 * 3 = 108 pixels.
        params.height = (width / 20) * 3;
        params.width = (width / 20) * 3;
        // The left margin centres that square, 720 / 2 - 108 / 2 = 306, with the top fixed at 50
        // pixels. All eleven buttons start stacked on this spot and share this one params object.
        params.setMargins((width / 2) - ((width / 20) * 3 / 2), 50, 0, 0);
        buttonPlay = (Button)this.findViewById(R.id.button_composer_play);
        buttonPlay.setLayoutParams(params);
        buttonEat = (Button)this.findViewById(R.id.button_composer_eat);
        buttonEat.setLayoutParams(params);
        buttonDrink = (Button)this.findViewById(R.id.button_composer_drink);
        buttonDrink.setLayoutParams(params);
        buttonFood = (Button)this.findViewById(R.id.button_composer_food);
        buttonFood.setLayoutParams(params);
        buttonHappy = (Button)this.findViewById(R.id.button_composer_happy);
        buttonHappy.setLayoutParams(params);
        buttonHome = (Button)this.findViewById(R.id.button_composer_home);
        buttonHome.setLayoutParams(params);
        buttonClothes = (Button)findViewById(R.id.button_composer_clothes);
        buttonClothes.setLayoutParams(params);
        buttonRun = (Button)findViewById(R.id.button_composer_run);
        buttonRun.setLayoutParams(params);
        button_true_words = (Button)findViewById(R.id.button_true_words);
        button_true_words.setLayoutParams(params);
        button_crazy_adventure = (Button)findViewById(R.id.button_crazy_adventure);
        button_crazy_adventure.setLayoutParams(params);
        buttonDelete = (Button)this.findViewById(R.id.button_friends_delete);
        buttonDelete.setLayoutParams(params);
        release_gallery = (GalleryView)findViewById(R.id.release_gallery);
        release_image = (ImageView)findViewById(R.id.release_agin_image);
        // The prop image is 4/10 of the width plus 10 wide and 1.3 times that base plus 10 high;
        // for 720 pixels the base is 288, giving width 298 and height (int)374.4 + 10 = 384.
        para.height = (int)(((width / 10) * 4) * 1.3) + 10;
        para.width = ((width / 10) * 4) + 10;
        // It is centred horizontally at (720 - 298) / 2 = 211 and placed below the button spot at
        // 144 + 50 = 194 pixels.
        para.setMargins((width - para.width) / 2, ((width / 20) * 4) + 50, 0, 0);
        release_image.setLayoutParams(para);
        // Gallery selections come back to onItemSelected and button taps to onClick, both on this
        // activity.
        release_gallery.setOnItemSelectedListener(this);
        buttonDelete.setOnClickListener(this);
        buttonHome.setOnClickListener(this);
        buttonHappy.setOnClickListener(this);
        buttonFood.setOnClickListener(this);
        buttonDrink.setOnClickListener(this);
        buttonEat.setOnClickListener(this);
        buttonPlay.setOnClickListener(this);
        buttonClothes.setOnClickListener(this);
        buttonRun.setOnClickListener(this);
        button_true_words.setOnClickListener(this);
        button_crazy_adventure.setOnClickListener(this);
        // The screen opens with the fan already spread, which also hides the gallery and the prop
        // image and resets pid.
        unfoldAnim();
    }

    /**
     * @param toX
     * @param toY
     * @return Animation
     * @explain 按钮缩放动画
     */
    protected Animation setAnimScale(float toX, float toY)
    {
        // Scales from normal size to toX and toY around a point centred horizontally and 45
        // percent of the way down the view.
        animationScale = new ScaleAnimation(1, toX, 1, toY, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.45F);
        animationScale.setInterpolator(this, android.R.anim.accelerate_decelerate_interpolator);
        animationScale.setDuration(500);
        // With fill-after off, the view returns to its normal size once the 500 ms run ends;
        // layout is never changed.
        animationScale.setFillAfter(false);
        return animationScale;
    }

    /**
     * @param toDegrees
     * @param pivotXValue
     * @param pivotYValue
     * @return Animation
     * @explain 图片旋转动画
     */
    protected Animation animRotate(float toDegrees, float pivotXValue, float pivotYValue)
    {
        // Both pivots use RELATIVE_TO_SELF, so the pivot values are fractions of the view's own
        // size.
        animationRotate = new RotateAnimation(0, 0, Animation.RELATIVE_TO_SELF, pivotXValue, Animation.RELATIVE_TO_SELF, pivotYValue);
        animationRotate.setAnimationListener(new AnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation arg0)
            {
                animationRotate.setFillAfter(true);
            }

            @Override
            public void onAnimationRepeat(Animation arg0)
            {
            }

            @Override
            public void onAnimationStart(Animation arg0)
            {
            }
        });
        return animationRotate;
    }

    /**
     * @param fromXDelta
     * @param toXDelta
     * @param fromYDelta
     * @param toYDelta
     * @param button
     * @param durationMillis
     * @return Animation
     * @explain 平移动画，适用与无轨迹变化动画
     */
    protected Animation animTranslate(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, final Button button, long durationMillis)
    {
        // The motion runs from the button's current layout position by toXDelta and toYDelta.
        // Callers therefore pass targets relative to the centred start spot that initialButton and
        // the end handler below use.
        animationTranslate = new TranslateAnimation(0, toXDelta, 0, toYDelta);
        animationTranslate.setAnimationListener(new AnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation arg0)
            {
                // On end the button is really moved: a fresh LayoutParams places it at the centred
                // start spot plus the target offset, so after clearAnimation the view stays where
                // the animation left it. With width 720, height 1280 and buttonHome's unfold
                // target of -36, -21, the margins become 306 - 36 = 270 and 50 - 21 = 29.
                params = new LayoutParams(0, 0);
                params.height = (width / 20) * 3;
                params.width = (width / 20) * 3;
                params.setMargins((int)toXDelta + ((width / 2) - ((width / 20) * 3 / 2)), (int)toYDelta + 50, 0, 0);
                button.setLayoutParams(params);
                // Only while the fan is open do some buttons grow past the base square; when
                // folding, every button keeps the base size set just above.
                if(isClick)
                {
                    // Extra pixels per button when open: home 30, eat 20, play 38, clothes none,
                    // food 10, run 20, crazy adventure 30. Happy and drink keep the base size. The
                    // margins are unchanged, so each enlarged button grows right and down from the
                    // same corner.
                    if(button == buttonHome)
                    {
                        params.height = ((width / 20) * 3) + 30;
                        params.width = ((width / 20) * 3) + 30;
                        params.setMargins((int)toXDelta + ((width / 2) - ((width / 20) * 3 / 2)), (int)toYDelta + 50, 0, 0);
                        button.setLayoutParams(params);
                    }
                    if(button == buttonEat)
                    {
                        params.height = ((width / 20) * 3) + 20;
                        params.width = ((width / 20) * 3) + 20;
                        params.setMargins((int)toXDelta + ((width / 2) - ((width / 20) * 3 / 2)), (int)toYDelta + 50, 0, 0);
                        button.setLayoutParams(params);
                    }
                    if(button == buttonPlay)
                    {
                        params.height = ((width / 20) * 3) + 38;
                        params.width = ((width / 20) * 3) + 38;
                        params.setMargins((int)toXDelta + ((width / 2) - ((width / 20) * 3 / 2)), (int)toYDelta + 50, 0, 0);
                        button.setLayoutParams(params);
                    }
                    if(button == buttonClothes)
                    {
                        params.height = (width / 20) * 3;
                        params.width = (width / 20) * 3;
                        params.setMargins((int)toXDelta + ((width / 2) - ((width / 20) * 3 / 2)), (int)toYDelta + 50, 0, 0);
                        button.setLayoutParams(params);
                    }
                    if(button == buttonFood)
                    {
                        params.height = ((width / 20) * 3) + 10;
                        params.width = ((width / 20) * 3) + 10;
                        params.setMargins((int)toXDelta + ((width / 2) - ((width / 20) * 3 / 2)), (int)toYDelta + 50, 0, 0);
                        button.setLayoutParams(params);
                    }
                    if(button == buttonRun)
                    {
                        params.height = ((width / 20) * 3) + 20;
                        params.width = ((width / 20) * 3) + 20;
                        params.setMargins((int)toXDelta + ((width / 2) - ((width / 20) * 3 / 2)), (int)toYDelta + 50, 0, 0);
                        button.setLayoutParams(params);
                    }
                    // This button starts from four twentieths of the width instead of three, so at
                    // width 720 it becomes 144 + 60 = 204 pixels square.
                    if(button == button_true_words)
                    {
                        params.height = ((width / 20) * 4) + 60;
                        params.width = ((width / 20) * 4) + 60;
                        params.setMargins((int)toXDelta + ((width / 2) - ((width / 20) * 3 / 2)), (int)toYDelta + 50, 0, 0);
                        button.setLayoutParams(params);
                    }
                    if(button == button_crazy_adventure)
                    {
                        params.height = ((width / 20) * 3) + 30;
                        params.width = ((width / 20) * 3) + 30;
                        params.setMargins((int)toXDelta + ((width / 2) - ((width / 20) * 3 / 2)), (int)toYDelta + 50, 0, 0);
                        button.setLayoutParams(params);
                    }
                }
                // Detaching the finished animation leaves only the new layout position on screen.
                button.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation arg0)
            {
            }

            @Override
            public void onAnimationStart(Animation arg0)
            {
            }
        });
        animationTranslate.setDuration(durationMillis);
        return animationTranslate;
    }

    /**
     * @return void
     * @explain 展开动画
     */
    public void unfoldAnim()
    {
        // Marks the fan as open before the animations start, because their end handlers read
        // isClick to choose sizes.
        isClick = true;
        // Reopening the fan discards the chosen prop, so submitting needs a new gallery pick.
        pid = "";
        // The centre button, the gallery and the prop image are hidden while the theme buttons are
        // spread out.
        buttonDelete.setVisibility(View.GONE);
        release_gallery.setVisibility(View.GONE);
        release_image.setVisibility(View.GONE);
        // Each target is a fraction of half the screen, computed with integer division; with width
        // 720 and height 1280, buttonHome goes to -36, -21 and buttonHappy to -(24 * 8) = -192, 71
        // * 3 = 213. Durations range from 80 to 220 ms, so the buttons land at different times.
        buttonHome.startAnimation(animTranslate(0, -((width / 2) / 10), 0, -(((height / 2) / 10) / 3), buttonHome, 80));
        buttonHappy.startAnimation(animTranslate(0, -(((width / 2) / 15) * 8), 0, ((height / 2) / 9) * 3, buttonHappy, 140));
        buttonFood.startAnimation(animTranslate(0, -(((width / 2) / 11) * 8), 0, (height / 2) / 10, buttonFood, 140));
        buttonDrink.startAnimation(animTranslate(0, ((width / 2) / 8) * 3, 0, ((height / 2) / 7) * 4, buttonDrink, 140));
        buttonEat.startAnimation(animTranslate(0, ((width / 2) / 10) * 4, 0, (height / 2) / 10, buttonEat, 120));
        buttonPlay.startAnimation(animTranslate(0, -((width / 2) / 9) * 6, 0, ((height / 2) / 12) * 7, buttonPlay, 180));
        buttonClothes.startAnimation(animTranslate(0, -(((width / 2) / 11) * 4), 0, (height / 2) / 8, buttonClothes, 140));
        buttonRun.startAnimation(animTranslate(0, -((width / 2) / 10), 0, ((height / 2) / 14) * 9, buttonRun, 220));
        button_true_words.startAnimation(animTranslate(0, -((width / 2) / 6), 0, ((height / 2) / 8) * 2, button_true_words, 160));
        button_crazy_adventure.startAnimation(animTranslate(0, ((width / 2) / 10) * 6, 0, ((height / 2) / 9) * 3, button_crazy_adventure, 140));
    }

    /**
     * @return void
     * @explain 缩回动画
     */
    public void retractionAnim()
    {
        // Set to false first, so each end handler below leaves its button at the base size.
        isClick = false;
        // Every target here is 0, 0, so the end handler returns each button to the centred start
        // spot; all ten runs last 80 ms.
        buttonHome.startAnimation(animTranslate(-((width / 2) / 10), 0, -(((height / 2) / 10) / 3), 0, buttonHome, 80));
        buttonHappy.startAnimation(animTranslate(-(((width / 2) / 15) * 8), 0, ((height / 2) / 9) * 3, 0, buttonHappy, 80));
        buttonFood.startAnimation(animTranslate(-(((width / 2) / 11) * 8), 0, (height / 2) / 10, 0, buttonFood, 80));
        buttonDrink.startAnimation(animTranslate(((width / 2) / 8) * 3, 0, ((height / 2) / 7) * 4, 0, buttonDrink, 80));
        buttonEat.startAnimation(animTranslate(((width / 2) / 10) * 4, 0, (height / 2) / 10, 0, buttonEat, 80));
        buttonPlay.startAnimation(animTranslate(-((width / 2) / 9) * 6, 0, ((height / 2) / 12) * 7, 0, buttonPlay, 80));
        buttonClothes.startAnimation(animTranslate(-(((width / 2) / 11) * 4), 0, (height / 2) / 8, 0, buttonClothes, 80));
        buttonRun.startAnimation(animTranslate(-((width / 2) / 10), 0, ((height / 2) / 14) * 9, 0, buttonRun, 80));
        button_true_words.startAnimation(animTranslate(-((width / 2) / 15), 0, ((height / 2) / 8) * 2, 0, button_true_words, 80));
        button_crazy_adventure.startAnimation(animTranslate(((width / 2) / 10) * 6, 0, ((height / 2) / 9) * 3, 0, button_crazy_adventure, 80));
        // The centre button is placed at the start spot, one base square wide and four twentieths
        // of the width high, for 720 pixels that is 108 by 144.
        params.height = (width / 20) * 4;
        params.width = (width / 20) * 3;
        params.setMargins((width / 2) - ((width / 20) * 3 / 2), 50, 0, 0);
        buttonDelete.setLayoutParams(params);
        // Folding the fan brings back the centre button, which reopens it, along with the gallery
        // and image for picking a prop.
        buttonDelete.setVisibility(View.VISIBLE);
        release_gallery.setVisibility(View.VISIBLE);
        release_image.setVisibility(View.VISIBLE);
    }

    /**
     * @param v
     * @return void
     * @explain 顶部按钮
     */
    public void BtClick(View v)
    {
        // Reached through the ViewInject click attributes for the back arrow, the submit button
        // and the hidden confirm text; the confirm text has no branch here.
        if(v == title_backTextView)
        {
            // Back closes the screen with a right slide transition.
            finish();
            this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        if(v == aginBtnTextView)
        {
            // The declaration is read as typed and may be empty; only pid and sh are checked.
            say = aginSayEditText.getText().toString();
            // The prop is checked first, then the hand shape, so a user missing both sees only the
            // prop prompt.
            if(pid != null && !pid.equals(""))
            {
                if(sh != null && !sh.equals(""))
                {
                    creatPanKou();
                }
                else
                {
                    showText("请选择手型");
                }
            }
            else
            {
                showText("请选择道具");
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The analytics resume here is paired with the onPause call below.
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
        // Lists are emptied and dropped only when they hold items; an empty list keeps its
        // reference.
        if(pTypeBeans != null)
        {
            if(!pTypeBeans.isEmpty())
            {
                pTypeBeans.clear();
                pTypeBeans = null;
            }
        }
        if(propsBeans != null)
        {
            if(!propsBeans.isEmpty())
            {
                propsBeans.clear();
                propsBeans = null;
            }
        }
        // The selection strings are released together with the lists when the screen is destroyed.
        sid = null;
        ptype = null;
        sh = null;
        pid = null;
        say = null;
        fds = null;
        type = null;
    }

    /**
     * Empty override of the base class hook; this screen loads its props only after a theme tap.
     */
    @Override
    public void onLoad()
    {
    }

    @Override
    public void onClick(View v)
    {
        // Each theme case follows one pattern: a short pulse that scales the tapped button to 2.5
        // times and others to 1.5, new pictures for the centre button and the prop image, the
        // theme code into ptype, folding of the fan, and a posted props fetch.
        switch(v.getId())
        {
            case R.id.button_composer_play:
                buttonPlay.startAnimation(setAnimScale(2.5F, 2.5F));
                buttonFood.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonHappy.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonHome.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonDrink.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonEat.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonDelete.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonClothes.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonRun.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonDelete.setBackgroundResource(R.drawable.release_plays);
                release_image.setBackgroundResource(R.drawable.release_check_play);
                // Theme codes by button: eat 1, drink 2, play 3, happy 4, clothes 5, food 6, run
                // 7, home 8, true words 9, crazy adventure 10.
                ptype = "";
                ptype = "3";
                // retractionAnim makes the gallery visible at once; r, queued on handler, runs
                // after this click returns and fetches props for the ptype just set.
                retractionAnim();
                handler.post(r);
                break;
            case R.id.button_composer_eat:
                buttonEat.startAnimation(setAnimScale(2.5F, 2.5F));
                buttonFood.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonHappy.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonHome.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonDrink.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonPlay.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonDelete.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonClothes.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonRun.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonDelete.setBackgroundResource(R.drawable.release_eats);
                release_image.setBackgroundResource(R.drawable.release_check_eat);
                ptype = "";
                ptype = "1";
                retractionAnim();
                handler.post(r);
                break;
            case R.id.button_composer_drink:
                buttonDrink.startAnimation(setAnimScale(2.5F, 2.5F));
                buttonFood.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonHappy.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonHome.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonEat.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonPlay.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonDelete.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonClothes.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonRun.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonDelete.setBackgroundResource(R.drawable.release_drinks);
                release_image.setBackgroundResource(R.drawable.release_check_drink);
                ptype = "";
                ptype = "2";
                retractionAnim();
                handler.post(r);
                break;
            case R.id.button_composer_food:
                buttonFood.startAnimation(setAnimScale(2.5F, 2.5F));
                buttonHappy.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonHome.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonDrink.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonEat.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonPlay.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonDelete.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonClothes.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonRun.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonDelete.setBackgroundResource(R.drawable.release_foods);
                release_image.setBackgroundResource(R.drawable.release_check_food);
                ptype = "";
                ptype = "6";
                retractionAnim();
                handler.post(r);
                break;
            case R.id.button_composer_happy:
                buttonHappy.startAnimation(setAnimScale(2.5F, 2.5F));
                buttonHome.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonFood.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonDrink.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonEat.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonPlay.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonDelete.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonClothes.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonRun.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonDelete.setBackgroundResource(R.drawable.release_happys);
                release_image.setBackgroundResource(R.drawable.release_check_happy);
                ptype = "";
                ptype = "4";
                retractionAnim();
                handler.post(r);
                break;
            case R.id.button_composer_home:
                buttonHome.startAnimation(setAnimScale(2.5F, 2.5F));
                buttonHappy.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonFood.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonDrink.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonEat.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonPlay.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonDelete.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonClothes.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonRun.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonDelete.setBackgroundResource(R.drawable.release_homes);
                release_image.setBackgroundResource(R.drawable.release_check_home);
                ptype = "";
                ptype = "8";
                retractionAnim();
                handler.post(r);
                break;
            case R.id.button_composer_clothes:
                buttonClothes.startAnimation(setAnimScale(2.5F, 2.5F));
                buttonFood.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonHappy.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonHome.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonDrink.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonEat.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonDelete.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonPlay.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonRun.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonDelete.setBackgroundResource(R.drawable.release_clothes);
                release_image.setBackgroundResource(R.drawable.release_check_clothes);
                ptype = "";
                ptype = "5";
                retractionAnim();
                handler.post(r);
                break;
            case R.id.button_composer_run:
                buttonRun.startAnimation(setAnimScale(2.5F, 2.5F));
                buttonFood.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonHappy.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonHome.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonDrink.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonEat.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonDelete.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonPlay.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonClothes.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonDelete.setBackgroundResource(R.drawable.release_runs);
                release_image.setBackgroundResource(R.drawable.release_check_ruan);
                ptype = "";
                ptype = "7";
                retractionAnim();
                handler.post(r);
                break;
            case R.id.button_true_words:
                button_true_words.startAnimation(setAnimScale(2.5F, 2.5F));
                buttonClothes.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonFood.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonHappy.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonHome.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonDrink.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonEat.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonDelete.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonPlay.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonRun.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonDelete.setBackgroundResource(R.drawable.release_true_wordss);
                release_image.setBackgroundResource(R.drawable.release_check_true);
                ptype = "";
                ptype = "9";
                retractionAnim();
                handler.post(r);
                break;
            case R.id.button_crazy_adventure:
                button_crazy_adventure.startAnimation(setAnimScale(2.5F, 2.5F));
                buttonClothes.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonFood.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonHappy.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonHome.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonDrink.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonEat.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonDelete.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonPlay.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonRun.startAnimation(setAnimScale(1.5F, 1.5F));
                buttonDelete.setBackgroundResource(R.drawable.release_crazy_adventures);
                release_image.setBackgroundResource(R.drawable.release_check_crazy);
                ptype = "";
                ptype = "10";
                retractionAnim();
                handler.post(r);
                break;
            // The centre button toggles the fan, using isClick to pick the direction.
            case R.id.button_friends_delete:
                if(!isClick)
                {
                    unfoldAnim();
                }
                else
                {
                    retractionAnim();
                }
                break;
        }
    }

    /**
     * Reads ptype when it runs rather than when it is posted, so two quick taps both fetch the
     * newer theme.
     */
    Runnable r = new Runnable()
    {
        public void run()
        {
            getThemeData(ReleaseAginAct.this, ptype);
        }
    };

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Takes the prop id at the gallery position, so the position must index propsBeans;
        // mAdapter then marks that item as chosen.
        pid = "";
        pid = propsBeans.get(position).getPid();
        mAdapter.setSelectItem(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0)
    {
    }

    /**
     * @note 创建新盘口接口
     */
    public void creatPanKou()
    {
        // Without a network connection the method returns without a message and the screen stays
        // open.
        if(NetWorkUtils.isNetworkConnected(ReleaseAginAct.this))
        {
            HttpDataCallback<String> callback = new HttpDataCallback<String>()
            {
                @Override
                public void handError(String mssage)
                {
                    // On failure the message is shown and theme, prop, hand and declaration stay
                    // set, so the user can submit again.
                    showText(mssage);
                }

                @Override
                public void handComp(String t)
                {
                    // Success closes this screen with a left slide.
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            };
            // Sends the session value, theme, prop, declaration, fds and hand, with fixed literals
            // in the other positions; the final true flag is passed through to HttpData.
            HttpData.httpPankouCreate(this, sid, ptype, pid, "", say, "1", fds, sh, "", callback, true);
        }
    }

    /**
     * @param mContext
     * @param ptype
     * @return void
     * @Description: 获取道具列表接口
     */
    public void getThemeData(Context mContext, String ptype)
    {
        if(NetWorkUtils.isNetworkConnected(mContext))
        {
            // The session value is read again before every request, so the latest stored value is
            // used.
            sid = "";
            sid = Preferences.getIsSid(mContext);
            HttpDataCallback<String> callback = new HttpDataCallback<String>()
            {
                @Override
                public void handComp(String data)
                {
                    // A null or empty response leaves the previous props and adapter in place.
                    if(data != null && !"".equals(data))
                    {
                        if(propsBeans != null && !propsBeans.isEmpty())
                        {
                            propsBeans.clear();
                        }
                        // fastjson turns the JSON array text into PropsBean objects; propsBeans
                        // now points at the new list that onItemSelected indexes.
                        propsBeans = JSONArray.parseArray(data, PropsBean.class);
                        // A new adapter is built for each response, sized from the screen width.
                        mAdapter = new ReleaseGalleryAdapter(ReleaseAginAct.this, propsBeans, width);
                        release_gallery.setAdapter(mAdapter);
                        // Selecting the middle position preselects a prop, for example position 2
                        // of 5 items; once the gallery reports that selection, onItemSelected sets
                        // pid.
                        release_gallery.setSelection(release_gallery.getCount() / 2);
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void handError(String msg)
                {
                    // Errors only show the message; the gallery keeps what it had.
                    showText(msg);
                }
            };
            // Requests props for the given theme code with the refreshed session value; empty
            // strings fill the two other positions.
            HttpData.httpGetPropsList(mContext, sid, ptype, "", "", callback, true);
        }
    }
}

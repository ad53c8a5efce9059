/*
 * Runs the screen for releasing a challenge: the user picks a theme from a fan of floating
 * buttons, a prop from a gallery loaded for that theme, a hand shape from three radio buttons, and
 * may type a message. Choosing a theme sets ptype, folds the fan and posts a Runnable that fetches
 * the prop list; selecting a gallery item sets pid, and the radio group sets sh. BtClick checks
 * that ptype, pid and sh are all filled, then either opens InviteFriendAct with the four values or
 * asks the server to create the round and, once it returns a share link, opens a WeChat share
 * sheet. Every button position and size is derived from the static screen width and height
 * measured in initialButton, and the static isClick flag records whether the fan is open.
 */
package com.pelvario.dingguang;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSONArray;
import com.pelvario.dingguang.base.SectActivity;
import com.pelvario.dingguang.base.adapter.ReleaseGalleryAdapter;
import com.pelvario.dingguang.base.bean.PropsBean;
import com.pelvario.dingguang.base.callback.HttpDataCallback;
import com.pelvario.dingguang.base.model.HttpData;
import com.pelvario.dingguang.base.util.Constant;
import com.pelvario.dingguang.base.util.Logger;
import com.pelvario.dingguang.base.util.NetWorkUtils;
import com.pelvario.dingguang.base.util.Preferences;
import com.pelvario.dingguang.base.util.Utils;
import com.pelvario.dingguang.base.view.GalleryView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseActivity extends SectActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Views below are bound by the afinal ViewInject annotation; a click attribute names the
	 * method it calls by reflection, so BtClick must keep that exact name and its single View
	 * parameter.
	 */
	@ViewInject(id = R.id.title_text)
	TextView title_textTextView;
	@ViewInject(id = R.id.title_sure, click = "BtClick")
	TextView title_sureTextView;
	@ViewInject(id = R.id.title_back, click = "BtClick")
	TextView title_backTextView;
	@ViewInject(click = "BtClick", id = R.id.release_wechat_btn)
	TextView release_wechat_btn;
	@ViewInject(click = "BtClick", id = R.id.release_dg_btn)
	TextView release_dg_btn;
	@ViewInject(id = R.id.release_say_edt)
	EditText release_say_edt;
	@ViewInject(id = R.id.release_radiogroup)
	RadioGroup release_radiogroup;
	@ViewInject(id = R.id.relese_hammer_bt)
	RadioButton relese_hammer_bt;
	@ViewInject(id = R.id.release_forfex_bt)
	RadioButton release_forfex_bt;
	@ViewInject(id = R.id.release_cloth_bt)
	RadioButton release_cloth_bt;

	private Button buttonPlay;
	private Button buttonEat;
	private Button buttonDrink;
	private Button buttonFood;
	/**
	 * True while the theme fan is spread out, false once it is folded; it is static, so every
	 * instance of this activity shares one value.
	 */
	private static Boolean isClick = false; // 是否被点击
	/**
	 * Screen height and width in pixels, filled in initialButton and used by every layout and
	 * translation formula; they are static, so a later instance overwrites them.
	 */
	private static int height;
	private static int width;
	private Handler handler;
	private Button buttonHappy;
	private Button buttonHome;
	private Button buttonClothes;
	private Button buttonRun;
	private Button buttonDelete;
	private Button button_true_words;
	private Button button_crazy_adventure;
	private ReleaseGalleryAdapter mAdapter;
	/**
	 * Layout for a floating button: a square of 3/20 of the screen width, centred horizontally 50
	 * px from the top; onAnimationEnd replaces it with a fresh object each time a button lands.
	 */
	private RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			0, 0);
	private Animation animationScale;
	private Animation animationRotate;
	private Animation animationTranslate;
	/**
	 * Session id read from Preferences in getThemeData and sent again by creatPanKou, so it holds
	 * whatever was read when a theme was last chosen.
	 */
	private String sid = null;
	/**
	 * Theme code "1" to "10" set by onClick; null until the first theme is chosen, which BtClick
	 * rejects.
	 */
	private String ptype = null;
	private GalleryView release_gallery;
	/**
	 * Props for the current theme, replaced by each successful getThemeData response and indexed
	 * by gallery position in onItemSelected.
	 */
	private List<PropsBean> propsBeans = new ArrayList<PropsBean>();
	/**
	 * Hand shape code "1", "2" or "3" from the radio group; null until one is checked.
	 */
	private String sh = null;
	private String say = null;
	/**
	 * Id of the selected prop; unfoldAnim resets it to "" so a prop must be chosen again after the
	 * fan is reopened.
	 */
	private String pid = null;
	private ImageView release_image;
	/**
	 * Link and text returned by the server for a created round, used by shareShow.
	 */
	private String shareUrl = null;
	private String shareCt = null;
	private OnekeyShare oks;
	/**
	 * Logo bitmap written to imagePath for sharing; shareShow and onDestroy recycle it.
	 */
	private Bitmap backgroundBt = null;
	private String imagePath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题等设置写在此处
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Pan mode keeps the layout at its measured size when the keyboard opens for the message
		// field, so the margin-based positions stay valid.
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_releases);
		DGApplication.getInstance().addActivity(this);
		// Injected views are checked for null before they are touched.
		if (title_sureTextView != null) {
			title_sureTextView.setVisibility(View.GONE);
		}
		if (title_textTextView != null) {
			title_textTextView.setText("叮咣");
		}

		// Measures the screen, places all buttons and starts with the fan unfolded, so the user is
		// asked for a theme first.
		initialButton();
		release_radiogroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup arg0, int checkedId) {
						// Maps each radio button to the hand shape code sent to the server: hammer
						// 1, forfex 2, cloth 3; any other id leaves sh unchanged.
						switch (checkedId) {
						case R.id.relese_hammer_bt:
							sh = "1";
							break;

						case R.id.release_forfex_bt:
							sh = "2";
							break;
						case R.id.release_cloth_bt:
							sh = "3";
							break;
						}

					}
				});
	}

	/**
	 * Single click handler for the back, release and WeChat buttons; each test is separate, so
	 * only the branch matching the view runs.
	 */
	public void BtClick(View view) {
		if (view == title_backTextView) {
			finish();
		}
		// Both send paths check theme, prop and hand shape in that order and stop at the first one
		// missing, showing a message; the typed message may be empty.
		if (view == release_dg_btn) {
			say = release_say_edt.getText().toString();
			if (ptype == null || ptype.equals("")) {
				showText("请选择主题");
				return;
			}
			if (pid == null || pid.equals("")) {
				showText("请选择道具");
				return;
			}
			if (sh == null || sh.equals("")) {
				showText("请选择手型");
				return;
			}
			Intent mIntent = new Intent(this, InviteFriendAct.class);
			mIntent.putExtra("ptype", ptype);
			mIntent.putExtra("pid", pid);
			mIntent.putExtra("sh", sh);
			mIntent.putExtra("say", say);
			startActivity(mIntent);
		}

		// Unlike the release button, this path does not leave the screen: creatPanKou creates the
		// round on the server and the share sheet opens only if a share link comes back.
		if (view == release_wechat_btn) {
			say = release_say_edt.getText().toString();
			if (ptype == null || ptype.equals("")) {
				showText("请选主题");
				return;
			}
			if (pid == null || pid.equals("")) {
				showText("请选择道具");
				return;
			}
			if (sh == null || sh.equals("")) {
				showText("请选择手型");
				return;
			}
			creatPanKou();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics needs its onResume and onPause calls paired with the activity lifecycle
		// to measure time on this screen.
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
		// Drops all selection and share state and recycles the logo bitmap so its pixel memory is
		// freed once the screen is gone.
		sid = null;
		ptype = null;
		sh = null;
		say = null;
		pid = null;
		shareUrl = null;
		shareCt = null;
		oks = null;
		imagePath = null;
		if (propsBeans != null && !propsBeans.isEmpty()) {
			propsBeans.clear();
			propsBeans = null;
		}
		if (backgroundBt != null && !backgroundBt.isRecycled()) {
			backgroundBt.recycle();
			backgroundBt = null;
		}
	}

	@Override
	public void onLoad() {

	}

	/**
	 * Must run after setContentView, since it looks up the buttons and sizes them from the current
	 * display. With a 1080 px wide screen each button is 54*3 = 162 px square with a left margin
	 * of 540 - 81 = 459, so all of them start stacked on one spot at the top centre.
	 */
	private void initialButton() {
		// seting size
		Display display = this.getWindowManager().getDefaultDisplay();
		height = display.getHeight();
		width = display.getWidth();
		// Created on the main thread, so Runnables posted to it run on the UI thread after the
		// current click returns.
		handler = new Handler();
		// size of button
		params.height = (width / 20) * 3;
		params.width = (width / 20) * 3;
		params.setMargins(width / 2 - (width / 20) * 3 / 2, 50, 0, 0);
		// assignment
		buttonPlay = (Button) findViewById(R.id.button_composer_play); 
		buttonPlay.setLayoutParams(params);
		buttonEat = (Button) findViewById(R.id.button_composer_eat); 
		buttonEat.setLayoutParams(params);
		buttonDrink = (Button) findViewById(R.id.button_composer_drink); 
		buttonDrink.setLayoutParams(params);
		buttonFood = (Button) findViewById(R.id.button_composer_food); 
		buttonFood.setLayoutParams(params);
		buttonHappy = (Button) findViewById(R.id.button_composer_happy); 
		buttonHappy.setLayoutParams(params);
		buttonHome = (Button) findViewById(R.id.button_composer_home); 
		buttonHome.setLayoutParams(params);
		buttonClothes = (Button) findViewById(R.id.button_composer_clothes);
		buttonClothes.setLayoutParams(params);
		buttonRun = (Button) findViewById(R.id.button_composer_run); 
		buttonRun.setLayoutParams(params);
		button_true_words = (Button) findViewById(R.id.button_true_words);
		button_true_words.setLayoutParams(params);
		button_crazy_adventure = (Button) findViewById(R.id.button_crazy_adventure);
		button_crazy_adventure.setLayoutParams(params);
		buttonDelete = (Button) findViewById(R.id.button_friends_delete);
		buttonDelete.setLayoutParams(params);
		release_gallery = (GalleryView) findViewById(R.id.release_gallery);
		release_image = (ImageView) findViewById(R.id.release_image);
		// para is a field initialised at construction, so it exists here even though it is
		// declared at the end of the class. For width 1080 the preview image is 442 px wide,
		// (int)(432*1.3)+10 = 571 px tall, with left margin (1080-442)/2 = 319 and top margin
		// 54*4+50 = 266, just below the buttons.
		para.height = (int) (width / 10 * 4 * 1.3) + 10;
		para.width = (width / 10 * 4+10);
		para.setMargins((width - para.width)/2, (width/20)*4 + 50, 0, 0);
		release_image.setLayoutParams(para);
		release_gallery.setOnItemSelectedListener(this);
		// click event bind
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
		// Spreads the fan at start-up so the theme buttons are the first thing shown.
		unfoldAnim();
	}

	/**
	 * Scale animation
	 * 
	 * @param toX
	 *            float
	 * @param toY
	 *            float
	 */
	protected Animation setAnimScale(float toX, float toY) {
		// Pivot is the view's horizontal centre and 45% of its height; fill-after is off, so after
		// 500 ms the view snaps back to its normal size, giving a short pulse.
		animationScale = new ScaleAnimation(1f, toX, 1f, toY,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.45f);
		animationScale.setInterpolator(this,
				android.R.anim.accelerate_decelerate_interpolator);
		animationScale.setDuration(500);
		animationScale.setFillAfter(false); // true:the display is last animation
		// frame
		return animationScale;
	}

	/**
	 * rotate animation; always rotates from 0 to 0 degrees, toDegrees is
	 * not used
	 * 
	 * @param toDegrees
	 *            float
	 * @param pivotXValue
	 *            float
	 * @param pivotYValue
	 *            float
	 */
	protected Animation animRotate(float toDegrees, float pivotXValue,
			float pivotYValue) {

		// Pivot values are fractions of the view's own size because RELATIVE_TO_SELF is used.
		animationRotate = new RotateAnimation(0.f, 0.f,
				Animation.RELATIVE_TO_SELF, pivotXValue,
				Animation.RELATIVE_TO_SELF, pivotYValue);

		animationRotate.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// after animation no change
				animationRotate.setFillAfter(true);
			}
		});

		return animationRotate;
	}

	/**
	 * Translate animation
	 * 
	 * @param fromXDelta
	 *            float
	 * @param toXDelta
	 *            float
	 * @param fromYDelta
	 *            float
	 * @param toYDelta
	 *            float
	 * @param button
	 *            Button
	 * @param durationMillis
	 *            long
	 */
	protected Animation animTranslate(float fromXDelta, final float toXDelta,
			float fromYDelta, final float toYDelta, final Button button,
			long durationMillis) {
		// A TranslateAnimation only draws the view offset; its layout stays where it was, which is
		// why the listener below moves the real layout when it ends.
		animationTranslate = new TranslateAnimation(0, toXDelta, 0, toYDelta);
		animationTranslate.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Puts the button's layout at its final offset from the centre spot and then
				// clears the animation, so the drawn offset is not added a second time. For width
				// 1080, toXDelta -54 and toYDelta -32 give margins 405 and 18.
				params = new RelativeLayout.LayoutParams(0, 0);
				params.height = (width / 20) * 3;
				params.width = (width / 20) * 3;
				params.setMargins((int) toXDelta + width / 2 - (width / 20)
						* 3 / 2, (int) toYDelta + 50, 0, 0);
				button.setLayoutParams(params);
				// While the fan is open, some buttons land larger than the base 3/20 of the width;
				// for width 1080 the base is 162, home becomes 192, play 200 and true words
				// 54*4+60 = 276, while the left margin still uses the base size.
				if (isClick) {
					if (button == buttonHome) {
						params.height = (width / 20) * 3 + 30;
						params.width = (width / 20) * 3 + 30;
						params.setMargins((int) toXDelta + width / 2
								- (width / 20) * 3 / 2, (int) toYDelta + 50, 0,
								0);
						button.setLayoutParams(params);
					}
					if (button == buttonEat) {
						params.height = (width / 20) * 3 + 20;
						params.width = (width / 20) * 3 + 20;
						params.setMargins((int) toXDelta + width / 2
								- (width / 20) * 3 / 2, (int) toYDelta + 50, 0,
								0);
						button.setLayoutParams(params);
					}
					if (button == buttonPlay) {
						params.height = (width / 20) * 3 + 38;
						params.width = (width / 20) * 3 + 38;
						params.setMargins((int) toXDelta + width / 2
								- (width / 20) * 3 / 2, (int) toYDelta + 50, 0,
								0);
						button.setLayoutParams(params);
					}
					if (button == buttonClothes) {
						params.height = (width / 20) * 3;
						params.width = (width / 20) * 3;
						params.setMargins((int) toXDelta + width / 2
								- (width / 20) * 3 / 2, (int) toYDelta + 50, 0,
								0);
						button.setLayoutParams(params);
					}
					if (button == buttonFood) {
						params.height = (width / 20) * 3 + 10;
						params.width = (width / 20) * 3 + 10;
						params.setMargins((int) toXDelta + width / 2
								- (width / 20) * 3 / 2, (int) toYDelta + 50, 0,
								0);
						button.setLayoutParams(params);
					}
					if (button == buttonRun) {
						params.height = (width / 20) * 3 + 20;
						params.width = (width / 20) * 3 + 20;
						params.setMargins((int) toXDelta + width / 2
								- (width / 20) * 3 / 2, (int) toYDelta + 50, 0,
								0);
						button.setLayoutParams(params);
					}
					if (button == button_true_words) {
						params.height = (width / 20) * 4 + 60;
						params.width = (width / 20) * 4 + 60;
						params.setMargins((int) toXDelta + width / 2
								- (width / 20) * 3 / 2, (int) toYDelta + 50, 0,
								0);
						button.setLayoutParams(params);
					}
					if (button == button_crazy_adventure) {
						params.height = (width / 20) * 3 + 30;
						params.width = (width / 20) * 3 + 30;
						params.setMargins((int) toXDelta + width / 2
								- (width / 20) * 3 / 2, (int) toYDelta + 50, 0,
								0);
						button.setLayoutParams(params);
					}
				}
				button.clearAnimation();
			}
		});
		animationTranslate.setDuration(durationMillis);
		return animationTranslate;
	}

	/**
	 * Open Floating Button
	 */
	public void unfoldAnim() {
		// Set first so the onAnimationEnd calls for these translations see the fan as open and
		// apply the enlarged sizes. It also hides the toggle button, gallery and preview so only
		// the theme choices show.
		isClick = true;
		pid = "";
		buttonDelete.setVisibility(View.GONE);
		release_gallery.setVisibility(View.GONE);
		release_image.setVisibility(View.GONE);
		// Each button gets its own offset as a fraction of half the screen. For 1080x1920 the home
		// button moves by -(540/10) = -54 in x and -(960/10/3) = -32 in y over 80 ms; the others
		// use other fractions and durations, so they arrive at different times.
		buttonHome.startAnimation(animTranslate(0,
				-((width / 2) / 10) - 0, 0, -((height / 2) / 10 / 3),
				buttonHome, 80));
		buttonHappy.startAnimation(animTranslate(0, -((width / 2) / 15 * 8), 0,
				(height / 2) / 9 * 3, buttonHappy, 140));
		buttonFood.startAnimation(animTranslate(0, -((width / 2) / 11 * 8),
				0, (height / 2) / 10, buttonFood, 140));
		buttonDrink.startAnimation(animTranslate(0, ((width / 2) / 8 * 3), 0,
				(height / 2) / 7 * 4, buttonDrink, 140));
		buttonEat.startAnimation(animTranslate(0, (width / 2) / 10 * 4, 0,
				(height / 2) / 10, buttonEat, 120));
		buttonPlay.startAnimation(animTranslate(0, -((width / 2) / 9) * 6, 0,
				(height / 2) / 12 * 7, buttonPlay, 180));
		buttonClothes.startAnimation(animTranslate(0, -((width / 2) / 11 * 4),
				0, (height / 2) / 8, buttonClothes, 140));
		buttonRun.startAnimation(animTranslate(0, -((width / 2) / 10), 0,
				(height / 2) / 14 * 9, buttonRun, 220));
		button_true_words.startAnimation(animTranslate(0,
				-((width / 2) / 6), 0, (height / 2) / 8 * 2,
				button_true_words, 160));
		button_crazy_adventure.startAnimation(animTranslate(0,
				(width / 2) / 10 * 6, 0, (height / 2) / 9 * 3,
				button_crazy_adventure, 140));
	}

	/**
	 * Close floating button
	 */
	public void retractionAnim() {
		// Cleared before the animations start so the buttons land at their base size. Each call
		// here gives 0 as the target offset, so every button ends back on the centre spot.
		isClick = false;
		buttonHome.startAnimation(animTranslate(-((width / 2) / 10), 0,
				-((height / 2) / 10 / 3), 0, buttonHome, 80));
		buttonHappy.startAnimation(animTranslate(-((width / 2) / 15 * 8), 0,
				(height / 2) / 9 * 3, 0, buttonHappy, 80));
		buttonFood.startAnimation(animTranslate(-((width / 2) / 11 * 8), 0,
				(height / 2) / 10, 0, buttonFood, 80));
		buttonDrink.startAnimation(animTranslate(((width / 2) / 8 * 3), 0,
				(height / 2) / 7 * 4, 0, buttonDrink, 80));
		buttonEat.startAnimation(animTranslate(((width / 2) / 10 * 4), 0,
				(height / 2) / 10, 0, buttonEat, 80));
		buttonPlay.startAnimation(animTranslate(-((width / 2) / 9) * 6, 0,
				(height / 2) / 12 * 7, 0, buttonPlay, 80));
		buttonClothes.startAnimation(animTranslate(-((width / 2) / 11 * 4), 0,
				(height / 2) / 8, 0, buttonClothes, 80));
		buttonRun.startAnimation(animTranslate(-((width / 2) / 10), 0,
				(height / 2) / 14 * 9, 0, buttonRun, 80));
		button_true_words.startAnimation(animTranslate(-((width / 2) / 15),
				0, (height / 2) / 8 * 2, 0, button_true_words, 80));
		button_crazy_adventure.startAnimation(animTranslate((width / 2) / 10 * 6,
				0, (height / 2) / 9 * 3, 0, button_crazy_adventure, 80));
		// The toggle button is placed on the same centre spot as the folded fan, 4/20 of the width
		// tall and 3/20 wide (216 by 162 for width 1080), and is shown with the gallery and
		// preview.
		params.height = (width / 20) * 4;
		params.width = (width / 20) * 3;
		params.setMargins(width / 2 - (width / 20) * 3 / 2, 50, 0, 0);
		buttonDelete.setLayoutParams(params);
		buttonDelete.setVisibility(View.VISIBLE);
		release_gallery.setVisibility(View.VISIBLE);
		release_image.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Each theme button pulses itself to 2.5 times and the others to 1.5 times, shows its
		// theme picture on the toggle button and preview, sets its theme code, folds the fan and
		// queues the prop list load. Codes: eat 1, drink 2, play 3, happy 4, clothes 5, food 6,
		// run 7, home 8, true words 9, crazy adventure 10.
		switch (v.getId()) {
		case R.id.button_composer_play:
			buttonPlay.startAnimation(setAnimScale(2.5f, 2.5f));
			buttonFood.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonHappy.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonHome.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonDrink.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonEat.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonDelete.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonClothes.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonRun.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonDelete.setBackgroundResource(R.drawable.release_plays); // Set
																			// close
																			// button
																			// backgroud
			release_image.setBackgroundResource(R.drawable.release_check_play);
			ptype = "";
			ptype = "3";
			retractionAnim();
			// Posting defers the network request until after this click and the fold have been
			// processed on the UI thread; r reads ptype when it runs, so the code set just above
			// is the one sent.
			handler.post(r);
			break;

		case R.id.button_composer_eat:
			buttonEat.startAnimation(setAnimScale(2.5f, 2.5f));
			buttonFood.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonHappy.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonHome.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonDrink.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonPlay.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonDelete.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonClothes.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonRun.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonDelete.setBackgroundResource(R.drawable.release_eats);
			release_image.setBackgroundResource(R.drawable.release_check_eat);
			ptype = "";
			ptype = "1";
			retractionAnim();
			handler.post(r);
			break;

		case R.id.button_composer_drink:
			buttonDrink.startAnimation(setAnimScale(2.5f, 2.5f));
			buttonFood.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonHappy.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonHome.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonEat.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonPlay.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonDelete.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonClothes.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonRun.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonDelete.setBackgroundResource(R.drawable.release_drinks);
			release_image.setBackgroundResource(R.drawable.release_check_drink);
			ptype = "";
			ptype = "2";
			retractionAnim();
			handler.post(r);
			break;

		case R.id.button_composer_food:
			buttonFood.startAnimation(setAnimScale(2.5f, 2.5f));
			buttonHappy.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonHome.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonDrink.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonEat.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonPlay.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonDelete.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonClothes.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonRun.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonDelete.setBackgroundResource(R.drawable.release_foods);
			release_image.setBackgroundResource(R.drawable.release_check_food);
			ptype = "";
			ptype = "6";
			retractionAnim();
			handler.post(r);
			break;

		case R.id.button_composer_happy:
			buttonHappy.startAnimation(setAnimScale(2.5f, 2.5f));
			buttonHome.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonFood.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonDrink.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonEat.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonPlay.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonDelete.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonClothes.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonRun.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonDelete.setBackgroundResource(R.drawable.release_happys);
			release_image.setBackgroundResource(R.drawable.release_check_happy);
			ptype = "";
			ptype = "4";
			retractionAnim();
			handler.post(r);
			break;

		case R.id.button_composer_home:
			buttonHome.startAnimation(setAnimScale(2.5f, 2.5f));
			buttonHappy.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonFood.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonDrink.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonEat.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonPlay.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonDelete.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonClothes.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonRun.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonDelete.setBackgroundResource(R.drawable.release_homes);
			release_image.setBackgroundResource(R.drawable.release_check_home);
			ptype = "";
			ptype = "8";
			retractionAnim();
			handler.post(r);
			break;

		case R.id.button_composer_clothes:
			buttonClothes.startAnimation(setAnimScale(2.5f, 2.5f));
			buttonFood.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonHappy.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonHome.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonDrink.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonEat.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonDelete.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonPlay.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonRun.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonDelete.setBackgroundResource(R.drawable.release_clothes);
			release_image
					.setBackgroundResource(R.drawable.release_check_clothes);
			ptype = "";
			ptype = "5";
			retractionAnim();
			handler.post(r);
			break;

		case R.id.button_composer_run:
			buttonRun.startAnimation(setAnimScale(2.5f, 2.5f));
			buttonFood.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonHappy.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonHome.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonDrink.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonEat.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonDelete.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonPlay.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonClothes.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonDelete.setBackgroundResource(R.drawable.release_runs);
			release_image.setBackgroundResource(R.drawable.release_check_ruan);
			ptype = "";
			ptype = "7";
			retractionAnim();
			handler.post(r);
			break;

		case R.id.button_true_words:
			button_true_words.startAnimation(setAnimScale(2.5f, 2.5f));
			buttonClothes.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonFood.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonHappy.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonHome.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonDrink.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonEat.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonDelete.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonPlay.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonRun.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonDelete.setBackgroundResource(R.drawable.release_true_wordss);
			release_image.setBackgroundResource(R.drawable.release_check_true);
			ptype = "";
			ptype = "9";
			retractionAnim();
			handler.post(r);
			break;
		case R.id.button_crazy_adventure:
			button_crazy_adventure.startAnimation(setAnimScale(2.5f, 2.5f));
			buttonClothes.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonFood.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonHappy.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonHome.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonDrink.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonEat.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonDelete.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonPlay.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonRun.startAnimation(setAnimScale(1.5f, 1.5f));
			buttonDelete.setBackgroundResource(R.drawable.release_crazy_adventures);
			release_image.setBackgroundResource(R.drawable.release_check_crazy);
			ptype = "";
			ptype = "10";
			retractionAnim();
			handler.post(r);
			break;
		// The toggle button opens the fan when it is folded and folds it when it is open.
		case R.id.button_friends_delete:
			if (!isClick)
				unfoldAnim();
			else
				retractionAnim();
			break;

		default:
			break;
		}
	}

	// 加载所选主题的道具列表
	Runnable r = new Runnable() {
		@Override
		public void run() {
			Constant.isReleaseThemeClass = true;
			getThemeData(ReleaseActivity.this, ptype);
		}
	};

	public void getThemeData(Context mContext, String ptype) {
		// Without a network connection nothing is requested and the gallery keeps its current
		// list.
		if (NetWorkUtils.isNetworkConnected(mContext)) {
			sid = "";
			sid = Preferences.getIsSid(mContext);
			HttpData.httpGetPropsList(mContext, sid, ptype, "", "",
					new HttpDataCallback<String>() {

						@Override
						public void handComp(String data) {
							// An empty or null reply leaves the previous list and adapter
							// untouched. Otherwise the JSON array is parsed into a new list and a
							// new adapter, and the gallery starts on the middle item, count/2, so
							// for 7 props it is index 3.
							if (data != null && !"".equals(data)) {
								if (propsBeans != null && !propsBeans.isEmpty())
									propsBeans.clear();
								propsBeans = JSONArray.parseArray(data,
										PropsBean.class);
								mAdapter = new ReleaseGalleryAdapter(
										ReleaseActivity.this, propsBeans, width);
								release_gallery.setAdapter(mAdapter);
								release_gallery.setSelection(release_gallery
										.getCount() / 2);
								mAdapter.notifyDataSetChanged();
							}
						}

						@Override
						public void handError(String msg) {
							// Server or network errors are only shown to the user; ptype stays
							// set, so picking the theme again retries.
							showText(msg);
						}
					}, true);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long arg3) {
		pid = "";
		// propsBeans is indexed directly by the gallery position, so the adapter must be built
		// from this same list, as getThemeData does.
		pid = propsBeans.get(position).getPid();
		mAdapter.setSelectItem(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Sends the chosen theme, prop, message and hand shape, with the session id kept from
	 * getThemeData, to create the round; without a network connection nothing happens and no
	 * message is shown.
	 */
	public void creatPanKou() {
		if (NetWorkUtils.isNetworkConnected(ReleaseActivity.this)) {
			HttpData.httpPankouCreate(ReleaseActivity.this, sid, ptype, pid,
					"", say, "2", "", sh, "",
					new HttpDataCallback<String>() {
						@Override
						public void handComp(String data) {
							if (data != null && !"".equals(data)) {
								try {
									// The reply must be a JSON object holding both shareUrl and
									// shareCt; if either key is missing getString throws and the
									// exception is only printed, so no share sheet opens.
									JSONObject jb = new JSONObject(data.trim());
									shareUrl = "";
									shareCt = "";
									shareUrl = jb.getString("shareUrl");
									shareCt = jb.getString("shareCt");
									if (shareUrl != null
											&& !shareUrl.equals("")) {
										// Posted to the handler so the share sheet is built and
										// shown on the UI thread, whatever thread this callback
										// runs on.
										handler.post(rr);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

						}

						@Override
						@SuppressLint("ShowToast")
						public void handError(String msg) {
							// Failures are only logged; the user sees nothing and can press the
							// button again.
							Logger.i("creatPanKou--->" + msg);
						}
					}, true);
		}
	}

	Runnable rr = new Runnable() {

		@Override
		public void run() {
			shareShow();
		}
	};

	/**
	 * Recycles any earlier logo bitmap, makes a new one and writes it to an image file, since the
	 * share sheet takes an image path, not a bitmap. Any exception while preparing or showing the
	 * sheet is printed and the sheet does not open.
	 */
	private void shareShow() {
		try {
			if (backgroundBt != null) {
				backgroundBt.recycle();
			}
			backgroundBt = Utils.creatBitMap(ReleaseActivity.this,
					R.drawable.logo);
			imagePath = Utils.creatImagePath(ReleaseActivity.this,
					backgroundBt);
			ShareSDK.initSDK(this);
			oks = new OnekeyShare();
			// The sheet is fixed to WeChat. Themes 9 and 10 get their own titles, and every other
			// theme uses the shared string resource.
			oks.setPlatform(Wechat.NAME);
			if (ptype.equals("9")) {
				oks.setTitle("我们一起来玩真心话吧");
			} else if ( ptype.equals("10")) {
				oks.setTitle("我们一起来玩大冒险吧");
			} else {
				oks.setTitle(getString(R.string.share));
			}
			oks.setText(shareCt);
			oks.setImagePath(imagePath);
			oks.setUrl(shareUrl);
			oks.show(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Layout for the preview image, sized and placed in initialButton.
	 */
	RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(0, 0);
}

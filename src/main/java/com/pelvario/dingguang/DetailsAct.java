/*
 * Shows the result of one round between an initiating and a joining player, built from intent
 * extras: the winner code, each side's throw code, names, user ids, theme picture and share text.
 * onCreate reads the extras, looks up the WeChat platform, reads the current user id and draws
 * with initview, then posts a runnable that reveals the vs text and share button, closes the move
 * dialog and draws again. Close and back leave according to the type extra, the again button opens
 * ReleaseAginAct against the opponent, and share sends a logo image with text through OnekeyShare.
 */
package com.pelvario.dingguang;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.wechat.friends.Wechat;

import com.pelvario.dingguang.base.SectActivity;
import com.pelvario.dingguang.base.util.Preferences;
import com.pelvario.dingguang.base.util.Utils;
import com.pelvario.dingguang.base.view.GifView;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 投掷详情 显示双方出拳和分享 您可选择继续投掷
 */
public class DetailsAct extends SectActivity {

	@ViewInject(id=R.id.details_joinfigure_img)
	ImageView details_joinfigure_img;//参与方手型
	@ViewInject(id=R.id.details_sendfigure_img)
	ImageView details_sendfigure_img;//发起方手型
	
	@ViewInject(id = R.id.detail_frame_img)
	ImageView detailFrameImageView;// 边框图片

	@ViewInject(id = R.id.detail_theme_img)
	ImageView detailThemeImageView;// 用户投掷的主题内容

	@ViewInject(click = "BtClick", id = R.id.detail_share_btn)
	Button detaliShareButton;// 分享按钮

	@ViewInject(id = R.id.detali_vs_tv)
	TextView vsTextView;// vs图片

	@ViewInject(id = R.id.detail_send_name_text)
	TextView sendNameTextView;// 发起方昵称

	@ViewInject(id = R.id.detail_send_img)
	ImageView detailSendImageView;// 发起方出拳图片

	@ViewInject(id = R.id.detail_send_text)
	TextView detaliSendTextView;// 发起方出拳文字

	@ViewInject(id = R.id.detail_join_name_text)
	TextView joinNameTextView;// 参与方昵称

	@ViewInject(id = R.id.detail_join_img)
	ImageView detailJoinImageView;// 参与方出拳

	@ViewInject(id = R.id.detail_join_text)
	TextView detaliJoinTextView;// 参与方出拳文字

	@ViewInject(click = "BtClick", id = R.id.close_details_bt)
	Button detailCloseButton;// 关闭按钮控件

	@ViewInject(click = "BtClick", id = R.id.details_agin_btn)
	TextView details_agin_btn;// 再来一场
	int i;
	private OnekeyShare oks;// 快速分享
	private Bitmap backgroundBt = null;// 分享背景图
	private String imagePath = null;// 保存的图片地址
	private String mUid = null;// 自己的 id
	private String fp_sh = null;// 发起方出拳
	private String jp_sh = null;// 参与方出拳
	/**
	 * Result code read in initview: "0" uses the flat drawables, "1" shows the initiator winning,
	 * "2" shows the joining side winning.
	 */
	private String winner = null;
	private String jp_nm = null;

	private Platform weChatPlatform;
	private String shareUrl = null;
	private String shareCt = null;

	private String fp_nm = null;// 发起方名字
	private String pic = null;// 投掷主题
	private String fp_uid = null;// 发起方id
	private String jp_uid = null;// 参与方id
	/**
	 * Origin code read on close and back: "1" opens Main_Act, "0" sends the inform broadcast.
	 */
	private String type = null;
	private GifView sendGifView;
	private GifView joinGifView;
	private Dialog detaliMoveDialog = null;
	private Bitmap sendBitmap;//发起方手型
	private Bitmap joinBitmap = null;//参与方手型
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_details);

		DGApplication.getInstance().addActivity(this);

		// initview and the handlers call equals on winner, fp_sh, jp_sh, type and the stored uid,
		// so these values are required for the screen to draw and respond.
		type = getIntent().getStringExtra("type");

		fp_sh = getIntent().getStringExtra("fp_sh");
		jp_sh = getIntent().getStringExtra("jp_sh");
		winner = getIntent().getStringExtra("winner");
		fp_nm = getIntent().getStringExtra("fp_nm");
		jp_nm = getIntent().getStringExtra("jp_nm");
		pic = getIntent().getStringExtra("pic");
		fp_uid = getIntent().getStringExtra("fp_uid");
		jp_uid = getIntent().getStringExtra("jp_uid");

		shareUrl = getIntent().getStringExtra("shareUrl");
		shareCt = getIntent().getStringExtra("shareCt");

		ShareSDK.initSDK(this);
		// A failed lookup leaves weChatPlatform null; the share handler's catch then absorbs the
		// exception and no install hint appears.
		try {
			weChatPlatform = ShareSDK.getPlatform(DetailsAct.this,
					Wechat.NAME);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mUid = Preferences.getIsUid(DetailsAct.this);
		initview();
		// Posting to the view runs the runnable on the main thread after onCreate returns, so
		// initview runs a second time with the same extras.
		vsTextView.post(r);
	}

	/**
	 * Second pass: reveals the vs text and share button, closes any move dialog, then redraws,
	 * recycling the bitmaps made in the first pass.
	 */
	Runnable r = new Runnable() {
		public void run() {
			if (vsTextView != null) {
				vsTextView.setVisibility(View.VISIBLE);
			}
			if (detaliShareButton != null) {
				detaliShareButton.setVisibility(View.VISIBLE);
			}
			closeMoveDialog();
			initview();
		}
	};

	/**
	 * Sets names and theme picture, then picks frame and hand images from winner and throw images
	 * from fp_sh and jp_sh. For "1" the frame shows a win only when the current user id equals
	 * fp_uid; for "2" it is the reverse, e.g. the joining user viewing a "2" result sees
	 * details_win. Codes outside the listed values leave those views unchanged.
	 */
	public void initview() {
		try {
			sendNameTextView.setText(fp_nm);
			joinNameTextView.setText(jp_nm);
			
			if (pic != null && !"".equals(pic)) {
				imageLoad(detailThemeImageView, pic);
			}
			// Because initview runs more than once, the previous pass's bitmaps are freed before
			// the winner branch decodes replacements.
			if(sendBitmap!=null&&!sendBitmap.isRecycled()){
				sendBitmap.recycle();
			}
			if(joinBitmap!=null&&!joinBitmap.isRecycled()){
				joinBitmap.recycle();
			}
			if (winner.equals("0")) {
				detaliSendTextView.setVisibility(View.GONE);
				detaliJoinTextView.setVisibility(View.GONE);
				if (details_agin_btn != null) {
					details_agin_btn.setVisibility(View.VISIBLE);
				}
				detailFrameImageView.setBackgroundResource(R.drawable.details_flat);
				sendBitmap=Utils.creatBitMap(DetailsAct.this, R.drawable.send_flat);
				details_sendfigure_img.setImageBitmap(sendBitmap);
				joinBitmap=Utils.creatBitMap(DetailsAct.this, R.drawable.join_flat);
				details_joinfigure_img.setImageBitmap(joinBitmap);
			} else if (winner.equals("1")) {
				// 发起方赢了
				if (!mUid.equals(fp_uid)) {
					detailFrameImageView.setBackgroundResource(R.drawable.details_lose);
				} else {
					detailFrameImageView.setBackgroundResource(R.drawable.details_win);
				}
				
				sendBitmap=Utils.creatBitMap(DetailsAct.this, R.drawable.send_win);
				details_sendfigure_img.setImageBitmap(sendBitmap);
				joinBitmap=Utils.creatBitMap(DetailsAct.this, R.drawable.join_lose);
				details_joinfigure_img.setImageBitmap(joinBitmap);
				detaliSendTextView.setVisibility(View.VISIBLE);
				detaliJoinTextView.setVisibility(View.GONE);
				if (details_agin_btn != null) {
					details_agin_btn.setVisibility(View.GONE);
				}
			} else if (winner.equals("2")) {
				// 发起方输了
				if (!mUid.equals(fp_uid)) {
					detailFrameImageView.setBackgroundResource(R.drawable.details_win);
				} else {
					detailFrameImageView.setBackgroundResource(R.drawable.details_lose);
				}
				sendBitmap=Utils.creatBitMap(DetailsAct.this, R.drawable.send_lose);
				details_sendfigure_img.setImageBitmap(sendBitmap);
				joinBitmap=Utils.creatBitMap(DetailsAct.this, R.drawable.join_win);
				details_joinfigure_img.setImageBitmap(joinBitmap);
				detaliSendTextView.setVisibility(View.GONE);
				detaliJoinTextView.setVisibility(View.VISIBLE);
				if (details_agin_btn != null) {
					details_agin_btn.setVisibility(View.GONE);
				}
			}

			// Throw codes map "1" to hammer_up, "2" to forfex_up and "3" to cloth_up, the same for
			// both sides.
			if (fp_sh.equals("1")) {
				detailSendImageView.setBackgroundResource(R.drawable.hammer_up);
			} else if (fp_sh.equals("2")) {
				detailSendImageView.setBackgroundResource(R.drawable.forfex_up);
			} else if (fp_sh.equals("3")) {
				detailSendImageView.setBackgroundResource(R.drawable.cloth_up);
			}
			if (jp_sh.equals("1")) {
				detailJoinImageView.setBackgroundResource(R.drawable.hammer_up);
			} else if (jp_sh.equals("2")) {
				detailJoinImageView.setBackgroundResource(R.drawable.forfex_up);
			} else if (jp_sh.equals("3")) {
				detailJoinImageView.setBackgroundResource(R.drawable.cloth_up);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoad() {

	}

	/**
	 * 点击事件
	 */
	public void BtClick(View view) {

		if (view == detailCloseButton) {
			// Leaves through the base-class helpers: "1" opens Main_Act, "0" sends the inform
			// broadcast, any other value only finishes.
			if (type.equals("1")) {
				startActivity(Main_Act.class);
			} else if (type.equals("0")) {
				sendBroadcast("inform");
			}
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		if (view == detaliShareButton) {
			try {
				// Sharing goes ahead only when the WeChat client is installed; otherwise a hint is
				// shown.
				if (weChatPlatform.isClientValid()) {
					shareShow();
				} else {
					showText("检测到您未安装微信客户端，请安装后再操作");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (view == details_agin_btn) {
			Intent mIntent = new Intent(DetailsAct.this,
					ReleaseAginAct.class);

			String jp_uidString;

			// The opponent is whichever side the current user is not, e.g. when the stored uid
			// equals fp_uid the joining player's id is sent as fds.
			if (mUid.equals(fp_uid)) {
				jp_uidString = jp_uid;
			} else {
				jp_uidString = fp_uid;
			}
			mIntent.putExtra("type", "1");
			mIntent.putExtra("fds", jp_uidString);
			startActivity(mIntent);
			finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}

	}

	/** 与网络无关的返回 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits this to the first press of a held back key; false is returned
		// for every key, reporting the event as not consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			try {
				if (type.equals("1")) {
					startActivity(Main_Act.class);
				} else if (type.equals("0")) {
					sendBroadcast("inform");
				}
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;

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
		try {
			// Each bitmap is recycled only while still live, so ones already recycled in initview
			// are skipped.
			if (backgroundBt != null && !backgroundBt.isRecycled()) {
				backgroundBt.recycle();
				backgroundBt = null;
			}
			if (sendBitmap != null && !sendBitmap.isRecycled()) {
				sendBitmap.recycle();
				sendBitmap = null;
			}
			if (joinBitmap != null && !joinBitmap.isRecycled()) {
				joinBitmap.recycle();
				joinBitmap = null;
			}
			oks = null;
			imagePath = null;

			weChatPlatform = null;

			mUid = null;
			fp_sh = null;

			jp_sh = null;

			winner = null;

			jp_nm = null;
			fp_nm = null;
			pic = null;
			fp_uid = null;
			type = null;
			shareUrl = null;
			shareCt = null;
			jp_uid = null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

	}

	/**
	 * 关闭拳拳Dialog
	 */
	public void closeMoveDialog() {
		// Does nothing when no dialog is set; otherwise it dismisses it and drops both GifView
		// references, which are dereferenced here and so must be set with the dialog.
		if (detaliMoveDialog != null) {
			if (detaliMoveDialog.isShowing()) {
				detaliMoveDialog.dismiss();
			}
			detaliMoveDialog = null;
			sendGifView.setPaused(sendGifView.isPaused());
			joinGifView.setPaused(joinGifView.isPaused());
			sendGifView = null;
			joinGifView = null;
		}
	}

	private void shareShow() {
		try {
			// Frees the logo decoded on an earlier share tap before decoding it again.
			if (backgroundBt != null && !backgroundBt.isRecycled()) {
				backgroundBt.recycle();
			}
			backgroundBt = Utils.creatBitMap(DetailsAct.this, R.drawable.logo);
			// OnekeyShare receives the image as a file path, so the logo bitmap is turned into one
			// through Utils.
			imagePath = Utils.creatImagePath(DetailsAct.this,
					backgroundBt);
			oks = new OnekeyShare();
			oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

				@Override
				public void onShare(Platform platform,
						Platform.ShareParams paramsToShare) {
					System.out.println(platform.getName().toString());
					// Moments gets the share title followed by shareCt, a friend chat gets the
					// title alone, and other platforms keep the defaults.
					if ("WechatMoments".equals(platform.getName())) {
						paramsToShare
								.setTitle(getString(R.string.share) + shareCt);
					}
					if ("Wechat".equals(platform.getName())) {
						paramsToShare.setTitle(getString(R.string.share));
					}

				}
			});
			// 在微信分好友处中显示
			oks.setText(shareCt);
			oks.setImagePath(imagePath);
			Log.d("TAG", "shareUrl----->" + shareUrl);
			oks.setUrl(shareUrl);
			oks.show(DetailsAct.this);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

}

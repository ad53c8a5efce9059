/*
 * Counts down on a TextView. On each tick the view is made unclickable and shows the whole seconds
 * left; on finish it shows "重新获取" and becomes clickable again.
 */
package com.pelvario.dingguang.base.util;

import android.os.CountDownTimer;
import android.widget.TextView;

public class TimeCount extends CountDownTimer {
	private TextView mTextView;

	public TimeCount(long millisInFuture, long countDownInterval,
			TextView textView) {

		super(millisInFuture, countDownInterval);

		mTextView = textView;

	}

	@Override
	public void onFinish() {// 计时完毕时触发

		if (mTextView != null) {

			mTextView.setText("重新获取");
			mTextView.setClickable(true);
		}

	}

	@Override
	public void onTick(long millisUntilFinished) {// 计时过程显示

		if (mTextView != null) {
			mTextView.setClickable(false);
			// Integer division drops the fraction: 59,500 ms left shows "59秒".
			mTextView.setText(millisUntilFinished / 1000 + "秒");

		}

	}

}

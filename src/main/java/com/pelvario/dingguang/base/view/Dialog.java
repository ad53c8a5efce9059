/*
 * Builds an upgrade prompt and shows it at once by replacing an AlertDialog's window content with
 * the upgrade_remind layout. The caller then sets the message and adds confirm and cancel buttons,
 * which are created in code and placed in the button row. Constructing a Dialog therefore displays
 * it, so the setters change a dialog that is already visible. dismiss closes the wrapped
 * AlertDialog.
 */
package com.pelvario.dingguang.base.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvario.dingguang.R;

/**
 * @Name: Dialog
 *
 * @Description: 升级提示框 
 *
 */
public class Dialog {

	AlertDialog	ad;
	/** 提示内容 */
	TextView upgrade_content;
	/** 确定取消按钮父布局  */
	LinearLayout upgrade_linear;
	
	Context context;
	
	
	public Dialog(Context context) {
		this.context = context;
		ad = new AlertDialog.Builder(context).create();
		// show() runs before setContentView so that the AlertDialog has already built its own
		// content. Replacing the window content afterwards keeps upgrade_remind on screen.
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(R.layout.upgrade_remind);
		//提示内容
		upgrade_content = (TextView) window.findViewById(R.id.upgrade_content);
		
		//保存布局内的确定取消按钮对应的父布局的LinearLayout
		upgrade_linear = (LinearLayout) window.findViewById(R.id.upgrade_linear);
		
		upgrade_linear.setGravity(Gravity.CENTER_VERTICAL);
	}
	
	
	
	/**
	 * @Description: 显示提示内容
	 *
	 * @param resId
	 */
	public void setupgrade_content(int resId) {
		upgrade_content.setText(resId);
	}
	
	public void setupgrade_content(String  title) {
		upgrade_content.setText(title);
	}
	
	
	/**
	 * @Description: 动态生成控件,确定按钮
	 *
	 * @param text
	 */
	public void setPositiveButton(String text,final View.OnClickListener listener) {
		// Button控件确定
		Button positive = new Button(context);
		// 控件属性
		LinearLayout.LayoutParams params = null;
		// Each button is sized to wrap its content with weight 1, so spare width in the row is
		// split equally between the buttons.
		params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT,1);
		params.setMargins(40, 10, 30, 20);
		positive.setLayoutParams(params);
		positive.setBackgroundResource(R.drawable.upgrade_bt);
		positive.setText(text);
		positive.setTextColor(Color.BLACK);
		positive.setTextSize(15);
		
		// 添加Button控件到upgrade_remind.xml中
		positive.setOnClickListener(listener);
		// The button is appended at the end, so calling this after setNegativeButton places it
		// after the cancel button.
		upgrade_linear.addView(positive);
	}
	
	/**
	 * @Description: 动态生成控件,取消按钮
	 *
	 * @param text
	 */
	public void setNegativeButton(String text,final View.OnClickListener listener) {
		// 创建Button控件取消
		Button negative = new Button(context);
		LinearLayout.LayoutParams params = null;
		params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT,1);
		negative.setLayoutParams(params);
		negative.setBackgroundResource(R.drawable.upgrade_bt);
		negative.setText(text);
		negative.setTextColor(Color.BLACK);
		negative.setTextSize(15);
		
		// 添加Button控件到upgrade_remind.xml中
		negative.setOnClickListener(listener);
		// If the row already holds a button, the cancel button is inserted at index 1 with margins
		// of 30 left and 40 right, mirroring the confirm button's 40 and 30. So adding positive
		// then negative gives [confirm, cancel]. In an empty row the cancel button is appended
		// with no margins.
		if (upgrade_linear.getChildCount()>0) {
			params.setMargins(30, 10, 40, 20);
			negative.setLayoutParams(params);
			upgrade_linear.addView(negative, 1);
		} else {
			negative.setLayoutParams(params);
			upgrade_linear.addView(negative);
		}
		
		
	}
	/**
	 * @Description: 销毁对话框
	 *
	 */
	public void dismiss() {
		ad.dismiss();
	}

}

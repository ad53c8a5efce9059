/*
 * A dialog that sends a friend request. It inflates a layout chosen by the caller and fills the
 * message box with "我是" plus the name stored in Preferences. On confirm it sends the text,
 * together with the stored sid, through HttpData.httpForFriend. The target of the request is the
 * userNickName given to the constructor. The error callback and the success callback each show a
 * toast and close the dialog, and cancel closes it at once.
 */
package com.pelvario.dingguang.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvario.dingguang.R;
import com.pelvario.dingguang.base.callback.HttpDataCallback;
import com.pelvario.dingguang.base.model.HttpData;
import com.pelvario.dingguang.base.util.JsonUtil;
import com.pelvario.dingguang.base.util.NetWorkUtils;
import com.pelvario.dingguang.base.util.Preferences;

public class CustomDialog extends android.app.Dialog implements View.OnClickListener {
	private Button sureBtn, cancelBtn;
	private EditText search_frind_sendedit;
	String userNickName;
	private String sid,mNmame;
	/**
	 * The layout resource given to setContentView in onCreate. It must contain sure_btn,
	 * cancel_btn and search_frind_sendedit, because onCreate uses them without null checks.
	 */
	int layoutRes;
	Context context;

	public CustomDialog(Context context) {
		super(context);
		this.context = context;

	}

	public CustomDialog(Context context, int resLayout,String userNickName) {
		super(context);
		this.context = context;
		this.layoutRes = resLayout;
		this.userNickName=userNickName;
	}

	public CustomDialog(Context context, int theme, int resLayout,String userNickName) {
		super(context, theme);
		this.context = context;
		this.layoutRes = resLayout;
		this.userNickName = userNickName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes);
		mNmame=Preferences.getIsNm(context);
		sureBtn = (Button) findViewById(R.id.sure_btn);
		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		search_frind_sendedit = (EditText) findViewById(R.id.search_frind_sendedit);
		search_frind_sendedit.setText("我是"+mNmame);
		sureBtn.setTextColor(0xFF1E90Ff);
		cancelBtn.setTextColor(0xFF1E90Ff);
		sureBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure_btn:
			// The edited text is converted by JsonUtil.string2Json before it is sent, and
			// userNickName is passed as the target of the request.
			String say = JsonUtil.string2Json(search_frind_sendedit.getText()
					.toString());
			sendForFrind(userNickName, say);
			break;
		case R.id.cancel_btn:
			dismiss();
			break;
		}

	}

	@SuppressLint("ShowToast")
	private void sendForFrind(String rid, String say) {
		// The sid is read again on each send, so the value currently stored is used.
		sid = Preferences.getIsSid(context);
		// Only send the friend request when a network connection is available
		if (NetWorkUtils.isNetworkConnected(context)) {
			// Without a connection nothing is sent and the dialog stays open. With one, the dialog
			// closes only when a callback fires.
			HttpData.httpForFriend(context,sid, "1", rid, "", null,
					say, new HttpDataCallback<String>() {

						@Override
						public void handError(String msg) {
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
							dismiss();
						}

						@Override
						public void handComp(String data) {
							Toast.makeText(context,"发送请求成功，请等待对方回复",Toast.LENGTH_SHORT).show();
							dismiss();
						}
                    }, true);
		}
	}
}
